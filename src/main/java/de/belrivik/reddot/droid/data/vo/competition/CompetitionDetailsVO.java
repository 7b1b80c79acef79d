/*
 * Holds a label, a sublabel, a category string and a content list typed as Object. Because of that
 * type, whoever reads an element must check what kind of object it is first.
 */
package de.belrivik.reddot.droid.data.vo.competition;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class CompetitionDetailsVO extends BaseVO {
	public String label;
	public String sublabel;
	public String category;
	public ArrayList<Object> content;

	@Override
	public String toString() {
		return "CompetitionDetailsVO{" +
				"label='" + label + '\'' +
				", sublabel='" + sublabel + '\'' +
				", category='" + category + '\'' +
				", content=" + content +
				'}';
	}
}
