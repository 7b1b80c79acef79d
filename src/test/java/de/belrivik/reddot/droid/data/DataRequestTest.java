/*
 * Drives each DataRequest builder through the answer helper, which wraps a DataCallback for the
 * expected VO class, waits in AppHost.waitFor until successCallback or failureCallback fills its
 * slot, and stores the AjaxStatus source in the shared source field. Tests then either cast the
 * returned Object to the VO they asked for or pass it to assertFailure, which checks the FailureVO
 * type. AppHost.freshProcess runs before every test. Assertions that expect NETWORK on a first
 * request hold only if no answer from an earlier test is still cached. Image loading is the one
 * path here that does not go through answer, because it takes a BitmapAjaxCallback.
 */
package de.belrivik.reddot.droid.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import de.belrivik.reddot.droid.AppHost;
import de.belrivik.reddot.droid.competition.CompetitionId;
import de.belrivik.reddot.droid.data.body.PostBody;
import de.belrivik.reddot.droid.data.database.RequestDbOpenHelper;
import de.belrivik.reddot.droid.data.vo.BaseVO;
import de.belrivik.reddot.droid.data.vo.CacheStateVO;
import de.belrivik.reddot.droid.data.vo.FailureVO;
import de.belrivik.reddot.droid.data.vo.FailureVO.FailureType;
import de.belrivik.reddot.droid.data.vo.competition.CategoriesVO;
import de.belrivik.reddot.droid.data.vo.competition.CompetitionDetailsVO;
import de.belrivik.reddot.droid.data.vo.competition.CompetitionItemVO;
import de.belrivik.reddot.droid.data.vo.competition.CompetitionItemsVO;
import de.belrivik.reddot.droid.data.vo.content.AwardVO;
import de.belrivik.reddot.droid.data.vo.content.GridblockVO;
import de.belrivik.reddot.droid.data.vo.content.LargeImageblockVO;
import de.belrivik.reddot.droid.data.vo.content.RouteDetailsBlockVO;
import de.belrivik.reddot.droid.data.vo.content.RouteDetailsVO;
import de.belrivik.reddot.droid.data.vo.content.TextblockVO;
import de.belrivik.reddot.droid.data.vo.device.DevicesVO;
import de.belrivik.reddot.droid.data.vo.map.BaseSearchItemVO;
import de.belrivik.reddot.droid.data.vo.map.BaseSearchVO;
import de.belrivik.reddot.droid.data.vo.map.BoundsVO;
import de.belrivik.reddot.droid.data.vo.map.EventSearchItemVO;
import de.belrivik.reddot.droid.data.vo.map.MarkerCountVO;
import de.belrivik.reddot.droid.data.vo.map.MarkersVO;
import de.belrivik.reddot.droid.data.vo.map.PinDetailsVO;
import de.belrivik.reddot.droid.data.vo.map.PinSearchItemVO;
import de.belrivik.reddot.droid.data.vo.map.RoutesVO;
import de.belrivik.reddot.droid.data.vo.menu.MenuStructVO;
import de.belrivik.reddot.droid.data.vo.overview.OverviewVO;
import de.belrivik.reddot.droid.data.vo.search.SearchResultGroupVO;
import de.belrivik.reddot.droid.data.vo.search.SearchResultVO;
import de.belrivik.reddot.droid.data.vo.slideshow.SlideshowVO;
import de.belrivik.reddot.droid.data.vo.titlesofhonour.TitlesOfHonourVO;
import de.belrivik.reddot.droid.data.vo.tutorial.TutorialsVO;
import de.belrivik.reddot.droid.data.vo.world.WorldVO;
import de.belrivik.reddot.droid.link.LinkType;
import de.belrivik.reddot.droid.maps.MarkerGroup;
import de.belrivik.reddot.droid.maps.MarkerIcon;
import de.belrivik.reddot.droid.maps.MarkerSet;
import de.belrivik.reddot.droid.menu.MenuId;

