/*
 * Stand-in for Google Play services' Projection, written for this project because no registry
 * serves the library. It places the camera target at the centre of the map view and converts
 * screen pixels to coordinates in Web Mercator, where the whole world is 256 dp wide at zoom 0
 * and doubles with each zoom level. Tilt and bearing are left out of the estimate.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    static final double TILE_SIZE = 256;

    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;
    private final double mWorldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mWorldSize = TILE_SIZE * density * Math.pow(2, camera.zoom);
    }

    /**
     * Only the bottom-left corner, nearLeft, is filled in; it is the view's pixel (0, height).
     */
    public VisibleRegion getVisibleRegion() {
        double centerX = (mCamera.target.longitude + 180) / 360 * mWorldSize;
        double centerY = (1 - mercator(mCamera.target.latitude) / Math.PI) / 2 * mWorldSize;
        double x = centerX - mWidth / 2.0;
        double y = Math.min(mWorldSize, centerY + mHeight / 2.0);
        double longitude = x / mWorldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / mWorldSize))));
        return new VisibleRegion(new LatLng(latitude, longitude));
    }

    /**
     * The Mercator y of a latitude, in radians: 0 at the equator, about ±π at the map's edges.
     */
    static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
