/*
 * A stand-in for the app's content server, written for this project: no code of the real server
 * is known. It answers every request type the app sends, computed from an invented data file
 * (stubs/awardservice/content.json), on 127.0.0.1 port 80. The app reaches it under its own host
 * name through the JVM setting -Djdk.net.hosts.file.
 */
package awardservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests are JSON bodies POSTed to any path; the body's "type" picks the answer, the URL query
 * and Content-Type are ignored. Answers are {"status", "type", "data"} in UTF-8, or PNG bytes for
 * "image". Texts in the data file are plain strings or {"en": ..., "de": ...}; a request language
 * starting with "de" gets the German ones.
 */
public class ContentServer {

  private static boolean sStarted;

  /** The data file with English and with German texts. */
  private static JSONObject sEnglish, sGerman;

  /**
   * Starts the server once per class loader. If the port is taken, another class loader of this
   * JVM serves already, and this call carries on.
   */
  public static synchronized void start() {
    if (sStarted) {
      return;
    }
    try {
      String text = new String(Files.readAllBytes(Paths.get(System.getProperty("awardservice.data",
          "stubs/awardservice/content.json"))), StandardCharsets.UTF_8);
      sEnglish = (JSONObject) localize(new JSONObject(text), "en");
      sGerman = (JSONObject) localize(new JSONObject(text), "de");
      int port = Integer.getInteger("awardservice.port", 80);
      HttpServer server = HttpServer.create(
          new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
      server.createContext("/", ContentServer::handle);
      server.start();
    } catch (BindException e) {
      // Served by the server of another class loader.
    } catch (IOException | JSONException e) {
      throw new IllegalStateException("content server failed to start", e);
    }
    sStarted = true;
  }

  public static void main(String[] args) {
    start();
    System.out.println("content server on 127.0.0.1:" + Integer.getInteger("awardservice.port", 80));
  }

  private static Object localize(Object value, String language) throws JSONException {
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      for (int i = 0; i < array.length(); i++) {
        array.put(i, localize(array.get(i), language));
      }
    } else if (value instanceof JSONObject) {
      JSONObject object = (JSONObject) value;
      if (object.length() == 2 && object.has("en") && object.has("de")) {
        return object.get(language);
      }
      for (String key : keys(object)) {
        object.put(key, localize(object.get(key), language));
      }
    }
    return value;
  }

