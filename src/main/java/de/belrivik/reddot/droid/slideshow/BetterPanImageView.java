/*
 * Draws a bitmap scaled to cover the view and shifts it along its overflowing axis to follow a
 * device sensor, with an optional indicator bar showing which part is visible. initView reads the
 * bar styling from XML attributes. Outside the layout editor it also gets a sensor strategy, whose
 * listener stores the latest two-value reading in mSensorNormalized. Attaching to a window
 * registers the strategy when the user setting allows it and starts a self-reposting frame
 * callback; each frame handleAnimation eases mPanX and mPanY toward that reading and invalidates,
 * and onDraw turns the pan values into a matrix offset. Detaching unregisters the sensor and stops
 * the loop.
 */
package de.belrivik.reddot.droid.slideshow;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.sensor.AbstractStrategy;
import de.belrivik.reddot.droid.sensor.SensorStrategyUpdateListener;
import de.belrivik.reddot.droid.sensor.StrategyFactory;
import de.belrivik.reddot.droid.sensor.VoidStrategy;
import de.belrivik.reddot.droid.util.Helper;
import de.belrivik.reddot.droid.util.WeakRunnable;

import java.lang.ref.WeakReference;

public class BetterPanImageView extends ImageView {

	private final String TAG = "REDDOT_PANIMAGEVIEW";

	/**
	 * Configuration orientation captured once in initView; onDraw uses it to pick which view
	 * dimension the image is fitted to first.
	 */
	private int mOrientation;

	private Bitmap mBitmap;

	/**
	 * Pan offsets in the range -1 to 1, where 0 centers the image and ±1 brings an image edge to
	 * the matching view edge; initView and enableAnimation reset them to 0.
	 */
	private float mPanX = -1;
	private float mPanY = -1;
	private float mScale = 1;

	private int mBarForegroundColor;
	private int mBarBackgroundColor;
	private int mBarThickness;
	private int mBarMargin;
	private int mBarMarginBottom;

	/**
	 * Ratio of scaled image size to view size, recomputed on every draw; the bar thumb length is
	 * the track length divided by it.
	 */
	private float mOverflowXinPc = 1;
	private float mOverflowYinPc = 1;

	private boolean mSensorImageEnabled;
	private AbstractStrategy mSensorStrategy;

	private float mTime;

	/**
	 * System.nanoTime of the previous animation frame; it stays 0 until the first frame, which
	 * only records a start time.
	 */
	private long mTimestamp;
	/**
	 * Current easing velocities, handed back to SmoothDamp on the next frame.
	 */
	private float mPanVelocityX;
	private float mPanVelocityY;

	private boolean mAnimationIsRunning;
	private boolean mNoSensorSupport;

	/**
	 * Latest sensor target for the pan, x at index 0 and y at index 1; it starts at 0,0, so the
	 * image stays centered until a reading arrives.
	 */
	private float[] mSensorNormalized = new float[2];

	public BetterPanImageView(Context context) {
		super(context);
		this.initView(context, null);
	}

