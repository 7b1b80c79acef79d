/*
 * Detail data for one pin: id, labels, a list of untyped content entries, and route labels.
 */
package de.belrivik.reddot.droid.data.vo.map;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class PinDetailsVO extends BaseVO {
    public int id;
    public String label;
    public String sublabel;
    public ArrayList<Object> content;

    public String routelabel;
    public String routesublabel;

    @Override
    public String toString() {
        // Only id, the two labels and content are printed; routelabel and routesublabel are left
        // out.
        return "PinDetailsVO{\n" +
                "   id=" + id + "\n" +
                "   label='" + label + '\'' + "\n" +
                "   sublabel='" + sublabel + '\'' + "\n" +
                "   content=" + content + "\n}\n";
    }
}
