/*
 * Turns a mixed list of content value objects into a flat list of RecyclerView rows, and renders
 * each row through a binder chosen by the row's class. The constructor builds the row list once.
 * ContentId maps each row's exact class to a view type index. That index picks the binder in
 * mBinderMap, which creates the holder, binds it and reports the span size. The adapter also holds
 * per-position Bundles and the scroll flag, and hands both to the binder on every bind.
 */
package de.belrivik.reddot.droid.content;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import de.belrivik.reddot.droid.content.holder.AbstractContentDataBinder;
import de.belrivik.reddot.droid.content.holder.AwardBlockDataBinder;
import de.belrivik.reddot.droid.content.holder.DividerDataBinder;
import de.belrivik.reddot.droid.content.holder.GridItemBlockDataBinder;
import de.belrivik.reddot.droid.content.holder.ImageBlockDataBinder;
import de.belrivik.reddot.droid.content.holder.InvalidBlockDataBinder;
import de.belrivik.reddot.droid.content.holder.LargeImageBlockDataBinder;
import de.belrivik.reddot.droid.content.holder.ListItemBlockDataBinder;
import de.belrivik.reddot.droid.content.holder.RouteDetailsItemBlockDataBinder;
import de.belrivik.reddot.droid.content.holder.SlideshowBlockDataBinder;
import de.belrivik.reddot.droid.content.holder.TextBlockDataBinder;
import de.belrivik.reddot.droid.data.vo.BaseVO;
import de.belrivik.reddot.droid.data.vo.content.AwardVO;
import de.belrivik.reddot.droid.data.vo.content.DividerBlockVO;
import de.belrivik.reddot.droid.data.vo.content.GridblockItemVO;
import de.belrivik.reddot.droid.data.vo.content.GridblockVO;
import de.belrivik.reddot.droid.data.vo.content.ImageblockVO;
import de.belrivik.reddot.droid.data.vo.content.InvalidContentVO;
import de.belrivik.reddot.droid.data.vo.content.LargeImageblockVO;
import de.belrivik.reddot.droid.data.vo.content.LinkblockVO;
import de.belrivik.reddot.droid.data.vo.content.ListblockItemVO;
import de.belrivik.reddot.droid.data.vo.content.ListblockVO;
import de.belrivik.reddot.droid.data.vo.content.RouteDetailsBlockVO;
import de.belrivik.reddot.droid.data.vo.content.RouteDetailsItemVO;
import de.belrivik.reddot.droid.data.vo.content.TextblockVO;
import de.belrivik.reddot.droid.data.vo.content.TrackingblockVO;
import de.belrivik.reddot.droid.data.vo.slideshow.SlideshowVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContentAdapter extends RecyclerView.Adapter<AbstractContentDataBinder.ContentViewHolder> {

	private static final String TAG = "REDDOT_CONTENT_ADAPTER";

	/**
	 * Flattened rows, built once in the constructor; a position in this list is the adapter
	 * position, the source of the view type and the stable id.
	 */
	protected ArrayList<Object> mContent = new ArrayList<Object>();

	/**
	 * Bundles keyed by adapter position; one is created on the first bind for binders that need it
	 * and reused on later binds of that position, so state outlives view holder recycling.
	 */
	protected SparseArray<Bundle> mSaveBundles = new SparseArray<Bundle>();

	/**
	 * One binder instance per ContentId, shared by every row of that type; NONE has no entry.
	 */
	protected Map<ContentId, AbstractContentDataBinder> mBinderMap;

	private final int mSpanCount;

	/**
	 * Set by the owning view from its scroll state and passed to every bind.
	 */
	private boolean mScroll;

	public ContentAdapter(ArrayList<Object> content, int spanCount, Context context) {
		mSpanCount = spanCount;
		mBinderMap = new HashMap<ContentId, AbstractContentDataBinder>();
		mBinderMap.put(ContentId.DIVIDER, new DividerDataBinder());
		mBinderMap.put(ContentId.IMAGEBLOCK, new ImageBlockDataBinder());
		mBinderMap.put(ContentId.LARGEIMAGEBLOCK, new LargeImageBlockDataBinder());
		mBinderMap.put(ContentId.AWARDBLOCK, new AwardBlockDataBinder());
		mBinderMap.put(ContentId.TEXTBLOCK, new TextBlockDataBinder());
		mBinderMap.put(ContentId.INVALIDBLOCK, new InvalidBlockDataBinder());
		mBinderMap.put(ContentId.LISTITEMBLOCK, new ListItemBlockDataBinder());
		mBinderMap.put(ContentId.GRIDITEMBLOCK, new GridItemBlockDataBinder());
		mBinderMap.put(ContentId.ROUTEDETAILSITEMBLOCK, new RouteDetailsItemBlockDataBinder());
		mBinderMap.put(ContentId.SLIDESHOWBLOCK, new SlideshowBlockDataBinder(context));

		// Example: a SlideshowVO, a TextblockVO and a ListblockVO with two items become slideshow,
		// divider, text, divider, item, item, then the trailing divider.
		for (int i = 0; i < content.size(); i++) {
			Object contentObject = content.get(i);
			Class contentClass = contentObject.getClass();
			ContentId contentId = ContentId.getByVoClass(contentClass);
			// Link and tracking blocks produce no rows, not even a divider.
			boolean ignore = contentClass.isAssignableFrom(LinkblockVO.class) || contentClass.isAssignableFrom(TrackingblockVO.class);

			if (!ignore) {
				// Every kept object gets a leading divider, except a slideshow that would be the
				// very first row. The divider is added before the type checks, so an object of an
				// unmapped type still leaves a divider behind.
				boolean addDivider =
						!(mContent.size() == 0 && contentClass.isAssignableFrom(SlideshowVO.class));
				if (addDivider) {
					mContent.add(new DividerBlockVO());
				}

				// List and route detail blocks are replaced by their items, and each item becomes
				// its own row.
				if (contentClass.isAssignableFrom(ListblockVO.class)) {
					for (ListblockItemVO item : ((ListblockVO) contentObject).items) {
						mContent.add(item);
					}
				} else if (contentClass.isAssignableFrom(RouteDetailsBlockVO.class)) {
					for (RouteDetailsItemVO item : ((RouteDetailsBlockVO) contentObject).items) {
						mContent.add(item);
					}
				} else if (contentClass.isAssignableFrom(GridblockVO.class)) {
					GridblockVO gridblockVO = (GridblockVO) contentObject;
					for (int g = 0; g < gridblockVO.items.size(); g++) {
						// Inserts a divider at each grid row break. With spanCount 3 and 7 items,
						// dividers go before items 3 and 6. A spanCount of 0 throws
						// ArithmeticException here once a grid has items.
						if (g % spanCount == 0 && g > 0) {
							mContent.add(new DividerBlockVO());
						}
						mContent.add(gridblockVO.items.get(g));
					}
				} else if (contentId != ContentId.NONE) {
					mContent.add(contentObject);
				}
			}

		}

		// add dummy at the end
		mContent.add(new DividerBlockVO());

		// Called inside the constructor, before any observer is registered, because RecyclerView
		// rejects this change once the adapter is observed.
		setHasStableIds(true);

	}

	/**
	 * Stable ids need an id per row; the rows never change after construction, so the position
	 * serves.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setScroll(boolean scroll) {
		mScroll = scroll;
	}

	public boolean isScroll() {
		return mScroll;
	}

	@Override
	public int getItemViewType(int position) {
		// The row's exact class picks the ContentId, whose index is the view type; a subclass of a
		// mapped VO does not match and yields NONE, index -1.
		return ContentId.getByVoClass((Class) mContent.get(position).getClass()).getIndex();
	}

	/**
	 * Used by the grid layout's span lookup; the row's binder decides how many of the mSpanCount
	 * columns the row fills.
	 */
	public int getSpanSize(int position) {
		ContentId contentId = ContentId.getByVoClass((Class) mContent.get(position).getClass());
		return mBinderMap.get(contentId).getSpanSize(mSpanCount);
	}

	@Override
	public AbstractContentDataBinder.ContentViewHolder onCreateViewHolder(
			ViewGroup viewGroup,
			int viewType) {
		// Reverses getItemViewType by turning the index back into the ContentId whose binder
		// inflates the holder.
		ContentId contentId = ContentId.getByIndex(viewType);
		return mBinderMap.get(contentId).createViewHolder(viewGroup);
	}

	@Override
	public void onBindViewHolder(AbstractContentDataBinder.ContentViewHolder holder, int position) {

		ContentId contentId = ContentId.getByIndex(holder.getItemViewType());
		AbstractContentDataBinder contentDataBinder = mBinderMap.get(contentId);

		// Binders that need no bundle still receive whatever is stored for the position, which is
		// null unless a bundle was created there earlier.
		if (contentDataBinder.needsBundle()) {
			if (mSaveBundles.get(position) == null) {
				mSaveBundles.put(position, new Bundle());
			}
		}

		contentDataBinder.bindViewHolder(holder, mContent.get(position), mSaveBundles.get(position), mScroll);
	}

	@Override
	public int getItemCount() {
		return mContent.size();
	}

	/**
	 * Ties each row class to a fixed view type index; both lookups scan values() in declaration
	 * order and fall back to NONE.
	 */
	private enum ContentId {

		NONE(-1, null),
		DIVIDER(0, DividerBlockVO.class),
		IMAGEBLOCK(1, ImageblockVO.class),
		LARGEIMAGEBLOCK(2, LargeImageblockVO.class),
		AWARDBLOCK(3, AwardVO.class),
		TEXTBLOCK(4, TextblockVO.class),
		INVALIDBLOCK(5, InvalidContentVO.class),
		LISTITEMBLOCK(6, ListblockItemVO.class),
		GRIDITEMBLOCK(7, GridblockItemVO.class),
		ROUTEDETAILSITEMBLOCK(8, RouteDetailsItemVO.class),
		SLIDESHOWBLOCK(9, SlideshowVO.class);

		private int mIndex;

		private final Class<? extends BaseVO> mVoClass;

		ContentId(int index, Class<? extends BaseVO> voClass) {
			mIndex = index;
			mVoClass = voClass;
		}

		public static ContentId getByIndex(int index) {
			for (ContentId id : values()) {
				if (id.mIndex == index) {
					return id;
				}
			}

			return NONE;
		}

		public static ContentId getByVoClass(Class<? extends BaseVO> voClass) {
			for (ContentId id : values()) {
				if (id.mVoClass == voClass) {
					return id;
				}
			}

			return NONE;
		}

		public final int getIndex() {
			return mIndex;
		}
	}

}
