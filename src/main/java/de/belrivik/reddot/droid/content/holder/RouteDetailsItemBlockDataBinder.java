/*
 * Binds a route-details item as a pin-list row with a label, a sublabel and a marker icon.
 * createViewHolder inflates the row and caches its root, both text views and the icon view.
 * bindViewHolder fills the texts, then picks the icon: the item's own marker if it has one,
 * otherwise the drawable of the item's group. It also attaches a click listener to the cached root
 * view rather than to itemView. The bundle and scroll flag are not used.
 */
package de.belrivik.reddot.droid.content.holder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.data.vo.content.RouteDetailsItemVO;
import de.belrivik.reddot.droid.maps.MarkerIcon;

public class RouteDetailsItemBlockDataBinder extends AbstractContentDataBinder {
    static class DataViewHolder extends AbstractContentDataBinder.ContentViewHolder {
        /**
         * The root view found by id, not itemView, is what receives the click listener in
         * bindViewHolder.
         */
        private final ViewGroup mRoot;
        private final TextView mLabel;
        private final TextView mSublabel;
        private final ImageView mIcon;

        public DataViewHolder(View itemView) {
            super(itemView);
            mRoot = (ViewGroup) itemView.findViewById(R.id.compound_pinlist_item_root);
            mLabel = (TextView) itemView.findViewById(R.id.compound_pinlist_item_label);
            mSublabel = (TextView) itemView.findViewById(R.id.compound_pinlist_item_sublabel);
            mIcon = (ImageView) itemView.findViewById(R.id.compound_pinlist_item_icon);
        }

        public ViewGroup getRoot() {
            return mRoot;
        }

        public TextView getLabel() {
            return mLabel;
        }

        public TextView getSublabel() {
            return mSublabel;
        }

        public ImageView getIcon() {
            return mIcon;
        }
    }

    @Override
    public ContentViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.compound_pinlist_item, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public void bindViewHolder(ContentViewHolder holder, Object data, Bundle bundle, boolean scroll) {
        // The data must be a RouteDetailsItemVO, and the holder must come from this binder's
        // createViewHolder, or the casts throw ClassCastException.
        final RouteDetailsItemVO routeDetailsItemVO = (RouteDetailsItemVO) data;
        final DataViewHolder dataViewHolder = (DataViewHolder) holder;
        dataViewHolder.getLabel().setText(routeDetailsItemVO.label);
        dataViewHolder.getSublabel().setText(routeDetailsItemVO.sublabel);
        // A marker icon of NONE falls back to the group's drawable. For example, an item without
        // its own marker shows the icon of its group, so group must be non-null in that case.
        if (routeDetailsItemVO.icon != MarkerIcon.NONE) {
            dataViewHolder.getIcon().setImageResource(routeDetailsItemVO.icon.getDrawable());
        } else {
            dataViewHolder.getIcon().setImageResource(routeDetailsItemVO.group.getDrawable());
        }
        // The listener is set on every bind, so a recycled row's root refers to the item it
        // currently shows.
        dataViewHolder.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeDetailsItemVO.toString();
            }
        });
    }
}
