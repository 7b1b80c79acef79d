/*
 * Builds the request for one product's details, sending productId in the data object and ending
 * the cache key with the id, so id 42 adds :42 to the base key.
 */
package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.device.TheDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsPostBody extends PostBody {

  private final int mId;

  public ProductDetailsPostBody(TheDevice device, int id) {
    super(device);
    mType = "productdetails";
    mId = id;
  }

  @Override
  protected JSONObject getData() throws JSONException {
    JSONObject data = super.getData();
    data.put("productId", mId);
    return data;
  }

  @Override
  protected StringBuilder buildCacheableURL() {
    return super.buildCacheableURL().append(DELIMITER).append(mId);
  }

}
