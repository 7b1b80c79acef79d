/*
 * Chooses the sensor strategy for a context. With the sensor image setting off it returns a
 * VoidStrategy; otherwise it prefers the accelerometer, falls back to the gyroscope, and returns a
 * VoidStrategy when neither exists. The display rotation is read once here, so a returned strategy
 * keeps the rotation that was current when it was created.
 */
package de.belrivik.reddot.droid.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.WindowManager;

import de.belrivik.reddot.droid.device.TheDevice;

public class StrategyFactory {

    public static AbstractStrategy getStrategy(Context context) {

        final int displayRotationIndex = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        AbstractStrategy strategy;

        // Both VoidStrategy branches pass a null sensor, since no sensor was found or looked up.
        if (!TheDevice.getInstance(context).getUserSettings().getSensorImageEnabled())
            strategy = new VoidStrategy(sensorManager, null, displayRotationIndex);

        else {

            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            if (sensor != null)
                strategy = new AccelerationStrategy(sensorManager, sensor, displayRotationIndex);
            else {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

                // No Accelerometer nor Gyroscope Installed
                if (sensor != null)
                    strategy = new GyroStrategy(sensorManager, sensor, displayRotationIndex);
                else
                    strategy = new VoidStrategy(sensorManager, sensor, displayRotationIndex);
            }
        }

        return strategy;
    }

}
