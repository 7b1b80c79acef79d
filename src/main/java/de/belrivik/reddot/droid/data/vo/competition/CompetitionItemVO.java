/*
 * Competition entry with an id, a label, a position, an award string and an integer image field.
 * toString prints one field per indented line and lists image before award.
 */
package de.belrivik.reddot.droid.data.vo.competition;

import de.belrivik.reddot.droid.data.vo.BaseVO;

public class CompetitionItemVO extends BaseVO {
	public int id;
	public String label;
	public int position;
	public String award;
	public int image;

	@Override
	public String toString() {
		return "CompetitionItemVO{" +
				"\n   id=" + id +
				"\n   label='" + label + '\'' +
				"\n   position=" + position +
				"\n   image=" + image +
				"\n   award='" + award + '\'' +
				"\n}\n";
	}
}
