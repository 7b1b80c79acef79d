/*
 * Image quality levels, each with a stored index, a string id returned by toString, and a scale
 * factor.
 */
package de.belrivik.reddot.droid.setting;

public enum ImageSettingType {
    NONE(-1, "none"),
    HIGH(0, "high"),
    MID(1, "mid"),
    LOW(2, "low");

    private int mIndex;
    private String mId;

    private ImageSettingType(int index, String id) {
        mIndex = index;
        mId = id;
    }

    /**
     * Linear scan over the constants; any index without a match, including -1, yields NONE.
     */
    public static ImageSettingType getByIndex(int idx) {

        for (ImageSettingType type : ImageSettingType.values()) {
            if (type.mIndex == idx)
                return type;
        }

        return ImageSettingType.NONE;
    }

    @Override
    public final String toString() {
        return mId;
    }

    public final int toInt() {
        return mIndex;
    }

    public final float toFactor() {

        // LOW gives 0.5 and MID gives 0.75; HIGH, NONE and any other index fall to the default of
        // 1.0.
        switch (mIndex) {
            case 2:
                return 0.5f;
            case 1:
                return 0.75f;

            case 0:
            default:
                return 1.0f;
        }

    }

}
