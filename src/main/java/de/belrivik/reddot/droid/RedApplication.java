/*
 * Application object that remembers the last shown screen name and gives out Google Analytics
 * trackers. getTracker builds a tracker on first request from the live or developer XML config and
 * caches it per TrackerName. It is synchronized, so concurrent callers get the same instance for a
 * given name.
 */
package de.belrivik.reddot.droid;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class RedApplication extends Application {

    public void setLastScreen(String lastScreen) {
        this.mLastScreen = lastScreen;
    }

    public String getLastScreen() {
        return mLastScreen;
    }

    private String mLastScreen = "";

    public void setmLastScreen(String mLastScreen) {
        this.mLastScreen = mLastScreen;
    }

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        LIVE_TRACKER,
        DEVELOPER_TRACKER
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public RedApplication() {
        super();
    }

    /**
     * Any value other than LIVE_TRACKER gets the developer config.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if (trackerId == TrackerName.LIVE_TRACKER) {
                t = analytics.newTracker(R.xml.tracker_live);
            } else {
                t = analytics.newTracker(R.xml.tracker_developer);
            }

            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
}
