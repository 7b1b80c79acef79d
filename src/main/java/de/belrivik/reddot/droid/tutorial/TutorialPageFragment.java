/*
 * Shows one tutorial page from the TutorialVO that newInstance puts in the arguments. The copy
 * text is set directly. The image request waits for the image view's global layout, so its real
 * size is known. The image is then requested as a square of the larger side, and the progress view
 * is hidden when the bitmap callback fires.
 */
package de.belrivik.reddot.droid.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.vo.tutorial.TutorialVO;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;
import de.belrivik.reddot.droid.util.RedGlobalLayoutListener;

public class TutorialPageFragment extends RedBaseFragment {

	private static final String KEY_TUTORIAL = "key_tutorial";
	@ClearOnDestroyView
	private TutorialVO mTutorialVO;
	private static final String KEY_INDEX = "key_index";
	private int mIndex;

	private final String TAG = "REDDOT_TUTORIAL_PAGE_FRAGMENT";

	public static TutorialPageFragment newInstance(final TutorialVO tutorialVO) {
		final TutorialPageFragment fragment = new TutorialPageFragment();
		final Bundle args = new Bundle();
		args.putSerializable(KEY_TUTORIAL, tutorialVO);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View viewRoot = inflater.inflate(R.layout.frag_tutorials_page, null);
		final ImageView imageView = (ImageView) viewRoot.findViewById(R.id.frag_tutorials_page_image);
		final View progressView = viewRoot.findViewById(R.id.frag_tutorials_page_progressBar);
		final TextView copyView = (TextView) viewRoot.findViewById(R.id.frag_tutorials_page_text);
		// Arguments come from newInstance; a missing tutorial entry would make mTutorialVO null
		// and fail at setText.
		mTutorialVO = (TutorialVO) getArguments().getSerializable(KEY_TUTORIAL);
		mIndex = getArguments().getInt(KEY_INDEX);
		copyView.setText(mTutorialVO.copy);
		new RedGlobalLayoutListener(imageView) {
			@Override
			public void onGlobalLayout() {
				super.onGlobalLayout();
				// The listener is dismissed first so later layout passes do not trigger more image
				// requests.
				dismissListener();
				// Uses the larger side for both bounds; a 720 by 400 view requests 720 by 720.
				final int size = Math.max(imageView.getWidth(), imageView.getHeight());
				DataRequest.getImage(imageView, mTutorialVO.image, false, true, size, size, false, new BitmapAjaxCallback(){
					protected void callback(final String url, final ImageView iv, final android.graphics.Bitmap bm, final AjaxStatus status) {
						// The progress view is hidden whatever the status, and the returned bitmap
						// is set as is.
						progressView.setVisibility(View.GONE);
						iv.setImageBitmap(bm);
					};
				});
			}
		};
		return viewRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
