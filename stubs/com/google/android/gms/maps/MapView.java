/*
 * Stand-in for Google Play services' MapView, written for this project because no registry serves
 * the library. It is a FrameLayout, inflated from XML, that owns one GoogleMap. No map tiles are
 * drawn; an open info window is shown as a child view.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap mMap;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMap = new GoogleMap(this);
    }

    public GoogleMap getMap() {
        return mMap;
    }

    /**
     * The map keeps its state in memory only, so there is nothing to restore or save, and resume
     * and pause change nothing.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * A destroyed map finishes no camera animation that is still running.
     */
    public void onDestroy() {
        mMap.stopAnimation();
    }
}
