/*
 * Builds the request for one work's details, sending workId in the data object and appending the
 * id after a colon to the cache key so each work is cached apart.
 */
package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.device.TheDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkDetailsPostBody extends PostBody {

  private final int mId;

  public WorkDetailsPostBody(TheDevice device, int id) {
    super(device);
    mType = "workdetails";
    mId = id;
  }

  @Override
  protected JSONObject getData() throws JSONException {
    JSONObject data = super.getData();
    data.put("workId", mId);
    return data;
  }

  @Override
  protected StringBuilder buildCacheableURL() {
    return super.buildCacheableURL().append(DELIMITER).append(mId);
  }
}
