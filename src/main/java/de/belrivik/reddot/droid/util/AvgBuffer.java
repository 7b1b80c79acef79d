package de.belrivik.reddot.droid.util;

/**
 * Keeps the last size vectors of the given dimension and gives their per-component mean. Until
 * the buffer is full, only the vectors put so far are averaged.
 */
public class AvgBuffer {

    private final float[][] mValues;
    private final int mDimension;
    private int mNext = 0;
    private int mCount = 0;

    public AvgBuffer(int size, int dimension) {
        mValues = new float[size][dimension];
        mDimension = dimension;
    }

    /**
     * Overwrites the oldest vector once the buffer is full.
     */
    public void put(float[] value) {
        System.arraycopy(value, 0, mValues[mNext], 0, mDimension);
        mNext = (mNext + 1) % mValues.length;
        if (mCount < mValues.length) {
            mCount++;
        }
    }

    public float[] getAvg() {
        float[] avg = new float[mDimension];
        for (int i = 0; i < mCount; i++) {
            for (int d = 0; d < mDimension; d++) {
                avg[d] += mValues[i][d] / mCount;
            }
        }
        return avg;
    }
}
