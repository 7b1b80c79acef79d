/*
 * A FrameLayout that can read two ratio values from XML attributes and then measures itself and
 * its children as a square. Each side is the width size the parent offers, and it is passed down
 * as an exact size.
 */
package de.belrivik.reddot.droid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import de.belrivik.reddot.droid.R;

public class AspectFrameLayout extends FrameLayout {

  private final String TAG = "REDDOT_ASPECTFRAMELAYOUT";

  private float mAspectRatioWidth = 1;
  private float mAspectRatioHeight = 1;

  public AspectFrameLayout(Context context) {
    super(context);
    initView(context, null);
  }

  public AspectFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  public AspectFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context, attrs);
  }

  /**
   * attrs is null when the view is built in code, so both ratio fields keep their default of 1.
   * Reading through the theme lets attribute values that come from styles resolve.
   */
  private void initView(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AspectFrameLayout, 0, 0);
      try {
        // Missing attributes fall back to 1.
        mAspectRatioWidth = a.getFloat(R.styleable.AspectFrameLayout_aspectRatioWidth, 1);
        mAspectRatioHeight = a.getFloat(R.styleable.AspectFrameLayout_aspectRatioHeight, 1);
      } finally {
        // Recycling in finally returns the TypedArray even when a read throws.
        a.recycle();
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // the width is used for both dimensions, making the layout square
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // EXACTLY makes children measure against this fixed side, whatever mode the parent sent. For
    // example, a parent giving AT_MOST 300 wide yields 300 by 300, and a parent spec of size 0
    // yields 0 by 0.
    widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
    heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