	public BetterPanImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context, attrs);
	}

	public BetterPanImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context, attrs);
	}

	protected void initView(Context context, AttributeSet attrs) {
		Resources res = context.getResources();

		mPanX = 0;
		mPanY = 0;

		this.mBarForegroundColor = Color.rgb(0, 0, 0);
		this.mBarBackgroundColor = Color.rgb(255, 255, 255);
		this.mBarThickness = Helper.dipsToPixels(res, 2);
		this.mBarMargin = Helper.dipsToPixels(res, 0);
		this.mBarMarginBottom = Helper.dipsToPixels(res, 0);

		int finger_color = res.getColor(R.color.dark_grey);

		if (attrs != null) {
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
					R.styleable.BetterPanImageView, 0, 0);

			try {
				this.mBarForegroundColor = a.getInteger(R.styleable.BetterPanImageView_panBarForegroundColor,
						this.mBarForegroundColor);
				this.mBarBackgroundColor = a.getInteger(R.styleable.BetterPanImageView_panBarBackgroundColor,
						this.mBarBackgroundColor);
				this.mBarThickness = a.getDimensionPixelSize(R.styleable.BetterPanImageView_panBarThickness,
						this.mBarThickness);
				this.mBarMargin = a.getDimensionPixelSize(R.styleable.BetterPanImageView_panBarMargin,
						this.mBarMargin);
				this.mBarMarginBottom = a.getDimensionPixelSize(R.styleable.BetterPanImageView_panBarMarginBottom,
						this.mBarMarginBottom);
			} finally {
				a.recycle();
			}
		}

		if (!isInEditMode()) {
			this.mOrientation = context.getResources().getConfiguration().orientation;

			this.mSensorImageEnabled = TheDevice.getInstance(context).getUserSettings().getSensorImageEnabled();

			this.mSensorStrategy = StrategyFactory.getStrategy(this.getContext());
			this.mNoSensorSupport = mSensorStrategy instanceof VoidStrategy;
			this.mSensorStrategy
					.setUpdateListener(new SensorStrategyUpdateListener() {
						@Override
						public void update(float[] sensorNormalized) {
							// Readings of any other length are dropped, leaving the previous
							// target in place.
							if (sensorNormalized.length == 2) {
								BetterPanImageView.this.mSensorNormalized = sensorNormalized;
							}
						}
					});
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Registration mirrors the unregister in onDetachedFromWindow under the same setting, so
		// the sensor listens only while the view is in a window.
		if(this.mSensorImageEnabled) {
			this.mSensorStrategy.register();
		}
		this.enableAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if(this.mSensorImageEnabled) {
			this.mSensorStrategy.unregister();
		}
		this.disableAnimation();
	}

	/**
	 * Recenters the pan and restarts the frame loop; callbacks are removed before posting, so
	 * repeated calls leave a single pending frame.
	 */
	public void enableAnimation() {
		this.mPanX = 0;
		this.mPanY = 0;

		// No strategy exists in the layout editor.
		if (this.mSensorStrategy != null) {
			this.mSensorStrategy.reset();
		}
		
		this.mAnimationIsRunning = true;
		this.removeCallbacks(mRunnableAnimation);
		ViewCompat.postOnAnimation(this, mRunnableAnimation);
	}

	/**
	 * Clearing the flag also stops a frame that is already running from posting itself again.
	 */
	public void disableAnimation() {
		this.mAnimationIsRunning = false;
		this.removeCallbacks(mRunnableAnimation);
	}

	/**
	 * Holds the view only weakly, so a pending frame does not keep a detached view alive; each run
	 * does one animation step and posts itself for the next frame while the flag is set.
	 */
	private final WeakRunnable<BetterPanImageView> mRunnableAnimation = new WeakRunnable<BetterPanImageView>(
			this) {
		@Override
		protected void weakRun(WeakReference<BetterPanImageView> weakReference) {
			BetterPanImageView view = weakReference.get();
			if (view != null && view.isAnimationRunning()) {
				view.handleAnimation();

				view.removeCallbacks(this);
				ViewCompat.postOnAnimation(view, this);
			}
		}
	};

	public boolean isAnimationRunning() {
		return this.mAnimationIsRunning;
	}

	public void handleAnimation() {
		// The first call only stores the timestamp, because there is no previous frame to measure
		// dt from.
		if(this.mTimestamp != 0) {
			// elapsed time since the last frame in seconds
			float dt = (System.nanoTime() - this.mTimestamp) / (float) 1000 / (float) 1000 / (float) 1000;

			mTime += dt;

			// SmoothDamp returns the eased position in [0] and the new velocity in [1]; the
			// velocity is kept for the next frame so the motion carries on smoothly.
			float x[] = Helper.SmoothDamp(this.mPanX, this.mSensorNormalized[0],
					this.mPanVelocityX, 0.15f, 100000, dt);

			// Clamping keeps the pan within -1 to 1, so the image never moves past its own edge.
			this.mPanX = Helper.Clamp(x[0], -1f, 1f).floatValue();
			this.mPanVelocityX = x[1];

			float y[] = Helper.SmoothDamp(this.mPanY, this.mSensorNormalized[1],
					this.mPanVelocityY, 0.15f, 100000, dt);

			this.mPanY = Helper.Clamp(y[0], -1f, 1f).floatValue();
			this.mPanVelocityY = y[1];

			this.invalidate();
		}
		this.mTimestamp = System.nanoTime();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn in the layout editor.
		if (!isInEditMode()) {
			Drawable drawable = this.getDrawable();
			// The bitmap is taken from the drawable only while mBitmap is null, so once found it
			// is reused on every later draw.
			if (this.mBitmap == null && drawable != null
					&& drawable instanceof BitmapDrawable) {
				this.mBitmap = ((BitmapDrawable) drawable).getBitmap();
			}

			if (this.mBitmap != null) {
				Paint paint = new Paint();
				Matrix matrix = new Matrix();

				RectF rect_image = new RectF(0, 0, this.mBitmap.getWidth(),
						mBitmap.getHeight());
				RectF rect_view = new RectF(0, 0, this.getWidth(),
						this.getHeight());

				// Centers the bitmap in the view before scaling.
				float dx = (rect_view.centerX() - rect_image.centerX());
				float dy = (rect_view.centerY() - rect_image.centerY());

				matrix.setTranslate(dx, dy);

				int panning_orientation = this.mOrientation;

				// The image is scaled to fill the view along one axis and overflow along the
				// other. In portrait it first fits the height; if the width would then fall short
				// of the view, it fits the width instead and panning switches to the vertical
				// axis. Example: a 1080x1920 view and a 2000x1000 bitmap give 1920/1000 = 1.92 and
				// a width of 3840, so it pans horizontally.
				if (panning_orientation == Configuration.ORIENTATION_PORTRAIT) {
					mScale = rect_view.height() / rect_image.height();

					if (rect_image.width() * mScale < rect_view.width()) {
						mScale = rect_view.width() / rect_image.width();
						panning_orientation = Configuration.ORIENTATION_LANDSCAPE;
					}
				} else {
					mScale = rect_view.width() / rect_image.width();

					if (rect_image.height() * mScale < rect_view.height()) {
						mScale = rect_view.height() / rect_image.height();
						panning_orientation = Configuration.ORIENTATION_PORTRAIT;
					}
				}

				// Scaling around the view center keeps the already centered image centered.
				matrix.postScale(mScale, mScale, rect_view.centerX(),
						rect_view.centerY());

				float image_width = rect_image.width() * mScale;
				float overflow_x = image_width - rect_view.width();
				this.mOverflowXinPc = image_width / rect_view.width();

				// The offset is half the overflow times the pan. In the example above the overflow
				// is 3840-1080 = 2760, so mPanX = 1 shifts the image 1380 px right and puts its
				// left edge on the view's left edge. On the axis that fits exactly the overflow is
				// 0, so the pan has no effect there.
				float move_x = overflow_x / 2f * mPanX;

				float image_height = rect_image.height() * mScale;
				float overflow_y = image_height - rect_view.height();
				this.mOverflowYinPc = image_height / rect_view.height();

				float move_y = overflow_y / 2f * mPanY;

				matrix.postTranslate(
					move_x,
					move_y
				);

				canvas.drawBitmap(this.mBitmap, matrix, paint);

				// scroll indicator bar along the panning axis
				if (this.mSensorImageEnabled) {
					// PORTRAIT here means horizontal panning, so a horizontal bar sits at the
					// bottom, mBarMarginBottom above the edge and inset by mBarMargin on both
					// sides.
					if (panning_orientation == Configuration.ORIENTATION_PORTRAIT) {
						paint.setColor(this.mBarBackgroundColor);

						int bg_top = canvas.getHeight()
								- this.mBarMarginBottom - this.mBarThickness;
						int bg_bottom = bg_top + this.mBarThickness;
						int bg_left = this.mBarMargin;
						int bg_right = canvas.getWidth() - this.mBarMargin;
						int bg_size = bg_right - bg_left;
						int bg_center = bg_left + (int) (bg_size / 2.0f);

						RectF bg_rect = new RectF(bg_left, bg_top, bg_right,
								bg_bottom);
						canvas.drawRect(bg_rect, paint);

						paint.setColor(this.mBarForegroundColor);

						// The thumb length is the visible share of the image: a 1000 px track with
						// overflow ratio 4 gives a 250 px thumb. The thumb moves opposite to the
						// image, so at mPanX = 1 diff_size is (1000-250)/2 = 375 and the thumb
						// starts at 500-125-375 = 0, the track's left end.
						float pc = 1 / mOverflowXinPc;
						int fg_size = (int) (bg_size * pc);
						int diff_size = (int) ((float) (bg_size - fg_size) / 2f * mPanX);

						int fg_top = bg_top;
						int fg_bottom = bg_bottom;
						int fg_left = bg_center - (fg_size / 2) - diff_size;
						int fg_right = bg_center + (fg_size / 2) - diff_size;

						RectF fg_rect = new RectF(fg_left, fg_top, fg_right,
								fg_bottom);
						canvas.drawRect(fg_rect, paint);
					} else {
						// Vertical panning puts a vertical bar along the left edge, offset
						// mBarMarginBottom from it and inset by mBarMargin at top and bottom.
						paint.setColor(this.mBarBackgroundColor);

						int bg_top = this.mBarMargin;
						int bg_bottom = (canvas.getHeight() - this.mBarMargin);
						int bg_left = this.mBarMarginBottom;
						int bg_right = bg_left + this.mBarThickness;
						int bg_size = bg_bottom - bg_top;
						int bg_center = bg_top + (int) (bg_size / 2.0f);

						RectF bg_rect = new RectF(bg_left, bg_top, bg_right,
								bg_bottom);
						canvas.drawRect(bg_rect, paint);

						paint.setColor(this.mBarForegroundColor);

						float pc = 1 / mOverflowYinPc;
						int fg_size = (int) (bg_size * pc);
						int diff_size = (int) ((float) (bg_size - fg_size) / 2f * mPanY);

						int fg_top = bg_center - (fg_size / 2) - diff_size;
						int fg_bottom = bg_center + (fg_size / 2) - diff_size;
						int fg_left = bg_left;
						int fg_right = bg_right;

						RectF fg_rect = new RectF(fg_left, fg_top, fg_right,
								fg_bottom);
						canvas.drawRect(fg_rect, paint);
					}
				}
			}
		}
	}

}
