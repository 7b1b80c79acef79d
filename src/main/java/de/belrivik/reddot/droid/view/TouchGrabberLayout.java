/*
 * A LinearLayout that, for each touch event it handles, tests the point against enlarged hit
 * rectangles of its OverlayItemView children and reports through OnChildHitListener whether any
 * was hit. It never consumes the event, so touches can continue to views behind it.
 */
package de.belrivik.reddot.droid.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import de.belrivik.reddot.droid.overlay.OverlayItemView;
import de.belrivik.reddot.droid.util.Helper;

public class TouchGrabberLayout extends LinearLayout {

  public interface OnChildHitListener {
    void onChildHit(boolean hit);
  }

  private final String TAG = "REDDOT_TOUCHGRABBERLAYOUT";

  private OnChildHitListener mListener;

  public TouchGrabberLayout(Context context) {
    super(context);
  }

  public TouchGrabberLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TouchGrabberLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    int count = this.getChildCount();
    boolean childHit = false;
    // The loop does not stop at the first match; childHit is true if any overlay child contains
    // the point.
    for (int i = 0; i < count; i++) {
      View child = this.getChildAt(i);
      if (child instanceof OverlayItemView) {
        OverlayItemView overlayItemView = (OverlayItemView) child;
        // enlarge the hit area vertically and to the left
        Rect hitRect = new Rect();
        // The hit rect is in this layout's coordinates, the same space as ev's x and y. A child at
        // top 100 and bottom 140 grows to top 80 and bottom 160, and its left edge moves out by
        // tenDips pixels; the right edge is unchanged.
        overlayItemView.getHitRect(hitRect);
        int halfHeightOffset = hitRect.height() / 2;
        hitRect.top-=halfHeightOffset;
        hitRect.bottom+=halfHeightOffset;
        int tenDips = Helper.dipsToPixels(this.getResources(), 10);
        hitRect.left -= tenDips;
        // The casts truncate the coordinates: a touch at x 9.9 is tested as 9.
        if (hitRect.contains((int) ev.getX(), (int) ev.getY())) {
          childHit = true;
        }
      }
    }
    if (mListener != null) {
      mListener.onChildHit(childHit);
    }
    // Returning false on ACTION_DOWN means this layout gets no more events from that gesture, so
    // the listener typically hears once per gesture.
    return false;
  }

  public void setChildHitListener(OnChildHitListener listener) {
    mListener = listener;
  }
}
