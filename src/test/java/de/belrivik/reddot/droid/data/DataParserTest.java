/*
 * Robolectric tests for answer parsing. Each test builds a JSON text, turns single quotes into
 * double quotes in parse, and passes the bytes to DataTransformer.transform. The result is either
 * a value object for the answer's type or a FailureVO whose FailureType tells the kind of failure.
 * deliver then checks the last step, where DataCallback hands that result to a screen expecting a
 * given class. The result reaches successCallback or failureCallback depending on its type.
 */
package de.belrivik.reddot.droid.data;

import static org.junit.Assert.assertEquals;

import com.androidquery.callback.AjaxStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.belrivik.reddot.droid.award.AwardType;
import de.belrivik.reddot.droid.data.vo.CacheStateVO;
import de.belrivik.reddot.droid.data.vo.FailureVO;
import de.belrivik.reddot.droid.data.vo.FailureVO.FailureType;
import de.belrivik.reddot.droid.data.vo.competition.CompetitionDetailsVO;
import de.belrivik.reddot.droid.data.vo.content.AwardVO;
import de.belrivik.reddot.droid.data.vo.content.GridblockVO;
import de.belrivik.reddot.droid.data.vo.content.ImageblockVO;
import de.belrivik.reddot.droid.data.vo.content.InvalidContentVO;
import de.belrivik.reddot.droid.data.vo.content.LargeImageblockVO;
import de.belrivik.reddot.droid.data.vo.content.LinkblockVO;
import de.belrivik.reddot.droid.data.vo.content.ListblockVO;
import de.belrivik.reddot.droid.data.vo.content.RouteDetailsBlockVO;
import de.belrivik.reddot.droid.data.vo.content.TextblockVO;
import de.belrivik.reddot.droid.data.vo.content.TrackingblockVO;
import de.belrivik.reddot.droid.data.vo.map.BaseSearchVO;
import de.belrivik.reddot.droid.data.vo.map.PinSearchItemVO;
import de.belrivik.reddot.droid.data.vo.overview.OverviewVO;
import de.belrivik.reddot.droid.data.vo.slideshow.SlideshowVO;
import de.belrivik.reddot.droid.link.LinkType;
import de.belrivik.reddot.droid.maps.MarkerGroup;
import de.belrivik.reddot.droid.maps.MarkerIcon;

/**
 * DataParser's branches, fed the answer text the way DataTransformer hands it over (single quotes
 * in the texts below stand for double quotes).
 */
@RunWith(RobolectricTestRunner.class)
public class DataParserTest {

    @Test
    public void failureAnswersGiveTheirFailureKinds() {
        // Each line covers one failure kind. A false status gives STATUS_FALSE, a missing data
        // member gives INVALID_RESULT, and a non-boolean status or an array where an object is
        // expected gives JSON_EXCEPTION. A top-level array gives INVALID_TRANSFORM. An unknown
        // type, or a known type whose data lacks or mistypes its fields, gives
        // INVALID_PARSER_TYPE.
        assertFailure(FailureType.STATUS_FALSE, "{'status':false,'type':'findbounds','data':{}}");
        assertFailure(FailureType.INVALID_RESULT, "{'status':true,'type':'overview'}");
        assertFailure(FailureType.JSON_EXCEPTION, "{'status':'yes','type':'overview','data':{}}");
        assertFailure(FailureType.JSON_EXCEPTION, "{'status':true,'type':'overview','data':[]}");
        assertFailure(FailureType.INVALID_TRANSFORM, "[{'status':true}]");
        assertFailure(FailureType.INVALID_PARSER_TYPE, "{'status':true,'type':'weather','data':{}}");
        assertFailure(FailureType.INVALID_PARSER_TYPE, "{'status':true,'type':'overview','data':{'total':1}}");
        assertFailure(FailureType.INVALID_PARSER_TYPE, "{'status':true,'type':'findcount','data':{'count':'many'}}");

        // A VO of another class than the screen's callback expects, or no answer at all.
        Object cacheState = parse("{'status':true,'type':'cachestate','data':{'refreshIfOlderThan':5}}");
        assertEquals(5, ((CacheStateVO) cacheState).refreshIfOlderThan);
        // The same object delivered to a callback that expects OverviewVO becomes a CAST_ERROR
        // failure, a null result becomes TIMEOUT, and a callback expecting CacheStateVO receives
        // the identical object.
        assertEquals(FailureType.CAST_ERROR, ((FailureVO) deliver(OverviewVO.class, cacheState)).getType());
        assertEquals(FailureType.TIMEOUT, ((FailureVO) deliver(OverviewVO.class, null)).getType());
        assertEquals(cacheState, deliver(CacheStateVO.class, cacheState));
    }

