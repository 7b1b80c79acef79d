/*
 * Robolectric tests that drive the main screen through AppHost and check three things: the side
 * menu's labels, opening each screen from the menu, and the back key's order of closing the menu,
 * leaving pages and exiting. The device position is faked with placeDevice before start, because
 * the Places screen depends on it. Each test reads screen state through the red bar's headline,
 * via title, and through whether the menu list is shown.
 */
package de.belrivik.reddot.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The side menu from json/menu.json, and the back key on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void theSideMenuListsItsVisibleEntriesAndOpensEachScreen() {
        // "Places" lists the pins around the device's position.
        AppHost.placeDevice(51.4556, 7.0116);

        Activity main = AppHost.startToMain();
        View menu = main.findViewById(R.id.frag_menu_content_itemlist);
        // The rows are only read once the list holds at least one child, so the labels below are
        // never collected from an empty menu.
        AppHost.waitFor(() -> ((ViewGroup) menu).getChildCount() > 0);
        List<String> labels = new ArrayList<>();
        // Collects the label of each row that carries a menu_item_textView and skips any other
        // child view.
        for (int i = 0; i < ((ViewGroup) menu).getChildCount(); i++) {
            TextView item = ((ViewGroup) menu).getChildAt(i).findViewById(R.id.menu_item_textView);
            if (item != null) {
                labels.add(item.getText().toString());
            }
        }
        // The expected order is the menu's full visible list: 15 labels, from Home to Imprint.
        assertEquals(Arrays.asList("Home", "World", "Product Design", "Communication Design", "Design Concepts", "Jury",
                "Titles of Honour", "Map", "Places", "Events", "Routes", "My Routes", "Bookmarks", "Settings", "Imprint"), labels);

        // Home is moved to the end because the app starts on Home, where a matching headline would
        // prove nothing; the loop then visits the other 14 screens and comes back to Home last.
        labels.add(labels.remove(0));
        for (String label : labels) {
            // The menu is reopened on every pass, because tapping an entry closes it again, as
            // checked at the end of each pass.
            main.findViewById(R.id.redbar_handler).performClick();
            assertTrue(menu.isShown());
            AppHost.tapMenu(main, label);
            // Titles of honour show the server's own title once loaded.
            String title = label.equals("Titles of Honour") ? "Titles of honour" : label;
            AppHost.waitFor(() -> title.equals(title(main)));
            AppHost.settle(main, 2000);
            assertFalse(menu.isShown());
        }
    }

    @Test
    public void backClosesTheMenuThenGoesBackAPageAndExitsOnlyOnADoubleBack() throws InterruptedException {
        // With the menu open, the first back press only closes it and shows no exit toast.
        Activity main = AppHost.startToMain();
        View menu = main.findViewById(R.id.frag_menu_content_itemlist);
        main.findViewById(R.id.redbar_handler).performClick();
        main.onBackPressed();
        assertFalse(menu.isShown());
        assertNull(ShadowToast.getLatestToast());

        // This builds a page stack of Home, World and Jury, so the next two presses can be checked
        // step by step.
        for (String label : new String[] {"World", "Jury"}) {
            main.findViewById(R.id.redbar_handler).performClick();
            AppHost.tapMenu(main, label);
            AppHost.settle(main, 2000);
        }
        main.onBackPressed();
        AppHost.run(100);
        assertEquals("World", title(main));
        main.onBackPressed();
        AppHost.run(100);
        assertEquals("Home", title(main));
        assertNull(ShadowToast.getLatestToast());

        // The two presses are timed by the wall clock: 2 s apart is too late.
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Reads the current page title from the red bar's headline view.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.redbar_headline)).getText().toString();
    }

    @Test
    public void placesResolvedWhileTheAppIsAwayShowWhenItComesBack() {
        AppHost.placeDevice(51.4556, 7.0116);
        Activity main = AppHost.startToMain();
        // Places is opened, and the activity is then pushed through pause, stop and save-state in
        // the lifecycle order Android uses. This lets the position lookup finish while the
        // activity is stopped.
        AppHost.tapMenu(main, "Places");
        // The user leaves the app before the device's place is resolved.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        host.callActivityOnSaveInstanceState(main, new Bundle());
        AppHost.waitFor(() -> "Places".equals(title(main)));
        // Restart, start and resume replay the return to the app. After 5 s of settling, the
        // headline must still read Places.
        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
        AppHost.settle(main, 5000);
        assertEquals("Places", title(main));
    }
}
