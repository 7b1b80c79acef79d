/*
 * Shows one competition's categories as a tabbed ViewPager, with an optional search page as the
 * last tab. newInstance stores its arguments under the same keys that restoreSaveState reads and
 * saveSnapshotBundle writes, so a new fragment and a restored one take the same path.
 * restoreSaveState either builds the tabs at once from saved categories or starts a PreloadManager
 * that fetches the category overview and builds them on success. setCategorieData links the tab
 * bar and pager in both directions and keeps mPageIndex in step with the selected page, so the
 * snapshot can bring back both the page and the data without another fetch.
 */
package de.belrivik.reddot.droid.competition;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.vo.competition.CategoriesVO;
import de.belrivik.reddot.droid.preload.PreloadManager;
import de.belrivik.reddot.droid.preload.PreloadType;
import de.belrivik.reddot.droid.tab.RedTabManager;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;
import de.belrivik.reddot.droid.util.OnPageChangeBroadcaster;

public class CompetitionFragment extends RedBaseFragment {

	private final String TAG = "REDDOT_COMPETITION_FRAGMENT";

	@ClearOnDestroyView
	private ViewPager mPager;
	@ClearOnDestroyView
	private View mViewRoot;
	@ClearOnDestroyView
	private CompetitionPagerAdapter mPagerAdapter;

	private int mPageIndex;
	private CategoriesVO mCategoriesVO;
	private PreloadType mPreloadType;
	private boolean mSearchEnabled;

	private static final String KEY_CATEGORIESVO = "key_categoriesVO";
	private static final String KEY_PAGE_INDEX = "key_page_index";
	private static final String KEY_PRELOADTYPE = "key_preloadtype";
	private static final String KEY_SEARCH_ENABLED = "key_search_enabled";

	/**
	 * Only the four overview preload types map to a competition; any other type, including null,
	 * gives NONE, and restoreSaveState then loads nothing.
	 */
	public CompetitionId getCompetitionId() {
		return mPreloadType == PreloadType.OVERVIEW_COMMUNICATION_DESIGN ? CompetitionId.COMMUNICATION_DESIGN
				: mPreloadType == PreloadType.OVERVIEW_PRODUCT_DESIGN ? CompetitionId.PRODUCT_DESIGN
						: mPreloadType == PreloadType.OVERVIEW_DESIGN_CONCEPTS ? CompetitionId.DESIGN_CONCEPTS
								: mPreloadType == PreloadType.OVERVIEW_JURY ? CompetitionId.JURY : CompetitionId.NONE;
	}

	/**
	 * pageIdx is unboxed by putInt, so passing null throws a NullPointerException here.
	 */
	public static CompetitionFragment newInstance(final PreloadType preloadType, final Integer pageIdx,
			final boolean searchEnabled) {
		CompetitionFragment fragment = new CompetitionFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_PRELOADTYPE, preloadType);
		bundle.putBoolean(KEY_SEARCH_ENABLED, searchEnabled);
		bundle.putInt(KEY_PAGE_INDEX, pageIdx);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Opens on the first page with search enabled.
	 */
	public static CompetitionFragment newInstance(final PreloadType preloadType) {
		return newInstance(preloadType, 0, true);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		getActivity();
		// Inflated without a parent, so the layout root's layout_ attributes are not resolved
		// against a container.
		mViewRoot = inflater.inflate(R.layout.frag_competition_pager, null);

		mPager = (ViewPager) mViewRoot.findViewById(R.id.frag_competition_pager);

		return mViewRoot;
	}

	@Override
	protected void restoreSaveState(final Bundle savedInstanceState) {
		super.restoreSaveState(savedInstanceState);
		// A missing index falls back to the first page.
		mPageIndex = savedInstanceState.getInt(KEY_PAGE_INDEX, 0);
		mPreloadType = (PreloadType) savedInstanceState.getSerializable(KEY_PRELOADTYPE);
		mSearchEnabled = savedInstanceState.getBoolean(KEY_SEARCH_ENABLED);
		CategoriesVO categoriesVO = (CategoriesVO) savedInstanceState.getSerializable(KEY_CATEGORIESVO);

		// Categories saved in the snapshot skip the network round trip.
		if (categoriesVO != null) {
			setCategorieData(categoriesVO);
		} else {
			if (getCompetitionId() != CompetitionId.NONE) {
				// The manager is not kept in a field; its loadData requests the overview, passes
				// the manager to the callback, and hands a successful result to setCategorieData.
				new PreloadManager(mViewRoot) {
					@Override
					public void loadData() {
						DataRequest.getCategoryOverview(getActivity(), getCompetitionId(),
								new DataCallback<CategoriesVO>(CategoriesVO.class, this) {
									@Override
									public void successCallback(final String url, final CategoriesVO object,
											final AjaxStatus status) {
										setCategorieData(object);
									};
								});
					}

				};
			}
		}

	}

