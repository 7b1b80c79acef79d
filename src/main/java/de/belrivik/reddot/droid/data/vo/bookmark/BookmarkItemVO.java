/*
 * Bookmark entry made of an id, a LinkType, an integer image field, a label, a sublabel and the
 * internDrawable flag. toString puts quotes around the boolean the same way it does around the
 * strings.
 */
package de.belrivik.reddot.droid.data.vo.bookmark;

import de.belrivik.reddot.droid.data.vo.BaseVO;
import de.belrivik.reddot.droid.link.LinkType;

public class BookmarkItemVO extends BaseVO {
	public int id;
	public LinkType linkType;
	public int imageId;
	public String label;
	public String sublabel;
	public boolean internDrawable;

	@Override
	public String toString() {
		return "BookmarkItemVO{" +
				"id=" + id +
				", linkType=" + linkType +
				", imageId=" + imageId +
				", label='" + label + '\'' +
				", sublabel='" + sublabel + '\'' +
				", internDrawable='" + internDrawable + '\'' +
				'}';
	}
}
