/*
 * Wraps the list of SlideshowItemVO slides; toString embeds each item's own multi-line text.
 */
package de.belrivik.reddot.droid.data.vo.slideshow;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class SlideshowVO extends BaseVO {

    public ArrayList<SlideshowItemVO> items;

    @Override
    public String toString() {
        return "SlideshowVO{" +
                "\n   items=" + items +
                "\n}\n";
    }
}
