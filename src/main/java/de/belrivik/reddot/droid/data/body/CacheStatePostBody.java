package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.device.TheDevice;

/**
 * Asks for the time before which cached content is stale. Never answered from the cache, so
 * every launch reaches the server.
 */
public class CacheStatePostBody extends PostBody {

  public CacheStatePostBody(TheDevice device) {
    super(device);
    mType = "cacheState";
    setForceNoCache(true);
  }
}
