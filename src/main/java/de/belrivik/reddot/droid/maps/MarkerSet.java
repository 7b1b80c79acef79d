/*
 * Names the kinds of marker data sets by index and string id; getById matches the id ignoring
 * case, e.g. "ALL" gives ALL_DATA, and returns NONE for an unknown or null id.
 */
package de.belrivik.reddot.droid.maps;

public enum MarkerSet {

    NONE(-1, "none"),
    FAST_DATA(0, "fast"),
    ALL_DATA(1, "all"),
    STANDARD(2, "standard");

    private int mIndex;
    private String mId;


    private MarkerSet(final int index, final String id) {

        mIndex = index;
        mId = id;
    }

    public static MarkerSet getById(final String id) {

        final MarkerSet[] res = values();

        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, length = res.length; i < length; ++i) {
            final MarkerSet f = res[i];

            if (f.mId.equalsIgnoreCase(id)) {

                return f;
            }
        }
        return NONE;
    }

    public final int getIndex() {

        return mIndex;
    }

    @Override
    public final String toString() {

        return mId;
    }
}
