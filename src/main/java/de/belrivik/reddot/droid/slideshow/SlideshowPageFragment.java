/*
 * Shows one slideshow image in a pager page and pans it toward a two-value target that is fed in
 * from outside. setSensorNormalized stores the target and starts a per-frame loop: the weak
 * runnable calls handleAnimation, which eases the pan with Helper.SmoothDamp, clamps it to -1..1
 * and hands it to PanImageView, then reposts itself until disableAnimationHandler clears the
 * running flag. Starting the loop also posts the item's title on the EventBus. loadImage and
 * unloadImage are called from outside, and loadImage relies on the request body and views that
 * onCreateView sets up, so it must run after the view exists.
 */
package de.belrivik.reddot.droid.slideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.data.RedQuery;
import de.belrivik.reddot.droid.data.body.ImageConfigPostBody;
import de.belrivik.reddot.droid.data.vo.slideshow.SlideshowItemVO;
import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.eventbus.EventBar;
import de.belrivik.reddot.droid.util.Boast;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;
import de.belrivik.reddot.droid.util.Helper;
import de.belrivik.reddot.droid.util.WeakRunnable;

import java.lang.ref.WeakReference;

public class SlideshowPageFragment extends RedBaseFragment
{

	/**
	 * Bundle keys under which newInstance stores the page index and item, read back in
	 * onCreateView.
	 */
	private static final String KEY_INDEX         = "index_key";
	private static final long   LOOP_DELAY        = 15;
	private static final String KEY_SLIDESHOWITEMVO = "slideshowItemVo_key";

	private final String TAG = "REDDOT_SLIDESHOW_PAGE_FRAGMENT";

	/**
	 * Pan target: index 0 drives the X pan and index 1 the Y pan; setSensorNormalized replaces
	 * this array reference, so later writes by the caller to its array are seen here.
	 */
	private float[]             mSensorNormalized = new float[2];
	private boolean         mIsSelected;
	/**
	 * Set as soon as a load starts, not only when it finishes, so a second loadImage during a
	 * pending request returns early.
	 */
	private boolean				mIsImageLoaded;
	private boolean mAnimationIsRunning = false;
	/**
	 * Current pan, kept in -1..1 by the clamp in handleAnimation; the velocities are carried from
	 * frame to frame into SmoothDamp.
	 */
	private float mPanningX;
	private float mPanningY;
	private float mPanVelocityX;
	private float mPanVelocityY;

	@ClearOnDestroyView
	private PanImageView        mImageView;

	@ClearOnDestroyView
	private ProgressBar mProgress;
	private ImageConfigPostBody mImageBody;
	private int                 mIndex;

	/**
	 * System.nanoTime of the last animated frame; 0 means no frame has run yet, so the first call
	 * only records the time.
	 */
	private long mTimestamp;

	@ClearOnDestroyView
	private SlideshowItemVO mSlideshowItemVO;
	private int mOrientation;

	public boolean isAnimationRunning()
	{
		return mAnimationIsRunning;
	}

	public View getAnimationView()
	{
		return mImageView;
	}

	/**
	 * Holds the fragment weakly; each run does one animation step, then removes any pending copy
	 * of itself before reposting, so at most one instance is queued on the view. The loop ends
	 * when the fragment is gone or the running flag is false.
	 */
	private final WeakRunnable<SlideshowPageFragment> mRunnableAnimation = new WeakRunnable<SlideshowPageFragment>(this)
	{

		@Override
		protected void weakRun(WeakReference<SlideshowPageFragment> weakReference)
		{
			final SlideshowPageFragment fragment = weakReference.get();
			if (fragment == null || !fragment.isAnimationRunning())
			{
				return;
			}

			fragment.handleAnimation();

			fragment.getAnimationView().removeCallbacks(this);
			ViewCompat.postOnAnimation(fragment.getAnimationView(), this);
		}
	};

