/*
 * Runs the launch screen: it decides which activity to open, with which links, and when, then
 * finishes itself. onCreate sets request defaults and analytics, reads the start target and
 * minimum delay from device settings, and clears caches after an app update. It also gathers links
 * from the intent and sets up push topics. onResume asks the server for the cache state; an
 * outdated cache is cleared and either synced through MarkerSyncFragment, whose EventSync reaches
 * onEvent, or skipped. Every path ends in startApp, which waits out the remaining delay before
 * starting the tutorial or the start activity.
 */
package de.belrivik.reddot.droid;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.util.Pair;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.badoo.mobile.util.WeakHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataParser;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.database.RequestDbOpenHelper;
import de.belrivik.reddot.droid.data.vo.CacheStateVO;
import de.belrivik.reddot.droid.data.vo.FailureVO;
import de.belrivik.reddot.droid.data.vo.device.DeviceVO;
import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.eventbus.EventAnalytics;
import de.belrivik.reddot.droid.eventbus.EventSync;
import de.belrivik.reddot.droid.intent.IntentManager;
import de.belrivik.reddot.droid.link.LinkBuilder;
import de.belrivik.reddot.droid.link.LinkType;
import de.belrivik.reddot.droid.maps.sync.MarkerSyncFragment;
import de.belrivik.reddot.droid.menu.MenuId;
import de.belrivik.reddot.droid.notification.RedGCM;
import de.belrivik.reddot.droid.notification.RedGCM_;
import de.belrivik.reddot.droid.setting.UserSettings;
import de.belrivik.reddot.droid.util.Helper;
import de.belrivik.reddot.droid.util.Rog;

import java.util.HashMap;
import java.util.Locale;

public class LaunchActivity extends RedFragmentActivity {

    private static final String TAG = "REDDOT_LAUNCH";
    private static final String TAG_SYNC_FRAGMENT = "tag_sync_fragment";
    /**
     * Preference key holding the last seen app version code; onCreate compares it with the running
     * version to detect an update.
     */
    private static final String KEY_APPVERSION = "key_appversion";

    /**
     * Link targets keyed by type, handed to the next activity in startApp; a later put for the
     * same LinkType replaces an earlier one.
     */
    private HashMap<LinkType, String> mLinks;
    private Class<?> mStartUpActivity;
    private TheDevice mTheDevice;
    private long mStartUpTime;
    /**
     * Minimum time in milliseconds the launch screen stays visible, counted from mStartUpTime;
     * startApp only waits for the rest.
     */
    private int mStartUpDelay;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Static, so it outlives one activity instance: set when startApp schedules a launch and reset
     * when the runnable runs, and while set onResume makes no new cache-state request.
     */
    private static boolean isStartupScheduled = false;
    /**
     * Set on back press and checked by the scheduled runnable before it starts anything.
     */
    private boolean mAbortStart;
    /**
     * Kept for the activity's life: WeakHandler holds its posted runnables only as long as the
     * handler itself is referenced.
     */
    private final WeakHandler mStartHandler = new WeakHandler();
    private SharedPreferences mPreferences;
    private UserSettings mUserSettings;

    private HashMap<LinkType, String> getLinks() {
        return mLinks;
    }

    private Class<?> getStartUpActivity() {
        return mStartUpActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);

        // Global request defaults, set before any request, including the cache-state call in
        // onResume.
        DataCallback.setTimeout(5000);
        DataCallback.setGZip(true);

        mStartUpTime = System.currentTimeMillis();
        mLinks = new HashMap<>();
        mTheDevice = TheDevice.getInstance(this);
        new StringBuilder("Device ID ").append(mTheDevice.getCurrentDeviceId());


        // With analytics turned off in user settings, dry-run mode keeps Google Analytics from
        // sending hits.
        GoogleAnalytics.getInstance(this).setDryRun(!mTheDevice.getUserSettings().getAnalyticsEnabled());

        if (mTheDevice.isDeveloperDevice()) {
            Rog.ENABLED = true;
            DataParser.Mood = DataParser.MoodType.DEVELOPER;
            GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        }

        mTheDevice.getDeviceSettings().toString();


        // Menu and delay are assigned before the class lookup, so if the class is not found the
        // delay is kept but the menu is replaced by HOME and MainActivity is started.
        try {
            DeviceVO deviceVO = mTheDevice.getDeviceSettings();

            mLinks.put(LinkType.MENU, deviceVO.openMenuId);
            mStartUpDelay = deviceVO.launchDelay;
            mStartUpActivity = Class.forName(deviceVO.activity);
        } catch (ClassNotFoundException e) {
            mStartUpActivity = MainActivity.class;
            mLinks.put(LinkType.MENU, MenuId.HOME.toString());
        }


        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Defaults to 0, so a first install counts as an update; the sticky event stays on the bus
        // for subscribers that register later.
        int oldVersionCode = mPreferences.getInt(KEY_APPVERSION, 0);
        if (mTheDevice.getAppVersionCode() > oldVersionCode) {
            clearCache();
            mPreferences.edit().putInt(KEY_APPVERSION, mTheDevice.getAppVersionCode()).apply();
            EventBus.getDefault().postSticky(new EventAnalytics.TrackEvent("update", "versionName", mTheDevice.getAppVersionName()));
        }

        mUserSettings = mTheDevice.getUserSettings();
        // A negative forceCacheTimestamp means no override; zero or more replaces the stored
        // timestamp that onResume compares against the server value.
        if (mTheDevice.getDeviceSettings().forceCacheTimestamp >= 0) {
            mUserSettings.setCacheTimestamp(mTheDevice.getDeviceSettings().forceCacheTimestamp);
        }

