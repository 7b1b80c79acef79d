/*
 * Robolectric tests for the two pin lists: Places, ordered by distance from a device placed with
 * AppHost.placeDevice, and Events, ordered by start and shown in local time. Each test starts the
 * app through AppHost, opens a list from the side menu, and drives the shared search field with
 * AppHost.submit, reading rows through AppHost.texts. The class-wide @Config installs
 * AppHost.TownGeocoder as a shadow, so every town search here goes through it. The list is looked
 * up by id on each use, because the fragment holding it can be replaced between steps.
 */
package de.belrivik.reddot.droid.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import de.belrivik.reddot.droid.AppHost;
import de.belrivik.reddot.droid.DetailActivity;
import de.belrivik.reddot.droid.R;

/**
 * Pins near me (menu "Places") and the events calendar (menu "Events"). The stand-in server has
 * 21 markers, fewer than the lists' page of 50, so each list comes in one page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.TownGeocoder.class)
public class PinListTest {

    @Test
    public void placesNearMeListByDistanceAndARowOpensItsPinOnAMap() {
        // The device stands at the ceremony's own coordinates, so the ceremony is the first row at
        // 0.0 km and the rest follow by growing distance.
        Activity main = openPlacesAtTheCeremony();
        // getChildAt reads laid-out row views, not adapter positions, so index 0 is the first
        // visible row only while the list is scrolled to its top.
        RecyclerView list = list(main);
        assertEquals(Arrays.asList("Award Ceremony Berlin", "Germany, Berlin", "0.0 km"), AppHost.texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("Bar Kupfer", "Germany, Berlin", "1.9 km"), AppHost.texts(list.getChildAt(1)));
        // With 21 markers, position 20 is the last one; after scrolling there, the last laid-out
        // child is the farthest pin.
        list.scrollToPosition(20);
        AppHost.settle(main, 2000);
        assertEquals("Showroom Kaiyo", AppHost.texts(list.getChildAt(list.getChildCount() - 1)).get(0));

        EditText search = (EditText) main.findViewById(R.id.compound_searchfield_edittext);
        // A term the search cannot place ends in a toast that names the term in quotes.
        AppHost.submit(search, "Atlantis");
        AppHost.waitFor(() -> "No results for \"Atlantis\"".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.submit(search, "Essen");
        // The count is awaited because the adapter is refilled after the answer arrives; settling
        // afterwards lets the new rows lay out before child 0 is read.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 8);
        AppHost.settle(main, 2000);
        // After the town search, distances are measured from Essen, so the nearest pin there shows
        // 0.3 km.
        assertEquals(Arrays.asList("Floor Lamp Aurel at Lichthaus", "Germany, Essen", "0.3 km"), AppHost.texts(list.getChildAt(0)));

        // Clicking a row starts a new screen, and AppHost.follow gives that screen to the test.
        list.getChildAt(0).performClick();
        Activity detail = AppHost.follow();
        AppHost.settle(detail, 5000);
        assertEquals(DetailActivity.class, detail.getClass());
        // The map must show exactly one marker, titled after the row that was clicked.
        AppHost.awaitMarkers(AppHost.map(detail), 1, "Floor Lamp Aurel at Lichthaus");
        // An exact float comparison, so the wait lasts until the camera has finished its move to
        // zoom 17.
        AppHost.waitFor(() -> AppHost.map(detail).getCameraPosition().zoom == 17);
        // Besides the title and place, the marker's info window adds the title a second time,
        // which is why it appears twice here.
        assertEquals(Arrays.asList("Floor Lamp Aurel at Lichthaus", "Germany, Essen", "Floor Lamp Aurel at Lichthaus"),
                AppHost.texts(detail));

        // The device turns: the map comes back with the pin and its window.
        Activity turned = recreate(detail);
        // Gives the recreated map time to restore its pin and info window before the texts are
        // compared.
        AppHost.run(3000);
        assertEquals(Arrays.asList("Floor Lamp Aurel at Lichthaus", "Germany, Essen", "Floor Lamp Aurel at Lichthaus"),
                AppHost.texts(turned));
    }

    /** Recreates the activity as Android does on a configuration change, and gives the new one. */
    private static Activity recreate(Activity activity) {
        // Collects every activity created after registration, so its first entry is the instance
        // that replaces the old one.
        final List<Activity> created = new ArrayList<>();
        // The callback stays registered after this method returns; only its first entry is ever
        // read.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                created.add(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Robolectric's recreate waits for the new window without moving the clock, so frames
        // must not wait for the clock here.
        ShadowChoreographer.setPaused(false);
        activity.recreate();
        // recreate returns before the new instance is guaranteed to exist, so the test waits until
        // the callback has seen it.
        AppHost.waitFor(() -> !created.isEmpty());
        AppHost.settle(created.get(0), 3000);
        return created.get(0);
    }

    @Test
    public void eventsListTheirLocalStartAndFilterByATerm() {
        // The default zone is saved here and restored in the finally block, so later tests in the
        // same JVM see the zone they started with.
        TimeZone zone = TimeZone.getDefault();
        // Pinning the zone fixes the rendered local start times, such as "12:00 PM", no matter
        // where the test runs.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Activity main = AppHost.startToMain();
            AppHost.tapMenu(main, "Events");
            AppHost.waitFor(() -> list(main) != null && list(main).getChildCount() > 0);
            AppHost.settle(main, 5000);
            RecyclerView list = list(main);
            assertEquals(4, list.getAdapter().getItemCount());
            // Each row yields title, place and start time in the default short US date-time
            // format, three strings per row.
            assertEquals(Arrays.asList("Exhibition Form and Function", "Germany, Essen", "6/1/15 12:00 PM",
                    "Design Night Essen", "Germany, Essen", "7/1/30 8:00 PM",
                    "Award Ceremony Berlin", "Germany, Berlin", "9/14/30 9:00 PM"), AppHost.texts(list));

            EditText search = (EditText) main.findViewById(R.id.compound_searchfield_edittext);
            // The term is lowercase, yet it matches "Berlin", so the filter ignores case.
            AppHost.submit(search, "berlin");
            AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1);
            AppHost.settle(main, 2000);
            assertEquals(Arrays.asList("Award Ceremony Berlin", "Germany, Berlin", "9/14/30 9:00 PM"), AppHost.texts(list));
            AppHost.submit(search, "zzz");
            AppHost.waitFor(() -> "No results for \"zzz\"".equals(ShadowToast.getTextOfLatestToast()));
            // When no event matches, the list itself is hidden, not merely emptied.
            assertFalse(list.isShown());
            // Submitting an empty term brings back all four events and shows the list again.
            AppHost.submit(search, "");
            AppHost.waitFor(() -> list.getAdapter().getItemCount() == 4 && list.isShown());
        } finally {
            // Runs even when an assertion fails, so a failing test never leaves the Berlin zone
            // behind.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void placesComeBackWhereTheyWereAndANewSearchStaysWhereTheUserIs() {
        Activity main = openPlacesAtTheCeremony();
        ((LinearLayoutManager) list(main).getLayoutManager()).scrollToPositionWithOffset(4, 0);
        AppHost.settle(main, 1000);
        AppHost.tapMenu(main, "Events");
        AppHost.settle(main, 5000);

        // Back from the events, the places show where they were left.
        main.onBackPressed();
        // Back navigation brings in a new list view, so list(main) is looked up again instead of
        // reusing an older reference.
        AppHost.waitFor(() -> list(main) != null && list(main).getChildCount() > 0);
        AppHost.settle(main, 5000);
        RecyclerView list = list(main);
        assertEquals("City Bike Velo One at Radwerk", AppHost.texts(list.getChildAt(0)).get(0));
        // Back at the top, a new search keeps the list there.
        list.scrollToPosition(0);
        AppHost.settle(main, 1000);
        // Searched from the top of the list, the nearest Essen pin comes first, which shows the
        // new results open at position 0 rather than at the scroll offset kept from before.
        AppHost.submit((EditText) main.findViewById(R.id.compound_searchfield_edittext), "Essen");
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 8);
        AppHost.settle(main, 2000);
        assertEquals("Floor Lamp Aurel at Lichthaus", AppHost.texts(list.getChildAt(0)).get(0));
    }

    /** Opens Places with the device at the award ceremony's place, once the list shows its rows. */
    private static Activity openPlacesAtTheCeremony() {
        // Distances in the Places list are measured from this latitude and longitude, so the
        // device must be placed before the app starts.
        AppHost.placeDevice(52.5163, 13.3777);
        Activity main = AppHost.startToSyncedMap();
        AppHost.tapMenu(main, "Places");
        AppHost.waitFor(() -> list(main) != null && list(main).getChildCount() > 0);
        AppHost.settle(main, 5000);
        return main;
    }

    private static RecyclerView list(Activity main) {
        // Gives null while no pin list fragment is attached, which is why the waits check for null
        // before counting children.
        return (RecyclerView) main.findViewById(R.id.frag_pinlist_list);
    }
}
