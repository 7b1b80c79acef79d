/*
 * Robolectric tests that drive DetailActivity through share links, the main menu and a page built
 * by hand, then check the texts, images, analytics hits and started activities that result. Each
 * test starts an activity through AppHost, taps a view by its text and takes the activity that tap
 * starts with follow, then waits for content before asserting. The content helper scrolls the
 * detail RecyclerView one position at a time and gathers every text once, so a test can check rows
 * that are never on screen together. pixel reads an image's centre colour.
 */
package de.belrivik.reddot.droid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.belrivik.reddot.droid.data.vo.content.ImageblockVO;
import de.belrivik.reddot.droid.data.vo.content.LargeImageblockVO;
import de.belrivik.reddot.droid.data.vo.content.TextblockVO;
import de.belrivik.reddot.droid.data.vo.world.WorldItemVO;
import de.belrivik.reddot.droid.link.LinkType;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * A product page: slideshow of its image, text, list and image blocks, its award, its links as
     * overlay buttons, and its tracking block sent as an analytics event.
     */
    @Test
    public void aDetailPageShowsItsContentBlocks() {
        // The product id in this share link, 42035, comes back further down as the label of the
        // expected tracking event.
        Activity detail = AppHost.startOnLink("http://share.awards.example/product/42035/");
        ImageView slide = (ImageView) detail.findViewById(R.id.compound_slideshow_pan_item_imageView);
        // Texts are gathered only once the slideshow image has a drawable, so the page's content
        // has loaded by then.
        AppHost.waitFor(() -> slide.getDrawable() != null);
        List<String> content = content(detail);
        // Only the first two texts have a fixed order, the title and then the category; the rest
        // are checked as a set because the order they are gathered in follows the scrolling.
        assertEquals(asList("Kettle Brio", "Kitchens"), content.subList(0, 2));
        // The message argument prints every text gathered, so a failure shows what the page showed
        // instead.
        assertTrue(content.toString(), content.containsAll(asList("Brio Haushaltswaren",
                "A kettle of brushed steel that pours without a drip and sits firmly in one hand.",
                "Material", "Stainless steel", "Volume", "1.2 l", "Detail", "The spout.")));
        ImageView award = (ImageView) detail.findViewById(R.id.frag_content_awardblock_imageview);
        AppHost.waitFor(() -> award.getDrawable() != null);
        // The award image has to be loaded and decoded: its centre pixel must equal this exact
        // ARGB value.
        assertEquals(0xffc8102e, pixel(award));
        // The expected hit uses analytics hit parameter keys: the hit type, the event category,
        // the action and the label.
        Map<String, String> event = new HashMap<>();
        event.put("&t", "event");
        event.put("&ec", "details");
        event.put("&ea", "product");
        event.put("&el", "42035");
        List<Map<String, String>> hits = ((RedApplication) detail.getApplication())
                .getTracker(RedApplication.TrackerName.LIVE_TRACKER).getSentHits();
        // A hit matches if it holds all four entries. Any other parameters it carries are ignored.
        assertTrue(hits.toString(), hits.stream().anyMatch(hit -> hit.entrySet().containsAll(event.entrySet())));

        AppHost.tapOverlay(detail, "Mei Tanaka");
        Activity designer = AppHost.follow();
        // The designer page is another DetailActivity, and it tells what it shows by the link type
        // extra.
        assertEquals(LinkType.DESIGNER_PD, designer.getIntent().getSerializableExtra(DetailActivity.KEY_LINK_TYPE));
        AppHost.settle(designer, 5000);
        // The designer page begins with the name and then the city.
        assertEquals(asList("Mei Tanaka", "Tokyo"), AppHost.texts(designer).subList(0, 2));
    }

    /**
     * From a product's links: its manufacturer's grid of products, whose tiles open their pages,
     * and its designer's image block, which opens the designer portrait.
     */
    @Test
    public void gridAndImageBlocksOpenTheirLinks() {
        Activity chair = AppHost.startOnLink("http://share.awards.example/product/42036/");
        AppHost.tapOverlay(chair, "Fjell Möbel GmbH");
        Activity manufacturer = AppHost.follow();
        AppHost.settle(manufacturer, 5000);
        // The three product names come from tiles in the manufacturer's grid. content scrolls, so
        // tiles that start off screen are read as well.
        assertTrue(content(manufacturer).containsAll(asList("Lounge Chair Fjell", "Sofa Kanto", "Side Table Loop")));
        // A grid tile is tapped by its product name, and its page is expected as the next
        // activity.
        AppHost.tap(manufacturer, "Sofa Kanto");
        Activity sofa = AppHost.follow();
        AppHost.settle(sofa, 5000);
        assertEquals(asList("Sofa Kanto", "Living and bedrooms"), AppHost.texts(sofa).subList(0, 2));
        // Two steps back lead to the chair's page again, so its second overlay button can be
        // tapped there.
        AppHost.back(sofa, manufacturer);
        AppHost.back(manufacturer, chair);

        AppHost.tapOverlay(chair, "Studio Fjell");
        Activity designer = AppHost.follow();
        AppHost.settle(designer, 5000);
        // The designer's image block is tapped by its label.
        AppHost.tap(designer, "Three designers, one workshop.");
        Activity portrait = AppHost.follow();
        // The detail data extra must be an Integer equal to 7101. assertEquals boxes the literal,
        // so a Long with the same value would fail.
        assertEquals(7101, portrait.getIntent().getSerializableExtra(DetailActivity.KEY_DETAIL_DATA));
        AppHost.settle(portrait, 5000);
        // The portrait's texts come from a page loaded by that id, not from the image block that
        // linked to it.
        assertTrue(content(portrait).containsAll(asList("Studio Fjell", "Three designers who build every prototype themselves.")));
    }

    /** A place's large image block shows its label under the image. */
    @Test
    public void aLargeImageBlockShowsItsLabel() {
        Activity place = AppHost.startOnLink("http://share.awards.example/pinDetails/10211/");
        TextView label = (TextView) place.findViewById(R.id.frag_content_largeimageblock_label);
        // The label is read before the image is awaited, so it has to be set without waiting for
        // the image to download.
        assertEquals("Museum of Form", label.getText().toString());
        AppHost.waitFor(() -> ((ImageView) place.findViewById(R.id.frag_content_largeimageblock_imageview)).getDrawable() != null);
    }

    /**
     * A title of honour links the VIP portraits of its laudators, which load as VIP portraits.
     */
    @Test
    public void titlesOfHonourLinkVipPortraits() {
        Activity main = AppHost.startToMain();
        AppHost.tapMenu(main, "Titles of Honour");
        AppHost.settle(main, 5000);
        AppHost.tap(main, "Agency of the Year");
        Activity title = AppHost.follow();
        // The title page is a DetailActivity opened with link type TITLES_OF_HONOUR.
        assertEquals(LinkType.TITLES_OF_HONOUR, title.getIntent().getSerializableExtra(DetailActivity.KEY_LINK_TYPE));
        AppHost.settle(title, 5000);
        // The winner's name comes first and the title second.
        assertEquals(asList("Agency Blaufeld", "Agency of the Year"), AppHost.texts(title).subList(0, 2));

        // Each laudator is tapped on the title page, checked by the first text of the portrait,
        // and left with a back step. The next overlay tap then lands on the title page again.
        for (String vip : asList("Henrik Sand", "Ines Albrecht")) {
            AppHost.tapOverlay(title, vip);
            Activity portrait = AppHost.follow();
            AppHost.settle(portrait, 5000);
            assertEquals(vip, AppHost.texts(portrait).get(0));
            AppHost.back(portrait, title);
        }
    }

    /** The info button of a designer route opens its page, listing its stops. */
    @Test
    public void aRoutePageListsItsStops() {
        Activity main = AppHost.startToMain();
        AppHost.tapMenu(main, "Routes");
        AppHost.settle(main, 5000);
        main.findViewById(R.id.compound_pinlist_item_btn_info).performClick();
        Activity route = AppHost.follow();
        AppHost.settle(route, 5000);
        List<String> content = content(route);
        assertEquals(asList("A day in Berlin Mitte", "Mei Tanaka"), content.subList(0, 2));
        assertTrue(content.toString(), content.containsAll(asList("Coffee, a hotel lobby, dinner by the river and a last drink.",
                "Café Linde", "Hotel Quartier", "Restaurant Spreeblick", "Bar Kupfer", "Berlin")));
    }

    /** The texts of the whole page, read while scrolling through its content, without repeats. */
    private static List<String> content(Activity detail) {
        // The loop bound comes from the adapter's item count, so every position, including ones
        // far off screen, is scrolled to once.
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.detail_recyclerview);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // After each scroll the looper runs for a while, so rows bound at the new position are
            // in the view tree before their texts are read.
            AppHost.run(100);
            for (String text : AppHost.texts(detail)) {
                // The first time a text is seen fixes its place, and later sightings are skipped.
                // A text shown in two rows is therefore counted once, so callers can check order
                // and presence but never count repeats.
                if (!texts.contains(text)) {
                    texts.add(text);
                }
            }
        }
        return texts;
    }

    /**
     * Takes the colour at the bitmap's centre, for example pixel (100, 50) of a 200×100 bitmap.
     * The cast fails with ClassCastException if the drawable is not a BitmapDrawable.
     */
    private static int pixel(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * A page whose first blocks have no texts and link their images, and whose last ones have
     * texts and link nothing: rows recycled while scrolling show their own texts, and the last
     * images open nothing.
     */
    @Test
    public void recycledBlocksShowTheirOwnTextsAndLinks() {
        // Process state is reset here because this page is started straight from an Intent rather
        // than through a link launch.
        AppHost.freshProcess();
        WorldItemVO page = new WorldItemVO();
        page.sublabel = "Blocks";
        page.content = new ArrayList<>();
        // Twelve rounds of three blocks give 36 rows. Rounds 0–5 have empty texts and image links
        // to product 42035; rounds 6–11 have texts and link type NONE. While scrolling, rows from
        // early blocks can be reused for late blocks of the same kind.
        for (int i = 0; i < 12; i++) {
            boolean late = i >= 6;
            TextblockVO text = new TextblockVO();
            text.label = late ? "Label " + i : "";
            text.sublabel = late ? "Sublabel " + i : "";
            text.copy = late ? "Copy " + i : "";
            text.linktype = LinkType.NONE;
            ImageblockVO image = new ImageblockVO();
            // All image blocks use the same two image ids, so only the texts and links tell one
            // row from another.
            image.image = 9201;
            image.label = "Image " + i;
            image.sublabel = "";
            image.copy = "";
            image.link = "42035";
            image.linktype = late ? LinkType.NONE : LinkType.PRODUCT_PD;
            LargeImageblockVO large = new LargeImageblockVO();
            large.image = 9202;
            large.label = "Large image " + i;
            large.link = "42035";
            large.linktype = late ? LinkType.NONE : LinkType.PRODUCT_PD;
            page.content.addAll(asList(text, image, large));
        }
        // The hand-built page goes in as serializable detail data with type TYPE_WORLD_ITEM_VO, so
        // nothing about its content is fetched.
        Activity detail = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra(DetailActivity.KEY_DETAIL_TYPE, DetailActivity.TYPE_WORLD_ITEM_VO)
                .putExtra(DetailActivity.KEY_DETAIL_DATA, page));
        AppHost.settle(detail, 5000);

        List<String> content = content(detail);
        List<String> unlinked = new ArrayList<>();
        for (int i = 6; i < 12; i++) {
            // A late text block whose row kept an early block's empty texts would be missing its
            // label, sublabel or copy here.
            assertTrue(content.toString(), content.containsAll(asList("Label " + i, "Sublabel " + i, "Copy " + i)));
            // unlinked collects the twelve labels of late image and large image blocks, such as
            // "Image 6" and "Large image 6".
            unlinked.addAll(asList("Image " + i, "Large image " + i));
        }
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.detail_recyclerview);
        // This second pass scrolls again and clicks only rows that show a late image label. Early
        // rows, which are linked, are never clicked.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppHost.run(100);
            for (int row = 0; row < list.getChildCount(); row++) {
                // disjoint is false when the row shows at least one late label.
                if (!Collections.disjoint(AppHost.texts(list.getChildAt(row)), unlinked)) {
                    list.getChildAt(row).performClick();
                }
            }
        }
        AppHost.run(100);
        // peekNextStartedActivity does not take the intent off the queue. It is null only if no
        // click started anything; a link left over from a reused early row would have opened
        // product 42035 here.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
