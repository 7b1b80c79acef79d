/*
 * Stand-in for Google Play services' LatLngBounds, written for this project because no registry
 * serves the library. The builder grows the bounds the way the original does, taking the shorter
 * way round the antimeridian, and build() throws IllegalStateException when nothing was included.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * The middle latitude, and the middle longitude of the span from west to east, which may cross
     * the antimeridian.
     */
    public LatLng getCenter() {
        double west = southwest.longitude;
        double east = northeast.longitude;
        double longitude = west <= east ? (west + east) / 2 : (west + east + 360) / 2;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, longitude);
    }

    public static final class Builder {

        private double mSouth = Double.POSITIVE_INFINITY;
        private double mNorth = Double.NEGATIVE_INFINITY;
        private double mWest = Double.NaN;
        private double mEast = Double.NaN;

        public Builder include(LatLng point) {
            mSouth = Math.min(mSouth, point.latitude);
            mNorth = Math.max(mNorth, point.latitude);
            double longitude = point.longitude;
            if (Double.isNaN(mWest)) {
                mWest = longitude;
                mEast = longitude;
            } else if (!containsLongitude(longitude)) {
                // Grows towards whichever side needs the smaller extension.
                if ((mWest - longitude + 360) % 360 < (longitude - mEast + 360) % 360) {
                    mWest = longitude;
                } else {
                    mEast = longitude;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(mWest)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
        }

        private boolean containsLongitude(double longitude) {
            if (mWest <= mEast) {
                return mWest <= longitude && longitude <= mEast;
            }
            return mWest <= longitude || longitude <= mEast;
        }
    }
}
