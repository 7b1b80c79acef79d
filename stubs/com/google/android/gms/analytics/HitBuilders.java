/*
 * Stand-in for Google Play services' analytics HitBuilders, written for this project because no
 * registry serves the library. The builders make the hit's parameter map with the Measurement
 * Protocol keys the real ones use: "&t" hit type, "&ec" category, "&ea" action, "&el" label.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> mMap = new HashMap<String, String>();

        public EventBuilder() {
            mMap.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            mMap.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mMap.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mMap.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mMap);
        }
    }

    /**
     * A screen view hit; the screen name comes from the tracker.
     */
    public static class AppViewBuilder {

        public Map<String, String> build() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("&t", "screenview");
            return map;
        }
    }
}
