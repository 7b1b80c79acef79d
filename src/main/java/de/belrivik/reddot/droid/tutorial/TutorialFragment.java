/*
 * Runs a paged tutorial that ends by itself after its last page. onCreateView wires the pager, the
 * next and close buttons and the indicator. restoreSaveState either reuses a saved TutorialsVO or
 * fetches one through a PreloadManager. setTutorialData then installs the adapter, sets the
 * indicator count and jumps to the saved page. The page listener tracks mPageIndex, hides the next
 * button on the last page and schedules the end 1500 ms later on mEndHandler. saveSnapshotBundle
 * stores the data and index that restoreSaveState reads back. mIsCloseable decides whether the end
 * goes back or starts another activity.
 */
package de.belrivik.reddot.droid.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.androidquery.callback.AjaxStatus;
import com.badoo.mobile.util.WeakHandler;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.vo.FailureVO;
import de.belrivik.reddot.droid.data.vo.tutorial.TutorialsVO;
import de.belrivik.reddot.droid.intent.IntentManager;
import de.belrivik.reddot.droid.preload.PreloadManager;
import de.belrivik.reddot.droid.slideshow.SlideshowIndicatorView;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;
import de.belrivik.reddot.droid.util.OnPageChangeBroadcaster;

public class TutorialFragment extends RedBaseFragment{

	@ClearOnDestroyView
	private View mViewRoot;

	private static final String KEY_PAGE_INDEX = "key_page_index";
	@ClearOnDestroyView
	private TutorialsPagerAdapter mPagerAdapter;
	@ClearOnDestroyView
	private SlideshowIndicatorView mIndicator;
	@ClearOnDestroyView
	private ViewPager mPager;
	@ClearOnDestroyView
	private ImageButton mBtnNext;
	@ClearOnDestroyView
	private ImageButton mBtnClose;
	private static final String KEY_TUTORIALS_VO = "key_tutorials_vo";
	@ClearOnDestroyView
	private TutorialsVO mTutorialsVO;
	private int mPageIndex;
	private boolean mIsCloseable;
	/** Kept here, so the pending end of the tutorial lives as long as the fragment. */
	private final WeakHandler mEndHandler = new WeakHandler();

	private final String TAG = "REDDOT_TUTORIAL_FRAGMENT";

	public static TutorialFragment newInstance() {
		final TutorialFragment fragment = new TutorialFragment();
		final Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		mViewRoot = inflater.inflate(R.layout.frag_tutorials_pager, null);
		mPager = (ViewPager) mViewRoot.findViewById(R.id.frag_tutorials_pager);
		// Closeable only when the launching intent lacks FLAG_ACTIVITY_CLEAR_TOP; flags holding
		// 0x04000000 give false, which hides the close button and makes the end start the next
		// activity instead of going back.
		mIsCloseable = (getActivity().getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0;
		mBtnNext = (ImageButton)mViewRoot.findViewById(R.id.frag_tutorials_pager_btn_next);
		mBtnNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves forward only while a later page exists. With 3 pages, indexes 0 and 1
				// advance, and a tap at index 2 does nothing, as does a tap while the pages load.
				if(mPagerAdapter != null && mPageIndex < mPagerAdapter.getCount()-1) {
					mPager.setCurrentItem(++mPageIndex);
				}
			}
		});
		mBtnClose = (ImageButton)mViewRoot.findViewById(R.id.frag_tutorials_pager_btn_close);
		mBtnClose.setVisibility(!mIsCloseable ? View.GONE : View.VISIBLE);
		// The click listener is attached only in the closeable case, matching the visibility set
		// just above.
		if(mIsCloseable) { mBtnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		}); }
		mIndicator = (SlideshowIndicatorView) mViewRoot.findViewById(R.id.frag_tutorials_pager_indicator);
		return mViewRoot;
	}

	@Override
	protected void restoreSaveState(final Bundle savedInstanceState) {
		super.restoreSaveState(savedInstanceState);
		// Defaults to page 0 when no index was saved.
		mPageIndex = savedInstanceState.getInt(KEY_PAGE_INDEX, 0);

		final TutorialsVO tutorialsVO = (TutorialsVO) savedInstanceState.getSerializable(KEY_TUTORIALS_VO);
		// A saved VO rebuilds the pager at once with no network request.
		if(tutorialsVO != null) {
			setTutorialData(tutorialsVO);
		} else {
			// Built on mViewRoot, so onCreateView must have run before restoreSaveState.
			new PreloadManager(mViewRoot) {

				@Override
				public void loadData() {
					DataRequest.getTutorial(getActivity(), new DataCallback<TutorialsVO>(TutorialsVO.class, this){

						@Override
						public void successCallback(final String url,
								final TutorialsVO object, final AjaxStatus status) {
							new StringBuilder("getTutorial success: ").append(object.toString());
							setTutorialData(object);
						}

						@Override
						public void failureCallback(final String url, final FailureVO failure, final AjaxStatus status) {
							new StringBuilder("getTutorial failure: ").append(failure.toString());
						}

					});
				}
			};
		}
	}

	/**
	 * Null is ignored. Each call installs a new adapter and adds one more page-change listener.
	 * The page is set without animation to mPageIndex, which is the restored index or 0.
	 */
	private void setTutorialData(final TutorialsVO tutorialsVO) {
		if(tutorialsVO != null) {
			mTutorialsVO = tutorialsVO;
			mPagerAdapter = new TutorialsPagerAdapter(getChildFragmentManager(), mTutorialsVO);
			mPager.setAdapter(mPagerAdapter);
			mIndicator.setCount(mPagerAdapter.getCount());
			// One broadcaster carries both the fragment's listener and the indicator, so both
			// follow page changes.
			mPager.addOnPageChangeListener(new OnPageChangeBroadcaster(onPageChangeListener, mIndicator));
			mPager.setCurrentItem(mPageIndex, false);
		}
	}

	/**
	 * Only onPageSelected does work; the scroll callbacks are left empty.
	 */
	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(final int position) {
			mPageIndex = position;

			// With 4 pages the last index is 3, so selecting page 3 schedules the end.
			final boolean isLastPage = (mPageIndex == (mPagerAdapter.getCount()-1));
			// Any page change cancels an end still pending, so only the last showing of the last
			// page ends the tutorial.
			mEndHandler.removeCallbacksAndMessages(null);
			if(isLastPage) {
				// The activity is captured at selection time and used when the delayed runnable
				// fires.
				final Activity activity = TutorialFragment.this.getActivity();
				mEndHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!mIsCloseable) {
							// Restarts with the activity class stored in the "main_startup" extra.
							// The current intent's extras and flags are passed on, and then this
							// activity is finished.
							IntentManager.startActivity(
									activity,
									(Class<? extends Activity>) activity.getIntent().getSerializableExtra("main_startup"),
									activity.getIntent().getExtras(),
									activity.getIntent().getFlags()
							);
							activity.finish();
						}
						else {
							activity.onBackPressed();
						}
					}
				}, 1500);
			}

			// Hidden on the last page, since the next button has no later page to move to.
			mBtnNext.setVisibility(isLastPage ? View.GONE : View.VISIBLE);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	@Override
	protected Bundle saveSnapshotBundle() {
		// The VO is stored only once loaded. The index is always stored, so a restore without data
		// still returns to its page after the fetch.
		final Bundle outState = super.saveSnapshotBundle();
		if(mTutorialsVO != null) { outState.putSerializable(KEY_TUTORIALS_VO, mTutorialsVO); }
		outState.putInt(KEY_PAGE_INDEX, mPageIndex);
		return outState;
	}

}
