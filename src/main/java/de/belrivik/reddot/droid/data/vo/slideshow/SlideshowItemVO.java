/*
 * Describes one slideshow slide: label and sublabel texts, an integer image value, a link with its
 * LinkType, and a caption. toString lists each field on its own indented line, printing null for
 * unset strings and 0 for an unset image.
 */
package de.belrivik.reddot.droid.data.vo.slideshow;

import de.belrivik.reddot.droid.data.vo.BaseVO;
import de.belrivik.reddot.droid.link.LinkType;

public class SlideshowItemVO extends BaseVO {

    public String label;

    public String sublabel;

    public int image;

    public String link;

    public LinkType linktype;

    public String caption;

    @Override
    public String toString() {
        return "SlideshowItemVO{" +
                "\n   label='" + label + '\'' +
                "\n   sublabel='" + sublabel + '\'' +
                "\n   image=" + image +
                "\n   link='" + link + '\'' +
                "\n   linktype=" + linktype +
                "\n   caption='" + caption + '\'' +
                "\n}\n";
    }
}
