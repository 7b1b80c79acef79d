package de.belrivik.reddot.droid.link;

import android.support.v4.util.Pair;

/**
 * Builds and parses share links of the form type/id.
 */
public class LinkBuilder {

    public static final String URL_PATTERN = "http://share.awards.example/%s/%s/";

    private static final String TAG = "LINK_BUIDER";

    /**
     * Create a share link for the given element type and id.
     *
     * @param type The element type.
     * @param id The id of the element.
     * @return Returns a share link formated as {@link LinkBuilder#URL_PATTERN}.
     */
    public static String getLink(LinkType type, Integer id) {

        // The type is written by its first id, so aliases never appear in built links; a null type
        // or id throws NullPointerException.
        return String.format(URL_PATTERN, type.toString(), id.toString());
    }

    /**
     * Parses a share link with the pattern {@link LinkBuilder#URL_PATTERN}.
     *
     * @param shareLink A share link with the pattern {@link LinkBuilder#URL_PATTERN}.
     * @return Returns a <Type, Id> Pair.
     */
    public static Pair<LinkType, String> parseShareLink(String shareLink) {

        Pair<LinkType, String> resultPair = null;

        if ((shareLink == null) || (shareLink.isEmpty())) {

            return resultPair;
        }

        String splitterKey = ".example/";

        // search for splitterKey
        int splitKeySize = splitterKey.length();
        // If ".example/" is absent, indexOf gives -1, so parsing starts at index 8.
        int splitPosition = shareLink.indexOf(splitterKey) + splitKeySize;

        // substring after splitterKey, split by /
        String[] split = shareLink.substring(splitPosition).split("/");

        // if there are 0 or 1 elements in the array the modification wasn't successful
        if (split.length >= 2) {

            // <Type, Id> Pair
            resultPair = new Pair<>(LinkType.getById(split[0]), split[1]);
        }
        // A tail of "product/42/" gives (PRODUCT_PD, "42"); unknown types map to NONE, and null,
        // empty or single-segment input returns null.
        return resultPair;
    }
}
