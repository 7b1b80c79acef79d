package de.belrivik.reddot.droid.util;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast of which only one is on screen at a time: showing a new one cancels the one shown
 * before, and hide() cancels the current one.
 */
public class Boast {

    private static Toast sCurrentToast;

    private final Toast mToast;

    private Boast(Toast toast) {
        mToast = toast;
    }

    public static Boast makeText(Context context, CharSequence text, int duration) {
        return new Boast(Toast.makeText(context, text, duration));
    }

    public void show() {
        hide();
        sCurrentToast = mToast;
        mToast.show();
    }

    /**
     * The reference is dropped as well, so the toast's context is not kept after it is gone.
     */
    public static void hide() {
        if (sCurrentToast != null) {
            sCurrentToast.cancel();
            sCurrentToast = null;
        }
    }
}
