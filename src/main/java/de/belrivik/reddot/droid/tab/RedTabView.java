/*
 * Custom view that draws a pager title strip: the previous label left-aligned and the next label
 * right-aligned in the inactive colour, the current label centred in the active colour, and a bar
 * along the bottom edge marking the current index as its share of the width. Colours, text size,
 * paddings and bar height come from XML attributes with built-in defaults. onPageScrolled moves
 * the index to the nearest page and redraws, and setContent swaps the labels. In the layout editor
 * it shows three sample labels with the middle one selected.
 */
package de.belrivik.reddot.droid.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.asset.TypefaceAsset;

public class RedTabView extends View implements ViewPager.OnPageChangeListener
{
	private final String TAG = "REDDOT_COMPETITION_TABVIEW";

	private int          mStyleBackgroundColor;
	private int          mStyleTextColorActive;
	private int          mStyleTextColorInactive;
	private int          mStyleTextSize;
	private int          mStyleTextPaddingBottom;
	private int          mStyleTextPaddingLeft;
	private int          mStyleTextPaddingRight;
	private int          mStyleIndicatorHeight;
	private int          mStyleIndicatorColor;

	private String[]     mContent;
	private int          mIndex;
	private Typeface     mTextTypeface;
	private Paint        mTextPaint;
	private Paint        mIndicatorPaint;
	private float        mPc;

	public RedTabView(Context context)
	{
		super(context);
		initView(context, null);
	}

