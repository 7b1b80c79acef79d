/*
 * Robolectric tests for the settings screen. Each test starts a new process from the launcher
 * icon, with the tutorial marked as seen, and mostly opens Settings from the side menu. Controls
 * are worked with real touches, spinner selections and overlay clicks. The effects are read from
 * the default shared preferences, the GCM topic subscriptions, sensor listeners, tracker screen
 * hits, cache files and the request database, and the restarted screens. Settings written before
 * startMain, such as the push or analytics opt-out, are checked after a fresh start.
 */
package de.belrivik.reddot.droid.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.androidquery.util.AQUtility;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GcmPubSub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import de.belrivik.reddot.droid.AppHost;
import de.belrivik.reddot.droid.LaunchActivity;
import de.belrivik.reddot.droid.MainActivity;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedApplication;
import de.belrivik.reddot.droid.TutorialActivity;
import de.belrivik.reddot.droid.data.database.RequestDbOpenHelper;
import de.belrivik.reddot.droid.overlay.OverlayItemView;
import de.belrivik.reddot.droid.slideshow.PanImageView;

/**
 * The settings screen (side menu "Settings"), run from the launcher icon against the stand-in
 * server: each control, the language restart, the cache button and the settings overlay.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /** The server's refreshIfOlderThan: a user whose map markers were synced with it. */
    private static final int SYNCED = 1717200000;

    @Test
    public void pushTurnsOffAndOnAgain() {
        // At the start, the stored token is subscribed to news_en; switching off leaves it with no
        // topics, and switching on brings news_en back.
        Activity main = openSettings();
        String token = token();
        waitForTopics(token, "news_en");

        tap(main, R.id.frag_setting_notification_toggle);
        waitForTopics(token);
        // The default passed is true, so only a stored false makes this assertion pass.
        assertFalse(prefs().getBoolean("preference_key_notification_enabled", true));

        tap(main, R.id.frag_setting_notification_toggle);
        waitForTopics(token, "news_en");
        assertTrue(prefs().getBoolean("preference_key_notification_enabled", false));
    }

    @Test
    public void pushStaysOffAfterRestart() {
        // The opt-out is stored before the launch, and the app has to respect it from its first
        // start.
        prefs().edit().putBoolean("preference_key_notification_enabled", false).commit();
        startMain();
        String token = token();
        // The wait gives any subscription that might still be sent time to arrive before the empty
        // set is checked.
        AppHost.run(1000);
        assertEquals(Collections.emptySet(), GcmPubSub.getInstance(RuntimeEnvironment.getApplication()).getTopics(token));
    }

    @Test
    public void sensorImagesOffStopsListeningToTilts() {
        // The accelerometer is added before the app starts, so the home slideshow can register for
        // it while starting up.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Activity main = startMain();
        // While Home is showing, exactly one listener is registered for the accelerometer.
        assertEquals(1, listeners(sensors, accelerometer));
        AppHost.tapMenu(main, "Settings");
        AppHost.settle(main, 5000);

        tap(main, R.id.frag_setting_image_sensor_toggle);
        assertFalse(prefs().getBoolean("preference_key_sensor_image_enabled", true));
        AppHost.tapMenu(main, "Home");
        AppHost.settle(main, 5000);
        assertTrue(AppHost.texts(main).contains("Home"));
        // With sensor images off, the slideshow shown again on Home registers no listener.
        assertEquals(0, listeners(sensors, accelerometer));
    }

    @Test
    public void analyticsOptOutStopsScreenHits() {
        Activity main = openSettings();
        // screens() reads the screen-view hits this tracker has sent, in the order they were sent.
        Tracker tracker = ((RedApplication) main.getApplication()).getTracker(RedApplication.TrackerName.LIVE_TRACKER);
        assertEquals(List.of("home", "settings"), screens(tracker));

        tap(main, R.id.frag_setting_analytics_toggle);
        assertFalse(prefs().getBoolean("preference_key_analytics_enabled", true));
        AppHost.tapMenu(main, "World");
        AppHost.settle(main, 5000);
        AppHost.tapMenu(main, "Settings");
        AppHost.settle(main, 5000);
        // While the opt-out is on, neither World nor the second visit to Settings is recorded.
        assertEquals(List.of("home", "settings"), screens(tracker));

        // Switched on again, only visits made after this tap are recorded. Imprint appears, while
        // the visits made during the opt-out never do.
        tap(main, R.id.frag_setting_analytics_toggle);
        AppHost.tapMenu(main, "Imprint");
        AppHost.settle(main, 5000);
        assertEquals(List.of("home", "settings", "imprint"), screens(tracker));
    }

    @Test
    public void analyticsOptOutHoldsAfterRestart() {
        // Dry run is switched off before the start, and with the opt-out stored, not even the home
        // screen produces a hit.
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(false);
        prefs().edit().putBoolean("preference_key_analytics_enabled", false).commit();
        Activity main = startMain();
        Tracker tracker = ((RedApplication) main.getApplication()).getTracker(RedApplication.TrackerName.LIVE_TRACKER);
        assertEquals(Collections.emptyList(), screens(tracker));
    }

    @Test
    public void imageQualityScalesTheNextImages() {
        Activity main = openSettings();
        // The stored value is the spinner position, so position 2 is stored as 2 and is shown as
        // "Low" when Settings is opened again.
        select(main, R.id.frag_setting_imagequality_spinner, 2);
        assertEquals(2, prefs().getInt("preference_key_image_quality", 0));
        AppHost.tapMenu(main, "Home");
        AppHost.settle(main, 5000);
        // The next slide image comes back at width 235 for position 2 and at 353 for position 1,
        // so the setting reaches the images loaded after it.
        assertEquals(235, slideWidth(main));

        AppHost.tapMenu(main, "Settings");
        AppHost.settle(main, 5000);
        assertEquals("Low", selected(main, R.id.frag_setting_imagequality_spinner));
        select(main, R.id.frag_setting_imagequality_spinner, 1);
        AppHost.tapMenu(main, "Home");
        AppHost.settle(main, 5000);
        assertEquals(353, slideWidth(main));
    }

    @Test
    public void languageChangeRestartsTheAppInThatLanguage() {
        // Stored before the start, so the restart tested here begins as a user whose map markers
        // are already synced.
        prefs().edit().putInt("preference_key_cache_timestamp", SYNCED).commit();
        Activity main = startMain();
        AppHost.tapMenu(main, "Settings");
        AppHost.settle(main, 5000);
        String token = token();
        waitForTopics(token, "news_en");

        // Position 1 is German, different from the current English, so a confirmation dialog
        // appears and its positive button restarts the app.
        select(main, R.id.frag_setting_language_spinner, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The restart goes through LaunchActivity first and only then to MainActivity.
        Activity launch = AppHost.follow();
        assertTrue(launch instanceof LaunchActivity);
        main = AppHost.follow();
        AppHost.settle(main, 5000);
        assertTrue(main instanceof MainActivity);
        assertTrue(AppHost.texts(main).contains("Settings"));
        assertEquals("German", selected(main, R.id.frag_setting_language_spinner));
        // The restart changes both the JVM default locale and the resources' configuration to
        // German.
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("de", main.getResources().getConfiguration().locale.getLanguage());
        // The push subscription moves from news_en to news_de along with the language.
        waitForTopics(token, "news_de");

        tapOverlay(main, "Tutorial");
        Activity tutorial = AppHost.follow();
        AppHost.settle(tutorial, 5000);
        // The tutorial opened after the restart shows its German text.
        assertTrue(AppHost.texts(tutorial).toString(), AppHost.texts(tutorial).contains("Blättern Sie durch die Gewinner aller Wettbewerbe."));
    }

    @Test
    public void languageKeptWithoutRestartOrDialogForTheSameLanguage() {
        Activity main = openSettings();
        // Position 2 is English, the language already in use. The dialog that appears is declined,
        // and the choice is still stored without a restart.
        select(main, R.id.frag_setting_language_spinner, 2);
        AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
        later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.run(500);
        assertEquals(2, prefs().getInt("preference_key_language", 0));
        // No activity was started, which shows the app did not restart.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AppHost.tapMenu(main, "World");
        AppHost.settle(main, 5000);
        AppHost.tapMenu(main, "Settings");
        AppHost.settle(main, 5000);
        assertEquals("English", selected(main, R.id.frag_setting_language_spinner));
        // Opening Settings again puts the stored English back into the spinner without any new
        // dialog, since the latest dialog is still the one declined earlier.
        assertEquals(later, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(later.isShowing());
    }

    @Test
    public void clearCacheEmptiesTheCachesAndRelaunches() {
        Activity main = openSettings();
        File images = AQUtility.getCacheDir(main);
        // Before the click there must be files in the image cache and rows in the request
        // database, or clearing them would prove nothing.
        assertTrue(images.listFiles(File::isFile).length > 0);
        assertTrue(new RequestDbOpenHelper(main).count() > 0);

        main.findViewById(R.id.frag_setting_cache_button).performClick();
        // The request database is already empty when performClick returns.
        assertEquals(0, new RequestDbOpenHelper(main).count());
        // Image files may go only after the click returns, so the test waits for the directory to
        // empty.
        AppHost.waitFor(() -> images.listFiles(File::isFile).length == 0);
        // The cache timestamp is set to -1 and the maps database is flagged as outdated, and both
        // values still hold after the relaunch below.
        assertEquals(-1, prefs().getInt("preference_key_cache_timestamp", 0));
        assertTrue(prefs().getBoolean("key_maps_db_outdated", false));

        // Clearing the cache relaunches the app through LaunchActivity, and MainActivity follows
        // it at Home.
        Activity launch = AppHost.follow();
        assertTrue(launch instanceof LaunchActivity);
        main = AppHost.follow();
        AppHost.settle(main, 5000);
        assertTrue(AppHost.texts(main).contains("Home"));
        assertEquals(-1, prefs().getInt("preference_key_cache_timestamp", 0));
        assertTrue(prefs().getBoolean("key_maps_db_outdated", false));
    }

    @Test
    public void overlayOpensImprintLicencesAndTutorial() {
        Activity main = openSettings();

        tapOverlay(main, "Licences");
        AppHost.run(500);
        Dialog licences = ShadowDialog.getLatestDialog();
        assertTrue(licences.isShowing());
        // The licences dialog fills a WebView with loadDataWithBaseURL, and the notices must name
        // the libraries in use.
        String notices = shadowOf(AppHost.find(licences.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(notices, notices.contains("EventBus") && notices.contains("Android Query"));
        licences.dismiss();

        tapOverlay(main, "Tutorial");
        Activity tutorial = AppHost.follow();
        assertTrue(tutorial instanceof TutorialActivity);
        AppHost.settle(tutorial, 5000);
        assertTrue(AppHost.texts(tutorial).contains("Swipe through the winners of every competition."));
        tutorial.findViewById(R.id.frag_tutorials_pager_btn_close).performClick();
        // The close button finishes the tutorial.
        assertTrue(tutorial.isFinishing());
        // Main is resumed by hand after the tutorial finishes, before its overlay is used again.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);

        tapOverlay(main, "Imprint");
        AppHost.settle(main, 5000);
        assertTrue(AppHost.texts(main).contains("Imprint"));
        // Imprint loads the English asset page, which matches the app's current language.
        assertEquals("file:///android_asset/html/imprint/index_en.html",
                shadowOf(AppHost.find(main.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------------------ helpers

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the app from its launcher icon, for a user who has seen the tutorial. */
    private static Activity startMain() {
        AppHost.freshProcess();
        // The flag is written after the fresh process and before the launch, so the app goes
        // straight to MainActivity.
        prefs().edit().putBoolean("key_tutorial_completed", true).commit();
        AppHost.launch(null);
        Activity main = AppHost.follow();
        AppHost.settle(main, 5000);
        return main;
    }

    private static Activity openSettings() {
        Activity main = startMain();
        AppHost.tapMenu(main, "Settings");
        AppHost.settle(main, 5000);
        return main;
    }


    /**
     * A finger taps the view: the touch goes to the window at the view's centre, so a view drawn
     * over it takes the touch instead. A toggle switches on the lift.
     */
    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        int[] place = new int[2];
        view.getLocationInWindow(place);
        // The centre in window coordinates. For example, a view at (100, 200) that is 80 × 40 is
        // touched at (140, 220).
        float x = place[0] + view.getWidth() / 2f;
        float y = place[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Sent to the decor view rather than the target view, so ordinary hit testing decides
        // which view gets the touch.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 50 ms after touching down, at the same point, which is read as a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the click handler and any follow-up work time to run.
        AppHost.run(100);
    }

    private static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // The selection listener does not run synchronously here, so the test waits for it before
        // reading preferences or dialogs.
        AppHost.run(200);
    }

    private static String selected(Activity activity, int spinnerId) {
        // The displayed label of the chosen item, such as "Low" or "German".
        return ((Spinner) activity.findViewById(spinnerId)).getSelectedItem().toString();
    }

    /** Taps the overlay button twice: the first tap slides the overlay open, the second follows it. */
    private static void tapOverlay(Activity activity, String label) {
        for (OverlayItemView button : AppHost.findAll(activity.getWindow().getDecorView(), OverlayItemView.class)) {
            // An exact label match; a missing label ends in an AssertionError after the loop.
            if (label.equals(button.getText())) {
                button.performClick();
                AppHost.run(1000);
                // The second click is made after the overlay has had 1000 ms to slide open.
                button.performClick();
                AppHost.run(200);
                return;
            }
        }
        throw new AssertionError("no overlay button " + label);
    }

    /** The GCM token the app registered and stored. */
    private static String token() {
        // Waits for a non-empty token, because registration finishes after the start.
        AppHost.waitFor(() -> !prefs().getString("pref_gcm_token", "").isEmpty());
        return prefs().getString("pref_gcm_token", "");
    }

    /** Waits until the token is subscribed to just these topics, and the app has stored them. */
    private static void waitForTopics(String token, String... topics) {
        // Each topic gets the "/topics/" prefix: "news_en" becomes "/topics/news_en", and no
        // topics gives an empty set.
        Set<String> expected = new HashSet<>();
        for (String topic : topics) {
            expected.add("/topics/" + topic);
        }
        GcmPubSub pubSub = GcmPubSub.getInstance(RuntimeEnvironment.getApplication());
        // Both must hold together: the subscriptions equal exactly the expected set, and
        // PREF_GCM_TOPIC holds the topics joined by commas, such as "news_en", or "" for none.
        AppHost.waitFor(() -> pubSub.getTopics(token).equals(expected)
                && String.join(",", topics).equals(prefs().getString("PREF_GCM_TOPIC", "")));
    }

    private static int listeners(SensorManager sensors, Sensor sensor) {
        int count = 0;
        // Counts only the listeners registered for this sensor, out of all that the sensor manager
        // holds.
        for (SensorEventListener listener : shadowOf(sensors).getListeners()) {
            count += shadowOf(sensors).hasListener(listener, sensor) ? 1 : 0;
        }
        return count;
    }

    private static List<String> screens(Tracker tracker) {
        List<String> screens = new ArrayList<>();
        for (Map<String, String> hit : tracker.getSentHits()) {
            // Only hits whose "&t" is "screenview" count, and "&cd" gives the screen name.
            if ("screenview".equals(hit.get("&t"))) {
                screens.add(hit.get("&cd"));
            }
        }
        return screens;
    }

    /** The width of the image on the home slideshow's current slide, as the server drew it. */
    private static int slideWidth(Activity activity) {
        // A one-element array carries the width out of the lambda.
        int[] width = new int[1];
        AppHost.waitFor(() -> {
            for (PanImageView image : AppHost.findAll(activity.getWindow().getDecorView(), PanImageView.class)) {
                // Takes the first shown PanImageView with a bitmap. The bitmap width is the
                // decoded width and not the size on screen.
                if (image.isShown() && image.getDrawable() instanceof BitmapDrawable) {
                    width[0] = ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
                    return true;
                }
            }
            return false;
        });
        return width[0];
    }
}
