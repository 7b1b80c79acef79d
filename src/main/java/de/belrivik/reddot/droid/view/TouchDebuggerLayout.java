/*
 * A FrameLayout that takes every touch headed for it or its children and re-dispatches each event
 * to all of its parent's other children. Views stacked with it therefore receive the touches it
 * covers.
 */
package de.belrivik.reddot.droid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TouchDebuggerLayout extends FrameLayout {

  private final String TAG = "REDDOT_TOUCHDEBUGGERLAYOUT";

  public TouchDebuggerLayout(Context context) {
    super(context);
  }

  public TouchDebuggerLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TouchDebuggerLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Intercepting every event means this layout's own children never get touches.
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // forward the event to all siblings
    ViewGroup vg = (ViewGroup) getParent();
    int childCount = vg.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = vg.getChildAt(i);
      if (child != this) {
        child.dispatchTouchEvent(ev);
      }
    }
    return true;
  }
}
