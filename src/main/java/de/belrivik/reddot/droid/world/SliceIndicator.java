/*
 * Draws one filled block marking the current slice of a strip split into equal parts. setSlice
 * stores the index and the slice count, then invalidates. onDraw then fills that slice's rectangle
 * in the thumb color across the full height. Until setSlice gives a non-zero count, nothing is
 * drawn.
 */
package de.belrivik.reddot.droid.world;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import de.belrivik.reddot.droid.R;

public class SliceIndicator extends View {

	private Paint mPaint;
	private float mDisplayDensity;
	private int mStyleThumbColor;
	private int mIndex;
	private int mSliceCount;

	public SliceIndicator(Context context) {
		super(context);
		initView(context, null);
	}

	public SliceIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public SliceIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public void initView(Context context, AttributeSet attrs) {
		mDisplayDensity = context.getResources().getDisplayMetrics().density;
		mStyleThumbColor = context.getResources().getColor(R.color.reddot_red);

		// Load attributes
		if (attrs != null) {
			final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SliceIndicator, 0, 0);
			try {
				// An absent attribute keeps the red default read just above.
				mStyleThumbColor = a.getColor(R.styleable.SliceIndicator_sliceThumbColor, mStyleThumbColor);
			} finally {
				a.recycle();
			}
		}

		// setup paint
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mStyleThumbColor);
		mPaint.setAntiAlias(true);
	}

	/**
	 * Both values persist until the next call, and invalidate schedules onDraw to repaint with
	 * them.
	 */
	public void setSlice(int index, int sliceCount) {
		mIndex = index;
		mSliceCount = sliceCount;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);

		// Zero slices would divide by zero below, so the view stays empty.
		if (mSliceCount == 0)
			return;

		// This is integer division: width 100 with 3 slices gives 33, so index 2 spans 66 to 99
		// and the last pixel column stays empty.
		final int sliceWidth = getWidth() / mSliceCount;
		final int left = sliceWidth * mIndex;
		final int right = left + (sliceWidth);

		canvas.drawRect(left, 0, right, getHeight(), mPaint);
	}
}
