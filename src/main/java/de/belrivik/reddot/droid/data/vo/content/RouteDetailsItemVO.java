/*
 * Route entry with a label, a sublabel, a MarkerGroup and a MarkerIcon from the maps package.
 * toString prints all four fields on a single line, quoting the two strings.
 */
package de.belrivik.reddot.droid.data.vo.content;

import de.belrivik.reddot.droid.data.vo.BaseVO;
import de.belrivik.reddot.droid.maps.MarkerGroup;
import de.belrivik.reddot.droid.maps.MarkerIcon;

public class RouteDetailsItemVO extends BaseVO {
	public String label;
	public String sublabel;
	public MarkerGroup group;
	public MarkerIcon icon;

	@Override
	public String toString() {
		return "RouteDetailsItemVO{" +
				"label='" + label + '\'' +
				", sublabel='" + sublabel + '\'' +
				", group=" + group +
				", icon=" + icon +
				'}';
	}
}
