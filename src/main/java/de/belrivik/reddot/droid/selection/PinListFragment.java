/*
 * Shows a searchable or fixed list of search results in a RecyclerView backed by
 * FloatingDataAdapter, optionally letting the user select rows. newInstance stores the request and
 * flags in the arguments; onCreateView binds the layout, and restoreSaveState, which needs those
 * views, rebuilds the adapter, list and search field from a bundle and starts loading when a
 * request is present. A submitted term becomes a new request: a location search resolves it to
 * coordinates, any other search uses the current UTC time, and setRequest clears selection and
 * paging before reloading. saveSnapshotBundle writes selection, request, scroll position, flags
 * and term back under the same keys.
 */
package de.belrivik.reddot.droid.selection;

import android.location.Address;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.data.FloatingListRequest;
import de.belrivik.reddot.droid.data.LocationSolver;
import de.belrivik.reddot.droid.preload.PreloadManager;
import de.belrivik.reddot.droid.search.SearchfieldCompound;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;
import de.belrivik.reddot.droid.util.Helper;

import java.util.ArrayList;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public class PinListFragment extends RedBaseFragment {

    private final String TAG="REDDOT_PINLIST_FRAGMENT";

    private static final String KEY_REQUEST="key_request";

    private static final String KEY_SELECTED_ITEMS = "key_selected_items";

    private static final String KEY_SCROLL_STATE = "key_scroll_state";

    private static final String KEY_IS_SELECTABLE = "key_is_selectabel";

    private static final String KEY_IS_SEARCHABLE = "key_is_searchable";

    private static final String KEY_CURRENT_SEARCH = "key_current_search";

    private boolean mIsSelectable= false;

    private boolean mIsSearchable = false;

    /**
     * Injected by the annotation framework; resolves a submitted term into an Address for location
     * searches.
     */
    @Bean
    LocationSolver locationSolver;

    /**
     * Returns the same list instance the adapter toggles, so it reflects row clicks without a
     * save.
     */
    public ArrayList<Integer> getSelectedItems() {
        return mSelectedItems;
    }

    @ClearOnDestroyView
	private TextView mDescription;

    @ClearOnDestroyView
    private SearchfieldCompound mSearchfield;

    @ClearOnDestroyView
    private String mCurrentSearchTerm="";

    @ClearOnDestroyView
	private  View mViewRoot;

    @ClearOnDestroyView
	private  View mViewPreLoader;

    @ClearOnDestroyView
    private  View mView;

    private View mEmptyListViewHint;

    @ClearOnDestroyView
    private RecyclerView mListView;

	@ClearOnDestroyView
	private FloatingDataAdapter mFloatingDataAdapter;

	@ClearOnDestroyView
	private ArrayList<Integer> mSelectedItems;

	/**
	 * Layout manager state carried from a save until the first data arrives, then cleared.
	 */
	private Parcelable mScrollState;

    private FloatingListRequest mRequest;

    public static PinListFragment newInstance() {
        PinListFragment fragment = new PinListFragment_();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The raw request object is wrapped here; the argument keys match the ones restoreSaveState
     * reads.
     */
    public static PinListFragment newInstance(Object request,boolean isSelectable, boolean isSearchable) {
        PinListFragment fragment = new PinListFragment_();
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_SELECTABLE,isSelectable);
        args.putBoolean(KEY_IS_SEARCHABLE,isSearchable);
        args.putSerializable(KEY_REQUEST,new FloatingListRequest(request));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after onCreateView, since it looks up the list inside mViewRoot and uses the search
     * field and description created there. A selection list is created when the bundle has none,
     * before it is handed to the adapter.
     */
    @Override
    protected void restoreSaveState(Bundle savedInstanceState) {
        super.restoreSaveState(savedInstanceState);

        mSelectedItems = savedInstanceState.getIntegerArrayList(KEY_SELECTED_ITEMS);
        mScrollState=savedInstanceState.getParcelable(KEY_SCROLL_STATE);

        mIsSelectable =savedInstanceState.getBoolean(KEY_IS_SELECTABLE);
        mIsSearchable=savedInstanceState.getBoolean(KEY_IS_SEARCHABLE);
        mRequest=(FloatingListRequest)savedInstanceState.getSerializable(KEY_REQUEST);

        if(savedInstanceState.getString(KEY_CURRENT_SEARCH)!=null){
            mCurrentSearchTerm=savedInstanceState.getString(KEY_CURRENT_SEARCH);
        }

        // A fresh adapter has no requested offsets, so the first preload does fetch page 0.
        mFloatingDataAdapter = new FloatingDataAdapter(getActivity());

        mListView=(RecyclerView)mViewRoot.findViewById(R.id.frag_pinlist_list);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .color(getActivity().getResources().getColor(R.color.dark_grey))
                        .sizeResId(R.dimen.list_divider)
                        .build());
        mListView.setAdapter(mFloatingDataAdapter);

        if(mSelectedItems ==null){
            mSelectedItems =new ArrayList<>();
        }

        if(mIsSearchable){
            // A coordinate request means a location search; any other request type gets the
            // calendar label.
            if(mRequest.getRequestObject().getClass()== LatLng.class){
                mSearchfield.setLabel(getString(R.string.search_editlabel_selection));
            }else{
                mSearchfield.setLabel(getString(R.string.search_editlabel_calendar));
            }
        }else{
            mDescription.setVisibility(View.VISIBLE);
            mDescription.setText(getString(R.string.routecreate_pinist_description));
            mSearchfield.hide();
        }

        if(mRequest!=null) {
            preloadData();
        }
    }

    /**
     * Order matters: offsets are reset before preloadData, otherwise requestItems(0) would find
     * offset 0 listed and send nothing.
     */
    public void setRequest(Object request){
        mRequest =new FloatingListRequest(request);
        // Cleared in place, so the adapter's reference to this list sees the empty selection.
        mSelectedItems.clear();
        mFloatingDataAdapter.resetRequestedOffsets();
        preloadData();
    }

    public void preloadData(){
        // Called for every new request so the adapter drops old rows and uses the current term and
        // selection list.
        mFloatingDataAdapter.init(mSelectedItems, mRequest,mCurrentSearchTerm,mIsSelectable);

        final PreloadManager preloadManager =new PreloadManager(mViewPreLoader,true){
            @Override
            public void loadData() {
                // The list stays hidden until a success; since the item count is 0 before the
                // first page returns, page 0 is requested directly instead of through binding.
                mListView.setVisibility(View.INVISIBLE);
                mFloatingDataAdapter.requestItems(0);
            }
        };
        mFloatingDataAdapter.setFloatingDataListener(new FloatingDataListener() {
            @Override
            public void onDataReceived(boolean result) {
                if (mListView != null) {
                    // Restored only after data exists, since an empty list has nothing to scroll
                    // to, and only once: later pages and queries keep the user's position.
                    mListView.getLayoutManager().onRestoreInstanceState(mScrollState);
                    mScrollState = null;
                }
                if(result) {
                    if (mListView != null) {
                        mListView.setVisibility(View.VISIBLE);
                    }
                }else if(getActivity() != null){
                    // On failure the list stays hidden and the submitted term is shown, unless
                    // the fragment has left its activity. The preloader is still ended below.
                    Toast.makeText(
                            getActivity(),
                            getActivity().getString(R.string.map_no_search_result,mCurrentSearchTerm),
                            Toast.LENGTH_SHORT
                    ).show();
                }
                // Reached on either outcome the listener receives, so the preloader ends even when
                // the load failed.
                preloadManager.success();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Views are looked up here for restoreSaveState; the inner root view is returned, not the
        // inflated top view.
        mView = inflater.inflate(R.layout.frag_pinlist_searchable, null);

        mViewRoot=mView.findViewById(R.id.frag_pinlist_root);
        mViewPreLoader=mView.findViewById(R.id.compound_preload_root);
        mEmptyListViewHint=mView.findViewById(R.id.frag_pinlist_emptyView);
		mDescription=(TextView) mView.findViewById(R.id.frag_pinlist_description);

        View searchFieldView = mViewRoot.findViewById(R.id.frag_pinlist_searchfield);
        // Term changes are ignored; only a submit starts a new request.
        mSearchfield = new SearchfieldCompound(searchFieldView,searchListener);

        return mViewRoot;
    }

    private SearchfieldCompound.OnTermChangeListener searchListener = new SearchfieldCompound.OnTermChangeListener() {
        @Override
        public void onTermChange(String searchTerm) {
        }

        @Override
        public void onTermSubmit(final String searchTerm) {
            // Stored first so the next preloadData passes it to the adapter and a failure toast
            // can name it.
            mCurrentSearchTerm = searchTerm;
            // Bei Ortsanfrage den Suchbegriff als Ort aufloesen,
            // ansonsten aktuelle Zeit als request verwenden
            if (mRequest.getRequestObject().getClass()==LatLng.class) {
                // Position erhalten und als request setzen
                locationSolver.SolveLocation(searchTerm, new LocationSolver.OnLocationResolvedListener() {
                    @Override
                    public void OnLocationResolved(Address address) {
                        if (address != null) {
                            StringBuilder builder = new StringBuilder();
                            builder.append("setRequest: ");
                            builder.append(address);
                            // Only the resolved coordinates become the new request, which clears
                            // the selection and restarts loading.
                            setRequest(new LatLng(address.getLatitude(), address.getLongitude()));
                        } else {
                            // An unresolved term leaves the current request and list unchanged.
                            Toast.makeText(
                                    getActivity(),
                                    getString(R.string.map_no_search_result, searchTerm),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                });
            }else {
                // aktuelle UTC-Zeit als request setzen
                setRequest(Helper.getUTCTime());
            }
        }
    };

    @Override
    protected Bundle saveSnapshotBundle() {
        Bundle outState = super.saveSnapshotBundle();

        // Takes the adapter's selection list when an adapter exists; otherwise the restored list,
        // possibly null, is saved.
        if(mFloatingDataAdapter!=null){
            mSelectedItems = mFloatingDataAdapter.getSelectedItems();
        }
        // Without a list view, the scroll state kept from the last restore, possibly null, is
        // saved again.
        if(mListView!=null){
            mScrollState=mListView.getLayoutManager().onSaveInstanceState();
        }

        outState.putIntegerArrayList(KEY_SELECTED_ITEMS, mSelectedItems);

        outState.putSerializable(KEY_REQUEST,mRequest);
        outState.putParcelable(KEY_SCROLL_STATE,mScrollState);

        outState.putBoolean(KEY_IS_SELECTABLE, mIsSelectable);
        outState.putBoolean(KEY_IS_SEARCHABLE,mIsSearchable);
        outState.putString(KEY_CURRENT_SEARCH, mCurrentSearchTerm);

        return outState;
    }
}
