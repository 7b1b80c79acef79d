/*
 * Builds the custom menu's item list each time the view is attached to a window. It clears the
 * inner LinearLayout, loads the menu JSON asset through DataRequest, and in the success callback
 * adds, for each group, a header row followed by one row per visible item. Tapping an item row
 * posts an EventMenu with that item's id on the default EventBus, so screens react through event
 * subscribers rather than through references to this view.
 */
package de.belrivik.reddot.droid.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.asset.AssetPath;
import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.vo.menu.MenuGroupItemVO;
import de.belrivik.reddot.droid.data.vo.menu.MenuItemVO;
import de.belrivik.reddot.droid.data.vo.menu.MenuStructVO;
import de.belrivik.reddot.droid.eventbus.EventMenu;

/**
 * Simple FrameLayout, Used for Custom Menu
 */
public class MenuLayout extends FrameLayout {

    private static final String TAG = "MENU_LAYOUT";

    private LinearLayout mItemList;

    public MenuLayout(Context context) {
        super(context);
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In the layout editor preview the view is drawn without building the menu.
        if (isInEditMode()) {
            return;
        }

        final Context context = getContext();

        final LayoutInflater inflater = LayoutInflater.from(context);
        // The list is looked up at attach time, when the children from the XML are in place. A
        // layout without this id makes findViewById return null, and the next line then throws.
        mItemList = (LinearLayout) findViewById(R.id.frag_menu_content_itemlist);
        // Attaching again after a detach would otherwise append a second copy of every row,
        // because the callback below only ever adds views.
        if(mItemList.getChildCount()>0) {
            mItemList.removeAllViews();
        }

        DataRequest.getAsset(context, AssetPath.JSON_MENU, true, new DataCallback<MenuStructVO>(MenuStructVO.class) {
            @Override
            public void successCallback(String url, MenuStructVO menuStruct, AjaxStatus status) {
                for (MenuGroupItemVO group : menuStruct.groups) {
                    // Inflated without a parent, so the layout params of the item XML's root are
                    // dropped, and addView gives the row default ones.
                    ViewGroup groupItemView = (ViewGroup) inflater.inflate(R.layout.compound_menu_group_item, null);
                    ((TextView) groupItemView.findViewById(R.id.menu_group_item_textView)).setText(group.label);
                    mItemList.addView(groupItemView);
                    for (final MenuItemVO item : group.items) {
                        // Hidden items get no row, but their group header is still added, so a
                        // group holding only hidden items shows as a bare header.
                        if (!item.hidden) {
                            ViewGroup menuItemView = (ViewGroup) inflater.inflate(R.layout.compound_menu_item_noicon, null);
                            ((TextView) menuItemView.findViewById(R.id.menu_item_textView)).setText(item.label);
                            menuItemView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // item is final so the listener can capture it, and each row
                                    // posts its own item's id.
                                    EventBus.getDefault().post(new EventMenu(item.id));
                                }
                            });
                            mItemList.addView(menuItemView);
                        }
                    }
                }
            }
        });
    }
}
