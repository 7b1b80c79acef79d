/*
 * Binds a list-block item into a row of two text views. createViewHolder inflates the row layout
 * and caches both views. bindViewHolder copies the item's label into the title and its copy into
 * the copy view. Both are overwritten on every bind, so a recycled row never keeps old text. The
 * bundle is ignored, and the row keeps the full span from the base getSpanSize.
 */
package de.belrivik.reddot.droid.content.holder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.data.vo.content.ListblockItemVO;

/**
 * Title and copy text only. There is no image, so the scroll flag has nothing to defer.
 */
public class ListItemBlockDataBinder extends AbstractContentDataBinder {
    /**
     * Holds the two text views, so they are looked up once per inflated row rather than on every
     * bind.
     */
    static class DataViewHolder extends AbstractContentDataBinder.ContentViewHolder {
        private final TextView mTitle;
        private final TextView mCopy;

        public DataViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.frag_content_recycler_listblock_item_title);
            mCopy = (TextView) itemView.findViewById(R.id.frag_content_recycler_listblock_item_copy);
        }

        public TextView getTitle() {
            return mTitle;
        }

        public TextView getCopy() {
            return mCopy;
        }
    }

    @Override
    public ContentViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_content_recycler_listblock_item, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public void bindViewHolder(ContentViewHolder holder, Object data, Bundle bundle, boolean scroll) {
        // The data must be a ListblockItemVO, and the holder must come from this binder's
        // createViewHolder, or the casts throw ClassCastException.
        final ListblockItemVO listblockItemVO = (ListblockItemVO) data;
        final DataViewHolder dataViewHolder = (DataViewHolder) holder;
        dataViewHolder.getTitle().setText(listblockItemVO.label);
        dataViewHolder.getCopy().setText(listblockItemVO.copy);
    }
}
