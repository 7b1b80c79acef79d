/*
 * Top level of the menu: an ordered list of labelled item groups.
 */
package de.belrivik.reddot.droid.data.vo.menu;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class MenuStructVO extends BaseVO {
    public ArrayList<MenuGroupItemVO> groups;
}
