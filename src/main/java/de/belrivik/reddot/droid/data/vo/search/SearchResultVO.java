/*
 * Top-level search result, a list of SearchResultGroupVO groups; toString prints null when groups
 * is null.
 */
package de.belrivik.reddot.droid.data.vo.search;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class SearchResultVO extends BaseVO {

    public ArrayList<SearchResultGroupVO> groups;

    @Override
    public String toString() {
        return "SearchResultVO{" +
                "groups=" + groups +
                '}';
    }
}
