/*
 * Tests designer routes and the user's own routes through the routes screens, with TownGeocoder
 * shadowing place lookups. Designer routes are read from the synced data, checked in their
 * category tabs and drawn as coloured lines on the map. Own routes are made in the wizard, are
 * saved through CustomRoutesDbOpenHelper, open on the map and are deleted. The tests that use my
 * location call placeDevice before the app starts. startToSyncedMap or startToMain decides whether
 * markers are stored. returnFrom replays by hand the lifecycle steps that end the wizard, so the
 * main screen receives its result.
 */
package de.belrivik.reddot.droid.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.belrivik.reddot.droid.AppHost;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RouteCreateActivity;
import de.belrivik.reddot.droid.data.vo.map.RouteVO;

/**
 * Designer routes (categories 601 "City walks" with routes 501 and 502, 602 "Culture" with 503),
 * and the user's own routes made with the wizard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.TownGeocoder.class)
public class RoutesTest {

    @Test
    public void designerRoutesShowInTheirCategoryTabsAndOnTheMap() {
        Activity main = AppHost.startToSyncedMap();
        AppHost.tapMenu(main, "Routes");
        // Waiting for "Culture" ensures that the categories have loaded before the tabs are read.
        AppHost.waitFor(() -> AppHost.texts(main).contains("Culture"));
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.compound_tab_layout);
        assertEquals(Arrays.asList("City walks", "Culture"), AppHost.texts(tabs));
        // Each row of a page adds two texts, the route label followed by a second text.
        assertEquals(Arrays.asList("A day in Berlin Mitte", "Mei Tanaka", "Essen after dark", "Studio Fjell"), rows(main, 0));
        tabs.getChildAt(1).performClick();
        AppHost.settle(main, 1000);
        assertEquals(Arrays.asList("Museums and shops", "Olof Berg"), rows(main, 1));
        // Each page's route icons carry its category's colour.
        assertEquals(0xFFE4002B, iconColor(main, 0));
        assertEquals(0xFF2E8B57, iconColor(main, 1));

        tap(main, "Museums and shops");
        AppHost.settle(main, 5000);
        // markerLabels maps the line's points back to marker labels, so both the stops and their
        // order are checked.
        Polyline line = awaitRoute(main);
        assertEquals(Arrays.asList("Museum of Form", "Floor Lamp Aurel at Lichthaus", "Kettle Brio at Kaufhaus Mitte"),
                AppHost.markerLabels(line.getPoints()));
        assertEquals(0xFF2E8B57, line.getColor());

        AppHost.tapMenu(main, "Routes");
        AppHost.waitFor(() -> AppHost.texts(main).contains("A day in Berlin Mitte"));
        tap(main, "A day in Berlin Mitte");
        AppHost.settle(main, 5000);
        line = awaitRoute(main);
        assertEquals(Arrays.asList("Café Linde", "Hotel Quartier", "Restaurant Spreeblick", "Bar Kupfer"),
                AppHost.markerLabels(line.getPoints()));
        assertEquals(0xFFE4002B, line.getColor());
        // The camera must end up on the Berlin route, within 0.01 degrees of latitude.
        assertEquals(52.52, AppHost.map(main).getCameraPosition().target.latitude, 0.01);
    }

    @Test
    public void theWizardSavesARouteNearAPlaceTypedByHand() {
        Activity main = AppHost.startToMain();
        AppHost.tapMenu(main, "My Routes");
        AppHost.settle(main, 5000);
        assertEquals(Arrays.asList("My Routes", "No routes yet"), AppHost.texts(main));
        main.findViewById(R.id.redbar_plus).performClick();
        Activity wizard = AppHost.follow();
        assertEquals(RouteCreateActivity.class, wizard.getClass());
        View next = wizard.findViewById(R.id.routecreate_wizard_btn_next);

        // The first Next leaves page one with no choice made; the second fails because no location
        // has been chosen yet.
        next.performClick();
        AppHost.settle(wizard, 2000);
        next.performClick();
        assertEquals("Please select a valid location", ShadowToast.getTextOfLatestToast());
        EditText place = (EditText) wizard.findViewById(R.id.frag_routecreate_page_two_edittext);
        // "Atlantis" is a name the geocoder shadow has no result for, so the wizard must show the
        // no-results toast.
        AppHost.submit(place, "Atlantis");
        AppHost.waitFor(() -> "No results for \"Atlantis\"".equals(ShadowToast.getTextOfLatestToast()));
        // The lowercase input must still resolve to "Essen, Germany".
        AppHost.submit(place, "essen");
        AppHost.waitFor(() -> AppHost.texts(wizard).contains("Essen, Germany"));
        next.performClick();
        // The pin page is ready once a distance appears; the first two rows are the nearest pins,
        // at 0.3 km and then 0.4 km.
        AppHost.waitFor(() -> AppHost.texts(wizard).contains("0.3 km"));

        RecyclerView pins = (RecyclerView) wizard.findViewById(R.id.frag_pinlist_list);
        assertEquals(Arrays.asList("Floor Lamp Aurel at Lichthaus", "Germany, Essen", "0.3 km"), AppHost.texts(pins.getChildAt(0)));
        assertEquals(Arrays.asList("Kettle Brio at Kaufhaus Mitte", "Germany, Essen", "0.4 km"), AppHost.texts(pins.getChildAt(1)));
        pins.getChildAt(0).performClick();
        // With only one pin selected, Next must refuse with the two-places toast.
        next.performClick();
        assertEquals("Please select at least two places", ShadowToast.getTextOfLatestToast());
        pins.getChildAt(1).performClick();
        next.performClick();
        AppHost.settle(wizard, 2000);
        // On the last page the Next button reads "Save".
        assertEquals("Save", ((TextView) next).getText().toString());

        EditText name = (EditText) wizard.findViewById(R.id.frag_routecreate_page_three_edittext);
        // Submitting an empty name shows the name toast at once.
        AppHost.submit(name, "");
        assertEquals("Please enter a name for your route", ShadowToast.getTextOfLatestToast());
        // Clearing the toast first means the next assertion can only pass on a toast raised by the
        // Save button itself.
        ShadowToast.reset();
        next.performClick();
        assertEquals("Please enter a name for your route", ShadowToast.getTextOfLatestToast());
        AppHost.submit(name, "Essen shopping");
        next.performClick();
        // A valid name lets Save finish the wizard.
        assertTrue(wizard.isFinishing());

        List<RouteVO> routes = new CustomRoutesDbOpenHelper(main).getAllRoutes();
        assertEquals(1, routes.size());
        assertEquals("Essen shopping", routes.get(0).label);
        // The stored marker ids follow the selection order, the lamp and then the kettle.
        assertEquals(Arrays.asList(10181, 10186), Arrays.asList(routes.get(0).markers));
        // A route made in the wizard takes the map_indicator_routes colour.
        assertEquals(main.getResources().getColor(R.color.map_indicator_routes), routes.get(0).color);
        returnFrom(wizard, main);
        // The sublabel is taken from the stored route, so the test does not fix its format.
        assertEquals(Arrays.asList("My Routes", "Essen shopping", routes.get(0).sublabel), AppHost.texts(main));
    }

    @Test
    public void myRouteFromMyLocationOpensOnTheMapAndIsDeleted() {
        // The device is placed before the app starts, at the coordinates the first Berlin pin must
        // be nearest to.
        AppHost.placeDevice(52.525, 13.402);
        Activity main = AppHost.startToSyncedMap();
        Activity wizard = openWizard(main);
        View next = wizard.findViewById(R.id.routecreate_wizard_btn_next);

        wizard.findViewById(R.id.frag_routecreate_page_one_auto_location).performClick();
        next.performClick();
        AppHost.waitFor(() -> AppHost.texts(wizard).contains("Berlin, Germany"));
        next.performClick();
        AppHost.waitFor(() -> AppHost.texts(wizard).contains("0.0 km"));
        RecyclerView pins = (RecyclerView) wizard.findViewById(R.id.frag_pinlist_list);
        // The 0.0 km distance shows that the device is at this pin.
        assertEquals(Arrays.asList("Café Linde", "Germany, Berlin", "0.0 km"), AppHost.texts(pins.getChildAt(0)));
        pins.getChildAt(0).performClick();
        pins.getChildAt(1).performClick();
        next.performClick();
        AppHost.settle(wizard, 2000);
        AppHost.submit((EditText) wizard.findViewById(R.id.frag_routecreate_page_three_edittext), "Coffee and drinks");
        next.performClick();
        returnFrom(wizard, main);

        tap(main, "Coffee and drinks");
        AppHost.settle(main, 5000);
        // The route must draw through the two selected pins in the order they were tapped.
        assertEquals(Arrays.asList("Café Linde", "Bar Kupfer"), AppHost.markerLabels(awaitRoute(main).getPoints()));

        AppHost.tapMenu(main, "My Routes");
        AppHost.settle(main, 5000);
        // The only stored route has the only delete button on the page.
        main.findViewById(R.id.compound_pinlist_item_btn_delete).performClick();
        AppHost.run(1000);
        assertEquals(Arrays.asList("My Routes", "No routes yet"), AppHost.texts(main));
        // Deleting must empty the table as well as the list.
        assertEquals(0, new CustomRoutesDbOpenHelper(main).getCount());
    }

    @Test
    public void myRoutesWhoseMarkersAreNotStoredListAndOpenOnTheMap() {
        Activity main = AppHost.startToSyncedMap();
        // Own routes through places the marker database no longer holds, and through none.
        CustomRoutesDbOpenHelper db = new CustomRoutesDbOpenHelper(main);
        // Marker ids 99998 and 99999 are not in the synced database, and route with no ids gives
        // an empty marker array.
        db.addCustomRoute(route("Closed places", 99998, 99999));
        db.addCustomRoute(route("Nothing yet"));
        AppHost.tapMenu(main, "My Routes");
        AppHost.settle(main, 5000);
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("Closed places", "Nothing yet")));

        tap(main, "Closed places");
        AppHost.settle(main, 5000);
        GoogleMap map = AppHost.map(main);
        // Zoom 6 over Germany shows the overview that has clusters and route icons.
        map.simulateCameraMove(new CameraPosition(new LatLng(51.16423, 10.45412), 6, 0, 0));
        // The three towns' clusters and the designer routes' icons; the two own routes get none.
        AppHost.awaitMarkers(map, 6, AppHost.ROUTE_ICON, AppHost.ROUTE_ICON, AppHost.ROUTE_ICON,
                AppHost.ROUTE_ICON, AppHost.ROUTE_ICON, AppHost.ROUTE_ICON);
    }

    @Test
    public void switchingFromMyLocationToATypedPlaceDropsMyLocation() {
        AppHost.placeDevice(52.525, 13.402);
        Activity main = AppHost.startToMain();
        Activity wizard = openWizard(main);
        View next = wizard.findViewById(R.id.routecreate_wizard_btn_next);

        // My location is chosen, then a typed place instead before my location is found.
        wizard.findViewById(R.id.frag_routecreate_page_one_auto_location).performClick();
        // Choosing my location and going back before it is found must not keep that location for
        // the typed-place path.
        next.performClick();
        wizard.findViewById(R.id.routecreate_wizard_btn_back).performClick();
        wizard.findViewById(R.id.frag_routecreate_page_one_enter_location).performClick();
        next.performClick();
        AppHost.settle(wizard, 2000);
        // With no place typed, Next must still refuse, so the earlier choice of my location was
        // dropped.
        next.performClick();
        assertEquals("Please select a valid location", ShadowToast.getTextOfLatestToast());
    }

    // |================================= helpers ===================================================|

    /** The texts of the routes page at the index. */
    private static List<String> rows(Activity main, int page) {
        // The texts of the pager child at the index, which covers every row on that page.
        return AppHost.texts(((ViewGroup) main.findViewById(R.id.frag_routes_pager)).getChildAt(page));
    }

    /** A route of the user's with the given markers. */
    private static RouteVO route(String label, Integer... markers) {
        RouteVO route = new RouteVO();
        route.label = label;
        route.markers = markers;
        // A fixed colour is set; the test that uses it does not check the colour.
        route.color = 0xFF0077C8;
        return route;
    }

    /** The colour of the route icon in the first row of the routes page at the index. */
    private static int iconColor(Activity main, int page) {
        ImageView icon = (ImageView) ((ViewGroup) main.findViewById(R.id.frag_routes_pager)).getChildAt(page)
                .findViewById(R.id.compound_pinlist_item_icon);
        // The icon is a LayerDrawable whose background layer is a GradientDrawable, and its
        // default colour is read as an ARGB int.
        return ((GradientDrawable) ((LayerDrawable) icon.getDrawable()).findDrawableByLayerId(R.id.list_route_icon_background))
                .getColor().getDefaultColor();
    }

    /** Taps the list row that shows the label. */
    private static void tap(Activity main, String label) {
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // The first view showing the label is taken; if none matches, get(0) throws.
        View row = found.get(0);
        // This climbs the parents until it reaches one with a click listener, the row itself,
        // because the label text is only a child of the row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Waits for the map to draw a route line, and gives it. */
    private static Polyline awaitRoute(Activity main) {
        GoogleMap map = AppHost.map(main);
        AppHost.waitFor(() -> !map.getPolylines().isEmpty());
        // Only the first polyline is returned; the tests expect one route line to be drawn.
        return map.getPolylines().get(0);
    }

    /** Opens My Routes from the side menu and its wizard for a new route. */
    private static Activity openWizard(Activity main) {
        // The plus button on the My Routes screen starts the wizard for a result, and follow
        // returns that new activity.
        AppHost.tapMenu(main, "My Routes");
        AppHost.settle(main, 5000);
        main.findViewById(R.id.redbar_plus).performClick();
        return AppHost.follow();
    }

    /**
     * Goes back from the finished wizard as Android does: the wizard is destroyed, and the main
     * screen, which started it for a result, gets the result and comes to the front again.
     */
    private static void returnFrom(Activity wizard, Activity main) {
        // The wizard is paused, stopped and destroyed before main is restarted, which is the order
        // in which the system hands back a result.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(wizard);
        host.callActivityOnStop(wizard);
        host.callActivityOnDestroy(wizard);
        // The request main recorded is needed to deliver the result with the same intent and
        // request code that started the wizard.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
        // Settling lets main reload its list after it resumes, which the callers read right after.
        AppHost.settle(main, 5000);
    }
}
