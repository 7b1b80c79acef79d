/*
 * Holds a map view's centre, zoom and two distances, and tells whether a new centre is still close
 * enough to the stored one. isInBounds measures the distance between the two centres and adds the
 * inner distance before comparing the sum with the outer distance.
 */
package de.belrivik.reddot.droid.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class MapViewBounds implements Serializable{

    // LatLng is not serializable, so the centre is kept as its two coordinates.
    private double mCenterLat;
    private double mCenterLng;
    private float mInnerDistance;
    private float mOuterDistance;
    private float mZoom;

    public MapViewBounds(LatLng center, float innerDistance, float outerDistance, float zoom) {

        mCenterLat = center.latitude;
        mCenterLng = center.longitude;
        mInnerDistance = innerDistance;
        mOuterDistance = outerDistance;
        mZoom = zoom;
    }

    public boolean isInBounds(LatLng referenceCenter) {

        float[] results = new float[1];
        Location.distanceBetween(mCenterLat, mCenterLng,
                referenceCenter.latitude, referenceCenter.longitude, results);

        // distanceBetween writes metres into results[0], and dividing by 1000 gives kilometres, so
        // the inner and outer distances count in kilometres too. With inner 2 and outer 5, a
        // centre 2.5 km away sums to 4.5 and is in bounds; one 3.5 km away sums to 5.5 and is out.
        results[0] /= 1000;
        float distance = results[0] + mInnerDistance;

        return distance < mOuterDistance;
    }

    public LatLng getCenter() {

        return new LatLng(mCenterLat, mCenterLng);
    }

    public void setCenter(LatLng centerVal) {

        mCenterLat = centerVal.latitude;
        mCenterLng = centerVal.longitude;
    }

    public float getInnerDistance() {

        return mInnerDistance;
    }

    public void setInnerDistance(float innerDistanceVal) {

        mInnerDistance = innerDistanceVal;
    }

    public float getOuterDistance() {

        return mOuterDistance;
    }

    public void setOuterDistance(float outerDistanceVal) {

        mOuterDistance = outerDistanceVal;
    }

    public float getZoom() {

        return mZoom;
    }
}
