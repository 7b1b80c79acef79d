/*
 * Shared shape for one search result: id, labels, marker group and icon, and a position, plus a
 * hook that binds the item into a list row.
 */
package de.belrivik.reddot.droid.data.vo.map;

import android.content.Context;

import de.belrivik.reddot.droid.data.vo.BaseVO;
import de.belrivik.reddot.droid.maps.MarkerGroup;
import de.belrivik.reddot.droid.maps.MarkerIcon;
import de.belrivik.reddot.droid.selection.holder.PinViewHolder;

public abstract class BaseSearchItemVO extends BaseVO {
    public int id;
    public String label;
    public String sublabel;
    public MarkerGroup group;
    public MarkerIcon icon;
    public int position;

    /**
     * In the two subclasses shown, this sets the row's custom text, and when isSelectable is false
     * it also makes a tap open the item's detail link.
     */
    public abstract void fillHolder(Context context, PinViewHolder holder, boolean isSelectable);
}
