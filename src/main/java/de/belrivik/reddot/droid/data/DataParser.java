/*
 * Turns JSON responses into value objects. parseJson first checks the envelope of status, type and
 * data. It then builds the method name parseJson_ plus the lowercased type and calls that public
 * parser by reflection, passing the data object. Any failure comes back as a FailureVO instead of
 * an exception, so callers tell success from failure by the class of the returned object. Page
 * parsers that carry a content array hand it to parseContent, which dispatches each block the same
 * way to a parseJson_content_ method and collects the results in order. The static Mood decides
 * how a block that fails to parse is handled, including whether it is kept as an InvalidContentVO.
 */
package de.belrivik.reddot.droid.data;

import de.belrivik.reddot.droid.award.AwardType;
import de.belrivik.reddot.droid.competition.CompetitionId;
import de.belrivik.reddot.droid.data.vo.CacheStateVO;
import de.belrivik.reddot.droid.data.vo.DebugVO;
import de.belrivik.reddot.droid.data.vo.FailureVO;
import de.belrivik.reddot.droid.data.vo.competition.CategorieVO;
import de.belrivik.reddot.droid.data.vo.competition.CategoriesVO;
import de.belrivik.reddot.droid.data.vo.competition.CompetitionDetailsVO;
import de.belrivik.reddot.droid.data.vo.competition.CompetitionItemVO;
import de.belrivik.reddot.droid.data.vo.competition.CompetitionItemsVO;
import de.belrivik.reddot.droid.data.vo.content.AwardVO;
import de.belrivik.reddot.droid.data.vo.content.GridblockItemVO;
import de.belrivik.reddot.droid.data.vo.content.GridblockVO;
import de.belrivik.reddot.droid.data.vo.content.ImageblockVO;
import de.belrivik.reddot.droid.data.vo.content.InvalidContentVO;
import de.belrivik.reddot.droid.data.vo.content.LargeImageblockVO;
import de.belrivik.reddot.droid.data.vo.content.LinkblockItemVO;
import de.belrivik.reddot.droid.data.vo.content.LinkblockVO;
import de.belrivik.reddot.droid.data.vo.content.ListblockItemVO;
import de.belrivik.reddot.droid.data.vo.content.ListblockVO;
import de.belrivik.reddot.droid.data.vo.content.RouteDetailsBlockVO;
import de.belrivik.reddot.droid.data.vo.content.RouteDetailsItemVO;
import de.belrivik.reddot.droid.data.vo.content.RouteDetailsVO;
import de.belrivik.reddot.droid.data.vo.content.TextblockVO;
import de.belrivik.reddot.droid.data.vo.content.TrackingblockVO;
import de.belrivik.reddot.droid.data.vo.device.DeviceVO;
import de.belrivik.reddot.droid.data.vo.device.DevicesVO;
import de.belrivik.reddot.droid.data.vo.map.BaseSearchVO;
import de.belrivik.reddot.droid.data.vo.map.BoundsVO;
import de.belrivik.reddot.droid.data.vo.map.ClusterItemVO;
import de.belrivik.reddot.droid.data.vo.map.EventSearchItemVO;
import de.belrivik.reddot.droid.data.vo.map.MarkerCountVO;
import de.belrivik.reddot.droid.data.vo.map.MarkerItemVO;
import de.belrivik.reddot.droid.data.vo.map.MarkersVO;
import de.belrivik.reddot.droid.data.vo.map.PinDetailsVO;
import de.belrivik.reddot.droid.data.vo.map.PinSearchItemVO;
import de.belrivik.reddot.droid.data.vo.map.RouteCategoryVO;
import de.belrivik.reddot.droid.data.vo.map.RouteVO;
import de.belrivik.reddot.droid.data.vo.map.RoutesVO;
import de.belrivik.reddot.droid.data.vo.menu.MenuGroupItemVO;
import de.belrivik.reddot.droid.data.vo.menu.MenuItemVO;
import de.belrivik.reddot.droid.data.vo.menu.MenuStructVO;
import de.belrivik.reddot.droid.data.vo.overview.OverviewItemVO;
import de.belrivik.reddot.droid.data.vo.overview.OverviewVO;
import de.belrivik.reddot.droid.data.vo.overview.SummaryVO;
import de.belrivik.reddot.droid.data.vo.search.SearchResultGroupItemVO;
import de.belrivik.reddot.droid.data.vo.search.SearchResultGroupVO;
import de.belrivik.reddot.droid.data.vo.search.SearchResultVO;
import de.belrivik.reddot.droid.data.vo.slideshow.SlideshowItemVO;
import de.belrivik.reddot.droid.data.vo.slideshow.SlideshowVO;
import de.belrivik.reddot.droid.data.vo.titlesofhonour.TitlesOfHonourVO;
import de.belrivik.reddot.droid.data.vo.tutorial.TutorialVO;
import de.belrivik.reddot.droid.data.vo.tutorial.TutorialsVO;
import de.belrivik.reddot.droid.data.vo.world.WorldItemVO;
import de.belrivik.reddot.droid.data.vo.world.WorldVO;
import de.belrivik.reddot.droid.link.LinkType;
import de.belrivik.reddot.droid.maps.MarkerGroup;
import de.belrivik.reddot.droid.maps.MarkerIcon;
import de.belrivik.reddot.droid.maps.MarkerSet;
import de.belrivik.reddot.droid.menu.MenuId;
import de.belrivik.reddot.droid.util.JsonHelper;
import de.belrivik.reddot.droid.util.Rog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {

    private static final String TAG = "REDDOT_DATA_PARSER";

// ------------------------------------------------------------------------- //
// private - check if we got a valid JSONObject
    private boolean isValid(JSONObject json) {
        // Only checks that the three keys exist. Their value types are checked later by
        // getBoolean, getString and getJSONObject in parseJson, which throw JSONException on a
        // mismatch.
        return json.has("status") && json.has("type") && json.has("data");
    }

    private boolean isContent(JSONObject json) {
        // A content block needs no status key, unlike a full response. parseContent skips a block
        // that lacks either key without any log entry.
        return json.has("data") && json.has("type");
    }


    /**
     * Controls how parseContent treats a block whose parser fails or is missing. Only in STRICT
     * can the catch branch rethrow. GENTLY logs and drops the block. DEVELOPER also logs, but
     * appends an InvalidContentVO placeholder holding the block's data and the exception.
     */
    public enum MoodType {
        STRICT,
        GENTLY,
        DEVELOPER
    }

    /**
     * Static and public, so one setting is shared by every DataParser instance and any caller can
     * change it at runtime. It is read again for each failing block, so a change takes effect on
     * the next failure.
     */
    public static MoodType Mood = MoodType.STRICT;

// ------------------------------------------------------------------------- //
// JsonParser
    public Object parseJson(JSONObject json) {
        // Checked before the try block, so a null response gets its own failure type instead of
        // ending in the general catch below with a NullPointerException from has().
        if (json == null) {
            return new FailureVO(FailureVO.FailureType.EMPTY_DATA);
        }
        try {
            if (isValid(json)) {
                new StringBuilder("JsonData").append(json);
                boolean status = json.getBoolean("status");
                String type = json.getString("type");
                // Read before status is checked, so a response whose data is not an object fails
                // with JSON_EXCEPTION even when status is false.
                JSONObject data = json.getJSONObject("data");
                if (status) {
                    // construct a method name for a modular parsing process
                    Class<?> c = DataParser.class;
                    // Example: type "FindPins" becomes parseJson_findpins. getMethod only finds
                    // public methods whose single parameter is exactly JSONObject, so a parser
                    // must be public and take that type to be reachable. An unknown type ends in
                    // NoSuchMethodException.
                    String methodName = "parseJson_" + type.toLowerCase();
                    // use reflection to find an method that knows how to parse this JSON type
                    Method method = c.getMethod(methodName, JSONObject.class);
                    new StringBuilder("Method  = ").append(method);
                    method.setAccessible(true);
                    // invoke method from this class with JSONObject data
                    return method.invoke(this, data);
                }
                // we got a status false
                return new FailureVO(FailureVO.FailureType.STATUS_FALSE);
            }
            // this is not a valid JSON result
            return new FailureVO(FailureVO.FailureType.INVALID_RESULT);
        } catch (JSONException e) {
            // Only exceptions from reading the envelope arrive here. A JSONException thrown inside
            // a parser is wrapped by Method.invoke in an InvocationTargetException, so it ends as
            // INVALID_PARSER_TYPE instead.
            return new FailureVO(FailureVO.FailureType.JSON_EXCEPTION);
        } catch (NoSuchMethodException e) {
            // we could not find a suited parser method
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // our method threw an exception
            new StringBuilder("InvocationTargetException: ").append(e.getTargetException().toString());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            // our method was not accessible
            e.printStackTrace();
        } catch (Exception e) {
            // something else is wrong
            e.printStackTrace();
        }
        // Every reflective or parser failure falls through to this one failure type. A missing
        // parser and a parser that threw therefore look the same to the caller; only the printed
        // stack traces tell them apart.
        return new FailureVO(FailureVO.FailureType.INVALID_PARSER_TYPE);
    }

    /**
     * Builds the content list block by block in array order. It skips entries without type and
     * data, entries whose data is not exactly a JSONObject and, outside DEVELOPER mood, blocks
     * with no matching parser. A null or empty array yields an empty list, never null. The list
     * mixes VO types, so consumers must check each element's class.
     */
    private ArrayList<Object> parseContent(JSONArray content) throws JSONException, InvocationTargetException, IllegalAccessException {
        ArrayList<Object> contentList = new ArrayList<>();
        Object contentObject;
        if (content == null || content.length() == 0) {
            return contentList;
        }
        for (int i = 0; i < content.length(); i++) {
            // An array entry that is not an object throws JSONException here, outside both try
            // blocks, so it aborts the whole list in every mood.
            JSONObject contentItem = content.getJSONObject(i);
            if (isContent(contentItem)) {
                String type = contentItem.getString("type");
                Object data = contentItem.get("data");
                // only JSONObject data is parsed, strings or arrays are skipped
                if (data.getClass() == JSONObject.class) {
                    Class<?> c = DataParser.class;
                    // Example: a block of type "TextBlock" is routed to
                    // parseJson_content_textblock. Top-level parsers such as parseJson_overview
                    // cannot be reached from here, because of the content_ infix.
                    String methodName = "parseJson_content_" + type.toLowerCase();
                    try {
                        // use reflection to find an method that knows how to parse this JSON type
                        Method method = c.getMethod(methodName, JSONObject.class);
                        new StringBuilder("Content_Method  = ").append(method);
                        method.setAccessible(true);
                        // invoke method here - for mood handling we wrap in try catch and continue/write some info
                        try {
                            // Each result is appended straight away, so the list keeps the source
                            // order of the blocks that parsed.
                            contentObject = method.invoke(this, data);
                            contentList.add(contentObject);
                        }
                        catch (Exception mustBeJsonException) {
                            // only JSON exceptions are rethrown, and only in strict mood
                            if ((mustBeJsonException instanceof JSONException) && Mood == MoodType.STRICT) {
                                throw (JSONException)mustBeJsonException;
                            }
                            // please note - in case of other exceptions the UI might
                            // not show the item that was intended for display.
                            Rog.e("TAG", "SOMETHING WENT WRONG BUT WE ARE IN A GENTLY PARSER MOOD!");
                            Rog.e("TAG", "SOMETHING WENT WRONG BUT WE ARE IN A GENTLY PARSER MOOD!!");
                            Rog.e("TAG", "SOMETHING WENT WRONG BUT WE ARE IN A GENTLY PARSER MOOD!!!");
                            if (Mood == MoodType.DEVELOPER) {
                                // keep the invalid data and the exception for display
                                if (data instanceof JSONObject) {
                                    // The placeholder stores the block pretty-printed with
                                    // two-space indentation, next to the type and the caught
                                    // exception.
                                    InvalidContentVO vo = new InvalidContentVO();
                                    vo.type = type;
                                    vo.invalidData = ((JSONObject) data).toString(2);
                                    vo.exception = mustBeJsonException;
                                    contentList.add(vo);
                                }
                            }
                        }
                    }
                    catch (NoSuchMethodException e) {
                        // parser did not match - if in developer mood display information on screen
                        if (Mood == MoodType.DEVELOPER && data instanceof JSONObject) {
                            // A missing parser yields a placeholder with null invalidData, which
                            // tells it apart from a parser that ran and failed. In the other moods
                            // the block is dropped without any log entry.
                            InvalidContentVO vo = new InvalidContentVO();
                            vo.type = type;
                            vo.invalidData = null;
                            vo.exception = e;
                            contentList.add(vo);
                        }
                    }
                }
            }
        }
        return contentList;
    }

// ------------------------------------------------------------------------- //
// concrete type based parsers

    public Object parseJson_slideshowhome(JSONObject json) throws JSONException {
        // A home slideshow response has the same shape as a slideshow content block, so this
        // top-level type reuses that parser and returns a SlideshowVO.
        return parseJson_content_slideshow(json);
    }

    public Object parseJson_searchresult(JSONObject json) throws JSONException {
        // The search array is required; an empty array gives a SearchResultVO with no groups. Each
        // element wraps its fields in a nested group object.
        SearchResultVO vo = new SearchResultVO();
        vo.groups = new ArrayList<>();

        JSONArray groups = json.getJSONArray("search");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject jsonGroup = groups.getJSONObject(i).getJSONObject("group");

            SearchResultGroupVO groupVO = new SearchResultGroupVO();

            groupVO.type = LinkType.getById(jsonGroup.getString("type"));
            groupVO.label = jsonGroup.getString("label");
            // The count is taken from the JSON as is, not from the number of groupitems, so it can
            // differ from groupitems.size(). For example, a count of 42 can come with only 5 items
            // listed.
            groupVO.count = jsonGroup.getInt("count");
            groupVO.groupitems = new ArrayList<>();

            JSONArray groupItemsJson = jsonGroup.getJSONArray("groupitems");
            for(int j = 0; j < groupItemsJson.length(); j++) {
                JSONObject groupItemJson = groupItemsJson.getJSONObject(j);
                SearchResultGroupItemVO itemVO = new SearchResultGroupItemVO();

                // Each group item needs an integer id and a label. A missing one throws, and then
                // the whole search result fails as INVALID_PARSER_TYPE.
                itemVO.id = groupItemJson.getInt("id");
                itemVO.label = groupItemJson.getString("label");

                groupVO.groupitems.add(itemVO);
            }


            groupVO.toString();
            vo.groups.add(groupVO);
        }

        return vo;
    }