    @Test
    public void contentBlocksParseIntoTheirVOsAndBrokenOnesAreDropped() {
        // The page mixes eleven well-formed blocks with three bad ones: an imageblock without an
        // image, an unknown weather block, and a textblock whose data is a string rather than an
        // object. These three let the strict and developer cases below differ.
        String page = "{'status':true,'type':'product_details','data':{'label':'Chair Dvo\u0159\u00e1k','content':["
                + "{'type':'textblock','data':{'label':'Where','linktype':'address','link':'Shop','linkextras':{'lat':52,'lng':13.5}}},"
                + "{'type':'imageblock','data':{'image':7,'copy':'Spout','linktype':'none'}},"
                + "{'type':'imageblock','data':{'label':'no image'}},"
                + "{'type':'largeimageblock','data':{'image':8,'label':'Hall'}},"
                + "{'type':'weather','data':{'sun':true}},"
                + "{'type':'award','data':{'year':2015,'type':'bob','image':901,'label':'Best of the Best'}},"
                + "{'type':'listblock','data':{'items':[{'label':'Material','copy':'Steel'},{}]}},"
                + "{'type':'gridblock','data':{'griditems':[{'id':42035,'label':'Kettle','image':9,'position':0,'itemtype':'product'}]}},"
                + "{'type':'linkblock','data':{'items':[{'link':'8102','label':'Brio','linktype':'manufacturer'},{'link':'https://a.example/'}]}},"
                + "{'type':'slideshow','data':{'items':[{'image':10,'label':'Front'},{'image':11}]}},"
                + "{'type':'routedetailsblock','data':{'items':[{'label':'Bar Kupfer','group':'routes','icon':'bar'}]}},"
                + "{'type':'trackingblock','data':{'category':'details','action':'product','label':'42035'}},"
                + "{'type':'textblock','data':'not an object'}]}}";

        CompetitionDetailsVO vo = (CompetitionDetailsVO) parse(page);
        assertEquals("Chair Dvor\u00e1k", vo.label);
        // In strict mode the three bad blocks are dropped and the rest keep the order they were
        // sent in. That leaves ten VOs, one per block type listed, so the indexes below shift
        // after the dropped imageblock.
        assertEquals(Arrays.asList(TextblockVO.class, ImageblockVO.class, LargeImageblockVO.class, AwardVO.class,
                ListblockVO.class, GridblockVO.class, LinkblockVO.class, SlideshowVO.class,
                RouteDetailsBlockVO.class, TrackingblockVO.class), classes(vo.content));

        TextblockVO text = (TextblockVO) vo.content.get(0);
        assertEquals(LinkType.ADDRESS, text.linktype);
        // The integer lat 52 comes back as the Double 52.0, so the extras keep JSON numbers as
        // doubles whether or not they have a fraction.
        assertEquals(52.0, text.linkextras.get("lat"));
        assertEquals(13.5, text.linkextras.get("lng"));
        assertEquals("Spout", ((ImageblockVO) vo.content.get(1)).copy);
        assertEquals(8, ((LargeImageblockVO) vo.content.get(2)).image);
        AwardVO award = (AwardVO) vo.content.get(3);
        assertEquals(AwardType.getById("bob"), award.award);
        assertEquals("Best of the Best", award.label);
        ListblockVO list = (ListblockVO) vo.content.get(4);
        assertEquals("Steel", list.items.get(0).copy);
        // An empty list item is still kept, and its label takes the literal text label.
        assertEquals("label", list.items.get(1).label);
        assertEquals(LinkType.PRODUCT_PD, ((GridblockVO) vo.content.get(5)).items.get(0).linktype);
        LinkblockVO links = (LinkblockVO) vo.content.get(6);
        assertEquals(LinkType.MANUFACTURER_PD, links.items.get(0).linktype);
        // A link item with only a link falls back to using the link as its label. Likewise, a
        // slideshow item without a label keeps its image 11.
        assertEquals("https://a.example/", links.items.get(1).label);
        assertEquals(11, ((SlideshowVO) vo.content.get(7)).items.get(1).image);
        RouteDetailsBlockVO stops = (RouteDetailsBlockVO) vo.content.get(8);
        assertEquals(MarkerGroup.ROUTES, stops.items.get(0).group);
        assertEquals(MarkerIcon.BAR, stops.items.get(0).icon);
        assertEquals("product", ((TrackingblockVO) vo.content.get(9)).action);

        // A developer device sees the broken and the unknown block as placeholders.
        DataParser.Mood = DataParser.MoodType.DEVELOPER;
        try {
            CompetitionDetailsVO developer = (CompetitionDetailsVO) parse(page);
            // In developer mode the missing-image imageblock and the unknown weather block become
            // InvalidContentVO placeholders at their own positions, 2 and 4. The string-data
            // textblock is still dropped, which gives 12 of the 13 blocks.
            assertEquals(12, developer.content.size());
            assertEquals("imageblock", ((InvalidContentVO) developer.content.get(2)).type);
            assertEquals("weather", ((InvalidContentVO) developer.content.get(4)).type);
        } finally {
            DataParser.Mood = DataParser.MoodType.STRICT;
        }
    }

