package de.belrivik.reddot.droid.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import de.belrivik.reddot.droid.util.AvgBuffer;
import de.belrivik.reddot.droid.util.Helper;

/**
 * Gyroscope strategy: rates, turned to screen axes, are summed with their sign flipped, the sum is
 * held to ±mMaxValue, and it is reported scaled to [-1, 1].
 */
public class GyroStrategy extends AbstractStrategy {

    private static final String TAG = "REDDOT_GYROSTRATEGY";
    private AvgBuffer mAvgBuffer;
    private float minimumThreshold = 0.00001f;
    private float[] sumGyro = new float[3];
    private float mMaxValue = 2.5f;

    public GyroStrategy(SensorManager sensorManager, Sensor sensor, int displayRotationIndex) {
        super(sensorManager, sensor, displayRotationIndex);
    }

    @Override
    public float[] getProcessedValues() {
        return sumGyro;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Accuracy 0 is SENSOR_STATUS_UNRELIABLE; those events leave the sums unchanged.
        if (event.accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE) {

            float[] rawRates = event.values;
            float[] screenVec = new float[3];

            canonicalOrientationToScreenOrientation(rawRates, screenVec);

            // The sum saturates instead of growing without limit. A sum of 2.4 minus a rate of
            // -0.3 stops at 2.5.
            for (int i = 0; i < rawRates.length; i++) {
                sumGyro[i] -= screenVec[i];
                if (sumGyro[i] > mMaxValue)
                	sumGyro[i] = mMaxValue;
                if (sumGyro[i] < -mMaxValue)
                	sumGyro[i] = -mMaxValue;
            }

            // normalize values to gyro max-value range
            if (mListener != null) {
                // The output order is swapped: sum index 1 goes first, index 0 second. Index 1 is
                // negated because screen y points down; in the default rotation this gives the
                // raw device axes.
                mListener.update(new float[]{
                        Helper.Clamp(-sumGyro[1] / mMaxValue, -1f, 1f),
                        Helper.Clamp(sumGyro[0] / mMaxValue, -1f, 1f)});
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // do nothing
    }

    @Override
    public void reset() {
        // Replaces the array, so arrays returned by earlier getProcessedValues calls keep the old
        // sums.
        sumGyro = new float[3];
    }
}