	/**
	 * Passes the item and index through the arguments bundle so Android can recreate the fragment
	 * with the same data; the item is stored with putSerializable.
	 */
	public static SlideshowPageFragment newInstance(int index, SlideshowItemVO slideshowItemVO)
	{
		SlideshowPageFragment fragment = new SlideshowPageFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable(KEY_SLIDESHOWITEMVO, slideshowItemVO);
		arguments.putInt(KEY_INDEX, index);
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Context context = getActivity();

		// The item, index and orientation are read here, so they are refreshed on every view
		// creation; the orientation is captured once and reused for every setPanning call.
		mSlideshowItemVO = (SlideshowItemVO) getArguments().getSerializable(KEY_SLIDESHOWITEMVO);
		mIndex = getArguments().getInt(KEY_INDEX);
		mOrientation = context.getResources().getConfiguration().orientation;

		View viewRoot = inflater.inflate(R.layout.frag_slideshow_page, null);
		mImageView = (PanImageView) viewRoot.findViewById(R.id.frag_slideshowpage_imageView);
		mProgress = (ProgressBar) viewRoot.findViewById(R.id.frag_slideshowpage_progressBar);

		// The caption toast is only wired up when there is caption text.
		if (!mSlideshowItemVO.caption.isEmpty())
		{
			mImageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Boast.makeText(getActivity(), mSlideshowItemVO.caption, Toast.LENGTH_LONG).show();
				}
			});
		}

		Point screenSize = Helper.getRealScreenSize(getActivity());
		// The larger screen side is requested for both dimensions, so the request is the same in
		// either orientation; for example a 1080x1920 screen asks for 1920x1920.
		int loadSize = Math.max(screenSize.x, screenSize.y);

		mImageBody = new ImageConfigPostBody(TheDevice.getInstance(context), loadSize, loadSize, false, mSlideshowItemVO.image);

		return viewRoot;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Drops pending frames and clears the running flag, so the next sensor update after a
		// return reposts them.
		mImageView.removeCallbacks(mRunnableAnimation);
		disableAnimationHandler();
	}

	/**
	 * Arrays whose length is not exactly 2 are ignored and do not start the animation.
	 */
	public void setSensorNormalized(float[] sensorValues)
	{
		if (sensorValues.length == 2)
		{
			mSensorNormalized = sensorValues;
			enableAnimationHandler();
		}

	}

	public void enableAnimationHandler()
	{
		// The flag makes repeated sensor updates cheap: only the first call after a stop posts the
		// runnable and the title event, so no duplicate loops run.
		if (!mAnimationIsRunning)
		{
			mAnimationIsRunning = true;
			ViewCompat.postOnAnimation(mImageView, mRunnableAnimation);

			// The title event is only sent for a non-empty label.
			if (mSlideshowItemVO.label.length() > 0)
			{
				new StringBuilder().append("setTitle ").append(mSlideshowItemVO.label);
				EventBus.getDefault().post(new EventBar.SetTitle(mSlideshowItemVO.label, mSlideshowItemVO.sublabel));
			}
		}
	}

	public void disableAnimationHandler()
	{
		mAnimationIsRunning = false;
	}

	/**
	 * Does one frame of easing, and only while the fragment is visible. Example: frames 16,000,000
	 * ns apart give dt = 16e6 / 1e3 / 1e3 / 1e3 = 0.016 s. SmoothDamp returns the new position in
	 * [0] and the new velocity in [1]; only the position is clamped.
	 */
	public void handleAnimation()
	{
		if (isVisible())
		{
			if (mTimestamp != 0)
			{
				float dt = (System.nanoTime() - mTimestamp) / 1000f / 1000f / 1000f;

				float[] panXVar = Helper.SmoothDamp(mPanningX, mSensorNormalized[0], mPanVelocityX, 0.15f, 100000f, dt);
				mPanningX = Helper.Clamp(panXVar[0], -1f, 1f);
				mPanVelocityX = panXVar[1];

				float[] panYVar = Helper.SmoothDamp(mPanningY, mSensorNormalized[1], mPanVelocityY, 0.15f, 100000f, dt);
				mPanningY = Helper.Clamp(panYVar[0], -1f, 1f);
				mPanVelocityY = panYVar[1];

				mImageView.setPanning(mPanningX, mPanningY, mOrientation);
			}
			// Stamped after the update so the next frame measures its own interval; while not
			// visible neither the pan nor the stamp changes.
			mTimestamp = System.nanoTime();
		}
	}

	public int getIndex()
	{
		return mIndex;
	}

	public void loadImage()
	{
		if (mIsImageLoaded)
		{
			return;
		}

		// Marked before the request so overlapping calls do nothing; the failure branch resets it
		// so a later call can retry.
		mIsImageLoaded = true;

		new StringBuilder("Slideshow loadImage ").append(mIndex);

		mProgress.setVisibility(View.VISIBLE);

		RedQuery aq = new RedQuery(getActivity());
		String cacheableUrl = mImageBody.getCacheableURL();
		// A cache hit shows the bitmap at once; otherwise the JSON body is posted and the bitmap
		// arrives in the callback.
		Bitmap cachedBitmap = aq.getCachedImage(cacheableUrl);

		if (cachedBitmap != null)
		{
			new StringBuilder().append("Slideshow Image loaded:").append(mIndex).append(" from cache: ").append(cacheableUrl);

			imageLoaded(cachedBitmap);
		}
		else
		{
			aq.id(mImageView).postJson(mImageBody.getJson()).image(cacheableUrl, false, true, 0, 0, new BitmapAjaxCallback()
			{
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
				{
					if (bm != null)
					{
						new StringBuilder().append("Slideshow Image loaded:").append(mIndex).append(" from server: ").append(url);
						imageLoaded(bm);
					}
					else
					{
						new StringBuilder().append("Slideshow Image loading failed:").append(mIndex).append(" from server: ").append(url);
						// A failed load hides the progress bar and clears the flag, leaving the
						// image empty until loadImage runs again.
						mIsImageLoaded = false;
						mProgress.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	private void imageLoaded(Bitmap bitmap)
	{
		mImageView.setImageBitmap(bitmap);
		// Puts the pan back at 0, the middle of the -1..1 range used by handleAnimation.
		mImageView.setPanning(0, 0, mOrientation, true);

		mProgress.setVisibility(View.GONE);
	}

	/**
	 * Only drops the bitmap from the view; clearing the flag lets the next loadImage fetch it
	 * again, from the cache when it is still there.
	 */
	public void unloadImage()
	{
		if (mIsImageLoaded)
		{
			new StringBuilder("Slideshow unloadImage ").append(mIndex);
			mImageView.setImageDrawable(null);
			mIsImageLoaded = false;
		}
	}
}
