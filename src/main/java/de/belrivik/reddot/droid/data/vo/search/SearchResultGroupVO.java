/*
 * Describes one group of search hits: its LinkType, a count, a label and the entries in
 * groupitems. count is stored on its own and is not derived from groupitems.
 */
package de.belrivik.reddot.droid.data.vo.search;

import de.belrivik.reddot.droid.data.vo.BaseVO;
import de.belrivik.reddot.droid.link.LinkType;

import java.util.ArrayList;

public class SearchResultGroupVO extends BaseVO {

    public LinkType type;

    public int count;

    public String label;

    public ArrayList<SearchResultGroupItemVO> groupitems;

    @Override
    public String toString() {
        return "SearchResultGroupVO{" +
                "type=" + type +
                ", count=" + count +
                ", label='" + label + '\'' +
                ", groupitems=" + groupitems +
                '}';
    }
}
