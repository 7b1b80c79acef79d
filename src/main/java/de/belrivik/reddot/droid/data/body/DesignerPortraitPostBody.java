package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.device.TheDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Designer portrait request; the portrait id is sent as "portraitId" and ends the cache key.
 */
public class DesignerPortraitPostBody extends PostBody {

  private final int mPortraitId;

  public DesignerPortraitPostBody(TheDevice device, int portraitId) {
    super(device);
    mType = "designerPortrait";
    mPortraitId = portraitId;
  }

  @Override
  protected JSONObject getData() throws JSONException {
    JSONObject data = super.getData();
    data.put("portraitId", mPortraitId);
    return data;
  }

  @Override
  protected StringBuilder buildCacheableURL() {
    return super.buildCacheableURL().append(DELIMITER).append(mPortraitId);
  }
}
