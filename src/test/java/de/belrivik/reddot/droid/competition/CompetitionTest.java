/*
 * Robolectric tests for the competition screens: Product Design, Communication Design, Design
 * Concepts and Jury. Each is opened from the side menu through open, and its category tabs are
 * read. Tapping a tile must start a detail activity whose intent extras and first texts match that
 * tile, which assertOpens checks. The grid test drives GridView selection and depends on grid
 * finding the page that is actually visible.
 */
package de.belrivik.reddot.droid.competition;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import de.belrivik.reddot.droid.AppHost;
import de.belrivik.reddot.droid.DetailActivity;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.link.LinkType;

@RunWith(RobolectricTestRunner.class)
public class CompetitionTest {

    @Test
    public void aCompetitionShowsItsCategoriesAndATileOpensItsEntry() {
        Activity main = AppHost.startToMain();
        open(main, "Product Design");
        // The three categories of this competition are followed by a Search tab, four tabs in all.
        assertEquals(asList("Living and bedrooms", "Kitchens", "Bicycles", "Search"), AppHost.tabs(main));
        AppHost.tap(main, "Kitchens");
        AppHost.settle(main, 5000);
        List<String> page = AppHost.onScreen(main);
        // After switching to Kitchens, only that category's tiles are on screen. The chair from
        // Living and bedrooms must be absent, which shows the page content changed.
        assertTrue(page.toString(), page.containsAll(asList("Best of the Best", "Kettle Brio", "Chef Knife Kasai", "Faucet Arc")));
        assertFalse(page.contains("Lounge Chair Fjell"));
        assertOpens(main, "Kettle Brio", LinkType.PRODUCT_PD, 42035, "Kitchens");

        open(main, "Communication Design");
        assertOpens(main, "Harbour Festival Identity", LinkType.PROJECT_CD, 52001, "Corporate design");
        open(main, "Design Concepts");
        assertOpens(main, "Folding Scooter Origami", LinkType.CONCEPT_DC, 62002, "Mobility");
    }

    @Test
    public void theJuryOverviewOpensJuryPortraits() {
        Activity main = AppHost.startToMain();
        open(main, "Jury");
        assertEquals(asList("Product design", "Communication design", "Design concept"), AppHost.tabs(main));
        AppHost.tap(main, "Anna Lindqvist");
        Activity portrait = AppHost.follow();
        AppHost.settle(portrait, 5000);
        // Jury portraits pass their id as the serialized detail-data extra, not as the link id
        // extra used by entries.
        assertEquals(7001, portrait.getIntent().getSerializableExtra(DetailActivity.KEY_DETAIL_DATA));
        assertTrue(AppHost.texts(portrait).contains("Anna Lindqvist has judged product design for ten years."));
        AppHost.back(portrait, main);

        // Switching to the Communication design tab loads a different jury list, whose portrait
        // page starts with the juror's name.
        AppHost.tap(main, "Communication design");
        AppHost.settle(main, 5000);
        AppHost.tap(main, "Clara Ruiz");
        portrait = AppHost.follow();
        AppHost.settle(portrait, 5000);
        assertEquals(asList("Clara Ruiz"), AppHost.texts(portrait).subList(0, 1));
    }

    /**
     * The grid asks for its entries 20 at a time, for the cells it draws: a jump far down loads
     * only the chunk there, and its cells show their own entries. A category without entries
     * offers to load again.
     */
    @Test
    public void theGridLoadsTheChunksItScrollsTo() {
        Activity main = AppHost.startToMain();
        open(main, "Design Concepts");
        AppHost.tap(main, "Student work");
        AppHost.settle(main, 5000);
        assertTrue(AppHost.onScreen(main).contains("Student Concept 01"));

        // Selecting position 40 jumps to the chunk that holds positions 40 to 59. Entries 41 and
        // 42, labelled from 1, must appear, while entry 21 at position 20 must still be missing
        // because its chunk was never requested.
        grid(main).setSelection(40);
        AppHost.waitFor(() -> AppHost.onScreen(main).containsAll(asList("Student Concept 41", "Student Concept 42")));
        assertFalse(AppHost.onScreen(main).contains("Student Concept 21"));
        // Going back to position 20 requests the skipped chunk, so entry 21 appears once it loads.
        grid(main).setSelection(20);
        AppHost.waitFor(() -> AppHost.onScreen(main).contains("Student Concept 21"));

        AppHost.tap(main, "Textiles");
        AppHost.settle(main, 5000);
        // A category with no entries shows the preload error text together with a Retry button.
        assertTrue(AppHost.onScreen(main).containsAll(asList(main.getString(R.string.preload_error), "Retry")));
    }

    private static void open(Activity main, String menu) {
        AppHost.tapMenu(main, menu);
        AppHost.settle(main, 5000);
    }

    /** The tile opens the detail page of its entry, titled with its label and category. */
    private static void assertOpens(Activity main, String tile, LinkType type, int id, String category) {
        AppHost.tap(main, tile);
        Activity detail = AppHost.follow();
        Intent intent = detail.getIntent();
        assertEquals(type, intent.getSerializableExtra(DetailActivity.KEY_LINK_TYPE));
        assertEquals(id, intent.getIntExtra(DetailActivity.KEY_LINK_ID, -1));
        AppHost.settle(detail, 5000);
        // The detail page's first two texts are the tile's label and its category name, in that
        // order.
        assertEquals(asList(tile, category), AppHost.texts(detail).subList(0, 2));
        AppHost.back(detail, main);
    }

    /** The grid of the page on screen. */
    private static GridView grid(Activity main) {
        // The pager can hold more than one page view at a time. The first child whose grid has a
        // visible rectangle on screen is taken, and an AssertionError is raised if none does.
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.frag_competition_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View grid = pager.getChildAt(i).findViewById(R.id.frag_competition_page_gridView);
            if (grid.getGlobalVisibleRect(new Rect())) {
                return (GridView) grid;
            }
        }
        throw new AssertionError("no grid on screen");
    }
}
