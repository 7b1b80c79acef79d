/*
 * Stand-in for Google Play services' BitmapDescriptor, written for this project because no
 * registry serves the library. It holds the image a marker is drawn with: a drawable resource id
 * or a bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final int mResourceId;
    final Bitmap mBitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        mResourceId = resourceId;
        mBitmap = bitmap;
    }
}
