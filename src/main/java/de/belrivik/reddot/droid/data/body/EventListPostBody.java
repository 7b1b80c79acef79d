package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.device.TheDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the events that have not ended by the given UTC date, like the pin list.
 */
public class EventListPostBody extends PostBody {

  private final String mDate;

  private final String mSearch;

  private final int mCount;

  private final int mOffset;

  public EventListPostBody(TheDevice device, String date, String search, int count, int offset) {
    super(device);
    mType = "findEvents";
    mDate = date;
    mSearch = search;
    mCount = count;
    mOffset = offset;
    // Always bypasses the cache, as the pin list does, so date, paging and search need not be
    // part of the key.
    setForceNoCache(true);
  }

  @Override
  protected JSONObject getData() throws JSONException {
    JSONObject data = super.getData();
    data.put("count", mCount);
    data.put("offset", mOffset);
    data.put("date", mDate);
    // search must be non-null; an empty string leaves the field out entirely.
    if (!mSearch.isEmpty()) {
      data.put("search", mSearch);
    }
    return data;
  }
}
