/*
 * Route block with a label, a sublabel and a typed list of RouteDetailsItemVO entries. toString
 * prints them on one line, using the list's own toString.
 */
package de.belrivik.reddot.droid.data.vo.content;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class RouteDetailsBlockVO extends BaseVO {
	public String label;
	public String sublabel;
	public ArrayList<RouteDetailsItemVO> items;

	@Override
	public String toString() {
		return "RouteDetailsBlockVO{" +
				"label='" + label + '\'' +
				", sublabel='" + sublabel + '\'' +
				", items=" + items +
				'}';
	}
}