	public RedTabView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context, attrs);
	}

	public RedTabView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		initView(context, attrs);
	}

	public int getStyleIndicatorColor()
	{
		return mStyleIndicatorColor;
	}

	public void setStyleIndicatorColor(int indicatorColor)
	{
		// The paint changes at once, but the new colour only shows on the next draw.
		mStyleIndicatorColor = indicatorColor;
		mIndicatorPaint.setColor(mStyleIndicatorColor);
	}

	protected void initView(Context context, AttributeSet attrs)
	{
		// Defaults used when no attributes are given; the left and right text paddings keep their
		// field default of 0. The text size default is in raw pixels, while the XML sizes are
		// converted to pixels by getDimensionPixelSize.
		mStyleBackgroundColor = 0xff00ffff;
		mStyleTextColorActive = 0xffffffff;
		mStyleTextColorInactive = 0xff000000;
		mStyleTextSize = 10;
		mStyleTextPaddingBottom = 0;
		mStyleIndicatorHeight = 1;
		mStyleIndicatorColor = 0xffff0000;

		if (attrs != null)
		{
			// The background colour is read from the standard android:background attribute in its
			// own TypedArray; the custom attributes are then read from the theme and always
			// recycled in the finally block.
			int[] defaultAttrsArray = new int[] { android.R.attr.background };
			TypedArray defaultAttributes = context.obtainStyledAttributes(attrs, defaultAttrsArray);
			mStyleBackgroundColor = defaultAttributes.getColor(0, mStyleBackgroundColor);
			defaultAttributes.recycle();

			TypedArray customAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RedTabView, 0, 0);
			try
			{
				mStyleTextColorActive = customAttributes.getColor(R.styleable.RedTabView_tabTextColorActive, mStyleTextColorActive);
				mStyleTextColorInactive = customAttributes.getColor(R.styleable.RedTabView_tabTextColorInactive, mStyleTextColorInactive);
				mStyleTextSize = customAttributes.getDimensionPixelSize(R.styleable.RedTabView_tabTextSize, mStyleTextSize);
				mStyleTextPaddingBottom = customAttributes.getDimensionPixelSize(R.styleable.RedTabView_tabTextPaddingBottom, mStyleTextPaddingBottom);
				mStyleTextPaddingLeft = customAttributes.getDimensionPixelSize(R.styleable.RedTabView_tabTextPaddingLeft, mStyleTextPaddingLeft);
				mStyleTextPaddingRight = customAttributes.getDimensionPixelSize(R.styleable.RedTabView_tabTextPaddingRight, mStyleTextPaddingRight);

				mStyleIndicatorHeight = customAttributes.getDimensionPixelSize(R.styleable.RedTabView_tabIndicatorHeight, mStyleIndicatorHeight);
				mStyleIndicatorColor = customAttributes.getColor(R.styleable.RedTabView_tabIndicatorColor, mStyleIndicatorColor);
			}
			finally
			{
				customAttributes.recycle();
			}
		}

		mIndicatorPaint = new Paint();
		mIndicatorPaint.setColor(mStyleIndicatorColor);
		mIndicatorPaint.setStyle(Style.FILL);

		mTextPaint = new Paint();
		mTextPaint.setTextSize(mStyleTextSize);
		mTextPaint.setTextAlign(Align.CENTER);
		mTextPaint.setColor(mStyleTextColorActive);
		mTextPaint.setAntiAlias(true);

		if (!isInEditMode())
		{
			mTextTypeface = TypefaceAsset.getTypeFace(context, "rotis_semi_sans_ligth.ttf");
			mTextPaint.setTypeface(mTextTypeface);
		}
		else
		{
			// In edit mode there is no pager, so sample content with index 1 lets all three labels
			// and the bar be drawn.
			mContent = new String[] { "Tab1", "Tab2", "Tab3" };
			mIndex = 1;
			invalidate();
		}
	}

	public void setContent(String[] content)
	{
		mContent = content;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		canvas.drawColor(mStyleBackgroundColor);

		if (mContent != null && mContent.length != 0)
		{
			final int cWidth = canvas.getWidth();
			final int center = cWidth >> 1;
			// Text baselines sit mTextPaddingBottom pixels above the bottom edge.
			final int posY = canvas.getHeight() - mStyleTextPaddingBottom;

			// Each label sets the paint's alignment and colour again before drawing, because the
			// one shared paint still holds the previous label's settings.
			if (mIndex - 1 >= 0)
			{
				mTextPaint.setTextAlign(Align.LEFT);
				mTextPaint.setColor(mStyleTextColorInactive);

				final String preText = mContent[mIndex - 1];
				canvas.drawText(preText, 0 + mStyleTextPaddingLeft, posY, mTextPaint);
			}

			mTextPaint.setColor(mStyleTextColorActive);
			mTextPaint.setTextAlign(Align.CENTER);

			// mIndex must be a valid index into mContent; it starts at 0 and is set by
			// onPageScrolled.
			final String centerText = mContent[mIndex];
			canvas.drawText(centerText, center, posY, mTextPaint);

			if (mIndex + 1 < mContent.length)
			{
				mTextPaint.setColor(mStyleTextColorInactive);
				mTextPaint.setTextAlign(Align.RIGHT);

				final String nextText = mContent[mIndex + 1];
				canvas.drawText(nextText, cWidth - mStyleTextPaddingRight, posY, mTextPaint);
			}

			if (mContent.length != 0)
			{
				// Integer division: with a 1080 px width and 4 tabs each slot is 270 px, so index
				// 2 spans 540..810. With 1000 px and 3 tabs the last slot ends at 999.
				int tabWidth = getWidth() / mContent.length;
				final int left = tabWidth * mIndex;
				final int right = left + tabWidth;
				final int bottom = getHeight();
				final int top = bottom - mStyleIndicatorHeight;

				canvas.drawRect(left, top, right, bottom, mIndicatorPaint);
			}
		}
	}

	/**
	 * Keeps the text up to its first space or comma, whichever comes first. "Berlin, Germany"
	 * gives "Berlin" (comma at 6, space at 7). A separator at position 0 is ignored, and text with
	 * neither is returned whole.
	 */
	protected String cutText(String text)
	{
		final int len = text.length();
		final int firstSpace = text.indexOf(" ");
		final int firstSeparator = text.indexOf(",");

		int lastChar = len;
		if (firstSpace > 0 && firstSpace < len)
		{
			lastChar = firstSpace;
		}

		if (firstSeparator > 0 && firstSeparator < lastChar)
		{
			lastChar = firstSeparator;
		}
		return text.substring(0, lastChar);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float pageOffset, int pageOffsetPixels)
	{
		mIndex = Math.round(position + pageOffset);
		// Maps the page offset 0..1 to -1..1; for example an offset of 0.25 gives -0.5.
		mPc = (pageOffset - 0.5f) * 2;

		new StringBuilder().append("PC: ").append(mPc);

		invalidate();
	}

	@Override
	public void onPageSelected(int position)
	{

	}
}
