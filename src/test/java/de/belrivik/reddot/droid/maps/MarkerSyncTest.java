/*
 * Drives the marker sync through the app host and checks what it leaves behind. The first test
 * starts with the outdated flag set, so opening the map shows the "Update map" dialog. Accepting
 * it restarts into the launch screen, the sync service runs there, and the map screen that follows
 * is checked against the maps database, the preferences and the markers drawn. The second test
 * takes the negative button, then brings the markers up to date and checks that opening the map
 * again starts neither a dialog nor a service.
 */
package de.belrivik.reddot.droid.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import de.belrivik.reddot.droid.AppHost;
import de.belrivik.reddot.droid.LaunchActivity;
import de.belrivik.reddot.droid.MainActivity;
import de.belrivik.reddot.droid.data.vo.map.MarkerItemVO;
import de.belrivik.reddot.droid.maps.database.MapsDbOpenHelper;
import de.belrivik.reddot.droid.maps.sync.MarkerSyncIntentService;

/**
 * The marker sync: the server's cache state (1717200000) is newer than the app's, the map offers
 * the sync, and the restarted launch screen pages the server's 21 markers into the maps database.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkerSyncTest {

    @Test
    public void theSyncDialogRestartsTheAppWhichStoresTheMarkersAndOpensTheMap() {
        Activity main = AppHost.startToMain();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The outdated flag is true here and is asserted false once the sync has run, so the two
        // checks bracket the whole flow.
        assertTrue(prefs.getBoolean("key_maps_db_outdated", false));
        AppHost.tapMenu(main, "Map");
        AppHost.run(1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update map", shadowOf(dialog).getTitle());

        // Only the positive button leads to the restart; the launch intent must carry "maps" under
        // KEY_RESTART_MENU_ID.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity launch = AppHost.follow();
        assertEquals(LaunchActivity.class, launch.getClass());
        assertEquals("maps", launch.getIntent().getStringExtra("KEY_RESTART_MENU_ID"));
        // The host destroys the service as soon as onHandleIntent returns; its requests go on.
        assertEquals(MarkerSyncIntentService.class, AppHost.runStartedService().getClass());

        // The second follow picks up the screen the launch screen starts after the service has
        // run, and settle gives it time to load.
        Activity map = AppHost.follow();
        AppHost.settle(map, 5000);
        assertEquals(MainActivity.class, map.getClass());
        assertEquals(Arrays.asList("Map", "Enter a location"), AppHost.texts(map));
        MapsDbOpenHelper db = new MapsDbOpenHelper(map);
        // Marker 10186 is sampled for exact coordinates and the PRODUCTS group, and 10313 for the
        // ROUTES group, so both group values are read back.
        assertEquals(21, db.getMarkerCount());
        MarkerItemVO kettle = db.getMarker(10186);
        // A delta of 0 demands exact double equality, so stored coordinates must round-trip
        // unchanged.
        assertEquals(51.4526, kettle.lat, 0);
        assertEquals(7.0092, kettle.lng, 0);
        assertEquals(MarkerGroup.PRODUCTS, kettle.group);
        assertEquals(MarkerGroup.ROUTES, db.getMarker(10313).group);
        // The sync must clear the outdated flag and store the server's cache state, 1717200000,
        // under the timestamp key.
        assertFalse(prefs.getBoolean("key_maps_db_outdated", true));
        assertEquals(1717200000, prefs.getInt("preference_key_cache_timestamp", 0));
        // Germany at zoom 6 shows the three towns' clusters and the three route icons; Essen up
        // close shows the synced pins.
        GoogleMap googleMap = AppHost.map(map);
        AppHost.awaitMarkers(googleMap, 6);
        // Moving the camera to zoom 12 near Essen must redraw ten markers, two of them with the
        // given labels.
        googleMap.simulateCameraMove(new CameraPosition(new LatLng(51.4556, 7.0116), 12, 0, 0));
        AppHost.awaitMarkers(googleMap, 10, "Kettle Brio at Kaufhaus Mitte", "Hotel Ruhrblick");
    }

    @Test
    public void laterLeavesTheMapEmptyAndCurrentMarkersAreNotSyncedAgain() {
        Activity main = AppHost.startToMain();
        AppHost.tapMenu(main, "Map");
        AppHost.run(1000);
        // The negative button is the "Later" path named in the test.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.run(3000);
        // No activity is queued after "Later", so no restart took place.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The map stays without markers because nothing was synced.
        assertTrue(AppHost.map(main).getMarkers().isEmpty());

        // This brings the markers and preferences to the synced state before the app is started
        // again.
        AppHost.startToSyncedMap();
        // Clearing the recorded dialogs makes sure the null check below cannot see the dialog from
        // the first half.
        ShadowAlertDialog.reset();
        Activity again = AppHost.startToMain();
        // This opens the map through the overlay button, not the side menu.
        MapTest.overlayButton(again, "Map").performClick();
        AppHost.settle(again, 5000);
        AppHost.awaitMarkers(AppHost.map(again), 6);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With markers current, no sync service may be started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
