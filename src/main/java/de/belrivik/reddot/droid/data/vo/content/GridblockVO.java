/*
 * Holds the list of GridblockItemVO cells. toString nests the multi-line output of each cell.
 */
package de.belrivik.reddot.droid.data.vo.content;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class GridblockVO extends BaseVO {
	public ArrayList<GridblockItemVO> items;

	@Override
	public String toString() {
		return "GridblockVO{" +
				"\n   items=" + items +
				"\n}\n";
	}
}
