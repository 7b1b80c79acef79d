/*
 * Value object pairing a count with a label, printed by toString one field per indented line.
 */
package de.belrivik.reddot.droid.data.vo.overview;

import de.belrivik.reddot.droid.data.vo.BaseVO;

public class SummaryVO extends BaseVO {

    public int count;

    public String label;

    @Override
    public String toString() {
        return "SummaryVO{" +
                "\n   count=" + count +
                "\n   label='" + label + '\'' +
                "\n}\n";
    }
}
