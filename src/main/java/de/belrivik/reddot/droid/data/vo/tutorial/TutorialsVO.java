/*
 * Holds the list of TutorialVO steps and prints them through each step's own toString.
 */
package de.belrivik.reddot.droid.data.vo.tutorial;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class TutorialsVO extends BaseVO {

    public ArrayList<TutorialVO> tutorials;

    @Override
    public String toString() {

        // Step strings are joined with no separator, so a null or empty list yields
        // TutorialsVO{tutorials=}.
        String output = "";

        if (tutorials != null) {
            for (TutorialVO vo : tutorials) {
                output += vo.toString();
            }
        }

        return "TutorialsVO{" +
                "tutorials=" + output +
                '}';
    }
}
