/*
 * Language choices, each with a stored index and a string id returned by toString; indices 0 to 2
 * double as settings spinner positions.
 */
package de.belrivik.reddot.droid.setting;

public enum LanguageSettingType {
    NONE(-1, "none"),
    AUTO(0, "auto"),
    GERMAN(1, "german"),
    ENGLISH(2, "english");

    private int mIndex;
    private String mId;

    private LanguageSettingType(int index, String id) {
        mIndex = index;
        mId = id;
    }

    /**
     * Any index without a matching constant, including -1, returns NONE.
     */
    public static LanguageSettingType getByIndex(int idx) {

        for (LanguageSettingType type : LanguageSettingType.values()) {
            if (type.mIndex == idx)
                return type;
        }

        return LanguageSettingType.NONE;
    }

    @Override
    public final String toString() {
        return mId;
    }

    public final int toInt() {
        return mIndex;
    }

}
