package de.belrivik.reddot.droid.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns JSON objects into plain, serializable maps.
 */
public final class JsonHelper {

    /**
     * The object under key as a HashMap. Every number becomes a Double, because readers cast
     * coordinates with (double), and org.json gives Integer for numbers without a fraction. JSON
     * null becomes null and nested objects become maps as well.
     */
    public static Map<String, Object> getMap(JSONObject json, String key) throws JSONException {
        return toMap(json.getJSONObject(key));
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof Number) {
                value = ((Number) value).doubleValue();
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            } else if (value == JSONObject.NULL) {
                value = null;
            }
            map.put(key, value);
        }
        return map;
    }
}
