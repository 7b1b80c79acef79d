/*
 * Link entry made of a label, a link string and the LinkType that classifies that link. toString
 * prints the three fields on indented lines.
 */
package de.belrivik.reddot.droid.data.vo.content;

import de.belrivik.reddot.droid.data.vo.BaseVO;
import de.belrivik.reddot.droid.link.LinkType;

public class LinkblockItemVO extends BaseVO {
	public String label;
	public String link;
	public LinkType linktype;

	@Override
	public String toString() {
		return "LinkblockItemVO{" +
				"\n   label='" + label + '\'' +
				"\n   link='" + link + '\'' +
				"\n   linktype=" + linktype +
				"\n}\n";
	}
}
