/*
 * Wraps the list of BookmarkItemVO entries. toString nests the output of each entry's toString
 * inside its own.
 */
package de.belrivik.reddot.droid.data.vo.bookmark;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class BookmarksVO extends BaseVO {
	public ArrayList<BookmarkItemVO> items;

	@Override
	public String toString() {
		return "BookmarksVO{" +
				"\n   items=" + items +
				"\n}\n";
	}
}
