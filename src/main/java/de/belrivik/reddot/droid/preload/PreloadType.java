/*
 * Maps a preload identifier string to a constant, ignoring case, and prints each constant back as
 * that identifier.
 */
package de.belrivik.reddot.droid.preload;

public enum PreloadType {

    NONE(-1, "none"),

    HOME_SLIDESHOW(0, "home_slideshow"),

    DETAILS_COMPETITION(1, "competition_details"),

    OVERVIEW_PRODUCT_DESIGN(2, "pd_overview"),

    OVERVIEW_COMMUNICATION_DESIGN(3, "cd_overview"),

    OVERVIEW_DESIGN_CONCEPTS(4, "dc_overview"),

    OVERVIEW_JURY(5, "jury_overview");

    private int mIndex;
    private String mId;

    private PreloadType(int index, String id) {
        this.mIndex = index;
        this.mId = id;
    }

    /**
     * Scans the constants in declaration order. An unknown id, or null, for which equalsIgnoreCase
     * returns false, yields NONE; "PD_OVERVIEW" gives OVERVIEW_PRODUCT_DESIGN.
     */
    public static PreloadType getById(String id) {
        for(PreloadType v : values()) {
            if( v.mId.equalsIgnoreCase(id))  {
                return v;
            }
        }

        return PreloadType.NONE;
    }

    public final String toString() {
        return this.mId;
    }

}
