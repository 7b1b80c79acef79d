/*
 * Checks Helper's conversion of UTC strings into the device zone, and that Clamp and SmoothDamp
 * keep values within bounds.
 */
package de.belrivik.reddot.droid.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void utcTimesAreReadAndShownInTheDeviceTimeZone() {
        // Run before the zone changes, so the string is read as a UTC instant whatever the device
        // zone is.
        assertEquals(1909159200000L, Helper.UTCtoCalendar("2030-07-01 18:00:00").getTimeInMillis());

        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // Rounded down to whole seconds, since the UTC string carries no milliseconds and can
            // read up to 999 ms earlier than the clock.
            long before = System.currentTimeMillis() / 1000 * 1000;
            long now = Helper.UTCtoCalendar(Helper.getUTCTime()).getTimeInMillis();
            assertTrue(before <= now && now <= System.currentTimeMillis());

            // Berlin is UTC+2 in July and UTC+1 in January, so 18:00 shows as 8:00 PM and 10:00
            // shows as 11:00 AM.
            assertEquals("7/1/30 8:00 PM", Helper.UTCtoLocal(context, "2030-07-01 18:00:00"));
            assertEquals("1/20/16 11:00 AM", Helper.UTCtoLocal(context, "2016-01-20 10:00:00"));
        } finally {
            TimeZone.setDefault(zone);
        }

        // Text that is not a date passes through the display call unchanged but makes the parse
        // call throw.
        assertEquals("soon", Helper.UTCtoLocal(context, "soon"));
        assertThrows(IllegalArgumentException.class, () -> Helper.UTCtoCalendar("soon"));
    }

    @Test
    public void clampAndSmoothDampStayWithinTheirBounds() {
        assertEquals(-1f, Helper.Clamp(-3f, -1f, 1f), 0);
        assertEquals(1f, Helper.Clamp(2f, -1f, 1f), 0);
        assertEquals(0.5f, Helper.Clamp(0.5f, -1f, 1f), 0);

        // Panning follows the sensor from either side, closer each frame, and never passes it.
        for (float target : new float[] {1f, -1f}) {
            float value = 0, velocity = 0;
            for (int frame = 0; frame < 60; frame++) {
                // Returns the new value and velocity, which feed back in as the next frame's
                // state; 60 frames of 0.016 s cover about one second.
                float[] step = Helper.SmoothDamp(value, target, velocity, 0.15f, 100000f, 0.016f);
                assertTrue(Math.abs(target - step[0]) <= Math.abs(target - value));
                assertTrue(Math.abs(step[0]) <= 1f);
                value = step[0];
                velocity = step[1];
            }
            assertEquals(target, value, 0.01f);
        }
        // A fast start over a long frame would pass the target: it stops there.
        assertArrayEquals(new float[] {1f, 0f}, Helper.SmoothDamp(0f, 1f, 50f, 0.15f, 100000f, 0.5f), 0);
        // No time passed: nothing moves.
        assertArrayEquals(new float[] {0.3f, 2f}, Helper.SmoothDamp(0.3f, 1f, 2f, 0.15f, 100000f, 0f), 0);
    }
}
