/*
 * Stand-in for Google Play services' analytics Tracker, written for this project because no
 * registry serves the library. send() adds the tracker's own fields (the screen name) to the hit
 * and records it, unless GoogleAnalytics is in dry-run mode.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics mAnalytics;
    private final Map<String, String> mFields = new HashMap<String, String>();
    private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();

    Tracker(GoogleAnalytics analytics) {
        mAnalytics = analytics;
    }

    public synchronized void setScreenName(String screenName) {
        mFields.put("&cd", screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        if (!mAnalytics.isDryRun()) {
            Map<String, String> sent = new HashMap<String, String>(mFields);
            sent.putAll(hit);
            mSentHits.add(sent);
        }
    }

    /**
     * Test hook: the hits sent so far, each with the tracker's fields merged in.
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<Map<String, String>>(mSentHits);
    }
}