	/**
	 * Builds one tab label per category, then the search title when search is enabled; for example
	 * 5 categories with search give 6 tabs, and search sits at index 5.
	 */
	private void setCategorieData(final CategoriesVO categoriesVO) {
		if (categoriesVO != null) {
			mCategoriesVO = categoriesVO;
			int tabContentItemCount = categoriesVO.items.size();
			if (mSearchEnabled)
				tabContentItemCount++;
			String[] tabContent = new String[tabContentItemCount];
			for (int i = 0; i < categoriesVO.items.size(); i++) {
				tabContent[i] = categoriesVO.items.get(i).label;
			}
			if (mSearchEnabled)
				tabContent[categoriesVO.items.size()] = getResources().getString(R.string.search_title);
			// The tab bar opens with mPageIndex selected, and a tab click moves the pager there
			// without animation.
			RedTabManager tabManager = new RedTabManager(getActivity(), mViewRoot, tabContent, mPageIndex,
					new RedTabManager.OnTabClickListener() {
						@Override
						public void OnTabClicked(final int index) {
							mPager.setCurrentItem(index, false);
						}
					});

			mPagerAdapter = new CompetitionPagerAdapter(getChildFragmentManager(), getCompetitionId(), categoriesVO, mSearchEnabled);
			mPager.setAdapter(mPagerAdapter);

			// The broadcaster gets the tab manager and a listener that stores the selected page in
			// mPageIndex, which saveSnapshotBundle then writes out.
			OnPageChangeBroadcaster pageChangeBroadcaster = new OnPageChangeBroadcaster(tabManager,
					new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageScrolled(final int position, final float positionOffset,
								final int positionOffsetPixels) {
						}

						@Override
						public void onPageSelected(final int position) {
							mPageIndex = position;
						}

						@Override
						public void onPageScrollStateChanged(final int state) {
						}
					});

			mPager.addOnPageChangeListener(pageChangeBroadcaster);

			// Clamps a saved or requested index that is past the last tab; index 8 with 6 tabs
			// becomes 5. With no categories and search disabled, the result is -1.
			mPageIndex = Math.min(mPageIndex, tabContentItemCount - 1);

			mPager.setCurrentItem(mPageIndex, false);
		}
	}

	/**
	 * The last page is the search page only when search is enabled; otherwise this shows the last
	 * category. It does nothing before the data has arrived.
	 */
	public void showSearchPage() {
		if (mPagerAdapter != null) {
			mPager.setCurrentItem(mPagerAdapter.getCount() - 1, false);
		}
	}

	/**
	 * Category pages follow the order of items, so the list index is also the pager index. An
	 * unknown id, or a call before data arrives, leaves the page unchanged.
	 */
	public void showCategory(final int categoryId) {
		if (mCategoriesVO != null) {
			for (int i = 0; i < mCategoriesVO.items.size(); i++) {
				if (mCategoriesVO.items.get(i).id == categoryId) {
					mPager.setCurrentItem(i, false);
					return;
				}
			}
		}
	}

	@Override
	protected Bundle saveSnapshotBundle() {
		Bundle outState = super.saveSnapshotBundle();
		// Categories are saved only once they have loaded; otherwise a restore fetches them again.
		if (mCategoriesVO != null)
			outState.putSerializable(KEY_CATEGORIESVO, mCategoriesVO);
		outState.putInt(KEY_PAGE_INDEX, mPageIndex);
		outState.putSerializable(KEY_PRELOADTYPE, mPreloadType);
		outState.putBoolean(KEY_SEARCH_ENABLED, mSearchEnabled);
		return outState;
	}
}
