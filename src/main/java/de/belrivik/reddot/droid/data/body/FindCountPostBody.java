package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.device.TheDevice;

/**
 * Asks for the number of markers the marker sync will fetch. Sends no extra data and always
 * bypasses the cache, so the count matches the markers served now.
 */
public class FindCountPostBody extends PostBody {

  public FindCountPostBody(TheDevice device) {
    super(device);
    mType = "findCount";
    setForceNoCache(true);
  }
}
