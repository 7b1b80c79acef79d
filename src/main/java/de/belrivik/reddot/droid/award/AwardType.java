/*
 * Maps award identifier strings to enum constants, each carrying an index and a lower-case id that
 * toString returns.
 */
package de.belrivik.reddot.droid.award;

public enum AwardType {
    NONE(-1, "none"),
    BOB(0, "bob"),
    WINNER(1, "winner"),
    HONOURABLE(2, "honourable"),
    GRANDPRIX(3, "grandprix"),
    JUNIORPRIZE(4, "juniorprize"),
    DESIGNTEAM_OF_THE_YEAR(5, "designteamoftheyear"),
    AGENCY_OF_THE_YEAR(6, "agencyoftheyear");

    private int mIndex;
    private String mId;

    private AwardType(int index, String id) {
        mIndex = index;
        mId = id;
    }

    /**
     * Scans all constants and compares ids case-insensitively, so "Winner" gives WINNER; an
     * unknown or null id yields NONE.
     */
    public static AwardType getById(String id) {
        for (AwardType t : values()) {
            if (t.mId.equalsIgnoreCase(id)) {
                return t;
            }
        }
        return NONE;
    }

    public final String toString() {
        return mId;
    }
}
