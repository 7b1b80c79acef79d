/*
 * One tutorial step, a copy string and an integer image, printed by toString on one line.
 */
package de.belrivik.reddot.droid.data.vo.tutorial;

import de.belrivik.reddot.droid.data.vo.BaseVO;

public class TutorialVO extends BaseVO {

    public String copy;

    public int image;

    @Override
    public String toString() {
        return "TutorialVO{" +
                "copy='" + copy + '\'' +
                ", image=" + image +
                '}';
    }
}