// ---------------------------------------------------------------------------------- //
// categories - the list of all competitions
// ---------------------------------------------------------------------------------- //

    public Object parseJson_categoryoverview(JSONObject json) throws JSONException {
        // Builds two lists from one response: categories from the required items array and, when
        // griditems is present, the competition grid entries. Without griditems, competitionItems
        // stays an empty list, not null.
        CategoriesVO vo = new CategoriesVO();
        vo.items = new ArrayList<>();
        vo.competitionItems = new ArrayList<>();

        vo.competition = CompetitionId.getById(json.getString("competition"));

        // first parse categories
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject jsonItem = items.getJSONObject(i);
            CategorieVO voItem = new CategorieVO();
            voItem.id = jsonItem.getInt("id");
            voItem.label = jsonItem.getString("label");
            // A missing sublabel becomes the literal placeholder text instead of an empty string.
            voItem.sublabel = jsonItem.optString("sublabel", "missing sublabel");
            voItem.count = jsonItem.getInt("count");
            voItem.toString();
            vo.items.add(voItem);
        }

        // then competitionItems
        if (json.has("griditems")) {
            items = json.getJSONArray("griditems");
            for (int i = 0; i < items.length(); i++) {
                JSONObject jsonItem = items.getJSONObject(i);
                CompetitionItemVO voItem = new CompetitionItemVO();
                voItem.id = jsonItem.getInt("id");
                voItem.label = jsonItem.getString("label");
                voItem.image = jsonItem.getInt("image");
                voItem.position = jsonItem.getInt("position");
                // optString returns an empty string when award is absent, so award is never null.
                voItem.award = jsonItem.optString("award");
                voItem.toString();
                vo.competitionItems.add(voItem);
            }
        }

        return vo;
    }

