/*
 * Robolectric tests for bookmarks: bookmarks are added on a detail page, the stored rows are
 * checked through BookmarksDbOpenHelper, and the entries are then opened from the Bookmarks
 * screen. The same detail page removes a bookmark again. toggle checks that the two bookmark
 * buttons swap and that the toast matches, and rows turns the database contents into comparable
 * strings.
 */
package de.belrivik.reddot.droid.bookmark;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.belrivik.reddot.droid.AppHost;
import de.belrivik.reddot.droid.DetailActivity;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.data.vo.bookmark.BookmarkItemVO;
import de.belrivik.reddot.droid.link.LinkType;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    /**
     * Entries bookmarked on their pages are stored with their image and award, listed under
     * Bookmarks and opened from there, where the same button removes the bookmark again.
     */
    @Test
    public void bookmarkedEntriesAreListedAndOpenFromThere() {
        Activity main = AppHost.startToMain();
        AppHost.tapMenu(main, "Product Design");
        AppHost.settle(main, 5000);
        // Two product entries in the Kitchens category are bookmarked one after the other. Each is
        // opened in its own detail activity and closed again with back before the next one.
        AppHost.tap(main, "Kitchens");
        AppHost.settle(main, 5000);
        for (String entry : asList("Kettle Brio", "Faucet Arc")) {
            AppHost.tap(main, entry);
            Activity detail = AppHost.follow();
            AppHost.settle(detail, 5000);
            toggle(detail, R.id.redbar_bookmark, "Bookmark added");
            AppHost.back(detail, main);
        }
        // Each row reads as id, link type, image id, label, award sublabel and internDrawable. For
        // Kettle Brio that gives 42035, product, 142035, the label, Best of the Best, and false.
        assertEquals(asList("42035 product 142035 Kettle Brio Best of the Best false",
                "42044 product 142044 Faucet Arc Honourable Mention false"), rows(main));

        AppHost.tapMenu(main, "Bookmarks");
        AppHost.settle(main, 5000);
        // The list starts with the screen title, then shows each entry as its award followed by
        // its label, in the order the entries were stored.
        assertEquals(asList("Bookmarks", "Best of the Best", "Kettle Brio", "Honourable Mention", "Faucet Arc"), AppHost.texts(main));
        AppHost.tap(main, "Kettle Brio");
        Activity detail = AppHost.follow();
        // The entry opened from the list carries its stored id as the link id extra, so the same
        // detail page and bookmark button come back.
        assertEquals(42035, detail.getIntent().getIntExtra(DetailActivity.KEY_LINK_ID, -1));
        AppHost.settle(detail, 5000);
        toggle(detail, R.id.redbar_bookmark_active, "Bookmark removed");
        AppHost.back(detail, main);
        // After removal only the Faucet Arc row remains, both in the database and on the Bookmarks
        // screen, which has refreshed on returning.
        assertEquals(asList("42044 product 142044 Faucet Arc Honourable Mention false"), rows(main));
        assertEquals(asList("Bookmarks", "Honourable Mention", "Faucet Arc"), AppHost.texts(main));
    }

    /**
     * A pin is bookmarked with the app's own pin icon; it opens from the list, and with its
     * bookmark removed the list shows that it is empty.
     */
    @Test
    public void aBookmarkedPinOpensFromTheListUntilRemoved() {
        // Starting with a share link opens the pin's detail activity on top of main, and follow
        // picks that activity up.
        Activity main = AppHost.startToMain("http://share.awards.example/pinDetails/10202/");
        Activity pin = AppHost.follow();
        AppHost.settle(pin, 5000);
        toggle(pin, R.id.redbar_bookmark, "Bookmark added");
        AppHost.back(pin, main);
        // A pin stores the app's pin_bookmarks_icon drawable id as its image, a null sublabel, and
        // internDrawable true, unlike the product rows.
        assertEquals(asList("10202 pinDetails " + R.drawable.pin_bookmarks_icon + " Award Ceremony Berlin null true"), rows(main));

        AppHost.tapMenu(main, "Bookmarks");
        AppHost.settle(main, 5000);
        AppHost.tap(main, "Award Ceremony Berlin");
        pin = AppHost.follow();
        assertEquals(LinkType.PIN_DETAILS, pin.getIntent().getSerializableExtra(DetailActivity.KEY_LINK_TYPE));
        AppHost.settle(pin, 5000);
        toggle(pin, R.id.redbar_bookmark_active, "Bookmark removed");
        AppHost.back(pin, main);
        assertEquals(asList(), rows(main));
        // With no rows left, the Bookmarks screen shows its empty view.
        assertTrue(main.findViewById(R.id.frag_bookmark_emptyView).isShown());
    }

    /** Taps the bookmark button shown, which then gives way to the other one. */
    private static void toggle(Activity detail, int button, String toast) {
        // The button must be visible before the click and hidden after it, while the toast
        // confirms the action. This is the check that the other state's button has taken its
        // place.
        assertTrue(detail.findViewById(button).isShown());
        detail.findViewById(button).performClick();
        AppHost.run(100);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(detail.findViewById(button).isShown());
    }

    private static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        // Every stored bookmark is formatted as one space-separated string, so a whole table
        // compares in a single assertEquals.
        for (BookmarkItemVO vo : new BookmarksDbOpenHelper(activity).getAllBookmarks().items) {
            rows.add(vo.id + " " + vo.linkType + " " + vo.imageId + " " + vo.label + " " + vo.sublabel + " " + vo.internDrawable);
        }
        return rows;
    }
}
