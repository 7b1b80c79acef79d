/*
 * One route: id, labels, colour, and the list of its marker ids.
 */
package de.belrivik.reddot.droid.data.vo.map;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.Arrays;

public class RouteVO extends BaseVO {
    public int id;
    public String label;
    public String sublabel;
    public Integer[] markers;
    public int color;

    @Override
    public String toString() {
        // markers is printed with Arrays.toString so the ids appear rather than the array's
        // identity.
        return "RouteVO{\n" +
                "   id=" + id + "\n" +
                "   label='" + label + '\'' + "\n" +
                "   sublabel='" + sublabel + '\'' + "\n" +
                "   markers=" + Arrays.toString(markers) + "\n" +
                "   color=" + color + "\n}\n";
    }
}
