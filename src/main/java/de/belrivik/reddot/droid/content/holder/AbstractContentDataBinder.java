package de.belrivik.reddot.droid.content.holder;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * This class provides a view holder for the content, to enable lazy loading. The general use case is:
 * - Bind the data to the view w/o loading anything yet (onBindViewHolder / bindViewHolder())
 * - Set a heavy work listener
 * - As soon as heavy work is allowed, it is carried out (doHeavyWork)
 */
public abstract class AbstractContentDataBinder {
    /**
     * View holder which can defer heavy work until doHeavyWork is called
     */
    public abstract static class ContentViewHolder extends RecyclerView.ViewHolder {
        public ContentViewHolder(View itemView) {
            super(itemView);
        }

        public void removeHeavyWorkListener() {
            mHeavyWorkListener = null;
        }

        public void setHeavyWorkListener(HeavyWorkListener listener) {
            mHeavyWorkListener = listener;
        }

        /**
         * Runs the pending listener at most once: it is cleared after running, so repeated calls
         * do nothing until a new listener is set. This does nothing when no listener is set.
         */
        public void doHeavyWork() {
            if (mHeavyWorkListener != null) {
                mHeavyWorkListener.run();
                removeHeavyWorkListener();
            }
        }

        /**
         * Listener interface with which heavy work can be shifted from onBindViewHolder or used to prevent
         * heavy work while scrolling
         */
        public interface HeavyWorkListener {
            void run();
        }

        HeavyWorkListener mHeavyWorkListener;
    }

    /**
     * Inflates the item layout. The returned holder is the one later passed to bindViewHolder.
     */
    public abstract ContentViewHolder createViewHolder(ViewGroup parent);
    /**
     * scroll is true while the list is moving; binders that use it then defer their heavy work.
     */
    public abstract void bindViewHolder(ContentViewHolder holder, Object data, Bundle bundle, boolean scroll);
    /**
     * By default the item fills every span of a row, e.g. all 3 when maxSpanSize is 3.
     */
    public int getSpanSize(int maxSpanSize) {
        return maxSpanSize;
    }
    /**
     * Defaults to false; binders that use the Bundle argument override this.
     */
    public boolean needsBundle() { return false; }
}
