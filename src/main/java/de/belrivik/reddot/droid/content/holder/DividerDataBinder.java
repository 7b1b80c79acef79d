/*
 * Supplies a plain divider row whose holder caches no views, so binding has nothing to do, and the
 * row keeps the full span from the base getSpanSize.
 */
package de.belrivik.reddot.droid.content.holder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.belrivik.reddot.droid.R;

public class DividerDataBinder extends AbstractContentDataBinder {
    static class DataViewHolder extends AbstractContentDataBinder.ContentViewHolder {
        public DataViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public ContentViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_content_divider, parent, false);
        return new DataViewHolder(view);
    }

    /**
     * The divider shows the same thing for every item, so data, bundle and scroll flag are all
     * ignored.
     */
    @Override
    public void bindViewHolder(ContentViewHolder holder, Object data, Bundle bundle, boolean scroll) {
    }
}
