/*
 * Stand-in for Google Play services' GoogleAnalytics, written for this project because no
 * registry serves the library. The app-wide singleton makes the trackers and holds the dry-run
 * flag: while it is on, trackers send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Logger mLogger = new Logger();
    private volatile boolean mDryRun;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * The resource is the tracker's XML configuration; the stand-in sends nowhere, so it is not
     * read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(this);
    }

    public void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }

    boolean isDryRun() {
        return mDryRun;
    }

    public Logger getLogger() {
        return mLogger;
    }
}
