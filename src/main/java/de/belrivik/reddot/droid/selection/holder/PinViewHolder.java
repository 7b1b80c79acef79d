/*
 * Holds one row of a RecyclerView pin list: the constructor looks up the row's root, three text
 * views and an icon once, and the getters hand back those same references, so an adapter can fill
 * the row on every bind without searching the view tree again.
 */
package de.belrivik.reddot.droid.selection.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivik.reddot.droid.R;

public class PinViewHolder extends RecyclerView.ViewHolder {

    private View mRootView;
    private TextView mLabelTextView;
    private TextView mRegionTextView;
    private TextView mCustomTextView;
    private ImageView mPinIconView;

    public PinViewHolder(View itemView) {
        super(itemView);

        // Each lookup returns null if the inflated row layout lacks that id, and the casts below
        // throw if an id belongs to a view of another type.
        mRootView = itemView.findViewById(R.id.compound_pinlist_item_root);
        mLabelTextView = (TextView) itemView.findViewById(R.id.compound_pinlist_item_label);
        mRegionTextView = (TextView) itemView.findViewById(R.id.compound_pinlist_item_sublabel);
        mCustomTextView = (TextView) itemView.findViewById(R.id.compound_pinlist_item_custom);
        mPinIconView = (ImageView) itemView.findViewById(R.id.compound_pinlist_item_icon);
    }

    public View getRootView() {
        return mRootView;
    }

    public TextView getLabelTextView() {
        return mLabelTextView;
    }

    public TextView getRegionTextView() {
        return mRegionTextView;
    }

    public TextView getCustomTextView() {
        return mCustomTextView;
    }

    public ImageView getPinIconView() {
        return mPinIconView;
    }
}
