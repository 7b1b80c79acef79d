/*
 * Supplies one OverviewPageFragment per entry of the link type array, in array order, so page
 * index i shows link type i and the page count equals the array length.
 */
package de.belrivik.reddot.droid.overview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.belrivik.reddot.droid.link.LinkType;

public class OverviewPagerAdapter extends FragmentStatePagerAdapter {
	
	private final String TAG = "REDDOT_OVERVIEW_PAGERADAPTER";
	
	private final LinkType[] mLinkTypes;

	public OverviewPagerAdapter(FragmentManager fm, LinkType[] linkTypes) {
		super(fm);
		mLinkTypes = linkTypes;
	}

	@Override
	public Fragment getItem(int index) {
		// FragmentStatePagerAdapter asks for a new fragment only when it holds none for the index,
		// and restores saved state for pages it removed earlier.
		return OverviewPageFragment.newInstance(mLinkTypes[index]);
	}

	@Override
	public int getCount() {
		return mLinkTypes.length;
	}

}
