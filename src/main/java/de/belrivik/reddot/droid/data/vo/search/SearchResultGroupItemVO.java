/*
 * Single entry of a search result group, an id plus a label, printed by toString on one line.
 */
package de.belrivik.reddot.droid.data.vo.search;

import de.belrivik.reddot.droid.data.vo.BaseVO;

public class SearchResultGroupItemVO extends BaseVO {

    public int id;

    public String label;

    @Override
    public String toString() {
        return "SearchResultGroupItemVO{" +
                "id=" + id +
                ", label='" + label + '\'' +
                '}';
    }
}
