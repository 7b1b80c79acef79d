/*
 * Lists the categories of map markers, each with an index, a string id, and colour and drawable
 * resource ids. ClusterDrawable uses the index to order a cluster's arcs and the colour to paint
 * each one. getById and getByIndex turn stored or received values back into constants by linear
 * search, returning NONE instead of null when nothing matches.
 */
package de.belrivik.reddot.droid.maps;

import de.belrivik.reddot.droid.R;

public enum MarkerGroup {

    NONE(-1, "none", R.color.black, R.drawable.pin_cluster_icon),
    PRODUCTS(0, "products", R.color.map_indicator_products, R.drawable.pin_products_icon),
    EVENTS(1, "events", R.color.map_indicator_events, R.drawable.pin_events_icon),
    LOCATIONS(2, "locations", R.color.map_indicator_locations, R.drawable.pin_locations_icon),
    SHOWROOMS(3, "showrooms", R.color.map_indicator_showrooms, R.drawable.pin_showrooms_icon),
    ROUTES(4, "routes", R.color.map_indicator_routes, R.drawable.pin_routes_icon),
    AGENCIES(5, "agencies", R.color.map_indicator_agencies, R.drawable.pin_agencies_icon),
    BOOKMARKS(6, "bookmarks", R.color.map_indicator_bookmarks, R.drawable.pin_bookmarks_icon);

    private final int mIndex;
    private final String mId;
    private final int mColor;
    private final int mDrawable;


    private MarkerGroup(final int index, final String id, final int color, final int drawable) {

        mIndex = index;
        mId = id;
        mColor = color;
        mDrawable = drawable;
    }

    /**
     * The id is compared ignoring case, so "Products" gives PRODUCTS; a null id matches nothing
     * and gives NONE.
     */
    public static MarkerGroup getById(final String id) {

        final MarkerGroup[] res = values();

        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, length = res.length; i < length; ++i) {
            final MarkerGroup f = res[i];

            if (f.mId.equalsIgnoreCase(id)) {

                return f;
            }
        }
        return NONE;
    }

    /**
     * Index -1 returns NONE through its own entry, and any index outside -1 to 6 falls back to
     * NONE as well.
     */
    public static MarkerGroup getByIndex(final int index) {

        final MarkerGroup[] res = values();
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, length = res.length; i < length; ++i) {

            final MarkerGroup f = res[i];

            if (f.mIndex == (index)) {

                return f;
            }
        }

        return NONE;
    }

    public final int getIndex() {

        return mIndex;
    }

    public final int getColor() {

        return mColor;
    }

    public final int getDrawable() {

        return mDrawable;
    }

    @Override
    public final String toString() {

        return mId;
    }
}
