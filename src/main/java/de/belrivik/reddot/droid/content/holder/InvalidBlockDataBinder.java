/*
 * Shows a content item of type InvalidContentVO as three text lines: its type, the text of its
 * exception and its invalid data. createViewHolder caches the three text views, and bindViewHolder
 * fills them on each bind, so a recycled holder is fully overwritten. The bundle and scroll flag
 * are not used, and there is no image or click handling.
 */
package de.belrivik.reddot.droid.content.holder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.data.vo.content.InvalidContentVO;

public class InvalidBlockDataBinder extends AbstractContentDataBinder {
    static class DataViewHolder extends AbstractContentDataBinder.ContentViewHolder {
        private final TextView mType;
        private final TextView mStack;
        private final TextView mData;

        public DataViewHolder(View itemView) {
            super(itemView);
            mType = (TextView) itemView.findViewById(R.id.frag_content_invalidblock_type);
            mStack = (TextView) itemView.findViewById(R.id.frag_content_invalidblock_stack);
            mData = (TextView) itemView.findViewById(R.id.frag_content_invalidblock_data);
        }

        public TextView getType() {
            return mType;
        }

        public TextView getStack() {
            return mStack;
        }

        public TextView getData() {
            return mData;
        }
    }

    @Override
    public ContentViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_content_invalidblock, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public void bindViewHolder(ContentViewHolder holder, Object data, Bundle bundle, boolean scroll) {
        // The data must be an InvalidContentVO, and the holder must be this binder's
        // DataViewHolder, or the casts throw ClassCastException.
        final InvalidContentVO invalidContentVO = (InvalidContentVO) data;
        final DataViewHolder dataViewHolder = (DataViewHolder) holder;

        // Apply the data to the views
        dataViewHolder.getType().setText(invalidContentVO.type);
        // The exception field must be non-null here. The text shown is whatever its toString
        // returns.
        dataViewHolder.getStack().setText(invalidContentVO.exception.toString());
        dataViewHolder.getData().setText(invalidContentVO.invalidData);
    }
}
