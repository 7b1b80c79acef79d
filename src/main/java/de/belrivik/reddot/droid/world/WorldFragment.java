/*
 * Shows a rotatable world of items with a teaser panel beneath it. loadWorldData clears the
 * WorldView, shows a progress bar and fetches the world through DataRequest. On success it
 * reorders the items, hands them to the WorldView and fades the teaser in; on failure it shows a
 * retry button. The fragment registers itself as the WorldView's listener. Index changes update
 * the slice indicator and teaser text, while a selection or a tap on the teaser opens the matching
 * item. The global rotation is written to the snapshot bundle and restored, before a reload, in
 * restoreSaveState.
 */
package de.belrivik.reddot.droid.world;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.vo.FailureVO;
import de.belrivik.reddot.droid.data.vo.world.WorldItemVO;
import de.belrivik.reddot.droid.data.vo.world.WorldVO;
import de.belrivik.reddot.droid.intent.IntentManager;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;

import java.util.ArrayList;

public class WorldFragment extends RedBaseFragment implements WorldUpdateListener {

	private final String TAG = "REDDOT_WORLD_FRAGMENT";
	/**
	 * Bundle key under which the WorldView's global rotation offset is saved and restored.
	 */
	private static final String KEY_GLOBALROTATIONOFFSET = "key_globalRotationOffset";

	// ui
	@ClearOnDestroyView
	private Button mRetryBtn;
	@ClearOnDestroyView
	private ProgressBar mProgressbar;
	@ClearOnDestroyView
	private SliceIndicator mSliceIndicator;
	@ClearOnDestroyView
	private WorldView mWorld;
	@ClearOnDestroyView
	private TextView mTeaserSubline;
	@ClearOnDestroyView
	private TextView mTeaserCopy;
	@ClearOnDestroyView
	private LinearLayout mTeaserLayout;

	// vars
	@ClearOnDestroyView
	private ArrayList<WorldItemVO> mWorldItems;

