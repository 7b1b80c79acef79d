/*
 * Grid adapter that loads a category's items on demand in chunks of mStepSize. getView asks
 * getItem for each position, and getItem calls loadItems for the chunk containing that position.
 * Each response stores items by server position and sets the total that getCount returns.
 * mVisiblePositions tracks which positions are bound to views, so a response refreshes the grid
 * only when the total changes or a shown cell receives data. Thumbnails are requested through
 * RedQuery with a JSON post body, and the request waits while shouldDelay returns true.
 */
package de.belrivik.reddot.droid.competition;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.RedQuery;
import de.belrivik.reddot.droid.data.body.ImageConfigPostBody;
import de.belrivik.reddot.droid.data.vo.FailureVO;
import de.belrivik.reddot.droid.data.vo.competition.CategorieVO;
import de.belrivik.reddot.droid.data.vo.competition.CompetitionItemVO;
import de.belrivik.reddot.droid.data.vo.competition.CompetitionItemsVO;
import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.util.Helper;

import java.util.ArrayList;

public class DemandDataAdapter extends BaseAdapter {

	private final static String TAG = "REDDOT_DEMANDLISTADAPTER";

	private final Context mContext;
	private final CompetitionId mCompetitionId;
	private final CategorieVO mCategorieVO;
	/**
	 * Keyed by server position rather than arrival order, so chunks may arrive out of order or
	 * leave gaps.
	 */
	private SparseArray<Object> mItems;
	/**
	 * Chunk start offsets already requested; an offset is requested again only after its request
	 * fails.
	 */
	private final ArrayList<Integer> mRequestedOffsets;
	private final ArrayList<Integer> mVisiblePositions;
	private final LayoutInflater mInflater;
	/**
	 * Stays zero until the first successful chunk, so the grid is empty until then.
	 */
	private int mTotalCount = 0;
	private int mStepSize = 20;

	private final int mColorAwardBest;
	private final int mColorAwardNormal;
	private final RedQuery mRedQuery;
	private final int mThumbSize;
	private final int mDefaultPadding;
	private final TheDevice mTheDevice;
	private DemandDataListener mDemandDataListener;

	public DemandDataAdapter(final Context context, final CompetitionId competitionId, final CategorieVO categorieVO) {
		mContext = context;
		mCompetitionId = competitionId;
		mCategorieVO = categorieVO;
		mItems = new SparseArray<Object>();
		mRequestedOffsets = new ArrayList<Integer>();
		mVisiblePositions = new ArrayList<Integer>();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mColorAwardBest = mContext.getResources().getColor(R.color.font_gridtile_award_best);
		mColorAwardNormal = mContext.getResources().getColor(R.color.font_gridtile_award_normal);
		mRedQuery = new RedQuery(context);
		mThumbSize = context.getResources().getDimensionPixelSize(R.dimen.grid_thumb_size);
		mDefaultPadding = Helper.dipsToPixels(context.getResources(), 4);
		mTheDevice = TheDevice.getInstance(context);
	}

	@Override
	public int getCount() {
		return mTotalCount;
	}

	@Override
	public Object getItem(final int position) {
		// Integer division rounds down to the chunk start: position 45 gives 45 / 20 * 20 = 40.
		int desiredOffset = position / mStepSize * mStepSize;
		loadItems(desiredOffset);
		// Items are keyed by their server position, so a chunk that arrived before an earlier one
		// still fills its own cells.
		return mItems.get(position, null);
	}

