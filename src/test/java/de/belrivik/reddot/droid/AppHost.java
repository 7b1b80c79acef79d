package de.belrivik.reddot.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import awardservice.ContentServer;
import de.belrivik.reddot.droid.data.DataParser;
import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.overlay.OverlayItemView;
import de.belrivik.reddot.droid.util.Rog;
import de.greenrobot.event.EventBus;

/**
 * Runs the app under Robolectric the way Android does: the stand-in content server is up, each
 * activity the app starts is created from the intent it sent, and the main looper runs while the
 * app's own threads and the server answer.
 */
public final class AppHost {

    private static final long TIMEOUT_MILLIS = 20000;

    /**
     * The activities started here and not yet destroyed, in start order: the last one is in front
     * and resumed, the others are stopped.
     */
    private static final List<ActivityController<?>> sActivities = new ArrayList<>();

    private AppHost() {
    }

    /**
     * Starts the content server and forgets what an earlier test left in the process: Robolectric
     * keeps static fields between tests, a real process start would not. Screen frames follow the
     * app's clock, as on a device, so views animating on every frame (the slideshow's panning
     * images) do not keep the looper busy for ever.
     */
    public static void freshProcess() {
        ShadowChoreographer.setPaused(true);
        sActivities.clear();
        ContentServer.start();
        setStatic(TheDevice.class, "mInstance", null);
        setStatic(LaunchActivity.class, "isStartupScheduled", false);
        setStatic(EventBus.class, "defaultInstance", null);
        // AQuery keeps requests whose answers went to the reset looper of an earlier test (later
        // requests for the same image wait on them), its memory cache and that test's cache folder.
        AjaxCallback.cancel();
        BitmapAjaxCallback.clearCache();
        AQUtility.setCacheDir(null);
        // A developer device switches these on for the process.
        DataParser.Mood = DataParser.MoodType.STRICT;
        Rog.ENABLED = false;
    }

