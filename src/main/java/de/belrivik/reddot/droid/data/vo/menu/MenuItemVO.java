/*
 * One menu entry: its MenuId, a label, and a flag that marks it as hidden.
 */
package de.belrivik.reddot.droid.data.vo.menu;

import de.belrivik.reddot.droid.data.vo.BaseVO;
import de.belrivik.reddot.droid.menu.MenuId;

public class MenuItemVO extends BaseVO {
    public MenuId id;
    public String label;
    public boolean hidden;

    @Override
    public String toString() {
        return "MenuItemVO{" +
                "id=" + id +
                ", label='" + label + '\'' +
                ", hidden=" + hidden +
                '}';
    }
}