// ---------------------------------------------------------------------------------- //
// categorypage - a single competitions page
// ---------------------------------------------------------------------------------- //

    public Object parseJson_categorypage(JSONObject json) throws JSONException {
        CompetitionItemsVO vo = new CompetitionItemsVO();
        vo.items = new ArrayList<>();
        // total is the overall count sent by the server, while items holds only the grid entries
        // in this response, so total may be larger than items.size().
        vo.total = json.getInt("total");
        JSONArray items = json.getJSONArray("griditems");
        for (int i = 0; i < items.length(); i++) {
            JSONObject jsonItem = items.getJSONObject(i);
            CompetitionItemVO voItem = new CompetitionItemVO();
            voItem.id = jsonItem.getInt("id");
            voItem.label = jsonItem.getString("label");
            voItem.image = jsonItem.getInt("image");
            voItem.position = jsonItem.getInt("position");
            voItem.award = jsonItem.optString("award");
            voItem.toString();
            vo.items.add(voItem);
        }

        return vo;
    }

// ---------------------------------------------------------------------------------- //
// reddotworld
// ---------------------------------------------------------------------------------- //

    public Object parseJson_reddotworld(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        WorldVO vo = new WorldVO();
        // Every world item may carry its own array of content blocks. These are parsed by
        // parseContent, so the Mood rules apply per item. A missing content key gives an empty
        // list, never null.
        vo.items = new ArrayList<>();

        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject jsonItem = items.getJSONObject(i);
            WorldItemVO voItem = new WorldItemVO();
            voItem.label = jsonItem.getString("label");
            voItem.sublabel = jsonItem.optString("sublabel");
            voItem.teaser = jsonItem.optString("teaser");
            voItem.teaserheadline = jsonItem.optString("teaserheadline");
            voItem.link = jsonItem.optString("link");
            // With linktype absent, optString passes an empty string to getById.
            voItem.linktype = LinkType.getById(jsonItem.optString("linktype"));
            if (jsonItem.has("content")) {
                JSONArray content = jsonItem.getJSONArray("content");
                voItem.content = parseContent(content);
            } else {
                voItem.content = new ArrayList<>();
            }
            voItem.toString();
            vo.items.add(voItem);
        }

        return vo;
    }

