/*
 * Loads the menu JSON asset when constructed and keeps the parsed structure, so menu labels can
 * later be looked up by MenuId. getLabelById returns "no match" while mMenuStruct is still null,
 * that is, until successCallback has stored the structure.
 */
package de.belrivik.reddot.droid.menu;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;

import de.belrivik.reddot.droid.asset.AssetPath;
import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.vo.menu.MenuGroupItemVO;
import de.belrivik.reddot.droid.data.vo.menu.MenuItemVO;
import de.belrivik.reddot.droid.data.vo.menu.MenuStructVO;

public class MenuManager {
    private final Context mContext;

    /**
     * Null until the asset's success callback assigns it.
     */
    private MenuStructVO mMenuStruct;

    public MenuManager(Context context) {

        mContext = context;

        DataRequest.getAsset(context, AssetPath.JSON_MENU, false, new DataCallback<MenuStructVO>(MenuStructVO.class) {
            @Override
            public void successCallback(String url, MenuStructVO menuStruct, AjaxStatus status) {
                mMenuStruct = menuStruct;
            }
        });
    }

    /**
     * Enum constants are compared by identity. The first matching item, scanning groups and their
     * items in order, wins, and hidden items count too.
     */
    public String getLabelById(MenuId theId) {
        if (mMenuStruct != null) {
            for (MenuGroupItemVO lGroupVO : mMenuStruct.groups) {
                for (MenuItemVO lItemVO : lGroupVO.items) {
                    if (lItemVO.id == theId) {
                        return lItemVO.label;
                    }
                }
            }
        }
        return "no match";
    }
}
