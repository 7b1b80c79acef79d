/*
 * Image block with fewer fields than ImageblockVO: an integer image field, a label, a link string
 * and its LinkType. toString prints them on one line.
 */
package de.belrivik.reddot.droid.data.vo.content;

import de.belrivik.reddot.droid.data.vo.BaseVO;
import de.belrivik.reddot.droid.link.LinkType;

public class LargeImageblockVO extends BaseVO {
	public int image;
	public String label;
	public String link;
	public LinkType linktype;

	@Override
	public String toString() {
		return "LargeImageblockVO{" +
				"image=" + image +
				", label='" + label + '\'' +
				", link='" + link + '\'' +
				", linktype=" + linktype +
				'}';
	}
}
