package de.belrivik.reddot.droid.search;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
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
public class SearchTest {

    /** The SEARCH button opens the search page; hits come grouped by type and open their pages. */
    @Test
    public void resultsAreGroupedByTypeAndOpenTheirPages() {
        Activity main = searchPage("Product Design");
        type(main, "fjell");
        AppHost.waitFor(() -> AppHost.onScreen(main).contains("Designers (1)"));
        assertTrue(AppHost.onScreen(main).containsAll(asList("Products (1)", "Manufacturers (1)", "Designers (1)")));

        assertOpens(main, "Products (1)", "Lounge Chair Fjell", LinkType.PRODUCT_PD);
        assertOpens(main, "Designers (1)", "Studio Fjell", LinkType.DESIGNER_PD);
    }

    /**
     * A term of two words reaches the server whole; a category hit switches to its tab; a term
     * without hits keeps the results shown; an emptied field shows its label again.
     */
    @Test
    public void termsOfTwoWordsCategoriesAndNoTerm() {
        Activity main = searchPage("Product Design");
        type(main, "fjell möbel");
        AppHost.waitFor(() -> AppHost.onScreen(main).contains("Manufacturers (1)")
                && !AppHost.onScreen(main).contains("Products (1)"));
        assertFalse(AppHost.onScreen(main).contains("Designers (1)"));

        type(main, "zzz");
        AppHost.waitFor(() -> main.findViewById(R.id.frag_searchresult_preload_root).getVisibility() == View.GONE);
        assertTrue(AppHost.onScreen(main).contains("Manufacturers (1)"));

        main.findViewById(R.id.compound_searchfield_clear).performClick();
        AppHost.run(100);
        assertTrue(main.findViewById(R.id.compound_searchfield_label).isShown());
        assertFalse(main.findViewById(R.id.compound_searchfield_clear).isShown());
        // The cleared term is searched too; its answer comes before the next term is typed.
        AppHost.waitFor(() -> main.findViewById(R.id.frag_searchresult_preload_root).getVisibility() == View.GONE);

        type(main, "kitchens");
        AppHost.waitFor(() -> AppHost.onScreen(main).contains("Categories (1)"));
        tapRow(main, "Categories (1)");
        tapRow(main, "Kitchens");
        AppHost.settle(main, 5000);
        List<String> page = AppHost.onScreen(main);
        assertTrue(page.toString(), page.containsAll(asList("Kettle Brio", "Faucet Arc")));
    }

    private static Activity searchPage(String competition) {
        Activity main = AppHost.startToMain();
        AppHost.tapMenu(main, competition);
        AppHost.settle(main, 5000);
        main.findViewById(R.id.redbar_search).performClick();
        AppHost.settle(main, 5000);
        assertTrue(AppHost.onScreen(main).contains(main.getString(R.string.search_editlabel_pd)));
        return main;
    }

    /** Taps the row of the result list with the label: a group opens or closes, a hit is followed. */
    private static void tapRow(Activity main, String label) {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.frag_searchresult_list);
        AppHost.waitFor(() -> row(list, label) != null);
        View row = row(list, label);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppHost.run(100);
    }

    private static View row(ExpandableListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView group = (TextView) list.getChildAt(i).findViewById(R.id.compound_searchresult_groupitem_label);
            TextView hit = (TextView) list.getChildAt(i).findViewById(R.id.compound_searchresult_childitem_label);
            if (label.contentEquals((group != null ? group : hit).getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void type(Activity main, String term) {
        ((EditText) main.findViewById(R.id.compound_searchfield_edittext)).setText(term);
    }

    /** Opens the group and its hit, which opens the detail page of the hit's type. */
    private static void assertOpens(Activity main, String group, String hit, LinkType type) {
        tapRow(main, group);
        tapRow(main, hit);
        Activity detail = AppHost.follow();
        assertEquals(type, detail.getIntent().getSerializableExtra(DetailActivity.KEY_LINK_TYPE));
        AppHost.settle(detail, 5000);
        assertEquals(hit, AppHost.texts(detail).get(0));
        AppHost.back(detail, main);
    }
}
