/*
 * Holds a label, a sublabel and a content list typed as Object. toString prints the list through
 * ArrayList's toString, so each element shows its own toString.
 */
package de.belrivik.reddot.droid.data.vo;

import java.util.ArrayList;

public class DebugVO extends BaseVO {
	public String label;
	public String sublabel;
	public ArrayList<Object> content;

	@Override
	public String toString() {
		return "DebugVO{" +
				"label='" + label + '\'' +
				", sublabel='" + sublabel + '\'' +
				", content=" + content +
				'}';
	}
}