// ---------------------------------------------------------------------------------- //
// titlesofhonour
// ---------------------------------------------------------------------------------- //

    public Object parseJson_titlesofhonouroverview(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        TitlesOfHonourVO vo = new TitlesOfHonourVO();
        // label and sublabel are both required here. A missing one throws JSONException, which
        // parseJson reports as INVALID_PARSER_TYPE.
        vo.label = json.getString("label");
        vo.sublabel = json.getString("sublabel");
        if (json.has("content")) {
            JSONArray content = json.getJSONArray("content");
            vo.content = parseContent(content);
        } else {
            vo.content = new ArrayList<>();
        }

        vo.toString();
        return vo;
    }

// ---------------------------------------------------------------------------------- //
// overview //
// ---------------------------------------------------------------------------------- //

    public Object parseJson_overview(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        OverviewVO vo = new OverviewVO();
        vo.summary = new ArrayList<>();
        vo.items = new ArrayList<>();

        // total is required; description falls back to an empty string.
        vo.total = json.getInt("total");
        vo.description = json.optString("description", "");

        // summary
        if (json.has("summary")) {
            JSONObject summaryJSON = json.getJSONObject("summary");
            // Each key of the summary object becomes one SummaryVO, in the order the key iterator
            // yields them. A value that is not a number becomes count 0 through optInt. Example:
            // {"a":12} gives label a and count 12.
            Iterator<String> keys = summaryJSON.keys();
            while( keys.hasNext() ) {
                SummaryVO summaryVO = new SummaryVO();
                summaryVO.label = keys.next();
                summaryVO.count = summaryJSON.optInt(summaryVO.label, 0);
                vo.summary.add(summaryVO);
            }
        }
        // items
        JSONArray items = json.getJSONArray("overview");
        for (int i = 0; i < items.length(); i++) {
            JSONObject jsonItem = items.getJSONObject(i);
            OverviewItemVO voItem = new OverviewItemVO();
            voItem.id = jsonItem.getInt("id");
            voItem.label = jsonItem.getString("label");
            vo.items.add(voItem);
        }

        return vo;
    }


// ---------------------------------------------------------------------------------- //
// findpins //
// ---------------------------------------------------------------------------------- //

    public Object parseJson_findpins(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        BaseSearchVO vo = new BaseSearchVO();
        vo.total = 0;
        vo.items = new ArrayList<>();

        // total is the full hit count; offset is where this batch's first item sits within it.
        // Both are required, even when items is absent.
        vo.total = json.getInt("total");
        int offset = json.getInt("offset");

        if (json.has("items")) {
            JSONArray jsonItems = json.getJSONArray("items");
            for (int i = 0; i < jsonItems.length(); i++) {
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                PinSearchItemVO voItem = new PinSearchItemVO();

                voItem.id = jsonItem.getInt("id");
                voItem.label = jsonItem.getString("label");
                // country and region are both required and are joined with a comma and a space, so
                // "X" and "Y" give "X, Y".
                voItem.sublabel = jsonItem.getString("country") + ", " + jsonItem.getString("region");
                // The distance is kept as the string sent, with no numeric parsing.
                voItem.dist = jsonItem.getString("distance");
                voItem.group = MarkerGroup.getById(jsonItem.getString("group"));
                voItem.icon = MarkerIcon.getById(jsonItem.optString("icon"));
                // position is the item's index in the overall result. With offset 20, the third
                // item of this batch (i = 2) gets position 22.
                voItem.position = i + offset;

                vo.items.add(voItem);
            }
        }
        return vo;
    }

// ---------------------------------------------------------------------------------- //
// findevents //
// ---------------------------------------------------------------------------------- //

    public Object parseJson_findevents(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        // Same batch shape as findpins, but without a distance. The start and end values are kept
        // as the raw strings from the JSON.
        BaseSearchVO vo = new BaseSearchVO();
        vo.total = 0;
        vo.items = new ArrayList<>();

        vo.total = json.getInt("total");
        int offset = json.getInt("offset");

        if (json.has("items")) {
            JSONArray jsonItems = json.getJSONArray("items");
            for (int i = 0; i < jsonItems.length(); i++) {
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                EventSearchItemVO voItem = new EventSearchItemVO();

                voItem.id = jsonItem.getInt("id");
                voItem.label = jsonItem.getString("label");
                voItem.sublabel = jsonItem.getString("country") + ", " + jsonItem.getString("region");
                voItem.group = MarkerGroup.getById(jsonItem.getString("group"));
                voItem.icon = MarkerIcon.getById(jsonItem.optString("icon"));
                voItem.start = jsonItem.getString("start");
                voItem.end = jsonItem.getString("end");
                // Same position rule as findpins: the batch index plus offset.
                voItem.position = i + offset;

                vo.items.add(voItem);
            }
        }
        new StringBuilder("completed parsing: ").append(vo.items);
        return vo;
    }

