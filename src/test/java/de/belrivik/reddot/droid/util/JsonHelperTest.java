/*
 * Checks that JsonHelper.getMap turns a nested JSON object into Java maps.
 */
package de.belrivik.reddot.droid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonHelperTest {

    @Test
    public void linkExtrasBecomeAMapWithDoublesNestedMapsAndNulls() throws JSONException {
        JSONObject block = new JSONObject("{\"linkextras\":{\"lat\":52,\"lng\":13.25,\"start\":\"2030-07-01 18:00:00\","
                + "\"place\":{\"floor\":2,\"hall\":\"B\"},\"note\":null}}");
        Map<String, Object> extras = JsonHelper.getMap(block, "linkextras");

        // The integer 52 comes back as the Double 52.0, as floor 2 does below, so numbers are
        // compared as doubles.
        assertEquals(52.0, extras.get("lat"));
        assertEquals(13.25, extras.get("lng"));
        assertEquals("2030-07-01 18:00:00", extras.get("start"));
        Map<?, ?> place = (Map<?, ?>) extras.get("place");
        assertEquals(2.0, place.get("floor"));
        assertEquals("B", place.get("hall"));
        // A JSON null keeps its key and maps to Java null, so both checks are needed to tell it
        // apart from an absent key.
        assertTrue(extras.containsKey("note"));
        assertNull(extras.get("note"));

        // An absent key throws instead of giving an empty map.
        assertThrows(JSONException.class, () -> JsonHelper.getMap(block, "missing"));
    }
}
