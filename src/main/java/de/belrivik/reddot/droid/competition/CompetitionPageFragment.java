/*
 * Shows one category's items in a grid, fed chunk by chunk by DemandDataAdapter. onCreateView
 * reads the category, competition id and page index from the arguments set by newInstance, then
 * attaches the adapter. It links the adapter's listener to a PreloadManager so that loading the
 * first chunk reports success or failure. Item taps open a detail screen chosen by the
 * competition.
 */
package de.belrivik.reddot.droid.competition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.data.vo.competition.CategorieVO;
import de.belrivik.reddot.droid.data.vo.competition.CompetitionItemVO;
import de.belrivik.reddot.droid.intent.IntentManager;
import de.belrivik.reddot.droid.link.LinkType;
import de.belrivik.reddot.droid.preload.PreloadManager;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;

public class CompetitionPageFragment extends RedBaseFragment {

	private final String TAG = "REDDOT_COMPETITION_PAGE_FRAGMENT";

	private static final String KEY_CATEGORIEVO = "key_categorievo";
	private static final String KEY_COMPETITION_ID = "key_competition_id";
	private static final String KEY_INDEX = "key_index";

	@ClearOnDestroyView
	private GridView mGridView;

	@ClearOnDestroyView
	private View mEmptyView;

	@ClearOnDestroyView
	private CategorieVO mCategorieVO;
	private CompetitionId mCompetitionId;
	private int mIndex;

	@ClearOnDestroyView
	private DemandDataAdapter mDemandDataAdapter;

	public static CompetitionPageFragment newInstance(final int index, final CompetitionId competitionId,
			final CategorieVO categorieVO) {

		CompetitionPageFragment frag = new CompetitionPageFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_CATEGORIEVO, categorieVO);
		args.putSerializable(KEY_COMPETITION_ID, competitionId);
		args.putInt(KEY_INDEX, index);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View viewRoot = inflater.inflate(R.layout.frag_competition_page, null);

		// The arguments are read again on each view creation, because mCategorieVO is cleared when
		// the view is destroyed.
		mCategorieVO = (CategorieVO) getArguments().getSerializable(KEY_CATEGORIEVO);
		mCompetitionId = (CompetitionId) getArguments().getSerializable(KEY_COMPETITION_ID);
		mIndex = getArguments().getInt(KEY_INDEX);

		mGridView = (GridView) viewRoot.findViewById(R.id.frag_competition_page_gridView);
		mDemandDataAdapter = new DemandDataAdapter(getActivity(), mCompetitionId, mCategorieVO);
		mGridView.setAdapter(mDemandDataAdapter);

		final PreloadManager preloadManager = new PreloadManager(viewRoot.findViewById(R.id.compound_preload_root)) {
			@Override
			public void loadData() {
				// Requests the chunk at offset 0; the adapter shows no cells until a chunk reports
				// the total.
				mDemandDataAdapter.loadItems(0);
			}
		};

		mDemandDataAdapter.setDemandDataListener(new DemandDataListener() {

			@Override
			public void onDataReceived(final boolean success) {
				// The adapter reports failure only while it holds no items, so a later chunk that
				// fails does not switch the preload display to its failed state.
				if (success) {
					preloadManager.success();
				} else {
					preloadManager.fail();
				}

			}

			@Override
			public void onClick(final CompetitionItemVO vo) {
				// Jury items open a portrait; the other competitions open link details with the
				// link type matching the competition. NONE ignores the tap.
				switch (mCompetitionId) {
				case COMMUNICATION_DESIGN:
					IntentManager.startLinkDetails(getActivity(), LinkType.PROJECT_CD, vo.id);
					break;
				case PRODUCT_DESIGN:
					IntentManager.startLinkDetails(getActivity(), LinkType.PRODUCT_PD, vo.id);
					break;
				case DESIGN_CONCEPTS:
					IntentManager.startLinkDetails(getActivity(), LinkType.CONCEPT_DC, vo.id);
					break;
				case JURY:
					IntentManager.startJuryPortrait(getActivity(), vo.id);
					break;
				case NONE:
					return;
				default:
					break;
				}

			}
		});

		return viewRoot;
	}

}
