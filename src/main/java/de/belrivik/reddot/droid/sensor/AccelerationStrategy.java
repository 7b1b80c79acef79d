/*
 * Turns accelerometer events into a smoothed, screen-aligned tilt value. Each reading is rotated
 * to screen axes, passed through an AvgBuffer and low-pass filtered. The result is floored to two
 * decimals and scaled with Helper.Clamp toward [-1, 1] before x and y go to the listener.
 */
package de.belrivik.reddot.droid.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import de.belrivik.reddot.droid.util.AvgBuffer;
import de.belrivik.reddot.droid.util.Helper;

public class AccelerationStrategy extends AbstractStrategy {

    /**
     * Created on the first event rather than in the constructor.
     */
    private AvgBuffer mAvgBuffer;
    /**
     * Filter state that carries over from event to event; reset leaves it unchanged.
     */
    private float[] mAcceleration = new float[3];
    /**
     * getProcessedValues returns this array itself, so a caller holding it sees later events
     * overwrite it.
     */
    private float[] mAccelerationRounded = new float[3];
    private float[] mAccelerationNormalized = new float[3];

    public AccelerationStrategy(SensorManager sensorManager, Sensor sensor, int displayRotationIndex) {
        super(sensorManager, sensor, displayRotationIndex);
    }

    @Override
    public float[] getProcessedValues() {
        return mAccelerationRounded;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        int accuracy = event.accuracy;
        float[] rawAcc = event.values;
        float[] screenVec = new float[3];

        //rotate the vector according to the screen orientation
        canonicalOrientationToScreenOrientation(rawAcc, screenVec);

        if (mAvgBuffer == null)
            mAvgBuffer = new AvgBuffer(3, 3);

        mAvgBuffer.put(screenVec);

        float[] avgVec = mAvgBuffer.getAvg();

        // Keeps 90% of the old value and adds 10% of the new one: starting from 0 with a steady
        // input of 1.0, the value goes 0.1, 0.19, 0.271 and creeps toward 1.0.
        mAcceleration[0] = 0.9f * mAcceleration[0] + (1 - 0.9f) * avgVec[0];
        mAcceleration[1] = 0.9f * mAcceleration[1] + (1 - 0.9f) * avgVec[1];
        mAcceleration[2] = 0.9f * mAcceleration[2] + (1 - 0.9f) * avgVec[2];

        //use only 2 decimal digits
        mAccelerationRounded[0] = (float) (Math.floor(mAcceleration[0] * 100) / 100);
        // Math.floor rounds toward negative infinity on every axis, so 0.129 becomes 0.12 while
        // -0.121 becomes -0.13.
        mAccelerationRounded[1] = (float) (Math.floor(mAcceleration[1] * 100) / 100);
        mAccelerationRounded[2] = (float) (Math.floor(mAcceleration[2] * 100) / 100);

        // normalize values to accelerometer max-value range
        mAccelerationNormalized[0] = Helper.Clamp(mAccelerationRounded[0] / 2, -1f, 1f);
        // Halving maps a rounded 0.8 to 0.4; the clamp bounds are -1 and 1, so anything beyond ±2
        // ends at ±1.
        mAccelerationNormalized[1] = Helper.Clamp(mAccelerationRounded[1] / 2, -1f, 1f);
        mAccelerationNormalized[2] = Helper.Clamp(mAccelerationRounded[2] / 2, -1f, 1f);

        if (mListener != null) {
            // Only x and y are sent, in a new array on every event.
            mListener.update(new float[]{mAccelerationNormalized[0], mAccelerationNormalized[1]});
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // do nothing
    }

    @Override
    public void reset() {
        // do nothing
    }

}
