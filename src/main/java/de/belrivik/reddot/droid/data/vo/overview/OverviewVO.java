/*
 * Holds an overview: a total, a description, a list of SummaryVO counts and a list of
 * OverviewItemVO entries. toString nests the lists' own multi-line output, and nothing here ties
 * total to either list's size.
 */
package de.belrivik.reddot.droid.data.vo.overview;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class OverviewVO extends BaseVO {

    public int total;

    public String description;

    public ArrayList<SummaryVO> summary;

    public ArrayList<OverviewItemVO> items;

    @Override
    public String toString() {
        return "OverviewVO{" +
                "\n   total=" + total +
                "\n   description='" + description + '\'' +
                "\n   summary=" + summary +
                "\n   items=" + items +
                "\n}\n";
    }
}
