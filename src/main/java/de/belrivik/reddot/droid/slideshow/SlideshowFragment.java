/*
 * Shows a swipeable slideshow in a ViewPager with a dot indicator and an optional fading attention
 * icon. The data comes either from a SlideshowVO passed in the arguments or, for HOME_SLIDESHOW,
 * from a request run through a PreloadManager. Both paths end in setSlideshowData, which builds
 * the adapter and wires the page listener. That listener keeps images loaded only for the visible
 * page or pages. Sensor values from a strategy registered in onResume and unregistered in onPause
 * go to the current page fragment.
 */
package de.belrivik.reddot.droid.slideshow;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.nineoldandroids.view.ViewPropertyAnimator;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.vo.slideshow.SlideshowItemVO;
import de.belrivik.reddot.droid.data.vo.slideshow.SlideshowVO;
import de.belrivik.reddot.droid.eventbus.EventContent;
import de.belrivik.reddot.droid.preload.PreloadManager;
import de.belrivik.reddot.droid.preload.PreloadType;
import de.belrivik.reddot.droid.sensor.AbstractStrategy;
import de.belrivik.reddot.droid.sensor.SensorStrategyUpdateListener;
import de.belrivik.reddot.droid.sensor.StrategyFactory;
import de.belrivik.reddot.droid.util.Boast;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;
import de.belrivik.reddot.droid.util.Helper;
import de.belrivik.reddot.droid.util.OnPageChangeBroadcaster;

public class SlideshowFragment extends RedBaseFragment {
	private final String TAG = "REDDOT_SLIDESHOW_FRAGMENT";

	private static final String KEY_PRELOAD_TYPE = "key_preloadtype";
	private static final String KEY_SLIDESHOWVO = "key_slideshowVO";
	private static final String KEY_ANIMATE_ICON = "key_animate_icon";

	@ClearOnDestroyView
	private View mViewRoot;
	@ClearOnDestroyView
	private SlideshowPagerAdapter mPagerAdapter;
	@ClearOnDestroyView
	private ViewPager mPager;
	@ClearOnDestroyView
	private SlideshowIndicatorView mIndicator;
	@ClearOnDestroyView
	private SlideshowVO mSlideshowVO;
	@ClearOnDestroyView
	private AbstractStrategy mSensorStrategy;
	@ClearOnDestroyView
	private ImageView mDetailAttentionImage;

	private PreloadType mPreloadType;
	private boolean mAnimateIcon;

