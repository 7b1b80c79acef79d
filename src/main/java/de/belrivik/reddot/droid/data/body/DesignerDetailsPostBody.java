package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.device.TheDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Designer details request; the designer id is sent as "designerId" and ends the cache key.
 */
public class DesignerDetailsPostBody extends PostBody {

  private final int mId;

  public DesignerDetailsPostBody(TheDevice device, int designerId) {
    super(device);
    mType = "designerdetails";
    mId = designerId;
  }

  @Override
  protected JSONObject getData() throws JSONException {
    JSONObject data = super.getData();
    data.put("designerId", mId);
    return data;
  }

  @Override
  protected StringBuilder buildCacheableURL() {
    return super.buildCacheableURL().append(DELIMITER).append(mId);
  }
}