    @Test
    public void listPositionsContinueFromTheOffset() {
        BaseSearchVO pins = (BaseSearchVO) parse("{'status':true,'type':'findpins','data':{'total':42,'offset':40,'items':["
                + "{'id':1,'label':'A','country':'Germany','region':'Essen','distance':'0.3 km','group':'products'},"
                + "{'id':2,'label':'B','country':'Germany','region':'Berlin','distance':'2.0 km','group':'events','icon':'cafe'}]}}");
        assertEquals(42, pins.total);
        // Positions run on from the answer's offset: offset 40 gives 40 and 41 to the two items.
        // The sublabel joins country and region with a comma, and the pin's distance string is
        // kept as sent.
        assertEquals(40, pins.items.get(0).position);
        assertEquals(41, pins.items.get(1).position);
        assertEquals("Germany, Berlin", pins.items.get(1).sublabel);
        assertEquals("2.0 km", ((PinSearchItemVO) pins.items.get(1)).dist);

        BaseSearchVO events = (BaseSearchVO) parse("{'status':true,'type':'findevents','data':{'total':3,'offset':2,'items':["
                + "{'id':3,'label':'C','country':'Germany','region':'Essen','group':'events','start':'2030-07-01 18:00:00','end':'2030-07-01 23:00:00'}]}}");
        // The events answer also numbers from its offset, here 2 for its one item.
        assertEquals(2, events.items.get(0).position);

        BaseSearchVO empty = (BaseSearchVO) parse("{'status':true,'type':'findpins','data':{'total':0,'offset':0}}");
        // An answer without an items member gives an empty list rather than null.
        assertEquals(0, empty.items.size());
    }

    // ------------------------------------------------------------------------------------------

    private static Object parse(String text) {
        // Every single quote is replaced, so the test texts cannot contain a real apostrophe. The
        // bytes go in as UTF-8, matching the charset named to transform.
        byte[] bytes = text.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
        return new DataTransformer(true).transform("", Object.class, "UTF-8", bytes, new AjaxStatus());
    }

    private static void assertFailure(FailureType type, String text) {
        // The answer text serves as the assertion message, so a failing line names its own input.
        assertEquals(text, type, ((FailureVO) parse(text)).getType());
    }

    /** What a screen's callback that expects the class gets for the transformer's result. */
    private static <T> Object deliver(Class<T> type, Object result) {
        // A one-element array holds the delivered value, because the anonymous callback cannot
        // assign a local variable. Both callbacks write to it, so the return value is whichever
        // one DataCallback chose.
        final Object[] got = new Object[1];
        new DataCallback<T>(type) {
            @Override
            public void successCallback(String url, T object, AjaxStatus status) {
                got[0] = object;
            }

            @Override
            public void failureCallback(String url, FailureVO object, AjaxStatus status) {
                got[0] = object;
            }
        }.callback("", result, new AjaxStatus());
        return got[0];
    }

    private static List<Class<?>> classes(List<Object> objects) {
        List<Class<?>> classes = new ArrayList<>();
        for (Object object : objects) {
            classes.add(object.getClass());
        }
        return classes;
    }
}
