/*
 * A switch drawn as a pill-shaped track with a round knob, driven by a progress value from 0 (off)
 * to 1 (on). A released touch calls toggleState, which records where and when a tween starts and
 * how long it lasts, then invalidates. onDraw advances the tween from the clock and reposts itself
 * each frame until it ends, deriving both the track colour and the knob position from the
 * progress. setOnState jumps straight to the end value with no animation, and both paths notify
 * the registered ToggleListener.
 */
package de.belrivik.reddot.droid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.belrivik.reddot.droid.R;

public class ToggleView extends View {

  private final String TAG = "REDDOT_TOGGLEVIEW";

  /**
   * Receives the new state from toggleState as the animation starts, and from setOnState only when
   * the state actually changes.
   */
  public interface ToggleListener {
    void onStateChange(boolean state);
  }

  private Paint mBackgroundPaint;
  private Paint mForegroundPaint;

  private int mForegroundColor;
  private int mBackgroundColorFrom;
  private int mBackgroundColorTo;
  private float mInnerRadiusFactor;

  private ToggleListener mToggleListener;

  boolean mTouched = false;
  float mTouchX;
  float mTouchY;

  private boolean mIsOn = false;
  private boolean mIsTweening = false;
  /**
   * Progress drawn on screen: 0 is the off position and colour, 1 is the on position and colour,
   * and values in between occur mid-tween.
   */
  private float mTweenCurrent = 0;
  private float mTweenFrom = 0;
  private float mTweenTo = 0;
  /**
   * Seconds for a full 0-to-1 sweep; initView sets it to 1 before reading the attribute.
   */
  private float mTweenTime = 0.3f;
  /**
   * Duration of the current tween in seconds, scaled by the distance to travel. The start time is
   * in seconds taken from System.nanoTime.
   */
  private double mTweenDistanceTime = 0;
  private double mTweenStartTime = 0;

  public ToggleView(Context context) {
    super(context);
    initView(context, null);
  }

