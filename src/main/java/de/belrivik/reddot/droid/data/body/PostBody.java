/*
 * Assembles the JSON envelope sent to the award service and the cache key its result is stored
 * under. The constructors capture version, OS, locale, year, noise and developer flags; each
 * subclass then sets mType and overrides getData and buildCacheableURL, calling super first and
 * adding its own fields. getJson wraps getData in the envelope, and getCacheableURL appends a
 * cache id to getURL.
 */
package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.data.Expire;
import de.belrivik.reddot.droid.device.TheDevice;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostBody {

  protected static final String DELIMITER = ":";

  /**
   * Static and refilled by every constructor, so all instances send the same two flags, both true.
   */
  private static Map<String, Boolean> mFeatures;

  private final String mVersion;

  private final String mOS;

  private final String mLanguage;

  private final boolean mIsDeveloperDevice;

  private final int mYear;

  private final boolean mCacheBusting;

  protected String mType;

  private final boolean mNoiseEnabled;

  private final String mNoiseType;

  /**
   * When true, or when mCacheBusting is set, buildCacheableURL appends System.nanoTime() so each
   * call yields a new key.
   */
  private boolean mForceNoCache;

  private boolean mNormalizeResult = true;

  public PostBody(String version, String os, String language, int year,
      boolean useNoise, String noiseType, boolean isDeveloperDevice,
      boolean cacheBusting) {
    mVersion = version;
    mOS = os;
    mYear = year;
    mLanguage = language;
    // Placeholder; subclasses assign mType after super, or it would stay abstractType.
    mType = "abstractType";
    mNoiseEnabled = useNoise;
    mNoiseType = noiseType;
    mIsDeveloperDevice = isDeveloperDevice;
    mCacheBusting = cacheBusting;
    mFeatures = new HashMap<String, Boolean>();
    mFeatures.put("trackingblock", true);
    mFeatures.put("youtube", true);
  }

  public boolean isForceNoCache() {
    return mForceNoCache;
  }

  public void setForceNoCache(boolean forceNoCache) {
    mForceNoCache = forceNoCache;
  }

  public PostBody() {
    this("0.0.0", "android", "de_DE", 0, false, "none", false, false);
  }

  public PostBody(final TheDevice device) {
    this(device.getAppVersionName(), device.getOS(), device.getLocale()
        .toString(), device.getDeviceSettings().year,
        device.isNoiseEnabled(), device.getNoiseType(),
        device.isDeveloperDevice(), device.getDeviceSettings().cacheBusting);
  }

  public void setType(String newType) {
    mType = newType;
  }

  public String getString() {
    return getString(0);
  }

  /**
   * A positive indent pretty-prints; otherwise, or if that throws, the compact form is returned.
   */
  public String getString(final int indent) {
    JSONObject body = getJson();
    if (indent > 0) {
      try {
        return body.toString(indent);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return body.toString();
  }

  public JSONObject getJson() {
    JSONObject body = new JSONObject();
    // A JSONException, also one from a subclass getData, is only printed, and the fields added so
    // far are returned.
    try {
      body.put("version", mVersion);
      body.put("os", mOS);
      body.put("language", mLanguage);
      body.put("type", mType);
      body.put("dev", mIsDeveloperDevice);
      body.put("data", getData());
      // Year 0 or less omits the field, just as it omits year from the cache key.
      if (mYear > 0) {
        body.put("year", mYear);
      }
      body.put("features", new JSONObject(mFeatures));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return body;
  }

  protected JSONObject getData() throws JSONException {
    return new JSONObject();
  }

  public String getURL() {
    return mNoiseEnabled ? "http://app.awardservice.example:80/?" + mNoiseType
        : "http://app.awardservice.example:80/";
  }

  public String getCacheableURL() {
    return buildCacheableURL().toString();
  }

  protected StringBuilder buildCacheableURL() {
    StringBuilder urlBase = new StringBuilder(getURL());
    // With noise the base URL already starts a query, so the cache id joins with & instead.
    if (mNoiseEnabled) {
      urlBase.append("&");
    } else {
      urlBase.append("?");
    }
    urlBase.append("cacheid=");

    // Example: type productdetails, de_DE, year 0, dev false and no noise give
    // ...?cacheid=productdetails:lang_de_DE:dev_false, and ProductDetailsPostBody adds :42 for id
    // 42.
    urlBase.append(mType).append(DELIMITER);
    urlBase.append("lang_" + mLanguage);
    if (mYear > 0) {
      urlBase.append(DELIMITER);
      urlBase.append("year_" + mYear);
    }
    urlBase.append(DELIMITER);
    urlBase.append("dev_" + mIsDeveloperDevice);
    if (isForceNoCache() || mCacheBusting) {
      urlBase.append(DELIMITER).append(System.nanoTime());
    }
    return urlBase;
  }

  public boolean getNormalizeResult() {
    return mNormalizeResult;
  }

  protected void setNormalizeResult(boolean normalizeResult) {
    this.mNormalizeResult = normalizeResult;
  }

  /**
   * override this to change expire time of cached results.
   */
  public int getExpire() {
    return Expire.minutes(60).getSecond(); // default
  }
}
