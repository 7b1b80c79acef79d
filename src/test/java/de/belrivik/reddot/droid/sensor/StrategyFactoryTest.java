package de.belrivik.reddot.droid.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import de.belrivik.reddot.droid.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StrategyFactoryTest {

    @Test
    public void tiltingTheDeviceForwardPansImagesVerticallyOnly() {
        AppHost.freshProcess();
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);

        AbstractStragety strategy = StrategyFactory.getStrategy(context);
        assertTrue(strategy instanceof AccelerationStrategy);
        final float[][] last = new float[1][];
        strategy.setUpdateListener(values -> last[0] = values);
        strategy.register();

        for (int i = 0; i < 20; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(i).setValues(new float[]{0f, 1.5f, 9.8f}).build());
        }

        assertEquals(0f, last[0][0], 0.001f);
        assertTrue("vertical pan " + last[0][1], last[0][1] < -0.3f);
    }

    /**
     * Turned to landscape, the device's x axis runs up the screen: turning the device about it
     * pans images horizontally only.
     */
    @Test
    public void turningALandscapeDeviceAboutTheScreensUprightAxisPansHorizontallyOnly() {
        AppHost.freshProcess();
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensorManager).addSensor(gyroscope);
        shadowOf(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay())
                .setRotation(Surface.ROTATION_90);

        AbstractStragety strategy = StrategyFactory.getStrategy(context);
        assertTrue(strategy instanceof GyroStrategy);
        final float[][] last = new float[1][];
        strategy.setUpdateListener(values -> last[0] = values);
        strategy.register();

        for (int i = 0; i < 5; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                    .setTimestamp(i).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setValues(new float[]{0.2f, 0f, 0f}).build());
        }

        assertEquals(0f, last[0][1], 0.001f);
        assertTrue("horizontal pan " + last[0][0], last[0][0] < -0.3f);
    }
}