  public ToggleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  public ToggleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context, attrs);
  }

  /**
   * Defaults are set first so each attribute missing from XML keeps them. The paints are built
   * afterwards so the foreground paint takes the resolved colour; the background paint's colour is
   * set on every draw.
   */
  public void initView(Context context, AttributeSet attrs) {

    mForegroundColor = Color.WHITE;
    mBackgroundColorTo = Color.RED;
    mBackgroundColorFrom = Color.GRAY;
    mTweenTime = 1f;
    mInnerRadiusFactor = 0.9f;

    if (attrs != null) {
      TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ToggleView, 0, 0);
      try {
        mForegroundColor = a.getColor(R.styleable.ToggleView_toggleForegroundColor, mForegroundColor);
        mBackgroundColorFrom = a.getColor(R.styleable.ToggleView_toggleBackgroundColorOff, mBackgroundColorFrom);
        mBackgroundColorTo = a.getColor(R.styleable.ToggleView_toggleBackgroundColorOn, mBackgroundColorTo);
        mTweenTime = a.getFloat(R.styleable.ToggleView_toggleTweenTime, mTweenTime);
        mInnerRadiusFactor = a.getFloat(R.styleable.ToggleView_toggleKnobRadiusFactor, mInnerRadiusFactor);
      } finally {
        a.recycle();
      }
    }

    mBackgroundPaint = new Paint();
    mBackgroundPaint.setAntiAlias(true);

    mForegroundPaint = new Paint();
    mForegroundPaint.setColor(mForegroundColor);
    mForegroundPaint.setAntiAlias(true);

    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // A pixel size used when the parent leaves a dimension open, and capped under AT_MOST. For
    // example, AT_MOST 80 wide with an UNSPECIFIED height measures 80 by 50.
    int initialWidth = 100;
    int initialHeight = 50;

    int wmode = MeasureSpec.getMode(widthMeasureSpec);
    int wsize = MeasureSpec.getSize(widthMeasureSpec);
    int hmode = MeasureSpec.getMode(heightMeasureSpec);
    int hsize = MeasureSpec.getSize(heightMeasureSpec);
    int width;
    int height;

    if (wmode == MeasureSpec.EXACTLY) {
      width = wsize;
    } else if (wmode == MeasureSpec.AT_MOST) {
      width = Math.min(initialWidth, wsize);
    } else {
      width = initialWidth;
    }

    if (hmode == MeasureSpec.EXACTLY) {
      height = hsize;
    } else if (hmode == MeasureSpec.AT_MOST) {
      height = Math.min(initialHeight, hsize);
    } else {
      height = initialHeight;
    }

    setMeasuredDimension(width, height);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (mIsTweening) {
      double currentTime = System.nanoTime() / 1000000000d;
      // t is the elapsed fraction of the tween. From 0.5 to 1 with a tween time of 1, the duration
      // is 0.5 s, so 0.25 s in gives t = 0.5 and progress 0.75.
      float t = (float) ((currentTime - mTweenStartTime) / mTweenDistanceTime);
      boolean animate = true;
      // Clamping pins progress to the target. Once t reaches 1 no further frame is posted, but
      // mIsTweening stays true, so later draws recompute t, clamp it again and keep the target
      // value.
      if (t >= 1) {
        animate = false;
        t = 1;
      } else if (t <= 0) {
        t = 0;
        animate = false;
      }
      mTweenCurrent = interpolatorLinear(mTweenFrom, mTweenTo, t);
      if (animate) {
        // Scheduling the next frame on the display's animation tick is what keeps the animation
        // running; nothing else redraws the view.
        ViewCompat.postInvalidateOnAnimation(this);
      }
    }

    int height  = canvas.getHeight();
    int width   = canvas.getWidth();
    // Half the height rounds the track ends into semicircles and is also the knob's centre y. The
    // knob travels from x = r to x = width - r: on a 100 by 50 canvas at progress 0.5, the knob is
    // centred at x 50 with radius 22.5.
    float roundness = height / 2f;

    mBackgroundPaint.setColor(interpolateColors(mBackgroundColorFrom, mBackgroundColorTo, mTweenCurrent));
    RectF backgroundRect = new RectF(0, 0, width, height);
    canvas.drawRoundRect(backgroundRect, roundness, roundness, mBackgroundPaint);

    float knobCenterX = roundness + (width - roundness - roundness) * mTweenCurrent;
    canvas.drawCircle(knobCenterX, roundness, roundness * mInnerRadiusFactor, mForegroundPaint);
  }

  /**
   * The hue stays at the first colour's; only saturation and brightness blend. The result is
   * always fully opaque, because the alpha of both inputs is dropped.
   */
  private int interpolateColors(int color1, int color2, float factor) {
    float[] startHsv = new float[3];
    Color.colorToHSV(color1, startHsv);
    float[] endHsv = new float[3];
    Color.colorToHSV(color2, endHsv);

    float[] newHsv = new float[3];
    newHsv[0] = startHsv[0];
    newHsv[1] = interpolatorLinear(startHsv[1], endHsv[1], factor);
    newHsv[2] = interpolatorLinear(startHsv[2], endHsv[2], factor);
    return Color.HSVToColor(newHsv);
  }

  private float interpolatorLinear(float start, float end, float progress) {
    return start * (1 - progress) + end * progress;
  }

  /**
   * The tween starts from the current progress, so reversing mid-animation continues from where
   * the knob is. Duration scales with distance: reversing at 0.3 toward 0 with a tween time of 1
   * takes 0.3 s.
   */
  private void toggleState() {
    mIsOn = !mIsOn;
    mIsTweening = true;
    mTweenTo = mIsOn ? 1f : 0f;
    mTweenFrom = mTweenCurrent;
    mTweenDistanceTime = mTweenTime * Math.abs(mTweenFrom - mTweenTo);
    mTweenStartTime = System.nanoTime() / 1000000000d;
    if (mToggleListener != null) {
      mToggleListener.onStateChange(mIsOn);
    }

    invalidate();
  }

  /**
   * When the state already matches, nothing happens, including no listener call. Otherwise any
   * running tween stops and progress jumps to 0 or 1.
   */
  public void setOnState(boolean state) {
    if (state != mIsOn) {
      mIsOn = state;
      mIsTweening = false;
      mTweenCurrent = mIsOn ? 1f : 0f;
      if (mToggleListener != null) {
        mToggleListener.onStateChange(mIsOn);
      }

      invalidate();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    mTouchX = event.getX();
    mTouchY = event.getY();

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mTouched = true;
        break;
      // Each ACTION_UP of a gesture toggles, even if the finger moved off the view; a cancelled
      // gesture does not toggle.
      case MotionEvent.ACTION_UP:
        mTouched = false;
        toggleState();
        break;
      case MotionEvent.ACTION_MOVE:
        mTouched = true;
        break;
      case MotionEvent.ACTION_CANCEL:
        mTouched = false;
        break;
      case MotionEvent.ACTION_OUTSIDE:
        mTouched = false;
        break;
    }

    // Claiming every event, including ACTION_DOWN, keeps the rest of the gesture coming here, so
    // the ACTION_UP that toggles arrives.
    return true;
  }

  public void setToggleListener(ToggleListener listener) {
    mToggleListener = listener;
  }
}
