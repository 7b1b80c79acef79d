/*
 * Builds the request for a jury portrait: the shared PostBody envelope gets type juryPortrait, the
 * data object carries portraitId, and the cache key ends with that id so each portrait is cached
 * apart.
 */
package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.device.TheDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class JuryPortraitPostBody extends PostBody {

  private final int mPortraitId;

  public JuryPortraitPostBody(TheDevice device, int portraitId) {
    super(device);
    mType = "juryPortrait";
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
