/*
 * Holds a list of CompetitionItemVO entries and a separate total. Nothing here ties total to
 * items.size().
 */
package de.belrivik.reddot.droid.data.vo.competition;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class CompetitionItemsVO extends BaseVO {
	public int total;
	public ArrayList<CompetitionItemVO> items;

	@Override
	public String toString() {
		return "CompetitionItemsVO{" +
				"\n   items=" + items +
				"\n   total=" + total +
				"\n}\n";
	}
}
