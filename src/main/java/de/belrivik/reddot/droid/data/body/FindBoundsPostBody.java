package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.maps.MarkerGroup;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the bounds around all markers of the given groups that match the search term. Always
 * bypasses the cache.
 */
public class FindBoundsPostBody extends PostBody {

  private final ArrayList<MarkerGroup> mGroups;

  private final String mSearch;

  public FindBoundsPostBody(TheDevice device, ArrayList<MarkerGroup> groups, String search) {
    super(device);
    mType = "findBounds";
    mGroups = groups;
    mSearch = search;
    setForceNoCache(true);
  }

  @Override
  protected JSONObject getData() throws JSONException {
    JSONObject data = super.getData();
    data.put("groups", FindLocationsPostBody.toJson(mGroups));
    data.put("search", mSearch);
    return data;
  }
}
