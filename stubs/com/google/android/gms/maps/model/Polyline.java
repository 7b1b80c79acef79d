/*
 * Stand-in for Google Play services' Polyline, written for this project because no registry
 * serves the library. GoogleMap hands it out and takes it off the map on remove().
 */
package com.google.android.gms.maps.model;

public abstract class Polyline {

    public abstract void remove();
}