	protected void loadItems(final int desiredOffset) {
		if (!mRequestedOffsets.contains(desiredOffset)) {
			mRequestedOffsets.add(desiredOffset);

			DataRequest.getCategoryPage(mContext, mCompetitionId, mCategorieVO.id, mStepSize, desiredOffset,
					new DataCallback<CompetitionItemsVO>(CompetitionItemsVO.class) {
						@Override
						public void successCallback(final String url, final CompetitionItemsVO object, final AjaxStatus status) {

							// Once any item in the chunk matches a bound position, the flag stays
							// true for the rest of the loop.
							boolean isCurrentlyUsed = false;
							for (CompetitionItemVO item : object.items) {
								mItems.put(item.position, item);
								if (isCurrentlyUsed || mVisiblePositions.contains(item.position)) {
									isCurrentlyUsed = true;
								} else {
									isCurrentlyUsed = false;
								}
							}
							// Chunks that only fill off-screen cells, with an unchanged total, do
							// not trigger a redraw.
							if (mTotalCount != object.total || isCurrentlyUsed) {
								mTotalCount = object.total;
								notifyDataSetChanged();
							}
							if (mDemandDataListener != null)
								mDemandDataListener.onDataReceived(true);
						}

						@Override
						public void failureCallback(final String url, final FailureVO failure, final AjaxStatus status) {
							// Only a failure with nothing loaded yet is reported.
							if (mDemandDataListener != null && mItems.size() == 0)
								mDemandDataListener.onDataReceived(false);

							// remove the offset value (not the index) so the chunk can be requested again
							mRequestedOffsets.remove(Integer.valueOf(desiredOffset));
						};
					});
		}
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	public void setDemandDataListener(final DemandDataListener demandDataListener) {
		mDemandDataListener = demandDataListener;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View returnView = convertView;
		ViewHolder holder;
		if (returnView == null) {
			returnView = mInflater.inflate(R.layout.compound_competition_grid_tile, parent, false);
			returnView.setOnClickListener(mItemClickHandler);
			holder = new ViewHolder();
			holder.labelTextView = (TextView) returnView.findViewById(R.id.thumbText);
			holder.labelTextView.setPadding(mDefaultPadding, mDefaultPadding, mDefaultPadding, mDefaultPadding);
			holder.awardTextView = (TextView) returnView.findViewById(R.id.awardText);
			holder.imageView = (ImageView) returnView.findViewById(R.id.tileThumb);
			returnView.setTag(holder);
		} else {
			holder = (ViewHolder) returnView.getTag();
		}

		// A new view has position -1, so removing it from the visible list does nothing.
		final int hiddenPosition = holder.position;

		// The cast selects remove(Object) rather than remove(int index), so the position value is
		// removed.
		mVisiblePositions.remove((Integer) hiddenPosition);

		// When a view is recycled for another position, this aborts the pending image and resets
		// the label, award and image state. Rebinding the same position keeps that state, so a
		// loaded image is not fetched again.
		boolean isNewlyApplied = holder.position != position;
		if (isNewlyApplied) {
			if (holder.bitmapCallback != null)
				holder.bitmapCallback.abort();
			holder.imageView.setImageDrawable(null);

			holder.labelTextView.setVisibility(View.INVISIBLE);
			holder.labelTextView.setPadding(mDefaultPadding, mDefaultPadding, mDefaultPadding, mDefaultPadding);
			holder.awardTextView.setVisibility(View.GONE);
			holder.imageLoaded = false;
			holder.postBody = null;
			holder.imageUrl = null;
		}
		holder.position = position;

		mVisiblePositions.add(position);

		// Null until the item's chunk arrives; the cell stays blank until notifyDataSetChanged
		// binds it again.
		CompetitionItemVO vo = (CompetitionItemVO) getItem(position);
		holder.vo = vo;

		if (vo != null) {

			if (!holder.imageLoaded) {

				if (holder.postBody == null) {
					holder.postBody = new ImageConfigPostBody(mTheDevice, mThumbSize, mThumbSize, true, vo.image);
					holder.imageUrl = holder.postBody.getCacheableURL();
				}

				if (holder.labelTextView.getVisibility() == View.INVISIBLE) {
					holder.labelTextView.setText(vo.label);
					holder.labelTextView.setVisibility(View.VISIBLE);
				}

				// With an award shown, the label's bottom padding is dropped so the award text
				// sits directly beneath it.
				if (vo.award.length() > 0) {
					holder.labelTextView.setPadding(mDefaultPadding, mDefaultPadding, mDefaultPadding, 0);
					holder.awardTextView.setText(vo.award);
					holder.awardTextView.setVisibility(View.VISIBLE);
				}

				// When loading is delayed, imageLoaded stays false so a later getView tries again.
				if (!mRedQuery.shouldDelay(position, returnView, parent, holder.imageUrl)) {
					holder.imageLoaded = true;
					Bitmap cachedThumb = mRedQuery.getCachedImage(holder.imageUrl);
					if (cachedThumb != null) {
						mRedQuery.id(holder.imageView).image(cachedThumb);
					} else {
						holder.bitmapCallback = new BitmapAjaxCallback() {
							@Override
							protected void callback(final String url, final ImageView iv, final Bitmap bitmap, final AjaxStatus status) {
								iv.setImageBitmap(bitmap);
							}
						};

						// The callback is kept in the holder so recycling the view can abort it.
						mRedQuery.id(holder.imageView).postJson(holder.postBody.getJson()).image(holder.imageUrl, false, true, 0, 0, holder.bitmapCallback);
					}
				}
			}
		}

		return returnView;
	}

	/**
	 * Taps on cells whose data has not arrived yet are ignored.
	 */
	private View.OnClickListener mItemClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(final View thumbView) {
			ViewHolder holder = (ViewHolder) thumbView.getTag();
			if (mDemandDataListener != null && holder.vo != null)
				mDemandDataListener.onClick(holder.vo);
		}
	};

	/**
	 * Holds one grid tile's views and the state of its current binding, so getView can tell a
	 * rebind of the same position from a recycle.
	 */
	private class ViewHolder {
		public TextView labelTextView;
		public TextView awardTextView;
		public ImageView imageView;
		public ImageConfigPostBody postBody;
		public CompetitionItemVO vo;
		/**
		 * -1 marks a view that has never been bound.
		 */
		public int position = -1;
		public BitmapAjaxCallback bitmapCallback;
		public boolean imageLoaded = false;
		public String imageUrl = null;
	}

	private void printVisiblePositions() {
		StringBuilder sb = new StringBuilder();
		sb.append("Visible Positions:");
		for (int position : mVisiblePositions) {
			sb.append(position);
			sb.append(" , ");
		}
		sb.append("\n");
	}
}
