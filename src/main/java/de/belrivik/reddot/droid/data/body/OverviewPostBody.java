/*
 * Builds the overview request for a link type, sent as the selection field and appended to the
 * cache key so each selection keeps its own cached result.
 */
package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.link.LinkType;

import org.json.JSONException;
import org.json.JSONObject;

public class OverviewPostBody extends PostBody {

  /**
   * Must not be null, because both overrides call toString on it.
   */
  private final LinkType linkType;

  public OverviewPostBody(TheDevice device, LinkType linkType) {
    super(device);
    mType = "overview";
    this.linkType = linkType;
  }

  @Override
  protected JSONObject getData() throws JSONException {
    JSONObject data = super.getData();
    data.put("selection", linkType.toString());
    return data;
  }

  @Override
  protected StringBuilder buildCacheableURL() {
    return super.buildCacheableURL()
        .append(DELIMITER)
        .append(linkType.toString());
  }
}