	/**
	 * Attached in setSlideshowData, wrapped in an OnPageChangeBroadcaster together with
	 * mIndicator, so it runs only once slideshow data exists and mPagerAdapter is set.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int status) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position offset == 0 > selected + off screen
			// position offset > 0 > selected + next


			for (Fragment currentFragment : mPagerAdapter.getAllFragments()) {
				SlideshowPageFragment slideshowPageFragment = (SlideshowPageFragment) currentFragment;
				// Example: position 2 with offset 0 loads only index 2, while offset 0.3 loads
				// indexes 2 and 3; every other page unloads its image.
				boolean preloadImage = slideshowPageFragment.getIndex() == position;
				if (positionOffset > 0) {
					preloadImage = preloadImage || slideshowPageFragment.getIndex() == position + 1;
				}
				if (preloadImage) {
					slideshowPageFragment.loadImage();
				} else {
					slideshowPageFragment.unloadImage();
				}
			}
		}

		@Override
		public void onPageSelected(int position) {

			// A new selection disables every page's animation handler and resets the sensor
			// strategy. The strategy is null until onResume has run once.
			for (Fragment f : mPagerAdapter.getAllFragments()) {
				SlideshowPageFragment spf = (SlideshowPageFragment)f;
				spf.disableAnimationHandler();
			}

			if (mSensorStrategy != null) {
				mSensorStrategy.reset();
			}

            Boast.hide();
		}
	};

	/**
	 * Marks the preload type NONE so that restoreSaveState uses the passed VO directly instead of
	 * requesting data.
	 */
	public static SlideshowFragment newInstance(SlideshowVO slideshowVO, boolean animateIcon) {
		SlideshowFragment fragment = new SlideshowFragment();

		Bundle args = new Bundle();
		args.putSerializable(KEY_PRELOAD_TYPE, PreloadType.NONE);
		args.putSerializable(KEY_SLIDESHOWVO, slideshowVO);
		args.putBoolean(KEY_ANIMATE_ICON, animateIcon);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Stores no VO. Only HOME_SLIDESHOW starts a request; any type other than NONE or
	 * HOME_SLIDESHOW leaves the pager without an adapter.
	 */
	public static SlideshowFragment newInstance(PreloadType preloadType, boolean animateIcon) {
		SlideshowFragment fragment = new SlideshowFragment();

		Bundle args = new Bundle();
		args.putSerializable(KEY_PRELOAD_TYPE, preloadType);
		args.putBoolean(KEY_ANIMATE_ICON, animateIcon);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		Context context = getActivity();

		mViewRoot = inflater.inflate(R.layout.frag_slideshow_pager, null);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		// Page height is the screen height minus the red bar and the status bar. Example: 1920 px
		// screen, 150 px bar and 75 px status bar gives a 1695 px root.
		int deltaHeight = getResources().getDimensionPixelSize(R.dimen.redbar_height);
		// getIdentifier returns 0 when the platform defines no such dimen, so the status bar is
		// then not subtracted.
		int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (statusBarId > 0) {
			deltaHeight += getResources().getDimensionPixelSize(statusBarId);
		}

		String message = container.getHeight() + " -> " + (metrics.heightPixels - deltaHeight);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(metrics.widthPixels, metrics.heightPixels - deltaHeight);
		View root = mViewRoot.findViewById(R.id.frag_slideshow_root);
		root.setLayoutParams(params);

		mIndicator = (SlideshowIndicatorView) mViewRoot.findViewById(R.id.frag_slideshow_page_indicator);
		mPager = (ViewPager) mViewRoot.findViewById(R.id.frag_slideshow_pager);

		mDetailAttentionImage = (ImageView) mViewRoot.findViewById(R.id.frag_slideshow_attention);

		return mViewRoot;
	}

    @Override
	protected void restoreSaveState(Bundle savedInstanceState) {
        super.restoreSaveState(savedInstanceState);

		// Reads the keys written by newInstance or saveSnapshotBundle. mPager, mIndicator and
		// mDetailAttentionImage are used below, so this must run after onCreateView.
		mPreloadType = (PreloadType) savedInstanceState.getSerializable(KEY_PRELOAD_TYPE);
        SlideshowVO slideshowVO = (SlideshowVO) savedInstanceState.getSerializable(KEY_SLIDESHOWVO);
        mAnimateIcon = savedInstanceState.getBoolean(KEY_ANIMATE_ICON, false);

		if (mPreloadType == PreloadType.NONE) {
			setSlideshowData(slideshowVO);

		} else if (mPreloadType == PreloadType.HOME_SLIDESHOW) {
			// The anonymous manager receives mViewRoot, and its loadData passes the manager itself
			// to the DataCallback. A successful response builds the pager exactly as the NONE path
			// does.
			new PreloadManager(mViewRoot) {
				@Override
				public void loadData() {
                    DataRequest.getSlideshowHome(getActivity(), new DataCallback<SlideshowVO>(SlideshowVO.class, this) {
                        @Override
                        public void successCallback(String url, SlideshowVO object, AjaxStatus status) {
                            setSlideshowData(object);
                        }
                    });
				}
			};
		}

        if (mAnimateIcon) {
            mDetailAttentionImage.setVisibility(View.VISIBLE);
            mDetailAttentionImage.setBackgroundResource(R.drawable.detail_attention_animated);
            // The frame animation is started in a posted Runnable rather than inline, so it begins
            // from the view's message queue.
            mDetailAttentionImage.post(new Runnable() {
                @Override
                public void run() {
                    AnimationDrawable frameAnimation =
                            (AnimationDrawable) mDetailAttentionImage.getBackground();
                    frameAnimation.setCallback(mDetailAttentionImage);
                    frameAnimation.setVisible(true, true);
                    frameAnimation.start();
                }
            });
            // Enlarges the icon's touch area by a factor of 1.5. A click posts the attention event
            // and fades the icon out at once; otherwise it fades out by itself after the
            // configured delay.
            Helper.createTouchDelegate(mDetailAttentionImage, 1.5f);
            mDetailAttentionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventContent.SlideshowAttentionClick());
                    ViewPropertyAnimator.animate(mDetailAttentionImage).setDuration(
                            getResources().getInteger(R.integer.detail_attention_duration)).alpha(0.0f);
                }
            });
            ViewPropertyAnimator
                    .animate(mDetailAttentionImage)
                    .setStartDelay(
                            getResources().getInteger(R.integer.detail_attention_delay))
                    .setDuration(
                            getResources().getInteger(R.integer.detail_attention_duration))
                    .alpha(0.0f);
        } else {
            mDetailAttentionImage.setVisibility(View.GONE);
        }
	}

	/**
	 * build up UI from slideshowVO
	 */
	private void setSlideshowData(SlideshowVO slideshowVO) {

		// A null VO leaves mSlideshowVO null and the pager empty. A later snapshot then keeps the
		// original preload type, so the request runs again.
		if (slideshowVO != null) {

			this.mSlideshowVO = slideshowVO;

			mPagerAdapter = new SlideshowPagerAdapter(getChildFragmentManager());
			mPagerAdapter.updateDataSet(slideshowVO);
			// The indicator count is set from the adapter before the adapter is attached to the
			// pager.
			mIndicator.setCount(mPagerAdapter.getCount());

			mPager.addOnPageChangeListener(new OnPageChangeBroadcaster(this.onPageChangeListener, mIndicator));
			mPager.setAdapter(mPagerAdapter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		registerSensorListener();
	}

	@Override
	public void onPause() {
		super.onPause();

		// mPagerAdapter stays null when no data has arrived yet.
		if (mPagerAdapter != null) {
			for (Fragment currentFragment : mPagerAdapter.getAllFragments()) {
				SlideshowPageFragment slideshowPageFragment = (SlideshowPageFragment) currentFragment;
				slideshowPageFragment.unloadImage();
			}
		}

		unregisterSensorListener();
	}

	@Override
	protected Bundle saveSnapshotBundle() {
		Bundle outState = super.saveSnapshotBundle();

		// Once data is loaded, the snapshot stores NONE together with the VO, so a restored
		// instance rebuilds the pager without a new request.
		if (mSlideshowVO != null) {
			outState.putSerializable(KEY_PRELOAD_TYPE, PreloadType.NONE);
			outState.putSerializable(KEY_SLIDESHOWVO, mSlideshowVO);
		} else {
			outState.putSerializable(KEY_PRELOAD_TYPE, mPreloadType);
		}
        outState.putBoolean(KEY_ANIMATE_ICON, mAnimateIcon);

		return outState;
	};

	// register sensor listener
	private void registerSensorListener() {
		// The strategy is created once and reused across resumes, but a new update listener is set
		// on every resume.
		if (mSensorStrategy == null) {
			mSensorStrategy = StrategyFactory.getStrategy(SlideshowFragment.this.getActivity());

		}
		mSensorStrategy.register();
		mSensorStrategy.setUpdateListener(new SensorStrategyUpdateListener() {
			@Override
			public void update(float[] values) {

				// The guards are needed because sensor updates can arrive before the pager and
				// adapter are built. Only the currently shown page receives the values.
				if (mPager != null && mPagerAdapter != null) {
					int curPageIndex = mPager.getCurrentItem();
					SlideshowPageFragment curFrag = (SlideshowPageFragment) mPagerAdapter.getFragment(curPageIndex);
					if (curFrag != null) {
						curFrag.setSensorNormalized(values);
					}
				}
			}
		});
	};

	// unregister sensor listener
	private void unregisterSensorListener() {
		// The strategy is null when onResume never ran.
		if (mSensorStrategy != null) {
			mSensorStrategy.unregister();
		}
	};

	/**
	 * Gets the active SlideshowItemVO from the ViewPager
	 */
	public SlideshowItemVO getCurrentItemVO() {
		SlideshowItemVO vo = null;
		// Requires loaded data: mPager and mSlideshowVO must be non-null. Page indexes map onto
		// items because the adapter was built from the same VO.
		int selectedPage = mPager.getCurrentItem();

		vo = mSlideshowVO.items.get(selectedPage);

		return vo;
	}
}
