/*
 * Pager adapter that builds one SlideshowPageFragment per item of the current SlideshowVO and
 * records each page under its position through addReference and destroyReference. It shows no
 * pages until updateDataSet supplies data.
 */
package de.belrivik.reddot.droid.slideshow;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import de.belrivik.reddot.droid.data.vo.slideshow.SlideshowVO;
import de.belrivik.reddot.droid.util.ObservingFragmentStatePagerAdapter;

public class SlideshowPagerAdapter extends ObservingFragmentStatePagerAdapter
{
	private final String TAG             = "REDDOT_SLIDESHOWPAGER_ADAPTER";

	private SlideshowVO   mSlideshowVO;

	public SlideshowPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	public void updateDataSet(SlideshowVO slideshowVO)
	{
		mSlideshowVO = slideshowVO;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position)
	{
		SlideshowPageFragment fragment = SlideshowPageFragment.newInstance(position, mSlideshowVO.items.get(position));
		addReference(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		super.destroyItem(container, position, object);
		destroyReference(position);
	}

	/**
	 * The state adapter can hand back an existing or restored fragment here without calling
	 * getItem, so the reference is recorded on this path as well.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		SlideshowPageFragment fragment = (SlideshowPageFragment) super.instantiateItem(container, position);
		addReference(position, fragment);
		return fragment;
	}

	@Override
	public int getCount()
	{
		// Returns 0 before updateDataSet, so getItem is never asked for a page while the data is
		// null.
		return mSlideshowVO == null ? 0 : mSlideshowVO.items.size();
	}
}
