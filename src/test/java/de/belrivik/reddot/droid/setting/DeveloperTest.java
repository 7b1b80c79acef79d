/*
 * Robolectric tests for the developer side, each run in a fresh process started from the launcher.
 * The ANDROID_ID written in device() selects the device profile: the launch delay, whether the
 * tutorial is forced, and whether the requests carry dev_true or dev_false. runUntilNextScreen
 * drives the app's clock from real time so that launch delays keep their length. Results are
 * checked on screen, in the text of console buttons, and in the URLs stored in the app's
 * requests.db. Steps must come in order: device() first, then the launch, then follow() for each
 * screen the app opens.
 */
package de.belrivik.reddot.droid.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import de.belrivik.reddot.droid.AppHost;
import de.belrivik.reddot.droid.DataTestActivity;
import de.belrivik.reddot.droid.DetailActivity;
import de.belrivik.reddot.droid.DeveloperPreferenceActivity;
import de.belrivik.reddot.droid.LaunchActivity;
import de.belrivik.reddot.droid.MainActivity;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.TutorialActivity;

/**
 * The developer side of the app: the device profiles of json/settings_devices.json, the data
 * test console, the developer settings and the debug detail page, run from the launcher icon
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperTest {

    /** The developer entry's ANDROID_ID, as the device reports it (the match ignores case). */
    private static final String DEVELOPER_ID = "0123456789ABCDEF";

    /** The app's clock may run this far ahead of the real one after the test host's start. */
    private static final long HOST_START = 50;

    /**
     * An ID missing from the profiles gets the plain path: a launch delay of at least 1500 ms,
     * then MainActivity at Home, with the request URL carrying dev_false.
     */
    @Test
    public void unlistedDeviceGetsTheDefaultProfile() {
        device("fedcba9876543210");
        // The real start time is taken before the launch, so the measured delay covers the whole
        // launch screen.
        long start = now();
        Activity launch = AppHost.launch(null);
        long delay = runUntilNextScreen(start);
        // The 50 ms of slack allows for the app's clock starting ahead; for example, a measured
        // 1460 ms still passes, since 1500 − 50 = 1450.
        assertTrue("left the launch screen after " + delay + " ms", delay >= 1500 - HOST_START);
        Activity main = AppHost.follow();
        assertTrue(main instanceof MainActivity);
        AppHost.settle(main, 5000);
        assertTrue(AppHost.texts(main).contains("Home"));
        assertTrue(requests().contains(
                "http://app.awardservice.example:80/?cacheid=slideshowHome:lang_en_US:dev_false"));
    }

    @Test
    public void developerDeviceForcesTheTutorialThenOpensTheDataTests() {
        // The developer ID brings a longer launch delay (at least 3000 − 50 = 2950 ms) and the
        // tutorial, even though device() has marked the tutorial as completed.
        device(DEVELOPER_ID);
        long start = now();
        Activity launch = AppHost.launch(null);
        long delay = runUntilNextScreen(start);
        assertTrue("left the launch screen after " + delay + " ms", delay >= 3000 - HOST_START);
        Activity tutorial = AppHost.follow();
        assertTrue(tutorial instanceof TutorialActivity);
        AppHost.settle(tutorial, 5000);
        // Without its close button, the forced tutorial can only be left by paging through it to
        // the end.
        assertFalse(tutorial.findViewById(R.id.frag_tutorials_pager_btn_close).isShown());
        Activity console = throughTutorial(tutorial);
        assertTrue(console instanceof DataTestActivity);
        assertTrue(requests().contains(
                "http://app.awardservice.example:80/?cacheid=tutorial:lang_en_US:year_2015:dev_true"));
    }

    /**
     * Preference 0 switches noise on and preference 1 opens a text dialog for the noise type. The
     * new setting shows in the request URL only after a fresh process.
     */
    @Test
    public void developerSettingsChangeTheRequestUrlAfterARestart() {
        device(DEVELOPER_ID);
        Activity console = startDeveloper();
        button(console, "gotoDevSettings").performClick();
        PreferenceActivity settings = (PreferenceActivity) AppHost.follow();
        assertTrue(settings instanceof DeveloperPreferenceActivity);
        // Row 0 is switched before row 1 is clicked, and the dialog that row 1 opens is then the
        // latest alert dialog.
        clickPreference(settings, 0);
        clickPreference(settings, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) AppHost.find(dialog.getWindow().getDecorView(), EditText.class)).setText("noise=1");
        // The positive button stores the typed noise type under "noise_type", as the assertion
        // further down reads it back.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);

        // TheDevice has read the settings for this process already.
        Button body = button(console, "createPostBody");
        // Clicking a console button replaces its label with a text that starts with the request
        // URL, which is what the assertions below inspect.
        body.performClick();
        assertTrue(body.getText().toString(), body.getText().toString()
                .startsWith("URL-Cacheable:\nhttp://app.awardservice.example:80/?cacheid="));

        // A new process is needed before the stored noise setting appears in the URL.
        console = startDeveloper();
        body = button(console, "createPostBody");
        body.performClick();
        assertTrue(body.getText().toString(), body.getText().toString()
                .startsWith("URL-Cacheable:\nhttp://app.awardservice.example:80/?noise=1&cacheid="));
        // The noise parameter goes before cacheid, and it also reaches the URL that is stored for
        // the tutorial request.
        assertTrue(requests().contains(
                "http://app.awardservice.example:80/?noise=1&cacheid=tutorial:lang_en_US:year_2015:dev_true"));

        // With noise switched off again, the stored noise type is not sent.
        button(console, "gotoDevSettings").performClick();
        // A second click on row 0 switches noise off again, and the following startDeveloper
        // begins a new process that reads that state.
        clickPreference((PreferenceActivity) AppHost.follow(), 0);
        console = startDeveloper();
        // Switching noise off keeps the stored type, so the check below shows that the switch
        // alone decides whether it is sent.
        assertEquals("noise=1", PreferenceManager.getDefaultSharedPreferences(console).getString("noise_type", ""));
        body = button(console, "createPostBody");
        body.performClick();
        assertTrue(body.getText().toString(), body.getText().toString()
                .startsWith("URL-Cacheable:\nhttp://app.awardservice.example:80/?cacheid="));
    }

    /**
     * Every console button except navigation ("goto…") and clearCacheRestart is clicked, and each
     * one must end with an answer that is not a failure.
     */
    @Test
    public void dataTestConsoleAnswersEveryRequest() {
        device(DEVELOPER_ID);
        Activity console = startDeveloper();
        List<Button> requests = new ArrayList<>();
        // The buttons are collected once, before any click; clicking changes their text but not
        // the set.
        for (Button button : AppHost.findAll(console.getWindow().getDecorView(), Button.class)) {
            String label = button.getText().toString();
            // Buttons whose label starts with "goto" and clearCacheRestart are skipped, because
            // those leave the console or restart the app and take no part in the request check.
            if (!label.startsWith("goto") && !label.equals("clearCacheRestart")) {
                button.performClick();
                requests.add(button);
            }
        }
        // A button is still waiting while its text starts with "Request:" and shows neither
        // "Success:" nor "Failure:". The wait ends once none of them is waiting.
        AppHost.waitFor(() -> {
            for (Button button : requests) {
                String answer = button.getText().toString();
                if (answer.startsWith("Request:") && !answer.contains("Success:") && !answer.contains("Failure:")) {
                    return false;
                }
            }
            return true;
        });
        for (Button button : requests) {
            assertFalse(button.getText().toString(), button.getText().toString().contains("Failure:"));
        }
        // Of all the answers, one must show exactly this header followed by 21.
        assertTrue(button(console, "Success:\n--------------------------\n21").isShown());
        // The image request is only complete once the image view has a drawable.
        AppHost.waitFor(() -> ((ImageView) console.findViewById(R.id.datatest_imageView_getImage)).getDrawable() != null);

        button(console, "gotoMainActivity").performClick();
        Activity main = AppHost.follow();
        AppHost.settle(main, 5000);
        assertTrue(AppHost.texts(main).contains("Home"));
    }

    @Test
    public void debugDetailPageOpensFromALink() {
        AppHost.freshProcess();
        // The tutorial flag is set so the launch does not turn aside to the tutorial. ANDROID_ID
        // is left as it is, since device() is not called here.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_tutorial_completed", true).commit();
        Activity launch = AppHost.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://share.awards.example/menu/debug_detail/"),
                RuntimeEnvironment.getApplication(), LaunchActivity.class));
        Activity main = AppHost.follow();
        Activity detail = AppHost.follow();
        assertTrue(detail instanceof DetailActivity);
        // The link must reach DetailActivity with detail type 8 in its intent. A missing extra
        // would read as 0.
        assertEquals(8, detail.getIntent().getIntExtra("key_detail_type", 0));
        AppHost.settle(detail, 5000);
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.contains("Debug page") && texts.contains("Text block")
                && texts.contains("Second entry"));
    }

    // ------------------------------------------------------------------------------ helpers

    private static void device(String androidId) {
        // The process is reset first, and then the ID and the tutorial flag are written for the
        // launch that follows to read.
        AppHost.freshProcess();
        // The profile match runs on this value, and it ignores case.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_tutorial_completed", true).commit();
    }

    private static long now() {
        // System.nanoTime is real, monotonic time that ShadowSystemClock does not move, so it
        // measures wall time even while the app's clock is advanced by hand.
        return System.nanoTime() / 1000000;
    }

    /**
     * Runs the app until it starts another screen and returns the real time that took from the
     * given real time on. Here the app's clock runs no faster than the real one, so a delayed
     * start is not brought forward (the app measures its launch delay on both clocks).
     */
    private static long runUntilNextScreen(long realStart) {
        long real = now();
        // Loops until the app has asked for a new activity. peekNextStartedActivity leaves that
        // request in place for the follow() calls that come after.
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
            // Fails once 20 s of real time have passed, so a launch screen that never leaves
            // cannot hang the test.
            assertTrue("the app stays on its launch screen", now() - realStart < 20000);
            long elapsed = now() - real;
            real += elapsed;
            // The app's clock moves forward by exactly the real time that has passed since the
            // last step. For example, 7 ms of wall time means 7 ms on the clock, never more.
            ShadowSystemClock.advanceBy(Duration.ofMillis(elapsed));
            // Runs whatever the advance made due, including delayed launch messages.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets real time pass between steps, so each step advances the
                // clock by a few milliseconds instead of zero.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // The return value is the real time since the caller's start, which includes the time
        // spent before this method was called.
        return now() - realStart;
    }

    /** Starts the developer device's app (a new process) and follows it to the data test console. */
    private static Activity startDeveloper() {
        // Every call begins a new process, which makes settings stored earlier take effect, as the
        // request URL test relies on.
        AppHost.freshProcess();
        AppHost.launch(null);
        Activity tutorial = AppHost.follow();
        AppHost.settle(tutorial, 5000);
        return throughTutorial(tutorial);
    }

    /** Pages through the forced tutorial and follows the app to the screen its start menu opens. */
    private static Activity throughTutorial(Activity tutorial) {
        // Next is clicked until it hides on the last page; each page gets 300 ms to move into
        // place.
        View next = tutorial.findViewById(R.id.frag_tutorials_pager_btn_next);
        while (next.isShown()) {
            next.performClick();
            AppHost.run(300);
        }
        // Leaving the tutorial opens MainActivity, and its start menu then opens one more screen,
        // the one this method returns.
        Activity main = AppHost.follow();
        assertTrue(main instanceof MainActivity);
        return AppHost.follow();
    }


    private static void clickPreference(PreferenceActivity settings, int position) {
        ListView list = settings.getListView();
        // Position 0 is the category header.
        int row = position + 1;
        // performItemClick needs a row view, so one is built from the adapter for that row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        AppHost.run(100);
    }

    /** The request URLs the app keeps in its request database. */
    private static List<String> requests() {
        List<String> urls = new ArrayList<>();
        // The database is opened read-only and closed in finally. The cursor is closed by
        // try-with-resources before that.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("requests.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT url FROM requests", null)) {
            while (cursor.moveToNext()) {
                urls.add(cursor.getString(0));
            }
        } finally {
            db.close();
        }
        return urls;
    }

    /** The first button whose text holds the given text. */
    private static Button button(Activity activity, String text) {
        // Matching on contained text finds a button by its label or by part of an answer it shows.
        // The first match in view order wins.
        for (Button button : AppHost.findAll(activity.getWindow().getDecorView(), Button.class)) {
            if (button.getText().toString().contains(text)) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
