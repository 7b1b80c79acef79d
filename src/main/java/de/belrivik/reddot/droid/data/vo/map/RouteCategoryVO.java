/*
 * A named route category with a colour, listing the ids of the routes that belong to it.
 */
package de.belrivik.reddot.droid.data.vo.map;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class RouteCategoryVO extends BaseVO {
    public int id;
    public String label;
    public ArrayList<Integer> routeIds;
    public int color;

    @Override
    public String toString() {
        return "RouteCategoryVO{" +
                "id=" + id +
                ", label='" + label + '\'' +
                ", routeIds=" + routeIds +
                ", color=" + color +
                '}';
    }
}