    /**
     * Puts the device at the place and lets the app read it, as the permission granted at install
     * allows.
     */
    public static void placeDevice(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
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
     * As startToMain, but the app is opened from a link, as a VIEW intent on its launcher
     * activity; returns the main screen, which may go on to start the link's screen.
     */
    public static Activity startToMain(String link) {
        freshProcess();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_tutorial_completed", true).commit();
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link), RuntimeEnvironment.getApplication(),
                LaunchActivity.class));
        return follow();
    }

    /** Starts the app from a link and follows it to the screen the link opens, loaded. */
    public static Activity startOnLink(String link) {
        startToMain(link);
        Activity screen = follow();
        settle(screen, 5000);
        return screen;
    }

    /**
     * Taps what shows the text (a text view or an overlay button): the nearest view with a click
     * listener, or the row of a list or grid.
     */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text + " in " + texts(activity));
        }
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        run(100);
    }

    /** Taps a button of a link overlay: the first tap slides the overlay open, the second one counts. */
    public static void tapOverlay(Activity activity, String label) {
        tap(activity, label);
        run(500);
        tap(activity, label);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view instanceof OverlayItemView && text.equals(((OverlayItemView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Creates, starts and resumes the activity the intent names. As on Android, the activity in
     * front is paused first and stopped once the new one shows; activities that finished are
     * destroyed, so they no longer take the app's events.
     */
    public static Activity start(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<?> previous = sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (previous != null) {
            previous.stop();
        }
        for (Iterator<ActivityController<?>> it = sActivities.iterator(); it.hasNext(); ) {
            ActivityController<?> below = it.next();
            if (below.get().isFinishing()) {
                below.destroy();
                it.remove();
            }
        }
        sActivities.add(controller);
        // Lets the new screen's first frame and what it posted run.
        run(20);
        return controller.get();
    }

    /** Presses back on the activity in front and shows the one below it, loaded. */
    public static void back(Activity top, Activity below) {
        top.onBackPressed();
        ActivityController<?> front = controller(top);
        front.pause().stop();
        if (top.isFinishing()) {
            front.destroy();
            sActivities.remove(front);
        }
        ActivityController<?> under = controller(below);
        under.restart().resume();
        sActivities.remove(under);
        sActivities.add(under);
        settle(below, 5000);
    }

    private static ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> controller : sActivities) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalArgumentException("not started here: " + activity);
    }

    /**
     * Starts the app for a returning user and opens the map from the side menu. The map finds its
     * marker database empty and offers the marker sync; the user confirms, the app restarts and
     * its launch screen runs the sync. Returns the screen the app then opens, with the markers
     * stored.
     */
    public static Activity startToSyncedMap() {
        tapMenu(startToMain(), "Map");
        run(1000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow();
        runStartedService();
        Activity map = follow();
        settle(map, 5000);
        return map;
    }

    /**
     * Runs the service the app started, as Android does: creates and starts it, and destroys it
     * once it has stopped itself.
     */
    public static Service runStartedService() {
        final Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        try {
            Class<? extends Service> type = Class.forName(intent[0].getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> service = Robolectric.buildService(type, intent[0]).create().startCommand(0, 1);
            waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
            return service.destroy().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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
            frame();
        }
    }

    /** Lets the app run one frame of its clock, and its own threads a little real time. */
    private static void frame() {
        run(20);
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app run frame by frame for a second of its clock, and on as long as a progress bar
     * shows (at most the given real time), so that loading started during that second is seen.
     */
    public static void settle(Activity activity, long maxMillis) {
        long end = System.nanoTime() / 1000000 + maxMillis;
        for (int frame = 0; frame < 50 || loading(activity.getWindow().getDecorView())
                && System.nanoTime() / 1000000 < end; frame++) {
            frame();
        }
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
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts the view shows, in view order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts, false);
        return texts;
    }

    /** The labels of the tab row of a paged screen (categories or lists). */
    public static List<String> tabs(Activity activity) {
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.compound_tab_layout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            labels.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    /**
     * The texts the activity shows on the screen, in view order: without those of pages beside
     * the current one or scrolled out of sight.
     */
    public static List<String> onScreen(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts, true);
        return texts;
    }

    /** Collects the texts of the shown views; onScreen leaves out those out of sight. */
    private static void collect(View view, List<String> texts, boolean onScreen) {
        if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts, onScreen);
        }
    }

    /** The first view of the type in the tree. */
    public static <T extends View> T find(View root, Class<T> type) {
        List<T> found = findAll(root, type);
        assertFalse("no " + type.getSimpleName(), found.isEmpty());
        return found.get(0);
    }

    /** The views of the type in the tree, in view order. */
    public static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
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

    /** A marker that stands at no position of the server's markers: a route's icon. */
    public static final String ROUTE_ICON = "route icon";

    /** The stand-in server's markers, read from its data file once. */
    private static JSONArray sMarkers;

    /** The map of the activity's map screen. */
    public static GoogleMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.frag_map_MapView)).getMap();
    }

    /**
     * Waits until the map shows the given number of markers, among them the given labels as
     * often as given (see markerLabels; hidden markers do not count), and fails otherwise.
     */
    public static void awaitMarkers(GoogleMap map, int count, String... labels) {
        try {
            waitFor(() -> shows(visibleMarkerLabels(map), count, labels));
        } catch (AssertionError timeout) {
            assertEquals(count + " markers with " + Arrays.asList(labels), visibleMarkerLabels(map).toString());
        }
    }

    private static boolean shows(List<String> shown, int count, String... labels) {
        for (String label : labels) {
            if (Collections.frequency(shown, label) != Collections.frequency(Arrays.asList(labels), label)) {
                return false;
            }
        }
        return shown.size() == count;
    }

    private static List<String> visibleMarkerLabels(GoogleMap map) {
        List<LatLng> positions = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.isVisible()) {
                positions.add(marker.getPosition());
            }
        }
        return markerLabels(positions);
    }

    /**
     * The labels of the stand-in server's markers at the positions (from its data file), and
     * ROUTE_ICON for a position of none.
     */
    public static List<String> markerLabels(List<LatLng> positions) {
        try {
            if (sMarkers == null) {
                sMarkers = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/awardservice/content.json")),
                        StandardCharsets.UTF_8)).getJSONArray("markers");
            }
            JSONArray markers = sMarkers;
            List<String> labels = new ArrayList<>();
            for (LatLng position : positions) {
                String label = ROUTE_ICON;
                for (int i = 0; i < markers.length(); i++) {
                    JSONObject marker = markers.getJSONObject(i);
                    if (marker.getDouble("lat") == position.latitude && marker.getDouble("lon") == position.longitude) {
                        label = marker.getString("label");
                    }
                }
                labels.add(label);
            }
            return labels;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types the text into the field and presses Enter. */
    public static void submit(EditText field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * A geocoding backend for the host, whose Geocoder has none. It knows the towns of the
     * stand-in server's markers by name, in any case, and nothing else; a position within 10 km
     * of a town is an address in that town. Tests use it with
     * {@code @Config(shadows = AppHost.TownGeocoder.class)}.
     */
    @Implements(Geocoder.class)
    public static class TownGeocoder {

        private static final Object[][] TOWNS = {
                {"Essen", 51.4556, 7.0116}, {"Berlin", 52.52, 13.405}, {"Hamburg", 53.5511, 9.9937}};

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Object[] town : TOWNS) {
                if (((String) town[0]).equalsIgnoreCase(name.trim())) {
                    found.add(address(town, (double) town[1], (double) town[2]));
                }
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            float[] distance = new float[1];
            for (Object[] town : TOWNS) {
                Location.distanceBetween(latitude, longitude, (double) town[1], (double) town[2], distance);
                if (distance[0] < 10000) {
                    found.add(address(town, latitude, longitude));
                }
            }
            return found;
        }

        private static Address address(Object[] town, double latitude, double longitude) {
            Address address = new Address(Locale.GERMANY);
            address.setAddressLine(0, town[0] + ", Germany");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return address;
        }
    }
}
