/*
 * Tests the overview lists of the three competitions through the side menu, the LIST and GRID
 * buttons and the selection tabs. assertRowsOpen walks every tab of one competition. For each tab
 * it taps the first row and checks the kind and title of the detail screen that opens, then goes
 * back. page finds which pager child is on screen, so the views read belong to the selected tab.
 */
package de.belrivik.reddot.droid.overview;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import de.belrivik.reddot.droid.AppHost;
import de.belrivik.reddot.droid.DetailActivity;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.link.LinkType;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

    /**
     * The LIST button of each competition shows one list per selection; the first row of each
     * opens its detail page, the award selections opening the entry's own kind. GRID goes back.
     */
    @Test
    public void everySelectionListsEntriesThatOpenTheirPages() {
        Activity main = AppHost.startToMain();
        // The link types are given in tab order; each award selection expects the kind of the
        // entry it lists.
        assertRowsOpen(main, "Product Design", asList("Products", "Manufacturers", "Designers", "Clients", "Best of the Best"),
                LinkType.PRODUCT_PD, LinkType.MANUFACTURER_PD, LinkType.DESIGNER_PD, LinkType.CLIENT_PD, LinkType.PRODUCT_PD);
        // After the LIST walk, GRID must bring back the grid content with its category and product
        // texts.
        main.findViewById(R.id.redbar_grid).performClick();
        AppHost.settle(main, 5000);
        assertTrue(AppHost.onScreen(main).containsAll(asList("Living and bedrooms", "Lounge Chair Fjell")));

        assertRowsOpen(main, "Communication Design", asList("Projects", "Designers", "Clients", "Best of the Best", "Grand Prix"),
                LinkType.PROJECT_CD, LinkType.DESIGNER_CD, LinkType.CLIENT_CD, LinkType.PROJECT_CD, LinkType.PROJECT_CD);
        assertRowsOpen(main, "Design Concepts", asList("Projects", "Designers", "Companies", "Institutions", "Design Studios",
                "Best of the Best", "Luminary"), LinkType.CONCEPT_DC, LinkType.DESIGNER_DC, LinkType.COMPANY_DC,
                LinkType.INSTITUTION_DC, LinkType.DESIGN_STUDIO_DC, LinkType.CONCEPT_DC, LinkType.CONCEPT_DC);
    }

    /** A selection shows its description above the list, and none when it has an empty one. */
    @Test
    public void anEmptyDescriptionIsLeftOut() {
        Activity main = AppHost.startToMain();
        AppHost.tapMenu(main, "Product Design");
        AppHost.settle(main, 5000);
        main.findViewById(R.id.redbar_list).performClick();
        AppHost.settle(main, 5000);
        // The description is looked up in the visible page only, since the pager also holds other
        // pages with the same view ids.
        TextView description = (TextView) page(main).findViewById(R.id.frag_overview_description);
        assertEquals("All awarded products of the year.", description.getText().toString());
        AppHost.tap(main, "Clients");
        AppHost.settle(main, 5000);
        assertTrue(AppHost.onScreen(main).contains("Kaufhaus Mitte"));
        // A selection whose description is empty hides the view entirely with GONE.
        assertEquals(View.GONE, page(main).findViewById(R.id.frag_overview_description).getVisibility());
    }

    /**
     * Opens the competition from the menu and switches to the list view, then asserts the exact
     * tab labels. For each tab index it taps the tab, reads the label of the first list row, and
     * taps that row. It checks the detail intent's link type against types at the same index and
     * the detail screen's first text against the row label, then returns to main. types must hold
     * at least as many entries as tabs.
     */
    private static void assertRowsOpen(Activity main, String menu, List<String> tabs, LinkType... types) {
        AppHost.tapMenu(main, menu);
        AppHost.settle(main, 5000);
        main.findViewById(R.id.redbar_list).performClick();
        AppHost.settle(main, 5000);
        assertEquals(tabs, AppHost.tabs(main));
        for (int i = 0; i < tabs.size(); i++) {
            AppHost.tap(main, tabs.get(i));
            AppHost.settle(main, 5000);
            ListView list = (ListView) page(main).findViewById(R.id.frag_overview_list);
            // getChildAt(0) is the first row laid out, which is the first entry while the list
            // sits at its top.
            String row = ((TextView) list.getChildAt(0).findViewById(R.id.compound_overview_listitem_label)).getText().toString();
            AppHost.tap(main, row);
            Activity detail = AppHost.follow();
            // The tab name is the failure message, so a wrong type points at the tab it came from.
            assertEquals(tabs.get(i), types[i], detail.getIntent().getSerializableExtra(DetailActivity.KEY_LINK_TYPE));
            AppHost.settle(detail, 5000);
            assertEquals(row, AppHost.texts(detail).get(0));
            AppHost.back(detail, main);
        }
    }

    /** The page on screen. */
    private static View page(Activity main) {
        // The pager keeps several pages as children; getGlobalVisibleRect is true only for one
        // that is actually on screen, and the first such child is returned.
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.frag_overview_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getGlobalVisibleRect(new Rect())) {
                return pager.getChildAt(i);
            }
        }
        // This is reached when no child is visible, for example while a page change has not
        // settled.
        throw new AssertionError("no page on screen");
    }
}
