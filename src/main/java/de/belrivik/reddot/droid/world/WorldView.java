/*
 * Draws a rotatable "world" dial: a cached background holds dotted rays parsed from the worldRays
 * attribute and a scaled center bitmap, and each frame adds three dotted elliptical rings and the
 * item labels placed on an ellipse around the center. onTouch only records touch position and
 * press, release and tap flags; onDraw turns them into a rotation offset, eases it toward the
 * nearest slice when released, and redraws itself every frame through postInvalidateOnAnimation.
 * mGlobalRotationOffset is the shared state that positions the labels, moves the ring dots and
 * decides which item is active. Index changes and label taps reach WorldUpdateListener instances
 * through posted runnables. setItems must be called with data, and resume must be called to
 * register the touch listener.
 */
package de.belrivik.reddot.droid.world;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.asset.TypefaceAsset;
import de.belrivik.reddot.droid.data.vo.world.WorldItemVO;
import de.belrivik.reddot.droid.util.Helper;

import java.util.ArrayList;

/**
 * Touch input only takes effect after resume() registers this view as its own OnTouchListener.
 */
public class WorldView extends View implements View.OnTouchListener {
    private final String TAG = "REDDOT_WORLDVIEW";

    Bitmap mBitmapWorld;
    /**
     * Set on ACTION_DOWN so the first frame of a drag takes the current angle as its baseline and
     * adds no rotation jump.
     */
    private boolean mIsFirstTouch;
    /**
     * Touch angle in degrees, 0 to 360 clockwise on screen, from the previous frame.
     */
    private float mTouchAngleLast;
    /**
     * Degrees per frame subtracted from mGlobalRotationOffset; after release, SmoothDamp keeps
     * lowering it toward 0, which gives the fling its momentum.
     */
    private float mTouchAngleDelta;
    /**
     * Velocity state handed to Helper.SmoothDamp and read back from its result on every frame.
     */
    private float mTouchSpeedVelocity;
    private float mTouchSpeed;

    /**
     * Index of the item last reported as active; -1 means none yet, so the next active item always
     * fires an index event.
     */
    private int mLastIndex;

    /**
     * A direction and length measured from a center point. The direction is set on a unit vector,
     * stretched by mScaleX/mScaleY and tilted by mRotationOffset, so equal lengths trace an
     * ellipse instead of a circle.
     */
    public static class Ray {
        protected int mLength;
        protected float mRotation;
        protected float mScaleY;
        protected float mScaleX;
        protected float mRotationOffset;

        public Ray(float rotation, int length, float scaleX, float scaleY, float rotationOffset) {
            mRotation = rotation;
            mLength = length;
            mScaleX = scaleX;
            mScaleY = scaleY;
            mRotationOffset = rotationOffset;
        }

        @Override
        public String toString() {
            return "Ray{" +
                    "mLength=" + mLength +
                    ", mRotation=" + mRotation +
                    ", mScaleY=" + mScaleY +
                    ", mScaleX=" + mScaleX +
                    '}';
        }

        /**
         * Standard 2D rotation matrix; the degrees are reduced modulo 360 before conversion to
         * radians.
         */
        private float[] rotate(float[] input, float degrees) {
            float radians = (float) (degrees % 360.0f * Math.PI / 180.0);
            float cos = (float) Math.cos(radians);
            float sin = (float) Math.sin(radians);

            return new float[]{
                    (input[0] * cos - input[1] * sin),
                    (input[0] * sin + input[1] * cos)
            };
        }

        public int getLength() {
            return mLength;
        }

        public float getRotation() {
            return mRotation;
        }

        public float getNormalizedRotation() {
            return normalizeRotation(getRotation());
        }

        /**
         * Maps any angle into [0, 360). A negative angle first gets whole turns added, for example
         * -30 becomes 330 and -400 becomes 320; then % 360 reduces large positive values, for
         * example 400 becomes 40.
         */
        public float normalizeRotation(float rotation) {
            if (rotation < 0)
                rotation += Math.ceil(rotation / -360.0f) * 360;
            return rotation % 360.0f;
        }

        public void addRotation(float rotation) {
            mRotation += rotation;
        }

        public void setLength(int length) {
            mLength = length;
        }

        public void setRotation(float rotation) {
            mRotation = rotation;
        }

        private float[] getInitVector() {
            return new float[]{1.0f, 0};
        }

        public int[] getPoints(int x, int y) {
            return getPoints(x, y, getRotation());
        }

