/*
 * Describes one world entry: label, sublabel, teaser and teaserheadline texts, a link with its
 * LinkType, and a content list typed as Object. toString prints each field on its own indented
 * line, so content shows through its elements' own toString.
 */
package de.belrivik.reddot.droid.data.vo.world;

import de.belrivik.reddot.droid.data.vo.BaseVO;
import de.belrivik.reddot.droid.link.LinkType;

import java.util.ArrayList;

public class WorldItemVO extends BaseVO {

    public String label;

    public String sublabel;

    public String teaser;

    public String link;

    public LinkType linktype;

    public ArrayList<Object> content;

    public String teaserheadline;

    @Override
    public String toString() {
        return "WorldItemVO{" +
                "\n   label='" + label + '\'' +
                "\n   sublabel='" + sublabel + '\'' +
                "\n   teaser='" + teaser + '\'' +
                "\n   link='" + link + '\'' +
                "\n   linktype=" + linktype +
                "\n   content=" + content +
                "\n   teaserheadline='" + teaserheadline + '\'' +
                "\n}\n";
    }
}
