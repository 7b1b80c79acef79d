/*
 * Builds the request for one link's details, keyed by numeric id and link type; both go into the
 * data object and into the cache key, so the same id under two link types is cached separately.
 */
package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.link.LinkType;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkDetailsPostBody extends PostBody {

  private final int mId;

  /**
   * Must not be null, since getData and buildCacheableURL both call its toString.
   */
  private final LinkType mLinkType;

  public LinkDetailsPostBody(TheDevice device, LinkType linkType, int id) {
    super(device);
    mType = "linkdetails";
    mId = id;
    mLinkType = linkType;
  }

  @Override
  protected JSONObject getData() throws JSONException {
    JSONObject data = super.getData();
    data.put("id", mId);
    data.put("type", mLinkType.toString());
    return data;
  }

  @Override
  protected StringBuilder buildCacheableURL() {
    return super.buildCacheableURL()
        .append(DELIMITER)
        .append(mId)
        .append(DELIMITER)
        .append(mLinkType.toString());
  }
}