        Intent intent = getIntent();
        // Links are applied in this order (share link, restart menu, link extras), so the last
        // source wins for a shared LinkType.
        Pair<LinkType, String> sharedLink = LinkBuilder.parseShareLink(intent.getDataString());
        if (sharedLink != null) {
            new StringBuilder("sharedLink: ").append(sharedLink);
            mLinks.put(sharedLink.first, sharedLink.second);
        }

        if (intent.hasExtra("KEY_RESTART_MENU_ID")) {
            mLinks.put(LinkType.MENU, intent.getStringExtra("KEY_RESTART_MENU_ID"));
        }

        if (intent.hasExtra("link") && intent.hasExtra("linktype")) {
            mLinks.put(LinkType.getById(intent.getStringExtra("linktype")), intent.getStringExtra("link"));
            new StringBuilder("extras: ").append(intent.getSerializableExtra("linkextras"));
        }

        // Topic subscription needs a push token: an unregistered device refreshes it first and
        // subscribes only if the refresh succeeds.
        if (Helper.checkPlayServices(this)) {
            final RedGCM redGcm = RedGCM_.getInstance_(this);
            if (!redGcm.isRegistered()) {
                redGcm.refreshToken(new RedGCM.TokenCallback() {
                    @Override
                    public void onRefresh(boolean success) {
                        if (success) {
                            subscribeToTopic();
                        }
                    }
                });
            } else {
                subscribeToTopic();
            }
        }
    }

    /**
     * Subscribes only when notifications are enabled and the device is not yet subscribed to the
     * topic for its current locale.
     */
    private void subscribeToTopic() {
        if (mTheDevice.getUserSettings().getNotificationEnabled()) {
            RedGCM gcm = RedGCM_.getInstance_(this);
            Locale locale = mTheDevice.getLocale();
            if (!gcm.isSubscribedTo(locale)) {
                gcm.subscribeToTopic(locale);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped while the sync fragment exists, because onEvent will start the app when its
        // EventSync arrives, and while a start is already scheduled.
        if (getSupportFragmentManager().findFragmentByTag(TAG_SYNC_FRAGMENT) == null && !isStartupScheduled) {

            DataRequest.getCacheState(this, new DataCallback<CacheStateVO>(CacheStateVO.class) {
                @Override
                public void successCallback(String url, CacheStateVO object, AjaxStatus status) {
                    new StringBuilder("cacheState success:").append(object);

                    int cacheTimestamp = mUserSettings.getCacheTimestamp();

                    // Example: refreshIfOlderThan 200 and stored timestamp 150 give a refresh:
                    // caches are cleared and the maps database is flagged as outdated. Only a
                    // restart with KEY_RESTART_MENU_ID syncs now; otherwise the app starts with
                    // the flag left set.
                    if (object.refreshIfOlderThan > cacheTimestamp) {
                        clearCache();
                        mPreferences.edit().putBoolean("key_maps_db_outdated", true).apply();

                        if (getIntent().hasExtra("KEY_RESTART_MENU_ID")) {
                            getSupportFragmentManager().beginTransaction().add(
                                    MarkerSyncFragment.newInstance(object.refreshIfOlderThan),
                                    TAG_SYNC_FRAGMENT).commit();
                        } else {
                            startApp();
                        }

                    } else {
                        startApp();
                    }
                }

                @Override
                public void failureCallback(String url, FailureVO failure, AjaxStatus status) {
                    new StringBuilder("cacheState failure:").append(failure);


                    // A failed cache-state request does not block the launch; the existing cache
                    // is kept.
                    startApp();
                }
            });
        }
    }

    /**
     * Drops both AQuery's cache and the stored request database.
     */
    private void clearCache() {
        AQUtility.cleanCacheAsync(this, 0, 0);
        new RequestDbOpenHelper(this).clear();
    }

    /**
     * Only a successful sync clears the outdated flag and stores the new timestamp, so the next
     * launch's comparison passes; the app starts either way.
     */
    public void onEvent(EventSync event) {
        new StringBuilder("Sync result status: ").append(event.status);
        if (event.status) {
            mPreferences.edit().putBoolean("key_maps_db_outdated", false).apply();
            mUserSettings.setCacheTimestamp(event.timestamp);
        }

        startApp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mAbortStart = true;
    }

    public boolean isAborted() {
        return mAbortStart;
    }

    private void startApp() {
        LaunchActivity.isStartupScheduled = true;

        // Example: delay 2000 ms and 800 ms elapsed give a 1200 ms wait; 2500 ms elapsed gives
        // -500, clamped to 0.
        long duration = System.currentTimeMillis() - mStartUpTime;
        long delay = mStartUpDelay - duration;

        if (delay < 0) {
            delay = 0;
        }


        mStartHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                IntentManager.putLinks(bundle, getLinks());
                bundle.putSerializable("main_startup", getStartUpActivity());

                // Reset before the abort check so a later launch can schedule again even if this
                // one is dropped.
                isStartupScheduled = false;
                // A user who pressed back during the delay has left: nothing is started.
                if (isAborted()) {
                    return;
                }
                // The tutorial is shown unless it was completed and device settings do not force
                // it; finish() takes the launch screen off the back stack.
                if (mPreferences.getBoolean("key_tutorial_completed", false) && !TheDevice.getInstance(LaunchActivity.this).getDeviceSettings().forceTutorial) {
                    new StringBuilder("Turorial completed ").append(bundle);
                    IntentManager.startActivity(LaunchActivity.this, getStartUpActivity(), bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    IntentManager.startActivity(LaunchActivity.this, TutorialActivity.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                finish();
            }
        }, delay);
    }
}
