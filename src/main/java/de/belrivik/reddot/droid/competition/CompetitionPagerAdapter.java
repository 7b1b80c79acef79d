/*
 * Supplies one CompetitionPageFragment per category and, when search is enabled, a
 * SearchResultFragment as the last page. Each fragment that is created or instantiated is recorded
 * under its position through addReference, and destroyItem drops it.
 */
package de.belrivik.reddot.droid.competition;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import de.belrivik.reddot.droid.data.vo.competition.CategoriesVO;
import de.belrivik.reddot.droid.search.SearchResultFragment;
import de.belrivik.reddot.droid.util.ObservingFragmentStatePagerAdapter;

public class CompetitionPagerAdapter extends ObservingFragmentStatePagerAdapter {

	private final String TAG = "REDDOT_COMPETITION_PAGERADAPTER";

	private CategoriesVO mCategoriesVO;
	private final CompetitionId mCompetitionId;
	private final boolean mSearchEnabled;

	public CompetitionPagerAdapter(final FragmentManager fm, final CompetitionId competitionId,
			final CategoriesVO categoriesVO, final boolean searchEnabled) {
		super(fm);
		mCategoriesVO = categoriesVO;
		mCompetitionId = competitionId;
		mSearchEnabled = searchEnabled;
	}

	@Override
	public Fragment getItem(final int index) {
		Fragment fragment;
		// For example, 4 categories with search give a count of 5, and index 4 becomes the search
		// page.
		if (mSearchEnabled && index == (getCount() - 1))
			fragment = SearchResultFragment.newInstance(mCompetitionId);
		else
			fragment = CompetitionPageFragment.newInstance(index, mCategoriesVO.competition, mCategoriesVO.items.get(index));
		addReference(index, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		super.destroyItem(container, position, object);
		destroyReference(position);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		// The superclass can return a restored fragment without calling getItem, so the reference
		// is recorded here as well.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		addReference(position, fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		int count = mCategoriesVO.items.size();
		if (mSearchEnabled)
			count++;
		return count;
	}
}