// ---------------------------------------------------------------------------------- //
// findlocations //
// ---------------------------------------------------------------------------------- //

    public Object parseJson_findlocations(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        // One response can carry routes, clusters and markers, each optional. items and clusters
        // start as empty lists so they are never null.
        MarkersVO vo = new MarkersVO();
        vo.items = new ArrayList<>();
        vo.clusters = new ArrayList<>();

        // we need to know the way of marker data transfer here
        vo.markerSet = MarkerSet.getById(json.getString("set"));
        vo.initialSearch = false;
        // initialSearch becomes true only when searchtype is present and equals initial in any
        // letter case, such as "Initial". Any other value or a missing key keeps it false.
        if (json.has("searchtype") && json.getString("searchtype").equalsIgnoreCase("initial")) {
            vo.initialSearch = true;
        }

        // parse routes
        vo.routes = parseRouteArray(json);

        if (json.has("clusters")) {
            JSONArray clusters = json.getJSONArray("clusters");
            for (int i = 0; i < clusters.length(); i++) {
                JSONObject jsonCluster = clusters.getJSONObject(i);
                ClusterItemVO voCluster = new ClusterItemVO();
                // The JSON uses the key lon, while the VO field is lng.
                voCluster.lng = jsonCluster.getDouble("lon");
                voCluster.lat = jsonCluster.getDouble("lat");
                voCluster.markerCount = new HashMap<>();
                JSONObject markerCountJson = jsonCluster.getJSONObject("markercount");
                Iterator<String> keys = markerCountJson.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    Integer value =  markerCountJson.getInt(key);
                    // size adds up the per-group counts, so markercount {"a":3,"b":4} adds 7.
                    voCluster.size += value;
                    // If two keys resolve to the same MarkerGroup, the map keeps the later count
                    // while size still includes both.
                    voCluster.markerCount.put(MarkerGroup.getById(key), value);
                }
                new StringBuilder("Cluster: ").append(voCluster);
                vo.clusters.add(voCluster);
            }
        }

        // marker output depends on the marker set
        if (json.has("items")) {
            new StringBuilder("MarkerSet: ").append(vo.markerSet);
            // MarkerSet.FAST_DATA - items are plain marker indices
            if (vo.markerSet == MarkerSet.FAST_DATA) {
                JSONArray items = json.getJSONArray("items");
                // The array is sized from items, so slot i holds the i-th index as sent. A
                // non-integer entry throws JSONException. In this branch the items list stays
                // empty.
                vo.markerIndices = new Integer[items.length()];
                for (int i = 0; i < items.length(); i++) {
                    vo.markerIndices[i] = items.getInt(i);
                }
            }
            // any other set - items are full marker objects
            else {
                // markerIndices is not assigned in this branch, so consumers must choose between
                // items and markerIndices by markerSet.
                JSONArray items = json.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject jsonItem = items.getJSONObject(i);
                    MarkerItemVO voItem = new MarkerItemVO();
                    voItem.id = jsonItem.getInt("id");
                    voItem.group = MarkerGroup.getById(jsonItem.optString("group"));
                    voItem.icon = MarkerIcon.getById(jsonItem.optString("icon"));
                    voItem.lat = jsonItem.getDouble("lat");
                    voItem.lng = jsonItem.getDouble("lon");
                    vo.items.add(voItem);
                }
            }
        } else {
            // With no items key, markerIndices becomes an empty array and items stays empty,
            // whatever the set.
            vo.markerIndices = new Integer[0];
        }
        return vo;
    }

// ---------------------------------------------------------------------------------- //
// findbounds //
// ---------------------------------------------------------------------------------- //

    public Object parseJson_findbounds(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        // bounds is a required nested object. Its minLon and maxLon keys fill the Lng fields.
        JSONObject jsonBounds = json.getJSONObject("bounds");
        BoundsVO vo = new BoundsVO();
        vo.minLat = jsonBounds.getDouble("minLat");
        vo.minLng = jsonBounds.getDouble("minLon");
        vo.maxLat = jsonBounds.getDouble("maxLat");
        vo.maxLng = jsonBounds.getDouble("maxLon");
        new StringBuilder("Bounds: ").append(vo);
        return vo;
    }

// ---------------------------------------------------------------------------------- //
// findcount //
// ---------------------------------------------------------------------------------- //

    public Object parseJson_findcount(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        MarkerCountVO vo = new MarkerCountVO();
        // count is required; a missing or non-numeric value fails the whole response.
        vo.count = json.getInt("count");
        new StringBuilder("Count: ").append(vo);
        return vo;
    }

