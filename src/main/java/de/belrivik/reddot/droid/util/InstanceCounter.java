package de.belrivik.reddot.droid.util;

import java.util.HashMap;

/**
 * Counts the live instances per name (RedBaseFragment counts attached fragments per class), to
 * spot leaks in the Rog log.
 */
public final class InstanceCounter {

    private static final String TAG = "REDDOT_INSTANCE_COUNTER";

    private static final HashMap<String, Integer> sCounter = new HashMap<String, Integer>();

    public static void addToCounter(String name) {
        Integer count = sCounter.get(name);
        count = count == null ? 1 : count + 1;
        sCounter.put(name, count);
        Rog.d(TAG, name + ": " + count);
    }

    /**
     * The entry is removed when its count reaches 0.
     */
    public static void removeFromCounter(String name) {
        Integer count = sCounter.get(name);
        count = count == null ? 0 : count - 1;
        if (count > 0) {
            sCounter.put(name, count);
        } else {
            sCounter.remove(name);
        }
        Rog.d(TAG, name + ": " + count);
    }
}
