/*
 * Text block with a label, a sublabel, copy text, a link string, its LinkType and a raw Map of
 * link extras. toString prints only the three text fields.
 */
package de.belrivik.reddot.droid.data.vo.content;

import de.belrivik.reddot.droid.data.vo.BaseVO;
import de.belrivik.reddot.droid.link.LinkType;

import java.util.Map;

public class TextblockVO extends BaseVO {
	public String label;
	public String sublabel;
	public String copy;
	public String link;
	public LinkType linktype;
	public Map linkextras;

	@Override
	public String toString() {
		return "TextblockVO{" +
				"\n   label='" + label + '\'' +
				"\n   sublabel='" + sublabel + '\'' +
				"\n   copy='" + copy + '\'' +
				"\n}\n";
	}
}
