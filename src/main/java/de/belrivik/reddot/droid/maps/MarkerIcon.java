/*
 * Lists the place-type icons for route markers, each with an index, a string id, a colour and a
 * drawable resource id. Every constant but NONE uses the routes colour and differs only in its
 * drawable. Lookups by id or index scan the constants in order and fall back to NONE.
 */
package de.belrivik.reddot.droid.maps;

import de.belrivik.reddot.droid.R;

public enum MarkerIcon {

    NONE(-1, "none", R.color.black, R.drawable.pin_cluster_icon),
    CLUB(0, "club", R.color.map_indicator_routes, R.drawable.pin_routes_club_icon),
    BAR(1, "bar", R.color.map_indicator_routes, R.drawable.pin_routes_bar_icon),
    CAFE(2, "cafe", R.color.map_indicator_routes, R.drawable.pin_routes_cafe_icon),
    HOTEL(3, "hotel", R.color.map_indicator_routes, R.drawable.pin_routes_hotel_icon),
    RESTAURANT(4, "restaurant", R.color.map_indicator_routes, R.drawable.pin_routes_restaurant_icon);

    private final int mIndex;
    private final String mId;
    private final int mColor;
    private final int mDrawable;


    private MarkerIcon(final int index, final String id, final int color, final int drawable) {

        mIndex = index;
        mId = id;
        mColor = color;
        mDrawable = drawable;
    }

    /**
     * The match ignores case, so "Hotel" gives HOTEL; unknown or null ids give NONE.
     */
    public static MarkerIcon getById(final String id) {

        final MarkerIcon[] res = values();

        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, length = res.length; i < length; ++i) {
            final MarkerIcon f = res[i];

            if (f.mId.equalsIgnoreCase(id)) {

                return f;
            }
        }
        return NONE;
    }

    /**
     * Indices run from -1 for NONE to 4 for RESTAURANT; any other index also returns NONE.
     */
    public static MarkerIcon getByIndex(final int index) {

        final MarkerIcon[] res = values();
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, length = res.length; i < length; ++i) {

            final MarkerIcon f = res[i];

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
