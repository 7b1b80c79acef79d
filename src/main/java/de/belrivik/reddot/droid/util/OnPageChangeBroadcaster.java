/*
 * Lets one ViewPager listener slot serve several listeners: the pager calls this broadcaster,
 * which forwards each callback with its arguments unchanged by looping over an array fixed at
 * construction.
 */
package de.belrivik.reddot.droid.util;

import android.support.v4.view.ViewPager;

/**
 * Passes every page change of a ViewPager on to all given listeners, in the order given.
 */
public class OnPageChangeBroadcaster implements ViewPager.OnPageChangeListener {

    /**
     * Holds the varargs array itself, so a caller that passed an explicit array and later changes
     * it changes what is called.
     */
    private final ViewPager.OnPageChangeListener[] mListeners;

    public OnPageChangeBroadcaster(ViewPager.OnPageChangeListener... listeners) {
        mListeners = listeners;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With no listeners this does nothing; a null entry throws once reached, after the earlier
        // listeners ran.
        for (ViewPager.OnPageChangeListener listener : mListeners) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        for (ViewPager.OnPageChangeListener listener : mListeners) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        for (ViewPager.OnPageChangeListener listener : mListeners) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
