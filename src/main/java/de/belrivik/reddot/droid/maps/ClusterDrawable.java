/*
 * Draws a map cluster marker into a bitmap: a ring of coloured arcs, one per marker group and
 * sized by that group's share of the cluster, around a pin icon with the item count in its centre.
 * The constructor reads the density, arc settings, paints and icon once and derives the bitmap
 * size. getClusterIcon stores a cluster, draws it into a new bitmap and returns it as a map
 * BitmapDescriptor. draw reads the stored cluster, so getClusterIcon must set one first; each call
 * replaces it, so one instance serves many clusters.
 */
package de.belrivik.reddot.droid.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.asset.TypefaceAsset;
import de.belrivik.reddot.droid.data.vo.map.ClusterItemVO;
import de.belrivik.reddot.droid.util.Helper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

public class ClusterDrawable extends Drawable {

    private final Resources mRes;
    private Paint mArcPaint;
    private Paint mTextPaint;
    private RectF mBoundsF;

    private Bitmap mIcon;
    private int mIconTextColor;

    private Context mContext;

    private float mDensity;

    private float mPadding;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private float mIconOffsetTop;
    private float mIconOffsetLeft;

    private float mArcStartAngle;
    private float mArcLength;
    private float mMinRatio;
    private float mArcOffset;
    private float mArcStrokeWidth;

    private ClusterItemVO mClusterItemVO;

    public ClusterDrawable(Context context) {

        mContext = context;

        // Resources
        mRes = context.getResources();
        mDensity = mRes.getDisplayMetrics().density;

        // arc stuff
        mArcStartAngle = mRes.getInteger(R.integer.clusteritem_arc_start);
        mArcLength = mRes.getInteger(R.integer.clusteritem_arc_length);
        // The resource holds a percentage, so 10 becomes a minimum share of 0.1 of the ring per
        // group.
        mMinRatio = (float) mRes.getInteger(R.integer.clusteritem_arc_min_ratio) / 100;
        mArcOffset = mRes.getInteger(R.integer.clusteritem_arc_divider_length);

        // Padding is half the stroke width so the stroke, centred on the arc bounds, stays inside
        // the bitmap; at density 2 the stroke is 10 px and the padding 5 px.
        mArcStrokeWidth = 5 * mDensity;
        mPadding = mArcStrokeWidth / 2;

        mArcPaint = new Paint();

        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(mArcStrokeWidth);

        // Textpaint
        Typeface typeface = TypefaceAsset.getTypeFace(mContext, "rotis_semi_sans_bold.ttf");
        mIconTextColor = mRes.getColor(R.color.map_cluster_text);

        mTextPaint = new Paint();

        mTextPaint.setColor(mIconTextColor);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(typeface);

        // icon
        mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pin_cluster_icon);
        mIconOffsetLeft = 3 * mPadding;
        mIconOffsetTop = 3 * mPadding;

        // sizes
        mBitmapHeight = mIcon.getHeight();
        mBitmapWidth = mIcon.getWidth();

        // The icon is drawn 3 paddings in from the top-left corner, and the bitmap grows by 6
        // paddings in width and 3 in height around it; at 5 px padding the width gains 30 px.
        mBitmapWidth += 6 * mPadding;
        mBitmapHeight += 3 * mPadding;

