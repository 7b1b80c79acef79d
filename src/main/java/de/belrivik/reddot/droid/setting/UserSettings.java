/*
 * Typed access to the app's default SharedPreferences. Each setter writes one key with apply(),
 * which updates the in-memory values at once and saves to disk in the background; each getter
 * reads that key with a default. Enums are stored as their int index, so an index with no matching
 * constant reads back as NONE.
 */
package de.belrivik.reddot.droid.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserSettings {

    private static final String PREFERENCE_KEY_NOTIFICATION_ENABLED = "preference_key_notification_enabled";
    private static final String PREFERENCE_KEY_SENSOR_IMAGE_ENABLED = "preference_key_sensor_image_enabled";
    private static final String PREFERENCE_KEY_IMAGE_QUALITY = "preference_key_image_quality";
    private static final String PREFERENCE_KEY_CACHE_TIMESTAMP = "preference_key_cache_timestamp";
    private static final String PREFERENCE_KEY_ANALYTICS_ENABLED = "preference_key_analytics_enabled";
    private static final String PREFERENCE_KEY_LANGUAGE = "preference_key_language";

    /**
     * Every UserSettings made in the app reads and writes this same default preferences file.
     */
    private final SharedPreferences mPreferences;

    public UserSettings(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setCacheTimestamp(int timestamp) {
        mPreferences.edit().putInt(PREFERENCE_KEY_CACHE_TIMESTAMP, timestamp).apply();
    }

    /**
     * Returns 0 when nothing was stored; the settings screen writes -1 when the cache is wiped.
     */
    public int getCacheTimestamp() {
        return mPreferences.getInt(PREFERENCE_KEY_CACHE_TIMESTAMP, 0);
    }

    public void setNotificationEnabled(boolean enabled) {
        mPreferences.edit().putBoolean(PREFERENCE_KEY_NOTIFICATION_ENABLED, enabled).apply();
    }

    public boolean getNotificationEnabled() {
        // Notifications, the sensor image and analytics all default to enabled until the user
        // changes them.
        return mPreferences.getBoolean(PREFERENCE_KEY_NOTIFICATION_ENABLED, true);
    }

    public void setSensorImageEnabled(boolean enabled) {
        mPreferences.edit().putBoolean(PREFERENCE_KEY_SENSOR_IMAGE_ENABLED, enabled).apply();
    }

    public boolean getSensorImageEnabled() {
        return mPreferences.getBoolean(PREFERENCE_KEY_SENSOR_IMAGE_ENABLED, true);
    }

    public void setAnalyticsEnabled(boolean enabled) {
        mPreferences.edit().putBoolean(PREFERENCE_KEY_ANALYTICS_ENABLED, enabled).apply();
    }

    public boolean getAnalyticsEnabled() {
        return mPreferences.getBoolean(PREFERENCE_KEY_ANALYTICS_ENABLED, true);
    }

    public void setLanguage(LanguageSettingType language) {
        mPreferences.edit().putInt(PREFERENCE_KEY_LANGUAGE, language.toInt()).apply();
    }

    public LanguageSettingType getLanguage() {
        // Defaults to AUTO when no language was saved.
        return LanguageSettingType.getByIndex(mPreferences.getInt(PREFERENCE_KEY_LANGUAGE, LanguageSettingType.AUTO.toInt()));
    }

    public void setImageQuality(ImageSettingType level) {
        mPreferences.edit().putInt(PREFERENCE_KEY_IMAGE_QUALITY, level.toInt()).apply();
    }

    public ImageSettingType getImageQuality() {
        // Defaults to HIGH, the quality with index 0 and factor 1.0.
        return ImageSettingType.getByIndex(mPreferences.getInt(PREFERENCE_KEY_IMAGE_QUALITY, ImageSettingType.HIGH.toInt()));
    }

}
