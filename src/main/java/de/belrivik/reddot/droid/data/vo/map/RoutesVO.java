/*
 * Pairs a list of routes with the categories that group them by id.
 */
package de.belrivik.reddot.droid.data.vo.map;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class RoutesVO extends BaseVO {
    public ArrayList<RouteVO> routes;
    public ArrayList<RouteCategoryVO> categories;

    @Override
    public String toString() {
        return "RoutesVO{\n" +
                "   routes=" + routes + "\n" +
                "   categories=" + categories + "\n}\n";
    }
}
