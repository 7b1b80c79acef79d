/*
 * Image block with an integer image field, a label, a sublabel, copy text, a link string and the
 * LinkType for that link. toString prints all six fields on indented lines and quotes the strings.
 */
package de.belrivik.reddot.droid.data.vo.content;

import de.belrivik.reddot.droid.data.vo.BaseVO;
import de.belrivik.reddot.droid.link.LinkType;

public class ImageblockVO extends BaseVO {
	public int image;
	public String label;
	public String sublabel;
	public String copy;
	public String link;
	public LinkType linktype;

	@Override
	public String toString() {
		return "ImageblockVO{" +
				"\n   image=" + image +
				"\n   label='" + label + '\'' +
				"\n   sublabel='" + sublabel + '\'' +
				"\n   copy='" + copy + '\'' +
				"\n   link='" + link + '\'' +
				"\n   linktype=" + linktype +
				"\n}\n";
	}
}
