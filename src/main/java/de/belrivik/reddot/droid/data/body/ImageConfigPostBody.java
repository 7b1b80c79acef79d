package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.device.TheDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image request, answered with the image bytes. The size asked for is the view size scaled by the
 * image quality setting (1, 0.75 or 0.5). fit true scales the image to the width keeping its
 * aspect ratio; false fills width by height. Id, size and fit end the cache key, e.g.
 * ":120312:100:200:true", because the key is also the image cache key.
 */
public class ImageConfigPostBody extends PostBody {

  private final int mWidth;

  private final int mHeight;

  private final boolean mFitWidthAndAspectRatio;

  private final int mImageId;

  public ImageConfigPostBody(TheDevice device, int width, int height,
      boolean fitWidthAndAspectRatio, int imageId) {
    super(device);
    mType = "image";
    float factor = device.getUserSettings().getImageQuality().toFactor();
    mWidth = Math.round(width * factor);
    mHeight = Math.round(height * factor);
    mFitWidthAndAspectRatio = fitWidthAndAspectRatio;
    mImageId = imageId;
  }

  @Override
  protected JSONObject getData() throws JSONException {
    JSONObject data = super.getData();
    data.put("imageId", mImageId);
    data.put("width", mWidth);
    data.put("height", mHeight);
    data.put("fit", mFitWidthAndAspectRatio);
    return data;
  }

  @Override
  protected StringBuilder buildCacheableURL() {
    return super.buildCacheableURL()
        .append(DELIMITER)
        .append(mImageId)
        .append(DELIMITER)
        .append(mWidth)
        .append(DELIMITER)
        .append(mHeight)
        .append(DELIMITER)
        .append(mFitWidthAndAspectRatio);
  }
}
