/*
 * Plain value object holding one overview entry, an integer id and a label, which toString prints
 * on separate indented lines.
 */
package de.belrivik.reddot.droid.data.vo.overview;

import de.belrivik.reddot.droid.data.vo.BaseVO;

public class OverviewItemVO extends BaseVO {

    public int id;

    public String label;

    @Override
    public String toString() {
        return "OverviewItemVO{" +
                "\n   id=" + id +
                "\n   label='" + label + '\'' +
                "\n}\n";
    }
}
