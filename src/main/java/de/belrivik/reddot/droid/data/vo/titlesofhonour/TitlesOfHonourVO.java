/*
 * Holds a label, a sublabel and a content list typed as Object, so entries of any type can sit in
 * it; toString prints all three on one line.
 */
package de.belrivik.reddot.droid.data.vo.titlesofhonour;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class TitlesOfHonourVO extends BaseVO {

    public String label;

    public ArrayList<Object> content;

    public String sublabel;

    @Override
    public String toString() {
        return "TitlesOfHonourVO{" +
                "label='" + label + '\'' +
                ", content=" + content +
                ", sublabel='" + sublabel + '\'' +
                '}';
    }
}
