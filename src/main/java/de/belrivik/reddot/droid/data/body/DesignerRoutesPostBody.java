/*
 * Designer routes request. It adds no data and no cache key parts beyond its request type.
 */
package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.device.TheDevice;

public class DesignerRoutesPostBody extends PostBody {

  public DesignerRoutesPostBody(TheDevice device) {
    super(device);
    mType = "designerRoutes";
  }
}
