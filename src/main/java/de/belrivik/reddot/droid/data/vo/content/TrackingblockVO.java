/*
 * Record of three strings: category, action and label. toString prints each one quoted on its own
 * indented line.
 */
package de.belrivik.reddot.droid.data.vo.content;

import de.belrivik.reddot.droid.data.vo.BaseVO;

public class TrackingblockVO extends BaseVO {
	public String category;
	public String action;
	public String label;

	@Override
	public String toString() {
		return "TrackingblockVO{" +
				"\n   category='" + category + '\'' +
				"\n   action='" + action + '\'' +
				"\n   label='" + label + '\'' +
				"\n}\n";
	}
}
