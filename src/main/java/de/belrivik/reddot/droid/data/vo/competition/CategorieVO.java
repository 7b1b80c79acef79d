/*
 * Category record with an id, a label, a sublabel and a count. toString prints the id, label and
 * count, each on an indented line.
 */
package de.belrivik.reddot.droid.data.vo.competition;

import de.belrivik.reddot.droid.data.vo.BaseVO;

public class CategorieVO extends BaseVO {
	public int id;
	public String label;
	public String sublabel;
	public int count;

	@Override
	public String toString() {
		return "CategorieVO{" +
				"\n   id=" + id +
				"\n   label='" + label + '\'' +
				"\n   count=" + count +
				"\n}\n";
	}
}
