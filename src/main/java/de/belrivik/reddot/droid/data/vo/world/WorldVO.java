/*
 * Wraps the list of WorldItemVO entries and prints it through toString with the items' own
 * formatting.
 */
package de.belrivik.reddot.droid.data.vo.world;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class WorldVO extends BaseVO {

    public ArrayList<WorldItemVO> items;

    @Override
    public String toString() {
        return "WorldVO{" +
                "\n   items=" + items +
                "\n}\n";
    }
}
