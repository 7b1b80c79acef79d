package de.belrivik.reddot.droid.util;

import android.util.Log;

/**
 * Log wrapper that writes to android.util.Log only while ENABLED is set. Developer devices switch
 * it on for the whole app; otherwise nothing is logged.
 */
public final class Rog {

    public static boolean ENABLED = false;

    public static void d(String tag, String msg) {
        if (ENABLED) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (ENABLED) {
            Log.e(tag, msg);
        }
    }
}
