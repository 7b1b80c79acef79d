package de.belrivik.reddot.droid.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A FragmentStatePagerAdapter that records the page fragments it holds, by position, so that
 * callers can reach the live pages. A page is recorded when it is instantiated and dropped when it
 * is destroyed; subclasses may record it again themselves, which changes nothing.
 */
public abstract class ObservingFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

    public ObservingFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        addReference(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        destroyReference(position);
    }

    protected void addReference(int position, Fragment fragment) {
        mFragments.put(position, fragment);
    }

    protected void destroyReference(int position) {
        mFragments.remove(position);
    }

    /**
     * Null while the page at position is not instantiated.
     */
    public Fragment getFragment(int position) {
        return mFragments.get(position);
    }

    /**
     * A copy in position order, so callers may loop over it while pages come and go.
     */
    public List<Fragment> getAllFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>(mFragments.size());
        for (int i = 0; i < mFragments.size(); i++) {
            fragments.add(mFragments.valueAt(i));
        }
        return fragments;
    }
}
