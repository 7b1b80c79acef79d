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
        float[] pan = lastOutput(Sensor.TYPE_ACCELEROMETER, AccelerationStrategy.class, 20, 0f, 1.5f, 9.8f);

        assertEquals(0f, pan[0], 0.001f);
        assertTrue("vertical pan " + pan[1], pan[1] < -0.3f);
    }

    /**
     * Turned to landscape, the device's x axis runs up the screen: turning the device about it
     * pans images horizontally only.
     */
    @Test
    public void turningALandscapeDeviceAboutTheScreensUprightAxisPansHorizontallyOnly() {
        AppHost.freshProcess();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay())
                .setRotation(Surface.ROTATION_90);
        float[] pan = lastOutput(Sensor.TYPE_GYROSCOPE, GyroStrategy.class, 5, 0.2f, 0f, 0f);

        assertEquals(0f, pan[1], 0.001f);
        assertTrue("horizontal pan " + pan[0], pan[0] < -0.3f);
    }

    /**
     * Gives the device a sensor of the given type, registers the strategy that the factory picks
     * for it, which must be of the given class, sends it the values the given number of times and
     * returns its last output.
     */
    private static float[] lastOutput(int sensorType, Class<? extends AbstractStrategy> expected, int events, float... values) {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(sensorType);
        shadowOf(sensorManager).addSensor(sensor);

        AbstractStrategy strategy = StrategyFactory.getStrategy(context);
        assertTrue(expected.isInstance(strategy));
        final float[][] last = new float[1][];
        strategy.setUpdateListener(output -> last[0] = output);
        strategy.register();

        for (int i = 0; i < events; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setTimestamp(i).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setValues(values).build());
        }
        return last[0];
    }
}