        /**
         * The start point lies 20 pixels out along the final vector and the end point mLength out,
         * returned as {startX, startY, endX, endY}. Example: rotation 90, scales 1 and offset 0
         * give the vector (0,1) and points (x, y+20, x, y+mLength).
         */
        public int[] getPoints(int x, int y, float rotation) {
            // calculate start and end point
            float[] vec = getInitVector();
            vec = rotate(vec, rotation);
            vec[0] *= mScaleX;
            vec[1] *= mScaleY;

            vec = rotate(vec, mRotationOffset);

            int endX = x + (int) (vec[0] * mLength);
            int endY = y + (int) (vec[1] * mLength);

            return new int[]{(int) (x + (vec[0] * 20)), (int) (y + (vec[1] * 20)), endX, endY};
        }
    }

    /**
     * A label on the dial. Its base rotation is the shared global offset and its slot adds mIndex
     * * mSliceAngle, so all labels turn together and stay evenly spaced.
     */
    public class RayText extends Ray {
        String mText;
        private float mSliceAngle;
        private int mIndex;

        public RayText(String text, float scaleX, float scaleY, float rotationOffset) {
            // The rotation 0 and length 1 are placeholders; onDraw sets both on every frame.
            super(0, 1, scaleX, scaleY, rotationOffset);
            mText = text;
        }

        public String getText() {
            return mText;
        }

        /**
         * Returns 1 when the rotation equals mSliceAngle (mod 360) and 0 when it is 180 degrees
         * away. Example with a 72 degree slice: rotation 72 gives |0-180|/180 = 1, and rotation
         * 252 gives |180-180|/180 = 0. onDraw uses this value to scale the text.
         */
        public float getPercentage() {
            float rotation = getRotation() - mSliceAngle;
            rotation = normalizeRotation(rotation);
            rotation -= 180.0f;
            return Math.abs(rotation / 180.0f);
        }

        public void setIndex(int index) {
            mIndex = index;
        }

        public void setSliceAngle(float sliceAngle) {
            mSliceAngle = sliceAngle;
        }

        /**
         * Adds the slot offset of this label to the stored base rotation, so getPoints,
         * getPercentage and getSliceIndex all see the per-label angle.
         */
        @Override
        public float getRotation() {
            final float rotation = super.getRotation();
            float slotRotation = mIndex * mSliceAngle;
            return rotation + slotRotation;
        }

        /**
         * Shifts the angle back by half a slice, wraps it, and floors it to a slice number. With 5
         * items (72 degrees), rotations in [36, 108) give 0; for example 100 gives 64/72 = 0.88,
         * which floors to 0, and 30 gives 354/72, which floors to 4.
         */
        public int getSliceIndex() {
            float rotation = getRotation();
            rotation = rotation - (mSliceAngle / 2);
            rotation = normalizeRotation(rotation);
            rotation /= mSliceAngle;
            return (int) Math.floor(rotation);
        }

        public int getIndex() {
            return mIndex;
        }
    }

    private float mStyleCenterY;
    private float mStyleCenterX;
    private float mStyleRayMultiply;
    private int mStyleTeaserLineCount;
    private int mStyleRayTextColorInactive;
    private int mStyleRayTextColorActive;
    private int mStyleRayTextSize;
    private int mStyleRayDotSize;
    private int mStyleRayDotColor;
    /**
     * Semicolon-separated "rotation,length" pairs in degrees and dp; it stays "" when the
     * attribute is absent.
     */
    private String mStyleRays;
    private int mStyleRingDotGap;
    private int mStyleRingDotSize;
    private int mStyleRingDotRadius;
    private int mStyleRingDotColor;
    private int mStyleRingDistance;
    private int mStyleDiameter;
    private int mStyleClearColor;
    /**
     * Built once, at the canvas size of the first onDraw, with the rays and center bitmap drawn
     * into it; later frames only blit it.
     */
    private Bitmap mStaticBackground;
    private RectF mRingRect;
    private Paint mBitmapPaint;
    private Paint mTextPaint;
    private ArrayList<Ray> mRays;
    private Paint mPaintRay;
    private Paint mPaintRing;
    private Path mPathRays;
    private RayText[] mRayTexts;
    float mTouchX;
    float mTouchY;
    private Typeface mTextTypeface;
    private long mStartTime;
    private boolean mIsClick;
    private boolean mIsTouch;
    private long mClickStarttime;
    float mDisplayDensity;

