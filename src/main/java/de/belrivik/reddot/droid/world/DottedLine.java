/*
 * Draws a horizontal dotted line across the view's vertical center. initView runs from every
 * constructor. It takes the dot color, size and gap from XML attributes, falling back to defaults,
 * and builds one Paint that onDraw reuses on every frame. The dots come from a near-zero dash
 * drawn with round caps.
 */
package de.belrivik.reddot.droid.world;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.util.Helper;

public class DottedLine extends View {

	private Paint mPaint;
	private float mDisplayDensity;
	private int mStyleLineDotColor;
	private int mStyleLineDotSize;
	private int mStyleLineDotGap;

	public DottedLine(Context context) {
		super(context);
		initView(context, null);
	}

	public DottedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public DottedLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	/**
	 * All three constructors call this. When attrs is null, only the defaults set first apply.
	 */
	public void initView(Context context, AttributeSet attrs) {
		mDisplayDensity = context.getResources().getDisplayMetrics().density;
		mStyleLineDotColor = context.getResources().getColor(R.color.dotted_grey);
		mStyleLineDotSize = Helper.dipsToPixels(mDisplayDensity, 5);
		mStyleLineDotGap = Helper.dipsToPixels(mDisplayDensity, 5);

		// Load attributes
		if (attrs != null) {
			// Passing 0 for both default style arguments means values come only from the XML
			// attributes and the theme. The recycle in finally returns the array even if a getter
			// throws.
			final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DottedLine, 0, 0);
			try {
				// Absent attributes keep the defaults above.
				mStyleLineDotColor = a.getColor(R.styleable.DottedLine_dottedLineDotColor, mStyleLineDotColor);
				mStyleLineDotSize = a.getDimensionPixelSize(R.styleable.DottedLine_dottedLineDotSize, mStyleLineDotSize);
				mStyleLineDotGap = a.getDimensionPixelSize(R.styleable.DottedLine_dottedLineDotGap, mStyleLineDotGap);
			} finally {
				a.recycle();
			}
		}

		// setup paint
		mPaint = new Paint();
		// Stroke width equals the dot size, so each round cap becomes a dot of that diameter.
		mPaint.setStrokeWidth(mStyleLineDotSize);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mStyleLineDotColor);
		// Each dash is 0.1 px long and is followed by a gap of mStyleLineDotGap. Dot centers
		// therefore sit about gap plus 0.1 px apart, and the visible space between dots is roughly
		// the gap minus the dot size.
		mPaint.setPathEffect(new DashPathEffect(new float[] { 0.1f, mStyleLineDotGap }, 0));
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setAntiAlias(true);

		// The view is drawn in a software layer, so the software canvas renders the dash path
		// effect.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);

		// Starting half a dot in keeps the first round cap from being clipped at the left edge.
		final float startX = mStyleLineDotSize / 2.0f;
		final float endX = getWidth();
		final float centerY = (float) getHeight() / 2;

		canvas.drawLine(startX, centerY, endX, centerY, mPaint);
	}
}
