/*
 * Stand-in for Google Play services' Marker, written for this project because no registry serves
 * the library. GoogleMap hands out the one instance per added marker, so the same object comes
 * back in its click and info window callbacks; removing the marker and its info window are the
 * map's work.
 */
package com.google.android.gms.maps.model;

public abstract class Marker {

    private final String mId;
    private final LatLng mPosition;
    private boolean mVisible = true;

    protected Marker(String id, MarkerOptions options) {
        mId = id;
        mPosition = options.getPosition();
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public abstract void remove();

    public abstract void showInfoWindow();

    public abstract boolean isInfoWindowShown();
}
