/*
 * Sets up a vertical grid list for content pages and fills it through a ContentAdapter. init reads
 * one span count from resources and wires three things with it: a GridLayoutManager whose span
 * sizes come from the current adapter, a scroll listener and an item decoration. setContent builds
 * each adapter from that same count, so layout, decoration and grid row dividers agree on the
 * number of columns.
 */
package de.belrivik.reddot.droid.content;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.content.holder.AbstractContentDataBinder;

import java.util.ArrayList;

public class ContentRecyclerView extends RecyclerView {

	private int mSpanCount;

	public ContentRecyclerView(Context context) {
		super(context);
		init(context);
	}

	public ContentRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ContentRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {

		mSpanCount = getResources().getInteger(R.integer.grid_view_num_rows);

		final GridLayoutManager layoutManager = new GridLayoutManager(context, mSpanCount);
		layoutManager.setOrientation(GridLayoutManager.VERTICAL);
		layoutManager.setSmoothScrollbarEnabled(true);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Assumes the attached adapter is a ContentAdapter; each row's width in columns
				// comes from its binder.
				return ((ContentAdapter) getAdapter()).getSpanSize(position);
			}
		});

		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				ContentAdapter adapter = (ContentAdapter) getAdapter();
				if (adapter != null) {
					// Keeps the adapter's flag in step with scrolling, so binds made during a
					// scroll see it set.
					adapter.setScroll(getScrollState() != SCROLL_STATE_IDLE);

					// Once scrolling stops, each visible holder that is a ContentViewHolder is
					// asked to do its heavy work.
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						int from = layoutManager.findFirstVisibleItemPosition();
						int to = layoutManager.findLastVisibleItemPosition();

						for (int i = from; i <= to; i++) {
							RecyclerView.ViewHolder vh = findViewHolderForLayoutPosition(i);
							if (vh instanceof AbstractContentDataBinder.ContentViewHolder) {
								((AbstractContentDataBinder.ContentViewHolder) vh).doHeavyWork();
							}
						}

					}
				}
			}
		});

		setHasFixedSize(true);
		setLayoutManager(layoutManager);
		addItemDecoration(
				new RecyclerViewItemDecoration(getResources().getDimensionPixelSize(R.dimen.detail_edge_default_padding), mSpanCount));

	}

	public void setContent(ArrayList<Object> content) {
		// Each call replaces the adapter, so the rows and saved bundles start over; the scroll
		// flag starts from the current scroll state.
		ContentAdapter adapter = new ContentAdapter(content, mSpanCount, getContext());
		adapter.setScroll(getScrollState() != SCROLL_STATE_IDLE);
		setAdapter(adapter);
	}
}