    boolean isRunning = false;
    /**
     * Dial rotation in degrees. A drag can push it past 360 in either direction; only the getter
     * and setter reduce it modulo 360.
     */
    double mGlobalRotationOffset = 0.0f;

    /**
     * Listeners are called in order of registration, from runnables posted to the view's message
     * queue.
     */
    protected ArrayList<WorldUpdateListener> eventListenerList = new ArrayList<WorldUpdateListener>();

    public WorldView(Context context) {
        super(context);
        initView(context, null);
    }

    public WorldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public WorldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Shared by all constructors: sets defaults first so that attributes missing from XML, and the
     * layout editor, still get usable values, then builds the rays and paints. When attrs is null,
     * no styled attributes are read.
     */
    public void initView(final Context context, AttributeSet attrs) {

        mBitmapWorld = BitmapFactory.decodeResource(context.getResources(), R.drawable.world_center);
        mDisplayDensity = context.getResources().getDisplayMetrics().density;

        //
        // Values are set in case of missing values from XML
        // and for Editor preview (which does not load values from XML)
        //
        mStyleClearColor = context.getResources().getColor(R.color.background_main);
        mStyleDiameter = 100; // pixel
        mStyleCenterX = 0.5f;
        mStyleCenterY = 0.5f;
        mStyleRingDistance = Helper.dipsToPixels(mDisplayDensity, 20);
        mStyleRingDotColor = context.getResources().getColor(R.color.dark_grey);
        mStyleRingDotRadius = Helper.dipsToPixels(mDisplayDensity, 150);
        mStyleRingDotSize = Helper.dipsToPixels(mDisplayDensity, 5);
        mStyleRingDotGap = Helper.dipsToPixels(mDisplayDensity, 5);
        mStyleRays = "";
        mStyleRayMultiply = 1.0f;
        mStyleRayDotColor = context.getResources().getColor(R.color.dotted_grey);
        mStyleRayDotSize = Helper.dipsToPixels(mDisplayDensity, 5);
        mStyleRayTextSize = Helper.dipsToPixels(mDisplayDensity, 12);
        mStyleRayTextColorActive = context.getResources().getColor(R.color.black);
        mStyleRayTextColorInactive = context.getResources().getColor(R.color.black);
        mStyleTeaserLineCount = 3;

        // If specified override default values of Editor preview and load values from XML
        if (attrs != null) {
            // Each attribute read below falls back to the default set just above; recycle in
            // finally releases the TypedArray even if a read throws.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WorldView, 0, 0);
            try {
                // Get the values from XML
                mStyleClearColor = a.getColor(R.styleable.WorldView_worldClearColor, mStyleClearColor);
                mStyleDiameter = a.getDimensionPixelSize(R.styleable.WorldView_worldDiameter, mStyleDiameter);
                mStyleCenterX = a.getFloat(R.styleable.WorldView_worldCenterX, mStyleCenterX);
                mStyleCenterY = a.getFloat(R.styleable.WorldView_worldCenterY, mStyleCenterY);
                mStyleRingDistance = a.getDimensionPixelSize(R.styleable.WorldView_worldRingDistance, mStyleRingDistance);
                mStyleRingDotColor = a.getColor(R.styleable.WorldView_worldRingDotColor, mStyleRingDotColor);
                mStyleRingDotRadius = a.getDimensionPixelSize(R.styleable.WorldView_worldRingDotRadius, mStyleRingDotRadius);
                mStyleRingDotSize = a.getDimensionPixelSize(R.styleable.WorldView_worldRingDotSize, mStyleRingDotSize);
                mStyleRingDotGap = a.getDimensionPixelSize(R.styleable.WorldView_worldRingDotGap, mStyleRingDotGap);
                mStyleRays = a.getString(R.styleable.WorldView_worldRays);
                // keep the empty default when no rays are given
                if (mStyleRays == null)
                    mStyleRays = "";
                // Falls back to the literal 1.0, the same value set as the default.
                mStyleRayMultiply = a.getFloat(R.styleable.WorldView_worldRayMultiply, 1.0f);
                mStyleRayDotColor = a.getColor(R.styleable.WorldView_worldRayDotColor, mStyleRayDotColor);
                mStyleRayDotSize = a.getDimensionPixelSize(R.styleable.WorldView_worldRayDotSize, mStyleRayDotSize);
                mStyleRayTextSize = a.getDimensionPixelSize(R.styleable.WorldView_worldRayTextSize, mStyleRayTextSize);
                mStyleRayTextColorActive = a.getColor(R.styleable.WorldView_worldRayTextColorActive, mStyleRayTextColorActive);
                mStyleRayTextColorInactive = a.getColor(R.styleable.WorldView_worldRayTextColorInactive, mStyleRayTextColorInactive);
                mStyleTeaserLineCount = a.getInt(R.styleable.WorldView_worldTeaserLineCount, mStyleTeaserLineCount);

            } finally {
                a.recycle();
            }
        }


        // parse rays
        String[] rays = mStyleRays.split(";");
        mRays = new ArrayList<Ray>();
        // add each ray to the array
        for (String ray : rays) {
            // An empty or malformed entry, such as the single "" produced by splitting an empty
            // string, does not have exactly two fields and is skipped.
            String[] values = ray.split(",");
            // ignore if number of values not 2
            if (2 != values.length)
                continue;

            // A non-numeric field makes parseFloat or parseInt throw NumberFormatException, which
            // is not caught here.
            float rotation = Float.parseFloat(values[0].trim());
            int length = Integer.parseInt(values[1].trim());
            // dp to pixel and multiply
            length = (int) (Helper.dipsToPixels(mDisplayDensity, length) * mStyleRayMultiply);
            // Unit scales and no offset keep the static rays on true circles, unlike the
            // elliptical label path.
            mRays.add(new Ray(rotation, length, 1.0f, 1.0f, 0));
        }


        // init all kind of stuff for drawing
        mRayTexts = new RayText[0];

        mPaintRing = new Paint();
        mPaintRing.setStrokeWidth(mStyleRingDotSize);
        mPaintRing.setStyle(Paint.Style.STROKE);
        mPaintRing.setColor(mStyleRingDotColor);
        // A 0.1 px dash with round caps draws round dots as wide as the stroke, spaced by
        // mStyleRingDotGap; onDraw replaces this effect on every frame to shift the phase.
        mPaintRing.setPathEffect(new DashPathEffect(new float[]{0.1f, mStyleRingDotGap}, 0));
        mPaintRing.setStrokeCap(Paint.Cap.ROUND);
        mPaintRing.setStrokeJoin(Paint.Join.ROUND);
        mPaintRing.setAntiAlias(true);

        mPaintRay = new Paint();
        mPaintRay.setStrokeWidth(mStyleRayDotSize);
        mPaintRay.setStyle(Paint.Style.STROKE);
        mPaintRay.setColor(mStyleRayDotColor);
        // The rays also use the ring gap, so both dotted patterns share the same spacing.
        mPaintRay.setPathEffect(new DashPathEffect(new float[]{0.1f, mStyleRingDotGap}, 0));
        mPaintRay.setStrokeCap(Paint.Cap.ROUND);
        mPaintRay.setStrokeJoin(Paint.Join.ROUND);
        mPaintRay.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setTextSize(mStyleRayTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(mStyleRayTextColorInactive);
        mTextPaint.setAntiAlias(true);

        mBitmapPaint = new Paint();

        mRingRect = new RectF();

        // custom typeface outside of the Layout Editor
        if (!isInEditMode()) {
            // Skipped in edit mode, because the layout editor preview does not load the custom
            // font asset.
            mTextTypeface = TypefaceAsset.getTypeFace(context, "rotis_semi_sans_bold.ttf");
            mTextPaint.setTypeface(mTextTypeface);
        }

        // Fill with values for preview in Layout Editor
        if (isInEditMode()) {
            // Five sample labels, set up the same way as in setItems, so the editor preview shows
            // a populated dial.
            mRayTexts = new RayText[5];
            for (int i = 0; i < 5; i++) {
                mRayTexts[i] = new RayText("Editor Text", 1.0f, 0.5f, -20.0f);
            }

            mLastIndex = -1;

            float sliceAngle = 360.0f / mRayTexts.length;

            for (int i = 0; i < mRayTexts.length; i++) {
                mRayTexts[i].setIndex(i);
                mRayTexts[i].setSliceAngle(sliceAngle);
                mRayTexts[i].setRotation(i * sliceAngle);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // time
        float dt;
        // dt is the frame time in seconds; on the first frame mStartTime is 0, so it is set to now
        // and dt is 0.
        final long currentTime = System.nanoTime();
        if (0 == mStartTime)
            mStartTime = currentTime;
        dt = (float) ((currentTime - mStartTime) / 1000000000.0);
        mStartTime = currentTime;

        // calculate general stuff
        final Canvas backgroundCanvas;
        final int width = getWidth();
        final int height = getHeight();
        // The center comes from fractional style values, for example 0.5 of a 1080 px width gives
        // 540.
        int centerX = (int) (width * mStyleCenterX);
        int centerY = (int) (height * mStyleCenterY);

        // touch handling
        if (mRayTexts.length > 0) {
            if (mIsTouch) {
                float touchVecX = mTouchX - centerX;
                float touchVecY = mTouchY - centerY;

                // angle() gives only 0 to 180 degrees, so touches above the center are mirrored to
                // 180 to 360, which yields a full clockwise angle on screen.
                float currentAngle = angle(1, 0, touchVecX, touchVecY);
                if (mTouchY < centerY) currentAngle = 360 - currentAngle;

                if (mIsFirstTouch) {
                    mIsFirstTouch = false;
                    mTouchSpeed = 0.0f;
                    mTouchAngleLast = currentAngle;
                }

                // Wraps the step into [-180, 180] so crossing the 0/360 seam counts as a small
                // move; for example, going from 350 to 10 gives 340, which becomes -20.
                mTouchAngleDelta = mTouchAngleLast - currentAngle;
                if (mTouchAngleDelta > 180) mTouchAngleDelta -= 360;
                if (mTouchAngleDelta < -180) mTouchAngleDelta += 360;
                mTouchAngleLast = currentAngle;
            } else {
                // Released: eases the offset toward the nearest multiple of the slice angle. With
                // 72 degree slices, an offset of 100 leaves 28 in the slice (under half), so it
                // moves by -28*dt toward 72; an offset of 120 leaves 48, so it moves by +24*dt
                // toward 144.
                int slices = mRayTexts.length;
                float sliceAngle = 360.0f / slices;
                float sliceHalfAngle = sliceAngle / 2;
                boolean isNegativeRotated = mGlobalRotationOffset < 0;
                float rotationInSlice = (float) Math.abs(mGlobalRotationOffset % sliceAngle);
                rotationInSlice = (rotationInSlice > sliceHalfAngle) ? (sliceAngle - rotationInSlice) : -rotationInSlice;
                // Java % keeps the sign of the dividend, so negative offsets flip the correction;
                // for example, -100 moves by +28*dt toward -72.
                if (isNegativeRotated) rotationInSlice *= -1.0f;
                mGlobalRotationOffset += rotationInSlice * dt;
            }

            // Runs while touching and after release, so the drag step is smoothed and, once
            // fingers lift, keeps decaying instead of stopping at once.
            float[] smoothDampResult = Helper.SmoothDamp(mTouchAngleDelta, 0, mTouchSpeedVelocity, 0.3f, Float.MAX_VALUE, dt);
            mTouchAngleDelta = smoothDampResult[0];
            if (Math.abs(mTouchSpeed) < 0.000001f) mTouchSpeed = 0.0f;
            if (Math.abs(mTouchAngleDelta) < 0.000001f) mTouchAngleDelta = 0.0f;
            mTouchSpeedVelocity = smoothDampResult[1];

            // Subtracted because the delta is last angle minus current angle, which makes the dial
            // follow the finger's direction.
            mGlobalRotationOffset -= mTouchAngleDelta;
        }

        // draw static content if not already present
        if (null == mStaticBackground) {
            // create bitmap for static background
            mStaticBackground = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            // Everything drawn on this canvas is frozen into mStaticBackground, using the centerX
            // and centerY of this first frame.
            backgroundCanvas = new Canvas(mStaticBackground);

            backgroundCanvas.drawColor(mStyleClearColor);

            // draw rays
            if (null == mPathRays) {
                mPathRays = new Path();
                for (Ray ray : mRays) {
                    // getting the points
                    int[] points = ray.getPoints(centerX, centerY);
                    // drawing to path
                    mPathRays.moveTo(points[0], points[1]);
                    mPathRays.lineTo(points[2], points[3]);
                }
            }

            // The gradient runs from transparent (color 0) at the center to the ray color at
            // mStyleDiameter and is clamped beyond it, so the rays fade in as they leave the
            // center bitmap.
            Shader shader = new RadialGradient(centerX, centerY, mStyleDiameter, 0, mStyleRayDotColor, Shader.TileMode.CLAMP);
            mPaintRay.setShader(shader);
            backgroundCanvas.drawPath(mPathRays, mPaintRay);

            // draw center
            int bitmapX = centerX - (mStyleDiameter / 2);
            int bitmapY = centerY - (mStyleDiameter / 2);
            // Scales the bitmap so its width equals mStyleDiameter; the height uses the same
            // factor, which keeps the aspect ratio, and the top-left corner sits half a diameter
            // up and left of the center.
            float factor = (float) mStyleDiameter / (float) mBitmapWorld.getWidth();

            backgroundCanvas.save();
            backgroundCanvas.translate(bitmapX, bitmapY);
            backgroundCanvas.scale(factor, factor);
            backgroundCanvas.drawBitmap(mBitmapWorld, 0, 0, new Paint());
            backgroundCanvas.restore();
        }

        // draw static background
        canvas.drawBitmap(mStaticBackground, 0, 0, mBitmapPaint);

        // draw rings
        final DashPathEffect dashPathEffect = new DashPathEffect(new float[]{0.1f, mStyleRingDotGap}, (float) -mGlobalRotationOffset);
        // A dash phase of -offset makes the ring dots slide along the rings as the dial turns.
        mPaintRing.setPathEffect(dashPathEffect);

        canvas.save();
        // For an ellipse, a 160 degree turn matches the -20 degree tilt the labels use, since
        // ellipses repeat every 180 degrees.
        canvas.rotate(160.0f, centerX, centerY);

        for (int i = 0; i < 3; i++) {
            // Ring i has semi-axes offset and offset/2 and is shifted by an integer divider.
            // Example with radius 150 and distance 20: ring 0 is 300x150 with no shift, ring 1 is
            // 340x170 shifted by 6, and ring 2 is 380x190 shifted by 13.
            int offset = mStyleRingDotRadius + mStyleRingDistance * i;
            int divider = i * mStyleRingDistance / 3;

            mRingRect.left = centerX - divider - offset;
            mRingRect.top = centerY - divider - offset * 0.5f;
            mRingRect.right = centerX - divider + offset;
            mRingRect.bottom = centerY - divider + offset * 0.5f;

            canvas.drawOval(mRingRect, mPaintRing);
        }

        canvas.restore();

        // draw text

        int currentSelectedRingIndex = 1;

        // Every label runs on the middle ring (index 1): its length equals that ring's horizontal
        // semi-axis, and scaleY 0.5 gives the same 2:1 shape.
        for (RayText text : mRayTexts) {
            int radius = mStyleRingDotRadius + mStyleRingDistance * currentSelectedRingIndex;
            int divider = currentSelectedRingIndex * mStyleRingDistance / 3;
            text.setLength(radius);
            // Sets the shared base rotation; the getRotation override adds each label's slot
            // angle.
            text.setRotation((float) mGlobalRotationOffset);

            // Only the label in slice 0 uses the active color and can trigger an index event.
            final boolean isActive = text.getSliceIndex() == 0;
            mTextPaint.setColor(isActive ? mStyleRayTextColorActive : mStyleRayTextColorInactive);

            final int index = text.getIndex();
            // Fires once per change of the active label, not on every frame it stays active.
            if (isActive && mLastIndex != index) {
                mLastIndex = index;
                dispatchIndexEvent(index);
            }

            String label = text.getText();

            int[] points = text.getPoints(centerX + divider, centerY + divider);
            // Text scale runs from 0.3 for a label opposite the active position up to 1.0 at the
            // active position.
            float factorSize = 0.3f + (0.7f * text.getPercentage());

            // A tap recorded in onTouch is hit-tested here against each label's drawn box; every
            // label whose box contains the tap point dispatches a select event.
            if (mIsClick) {
                Rect bounds = new Rect();
                mTextPaint.getTextBounds(label, 0, label.length(), bounds);
                bounds.offset(points[2], points[3]);
                final int textWidth = bounds.width();

                // add some pixels to each size
                int buffer = Helper.dipsToPixels(mDisplayDensity, 10);
                // getTextBounds measures from the left of the baseline, but the text is
                // center-aligned, so the box moves left by half its width and is then padded by
                // 10dp on each side.
                bounds.left -= textWidth >> 1;
                bounds.left -= buffer;
                bounds.right -= textWidth >> 1;
                bounds.right += buffer;
                bounds.top -= buffer;
                bounds.bottom += buffer;

                // Scaled by the same factor as the drawn text, so small, distant labels get
                // smaller hit areas.
                Rect scaledBounds = Helper.scaleRect(bounds, factorSize, factorSize);
                if (scaledBounds.contains((int) mTouchX, (int) mTouchY)) {
                    dispatchItemSelectEvent(index);
                }
            }

            canvas.save();
            canvas.scale(factorSize, factorSize, points[2], points[3]);
            canvas.drawText(label, points[2], points[3], mTextPaint);
            canvas.restore();
        }

        // set is click to false
        mIsClick = false;

        // Schedules the next frame, so onDraw runs continuously and drives the easing and the
        // fling.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Replaces the labels, which are spread evenly with a slice of 360/n degrees, and resets
     * mLastIndex to -1 so the next active label always reports. An empty list gives no labels, and
     * onDraw then skips touch rotation.
     */
    public void setItems(ArrayList<WorldItemVO> items) {
        // init all kind of stuff for drawing
        mRayTexts = new RayText[items.size()];

        for (int i = 0; i < items.size(); i++) {
            WorldItemVO item = items.get(i);
            mRayTexts[i] = new RayText(item.label, 1.0f, 0.5f, -20.0f);
        }

        mLastIndex = -1;

        float sliceAngle = 360.0f / mRayTexts.length;

        for (int i = 0; i < mRayTexts.length; i++) {
            mRayTexts[i].setIndex(i);
            mRayTexts[i].setSliceAngle(sliceAngle);
            mRayTexts[i].setRotation(i * sliceAngle);
        }
    }

    /**
     * Clears all labels; onDraw then draws only the background and rings and ignores drag
     * rotation.
     */
    public void resetItems(){
        mLastIndex = -1;
        mRayTexts = new RayText[0];
    }

    /**
     * Registers the touch listener; pause() only clears isRunning and leaves the listener in
     * place.
     */
    public void resume() {
        isRunning = true;
        this.setOnTouchListener(this);
    }

    public void pause() {
        isRunning = false;
    }


    /**
     * Angle between two vectors from the arc cosine of their normalized dot product, in degrees
     * from 0 to 180, so it carries no turning direction.
     */
    public float angle(float ax, float ay, float bx, float by) {
        return (float) ((float) Math.acos((ax * bx + ay * by)
                / (Math.sqrt(ax * ax + ay * ay) * Math.sqrt(bx * bx + by
                * by))) * 180 / Math.PI);
    }

    /**
     * Only records the state here; onDraw acts on it in the next frame. Returning true consumes
     * the whole gesture, so later move and up events keep coming.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mTouchX = event.getX();
        mTouchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsTouch = true;
                mIsFirstTouch = true;
                mClickStarttime = System.nanoTime();
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsTouch = false;
                break;
            case MotionEvent.ACTION_UP:
                mIsTouch = false;
                // A release within 0.15 s of the press counts as a tap, even if the finger moved
                // during the press.
                double dt = (System.nanoTime() - mClickStarttime) / 1000000000.0;
                mClickStarttime = 0;
                if (dt < 0.15) {
                    mIsClick = true;
                }
                break;
        }

        return true;
    }

    public void addEventListener(WorldUpdateListener eventListener) {
        eventListenerList.add(eventListener);
    }

    public void removeEventListener(WorldUpdateListener eventListener) {
        eventListenerList.remove(eventListener);
    }

    /**
     * Posting delays the listeners until after the current draw; mRayTexts.length is read when the
     * runnable runs, not when it is posted.
     */
    private void dispatchIndexEvent(final int index) {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < eventListenerList.size(); i++) {
                    eventListenerList.get(i).onIndexChangeEvent(index, mRayTexts.length);
                }
            }
        });
    }

    private void dispatchItemSelectEvent(final int index) {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < eventListenerList.size(); i++) {
                    eventListenerList.get(i).onItemSelect(index);
                }
            }
        });
    }

    /**
     * Java % keeps the sign, so the result lies in (-360, 360), not [0, 360).
     */
    public double getGlobalRotationOffset(){
        return mGlobalRotationOffset % 360.0;
    }

    public void setGlobalRotation(double rotation){
        mGlobalRotationOffset = rotation % 360.0;
    }

    public int getTeaserLineCount() {
        return mStyleTeaserLineCount;
    }

    /**
     * Returns -1 before any label has become active since the last setItems or resetItems.
     */
    public int getSelectedIndex() {
        return mLastIndex;
    }
}
