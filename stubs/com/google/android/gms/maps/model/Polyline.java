/*
 * Stand-in for Google Play services' Polyline, written for this project because no registry
 * serves the library. GoogleMap hands it out and takes it off the map on remove(); it keeps the
 * points and colour it was drawn with.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public abstract class Polyline {

    private final List<LatLng> mPoints;
    private final int mColor;

    protected Polyline(PolylineOptions options) {
        mPoints = options.getPoints();
        mColor = options.getColor();
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getColor() {
        return mColor;
    }

    public abstract void remove();
}
