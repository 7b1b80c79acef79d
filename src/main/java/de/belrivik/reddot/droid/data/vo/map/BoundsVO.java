/*
 * Stores a rectangle as minimum and maximum latitude and longitude, and turns its corners into
 * Google Maps LatLng points.
 */
package de.belrivik.reddot.droid.data.vo.map;

import com.google.android.gms.maps.model.LatLng;

import de.belrivik.reddot.droid.data.vo.BaseVO;

public class BoundsVO extends BaseVO {
    public double minLat;
    public double minLng;
    public double maxLat;
    public double maxLng;

    /**
     * The north-east corner uses both maximums; minLat 10, maxLat 20, minLng 5, maxLng 8 gives
     * (20, 8).
     */
    public LatLng getNorthEast() {
        return new LatLng(maxLat, maxLng);
    }

    /**
     * The south-west corner uses both minimums, giving (10, 5) for the same numbers.
     */
    public LatLng getSouthWest() {
        return new LatLng(minLat, minLng);
    }

    @Override
    public String toString() {
        return "BoundsVO{\n" +
                "   minLat=" + minLat + "\n" +
                "   minLng=" + minLng + "\n" +
                "   maxLat=" + maxLat + "\n" +
                "   maxLng=" + maxLng + "\n}\n";
    }
}
