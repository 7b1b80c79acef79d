/*
 * Starts the main screen on a map whose markers are already synced, then drives the GoogleMap
 * through camera moves, marker clicks, overlay toggles, the search and place fields and the
 * location button. After each step it checks the labels of the shown markers with
 * AppHost.awaitMarkers, which gets the expected count followed by that many labels. The
 * AppHost.TownGeocoder shadow answers the place searches. Helpers at the end read state back:
 * marker lookups by exact coordinates, the visible texts of the open info window, and overlay
 * toggles found by label.
 */
package de.belrivik.reddot.droid.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.belrivik.reddot.droid.AppHost;
import de.belrivik.reddot.droid.DetailActivity;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.overlay.OverlayItemView;

/**
 * The map screen on the stand-in server's markers (synced into the maps database first). Markers
 * of a cluster or a route icon match no marker of the server's data file, so AppHost labels them
 * ROUTE_ICON.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.TownGeocoder.class)
public class MapTest {

    /**
     * The label AppHost gives every cluster and route icon. Each ROUTE entry in an expected list
     * stands for one such marker.
     */
    private static final String ROUTE = AppHost.ROUTE_ICON;
    /**
     * Expected labels of the Essen markers, grouped by marker kind so the tests can switch groups
     * in and out.
     */
    private static final String[] ESSEN_EVENTS_AND_MUSEUM = {
            "Design Night Essen", "Exhibition Form and Function", "Museum of Form"};
    private static final String[] ESSEN_PRODUCTS = {
            "Floor Lamp Aurel at Lichthaus", "Kettle Brio at Kaufhaus Mitte"};
    private static final String[] ESSEN_ROUTE_STOPS = {"Kantine Zeche", "Club Schacht", "Hotel Ruhrblick"};

    @Test
    public void theMapShowsTheActiveGroupsInViewAndKeepsTheToggles() {
        Activity main = AppHost.startToSyncedMap();
        GoogleMap map = AppHost.map(main);
        // Germany at zoom 6: the markers of each town (Essen, Berlin, Hamburg) merge into one
        // cluster, beside the icons of the three routes; no single pin, none of Singapore.
        AppHost.awaitMarkers(map, 6, ROUTE, ROUTE, ROUTE, ROUTE, ROUTE, ROUTE);
        // The Essen cluster sits in the middle of its eight markers.
        assertTrue(map.getMarkers().stream().anyMatch(m -> Math.abs(m.getPosition().latitude - 51.4656) < 1e-3
                && Math.abs(m.getPosition().longitude - 7.0234) < 1e-3));

        // At zoom 12 over Essen the cluster splits into its eight markers (three events and
        // museum, two products, three route stops) plus two route icons, ten in all.
        map.simulateCameraMove(new CameraPosition(new LatLng(51.4556, 7.0116), 12, 0, 0));
        AppHost.awaitMarkers(map, 10, concat(ESSEN_EVENTS_AND_MUSEUM, ESSEN_PRODUCTS, ESSEN_ROUTE_STOPS, ROUTE, ROUTE));

        // Switching off Products and Routes leaves the three event and museum markers. The choice
        // is stored in shared preferences, where the key with index 0 now reads false.
        overlayButton(main, "Products").performClick();
        overlayButton(main, "Routes").performClick();
        AppHost.awaitMarkers(map, 3, ESSEN_EVENTS_AND_MUSEUM);
        assertFalse(main.getSharedPreferences("pref_group_selectionmap", 0).getBoolean("key_overlay_selected0", true));

        // After a trip to Events and back, the map is looked up again. The same three markers show
        // that the toggled-off groups stay off.
        AppHost.tapMenu(main, "Events");
        AppHost.settle(main, 5000);
        AppHost.tapMenu(main, "Map");
        AppHost.settle(main, 5000);
        map = AppHost.map(main);
        AppHost.awaitMarkers(map, 3, ESSEN_EVENTS_AND_MUSEUM);

        // The icon in the middle of a route's stops draws the route: the stops in route order, in
        // the route's colour.
        overlayButton(main, "Routes").performClick();
        // With Routes on again, the three route stops and two route icons join the three markers,
        // eight in all.
        AppHost.awaitMarkers(map, 8, concat(ESSEN_EVENTS_AND_MUSEUM, ESSEN_ROUTE_STOPS, ROUTE, ROUTE));
        // The route icon sits halfway between these two points: (51.4435 + 51.4869) / 2 = 51.4652
        // and (7.0155 + 7.0402) / 2 = 7.02785. marker must find it by exact equality.
        Marker icon = marker(map, (51.4435 + 51.4869) / 2, (7.0155 + 7.0402) / 2);
        map.simulateMarkerClick(icon);
        // The polyline appears only after the click is handled, so the test waits for it. The
        // points must map back to the stops in route order, and the clicked icon is hidden.
        AppHost.waitFor(() -> !AppHost.map(main).getPolylines().isEmpty());
        assertEquals(Arrays.asList(ESSEN_ROUTE_STOPS), AppHost.markerLabels(map.getPolylines().get(0).getPoints()));
        assertEquals(0xFF0077C8, map.getPolylines().get(0).getColor());
        assertFalse(icon.isVisible());
    }

    @Test
    public void aSearchFitsTheMatchesAndAPlaceOrMyLocationMovesTheCamera() {
        // Location permission is granted up front so that the location button later looks up the
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = AppHost.startToSyncedMap();
        GoogleMap map = AppHost.map(main);

        main.findViewById(R.id.redbar_search).performClick();
        EditText search = main.findViewById(R.id.frag_map_searchfield).findViewById(R.id.compound_searchfield_edittext);
        // The camera centres on the bounds of the matches: (1.2834 + 1.3048) / 2 = 1.2941 and
        // (103.8318 + 103.8607) / 2 = 103.84625.
        AppHost.submit(search, "singapore");
        AppHost.awaitMarkers(map, 3, "Design Week Singapore", "Showroom Kaiyo", "Studio Meridian");
        assertEquals(1.2941, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(103.84625, map.getCameraPosition().target.longitude, 1e-6);
        // A search without matches shows a toast naming the query.
        AppHost.submit(search, "zzz");
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No results for \"zzz\"", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.redbar_search).performClick();

        main.findViewById(R.id.compound_locationfield_label).performClick();
        EditText place = main.findViewById(R.id.compound_locationfield_edittext);
        // A town name moves the camera to that town at zoom 11, showing its three markers.
        AppHost.submit(place, "hamburg");
        AppHost.awaitMarkers(map, 3, "Agency Blaufeld", "Gallery Nord", "Winter Talks Hamburg");
        assertEquals(53.5511, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(11, map.getCameraPosition().zoom, 0);
        // The toast is cleared first, so the test can check that a place made only of spaces
        // raises no toast within 3000 ms.
        ShadowToast.reset();
        AppHost.submit(place, "  ");
        AppHost.run(3000);
        assertNull(ShadowToast.getTextOfLatestToast());
        AppHost.submit(place, "Atlantis");
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No results for \"Atlantis\"", ShadowToast.getTextOfLatestToast());

        // My location is unknown until the location manager reports one.
        main.findViewById(R.id.redbar_orientation).performClick();
        // The first tap, before any fix, gives the not-found toast.
        assertEquals("Your location could not be found", ShadowToast.getTextOfLatestToast());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5163);
        here.setLongitude(13.3777);
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // A GPS fix in Berlin is delivered to the location manager. After it, the button centres
        // the camera there at zoom 14, with Berlin's seven pins and one route icon.
        shadowOf(locationManager).simulateLocation(here);
        AppHost.run(100);
        main.findViewById(R.id.redbar_orientation).performClick();
        AppHost.awaitMarkers(map, 8, "Award Ceremony Berlin", "Bar Kupfer", "Café Linde", "City Bike Velo One at Radwerk",
                "Hotel Quartier", "Restaurant Spreeblick", "Showroom Lindgren", ROUTE);
        assertEquals(14, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void aPinShowsItsInfoWindowWhichOpensItsPinPage() {
        Activity main = AppHost.startToSyncedMap();
        GoogleMap map = AppHost.map(main);
        map.simulateCameraMove(new CameraPosition(new LatLng(51.4556, 7.0116), 12, 0, 0));
        AppHost.awaitMarkers(map, 10, concat(ESSEN_EVENTS_AND_MUSEUM, ESSEN_PRODUCTS, ESSEN_ROUTE_STOPS, ROUTE, ROUTE));

        map.simulateMarkerClick(marker(map, 51.4526, 7.0092));
        // Clicking a pin first opens a window holding only the loading text, until the pin details
        // arrive.
        assertEquals(Collections.singletonList("Loading…"), infoWindow(main));
        // A tap on the window before the details arrive opens nothing.
        ((ViewGroup) main.findViewById(R.id.frag_map_MapView)).getChildAt(0).performClick();
        AppHost.waitFor(() -> infoWindow(main).size() > 1);
        // No activity was started by the early tap.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Once loaded, the window shows the place, the pin label and its route label.
        assertEquals(Arrays.asList("Kaufhaus Mitte", "Kettle Brio at Kaufhaus Mitte", "Museums and shops"), infoWindow(main));

        // A pin on no route has no route line in its window.
        map.simulateMarkerClick(marker(map, 51.4892, 7.0453));
        AppHost.waitFor(() -> infoWindow(main).contains("Design Night Essen"));
        assertEquals(Arrays.asList("Germany, Essen", "Design Night Essen"), infoWindow(main));

        ((ViewGroup) main.findViewById(R.id.frag_map_MapView)).getChildAt(0).performClick();
        // Tapping a loaded window starts the detail screen for the event.
        Activity detail = AppHost.follow();
        AppHost.settle(detail, 5000);
        assertEquals(DetailActivity.class, detail.getClass());
        assertEquals(Arrays.asList("Design Night Essen", "Design Night Essen", "Germany, Essen",
                "2030-07-01 18:00:00 - 2030-07-01 23:30:00", "Germany, Essen"), AppHost.texts(detail));
    }

    @Test
    public void aPinPageKeepsOneMarkerForItsPinAcrossAPauseAndDropsItWhenTheMapMovesOn() {
        AppHost.startToSyncedMap();
        // Opening a pin's share link gives a pin page whose map shows that one pin.
        Activity pin = AppHost.startOnLink("http://share.awards.example/mapDetail/10181/");
        GoogleMap map = AppHost.map(pin);
        AppHost.awaitMarkers(map, 1, "Floor Lamp Aurel at Lichthaus");

        // Something covers the pin page for a moment.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // A pause and resume must not add a second marker for the same pin.
        host.callActivityOnPause(pin);
        host.callActivityOnResume(pin);
        // The user taps the pin again, which opens its window.
        map.simulateMarkerClick(marker(map, 51.4581, 7.0143));
        AppHost.settle(pin, 3000);
        // After pause, resume and a click, exactly one marker with the pin's label is shown.
        AppHost.awaitMarkers(map, 1, "Floor Lamp Aurel at Lichthaus");

        // Berlin up close: the pin leaves the loaded markers.
        map.simulateCameraMove(new CameraPosition(new LatLng(52.5163, 13.3777), 14, 0, 0));
        AppHost.awaitMarkers(map, 8, "Award Ceremony Berlin", "Bar Kupfer", "Café Linde", "City Bike Velo One at Radwerk",
                "Hotel Quartier", "Restaurant Spreeblick", "Showroom Lindgren", ROUTE);
    }

    @Test
    public void theBoundsOfAMarkerRequestSerialize() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A MapViewBounds built from a centre and three ints is written and read back through Java
        // serialization. The copy keeps its centre: a point 0.01 degrees north is in bounds, one
        // 0.1 degrees north is not.
        new ObjectOutputStream(bytes).writeObject(new MapViewBounds(new LatLng(51.4556, 7.0116), 4, 9, 12));
        MapViewBounds bounds = (MapViewBounds) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(7.0116, bounds.getCenter().longitude, 0);
        assertTrue(bounds.isInBounds(new LatLng(51.4656, 7.0116)));
        assertFalse(bounds.isInBounds(new LatLng(51.5556, 7.0116)));
    }

    // |================================= helpers ===================================================|

    static Marker marker(GoogleMap map, double latitude, double longitude) {
        // Coordinates are compared exactly, so callers must pass the same literals the marker data
        // holds.
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition().latitude == latitude && marker.getPosition().longitude == longitude) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + latitude + ", " + longitude);
    }

    /** The texts of the open info window. */
    static List<String> infoWindow(Activity activity) {
        // The open info window is the map view's first child; no child means no window and an
        // empty list.
        ViewGroup mapView = (ViewGroup) activity.findViewById(R.id.frag_map_MapView);
        return mapView.getChildCount() == 0 ? Collections.<String>emptyList() : textsOf(mapView.getChildAt(0));
    }

    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        // A TextView counts only if visible; its text is added before those of its children.
        if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        // Only visible children are visited, so a hidden subtree adds no text at all.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static OverlayItemView overlayButton(Activity main, String label) {
        // Searches the touchable views of the overlay container and matches the OverlayItemView
        // text exactly.
        for (View view : main.findViewById(R.id.main_container_overlay).getTouchables()) {
            if (view instanceof OverlayItemView && label.equals(((OverlayItemView) view).getText())) {
                return (OverlayItemView) view;
            }
        }
        throw new AssertionError("no overlay button " + label);
    }

    /**
     * Takes String arrays and single Strings and keeps their order; any other argument throws
     * ClassCastException.
     */
    private static String[] concat(Object... parts) {
        List<String> all = new ArrayList<>();
        for (Object part : parts) {
            all.addAll(part instanceof String[] ? Arrays.asList((String[]) part) : Collections.singletonList((String) part));
        }
        return all.toArray(new String[0]);
    }
}
