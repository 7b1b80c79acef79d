/*
 * An ImageView whose height spec is rebuilt from the width size, so the image is measured within a
 * square as wide as the parent allows.
 */
package de.belrivik.reddot.droid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

  private final String TAG = "REDDOT_SQUAREIMAGEVIEW";

  public SquareImageView(Context context) {
    super(context);
  }

  public SquareImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // the width is used for both dimensions, keeping each dimension's mode
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // The modes are kept, not forced to EXACTLY. A width of AT_MOST 200 with an UNSPECIFIED height
    // becomes AT_MOST 200 and UNSPECIFIED 200, and ImageView's own measuring settles the final
    // size inside those.
    widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode);
    heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, heightMode);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
