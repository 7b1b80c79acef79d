/*
 * Base for strategies that listen to one Android sensor and turn its readings into screen-aligned
 * values. The caller sets an update listener and calls register; the platform then delivers events
 * to the subclass's onSensorChanged until unregister is called. Subclasses rotate raw vectors with
 * canonicalOrientationToScreenOrientation, push results to mListener and expose them through
 * getProcessedValues.
 */
package de.belrivik.reddot.droid.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

abstract public class AbstractStrategy implements SensorEventListener {

    private static final String TAG = "REDDOT_ABSTRACT_STRATEGY";

    protected final SensorManager mSensorManager;
    protected final Sensor mSensor;
    protected SensorStrategyUpdateListener mListener;
    /**
     * Must be 0 to 3, as Display.getRotation returns, because it indexes the rotation table below.
     */
    protected final int mDisplayRotationIndex;

    public AbstractStrategy(SensorManager sensorManager, Sensor sensor, int displayRotationIndex) {
        mSensorManager = sensorManager;
        mDisplayRotationIndex = displayRotationIndex;
        mSensor = sensor;
    }

    /**
     * For an inner or anonymous subclass this yields the name of the containing class.
     */
    protected String getName() {
        Class<?> enclosingClass = getClass().getEnclosingClass();
        return enclosingClass != null ? enclosingClass.getName() : getClass().getName();
    }

    public Sensor getSensor() {
        return mSensor;
    }

    public void setUpdateListener(SensorStrategyUpdateListener listener) {
        mListener = listener;
    }

    public void register() {
        boolean status = mSensorManager.registerListener(this, getSensor(), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregister() {
        // Removes this listener from every sensor it was registered for.
        mSensorManager.unregisterListener(this);
    }

    /**
     * transform values from android esoteric coordinate system into screen
     * coordinates for UI
     */
    protected void canonicalOrientationToScreenOrientation(float[] canVec, float[] screenVec) {

        // Each row is {x sign, y sign, x source index, y source index}. For index 1 the screen
        // vector becomes (-can[1], -can[0], can[2]); for index 0 it becomes (can[0], -can[1],
        // can[2]).
        final int[][] transformations =
                {{1, -1, 0, 1}, // 0 / portrait
                {-1, -1, 1, 0}, // 90 / landscape
                {-1, 1, 0, 1}, // 180 / portrait_upside_down
                {1, 1, 1, 0} // 270 / landscape_upside_down
                };

        // multiply and select items
        screenVec[0] = transformations[mDisplayRotationIndex][0] * canVec[transformations[mDisplayRotationIndex][2]];
        screenVec[1] = transformations[mDisplayRotationIndex][1] * canVec[transformations[mDisplayRotationIndex][3]];

        // z axis assigned directly
        screenVec[2] = canVec[2];

    }


    abstract public void onAccuracyChanged(Sensor sensor, int accuracy);

    abstract public void onSensorChanged(SensorEvent event);

    abstract public float[] getProcessedValues();

    abstract public void reset();

}
