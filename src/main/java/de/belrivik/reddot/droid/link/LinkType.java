/*
 * Maps link-type keys, such as the type segment of a share link, to enum constants. Each constant
 * carries one or more case-insensitive string aliases and an integer index. getById resolves a
 * string by scanning every alias, while toString returns the first alias, so the text written out
 * for a constant is always its first alias.
 */
package de.belrivik.reddot.droid.link;

public enum LinkType {

    NONE("none"),

    URL_REDDOT("url_reddot"),

    URL("url"),

    URL_DIRECT("url_direct"),

    CATEGORY("category"),

    MENU("menu"),

    MAPS("maps"),

    LICENCES("licences"),

    DESIGNER_PORTRAIT("portrait"),

    JURY_PORTRAIT("juryPortrait"),

    VIP_PORTRAIT("vipPortrait"),

    PRODUCT_PD("product", "pd"),

    MANUFACTURER_PD("manufacturer"),

    DESIGNER_PD("designer_pd"),

    DESIGNER_CD("designer_cd"),

    BEST_OF_THE_BEST_PD("best_of_the_best_pd"),

    BEST_OF_THE_BEST_CD("best_of_the_best_cd"),

    BEST_OF_THE_BEST_DC("best_of_the_best_dc"),

    GRAND_PRIX("grand_prix"),

    PROJECT_CD("project", "work", "cd"),

    CLIENT_PD("client_pd"),

    CLIENT_CD("client_cd"),

    TITLES_OF_HONOUR("titleOfHonour"),

    MAP_DETAIL("mapDetail"),

    ADDRESS("address"),

    CALENDAR("calendar"),

    PHONE("phone"),

    YOUTUBE("youtube"),

    ROUTE_DETAILS("route_details"),

    JURY_OVERVIEW("jury"),

    PIN_DETAILS("pinDetails"),

    URL_EMBED("url_embed"),

    CONCEPT_DC("concept", "dc"),

    DESIGNER_DC("designer_dc"),

    COMPANY_DC("company_dc"),

    INSTITUTION_DC("institution_dc"),

    DESIGN_STUDIO_DC("designstudio_dc"),

    LUMINARY("luminary");

    private static final String TAG = "LINK_TYPE";
    private static int mIndexCount = -1;

    private int mIndex;
    private String[] mIds;

    /**
     * Each constant takes the next value of the shared counter in declaration order, so indices
     * rise by one per constant; the varargs list becomes the alias array, which every constant
     * fills with at least one entry.
     */
    LinkType(String... ids) {

        mIndex = incrementCount();
        mIds = ids;
    }

    private static int incrementCount() {

        mIndexCount++;
        return mIndexCount;
    }

    /**
     * Returns the first constant, in declaration order, with any alias equal to id ignoring case,
     * e.g. "WORK" gives PROJECT_CD; no match, including a null id, gives NONE.
     */
    public static LinkType getById(String id) {

        for (LinkType type : LinkType.values()) {

            for (String item : type.mIds)
                if (item.equalsIgnoreCase(id)) {

                    return type;
                }
        }

        return LinkType.NONE;
    }

    public final int getIndex() {

        return mIndex;
    }


    @Override
    public final String toString() {

        return mIds[0];
    }
}
