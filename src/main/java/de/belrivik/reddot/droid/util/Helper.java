package de.belrivik.reddot.droid.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import de.belrivik.reddot.droid.device.TheDevice;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small static helpers: clamping and smoothing of values, dips to pixels, view geometry, time
 * strings in UTC, network and Play-services state, and the app locale.
 */
public final class Helper {

    /**
     * The form of every time string the app exchanges with the content server, always in UTC.
     */
    private static final String UTC_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static <T extends Comparable<? super T>> T Clamp(T value, T min, T max) {
        if (value.compareTo(min) < 0) {
            return min;
        }
        return value.compareTo(max) > 0 ? max : value;
    }

    /**
     * Moves current toward target like a critically damped spring that needs about smoothTime
     * seconds, at no more than maxSpeed per second, and never past the target. Returns the new
     * value at index 0 and the new velocity, which the caller passes in on the next step, at
     * index 1. A deltaTime of 0 leaves value and velocity unchanged.
     */
    public static float[] SmoothDamp(float current, float target, float currentVelocity, float smoothTime, float maxSpeed, float deltaTime) {
        smoothTime = Math.max(0.0001f, smoothTime);
        float omega = 2f / smoothTime;
        float x = omega * deltaTime;
        float exp = 1f / (1f + x + 0.48f * x * x + 0.235f * x * x * x);
        float maxChange = maxSpeed * smoothTime;
        float change = Clamp(current - target, -maxChange, maxChange);
        float clampedTarget = current - change;
        float temp = (currentVelocity + omega * change) * deltaTime;
        float velocity = (currentVelocity - omega * temp) * exp;
        float output = clampedTarget + (change + temp) * exp;
        // Stops at the target instead of passing it.
        if ((target - current > 0) == (output > target)) {
            output = target;
            velocity = 0;
        }
        return new float[]{output, velocity};
    }

    public static int dipsToPixels(Resources res, float dips) {
        return dipsToPixels(res.getDisplayMetrics().density, dips);
    }

    public static int dipsToPixels(float density, float dips) {
        return (int) (dips * density + 0.5f);
    }

    /**
     * A new rect, scaled by sx and sy about the centre of r; r is left as it is.
     */
    public static Rect scaleRect(Rect r, float sx, float sy) {
        float halfWidth = r.width() * sx / 2f;
        float halfHeight = r.height() * sy / 2f;
        return new Rect((int) (r.exactCenterX() - halfWidth), (int) (r.exactCenterY() - halfHeight),
                (int) (r.exactCenterX() + halfWidth), (int) (r.exactCenterY() + halfHeight));
    }

    /**
     * Lets the parent pass touches on a larger area to the view: its hit rect grown by factor about
     * its centre. Done once the view is laid out, because the hit rect is empty before.
     */
    public static void createTouchDelegate(final View view, final float factor) {
        view.post(new Runnable() {
            @Override
            public void run() {
                Rect hitRect = new Rect();
                view.getHitRect(hitRect);
                ((View) view.getParent()).setTouchDelegate(new TouchDelegate(scaleRect(hitRect, factor, factor), view));
            }
        });
    }

    /**
     * The full size of the display in pixels, including the system bars.
     */
    public static Point getRealScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        return size;
    }

    public static void setMarginTop(View view, int marginTop) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = marginTop;
        view.setLayoutParams(params);
    }

    public static boolean isNetworkAvailable(Context context) {
        return TheDevice.isNetworkAvailable(context);
    }

    public static boolean checkPlayServices(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    public static boolean isPlayServicesConnected(Activity activity) {
        return checkPlayServices(activity);
    }

    private static SimpleDateFormat getUTCFormat() {
        SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * The current time in UTC, e.g. "2016-05-17 14:03:09".
     */
    public static String getUTCTime() {
        return getUTCFormat().format(new Date());
    }

    /**
     * A UTC time string as date and time in the device's time zone and date format. A string
     * that is not in the UTC form is returned as it is.
     */
    public static String UTCtoLocal(Context context, String utc) {
        Date date = getUTCFormat().parse(utc, new ParsePosition(0));
        if (date == null) {
            return utc;
        }
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    public static Calendar UTCtoCalendar(String utc) {
        Date date = getUTCFormat().parse(utc, new ParsePosition(0));
        if (date == null) {
            throw new IllegalArgumentException("Not a UTC time: " + utc);
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Applies the locale to the app's resources and makes it the default locale, which
     * TheDevice.getLocale() starts from.
     */
    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
