/*
 * Stand-in for Google Play services' VisibleRegion, written for this project because no registry
 * serves the library. It carries the corner the project reads: the bottom-left one.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLng nearLeft;

    public VisibleRegion(LatLng nearLeft) {
        this.nearLeft = nearLeft;
    }
}
