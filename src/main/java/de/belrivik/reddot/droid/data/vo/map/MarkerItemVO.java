/*
 * One map marker: its position, id, group and icon, and helpers that build its Google Maps
 * position and bitmap.
 */
package de.belrivik.reddot.droid.data.vo.map;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import de.belrivik.reddot.droid.data.vo.BaseVO;
import de.belrivik.reddot.droid.maps.MarkerGroup;
import de.belrivik.reddot.droid.maps.MarkerIcon;

public class MarkerItemVO extends BaseVO {
    public double lat;
    public double lng;
    public int id;
    public MarkerGroup group;
    public MarkerIcon icon;

    /**
     * Uses the marker's own icon drawable whenever it is not MarkerIcon.NONE, and falls back to
     * the group's drawable otherwise.
     */
    public BitmapDescriptor getMarkerIcon() {
        if (icon != MarkerIcon.NONE) {
            return BitmapDescriptorFactory.fromResource(icon.getDrawable());
        } else {
            return BitmapDescriptorFactory.fromResource(group.getDrawable());
        }
    }

    /**
     * Builds a new LatLng on each call from the current lat and lng, so later changes to the
     * fields show up in the next call.
     */
    public LatLng getPosition() {
        return new LatLng(lat, lng);
    }

    @Override
    public String toString() {
        return "MarkerItemVO{\n" +
                "   id=" + id + "\n" +
                "   lat=" + lat + "\n" +
                "   lng=" + lng + "\n" +
                "   group=" + group + "\n" +
                "   icon=" + icon + "\n}\n";
    }
}
