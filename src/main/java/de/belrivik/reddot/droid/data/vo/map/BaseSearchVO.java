/*
 * Pairs a list of search items with a total count, and prints both for debugging.
 */
package de.belrivik.reddot.droid.data.vo.map;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class BaseSearchVO extends BaseVO {
    public ArrayList<BaseSearchItemVO> items;
    public int total;

    @Override
    public String toString() {
        return "BaseSearchVO{" +
                "items=" + items +
                ", total=" + total +
                '}';
    }
}
