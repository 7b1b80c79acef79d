/*
 * List entry that pairs a label with copy text. toString quotes both values, each on an indented
 * line.
 */
package de.belrivik.reddot.droid.data.vo.content;

import de.belrivik.reddot.droid.data.vo.BaseVO;

public class ListblockItemVO extends BaseVO {
	public String label;
	public String copy;

	@Override
	public String toString() {
		return "ListblockItemVO{" +
				"\n   label='" + label + '\'' +
				"\n   copy='" + copy + '\'' +
				"\n}\n";
	}
}