        mBoundsF = new RectF(mPadding, mPadding,
                mBitmapWidth - mPadding, mBitmapWidth - mPadding);

    }

    @Override
    public void draw(Canvas canvas) {

        // Each group of the cluster becomes one arc; groups whose share of mClusterItemVO.size is
        // below mMinRatio are raised to exactly that minimum so they stay visible.
        int groupSize = mClusterItemVO.markerCount.size();
        RatioMarker[] ratioMarkers = new RatioMarker[groupSize];

        int cnt = 0;
        float sumAboveMinimal = 0;
        float totalRatio = 0;
        // find all items lower than minimal
        for (Map.Entry<MarkerGroup, Integer> item : mClusterItemVO.markerCount.entrySet()) {

            ratioMarkers[cnt] = new RatioMarker(item.getKey(), item.getValue());

            // current marker has less than minimal items
            float calcItemRatio = (float) ratioMarkers[cnt].size / mClusterItemVO.size;
            if (calcItemRatio < mMinRatio) {

                float resultMinRatio = mMinRatio;
                ratioMarkers[cnt].lowerThanMinimal = true;
                ratioMarkers[cnt].ratio = resultMinRatio;
                totalRatio += resultMinRatio;

            } else {

                sumAboveMinimal += ratioMarkers[cnt].size;
            }
            cnt++;
        }

        // calculate all items that are more than minimal
        for (int i = 0; i < groupSize; ++i) {

            if (!ratioMarkers[i].lowerThanMinimal) {

                // The part of the ring left after every group's minimum is split among the larger
                // groups by their counts, and each also gets the minimum on top. With a minimum of
                // 0.1 and counts 5, 45 and 50 of 100, the first gets 0.1, and the remaining 0.7
                // splits by 45/95 and 50/95, giving about 0.43 and 0.47, a total of 1.
                float remainingRatio = (1.0f - groupSize * mMinRatio);
                float ratioForCurrentItem = ratioMarkers[i].size / sumAboveMinimal;

                ratioMarkers[i].ratio = ratioForCurrentItem * remainingRatio + mMinRatio;
                totalRatio += ratioMarkers[i].ratio;
            }
        }

        // check if we need to make any item proportionally smaller
        if (Math.abs(totalRatio - 1.0f) > 0.001f) {
            // Rescales when the shares do not sum to 1. If every group is below the minimum, each
            // holds mMinRatio, and dividing by the total of n times that leaves each at 1/n.
            for (int i = 0; i < groupSize; ++i) {
                ratioMarkers[i].ratio *= 1.0f / totalRatio;
            }
        }

        // Sorting by group index makes the arc order follow the groups rather than the map's
        // iteration order, so the same groups always appear in the same sequence around the ring.
        Arrays.sort(ratioMarkers, new Comparator<RatioMarker>() {

            @Override
            public int compare(RatioMarker lhs, RatioMarker rhs) {

                return lhs.markerGroup.getIndex() > rhs.markerGroup.getIndex() ? 1 :
                        lhs.markerGroup.getIndex() < rhs.markerGroup.getIndex() ? -1 : 0;
            }
        });

        StringBuilder sb = new StringBuilder();

        // Each gap between neighbouring arcs takes mArcOffset degrees out of the ring; with a
        // length of 360, an offset of 4 and three groups, the arcs share 352 degrees.
        float totalArcSize = mArcLength - (groupSize - 1) * mArcOffset;
        float startAngle = mArcStartAngle;

        sb.append("ARCs:\n");
        sb.append("\n Total: " + totalArcSize);
        for (int i = 0; i < groupSize; ++i) {

            int col = mRes.getColor(ratioMarkers[i].markerGroup.getColor());
            mArcPaint.setColor(col);

            float arcLength = ratioMarkers[i].ratio * totalArcSize;

            sb.append("\n Ratio:" + ratioMarkers[i].ratio + " A:" + startAngle + " -> " + arcLength);

            // Each arc starts where the previous one ended plus the gap, so the arcs run clockwise
            // from mArcStartAngle without overlapping.
            canvas.drawArc(mBoundsF, startAngle, arcLength, false, mArcPaint);
            startAngle += arcLength + mArcOffset;
            ratioMarkers[i].toString();
        }


        // label text, thousands shortened to "k"
        String displayText;
        // Counts above 999 are shown in whole thousands, truncated, so 1500 shows "1k" and 999
        // stays "999".
        if (mClusterItemVO.size > 999) {
            int kValue = (int) Math.floor(mClusterItemVO.size / 1000);
            displayText = Integer.toString(kValue) + "k";
        } else {
            displayText = Integer.toString(mClusterItemVO.size);
        }

        // calculate text offset
        int textPxSize;
        int textPxOffset;
        // Shorter labels get a larger font. drawText places text by its baseline, so the offset
        // pushes the baseline below the centre to sit the text roughly in the middle of the ring.
        if (displayText.length() == 1) {

            textPxSize = Helper.dipsToPixels(mDensity, 14);
            textPxOffset = Helper.dipsToPixels(mDensity, 5);

        } else if (displayText.length() == 2) {

            textPxSize = Helper.dipsToPixels(mDensity, 12);
            textPxOffset = Helper.dipsToPixels(mDensity, 4);

        } else {

            textPxSize = Helper.dipsToPixels(mDensity, 10);
            textPxOffset = Helper.dipsToPixels(mDensity, 3);

        }

        // recalculate text size
        mTextPaint.setTextSize(textPxSize);
        // draw circle
        canvas.drawBitmap(mIcon, mIconOffsetLeft, mIconOffsetTop, null);
        // draw text
        canvas.drawText(displayText, mBoundsF.centerX(), mBoundsF.centerY() + textPxOffset, mTextPaint);
    }


    public BitmapDescriptor getClusterIcon(ClusterItemVO clusterItemVO) {

        mClusterItemVO = clusterItemVO;

        // create bitmap and canvas
        Bitmap bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // draw content
        draw(canvas);

        // create icon
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    /**
     * Alpha and colour filters are ignored; this drawable's output is the bitmap built in
     * getClusterIcon.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {

        return PixelFormat.UNKNOWN;
    }

    /**
     * Holds one group's count and its share of the ring; lowerThanMinimal marks groups raised to
     * the minimum, so the second pass in draw leaves their share unchanged.
     */
    private class RatioMarker {

        public final MarkerGroup markerGroup;

        public final int size;

        public float ratio;
        public boolean lowerThanMinimal;


        public RatioMarker(MarkerGroup group, int size) {

            this.markerGroup = group;
            this.size = size;
        }

        @Override
        public String toString() {

            return "RatioMarker{" +
                    "\n   markerGroup=" + markerGroup +
                    "\n   size=" + size +
                    "\n   ratio=" + ratio +
                    "\n   lowerThanMinimal=" + lowerThanMinimal +
                    "\n}\n";
        }
    }
}