	// Fragment pattern: creates the fragment with empty arguments.
	public static WorldFragment newInstance() {
		final WorldFragment fragment = new WorldFragment();
		final Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// find root view
		final View viewRoot = inflater.inflate(R.layout.frag_world, null);

		// find ui views
		mWorld = (WorldView) viewRoot.findViewById(R.id.frag_world_view);
		mTeaserSubline = (TextView) viewRoot.findViewById(R.id.frag_world_teaser_subline);
		mTeaserCopy = (TextView) viewRoot.findViewById(R.id.frag_world_teaser_copy);
		mProgressbar = (ProgressBar) viewRoot.findViewById(R.id.frag_world_progressBar);
		mRetryBtn = (Button) viewRoot.findViewById(R.id.frag_world_retry);

		mTeaserLayout = (LinearLayout) viewRoot.findViewById(R.id.frag_world_teaser_layout);
		// Looked up inside the teaser layout, so it hides and fades together with the teaser.
		mSliceIndicator = (SliceIndicator) mTeaserLayout.findViewById(R.id.frag_world_slice_indicator);

		// attach event handlers
		mTeaserLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleMore();
			}
		});

		// attach event handlers
		mRetryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadWorldData();
			}
		});

		// Routes the world's selection and index events to onItemSelect and onIndexChangeEvent
		// below.
		mWorld.addEventListener(this);

		return viewRoot;
	}

	@Override
	protected void restoreSaveState(Bundle savedInstanceState) {
		super.restoreSaveState(savedInstanceState);
		// Falls back to 0 when no offset was saved. The rotation is set before loadWorldData
		// resets and reloads the items.
		final double globalRotation = savedInstanceState.getDouble(KEY_GLOBALROTATIONOFFSET, 0);
		mWorld.setGlobalRotation(globalRotation);

		loadWorldData();
	}

	private void handleMore() {
		// A tap on the teaser opens whichever item the world currently has selected, using the
		// same bounds-checked path as a direct selection.
		final int index = mWorld.getSelectedIndex();
		onItemSelect(index);
	}

	// ============================
	// HTTP HANDLING
	// ============================

	/** fetch the world data from the server **/
	private void loadWorldData() {
		// Clears old items first. The teaser's alpha is set to 0 so the fade-in after success
		// starts from fully transparent.
		mWorld.resetItems();

		mTeaserLayout.setVisibility(View.GONE);
		ViewHelper.setAlpha(mTeaserLayout, 0.0f);
		mRetryBtn.setVisibility(View.GONE);
		mProgressbar.setVisibility(View.VISIBLE);
		DataRequest.getWorld(getActivity(), new DataCallback<WorldVO>(WorldVO.class) {

			@Override
			public void successCallback(String url, WorldVO object, AjaxStatus status) {
				// Keeps the response's own list, so the rotation below changes object.items in
				// place.
				mWorldItems = object.items;

				// rotate the list so the last item comes first
				if (mWorldItems.size() > 1) {
					WorldItemVO tmpLastItem = mWorldItems.get(mWorldItems.size() - 1);
					for (int i = mWorldItems.size() - 2; i >= 0; i--) {
						mWorldItems.remove(i + 1);
						mWorldItems.add(i + 1, mWorldItems.get(i));
					}
					mWorldItems.remove(0);
					mWorldItems.add(0, tmpLastItem);
				}

				mWorld.setItems(mWorldItems);
				mProgressbar.setVisibility(View.GONE);
				mTeaserLayout.setVisibility(View.VISIBLE);

				// Fades the teaser to fully opaque over 1000 ms.
				ViewPropertyAnimator.animate(mTeaserLayout).setDuration(1000).alpha(1);
			}

			@Override
			public void failureCallback(String url, FailureVO failure, AjaxStatus status) {
				// Only the spinner is swapped for the retry button; the teaser stays hidden until
				// a retry succeeds.
				mProgressbar.setVisibility(View.GONE);
				mRetryBtn.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected Bundle saveSnapshotBundle() {
		final Bundle outState = super.saveSnapshotBundle();
		// When mWorld is null no offset is stored, and restoreSaveState then falls back to 0.
		if (mWorld != null) {
			outState.putDouble(KEY_GLOBALROTATIONOFFSET, mWorld.getGlobalRotationOffset());
		}
		return outState;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mWorld != null) {
			// Keeps the WorldView in step with the fragment's resume and pause; both are skipped
			// while mWorld is null.
			mWorld.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mWorld != null) {
			mWorld.pause();
		}
	}

	// ============================
	// WORLD EVENTS
	// ============================

	@Override
	public void onItemSelect(int index) {
		// Ignores selections made before the items arrive or with an index outside the list.
		if (mWorldItems == null || index > mWorldItems.size() - 1 || index < 0)
			return;

		final WorldItemVO vo = mWorldItems.get(index);
		IntentManager.startWorldItem(getActivity(), vo);

		new StringBuilder("Load more for WorldItem: ").append(vo.label);
	}

	@Override
	public void onIndexChangeEvent(int index, int sliceCount) {
		// Index events that come before the items arrive, or that point past the list's end, leave
		// the teaser unchanged.
		if (mWorldItems == null || index > mWorldItems.size() - 1)
			return;

		mSliceIndicator.setSlice(index, sliceCount);
		final WorldItemVO item = mWorldItems.get(index);
		mTeaserSubline.setText(item.teaserheadline);

		String teaserText = item.teaser;
		// The text that is measured, and shown when it fits, is capped at 350 characters.
		if (teaserText.length() > 350) {
			teaserText = teaserText.substring(0, 350);
		}

		String moreText = getString(R.string.more);
		String teaserTextAndMore = teaserText + " " + moreText;

		final Rect bounds = new Rect();
		mTeaserCopy.getPaint().getTextBounds(teaserTextAndMore, 0, teaserTextAndMore.length(), bounds);
		// Estimated line count: measured single-line width of teaser plus "more", divided by the
		// view width and rounded up. A view not laid out yet has no width and cuts nothing.
		int lines = mTeaserCopy.getWidth() > 0 ? (int) Math.ceil((float) bounds.width() / mTeaserCopy.getWidth()) : 0;

		// Maximum number of teaser lines, as reported by the WorldView.
		int teaserLineCount = mWorld.getTeaserLineCount();
		Spanned htmlText;

		// The full teaser is set before the layout is read below, and the final text replaces it
		// in either branch.
		mTeaserCopy.setText(item.teaser);

		int reddotRed = getResources().getColor(R.color.reddot_red);
		// Drops the alpha byte and prints the RGB part as six hex digits for the HTML font tag;
		// for example, 0xFF123456 becomes #123456.
		String reddotRedhexColor = String.format("#%06X", (0xFFFFFF & reddotRed));

		// Example: a 1000 px measurement in a 300 px wide view gives ceil(3.33) = 4 lines. With a
		// limit of 3, the teaser is cut at the end of line index 2.
		if (lines > teaserLineCount) {
			// cut the teaser at the end of the last visible line
			int lineEndIndex = mTeaserCopy.getLayout().getLineEnd(teaserLineCount - 1);
			// Keeps the teaser up to eight characters before that line end, then appends an
			// ellipsis and the more label in red.
			htmlText = Html.fromHtml(item.teaser.subSequence(0, lineEndIndex - 8) + "... <font color='" + reddotRedhexColor + "'>" + moreText + "</font>");
			mTeaserCopy.setText(htmlText);
		} else {
			// Text that fits is shown whole, capped at 350 characters, followed by the ellipsis
			// and the red more label.
			htmlText = Html.fromHtml(teaserText + "... <font color='" + reddotRedhexColor + "'>" + moreText + "</font>");
			mTeaserCopy.setText(htmlText);
		}
	}
}
