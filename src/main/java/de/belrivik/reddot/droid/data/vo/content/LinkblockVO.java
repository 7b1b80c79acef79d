/*
 * Holds the list of LinkblockItemVO entries. toString nests the multi-line output of each entry.
 */
package de.belrivik.reddot.droid.data.vo.content;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class LinkblockVO extends BaseVO {
	public ArrayList<LinkblockItemVO> items;

	@Override
	public String toString() {
		return "LinkblockVO{" +
				"\n   items=" + items +
				"\n}\n";
	}
}
