package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.maps.MarkerGroup;
import de.belrivik.reddot.droid.maps.MarkerSet;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marker request. The map asks for the markers of some groups around a point ("fast": ids only,
 * looked up in the local marker database); the marker sync asks for all markers page by page
 * ("all": full marker objects). Fields that were not given are left out. Always bypasses the
 * cache.
 */
public class FindLocationsPostBody extends PostBody {

  private MarkerSet mMarkerSet = MarkerSet.ALL_DATA;

  private boolean mHasArea;

  private double mLat;

  private double mLng;

  private double mRadius;

  private float mZoom;

  private ArrayList<MarkerGroup> mGroups;

  private ArrayList<Integer> mExcludeCluster;

  private String mSearch = "";

  private int mCount = -1;

  private int mOffset;

  /**
   * All markers at once.
   */
  public FindLocationsPostBody(TheDevice device) {
    super(device);
    mType = "findLocations";
    setForceNoCache(true);
  }

  /**
   * One page of all markers.
   */
  public FindLocationsPostBody(TheDevice device, int limit, int offset) {
    this(device);
    mCount = limit;
    mOffset = offset;
  }

  /**
   * The markers of the given groups within geoRad kilometres of the point that match the search
   * term; excludeCluster holds marker ids that must not be merged into clusters.
   */
  public FindLocationsPostBody(TheDevice device, double geoLat, double geoLng, double geoRad,
      float zoom, MarkerSet markerSet, ArrayList<MarkerGroup> groups,
      ArrayList<Integer> excludeCluster, String search) {
    this(device);
    mHasArea = true;
    mLat = geoLat;
    mLng = geoLng;
    mRadius = geoRad;
    mZoom = zoom;
    mMarkerSet = markerSet;
    mGroups = groups;
    mExcludeCluster = excludeCluster;
    mSearch = search;
  }

  /**
   * Demo request of the map kind: every group within 50 km of a fixed point.
   */
  public static FindLocationsPostBody getDummyFast(TheDevice device) {
    return getDummy(device, MarkerSet.FAST_DATA);
  }

  /**
   * The demo request of getDummyFast, answered with full marker objects.
   */
  public static FindLocationsPostBody getDummyFull(TheDevice device) {
    return getDummy(device, MarkerSet.ALL_DATA);
  }

  private static FindLocationsPostBody getDummy(TheDevice device, MarkerSet markerSet) {
    ArrayList<MarkerGroup> groups = new ArrayList<MarkerGroup>(Arrays.asList(MarkerGroup.PRODUCTS,
        MarkerGroup.AGENCIES, MarkerGroup.EVENTS, MarkerGroup.LOCATIONS, MarkerGroup.ROUTES,
        MarkerGroup.SHOWROOMS));
    return new FindLocationsPostBody(device, 51.4556, 7.0116, 50, 10f, markerSet, groups,
        new ArrayList<Integer>(), "");
  }

  static JSONArray toJson(ArrayList<MarkerGroup> groups) {
    JSONArray array = new JSONArray();
    for (MarkerGroup group : groups) {
      array.put(group.toString());
    }
    return array;
  }

  @Override
  protected JSONObject getData() throws JSONException {
    JSONObject data = super.getData();
    data.put("set", mMarkerSet.toString());
    if (mHasArea) {
      data.put("latitude", mLat);
      data.put("longitude", mLng);
      data.put("radius", mRadius);
      data.put("zoom", mZoom);
      data.put("groups", toJson(mGroups));
      data.put("exclude", new JSONArray(mExcludeCluster));
    }
    if (!mSearch.isEmpty()) {
      data.put("search", mSearch);
    }
    if (mCount >= 0) {
      data.put("count", mCount);
      data.put("offset", mOffset);
    }
    return data;
  }
}
