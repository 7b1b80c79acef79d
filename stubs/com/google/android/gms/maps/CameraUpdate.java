/*
 * Stand-in for Google Play services' CameraUpdate, written for this project because no registry
 * serves the library: a camera move that CameraUpdateFactory builds and GoogleMap applies to its
 * current camera and view size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current, int width, int height, float density);
}
