/*
 * Builds the request for one designer route, type designerRouteDetails, with the route id sent
 * under the plain key id and appended after a colon to the cache key.
 */
package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.device.TheDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteDetailsPostBody extends PostBody {

  private final int mRouteId;

  public RouteDetailsPostBody(TheDevice device, int routeId) {
    super(device);
    mType = "designerRouteDetails";
    mRouteId = routeId;
  }

  @Override
  protected JSONObject getData() throws JSONException {
    JSONObject data = super.getData();
    data.put("id", mRouteId);
    return data;
  }

  @Override
  protected StringBuilder buildCacheableURL() {
    return super.buildCacheableURL().append(DELIMITER).append(mRouteId);
  }
}