/**
 * Each DataRequest builder sent the way the screens send it, answered by the stand-in server with
 * the entries of its data file.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRequestTest {

    /**
     * The Robolectric application. Every request builder takes it, and all tests of the instance
     * share it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Source of the most recent answer, written by both callbacks in answer. It is read straight
     * after answer returns, so an assertion on it always refers to the request just made.
     */
    private int source;

    @Before
    public void setUp() {
        // Runs before each test, so whether a request reaches the network or the file cache
        // depends only on the requests made in this test.
        AppHost.freshProcess();
    }

    @Test
    public void cacheStateIsTheDataVersionAndAlwaysAsked() {
        // The first answer carries refreshIfOlderThan from the data file and comes from the
        // network.
        CacheStateVO first = (CacheStateVO) answer(CacheStateVO.class, cb -> DataRequest.getCacheState(context, cb));
        assertEquals(1717200000, first.refreshIfOlderThan);
        assertEquals(AjaxStatus.NETWORK, source);

        // The identical request again still reports NETWORK. Unlike the category page below, the
        // cache state is never answered from the file cache.
        answer(CacheStateVO.class, cb -> DataRequest.getCacheState(context, cb));
        assertEquals(AjaxStatus.NETWORK, source);
    }

    @Test
    public void aCacheableRequestIsAnsweredFromTheFileCacheTheSecondTime() {
        // This first call for category 167 goes to the server, and its answer is stored under the
        // request's cacheable URL.
        answer(CompetitionItemsVO.class,
                cb -> DataRequest.getCategoryPage(context, CompetitionId.PRODUCT_DESIGN, 167, 2, 1, cb));
        assertEquals(AjaxStatus.NETWORK, source);
        // Identical arguments make the same cacheable request, so this answer is read from FILE
        // and still holds the same first item.
        CompetitionItemsVO second = (CompetitionItemsVO) answer(CompetitionItemsVO.class,
                cb -> DataRequest.getCategoryPage(context, CompetitionId.PRODUCT_DESIGN, 167, 2, 1, cb));
        assertEquals(AjaxStatus.FILE, source);
        assertEquals("Chef Knife Kasai", second.items.get(0).label);
    }

    @Test
    public void slideshowHome() {
        SlideshowVO vo = (SlideshowVO) answer(SlideshowVO.class, cb -> DataRequest.getSlideshowHome(context, cb));
        assertEquals(3, vo.items.size());
        assertEquals("Kettle Brio", vo.items.get(0).label);
        assertEquals("Best of the Best in kitchens", vo.items.get(0).sublabel);
        // image is a numeric image id, the same kind of id that getImage takes below.
        assertEquals(9201, vo.items.get(0).image);
        // link is the entry id as a string; linktype tells the screen what kind of entry it opens.
        assertEquals("42035", vo.items.get(0).link);
        assertEquals(LinkType.PRODUCT_PD, vo.items.get(0).linktype);
        assertEquals("Folding Scooter Origami", vo.items.get(2).label);
    }

    @Test
    public void world() {
        WorldVO vo = (WorldVO) answer(WorldVO.class, cb -> DataRequest.getWorld(context, cb));
        assertEquals(3, vo.items.size());
        assertEquals("The museum", vo.items.get(0).label);
        assertEquals("Design on four floors", vo.items.get(0).teaserheadline);
        // World items carry content blocks, and the cast fails unless the first block of the first
        // item is a large image block.
        assertEquals(9301, ((LargeImageblockVO) vo.items.get(0).content.get(0)).image);
        assertEquals("The competitions", vo.items.get(2).label);
    }

    @Test
    public void titlesOfHonour() {
        TitlesOfHonourVO vo = (TitlesOfHonourVO) answer(TitlesOfHonourVO.class,
                cb -> DataRequest.getTitlesOfHonour(context, cb));
        assertEquals("Titles of honour", vo.label);
        assertEquals("2015", vo.sublabel);
        // The content order matters: index 1 must be the grid block, or the cast throws.
        GridblockVO grid = (GridblockVO) vo.content.get(1);
        assertEquals(3, grid.items.size());
        assertEquals(8602, grid.items.get(1).id);
        assertEquals(LinkType.TITLES_OF_HONOUR, grid.items.get(1).linktype);
    }

    @Test
    public void tutorial() {
        TutorialsVO vo = (TutorialsVO) answer(TutorialsVO.class, cb -> DataRequest.getTutorial(context, cb));
        assertEquals(4, vo.tutorials.size());
        assertEquals("Swipe through the winners of every competition.", vo.tutorials.get(0).copy);
        assertEquals(9104, vo.tutorials.get(3).image);
    }

    @Test
    public void categoryOverviewListsTheCategoriesOfACompetition() {
        CategoriesVO vo = (CategoriesVO) answer(CategoriesVO.class,
                cb -> DataRequest.getCategoryOverview(context, CompetitionId.PRODUCT_DESIGN, cb));
        // The answer echoes the competition it was asked for.
        assertEquals(CompetitionId.PRODUCT_DESIGN, vo.competition);
        assertEquals(3, vo.items.size());
        assertEquals(166, vo.items.get(0).id);
        assertEquals("Living and bedrooms", vo.items.get(0).label);
        assertEquals(7, vo.items.get(0).count);
        assertEquals(2, vo.items.get(2).count);

        // CompetitionId.NONE has no categories. The server's status false reaches failureCallback
        // as a FailureVO of type STATUS_FALSE, not as an empty list.
        assertFailure(FailureType.STATUS_FALSE, answer(CategoriesVO.class,
                cb -> DataRequest.getCategoryOverview(context, CompetitionId.NONE, cb)));
    }

    @Test
    public void categoryPageIsOnePageWithAbsolutePositions() {
        // The fourth argument is the number of items and the fifth is the position of the first
        // one. Category 166 holds 7 entries; asking for 3 from position 3 returns items at
        // positions 3, 4 and 5, so the positions count over the whole category, not within the
        // page.
        CompetitionItemsVO vo = (CompetitionItemsVO) answer(CompetitionItemsVO.class,
                cb -> DataRequest.getCategoryPage(context, CompetitionId.PRODUCT_DESIGN, 166, 3, 3, cb));
        assertEquals(7, vo.total);
        assertEquals(3, vo.items.size());
        CompetitionItemVO first = vo.items.get(0);
        assertEquals(42039, first.id);
        assertEquals("Side Table Loop", first.label);
        assertEquals(3, first.position);
        assertEquals("Honourable Mention", first.award);
        assertEquals(5, vo.items.get(2).position);
        // An entry without an award has an empty string here, not null.
        assertEquals("", vo.items.get(2).award);

        // An unknown category id fails with STATUS_FALSE even with a count of 3 and start 0.
        assertFailure(FailureType.STATUS_FALSE, answer(CompetitionItemsVO.class,
                cb -> DataRequest.getCategoryPage(context, CompetitionId.PRODUCT_DESIGN, 999, 3, 0, cb)));
    }

    @Test
    public void overviewOfASelection() {
        OverviewVO vo = (OverviewVO) answer(OverviewVO.class,
                cb -> DataRequest.getOverview(context, LinkType.PRODUCT_PD, cb));
        // total equals the number of items, so the whole selection arrives in a single answer.
        assertEquals(12, vo.total);
        assertEquals(12, vo.items.size());
        assertEquals("All awarded products of the year.", vo.description);
        assertEquals(42035, vo.items.get(0).id);
        assertEquals("Helmet Shell", vo.items.get(11).label);

        // LinkType.URL names no selection, so the overview request fails.
        assertFailure(FailureType.STATUS_FALSE, answer(OverviewVO.class,
                cb -> DataRequest.getOverview(context, LinkType.URL, cb)));
    }

    @Test
    public void searchFindsEntriesGroupedByKind() {
        SearchResultVO pd = (SearchResultVO) answer(SearchResultVO.class,
                cb -> DataRequest.getSearchResult(context, "fjell", CompetitionId.PRODUCT_DESIGN, cb));
        // hits turns the answer into "type id" strings in group order. The assertion therefore
        // checks both which entries match and which group each falls in.
        assertEquals(Arrays.asList("product 42036", "manufacturer 8101", "designer_pd 8201"), hits(pd));

        // With CompetitionId.NONE the search spans all competitions. The two-word query keeps the
        // designer, drops the product and the manufacturer found above, and adds a title of
        // honour.
        SearchResultVO all = (SearchResultVO) answer(SearchResultVO.class,
                cb -> DataRequest.getSearchResult(context, "studio fjell", CompetitionId.NONE, cb));
        assertEquals(Arrays.asList("designer_pd 8201", "titleOfHonour 8601"), hits(all));
        assertEquals("Studio Fjell", all.groups.get(0).groupitems.get(0).label);

        // A query matching nothing is a STATUS_FALSE failure, not an empty group list.
        assertFailure(FailureType.STATUS_FALSE, answer(SearchResultVO.class,
                cb -> DataRequest.getSearchResult(context, "zzz", CompetitionId.NONE, cb)));
    }

    @Test
    public void linkDetailsOfAnEntry() {
        // Link details take a link type and an entry id. For this product the content opens with a
        // slideshow and ends with an award block, which the two casts rely on.
        CompetitionDetailsVO vo = (CompetitionDetailsVO) answer(CompetitionDetailsVO.class,
                cb -> DataRequest.getLinkDetails(context, LinkType.PRODUCT_PD, 42035, cb));
        assertEquals("Kettle Brio", vo.label);
        assertEquals("Kitchens", vo.category);
        assertEquals(142035, ((SlideshowVO) vo.content.get(0)).items.get(0).image);
        AwardVO award = (AwardVO) vo.content.get(vo.content.size() - 1);
        assertEquals("Best of the Best", award.label);
        assertEquals(901, award.image);
        assertEquals(2015, award.year);

        // The same builder with DESIGNER_PD answers a designer page in the same VO class.
        CompetitionDetailsVO designer = (CompetitionDetailsVO) answer(CompetitionDetailsVO.class,
                cb -> DataRequest.getLinkDetails(context, LinkType.DESIGNER_PD, 8201, cb));
        assertEquals("Studio Fjell", designer.label);
        assertEquals("Oslo", designer.sublabel);

        // An id unknown to the type fails.
        assertFailure(FailureType.STATUS_FALSE, answer(CompetitionDetailsVO.class,
                cb -> DataRequest.getLinkDetails(context, LinkType.PRODUCT_PD, 99999, cb)));
    }

    @Test
    public void portraitsOfDesignersJuryAndVips() {
        // The three portrait builders differ only in the kind of person they ask for. All of them
        // answer a CompetitionDetailsVO, which label casts before reading its label.
        assertEquals("Studio Fjell", label(answer(CompetitionDetailsVO.class,
                cb -> DataRequest.getDesignerPortrait(context, 7101, cb))));
        assertEquals("Anna Lindqvist", label(answer(CompetitionDetailsVO.class,
                cb -> DataRequest.getJuryPortrait(context, 7001, cb))));
        assertEquals("Ines Albrecht", label(answer(CompetitionDetailsVO.class,
                cb -> DataRequest.getVipPortrait(context, 7202, cb))));

        // 7101 is a designer portrait id. Asked as a jury portrait it fails, so ids are looked up
        // per kind.
        assertFailure(FailureType.STATUS_FALSE, answer(CompetitionDetailsVO.class,
                cb -> DataRequest.getJuryPortrait(context, 7101, cb)));
    }

    @Test
    public void pinDetailsStartWithTheAddressAndForEventsTheDates() {
        // The first content block of a pin is the address text block. Its linkextras hold lat and
        // lng as doubles, compared with delta 0, so they must equal the data exactly.
        PinDetailsVO pin = (PinDetailsVO) answer(PinDetailsVO.class, cb -> DataRequest.getPinDetails(context, 10186, cb));
        assertEquals("Kettle Brio at Kaufhaus Mitte", pin.label);
        assertEquals("Museums and shops", pin.routelabel);
        TextblockVO address = (TextblockVO) pin.content.get(0);
        assertEquals(LinkType.ADDRESS, address.linktype);
        assertEquals(51.4526, (double) address.linkextras.get("lat"), 0);
        assertEquals(7.0092, (double) address.linkextras.get("lng"), 0);

        // For an event pin the second block is the calendar link, with the start time in
        // linkextras; this pin's routelabel is null.
        PinDetailsVO event = (PinDetailsVO) answer(PinDetailsVO.class, cb -> DataRequest.getPinDetails(context, 10202, cb));
        TextblockVO calendar = (TextblockVO) event.content.get(1);
        assertEquals(LinkType.CALENDAR, calendar.linktype);
        assertEquals("2030-09-14 19:00:00", calendar.linkextras.get("start"));
        assertNull(event.routelabel);

        assertFailure(FailureType.STATUS_FALSE, answer(PinDetailsVO.class, cb -> DataRequest.getPinDetails(context, 99, cb)));
    }

    @Test
    public void floatingListOfPinsByDistanceAndOfEventsFromADate() {
        // A FloatingListRequest holding a LatLng lists pins by distance from that point; one
        // holding a String lists events from that time. Then come the filter text, the count and
        // the start. Count 3 from start 1 gives three pins, the second at position 2.
        BaseSearchVO pins = (BaseSearchVO) answer(BaseSearchVO.class, cb -> DataRequest.getFloatingList(context,
                new FloatingListRequest<LatLng>(new LatLng(51.4556, 7.0116)), "", 3, 1, cb));
        assertEquals(21, pins.total);
        assertEquals(Arrays.asList(10186, 10312, 10205), ids(pins.items));
        PinSearchItemVO second = (PinSearchItemVO) pins.items.get(1);
        assertEquals(2, second.position);
        assertEquals("0.7 km", second.dist);
        assertEquals("Germany, Essen", second.sublabel);
        assertEquals(MarkerIcon.CLUB, second.icon);

        BaseSearchVO events = (BaseSearchVO) answer(BaseSearchVO.class, cb -> DataRequest.getFloatingList(context,
                new FloatingListRequest<String>("2025-01-01 00:00:00"), "", 50, 0, cb));
        // Events list in their own order from the given time, here four of them with count 50 and
        // start 0.
        assertEquals(Arrays.asList(10205, 10201, 10202, 10204), ids(events.items));
        assertEquals("2030-07-01 18:00:00", ((EventSearchItemVO) events.items.get(1)).start);

        // A filter text that matches nothing fails.
        assertFailure(FailureType.STATUS_FALSE, answer(BaseSearchVO.class, cb -> DataRequest.getFloatingList(context,
                new FloatingListRequest<String>("2025-01-01 00:00:00"), "zzz", 50, 0, cb)));
    }

    @Test
    public void findLocationsAroundAPointAndAllMarkersPaged() {
        // The fast marker set holds only marker ids and routes, and each route names its stops by
        // marker id in route order.
        MarkersVO fast = (MarkersVO) answer(MarkersVO.class, cb -> DataRequest.getFindLocationsDummyFast(context, cb));
        assertEquals(MarkerSet.FAST_DATA, fast.markerSet);
        assertArrayEquals(new Integer[] {10181, 10186, 10201, 10205, 10211, 10311, 10312, 10313}, fast.markerIndices);
        assertEquals(2, fast.routes.size());
        assertEquals(502, fast.routes.get(0).id);
        assertArrayEquals(new Integer[] {10311, 10312, 10313}, fast.routes.get(0).markers);

        // The paged call returns full markers with coordinates and group, unlike the fast set's
        // bare ids.
        MarkersVO page = (MarkersVO) answer(MarkersVO.class, cb -> DataRequest.getFindLocationsAll(context, 10, 18, cb));
        assertEquals(MarkerSet.ALL_DATA, page.markerSet);
        assertEquals(3, page.items.size());
        assertEquals(10311, page.items.get(0).id);
        assertEquals(51.4869, page.items.get(0).lat, 0);
        assertEquals(7.0402, page.items.get(0).lng, 0);
        assertEquals(MarkerGroup.ROUTES, page.items.get(0).group);
        assertEquals(10313, page.items.get(2).id);
    }

    @Test
    public void findCountIsTheNumberOfMarkers() {
        // The count matches the total of the distance-sorted pin list above.
        assertEquals(21, ((MarkerCountVO) answer(MarkerCountVO.class, cb -> DataRequest.getFindCount(context, cb))).count);
    }

    @Test
    public void findBoundsOfTheMatchingMarkers() {
        ArrayList<MarkerGroup> groups = new ArrayList<>(Arrays.asList(MarkerGroup.SHOWROOMS, MarkerGroup.AGENCIES));
        // The bounds are the smallest and largest coordinates of the markers of the given groups
        // that match the text.
        BoundsVO vo = (BoundsVO) answer(BoundsVO.class, cb -> DataRequest.getFindBounds(context, groups, "singapore", cb));
        assertEquals(1.2834, vo.minLat, 0);
        assertEquals(1.3048, vo.maxLat, 0);
        assertEquals(103.8318, vo.minLng, 0);
        assertEquals(103.8607, vo.maxLng, 0);

        // A text matching no marker in those groups fails instead of giving empty bounds.
        assertFailure(FailureType.STATUS_FALSE, answer(BoundsVO.class,
                cb -> DataRequest.getFindBounds(context, groups, "atlantis", cb)));
    }

    @Test
    public void designerRoutesWithTheirCategories() {
        RoutesVO vo = (RoutesVO) answer(RoutesVO.class, cb -> DataRequest.getDesignerRoutes(context, cb));
        assertEquals(3, vo.routes.size());
        assertEquals("A day in Berlin Mitte", vo.routes.get(0).label);
        // color is compared as a full ARGB int, alpha included.
        assertEquals(0xFFE4002B, vo.routes.get(0).color);
        assertArrayEquals(new Integer[] {10301, 10303, 10304, 10302}, vo.routes.get(0).markers);
        assertEquals(2, vo.categories.size());
        assertEquals("City walks", vo.categories.get(0).label);
        // Route categories refer to routes by id, the same ids the routes carry.
        assertEquals(Arrays.asList(501, 502), vo.categories.get(0).routeIds);
    }

    @Test
    public void routeDetailsEndWithTheStops() {
        // The last content block is the list of stops, in route order.
        RouteDetailsVO vo = (RouteDetailsVO) answer(RouteDetailsVO.class, cb -> DataRequest.getRouteDetails(context, 502, cb));
        assertEquals("Essen after dark", vo.label);
        assertEquals("Studio Fjell", vo.sublabel);
        RouteDetailsBlockVO stops = (RouteDetailsBlockVO) vo.content.get(vo.content.size() - 1);
        assertEquals(3, stops.items.size());
        assertEquals("Kantine Zeche", stops.items.get(0).label);
        assertEquals(MarkerIcon.RESTAURANT, stops.items.get(0).icon);
        assertEquals("Hotel Ruhrblick", stops.items.get(2).label);

        // An unknown route id fails.
        assertFailure(FailureType.STATUS_FALSE, answer(RouteDetailsVO.class, cb -> DataRequest.getRouteDetails(context, 599, cb)));
    }

    @Test
    public void imageIsABitmapOfTheSizeAskedFor() {
        // There is one slot per request. Index 0 asks for image 9201 and index 1 for id -1.
        final Bitmap[] bitmaps = new Bitmap[2];
        final boolean[] done = new boolean[2];
        // Both requests start before any waiting, and each anonymous callback captures its own
        // final i, so the two never write the same slot.
        for (final int i : new int[] {0, 1}) {
            DataRequest.getImage(new ImageView(context), i == 0 ? 9201 : -1, false, true, 120, 80, false,
                    new BitmapAjaxCallback() {
                        @Override
                        protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            bitmaps[i] = bm;
                            done[i] = true;
                        }
                    });
        }
        // The wait lasts until both have called back, including the request that gets no bitmap.
        AppHost.waitFor(() -> done[0] && done[1]);
        // The bitmap has exactly the 120 by 80 size passed to getImage.
        assertEquals(120, bitmaps[0].getWidth());
        assertEquals(80, bitmaps[0].getHeight());
        // Id -1 still ends in the callback, with a null bitmap.
        assertNull(bitmaps[1]);
    }

    @Test
    public void assetsOfDeviceProfilesAndMenu() {
        // getAsset parses a JSON file from the app's assets into the VO class of the callback.
        DevicesVO devices = (DevicesVO) answer(DevicesVO.class,
                cb -> DataRequest.getAsset(context, "json/settings_devices.json", false, cb));
        assertEquals("default", devices.devices.get(0).id);
        assertEquals("home", devices.devices.get(0).openMenuId);

        MenuStructVO menu = (MenuStructVO) answer(MenuStructVO.class,
                cb -> DataRequest.getAsset(context, "json/menu.json", true, cb));
        assertEquals("Awards", menu.groups.get(0).label);
        assertEquals(MenuId.WORLD, menu.groups.get(0).items.get(1).id);
        // A menu item can be marked hidden in the asset.
        assertTrue(menu.groups.get(3).items.get(0).hidden);

        // A missing asset fails with ASSET_NOT_FOUND, a different type from the server's
        // STATUS_FALSE.
        assertFailure(FailureType.ASSET_NOT_FOUND, answer(MenuStructVO.class,
                cb -> DataRequest.getAsset(context, "json/nothing.json", true, cb)));
    }

    // ------------------------------------------------------------------------------------------

    /**
     * Starts the request with a callback that expects the given VO class, as the screens do, and
     * runs the app until the callback gets the VO or a FailureVO.
     */
    private <T> Object answer(Class<T> type, Consumer<DataCallback<T>> request) {
        // A one-element array lets the anonymous callback hand its result out of the lambda.
        final Object[] answer = new Object[1];
        request.accept(new DataCallback<T>(type) {
            @Override
            public void successCallback(String url, T object, AjaxStatus ajaxStatus) {
                // Both paths record the source, so a failure also overwrites the value from the
                // previous request.
                source = ajaxStatus.getSource();
                answer[0] = object;
            }

            @Override
            public void failureCallback(String url, FailureVO object, AjaxStatus ajaxStatus) {
                source = ajaxStatus.getSource();
                answer[0] = object;
            }
        });
        // Polls the slot. Either callback ends the wait by filling it, and answer then returns a
        // VO or a FailureVO.
        AppHost.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    private static void assertFailure(FailureType type, Object answer) {
        // When the answer is a VO rather than a FailureVO, the cast throws ClassCastException and
        // the test fails there.
        assertEquals(type, ((FailureVO) answer).getType());
    }

    private static String label(Object details) {
        return ((CompetitionDetailsVO) details).label;
    }

    /**
     * Builds one "type id" string per group item, groups in answer order and items in group order.
     */
    private static List<String> hits(SearchResultVO vo) {
        List<String> hits = new ArrayList<>();
        for (SearchResultGroupVO group : vo.groups) {
            for (int i = 0; i < group.groupitems.size(); i++) {
                hits.add(group.type + " " + group.groupitems.get(i).id);
            }
        }
        return hits;
    }

    /**
     * Collects the ids of any kind of search item in list order.
     */
    private static List<Integer> ids(List<? extends BaseSearchItemVO> items) {
        List<Integer> ids = new ArrayList<>();
        for (BaseSearchItemVO item : items) {
            ids.add(item.id);
        }
        return ids;
    }

    @Test
    public void aCallbackForASupertypeGetsTheResult() {
        // Asked with BaseVO.class, the result is still the concrete MenuStructVO, so a callback
        // typed with a supertype receives the parsed subclass.
        Object menu = answer(BaseVO.class, cb -> DataRequest.getAsset(context, "json/menu.json", true, cb));
        assertEquals("Awards", ((MenuStructVO) menu).groups.get(0).label);
    }

    @Test
    public void anExpiredRequestIsAskedFromTheServerAgain() {
        // Holds the PostBody the builder returns. It gives the cacheable URL and the expiry in
        // seconds.
        final PostBody[] body = new PostBody[1];
        answer(CompetitionItemsVO.class,
                cb -> body[0] = DataRequest.getCategoryPage(context, CompetitionId.PRODUCT_DESIGN, 167, 2, 1, cb));
        // Stored more than the body's expiry ago.
        new RequestDbOpenHelper(context).updateUrl(body[0].getCacheableURL(),
                (int) (System.currentTimeMillis() / 1000) - body[0].getExpire() - 1);
        // The stored time was set one second past the expiry, for example now - 3601 for an expiry
        // of 3600, so the cached answer counts as stale and the request goes to the network. That
        // answer is stored afresh, so the next identical call comes from FILE again.
        answer(CompetitionItemsVO.class,
                cb -> DataRequest.getCategoryPage(context, CompetitionId.PRODUCT_DESIGN, 167, 2, 1, cb));
        assertEquals(AjaxStatus.NETWORK, source);
        answer(CompetitionItemsVO.class,
                cb -> DataRequest.getCategoryPage(context, CompetitionId.PRODUCT_DESIGN, 167, 2, 1, cb));
        assertEquals(AjaxStatus.FILE, source);
    }
}
