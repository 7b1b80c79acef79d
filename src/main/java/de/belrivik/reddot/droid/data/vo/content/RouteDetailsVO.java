/*
 * Route detail record with a label, a sublabel and a content list typed as Object. Because of that
 * type, whoever reads an element must check its type first.
 */
package de.belrivik.reddot.droid.data.vo.content;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class RouteDetailsVO extends BaseVO {
	public String label;
	public String sublabel;
	public ArrayList<Object> content;

	@Override
	public String toString() {
		return "CompetitionDetailsVO{" +
				"label='" + label + '\'' +
				", sublabel='" + sublabel + '\'' +
				", content=" + content +
				'}';
	}
}
