/*
 * Describes one map cluster: its centre point, its size, and how many markers it holds per
 * MarkerGroup.
 */
package de.belrivik.reddot.droid.data.vo.map;

import de.belrivik.reddot.droid.data.vo.BaseVO;
import de.belrivik.reddot.droid.maps.MarkerGroup;

import java.util.HashMap;

public class ClusterItemVO extends BaseVO {
    public HashMap<MarkerGroup, Integer> markerCount;

    public double lat;
    public double lng;

    public int size;

    /**
     * The size field is left out of this output.
     */
    @Override
    public String toString() {
        return "ClusterItemVO{\n" +
                "   markerCount=" + markerCount + "\n" +
                "   lat=" + lat + "\n" +
                "   lng=" + lng + "\n}\n";
    }
}
