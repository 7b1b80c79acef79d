/*
 * Draws one overlay button: a transparent strip mExtraTouch pixels wide on the left, a filled
 * background across the rest, an optional group icon, the label and, while selected, a check icon
 * at the right edge. XML attributes set the initial text, sizes and colors. OverlayFragment's
 * setters then replace the colors, icon, label and selectability. onMeasure adds these parts into
 * a desired width. onTouch only tracks the pressed flag that onDraw uses for the background color,
 * and leaves click handling to the framework.
 */
package de.belrivik.reddot.droid.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.asset.TypefaceAsset;

public class OverlayItemView extends View implements View.OnTouchListener {

    /** Paint to draw text into view */
    private Paint mTextPaint;

    /** Typeface of label */
    private Typeface mTextTypeface;

    /** Label Content */
    private String mText;

    /** Size of label in pixel */
    private int mTextSize;

    /** Color of label */
    private int mTextColor;

    /** Default Padding (left) */
    private int mPaddingLeftDefault;

    /** Default Padding (top) */
    private int mPaddingTopDefault;

    /** Default Padding (right) */
    private int mPaddingRightDefault;

    /** Default Padding (bottom) */
    private int mPaddingBottomDefault;

    /** Extra touch target for button (allocated on the left side) */
    private int mExtraTouch;

    /** View Height */
    private int mHeight;

    /** minimum translation to keep preview view visible */
    private int mTranslationMin;

    /** Color for the normal state */
    private int mColorNormal;

    /** Color for the pressed state */
    private int mColorPressed;

    /** Context */
    private Context mContext;

    /** Resources */
    private Resources mRes;

    /** Flag for pressed state */
    private boolean mIsTouch;

    /**
     * Set only through setSelectable, which also loads the check icon. toggleSelected changes
     * nothing unless this is true.
     */
    private boolean mIsSelectable;

    /**
     * Shown as the check icon only once mSelectIcon has been loaded.
     */
    private boolean mIsSelected;

    private Bitmap mSelectIcon;

    private Bitmap mIcon;

    private Rect mTextBounds;

    private final String TAG = "REDDOT_OVERLAYITEMVIEW";

    /** Default Constructor */
    public OverlayItemView(Context context) {
        super(context);
        initView(context, null);
    }

    /** Default Constructor */
    public OverlayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Default Constructor
     */
    public OverlayItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Defaults are set first, and XML attributes override them one by one. Padding is captured
     * once here, so later padding changes do not affect measuring or drawing.
     */
    public void initView(Context context, AttributeSet attrs) {
        mContext = context;
        mRes = context.getResources();
        mText = "";
        mTextSize = 10;
        mTextColor = Color.WHITE;
        mColorNormal = Color.BLACK;
        mColorPressed = Color.BLACK;
        mHeight = 10;
        mPaddingLeftDefault = getPaddingLeft();
        mPaddingTopDefault = getPaddingTop();
        mPaddingRightDefault = getPaddingRight();
        mPaddingBottomDefault = getPaddingBottom();
        mTranslationMin = getResources().getDimensionPixelSize(R.dimen.overlay_item_translation_min);

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OverlayItemView, 0, 0);

