/*
 * Builds the request for one manufacturer's details: type manufacturerdetails, the id sent as
 * manufacturerId in the data object and appended after a colon to the cache key.
 */
package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.device.TheDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class ManufacturerDetailsPostBody extends PostBody {

  private final int mId;

  public ManufacturerDetailsPostBody(TheDevice device, int id) {
    super(device);
    mType = "manufacturerdetails";
    mId = id;
  }

  @Override
  protected JSONObject getData() throws JSONException {
    JSONObject data = super.getData();
    data.put("manufacturerId", mId);
    return data;
  }

  @Override
  protected StringBuilder buildCacheableURL() {
    return super.buildCacheableURL().append(DELIMITER).append(mId);
  }
}
