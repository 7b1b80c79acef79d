/*
 * Builds the request for one pin's details, sending pinId in the data object and appending it
 * after a colon to the cache key, so pin 7 ends the key with :7.
 */
package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.device.TheDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class PinDetailsPostBody extends PostBody {

  private final int mPinId;

  public PinDetailsPostBody(TheDevice device, int pinId) {
    super(device);
    mType = "pinDetails";
    mPinId = pinId;
  }

  @Override
  protected JSONObject getData() throws JSONException {
    JSONObject data = super.getData();
    data.put("pinId", mPinId);
    return data;
  }

  @Override
  protected StringBuilder buildCacheableURL() {
    return super.buildCacheableURL().append(DELIMITER).append(mPinId);
  }
}
