/*
 * Lists the menu destinations, each pairing an integer index with a string id. getById maps a
 * string back to its constant and toString returns that string, so the two round-trip.
 */
package de.belrivik.reddot.droid.menu;

/**
 * interaction id identifier
 */
public enum MenuId {
    DEVSETTINGS(-3, "devsettings"), DATATEST(-2, "datatest"), NONE(-1, "none"), HOME(0, "home"), WORLD(1, "world"), PRODUCT_DESIGN(2, "pd_overview"), COMMUNICATION_DESIGN(3, "cd_overview"), DESIGN_CONCEPTS(4, "dc_overview"), MAPS(5, "maps"), IMPRINT(6, "imprint"), BOOKMARKS(7, "bookmarks"), ROUTES(8, "routes"), ALERTS(9, "alerts"), MUSEUMS(10, "museums"), SETTINGS(11, "settings"), JURY(12, "jury_overview"), TITLES_OF_HONOUR(13, "titles_of_honour"), MAP_DETAIL(14, "map_detail"), DEBUG_DETAIL(15, "debug_detail"), VIDEO_TEST(16, "video_test"), TUTORIAL(17, "tutorial"), MAPS_SELECTION(18,"maps_selection"), CALENDAR(19,"calendar"), MY_ROUTES(20,"my_routes");

    private int mIndex;
    private String mId;

    MenuId(int theIndex, String theId) {
        this.mIndex = theIndex;
        this.mId = theId;
    }

    /**
     * Scans the constants in declaration order, comparing ids without regard to case, so "Maps"
     * finds MAPS. A null or unknown id matches nothing and yields NONE rather than null.
     */
    public static MenuId getById(final String theId)
    {
        for (MenuId lVal : values()) {
            if (lVal.mId.equalsIgnoreCase(theId)) {
                return lVal;
            }
        }
        return NONE;
    }

    @Override
    public final String toString() {
        return mId;
    }

}
