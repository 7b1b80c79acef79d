package de.belrivik.reddot.droid.data.body;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names a bundled asset file, which AssetLoader reads; nothing is sent. Built without TheDevice,
 * because TheDevice itself loads its settings through this body. The cacheable URL is the asset
 * path, e.g. "json/menu.json".
 */
public class AssetPostBody extends PostBody {

  private final String mFile;

  private final boolean mIsAsync;

  public AssetPostBody(String file, boolean isAsync) {
    super();
    mType = "asset";
    mFile = file;
    mIsAsync = isAsync;
  }

  public boolean isAsync() {
    return mIsAsync;
  }

  @Override
  protected JSONObject getData() throws JSONException {
    JSONObject data = super.getData();
    data.put("file", mFile);
    return data;
  }

  @Override
  public String getCacheableURL() {
    return mFile;
  }
}
