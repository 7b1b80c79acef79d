/*
 * Stand-in for Google Play services' GcmPubSub, written for this project because no registry
 * serves the library. It keeps, in memory, the topics each token is subscribed to.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GcmPubSub {

    private static GcmPubSub sInstance;

    private final Map<String, Set<String>> mTopics = new HashMap<String, Set<String>>();

    private GcmPubSub() {
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GcmPubSub();
        }
        return sInstance;
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (!mTopics.containsKey(registrationToken)) {
            mTopics.put(registrationToken, new HashSet<String>());
        }
        mTopics.get(registrationToken).add(topic);
    }

    public synchronized void unsubscribe(String registrationToken, String topic) throws IOException {
        if (mTopics.containsKey(registrationToken)) {
            mTopics.get(registrationToken).remove(topic);
        }
    }

    /**
     * Test hook: the topics the token is subscribed to.
     */
    public synchronized Set<String> getTopics(String registrationToken) {
        return mTopics.containsKey(registrationToken)
                ? new HashSet<String>(mTopics.get(registrationToken)) : new HashSet<String>();
    }
}
