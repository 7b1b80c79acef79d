/*
 * A labelled group of menu items, printed with its label and items.
 */
package de.belrivik.reddot.droid.data.vo.menu;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class MenuGroupItemVO extends BaseVO {
    public String label;
    public ArrayList<MenuItemVO> items;

    @Override
    public String toString() {
        return "MenuGroupItemVO{" +
                "label='" + label + '\'' +
                ", items=" + items +
                '}';
    }
}
