/*
 * Process-wide holder of facts about the running device and app, built once by getInstance from
 * the first Context passed in. The constructor reads the ANDROID_ID, loads the device list asset
 * to pick developer and default settings, and reads the package version, screen size class and
 * dimensions, noise preferences and UserSettings. Afterwards the getters return stored values,
 * except getLocale, which asks UserSettings on each call, and the static isNetworkAvailable, which
 * queries connectivity directly.
 */
package de.belrivik.reddot.droid.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.androidquery.callback.AjaxStatus;

import de.belrivik.reddot.droid.asset.AssetPath;
import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.vo.device.DeviceVO;
import de.belrivik.reddot.droid.data.vo.device.DevicesVO;
import de.belrivik.reddot.droid.setting.UserSettings;

import java.util.Locale;

public class TheDevice {

    // PRIVATE CONSTANTS

    private static final String PREFS_ANALYTICS_OPT_OUT = "analytics_opt_out";

    private static final String PREFS_NOISE_ENABLED = "noise_enabled";

    private static final String PREFS_NOISE_TYPE = "noise_type";

    // PRIVATE ATTRIBUTES

    private static TheDevice mInstance = null;

    private final String TAG = "THE_DEVICE";

    /**
     * ANDROID_ID of this device, matched case-insensitively against the ids in the device list.
     */
    private final String mCurrentDeviceId;

    /**
     * This and mDeveloperDevice are set only inside the device list callback and stay null until
     * it has run or when no entry matches.
     */
    private DeviceVO mDefaultDevice = null;

    private DeviceVO mDeveloperDevice = null;

    /**
     * Screen size in density-independent pixels, truncated to int when computed.
     */
    private final int mHeightInDp;

    private final int mWidthInDp;

    private boolean mIsTablet;

    private int mAppVersionCode;

    private String mAppVersionName;

    private boolean mNoiseEnabled;

    private String mNoiseType;

    private final UserSettings mUserSettings;

    // CONSTRUCTOR / INSTANCE CREATOR

    private TheDevice(Context ctx) {

        // identification

        mCurrentDeviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The callback walks the loaded list: an entry whose id equals this device's ANDROID_ID
        // becomes the developer device, and the entry with id default becomes the default device.
        // If several entries match, the last one wins.
        DataRequest.getAsset(ctx, AssetPath.JSON_DEVICES, false, new DataCallback<DevicesVO>(DevicesVO.class) {

            @Override
            public void successCallback(String url, DevicesVO object, AjaxStatus status) {

                for (DeviceVO deviceVO : object.devices) {

                    if (deviceVO.id.equalsIgnoreCase(mCurrentDeviceId)) {
                        mDeveloperDevice = deviceVO;
                    }

                    if (deviceVO.id.equalsIgnoreCase("default")) {
                        mDefaultDevice = deviceVO;
                        // Mutates the loaded default entry itself: its id becomes
                        // default#<ANDROID_ID>, and every later reader sees that suffix.
                        mDefaultDevice.id += "#" + mCurrentDeviceId;
                    }
                }
            }
        });


        // application

        mAppVersionCode = -1;
        // These fallbacks remain when the package lookup below throws.
        mAppVersionName = "0.0.0";

        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            mAppVersionCode = pinfo.versionCode;
            mAppVersionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // device

        mIsTablet = (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        // Dividing pixels by density gives dp, cut down by the int cast: 1920 px at density 3.0 is
        // 640 dp, and 1000 px at 1.5 is 666.
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();

        mHeightInDp = (int) (displayMetrics.heightPixels / displayMetrics.density);
        mWidthInDp = (int) (displayMetrics.widthPixels / displayMetrics.density);

        // user data

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Without stored values noise is disabled and the type falls back to the empty default.
        mNoiseEnabled = sharedPrefs.getBoolean(PREFS_NOISE_ENABLED, false);
        mNoiseType = sharedPrefs.getString(PREFS_NOISE_TYPE, "");

        // Built last; getLocale reads the language from it.
        mUserSettings = new UserSettings(ctx);

    }

    /**
     * The Context of the first call builds the only instance; later calls ignore their argument
     * and return the same object.
     */
    public static TheDevice getInstance(Context ctx) {

        if (mInstance == null) {
            mInstance = new TheDevice(ctx);
        }

        return mInstance;
    }

    // GETTER

    public String getCurrentDeviceId() {
        return mCurrentDeviceId;
    }

    public boolean isDeveloperDevice() {
        return mDeveloperDevice != null;
    }

    public DeviceVO getDeveloperDeviceSettings() {
        return mDeveloperDevice;
    }

    public DeviceVO getDefaultDeviceSettings() {
        return mDefaultDevice;
    }

    /**
     * Prefers the developer entry when this device's id appeared in the list, else the default
     * entry, which is null until a default entry has been loaded.
     */
    public DeviceVO getDeviceSettings() {
        return (isDeveloperDevice()) ? getDeveloperDeviceSettings() : getDefaultDeviceSettings();
    }

    public UserSettings getUserSettings() {
        return mUserSettings;
    }


    public boolean isTablet() {
        return mIsTablet;
    }

    public int getWidthInDp() {
        return mWidthInDp;
    }

    public int getHeightInDp() {
        return mHeightInDp;
    }

    /**
     * Static, so it needs no instance; true only when an active network exists and reports itself
     * connected.
     */
    public static boolean isNetworkAvailable(Context ctx) {

        ConnectivityManager connectivityMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connectivityMgr.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnected();
    }

    public String getOS() {
        return "android";
    }

    public int getAppVersionCode() {
        return mAppVersionCode;
    }

    public String getAppVersionName() {
        return mAppVersionName;
    }

    public String getNoiseType() {
        return mNoiseType;
    }

    public boolean isNoiseEnabled() {
        return mNoiseEnabled;
    }

    /**
     * Builds the locale on each call: English and German keep the system's default country, so a
     * de_AT system with ENGLISH selected yields en_AT; any other language returns
     * Locale.getDefault().
     */
    @SuppressWarnings({"deprecation", "UnnecessaryLocalVariable"})
    public Locale getLocale() {

        Locale locale;

        switch (mUserSettings.getLanguage()) {
            case ENGLISH:
                locale = new Locale("en", Locale.getDefault().getCountry());
                break;
            case GERMAN:
                locale = new Locale("de", Locale.getDefault().getCountry());
                break;
            default:
                locale = Locale.getDefault();
                break;
        }

        return locale;
    }
}
