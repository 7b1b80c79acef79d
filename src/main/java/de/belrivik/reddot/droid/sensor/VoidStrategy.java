/*
 * Strategy that does no sensor work: it ignores all events, never calls its listener and always
 * reports the same three-element array.
 */
package de.belrivik.reddot.droid.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class VoidStrategy extends AbstractStrategy {

    private static final String TAG = "REDDOT_VOIDSTRATEGY";
    /**
     * Never written, so every element stays 0.
     */
    private float[] voidValues = new float[3];

    public VoidStrategy(SensorManager sensorManager, Sensor sensor, int displayRotationIndex) {
        super(sensorManager, sensor, displayRotationIndex);
    }

    @Override
    public float[] getProcessedValues() {
        return voidValues;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // do nothing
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
