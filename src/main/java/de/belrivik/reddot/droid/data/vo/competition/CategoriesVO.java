/*
 * Groups two separate lists under one CompetitionId: CategorieVO items and CompetitionItemVO
 * entries. toString prints the competition and then both lists, with each element printed by its
 * own toString.
 */
package de.belrivik.reddot.droid.data.vo.competition;

import de.belrivik.reddot.droid.competition.CompetitionId;
import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class CategoriesVO extends BaseVO {
	public CompetitionId competition;
	public ArrayList<CategorieVO> items;
	public ArrayList<CompetitionItemVO> competitionItems;

	@Override
	public String toString() {
		return "CategoriesVO{" +
				"\n   competition=" + competition +
				"\n   items=" + items +
				"\n   competitionItems=" + competitionItems +
				"\n}\n";
	}
}
