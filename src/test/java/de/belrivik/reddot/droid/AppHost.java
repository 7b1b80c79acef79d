package de.belrivik.reddot.droid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import awardservice.ContentServer;
import de.belrivik.reddot.droid.data.DataParser;
import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.util.Rog;
import de.greenrobot.event.EventBus;

/**
 * Runs the app under Robolectric the way Android does: the stand-in content server is up, each
 * activity the app starts is created from the intent it sent, and the main looper runs while the
 * app's own threads and the server answer.
 */
public final class AppHost {

    private static final long TIMEOUT_MILLIS = 20000;

    /** The activity in front, which Android pauses when the next one starts. */
    private static ActivityController<? extends Activity> sFront;

    private AppHost() {
    }

    /**
     * Starts the content server and forgets what an earlier test left in the process: Robolectric
     * keeps static fields between tests, a real process start would not.
     */
    public static void freshProcess() {
        ContentServer.start();
        setStatic(TheDevice.class, "mInstance", null);
        setStatic(LaunchActivity.class, "isStartupScheduled", false);
        setStatic(EventBus.class, "defaultInstance", null);
        sFront = null;
        // AQuery keeps requests whose answers went to the reset looper of an earlier test (later
        // requests for the same image wait on them), its memory cache and that test's cache folder.
        AjaxCallback.cancel();
        BitmapAjaxCallback.clearCache();
        AQUtility.setCacheDir(null);
        // A developer device switches these on for the process.
        DataParser.Mood = DataParser.MoodType.STRICT;
        Rog.ENABLED = false;
    }

    /** Starts the launcher activity with the given intent (null: from the launcher icon). */
    public static Activity launch(Intent intent) {
        if (intent == null) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        return start(intent);
    }

    /**
     * Starts the app from its launcher icon for a user who has seen the tutorial, and follows it
     * to its start screen, loaded.
     */
    public static Activity startToMain() {
        freshProcess();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_tutorial_completed", true).commit();
        launch(null);
        Activity main = follow();
        settle(main, 5000);
        return main;
    }

    /** Taps the side menu's entry with the given label. */
    public static void tapMenu(Activity activity, String label) {
        ViewGroup menu = activity.findViewById(R.id.frag_menu_content_itemlist);
        // The entries are read from their asset in the background once the activity shows.
        waitFor(() -> menu.getChildCount() > 0);
        for (View row : menu.getTouchables()) {
            TextView text = (TextView) row.findViewById(R.id.menu_item_textView);
            if (text != null && label.contentEquals(text.getText())) {
                row.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no menu entry " + label);
    }

    /**
     * Creates, starts and resumes the activity the intent names. As on Android, the activity in
     * front is paused first and stopped afterwards, and destroyed if it has finished.
     */
    public static Activity start(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // One left by an earlier test belongs to another application.
        ActivityController<? extends Activity> previous =
                sFront != null && sFront.get().getApplication() == RuntimeEnvironment.getApplication() ? sFront : null;
        if (previous != null) {
            previous.pause();
        }
        sFront = Robolectric.buildActivity(type, intent).setup();
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
        return sFront.get();
    }

    /** Runs the app until it starts another activity, and starts that one. */
    public static Activity follow() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    /** Runs the main looper, with the clock moving, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() / 1000000 + TIMEOUT_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() / 1000000 > end) {
                throw new AssertionError("the app did not get there in time");
            }
            run(20);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Lets the app run until no progress bar shows, or for at most the given real time, and then
     * for another second of its clock.
     */
    public static void settle(Activity activity, long maxMillis) {
        long end = System.nanoTime() / 1000000 + maxMillis;
        while (loading(activity.getWindow().getDecorView()) && System.nanoTime() / 1000000 < end) {
            run(20);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        run(1000);
    }

    private static boolean loading(View view) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof ProgressBar) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (loading(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets the app run for the given time of its clock. */
    public static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts the activity shows, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