  private static void handle(HttpExchange exchange) throws IOException {
    byte[] out;
    int code;
    try {
      JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
          StandardCharsets.UTF_8));
      JSONObject data = body.optJSONObject("data");
      data = data == null ? new JSONObject() : data;
      JSONObject content = body.optString("language").startsWith("de") ? sGerman : sEnglish;
      String type = body.optString("type").toLowerCase(Locale.ROOT);
      if (type.equals("image")) {
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        out = data.optInt("imageId", -1) < 0 ? null : png(content, data);
      } else {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        out = answer(type, data, content).toString().getBytes(StandardCharsets.UTF_8);
      }
      code = out == null ? 404 : 200;
    } catch (JSONException | RuntimeException e) {
      out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
      code = 400;
    }
    exchange.sendResponseHeaders(code, out == null ? -1 : out.length);
    if (out != null) {
      exchange.getResponseBody().write(out);
    }
    exchange.close();
  }

  private static JSONObject answer(String type, JSONObject q, JSONObject d) throws JSONException {
    switch (type) {
      case "cachestate":
        return ok(type, new JSONObject().put("refreshIfOlderThan", d.getLong("refreshIfOlderThan")));
      case "slideshowhome":
        return ok(type, new JSONObject().put("items", d.getJSONArray("slideshowHome")));
      case "reddotworld":
        return ok(type, new JSONObject().put("items", d.getJSONArray("world")));
      case "titlesofhonouroverview":
        return ok(type, d.getJSONObject("titlesOfHonour"));
      case "tutorial":
        return ok(type, new JSONObject().put("pages", d.getJSONArray("tutorial")));
      case "categoryoverview":
      case "categorypage":
        return category(type, q, d);
      case "overview":
        return overview(q, d);
      case "search":
        return search(q, d, "all");
      case "searchproductdesign":
        return search(q, d, "pd");
      case "searchcommunicationdesign":
        return search(q, d, "cd");
      case "searchdesignconcept":
        return search(q, d, "dc");
      case "productdetails":
        return details(d, "product", q.optInt("productId"), "product_details");
      case "workdetails":
        return details(d, "project", q.optInt("workId"), "project_details");
      case "manufacturerdetails":
        return details(d, "manufacturer", q.optInt("manufacturerId"), "manufacturer_details");
      case "designerdetails":
        return designerDetails(q, d);
      case "linkdetails":
        return details(d, q.optString("type"), q.optInt("id"),
            q.optString("type").toLowerCase(Locale.ROOT) + "_details");
      case "designerportrait":
        return details(d, "portrait", q.optInt("portraitId"), type);
      case "juryportrait":
        return details(d, "juryPortrait", q.optInt("portraitId"), type);
      case "vipportrait":
        return details(d, "vipPortrait", q.optInt("portraitId"), type);
      case "pindetails":
        return pinDetails(q, d);
      case "findpins":
      case "findevents":
        return findList(type, q, d);
      case "findlocations":
        return findLocations(q, d);
      case "findbounds":
        return findBounds(q, d);
      case "findcount":
        return ok(type, new JSONObject().put("count", d.getJSONArray("markers").length()));
      case "designerroutes":
        return ok(type, new JSONObject().put("routes", routes(d, null))
            .put("categories", d.getJSONArray("routeCategories")));
      case "designerroutedetails":
        return routeDetails(q, d);
      default:
        return fail(type);
    }
  }

  private static JSONObject ok(String type, JSONObject data) throws JSONException {
    return new JSONObject().put("status", true).put("type", type).put("data", data);
  }

  private static JSONObject fail(String type) throws JSONException {
    return new JSONObject().put("status", false).put("type", type).put("data", new JSONObject());
  }

  // ---------------------------------------------------------------- competitions and details

  /** The entries of one details kind (a link type id such as "product"), in file order. */
  private static JSONArray entries(JSONObject d, String kind) throws JSONException {
    for (String key : keys(d.getJSONObject("details"))) {
      if (key.equalsIgnoreCase(kind)) {
        return d.getJSONObject("details").getJSONArray(key);
      }
    }
    return new JSONArray();
  }

  private static JSONObject designerDetails(JSONObject q, JSONObject d) throws JSONException {
    for (String kind : new String[] {"designer_pd", "designer_cd", "designer_dc"}) {
      if (byId(entries(d, kind), q.optInt("designerId")) != null) {
        return details(d, kind, q.optInt("designerId"), kind + "_details");
      }
    }
    return fail("designerdetails");
  }

  /**
   * An entry with an image starts with a slideshow of it; one with an award ends with an award
   * block, the way the app finds bookmark image and sublabel.
   */
  private static JSONObject details(JSONObject d, String kind, int id, String answerType)
      throws JSONException {
    JSONObject entry = byId(entries(d, kind), id);
    if (entry == null) {
      return fail(answerType);
    }
    JSONArray content = new JSONArray();
    if (entry.has("image")) {
      content.put(block("slideshow", new JSONObject().put("items", new JSONArray()
          .put(new JSONObject().put("image", entry.getInt("image")).put("label", entry.get("label"))))));
    }
    for (JSONObject block : list(entry.optJSONArray("content"))) {
      content.put(block);
    }
    if (entry.has("award")) {
      JSONObject award = d.getJSONObject("awards").getJSONObject(entry.getString("award"));
      content.put(block("award", new JSONObject().put("year", d.getInt("year"))
          .put("type", entry.getString("award")).put("image", award.getInt("image"))
          .put("label", award.getString("label"))));
    }
    return ok(answerType, pick(entry, "label", "sublabel", "category").put("content", content));
  }

  private static JSONObject block(String type, JSONObject data) throws JSONException {
    return new JSONObject().put("type", type).put("data", data);
  }

  private static JSONObject gridItem(JSONObject d, JSONObject entry, int position)
      throws JSONException {
    String award = entry.has("award")
        ? d.getJSONObject("awards").getJSONObject(entry.getString("award")).getString("label") : "";
    return pick(entry, "id", "label", "image").put("position", position).put("award", award);
  }

  /**
   * categoryOverview lists the categories of a competition with their entry counts (and, with
   * preload, all its entries as grid items); categoryPage pages through one category.
   */
  private static JSONObject category(String type, JSONObject q, JSONObject d) throws JSONException {
    JSONObject competition = d.getJSONObject("competitions").optJSONObject(q.optString("competition"));
    if (competition == null) {
      return fail(type);
    }
    List<JSONObject> entries = list(entries(d, competition.getString("kind")));
    if (type.equals("categoryoverview")) {
      JSONArray items = new JSONArray();
      JSONArray grid = new JSONArray();
      for (JSONObject category : list(competition.getJSONArray("categories"))) {
        int count = 0;
        for (JSONObject entry : entries) {
          count += entry.getInt("categoryId") == category.getInt("id") ? 1 : 0;
        }
        items.put(pick(category, "id", "label", "sublabel").put("count", count));
      }
      JSONObject answer = new JSONObject().put("competition", q.getString("competition"))
          .put("items", items);
      if (q.optBoolean("preload")) {
        for (JSONObject entry : entries) {
          grid.put(gridItem(d, entry, grid.length()));
        }
        answer.put("griditems", grid);
      }
      return ok(type, answer);
    }
    List<JSONObject> inCategory = new ArrayList<>();
    for (JSONObject entry : entries) {
      if (entry.getInt("categoryId") == q.optInt("categoryId")) {
        inCategory.add(entry);
      }
    }
    int offset = q.optInt("offset");
    JSONArray grid = new JSONArray();
    for (JSONObject entry : page(inCategory, q)) {
      grid.put(gridItem(d, entry, offset + grid.length()));
    }
    return inCategory.isEmpty() ? fail(type)
        : ok(type, new JSONObject().put("total", inCategory.size()).put("griditems", grid));
  }

  /**
   * All entries of the selected kind; an overview with "kind" and "award" lists the entries of
   * that kind holding the award. The summary counts the awards.
   */
  private static JSONObject overview(JSONObject q, JSONObject d) throws JSONException {
    String selection = q.optString("selection");
    JSONObject overview = d.getJSONObject("overviews").optJSONObject(selection);
    if (overview == null) {
      return fail("overview");
    }
    JSONArray items = new JSONArray();
    JSONObject summary = new JSONObject();
    for (JSONObject entry : list(entries(d, overview.optString("kind", selection)))) {
      String award = entry.optString("award");
      if (!overview.has("award") || overview.getString("award").equals(award)) {
        items.put(pick(entry, "id", "label"));
        if (!award.isEmpty()) {
          String label = d.getJSONObject("awards").getJSONObject(award).getString("label");
          summary.put(label, summary.optInt(label) + 1);
        }
      }
    }
    return ok("overview", new JSONObject().put("total", items.length())
        .put("description", overview.optString("description")).put("summary", summary)
        .put("overview", items));
  }

  /**
   * Entries whose label holds the term, grouped by kind; the competition picks the kinds. The
   * competition's categories whose label holds the term follow as the group "category".
   */
  private static JSONObject search(JSONObject q, JSONObject d, String competition)
      throws JSONException {
    String term = q.optString("search").toLowerCase(Locale.ROOT);
    JSONArray groups = new JSONArray();
    for (String kind : strings(d.getJSONObject("searchGroups").getJSONArray(competition))) {
      group(groups, d, kind, term, list(entries(d, kind)));
    }
    List<JSONObject> categories = new ArrayList<>();
    String[] keys = competition.equals("all") ? new String[] {"pd", "cd", "dc"}
        : new String[] {competition};
    for (String key : keys) {
      categories.addAll(list(d.getJSONObject("competitions").getJSONObject(key)
          .getJSONArray("categories")));
    }
    group(groups, d, "category", term, categories);
    return groups.length() == 0 ? fail("searchresult")
        : ok("searchresult", new JSONObject().put("search", groups));
  }

  /** Adds the group of the given type with the candidates whose label holds the term, if any. */
  private static void group(JSONArray groups, JSONObject d, String type, String term,
      List<JSONObject> candidates) throws JSONException {
    JSONArray hits = new JSONArray();
    for (JSONObject candidate : candidates) {
      if (candidate.getString("label").toLowerCase(Locale.ROOT).contains(term)) {
        hits.put(pick(candidate, "id", "label"));
      }
    }
    if (hits.length() > 0) {
      groups.put(new JSONObject().put("group", new JSONObject().put("type", type)
          .put("label", d.getJSONObject("groupLabels").getString(type))
          .put("count", hits.length()).put("groupitems", hits)));
    }
  }

  // ---------------------------------------------------------------- markers, pins and routes

  private static boolean matches(JSONObject marker, String search) throws JSONException {
    String term = search.toLowerCase(Locale.ROOT);
    for (String key : new String[] {"label", "country", "region"}) {
      if (marker.getString(key).toLowerCase(Locale.ROOT).contains(term)) {
        return true;
      }
    }
    return false;
  }

  /** The markers of the groups asked for (all if none) that match the search term (if any). */
  private static List<JSONObject> markers(JSONObject q, JSONObject d) throws JSONException {
    List<String> groups = q.has("groups") ? strings(q.getJSONArray("groups")) : null;
    List<JSONObject> result = new ArrayList<>();
    for (JSONObject marker : list(d.getJSONArray("markers"))) {
      if ((groups == null || groups.contains(marker.getString("group")))
          && matches(marker, q.optString("search"))) {
        result.add(marker);
      }
    }
    return result;
  }

  /** Great-circle distance in kilometres between a marker and the point asked for. */
  private static double distance(JSONObject marker, JSONObject q) throws JSONException {
    double lat1 = Math.toRadians(marker.getDouble("lat"));
    double lat2 = Math.toRadians(q.getDouble("latitude"));
    double dLon = Math.toRadians(q.getDouble("longitude") - marker.getDouble("lon"));
    double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
        + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
    return 12742 * Math.asin(Math.sqrt(Math.min(1, a)));
  }

  private static <T> List<T> page(List<T> all, JSONObject q) {
    int offset = Math.min(Math.max(0, q.optInt("offset")), all.size());
    int count = q.optInt("count", q.optInt("limit", all.size()));
    return all.subList(offset, Math.min(all.size(), offset + Math.max(0, count)));
  }

  /**
   * findPins: all markers by distance from the point; findEvents: the events not ended by the
   * date, by start. Both filtered by the search term and paged.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static JSONObject findList(String type, JSONObject q, JSONObject d) throws JSONException {
    boolean pins = type.equals("findpins");
    List<Object[]> found = new ArrayList<>(); // sort key and marker
    for (JSONObject marker : markers(q, d)) {
      if (pins) {
        found.add(new Object[] {distance(marker, q), marker});
      } else if (marker.has("start") && marker.getString("end").compareTo(q.optString("date")) >= 0) {
        found.add(new Object[] {marker.getString("start"), marker});
      }
    }
    found.sort((a, b) -> ((Comparable) a[0]).compareTo(b[0]));
    JSONArray items = new JSONArray();
    for (Object[] sorted : page(found, q)) {
      JSONObject item = pick((JSONObject) sorted[1], "id", "label", "country", "region", "group",
          "icon", "start", "end");
      items.put(pins ? item.put("distance", String.format(Locale.ROOT, "%.1f km", sorted[0])) : item);
    }
    return found.isEmpty() ? fail(type) : ok(type, new JSONObject().put("total", found.size())
        .put("offset", q.optInt("offset")).put("items", items));
  }

  /**
   * Set "fast": the ids of the markers within the radius, with the routes through them when the
   * routes group is asked for. Below zoom 8 markers are merged into clusters (see cluster). Other
   * sets: full marker objects, paged.
   */
  private static JSONObject findLocations(JSONObject q, JSONObject d) throws JSONException {
    List<JSONObject> found = new ArrayList<>();
    for (JSONObject marker : markers(q, d)) {
      if (!q.has("latitude") || distance(marker, q) <= q.optDouble("radius", Double.MAX_VALUE)) {
        found.add(marker);
      }
    }
    String set = q.optString("set", "all");
    JSONObject answer = new JSONObject().put("set", set);
    JSONArray items = new JSONArray();
    if (set.equalsIgnoreCase("fast")) {
      List<Integer> ids = new ArrayList<>();
      JSONArray clusters = new JSONArray();
      for (List<JSONObject> near : cluster(found, q)) {
        JSONObject counts = new JSONObject();
        double lat = 0, lon = 0;
        for (JSONObject marker : near) {
          ids.add(marker.getInt("id"));
          counts.put(marker.getString("group"), counts.optInt(marker.getString("group")) + 1);
          lat += marker.getDouble("lat") / near.size();
          lon += marker.getDouble("lon") / near.size();
        }
        if (near.size() == 1) {
          items.put(near.get(0).getInt("id"));
        } else {
          clusters.put(new JSONObject().put("lat", lat).put("lon", lon).put("markercount", counts));
        }
      }
      answer.put("clusters", clusters);
      boolean withRoutes = !q.has("groups") || strings(q.getJSONArray("groups")).contains("routes");
      answer.put("routes", withRoutes ? routes(d, ids) : new JSONArray());
    } else {
      for (JSONObject marker : page(found, q)) {
        items.put(pick(marker, "id", "lat", "lon", "group", "icon"));
      }
    }
    return ok("findlocations", answer.put("items", items));
  }

  /**
   * Below zoom 8, a marker joins the first group whose first marker lies within 10000 km / 2^zoom
   * (156 km at zoom 6); the ids in "exclude" (stops of the user's own routes) stay alone, as does
   * every marker from zoom 8 on.
   */
  private static List<List<JSONObject>> cluster(List<JSONObject> found, JSONObject q)
      throws JSONException {
    double zoom = q.optDouble("zoom", 21);
    List<Integer> exclude = q.has("exclude") ? ints(q.getJSONArray("exclude")) : new ArrayList<Integer>();
    List<List<JSONObject>> groups = new ArrayList<>();
    next:
    for (JSONObject marker : found) {
      if (zoom < 8 && !exclude.contains(marker.getInt("id"))) {
        JSONObject here = new JSONObject().put("latitude", marker.getDouble("lat"))
            .put("longitude", marker.getDouble("lon"));
        for (List<JSONObject> group : groups) {
          if (!exclude.contains(group.get(0).getInt("id"))
              && distance(group.get(0), here) < 10000 / Math.pow(2, zoom)) {
            group.add(marker);
            continue next;
          }
        }
      }
      groups.add(new ArrayList<>(Collections.singletonList(marker)));
    }
    return groups;
  }

  /** The routes through any of the marker ids (all routes for null). */
  private static JSONArray routes(JSONObject d, List<Integer> ids) throws JSONException {
    JSONArray routes = new JSONArray();
    for (JSONObject route : list(d.getJSONArray("routes"))) {
      List<Integer> stops = ints(route.getJSONArray("markers"));
      stops.retainAll(ids == null ? stops : ids);
      if (!stops.isEmpty()) {
        routes.put(pick(route, "id", "label", "sublabel", "color", "markers"));
      }
    }
    return routes;
  }

  private static JSONObject findBounds(JSONObject q, JSONObject d) throws JSONException {
    List<JSONObject> found = markers(q, d);
    if (found.isEmpty()) {
      return fail("findbounds");
    }
    double minLat = 90, minLon = 180, maxLat = -90, maxLon = -180;
    for (JSONObject marker : found) {
      minLat = Math.min(minLat, marker.getDouble("lat"));
      maxLat = Math.max(maxLat, marker.getDouble("lat"));
      minLon = Math.min(minLon, marker.getDouble("lon"));
      maxLon = Math.max(maxLon, marker.getDouble("lon"));
    }
    return ok("findbounds", new JSONObject().put("bounds", new JSONObject().put("minLat", minLat)
        .put("minLon", minLon).put("maxLat", maxLat).put("maxLon", maxLon)));
  }

  private static JSONObject byId(JSONArray array, int id) throws JSONException {
    for (JSONObject object : list(array)) {
      if (object.getInt("id") == id) {
        return object;
      }
    }
    return null;
  }

  /**
   * A pin starts with its address (and, for an event, its dates), then its own content. The first
   * route through it gives the route label.
   */
  private static JSONObject pinDetails(JSONObject q, JSONObject d) throws JSONException {
    JSONObject marker = byId(d.getJSONArray("markers"), q.optInt("pinId"));
    if (marker == null) {
      return fail("pindetails");
    }
    String place = marker.getString("country") + ", " + marker.getString("region");
    JSONArray content = new JSONArray().put(block("textblock", new JSONObject()
        .put("label", marker.getString("label")).put("copy", place)
        .put("link", marker.getString("label")).put("linktype", "address")
        .put("linkextras", new JSONObject().put("lat", marker.getDouble("lat"))
            .put("lng", marker.getDouble("lon")))));
    if (marker.has("start")) {
      content.put(block("textblock", new JSONObject()
          .put("label", marker.getString("start") + " - " + marker.getString("end"))
          .put("copy", place).put("link", marker.getString("label"))
          .put("linktype", "calendar").put("linkextras", pick(marker, "start", "end")
              .put("location", place).put("description", marker.optString("sublabel")))));
    }
    for (JSONObject block : list(marker.optJSONArray("content"))) {
      content.put(block);
    }
    JSONObject answer = pick(marker, "id", "label").put("sublabel", marker.optString("sublabel", place))
        .put("content", content);
    for (JSONObject route : list(d.getJSONArray("routes"))) {
      if (!answer.has("routelabel") && ints(route.getJSONArray("markers")).contains(marker.getInt("id"))) {
        answer.put("routelabel", route.getString("label"))
            .put("routesublabel", route.optString("sublabel"));
      }
    }
    return ok("pindetails", answer);
  }

  /** A route's own content, then a block listing its stops. */
  private static JSONObject routeDetails(JSONObject q, JSONObject d) throws JSONException {
    JSONObject route = byId(d.getJSONArray("routes"), q.optInt("id"));
    if (route == null) {
      return fail("designerroutedetails");
    }
    JSONArray content = new JSONArray();
    for (JSONObject block : list(route.optJSONArray("content"))) {
      content.put(block);
    }
    JSONArray stops = new JSONArray();
    for (int id : ints(route.getJSONArray("markers"))) {
      JSONObject marker = byId(d.getJSONArray("markers"), id);
      stops.put(pick(marker, "label", "group", "icon").put("sublabel", marker.getString("region")));
    }
    content.put(block("routedetailsblock", pick(route, "label", "sublabel").put("items", stops)));
    return ok("designerroutedetails", pick(route, "label", "sublabel").put("content", content));
  }

  // ---------------------------------------------------------------- images

  /**
   * A PNG of width x height (a missing side copies the other, 256 if both are missing) in the
   * colour the data file gives the image id, or one made from the id.
   */
  private static byte[] png(JSONObject d, JSONObject q) throws IOException, JSONException {
    int id = q.getInt("imageId");
    int width = q.optInt("width"), height = q.optInt("height");
    width = width > 0 ? width : height > 0 ? height : 256;
    height = height > 0 ? height : width;
    String colour = d.getJSONObject("images").optString(String.valueOf(id), null);
    int rgb = colour != null ? Integer.parseInt(colour.substring(1), 16) : (id * 0x9E3779B1) >>> 8;
    ByteArrayOutputStream pixels = new ByteArrayOutputStream();
    try (OutputStream deflate = new DeflaterOutputStream(pixels)) {
      byte[] row = new byte[1 + 3 * width];
      for (int x = 0; x < width; x++) {
        row[1 + 3 * x] = (byte) (rgb >> 16);
        row[2 + 3 * x] = (byte) (rgb >> 8);
        row[3 + 3 * x] = (byte) rgb;
      }
      for (int y = 0; y < height; y++) {
        deflate.write(row);
      }
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream png = new DataOutputStream(bytes);
    png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
    // 8 bits per channel, RGB, no interlace.
    chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
        .put(new byte[] {8, 2, 0, 0, 0}).array());
    chunk(png, "IDAT", pixels.toByteArray());
    chunk(png, "IEND", new byte[0]);
    return bytes.toByteArray();
  }

  private static void chunk(DataOutputStream png, String type, byte[] data) throws IOException {
    byte[] typed = ByteBuffer.allocate(4 + data.length)
        .put(type.getBytes(StandardCharsets.US_ASCII)).put(data).array();
    CRC32 crc = new CRC32();
    crc.update(typed);
    png.writeInt(data.length);
    png.write(typed);
    png.writeInt((int) crc.getValue());
  }

  // ---------------------------------------------------------------- JSON helpers

  /** A new object with those of the keys that the source has. */
  private static JSONObject pick(JSONObject source, String... keys) throws JSONException {
    JSONObject result = new JSONObject();
    for (String key : keys) {
      if (source.has(key)) {
        result.put(key, source.get(key));
      }
    }
    return result;
  }

  private static List<String> keys(JSONObject object) {
    List<String> result = new ArrayList<>();
    for (Iterator<String> it = object.keys(); it.hasNext(); ) {
      result.add(it.next());
    }
    return result;
  }

  private static List<JSONObject> list(JSONArray array) throws JSONException {
    List<JSONObject> result = new ArrayList<>();
    for (int i = 0; array != null && i < array.length(); i++) {
      result.add(array.getJSONObject(i));
    }
    return result;
  }

  private static List<String> strings(JSONArray array) throws JSONException {
    List<String> result = new ArrayList<>();
    for (int i = 0; i < array.length(); i++) {
      result.add(array.getString(i));
    }
    return result;
  }

  private static List<Integer> ints(JSONArray array) throws JSONException {
    List<Integer> result = new ArrayList<>();
    for (int i = 0; i < array.length(); i++) {
      result.add(array.getInt(i));
    }
    return result;
  }
}
