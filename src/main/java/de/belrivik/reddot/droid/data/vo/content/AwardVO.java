/*
 * Record that pairs an AwardType with a year, an integer image field and a label. toString prints
 * all four fields on one line.
 */
package de.belrivik.reddot.droid.data.vo.content;

import de.belrivik.reddot.droid.award.AwardType;
import de.belrivik.reddot.droid.data.vo.BaseVO;

public class AwardVO extends BaseVO {
	public AwardType award;
	public int year;
	public int image;
	public String label;

	@Override
	public String toString() {
		return "AwardVO{" +
				"award=" + award +
				", year=" + year +
				", image=" + image +
				", label=" + label +
				'}';
	}
}
