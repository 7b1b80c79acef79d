/*
 * Holds a single marker count value.
 */
package de.belrivik.reddot.droid.data.vo.map;

import de.belrivik.reddot.droid.data.vo.BaseVO;

public class MarkerCountVO extends BaseVO {
    public int count;

    @Override
    public String toString() {
        return "MarkerCountVO{" +
                "count=" + count +
                '}';
    }
}
