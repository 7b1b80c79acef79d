/*
 * Supplies the tutorial ViewPager with one TutorialPageFragment per entry of the VO's tutorials
 * list, created on demand through FragmentStatePagerAdapter.
 */
package de.belrivik.reddot.droid.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.belrivik.reddot.droid.data.vo.tutorial.TutorialsVO;

public class TutorialsPagerAdapter extends FragmentStatePagerAdapter {

	private final String TAG = "REDDOT_TUTORIALS_PAGERADAPTER";
	private TutorialsVO mTutorialsVO;

	public TutorialsPagerAdapter(FragmentManager fm, final TutorialsVO tutorialsVO) {
		super(fm);
		mTutorialsVO = tutorialsVO;
	}

	@Override
	public Fragment getItem(int position) {
		// Position maps straight to the list index, valid from 0 to getCount()-1.
		return TutorialPageFragment.newInstance(mTutorialsVO.tutorials.get(position));
	}

	@Override
	public int getCount() {
		// Follows the list size, so an empty list yields a pager with no pages.
		return mTutorialsVO.tutorials.size();
	}

}
