/*
 * Holds the overlay and scroll fragment lists, a slideshow flag and a visible count, all set once
 * in the constructor. This class does not extend BaseVO.
 */
package de.belrivik.reddot.droid.data.vo.content;

import android.support.v4.app.Fragment;

import java.util.List;

public class ContentResultVO {
	public final List<Fragment> overlayFragments;
	public final List<Fragment> scrollFragments;
	private boolean mHasSlideshow;

	public boolean hasSlideshow() {
		return mHasSlideshow;
	}

	private int mVisibleCount;

	public int getVisibleCount() {
		return mVisibleCount;
	}

	/**
	 * Keeps the caller's list references without copying them, so any later change to those lists
	 * is visible through this object.
	 */
	public ContentResultVO(List<Fragment> overlayFragments, List<Fragment> scrollFragments, boolean hasSlideshow, int visibleCount) {
		this.overlayFragments = overlayFragments;
		this.scrollFragments = scrollFragments;
		mHasSlideshow = hasSlideshow;
		mVisibleCount = visibleCount;
	}
}
