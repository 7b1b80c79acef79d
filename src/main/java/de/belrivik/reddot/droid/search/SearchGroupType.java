/*
 * Maps search group ids to enum constants: getById matches an id case-insensitively and falls back
 * to NONE, and toString gives back the id.
 */
package de.belrivik.reddot.droid.search;

public enum SearchGroupType {
    NONE(-1, "none"),
    PRODUCT(0, "product"),
    MANUFACTURER(1, "manufacturer"),
    WORKS(2, "works"),
    DESIGNERS(3, "designers"),
    CATEGORY(4, "category");

    private int mIndex;
    private String mId;

    private SearchGroupType(int index, String id) {
        mIndex = index;
        mId = id;
    }

    /**
     * Case-insensitive, so "Product" yields PRODUCT; an unknown or null id yields NONE.
     */
    public static SearchGroupType getById(String id) {
        for (SearchGroupType t : SearchGroupType.values()) {
            if (t.mId.equalsIgnoreCase(id)) return t;
        }
        return NONE;
    }

    @Override
    public final String toString() {
        return mId;
    }
}
