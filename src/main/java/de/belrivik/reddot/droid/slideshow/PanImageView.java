/*
 * Draws a bitmap scaled to cover the view and offset along its overflowing axis by a pan value
 * supplied from outside through setPanning, with an optional indicator bar when the sensor image
 * setting is on. It keeps no animation state. Each setPanning call that changes the values stores
 * them together with an orientation and invalidates, and onDraw recomputes the scale, offset and
 * bar geometry from them.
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
import android.util.AttributeSet;
import android.widget.ImageView;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.util.Helper;

public class PanImageView extends ImageView {
	
	private final String TAG = "REDDOT_PANIMAGEVIEW";

	/**
	 * Set only through setPanning. initView sets it to 0, which matches neither portrait nor
	 * landscape, so until a caller passes an orientation the drawing takes the width-first branch.
	 */
	private int mOrientation;

	private Bitmap mBitmap;
	
	/**
	 * Starting at -1 makes the setPanning(0, 0, 0) call in initView differ from the current
	 * values, so that call runs and also sets the orientation. onDraw maps 0 to a centered image
	 * and ±1 to an image edge aligned with the view edge.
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
	 * Scaled image size divided by view size, recomputed on every draw and used to size the bar
	 * thumb.
	 */
	private float mOverflowXinPc = 1;
	private float mOverflowYinPc = 1;
	
	private boolean mSensorImageEnabled;
	

	public PanImageView(Context context) {
		super(context);
		this.initView(context, null);
	}

	public PanImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context, attrs);
	}

	public PanImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context, attrs);
	}

	protected void initView(Context context, AttributeSet attrs) {
		Resources res = context.getResources();
		
		this.setPanning(0, 0, 0);
		
		this.mBarForegroundColor = Color.rgb(0, 0, 0);
		this.mBarBackgroundColor = Color.rgb(255, 255, 255);
		this.mBarThickness = Helper.dipsToPixels(res, 2);
		this.mBarMargin = Helper.dipsToPixels(res, 0);
		this.mBarMarginBottom = Helper.dipsToPixels(res, 0);
		
		int finger_color = res.getColor(R.color.dark_grey);
		
		if (attrs != null) {
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PanImageView, 0, 0);

			try {
				this.mBarForegroundColor = a.getInteger(R.styleable.PanImageView_panBarForegroundColor, this.mBarForegroundColor);
				this.mBarBackgroundColor = a.getInteger(R.styleable.PanImageView_panBarBackgroundColor, this.mBarBackgroundColor);
				this.mBarThickness = a.getDimensionPixelSize(R.styleable.PanImageView_panBarThickness, this.mBarThickness);
				this.mBarMargin = a.getDimensionPixelSize(R.styleable.PanImageView_panBarMargin, this.mBarMargin);
				this.mBarMarginBottom = a.getDimensionPixelSize(R.styleable.PanImageView_panBarMarginBottom, this.mBarMarginBottom);
			}
			finally {
				a.recycle();
			}
		}
		
		// Read once here, so a change to the setting shows only in views created afterwards.
		this.mSensorImageEnabled = TheDevice.getInstance(context).getUserSettings().getSensorImageEnabled();
	}


	@Override
	protected void onDraw(Canvas canvas) { 
		Drawable drawable = this.getDrawable();
		// Only the first bitmap found is cached, and it is drawn on every later frame.
		if(this.mBitmap == null && drawable != null && drawable instanceof BitmapDrawable) {
			this.mBitmap =  ((BitmapDrawable) drawable).getBitmap();
		}
		
		if (this.mBitmap != null) {
			Paint paint = new Paint();	
			Matrix matrix = new Matrix();

			RectF rect_image = new RectF(0, 0, this.mBitmap.getWidth(), mBitmap.getHeight());
			RectF rect_view = new RectF(0, 0, this.getWidth(), this.getHeight());

			// Centers the bitmap in the view before it is scaled around the view center.
			float dx = (rect_view.centerX() - rect_image.centerX());
			float dy = (rect_view.centerY() - rect_image.centerY());

			matrix.setTranslate(dx, dy);

			int panning_orientation = this.mOrientation;
			
			// In portrait the image first fills the height; when its width would then be narrower
			// than the view, it fills the width instead and panning moves to the vertical axis.
			// The landscape branch does the reverse. Example: a 1920x1080 view with a 1000x2000
			// bitmap in landscape gives 1920/1000 = 1.92 and a height of 3840, so it pans
			// vertically.
			if (panning_orientation == Configuration.ORIENTATION_PORTRAIT) {
				mScale = rect_view.height() / rect_image.height();

				if (rect_image.width() * mScale < rect_view.width()) {
					mScale = rect_view.width() / rect_image.width();
					panning_orientation = Configuration.ORIENTATION_LANDSCAPE;
				}
			}
			else {
				mScale = rect_view.width() / rect_image.width();

				if (rect_image.height() * mScale < rect_view.height()) {
					mScale = rect_view.height() / rect_image.height();
					panning_orientation = Configuration.ORIENTATION_PORTRAIT;
				}
			}
			

			matrix.postScale(
				mScale,
				mScale,
				rect_view.centerX(),
				rect_view.centerY()
			);

			float image_width = rect_image.width() * mScale;
			float overflow_x = image_width - rect_view.width();
			this.mOverflowXinPc = image_width / rect_view.width();
			
			// On the axis the image fits exactly, the overflow is 0, so that pan value has no
			// effect.
			float move_x = overflow_x / 2f * mPanX;
			

			float image_height = rect_image.height() * mScale;
			float overflow_y = image_height - rect_view.height();
			this.mOverflowYinPc = image_height / rect_view.height();

			// In the example above overflow_y is 3840-1080 = 2760, so a pan of -1 shifts the image
			// up 1380 px and brings its bottom edge to the view's bottom.
			float move_y = overflow_y / 2f * mPanY;

			matrix.postTranslate(
				move_x,
				move_y
			);

			canvas.drawBitmap(this.mBitmap, matrix, paint);
			
			// scroll indicator bar along the panning axis
			if (this.mSensorImageEnabled) {
				// Horizontal panning draws a horizontal bar at the bottom, and its thumb moves
				// opposite to the image.
				if(panning_orientation == Configuration.ORIENTATION_PORTRAIT) {
					paint.setColor(this.mBarBackgroundColor);

					int bg_top = canvas.getHeight() - this.mBarMarginBottom - this.mBarThickness;
					int bg_bottom = bg_top + this.mBarThickness;
					int bg_left = this.mBarMargin;
					int bg_right = canvas.getWidth() - this.mBarMargin;
					int bg_size = bg_right - bg_left;
					int bg_center = bg_left + (int)(bg_size / 2.0f);

					RectF bg_rect = new RectF(
						bg_left,
						bg_top,
						bg_right,
						bg_bottom
					);
					canvas.drawRect(bg_rect, paint);

					paint.setColor(this.mBarForegroundColor);

					// The thumb length is the visible share: a 1080 px track with overflow ratio 2
					// gives a 540 px thumb. At mPanX = 1 the thumb shifts left by (1080-540)/2 =
					// 270 and reaches the track's left end at 540-270-270 = 0.
					float pc = 1 / mOverflowXinPc;
					int fg_size = (int)(bg_size * pc);
					int diff_size = (int)((float)(bg_size - fg_size) / 2f * mPanX);

					int fg_top = bg_top;
					int fg_bottom = bg_bottom;
					int fg_left = bg_center - (fg_size / 2) - diff_size;
					int fg_right = bg_center + (fg_size / 2) - diff_size;

					RectF fg_rect = new RectF(
						fg_left,
						fg_top,
						fg_right,
						fg_bottom
					);
					canvas.drawRect(fg_rect, paint);
				}
				else {
					// Vertical panning draws the bar down the left side, mBarMarginBottom from the
					// edge and mBarMargin from top and bottom.
					paint.setColor(this.mBarBackgroundColor);

					int bg_top = this.mBarMargin;
					int bg_bottom = (canvas.getHeight() - this.mBarMargin);
					int bg_left = this.mBarMarginBottom;
					int bg_right = bg_left + this.mBarThickness;
					int bg_size = bg_bottom - bg_top;
					int bg_center = bg_top + (int)(bg_size / 2.0f);

					RectF bg_rect = new RectF(
						bg_left,
						bg_top,
						bg_right,
						bg_bottom
					);
					canvas.drawRect(bg_rect, paint);

					paint.setColor(this.mBarForegroundColor);

					float pc = 1 / mOverflowYinPc;
					int fg_size = (int)(bg_size * pc);
					int diff_size = (int)((float)(bg_size - fg_size) / 2f * mPanY);

					int fg_top = bg_center - (fg_size / 2) - diff_size;
					int fg_bottom = bg_center + (fg_size / 2) - diff_size;
					int fg_left = bg_left;
					int fg_right = bg_right;

					RectF fg_rect = new RectF(
						fg_left,
						fg_top,
						fg_right,
						fg_bottom
					);
					canvas.drawRect(fg_rect, paint);
				}
			}
		}
	}
	
	/**
	 * Stores and redraws only when the pan values change.
	 */
	public void setPanning(float panX, float panY, int orientation) {
		setPanning(panX, panY, orientation, false);
	}
	
	/**
	 * Without forceUpdate, a call that changes only the orientation is ignored and the stored
	 * orientation stays as it was; forceUpdate stores all three values and redraws regardless.
	 */
	public void setPanning(float panX, float panY, int orientation, boolean forceUpdate) {
		if(forceUpdate || this.mPanX != panX || this.mPanY != panY) {
			this.mPanX = panX;
			this.mPanY = panY;
			this.mOrientation = orientation;
			this.invalidate();
		}
	}

}