// ---------------------------------------------------------------------------------- //
// designerroutes //
// ---------------------------------------------------------------------------------- //
    public Object parseJson_designerroutes(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        // Routes and their categories come from the same data object. Both helpers return empty
        // lists when their key is missing.
        RoutesVO vo = new RoutesVO();

        // routes
        vo.routes = parseRouteArray(json);

        // categories information
        vo.categories = parseCategoryArray(json);

        return vo;
    }

    private ArrayList<RouteVO> parseRouteArray(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        // Shared by findlocations and designerroutes. Returns an empty list when routes is absent.
        // Each route needs id, label and markers; markers becomes an Integer array in source
        // order.
        ArrayList<RouteVO> routes = new ArrayList<>();

        if (json.has("routes")) {
            JSONArray routesJson = json.getJSONArray("routes");
            for (int i = 0; i < routesJson.length(); i++) {
                JSONObject oneRoute = routesJson.getJSONObject(i);
                RouteVO routeVO = new RouteVO();
                // set given properties
                routeVO.id = oneRoute.getInt("id");
                routeVO.label = oneRoute.getString("label");
                routeVO.sublabel = oneRoute.optString("sublabel", "");
                // subtracting 0x1000000 from an RRGGBB value sets a full alpha channel
                if (oneRoute.has("color")) {
                    // Example: color 16711680 (0xFF0000) minus 16777216 gives -65536, which is
                    // 0xFFFF0000 as a 32-bit int.
                    routeVO.color = oneRoute.getInt("color") - 16777216;
                } else {
                    // Without a color key the route gets all 32 bits set, which equals -1.
                    routeVO.color = 0xFFFFFFFF;
                }
                JSONArray markers = oneRoute.getJSONArray("markers");
                routeVO.markers = new Integer[markers.length()];

                for (int j = 0; j < markers.length(); j++) {
                    routeVO.markers[j] = markers.getInt(j);
                }


                new StringBuilder("RouteVO markers: ").append(routeVO.toString());

                routes.add(routeVO);
            }
        }
        return routes;
    }

    public ArrayList<RouteCategoryVO> parseCategoryArray(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        // Public but not named parseJson_, so the reflective dispatch never picks it;
        // designerroutes calls it directly. route_ids is copied as given and is not checked
        // against the parsed routes.
        ArrayList<RouteCategoryVO> categories = new ArrayList<>();

        if (json.has("categories")) {
            JSONArray categoriesJson = json.getJSONArray("categories");

            for (int i = 0; i < categoriesJson.length(); i++) {
                JSONObject oneRouteCategory = categoriesJson.getJSONObject(i);
                RouteCategoryVO categoryVO = new RouteCategoryVO();
                // set given properties
                categoryVO.id = oneRouteCategory.getInt("id");
                categoryVO.label = oneRouteCategory.getString("label");
                // subtracting 0x1000000 from an RRGGBB value sets a full alpha channel
                if (oneRouteCategory.has("color")) {
                    // Example: 0x00FF00 (65280) minus 16777216 gives -16711936, which is
                    // 0xFF00FF00.
                    categoryVO.color = oneRouteCategory.getInt("color") - 16777216;
                } else {
                    categoryVO.color = 0xFFFFFFFF;
                }

                JSONArray routeIds = oneRouteCategory.getJSONArray("route_ids");
                categoryVO.routeIds = new ArrayList<Integer>();
                for (int j = 0; j < routeIds.length(); j++) {
                    categoryVO.routeIds.add(routeIds.getInt(j));
                }

                new StringBuilder("CategoriesVO catgoryIds: ").append(categoryVO.toString());


                categories.add(categoryVO);
            }
        }

        return categories;
    }

// ---------------------------------------------------------------------------------- //
// debug
// ---------------------------------------------------------------------------------- //

    public Object parseJson_debug(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        // Has the same label, sublabel and content shape as the other detail pages, and only label
        // is required.
        DebugVO vo = new DebugVO();
        vo.label = json.getString("label");
        vo.sublabel = json.optString("sublabel", "");
        if (json.has("content")) {
            JSONArray content = json.getJSONArray("content");
            vo.content = parseContent(content);
        } else {
            vo.content = new ArrayList<>();
        }

        return vo;
    }

// ---------------------------------------------------------------------------------- //
// menu
// ---------------------------------------------------------------------------------- //

    public Object parseJson_menu(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        MenuStructVO vo = new MenuStructVO();
        // groups and each group's items are optional and give empty lists. Within a group, each
        // item needs an id and a label, and hidden defaults to false.
        vo.groups = new ArrayList<>();

        if (json.has("groups")) {
            JSONArray groups = json.getJSONArray("groups");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject jsonGroup = groups.getJSONObject(i);
                MenuGroupItemVO groupVO = new MenuGroupItemVO();
                // The group is added before its fields are read, but a JSONException from its
                // label still leaves this method, so no partly filled menu is returned.
                vo.groups.add(groupVO);
                groupVO.label = jsonGroup.getString("label");
                groupVO.items = new ArrayList<>();

                if (jsonGroup.has("items")) {
                    JSONArray jsonItems = jsonGroup.getJSONArray("items");
                    for (int j = 0; j < jsonItems.length(); j++) {
                        JSONObject jsonItem = jsonItems.getJSONObject(j);
                        MenuItemVO itemVO = new MenuItemVO();
                        itemVO.id = MenuId.getById(jsonItem.getString("id"));
                        itemVO.label = jsonItem.getString("label");
                        itemVO.hidden = jsonItem.optBoolean("hidden", false);
                        groupVO.items.add(itemVO);
                    }
                }
            }
        }

        return vo;
    }


// ---------------------------------------------------------------------------------- //
// devices
// ---------------------------------------------------------------------------------- //

    public Object parseJson_devices(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        DevicesVO vo = new DevicesVO();
        // Only id is required per device. Every other field has a fallback, so an entry with just
        // an id still yields a fully filled DeviceVO.
        vo.devices = new ArrayList<>();

        if (json.has("devices")) {
            JSONArray jsonDevices = json.getJSONArray("devices");
            for (int i = 0; i < jsonDevices.length(); i++) {
                JSONObject jsonDevice = jsonDevices.getJSONObject(i);
                DeviceVO deviceVO = new DeviceVO();
                deviceVO.id = jsonDevice.getString("id");
                deviceVO.owner = jsonDevice.optString("owner", "Unknown device owner");
                deviceVO.label = jsonDevice.optString("label", "Unknown device label");
                deviceVO.activity = jsonDevice.optString("activity", "de.belrivik.reddot.droid.MainActivity");
                deviceVO.openMenuId = jsonDevice.optString("openMenuId", "home");
                deviceVO.launchDelay = jsonDevice.optInt("launchDelay", 1500);
                deviceVO.year = jsonDevice.optInt("year", 0);

                deviceVO.forceCacheTimestamp = jsonDevice.optInt("forceCacheTimestamp", -1);
                deviceVO.cacheBusting = jsonDevice.optBoolean("cacheBusting", false);
                deviceVO.forceTutorial = jsonDevice.optBoolean("forceTutorial", false);

                vo.devices.add(deviceVO);
            }
        }

        return vo;
    }

// ---------------------------------------------------------------------------------- //
// tutorial
// ---------------------------------------------------------------------------------- //

    public Object parseJson_tutorial(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        TutorialsVO vo = new TutorialsVO();
        // Each page needs copy and an integer image. Pages keep their array order, and a missing
        // pages key gives an empty list.
        vo.tutorials = new ArrayList<>();

        if (json.has("pages")) {
            JSONArray pages = json.getJSONArray("pages");
            for (int i = 0; i < pages.length(); i++) {
                JSONObject jsonPage = pages.getJSONObject(i);
                TutorialVO tutorialVO = new TutorialVO();
                tutorialVO.copy = jsonPage.getString("copy");
                tutorialVO.image = jsonPage.getInt("image");
                vo.tutorials.add(tutorialVO);
            }
        }

        return vo;
    }

