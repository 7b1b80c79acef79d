/*
 * Stand-in for Jeremy Feinstein's SlidingMenu, written for this project because no registry
 * serves the library. Attached to an activity, it takes the activity's content view into itself
 * and puts the menu layout behind it on the left. The menu stays attached to the window but is
 * invisible until shown; showing it slides the content to the right by the menu width, and
 * showContent slides it back. There are no drag gestures and no animation, so touch mode, fade
 * and scroll scale change nothing.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    private View mContent;
    private View mMenu;
    private int mBehindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private boolean mMenuShowing;

    public SlidingMenu(Context context) {
        super(context);
    }

    /**
     * Only the left menu exists here.
     */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setFadeEnabled(boolean enabled) {
    }

    public void setBehindScrollScale(float scrollScale) {
    }

    /**
     * Sets the width of the menu set afterwards.
     */
    public void setBehindWidth(int width) {
        mBehindWidth = width;
    }

    /**
     * Moves the activity's content view into this layout, which takes its place under
     * android.R.id.content, so findViewById and fragment transactions still find its views. Only
     * SLIDING_CONTENT, which leaves the action bar in place, is used by this project.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        mContent = contentParent.getChildAt(0);
        contentParent.removeView(mContent);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        mMenu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
        addView(mMenu, 0, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showContent(boolean animate) {
        setMenuShowing(false);
    }

    public void toggle() {
        setMenuShowing(!mMenuShowing);
    }

    private void setMenuShowing(boolean showing) {
        mMenuShowing = showing;
        if (mMenu != null) {
            mMenu.setVisibility(showing ? VISIBLE : INVISIBLE);
        }
        if (mContent != null) {
            mContent.setTranslationX(showing ? (mBehindWidth >= 0 ? mBehindWidth : getWidth()) : 0);
        }
    }
}
