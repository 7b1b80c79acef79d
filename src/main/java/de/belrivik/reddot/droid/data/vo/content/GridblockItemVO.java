/*
 * Grid cell with an id, a label, an integer image field, a position and a LinkType. toString
 * prints each field on its own indented line.
 */
package de.belrivik.reddot.droid.data.vo.content;

import de.belrivik.reddot.droid.data.vo.BaseVO;
import de.belrivik.reddot.droid.link.LinkType;

public class GridblockItemVO extends BaseVO {
	public int id;
	public String label;
	public int image;
	public int position;
	public LinkType linktype;

	@Override
	public String toString() {
		return "GridblockItemVO{" +
				"\n   id=" + id +
				"\n   label='" + label + '\'' +
				"\n   image=" + image +
				"\n   position=" + position +
				"\n   linktype=" + linktype +
				"\n}\n";
	}
}