// ---------------------------------------------------------------------------------- //
// pin details
// ---------------------------------------------------------------------------------- //

    public Object parseJson_pindetails(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        // Accepts the details either nested under pinDetails or directly in data. When the key is
        // present, the nested object replaces json for all reads below.
        if (json.has("pinDetails")) {
            json = json.getJSONObject("pinDetails");
        }

        PinDetailsVO vo = new PinDetailsVO();
        vo.id = json.getInt("id");
        vo.label = json.getString("label");
        vo.sublabel = json.optString("sublabel", "");
        // With a null fallback, routelabel and routesublabel stay null when absent, unlike
        // sublabel, which falls back to an empty string.
        vo.routelabel = json.optString("routelabel", null);
        vo.routesublabel = json.optString("routesublabel", null);
        if (json.has("content")) {
            JSONArray content = json.getJSONArray("content");
            vo.content = parseContent(content);
        } else {
            vo.content = new ArrayList<>();
        }

        return vo;
    }

// ---------------------------------------------------------------------------------- //
// portraits
// ---------------------------------------------------------------------------------- //

    public Object parseJson_designerportrait(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        // Each of these type-named methods exists so that the reflective lookup in parseJson finds
        // a method for its type string. All of them return the same CompetitionDetailsVO shape.
        return parseJson_competitiondetails(json);
    }

    public Object parseJson_juryportrait(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        return parseJson_competitiondetails(json);
    }

    public Object parseJson_vipportrait(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        return parseJson_competitiondetails(json);
    }
// ---------------------------------------------------------------------------------- //
// competition details
// ---------------------------------------------------------------------------------- //

    public Object parseJson_product_details(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        // Example: type "Product_Details" lowercases to parseJson_product_details and lands in
        // parseJson_competitiondetails, just like the portraits above.
        return parseJson_competitiondetails(json);
    }

    public Object parseJson_project_details(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        return parseJson_competitiondetails(json);
    }

    public Object parseJson_manufacturer_details(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        return parseJson_competitiondetails(json);
    }

    public Object parseJson_designer_cd_details(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        return parseJson_competitiondetails(json);
    }

    public Object parseJson_designer_pd_details(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        return parseJson_competitiondetails(json);
    }

    public Object parseJson_client_cd_details(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        return parseJson_competitiondetails(json);
    }

    public Object parseJson_client_pd_details(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        return parseJson_competitiondetails(json);
    }

    public Object parseJson_titleofhonour_details(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        return parseJson_competitiondetails(json);
    }

    public Object parseJson_concept_details(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        return parseJson_competitiondetails(json);
    }

    public Object parseJson_designstudio_dc_details(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        return parseJson_competitiondetails(json);
    }

    public Object parseJson_company_dc_details(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        return parseJson_competitiondetails(json);
    }

    public Object parseJson_designer_dc_details(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        return parseJson_competitiondetails(json);
    }

    public Object parseJson_institution_dc_details(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        return parseJson_competitiondetails(json);
    }


    public Object parseJson_competitiondetails(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        // label is required; sublabel and category fall back to empty strings, and content to an
        // empty list.
        CompetitionDetailsVO vo = new CompetitionDetailsVO();

        vo.label = json.getString("label");
        vo.sublabel = json.optString("sublabel", "");
        vo.category = json.optString("category");

        // normal content
        if (json.has("content")) {
            JSONArray content = json.getJSONArray("content");
            vo.content = parseContent(content);
        } else {
            vo.content = new ArrayList<>();
        }

        return vo;
    }

// ---------------------------------------------------------------------------------- //
// cachestate
// ---------------------------------------------------------------------------------- //
    public Object parseJson_cachestate(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        CacheStateVO vo = new CacheStateVO();
        // refreshIfOlderThan is required and read as an int. A missing key makes parseJson return
        // INVALID_PARSER_TYPE for the whole response.
        vo.refreshIfOlderThan = json.getInt("refreshIfOlderThan");

        return vo;
    }


// ---------------------------------------------------------------------------------- //
// tracking -> special content parser
// ---------------------------------------------------------------------------------- //

    public TrackingblockVO parseJson_content_trackingblock(JSONObject json) throws JSONException {
        // Reached through parseContent for blocks of type trackingblock. category, action and
        // label are all required, so a block missing one fails and is handled by the Mood rules.
        TrackingblockVO vo = new TrackingblockVO();
        vo.category = json.getString("category");
        vo.action = json.getString("action");
        vo.label = json.getString("label");

        return vo;
    }

// ---------------------------------------------------------------------------------- //
// route details
// ---------------------------------------------------------------------------------- //

    public Object parseJson_designerroutedetails(JSONObject json) throws JSONException, InvocationTargetException, IllegalAccessException {
        // label is required. The route's blocks, such as routedetailsblock, arrive through content
        // and are parsed by parseContent.
        RouteDetailsVO vo = new RouteDetailsVO();
        vo.label = json.getString("label");
        vo.sublabel = json.optString("sublabel", "");
        if (json.has("content")) {
            JSONArray content = json.getJSONArray("content");
            vo.content = parseContent(content);
        } else {
            vo.content = new ArrayList<>();
        }

        return vo;
    }

    public RouteDetailsBlockVO parseJson_content_routedetailsblock(JSONObject json) throws JSONException {
        // items is required, while every item field is optional. An absent group or icon passes an
        // empty string to getById.
        RouteDetailsBlockVO vo = new RouteDetailsBlockVO();
        vo.label = json.optString("label");
        vo.sublabel = json.optString("sublabel");
        vo.items = new ArrayList<>();


        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject jsonItem = items.getJSONObject(i);
            RouteDetailsItemVO voItem = new RouteDetailsItemVO();
            voItem.label = jsonItem.optString("label");
            voItem.sublabel = jsonItem.optString("sublabel");
            voItem.group = MarkerGroup.getById(jsonItem.optString("group"));
            voItem.icon = MarkerIcon.getById(jsonItem.optString("icon"));
            vo.items.add(voItem);
        }

        return vo;
    }

