/*
 * Draws one dot per page, with the selected page's dot centered, and resizes the dots involved in
 * a scroll while the pager moves. Colors, inactive scale and spacing come from XML attributes; the
 * dot count comes from setCount. onPageScrolled stores the index and fraction and redraws, while
 * onPageSelected only records the selection.
 */
package de.belrivik.reddot.droid.slideshow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import de.belrivik.reddot.droid.R;

public class SlideshowIndicatorView extends View implements ViewPager.OnPageChangeListener {
	private final String TAG = "REDDOT_SLIDESHOWINDICATORVIEW";
	
	private int mActiveColor = Color.BLACK;
	private int mInactiveColor = Color.BLUE;
	/** pc */
	private float mScaleInactive;
	private int mCount = 0;
	private int mSelected = 0;
	private int mScrolledIndex = 0;
	private float mScrollPc = 0;
	private int mSpacing = 0;
	
		
	public SlideshowIndicatorView(Context context) {
		super(context);
		initView(context, null);
	}

	public SlideshowIndicatorView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context, attrs);
	}

	public SlideshowIndicatorView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public void initView(Context context, AttributeSet attrs){
		context.getResources();
		// These defaults replace the field initializers: black for the active dot and white for
		// inactive ones.
		this.mActiveColor = Color.argb(255, 0,0,0);
		this.mInactiveColor = Color.argb(255, 255,255,255);
		this.mScaleInactive = 1f;
		this.mSpacing = 0;
		
		if (attrs != null){
			// XML attributes override the defaults, and the TypedArray is recycled even if reading
			// fails.
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SlideshowIndicatorView, 0, 0);
			
			try {
				this.mActiveColor = a.getInteger(R.styleable.SlideshowIndicatorView_indicatorActiveColor, mActiveColor);
				this.mInactiveColor = a.getInteger(R.styleable.SlideshowIndicatorView_indicatorInactiveColor, mInactiveColor);
				this.mScaleInactive = a.getFloat(R.styleable.SlideshowIndicatorView_indicatorInactiveScale, mScaleInactive);
				this.mSpacing = a.getDimensionPixelSize(R.styleable.SlideshowIndicatorView_indicatorSpacing, mSpacing);
			} finally {
				a.recycle();
			}
		}
		
		// Needed so that onDraw is called for this View.
		setWillNotDraw(false);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Falls back to 100 px when unconstrained and caps the size at 100 px under AT_MOST.
		int width = 100;
		if (widthMode == MeasureSpec.EXACTLY){
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST){
			width = Math.min(100, widthSize);
		}

		int height = 100;
		if (heightMode == MeasureSpec.EXACTLY){
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST){
			height = Math.min(100, heightSize);
		}

		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Nothing is drawn for zero or one page.
		if (this.mCount > 1){
			Paint active = new Paint();
			active.setColor(mActiveColor);
			
			Paint inactive = new Paint();
			inactive.setColor(mInactiveColor);
			
			RectF arect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
			float centerX = arect.centerX();
			float centerY = arect.centerY();
			
			// Each dot's diameter equals the view height, and dots are spaced one height plus
			// mSpacing apart.
			float dot_radius = arect.height() / 2;
			
			float dotStep = arect.height() + this.mSpacing;
			
			int uIndex1 = this.mScrolledIndex;
			float uPc1 = 1 - this.mScrollPc;
			int uIndex2 = uIndex1 + 1;
			float uPc2 = this.mScrollPc;
			
			float uScaleInactive = 1 - this.mScaleInactive;
			
			for (int i = 0; i < mCount; i++) {
				int index = i - this.mSelected;
				boolean isSelected = (i == this.mSelected);
				
				// The selected dot sits at the center. Example: with page 2 selected, dot 0 is
				// drawn two steps to the left of center.
				float xPos = centerX + (dotStep * index);
				
				// Example: a scale of 0.5 at index 1 with 0.25 scrolled gives dot 1 a scale of 0.5
				// + 0.5 × 0.75 = 0.875 and dot 2 a scale of 0.625.
				float scalePc = this.mScaleInactive;
				if(i == uIndex1) {
					scalePc += uScaleInactive * uPc1;
				} else if(i == uIndex2) {
					scalePc += uScaleInactive * uPc2;
				}
				
				Paint toUse = (isSelected) ? active : inactive;
				
				toUse.setAntiAlias(true);
				canvas.drawCircle(xPos, centerY, (dot_radius * scalePc), toUse);
				
			}
		}
	}
	
	public void setCount(int count){
		this.mCount = count;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int status) {
	}

	@Override
	public void onPageScrolled(int index, float pageOffset, int pageOffsetPixels) {
		this.mScrolledIndex = index;
		this.mScrollPc = pageOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int index) {
		// This does not call invalidate, so the recentered dots appear at the next redraw, such as
		// the one triggered by onPageScrolled.
		this.mSelected = index;
	}
}