            try {
                // Without a label the empty default stays.
                mText = a.hasValue(R.styleable.OverlayItemView_overlayItemLabel) ? a.getString(R.styleable.OverlayItemView_overlayItemLabel) : mText;
                mTextSize = a.getDimensionPixelSize(R.styleable.OverlayItemView_overlayItemTextSize, mTextSize);
                mTextColor = a.getColor(R.styleable.OverlayItemView_overlayItemTextColor, mTextColor);
                mColorNormal = a.getColor(R.styleable.OverlayItemView_overlayItemColorNormal, mColorNormal);
                mColorPressed = a.getColor(R.styleable.OverlayItemView_overlayItemColorPressed, mColorPressed);
                mHeight = a.getDimensionPixelSize(R.styleable.OverlayItemView_overlayItemHeight, mHeight);
                // mExtraTouch keeps its field default of 0 when the attribute is missing.
                mExtraTouch = a.getDimensionPixelSize(R.styleable.OverlayItemView_overlayItemExtraTouch, mExtraTouch);

            } finally {
                // Recycling in finally releases the TypedArray even if reading an attribute
                // throws.
                a.recycle();
            }
        }

        // Setup Paint to draw label of button
        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setAntiAlias(true);

        // In the layout editor the font asset and the touch listener are skipped, so previews draw
        // with the default typeface.
        if (!isInEditMode()) {
            mTextTypeface = TypefaceAsset.getTypeFace(context, "rotis_semi_sans_ligth.ttf");
            mTextPaint.setTypeface(mTextTypeface);
            setOnTouchListener(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mTextBounds = new Rect();
        mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);

        // The desired width adds every drawn part. For example, extra touch 40, text 120, padding
        // 20 + 20, icon 32 and check icon 24 give 256.
        int desiredWidth = mExtraTouch + mTextBounds.width() + mPaddingLeftDefault + mPaddingRightDefault;
        if (mIcon != null) {
            desiredWidth += mIcon.getWidth();
        }
        if (mSelectIcon != null) {
            desiredWidth += mSelectIcon.getWidth();
        }
        int desiredHeight = mHeight;

        // Measure Width
        int width;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Measure Height
        int height;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY takes the parent's size, AT_MOST caps the desired size, and UNSPECIFIED uses the
        // desired size unchanged.
        if (widthMode == MeasureSpec.EXACTLY) {
            // Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            // Be whatever you want
            width = desiredWidth;
        }

        // Height follows the same rules, with mHeight as the desired value.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(desiredHeight, heightSize);
        } else {
            height = desiredHeight;
        }

        // MUST call this to store the measurements
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Paint to create invisible empty touch target
        Paint firstPaint = new Paint();
        firstPaint.setStyle(Paint.Style.FILL);
        firstPaint.setColor(Color.TRANSPARENT);
        // The left strip stays transparent, so the view's bounds, and therefore its touch area,
        // extend mExtraTouch pixels to the left of the visible background.
        canvas.drawRect(0, 0, mExtraTouch, canvas.getHeight(), firstPaint);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mIsTouch ? mColorPressed : mColorNormal);
        // draw Background
        canvas.drawRect(mExtraTouch, 0, canvas.getWidth(), canvas.getHeight(), paint);

        // center label text vertically
        mTextBounds = new Rect();
        // The height of "K" is measured instead of the label, so the text's vertical position does
        // not vary with the glyphs in each label.
        mTextPaint.getTextBounds("K", 0, 1, mTextBounds);

        int offset_x = 0;

        if (mIcon != null) {
            offset_x += mIcon.getWidth();

            // The icon is centered vertically and drawn at x = mExtraTouch + mTranslationMin, and
            // its width shifts the label start to the right.
            int offset_y = (canvas.getHeight() - mIcon.getHeight()) / 2;
            canvas.drawBitmap(mIcon, mExtraTouch + mTranslationMin, offset_y, new Paint());
        }

        // draw selected icon
        if (mSelectIcon != null && mIsSelected) {
            int offset_y = (canvas.getHeight() - mSelectIcon.getHeight()) / 2;
            // The check icon is right-aligned, with half the right padding as margin.
            int selectIconX = canvas.getWidth() - mSelectIcon.getWidth() - mPaddingRightDefault / 2;

            canvas.drawBitmap(mSelectIcon, selectIconX, offset_y, new Paint());
        }

        // draw Text
        canvas.drawText(mText, mPaddingLeftDefault + mExtraTouch + offset_x, canvas.getHeight() / 2
                + mTextBounds.height() / 2, mTextPaint);
    }

    /**
     * Set default color values for button.
     */
    public void setDefaultColor(int normalColor, int pressedColor) {
        mColorNormal = normalColor;
        mColorPressed = pressedColor;
    }

    public void setDefaultIcon(int resId) {
        mIcon = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setSelectable(boolean isSelectable) {
        mIsSelectable = isSelectable;
        // The check bitmap is decoded on every call, even with false, so onMeasure reserves its
        // width from then on.
        mSelectIcon = BitmapFactory.decodeResource(getResources(), R.drawable.maps_category_checked_icon);
    }

    public void setSelectState(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public void toggleSelected() {
        if (mIsSelectable) {
            mIsSelected = !mIsSelected;
        }
        // invalidate redraws the check icon. setSelectState does not invalidate, so a change made
        // through it appears only on the next redraw.
        invalidate();
    }

    public boolean getIsSelected() {
        return mIsSelected;
    }

    public boolean getIsSelectable() {
        return mIsSelectable;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    public int getExtraTouch() {
        return mExtraTouch;
    }

    /**
     * Tracks the pressed state for drawing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {

        // Down sets the pressed flag and up or cancel clears it. Other actions, such as moves,
        // leave it unchanged.
        switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:

            mIsTouch = true;
            invalidate();
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:

            mIsTouch = false;
            invalidate();
            break;
        }

        /*
         * Return false so the event is still passed on to the regular click handling
         */
        return false;
    }

}
