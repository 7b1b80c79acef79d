/*
 * Builds a paged pin search around a position: latitude, longitude, count and offset always go
 * into the data object, and the search text only when it is non-empty. It keeps the base cache key
 * but forces no-cache, so PostBody ends the key with System.nanoTime().
 */
package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.maps.MarkerSet;

import org.json.JSONException;
import org.json.JSONObject;

public class PinListPostBody extends PostBody {

  private final double mLat;

  private final double mLng;

  private final MarkerSet mMarkerSet;

  private int mCount = 0;

  private int mOffset = 0;

  private final String mSearch;

  public PinListPostBody(TheDevice device, final double lat, final double lng,
      String search, final int count, final int offset) {
    super(device);

    mType = "findPins";
    mLat = lat;
    mLng = lng;
    mCount = count;
    mOffset = offset;
    mMarkerSet = MarkerSet.ALL_DATA;
    mSearch = search;
    setForceNoCache(true);
  }

  @Override
  protected JSONObject getData() throws JSONException {
    JSONObject data = super.getData();
    data.put("count", mCount);
    data.put("offset", mOffset);
    data.put("latitude", mLat);
    data.put("longitude", mLng);
    // mSearch must be non-null, since isEmpty is called on it.
    if (!mSearch.isEmpty()) {
      data.put("search", mSearch);
    }
    return data;
  }
}
