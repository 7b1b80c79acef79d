/*
 * Stand-in for Google Play services' UiSettings, written for this project because no registry
 * serves the library. The stand-in map draws no buttons or controls, so these settings change
 * nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
