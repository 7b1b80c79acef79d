/*
 * Bundles one map result: individual markers, clusters, routes, a marker set and marker indices,
 * and a flag for the initial search.
 */
package de.belrivik.reddot.droid.data.vo.map;

import de.belrivik.reddot.droid.data.vo.BaseVO;
import de.belrivik.reddot.droid.maps.MarkerSet;

import java.util.ArrayList;
import java.util.Arrays;

public class MarkersVO extends BaseVO {
    public ArrayList<MarkerItemVO> items;
    public ArrayList<ClusterItemVO> clusters;
    public MarkerSet markerSet;
    public Integer[] markerIndices;
    public ArrayList<RouteVO> routes;
    public boolean initialSearch;

    @Override
    public String toString() {
        // Arrays.toString prints the indices' contents; plain concatenation of the array would
        // print only its type and hash.
        return "MarkersVO{\n" +
                "   items=" + items + "\n" +
                "   clusters=" + clusters + "\n" +
                "   markerSet=" + markerSet + "\n" +
                "   markerIndices=" + Arrays.toString(markerIndices) + "\n" +
                "   routes=" + routes + "\n" +
                "   initialSearch=" + initialSearch + "\n}\n";
    }
}
