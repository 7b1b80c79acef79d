/*
 * Adds horizontal padding around single-column grid cells so that gaps between and beside columns
 * stay even. With space 16 and three columns, the left/right offsets run 16/8, 8/8 and 8/16.
 */
package de.belrivik.reddot.droid.content;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

	private int mSpace = 0;

	private final int mSpanCount;

	public RecyclerViewItemDecoration(int space, int spanCount) {
		mSpace = space;
		mSpanCount = spanCount;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		final int childIndex = parent.getChildPosition(view);
		parent.getAdapter();
		final GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
		final int spanIndex = gridLayoutManager.getSpanSizeLookup().getSpanIndex(childIndex, mSpanCount);

		// Rows spanning more than one column get no horizontal offset.
		if (gridLayoutManager.getSpanSizeLookup().getSpanSize(childIndex) == 1) {
			outRect.left = mSpace / 2;
			outRect.right = mSpace / 2;

			// Edge columns get a full space on their outer side and half on the inner side, so two
			// neighbours add up to one full space between them.
			if (spanIndex == 0) {
				outRect.left += mSpace / 2;
			} else if (spanIndex == mSpanCount - 1) {
				outRect.right += mSpace / 2;
			}
		}

	}
}
