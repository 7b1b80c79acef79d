/*
 * Robolectric tests of the launch: clearing caches from the stored cache timestamp and app
 * version, the minimum launch delay, the first-run tutorial's paging and hand-off to MainActivity,
 * link extras on the launch intent, and pressing back during the delay. Each test resets with
 * AppHost.freshProcess and may seed preferences, a request database row or an AQuery cache file
 * before AppHost.launch. nextStart waits for the next started intent and takes it off the shadow
 * application's queue. links builds the LinkType-to-link map that the launch passes on as
 * "main_links".
 */
package de.belrivik.reddot.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.AQUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import de.belrivik.reddot.droid.data.database.RequestDbOpenHelper;
import de.belrivik.reddot.droid.link.LinkType;

/** The start: cache state, launch delay, first-run tutorial, home, and links handed in at launch. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Stored as the cache timestamp, this counts as up to date; storing one less makes the
     * server's state newer.
     */
    private static final int SERVER_STATE = 1717200000;

    /**
     * The app's default preferences. Tests read them to see what the launch stored and write them
     * to seed state.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void firstStartRunsTheTutorialThenHomeAndLaterStartsGoStraightHome() {
        AppHost.freshProcess();
        // The app times the delay by the wall clock and waits its rest on the looper's clock.
        long wall = System.currentTimeMillis();
        long looper = SystemClock.uptimeMillis();
        Activity launch = AppHost.launch(null);
        Intent tutorialIntent = nextStart();
        // The wall time and the looper time added together must reach 1500 ms, for example 400 ms
        // on the wall clock plus 1100 ms run on the looper.
        assertTrue(System.currentTimeMillis() - wall + SystemClock.uptimeMillis() - looper >= 1500);
        assertTrue(launch.isFinishing());
        assertEquals(TutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());
        // The tutorial is told which activity to start once it ends, along with the links to pass
        // on.
        assertEquals(MainActivity.class, tutorialIntent.getSerializableExtra("main_startup"));
        assertEquals(links(LinkType.MENU, "home"), tutorialIntent.getSerializableExtra("main_links"));

        Activity tutorial = AppHost.start(tutorialIntent);
        // The completion flag is already set while the tutorial is starting, before any page has
        // been seen.
        assertTrue(prefs.getBoolean("key_tutorial_completed", false));
        assertFalse(tutorial.findViewById(R.id.frag_tutorials_pager_btn_close).isShown());
        ViewPager pager = tutorial.findViewById(R.id.frag_tutorials_pager);
        // The adapter is set only once the pages have loaded.
        AppHost.waitFor(() -> pager.getAdapter() != null);
        assertEquals(4, pager.getAdapter().getCount());
        String[] copies = {"Swipe through the winners of every competition.", "Find products, events and showrooms on the map.",
                "Follow designer routes through the city.", "Keep your favourites as bookmarks."};
        for (int page = 0; page < 4; page++) {
            AppHost.run(100);
            assertEquals(page, pager.getCurrentItem());
            assertTrue(AppHost.texts(tutorial).contains(copies[page]));
            // Next shows on pages 0–2 and is hidden on the last page.
            assertEquals(page < 3, tutorial.findViewById(R.id.frag_tutorials_pager_btn_next).isShown());
            if (page < 3) {
                tutorial.findViewById(R.id.frag_tutorials_pager_btn_next).performClick();
            }
        }
        // The last page has been shown for 100 + 1300 = 1400 ms, which is still short of the 1.5
        // s, so nothing has started yet.
        AppHost.run(1300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        Intent mainIntent = nextStart();
        assertTrue(tutorial.isFinishing());
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        assertEquals(links(LinkType.MENU, "home"), mainIntent.getSerializableExtra("main_links"));
        Activity main = AppHost.start(mainIntent);
        AppHost.settle(main, 2000);
        assertEquals("Home", title(main));

        // On a second process the completion flag survives in preferences, so the launch goes
        // straight to MainActivity.
        AppHost.freshProcess();
        AppHost.launch(null);
        assertEquals(MainActivity.class.getName(), nextStart().getComponent().getClassName());
    }

    @Test
    public void cachesAreClearedOnlyForANewerServerStateOrAnUpdatedApp() throws IOException {
        // Up to date: the cache stays.
        launchWith(SERVER_STATE, 1);
        // Both seeds from launchWith, the request row and the cache file, are named "seed".
        assertTrue(new RequestDbOpenHelper(RuntimeEnvironment.getApplication()).exists("seed"));
        assertTrue(cacheFile().exists());
        assertFalse(prefs.getBoolean("key_maps_db_outdated", false));

        // The server's state is newer than the stored one: caches go, the maps need a sync, and
        // only that sync stores the new timestamp.
        launchWith(SERVER_STATE - 1, 1);
        assertFalse(new RequestDbOpenHelper(RuntimeEnvironment.getApplication()).exists("seed"));
        // The file is checked through waitFor while the database row is checked at once, so only
        // the file's removal is allowed to finish after the next start.
        AppHost.waitFor(() -> !cacheFile().exists());
        assertTrue(prefs.getBoolean("key_maps_db_outdated", false));
        // The stored timestamp keeps its old value; as the comment above says, only the maps sync
        // writes the new one.
        assertEquals(SERVER_STATE - 1, prefs.getInt("preference_key_cache_timestamp", 0));

        // An app update clears them too, and stores the new version.
        launchWith(SERVER_STATE, 0);
        assertFalse(new RequestDbOpenHelper(RuntimeEnvironment.getApplication()).exists("seed"));
        AppHost.waitFor(() -> !cacheFile().exists());
        // The stored version goes from 0 to 1, the app's current version.
        assertEquals(1, prefs.getInt("key_appversion", 0));
        // An update alone does not mark the maps outdated. launchWith clears preferences first, so
        // the flag from the previous case is gone.
        assertFalse(prefs.getBoolean("key_maps_db_outdated", false));
    }

    @Test
    public void linkExtrasOfTheLaunchIntentReplaceTheStartMenuAndAnUnknownTypeIsIgnored() {
        // The link "world" with type "menu" becomes a MENU entry that replaces the default "home".
        assertEquals("World", launchToMain("world", "menu", links(LinkType.MENU, "world")));

        HashMap<LinkType, String> links = links(LinkType.MENU, "home");
        // With the unknown type "nonsense", the link 42035 is filed under NONE and the default
        // MENU "home" stays, so Home opens.
        links.put(LinkType.NONE, "42035");
        assertEquals("Home", launchToMain("42035", "nonsense", links));
        // The NONE entry starts nothing else, such as a detail page.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    private void launchWith(int cacheTimestamp, int appVersion) throws IOException {
        AppHost.freshProcess();
        // clear() also drops key_tutorial_completed, so the launch may start the tutorial. commit
        // writes the values before the launch reads them.
        prefs.edit().clear().putInt("preference_key_cache_timestamp", cacheTimestamp).putInt("key_appversion", appVersion).commit();
        new RequestDbOpenHelper(RuntimeEnvironment.getApplication()).updateUrl("seed", 1);
        try (FileOutputStream out = new FileOutputStream(cacheFile())) {
            out.write("cached answer".getBytes());
        }
        AppHost.launch(null);
        // Which activity starts does not matter here. The call only waits until the launch has
        // finished its cache checks and started something.
        nextStart();
    }

    /** Launches with the link extras, checks the links handed to MainActivity and gives its title. */
    private String launchToMain(String link, String linkType, HashMap<LinkType, String> links) {
        AppHost.freshProcess();
        // With the tutorial marked done, the launch starts MainActivity directly.
        prefs.edit().putBoolean("key_tutorial_completed", true).commit();
        // The package's own launch intent, with the extras "link" and "linktype" added as if
        // handed in from outside.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AppHost.launch(intent.putExtra("link", link).putExtra("linktype", linkType));
        Intent mainIntent = nextStart();
        assertEquals(links, mainIntent.getSerializableExtra("main_links"));
        Activity main = AppHost.start(mainIntent);
        AppHost.settle(main, 2000);
        return title(main);
    }

    private static File cacheFile() {
        // The file sits in AQuery's cache directory and has the same name as the seeded database
        // row.
        return new File(AQUtility.getCacheDir(RuntimeEnvironment.getApplication()), "seed");
    }

    private static Intent nextStart() {
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda. getNextStartedActivity takes
        // the intent off the queue, so later checks see only what starts afterward.
        AppHost.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static HashMap<LinkType, String> links(LinkType type, String link) {
        // A HashMap, so equals compares it entry by entry with the map read back from the intent.
        HashMap<LinkType, String> links = new HashMap<>();
        links.put(type, link);
        return links;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.redbar_headline)).getText().toString();
    }

    @Test
    public void backDuringTheLaunchDelayStartsNothing() {
        AppHost.freshProcess();
        Activity launch = AppHost.launch(null);
        // Back is pressed right after the launch, before the server has answered.
        launch.onBackPressed();
        // Time for the server's answer, which schedules the start, and for the delay to run out.
        long end = System.currentTimeMillis() + 3000;
        // The wait runs on the wall clock, which the launch times its delay by.
        AppHost.waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(launch.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /**
     * A tap on next while the tutorial's pages still load does nothing; a swipe onto the last
     * page, off it and back onto it within the 1.5 s ends the tutorial once, after the last.
     */
    @Test
    public void anEarlyTapOnNextIsIgnoredAndTheLastPageShownTwiceEndsTheTutorialOnce() {
        AppHost.freshProcess();
        AppHost.launch(null);
        Intent tutorialIntent = nextStart();
        Activity[] tutorial = new Activity[1];
        // Inside slowNetwork the tutorial's requests cannot run, so its pager has no adapter yet
        // and the tap on next lands while the pages are still loading.
        slowNetwork(() -> {
            tutorial[0] = AppHost.start(tutorialIntent);
            assertNull(((ViewPager) tutorial[0].findViewById(R.id.frag_tutorials_pager)).getAdapter());
            tutorial[0].findViewById(R.id.frag_tutorials_pager_btn_next).performClick();
        });
        ViewPager pager = tutorial[0].findViewById(R.id.frag_tutorials_pager);
        AppHost.waitFor(() -> pager.getAdapter() != null);
        // The early tap left the pager on page 0.
        assertEquals(0, pager.getCurrentItem());

        // Page by page, as a user swipes: each page is laid out before the pager drops it again.
        pager.setCurrentItem(1);
        AppHost.run(200);
        pager.setCurrentItem(2);
        AppHost.run(200);
        pager.setCurrentItem(3);
        AppHost.run(1000);
        pager.setCurrentItem(2);
        AppHost.run(200);
        pager.setCurrentItem(3);
        AppHost.run(1000);
        // At this point the first visit to the last page is 1000 + 200 + 1000 = 2200 ms back, yet
        // nothing has started. That first visit's timer was dropped when the pager left the page.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        AppHost.run(2000);
        // Three seconds after the second visit, MainActivity starts.
        assertEquals(MainActivity.class.getName(), nextStart().getComponent().getClassName());
        // After that one start the queue is empty, so the tutorial ended only once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /**
     * Runs the steps on a slow network: the app's requests wait until the steps are done, as
     * AQuery's one request thread is kept busy till then.
     */
    private static void slowNetwork(Runnable steps) {
        // The latch holds the single request thread until the steps have run.
        CountDownLatch slow = new CountDownLatch(1);
        AjaxCallback.setNetworkLimit(1);
        // This task takes the only thread that the limit of 1 allows, so the app's requests queue
        // behind it.
        AjaxCallback.execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException e) {
                // An interrupt is kept on the thread, which then leaves the task and frees it for
                // queued requests.
                Thread.currentThread().interrupt();
            }
        });
        try {
            steps.run();
        } finally {
            // Releasing in finally frees the thread even if a step fails, so later tests are not
            // left waiting.
            slow.countDown();
            // The limit is set back to 4 for the requests that follow.
            AjaxCallback.setNetworkLimit(4);
        }
    }
}
