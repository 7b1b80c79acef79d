/*
 * Stand-in for Google Play services' CameraUpdateFactory, written for this project because no
 * registry serves the library. newLatLngBounds works out the zoom that fits the bounds into the
 * map view less the padding, in the Web Mercator projection the real map uses.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return cameraPosition;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        };
    }

    /**
     * Like the real one it needs a laid-out map view and throws IllegalStateException while the
     * view has no size. The result looks straight down, facing north.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                if (width == 0 || height == 0) {
                    throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
                }
                double longitudeSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                if (longitudeSpan < 0) {
                    longitudeSpan += 360;
                }
                double longitudeFraction = longitudeSpan / 360;
                double latitudeFraction = (Projection.mercator(bounds.northeast.latitude)
                        - Projection.mercator(bounds.southwest.latitude)) / (2 * Math.PI);
                // The zoom at which the world is just wide and high enough for the bounds.
                double scale = Math.min((width - 2 * padding) / (Projection.TILE_SIZE * density * longitudeFraction),
                        (height - 2 * padding) / (Projection.TILE_SIZE * density * latitudeFraction));
                float zoom = (float) (Math.log(scale) / Math.log(2));
                return new CameraPosition(bounds.getCenter(), zoom, 0, 0);
            }
        };
    }
}