// ---------------------------------------------------------------------------------- //
// textblock
// ---------------------------------------------------------------------------------- //

    public TextblockVO parseJson_content_textblock(JSONObject json) throws JSONException {
        // Every text field is optional and defaults to an empty string. linkextras is only
        // assigned when present; otherwise the field keeps the VO's default.
        TextblockVO vo = new TextblockVO();
        vo.label = json.optString("label");
        vo.sublabel = json.optString("sublabel");
        vo.copy = json.optString("copy");
        vo.link = json.optString("link");
        vo.linktype = LinkType.getById(json.optString("linktype"));
        if (json.has("linkextras")) {
            vo.linkextras = JsonHelper.getMap(json, "linkextras");
        }

        return vo;
    }

// ---------------------------------------------------------------------------------- //
// imageblock
// ---------------------------------------------------------------------------------- //

    public ImageblockVO parseJson_content_imageblock(JSONObject json) throws JSONException {
        ImageblockVO vo = new ImageblockVO();
        // image is the only required field and must be an integer; the text and link fields
        // default to empty strings.
        vo.image = json.getInt("image");
        vo.label = json.optString("label");
        vo.sublabel = json.optString("sublabel");
        vo.copy = json.optString("copy");
        vo.link = json.optString("link");
        vo.linktype = LinkType.getById(json.optString("linktype"));

        return vo;
    }

// ---------------------------------------------------------------------------------- //
// largeimageblock
// ---------------------------------------------------------------------------------- //

    public LargeImageblockVO parseJson_content_largeimageblock(JSONObject json) throws JSONException {
        LargeImageblockVO vo = new LargeImageblockVO();
        // image is required and must be an integer; label and link default to empty strings.
        vo.image = json.getInt("image");
        vo.label = json.optString("label");
        vo.link = json.optString("link");
        vo.linktype = LinkType.getById(json.optString("linktype"));

        return vo;
    }

// ---------------------------------------------------------------------------------- //
// award
// ---------------------------------------------------------------------------------- //

    public AwardVO parseJson_content_award(JSONObject json) throws JSONException {
        AwardVO vo = new AwardVO();
        // year is required. image defaults to -1 when absent, and label to the text no award.
        vo.image = json.optInt("image", -1);
        vo.year = json.getInt("year");
        vo.award = AwardType.getById(json.optString("type"));
        vo.label = json.optString("label", "no award");

        return vo;
    }

// ---------------------------------------------------------------------------------- //
// listblock
// ---------------------------------------------------------------------------------- //

    public ListblockVO parseJson_content_listblock(JSONObject json) throws JSONException {
        ListblockVO vo = new ListblockVO();
        vo.items = new ArrayList<>();
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject jsonItem = items.getJSONObject(i);
            ListblockItemVO voItem = new ListblockItemVO();
            // A missing label or copy falls back to the literal words label and copy, not to an
            // empty string.
            voItem.label = jsonItem.optString("label", "label");
            voItem.copy = jsonItem.optString("copy", "copy");
            vo.items.add(voItem);
        }

        return vo;
    }

// ---------------------------------------------------------------------------------- //
// gridblock
// ---------------------------------------------------------------------------------- //

    public GridblockVO parseJson_content_gridblock(JSONObject json) throws JSONException {
        GridblockVO vo = new GridblockVO();
        vo.items = new ArrayList<>();
        // The items are read from griditems, and each item's link type is read from itemtype
        // rather than from linktype as in the other blocks.
        JSONArray items = json.getJSONArray("griditems");
        for (int i = 0; i < items.length(); i++) {
            JSONObject jsonItem = items.getJSONObject(i);
            GridblockItemVO voItem = new GridblockItemVO();
            voItem.id = jsonItem.getInt("id");
            voItem.label = jsonItem.getString("label");
            voItem.image = jsonItem.getInt("image");
            voItem.position = jsonItem.getInt("position");
            voItem.linktype = LinkType.getById(jsonItem.optString("itemtype"));

            vo.items.add(voItem);
        }

        return vo;
    }

// ---------------------------------------------------------------------------------- //
// linkblock
// ---------------------------------------------------------------------------------- //

    public LinkblockVO parseJson_content_linkblock(JSONObject json) throws JSONException {
        LinkblockVO vo = new LinkblockVO();
        vo.items = new ArrayList<>();
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject jsonItem = items.getJSONObject(i);
            LinkblockItemVO voItem = new LinkblockItemVO();
            // link is required and is read first, because a missing label falls back to it.
            voItem.link = jsonItem.getString("link");
            voItem.label = jsonItem.optString("label", voItem.link);
            voItem.linktype = LinkType.getById(jsonItem.optString("linktype"));
            vo.items.add(voItem);
        }

        return vo;
    }


// ---------------------------------------------------------------------------------- //
// slideshow
// ---------------------------------------------------------------------------------- //

    public SlideshowVO parseJson_content_slideshow(JSONObject json) throws JSONException {
        // Used both for slideshow content blocks and, through parseJson_slideshowhome, for the
        // home slideshow response. Each slide needs an integer image, and every text field
        // defaults to an empty string.
        SlideshowVO vo = new SlideshowVO();
        vo.items = new ArrayList<>();
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject jsonItem = items.getJSONObject(i);
            SlideshowItemVO voItem = new SlideshowItemVO();
            voItem.image = jsonItem.getInt("image");
            voItem.label = jsonItem.optString("label");
            voItem.sublabel = jsonItem.optString("sublabel");
            voItem.caption = jsonItem.optString("caption");
            voItem.link = jsonItem.optString("link");
            voItem.linktype = LinkType.getById(jsonItem.optString("linktype"));
            voItem.toString();
            vo.items.add(voItem);
        }
        return vo;
    }
}
