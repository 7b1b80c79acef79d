/*
 * Shows search results for one competition in an expandable list, fed by a SearchfieldCompound
 * whose term changes each start a new DataRequest search. A successful response replaces the
 * list's adapter, and a tap on a result posts an EventLink.TypedLink on the default EventBus with
 * the item id and its group type. The competition id, term and last result come from the arguments
 * on first creation or from the saved state afterwards. The search field's visibility follows the
 * fragment's menu visibility; a show request that arrives before the view exists is held in a flag
 * and carried out in onResume.
 */
package de.belrivik.reddot.droid.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.androidquery.callback.AjaxStatus;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.competition.CompetitionId;
import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.vo.FailureVO;
import de.belrivik.reddot.droid.data.vo.search.SearchResultGroupItemVO;
import de.belrivik.reddot.droid.data.vo.search.SearchResultGroupVO;
import de.belrivik.reddot.droid.data.vo.search.SearchResultVO;
import de.belrivik.reddot.droid.eventbus.EventLink;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;

public class SearchResultFragment extends RedBaseFragment {

    private static final String KEY_COMPETITION_ID = "key_preloadtype";
    private static final String KEY_SEARCHTERM = "key_searchterm";
    private static final String KEY_SEARCHRESULT_VO = "key_search_result_vo";
    private final String TAG = "REDDOT_SEARCH_RESULT_FRAGMENT";
    private CompetitionId mCompetitionId;
    private String mSearchTerm;
    /**
     * Set when the menu becomes visible before the search field exists; cleared when the field is
     * hidden or once onResume has used it.
     */
    private boolean mShowInputOnCreate = false;
    @ClearOnDestroyView
    private ExpandableListView mListView;
    @ClearOnDestroyView
    private View mPreloadRoot;
    @ClearOnDestroyView
    private SearchResultVO mSearchResultVO;
    @ClearOnDestroyView
    private SearchfieldCompound mSearchfield;
    @ClearOnDestroyView
    private SearchResultListAdapter mAdapter;
    @ClearOnDestroyView
    private DataCallback<SearchResultVO> mCurrentCallback;
    /**
     * The search field calls this for each text change, for Enter and for the clear button, so a
     * new request starts on every keystroke.
     */
    private SearchfieldCompound.OnTermChangeListener searchListener = new SearchfieldCompound.OnTermChangeListener() {
        @Override
        public void onTermChange(String searchTerm) {
            // The previous callback is aborted before it is replaced, so mCurrentCallback only
            // ever refers to the request for the latest term.
            if (mCurrentCallback != null) mCurrentCallback.abort();

            // Show preloader
            mPreloadRoot.setVisibility(View.VISIBLE);

            // Both outcomes hide the preloader. A failure leaves the previous results in the list.
            mCurrentCallback = new DataCallback<SearchResultVO>(SearchResultVO.class) {
                @Override
                public void successCallback(String url, SearchResultVO searchResultVO, AjaxStatus status) {
                    // A null result is ignored by setSearchResultData, so the list keeps its last
                    // content.
                    setSearchResultData(searchResultVO);
                    mPreloadRoot.setVisibility(View.GONE);
                }

                @Override
                public void failureCallback(String url, FailureVO failure, AjaxStatus status) {
                    mPreloadRoot.setVisibility(View.GONE);
                }
            };
            DataRequest.getSearchResult(getActivity(), searchTerm, mCompetitionId, mCurrentCallback);
        }

        @Override
        public void onTermSubmit(String searchTerm) {
        }
    };

    public SearchResultFragment() {
    }

    /**
     * Only the competition id goes into the arguments; the term and result exist only in saved
     * state.
     */
    public static SearchResultFragment newInstance(CompetitionId competitionId) {
        SearchResultFragment instance = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_COMPETITION_ID, competitionId);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.frag_searchresult, null);
        mListView = (ExpandableListView) viewRoot.findViewById(R.id.frag_searchresult_list);
        mPreloadRoot = viewRoot.findViewById(R.id.frag_searchresult_preload_root);

        View searchfieldRootView = viewRoot.findViewById(R.id.frag_searchresult_searchfield);
        mSearchfield = new SearchfieldCompound(searchfieldRootView, searchListener);

        Bundle constructArgs;
        // Saved state is preferred because it also carries the term and the last result. On a
        // first creation only the competition id is present, so the term and vo are null.
        if (savedInstanceState != null) constructArgs = savedInstanceState;
        else constructArgs = getArguments();
        mCompetitionId = (CompetitionId) constructArgs.getSerializable(KEY_COMPETITION_ID);
        mSearchTerm = constructArgs.getString(KEY_SEARCHTERM);
        SearchResultVO vo = (SearchResultVO) constructArgs.getSerializable(KEY_SEARCHRESULT_VO);

        // Competition ids other than these three keep the empty label. DESIGN_CONCEPTS uses the
        // same label as PRODUCT_DESIGN.
        String editLabel = "";
        if (mCompetitionId == CompetitionId.COMMUNICATION_DESIGN) {
            editLabel = getResources().getString(R.string.search_editlabel_cd);
        } else if (mCompetitionId == CompetitionId.PRODUCT_DESIGN) {
            editLabel = getResources().getString(R.string.search_editlabel_pd);
        }else if (mCompetitionId == CompetitionId.DESIGN_CONCEPTS) {
            editLabel = getResources().getString(R.string.search_editlabel_pd);
        }
        mSearchfield.setLabel(editLabel);

        // A restored result refills the list without sending a new request.
        if (vo != null) {
            setSearchResultData(vo);
        }

        return viewRoot;
    }

    /**
     * This may be called before onCreateView has created the field. In that case a visible menu
     * only sets the flag, and onResume shows the field later.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            if (mSearchfield != null) mSearchfield.show();
            else mShowInputOnCreate = true;
        } else {
            mShowInputOnCreate = false;
            if (mSearchfield != null) mSearchfield.hide();
        }
    }

    /**
     * Each result gets a fresh adapter bound to the list. The click listener reads mSearchResultVO
     * when the tap happens, so positions index into the latest result.
     */
    private void setSearchResultData(SearchResultVO vo) {
        if (vo != null) {
            mSearchResultVO = vo;
            mAdapter = new SearchResultListAdapter(getActivity(), mSearchResultVO);

            mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition,
                        int childPosition, long id) {
                    // Event-Bus post
                    SearchResultGroupVO group = mSearchResultVO.groups.get(groupPosition);
                    // The group position indexes groups and the child position indexes that
                    // group's groupitems, matching how the adapter lays out its rows.
                    SearchResultGroupItemVO item = group.groupitems.get(childPosition);
                    EventBus.getDefault().post(new EventLink.TypedLink(Integer.toString(item.id), group.type));
                    // Returning true marks the tap as handled.
                    return true;
                }
            });
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset in any case, so a deferred show happens at most once per request.
        if (mShowInputOnCreate && mSearchfield != null) mSearchfield.show();
        mShowInputOnCreate = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_COMPETITION_ID, mCompetitionId);
        outState.putSerializable(KEY_SEARCHTERM, mSearchTerm);
        // The result is stored only when there is one, so a restore with no result leaves the list
        // empty.
        if (mSearchResultVO != null) outState.putSerializable(KEY_SEARCHRESULT_VO, mSearchResultVO);
    }
}
