/*
 * Shows one overview page for a single link type: a description text above a list of items. On
 * first creation it reads the link type from its arguments and requests the OverviewVO through
 * DataRequest.getOverview inside a PreloadManager. Once saved state exists, both the link type and
 * any already loaded VO come from it, so a loaded page is restored without a new request.
 * setOverviewData is where the views get filled, and onSaveInstanceState writes the keys that
 * onCreateView reads.
 */
package de.belrivik.reddot.droid.overview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.vo.overview.OverviewItemVO;
import de.belrivik.reddot.droid.data.vo.overview.OverviewVO;
import de.belrivik.reddot.droid.link.LinkType;
import de.belrivik.reddot.droid.preload.PreloadManager;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;

public class OverviewPageFragment extends RedBaseFragment {
	
	private final String TAG = "REDDOT_OVERVIEW_PAGE_FRAGMENT";
	
	private static final String KEY_LINK_TYPE = "key_link_type";
	private static final String KEY_OVERVIEW_VO = "key_overview_vo";
	@ClearOnDestroyView private AbsListView mListView;
	@ClearOnDestroyView private TextView mTextDescription;
	private LinkType mLinkType;
	@ClearOnDestroyView private OverviewVO mOverviewVO;
	
	public static OverviewPageFragment newInstance (LinkType linkType) {
		OverviewPageFragment fragment = new OverviewPageFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_LINK_TYPE, linkType);
		fragment.setArguments(args);
		return fragment;
	}
	
	public OverviewPageFragment() {
	    
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Context context = getActivity();
		View viewRoot = inflater.inflate(R.layout.frag_overview_page, null);
		
		mListView = (AbsListView)viewRoot.findViewById(R.id.frag_overview_list);
		mTextDescription = (TextView)viewRoot.findViewById(R.id.frag_overview_description);
        
        Bundle bundleData = null;
        
        // Saved state is preferred because it can hold the loaded VO as well; the arguments hold
        // only the link type, so overviewVO is null on first creation.
        if (savedInstanceState != null) {
            bundleData = savedInstanceState;
        } else {
            bundleData = getArguments();
        }

		mLinkType = (LinkType)bundleData.getSerializable(KEY_LINK_TYPE);
		OverviewVO overviewVO = (OverviewVO)bundleData.getSerializable(KEY_OVERVIEW_VO);
        
        if (overviewVO != null) {
            setOverviewData(overviewVO);
        } else {
		    // The request is issued from the loadData override, and its success callback hands the
		    // result to setOverviewData.
		    PreloadManager pm = new PreloadManager(viewRoot) {
                
                @Override
                public void loadData() {
                    DataRequest.getOverview(getActivity(), mLinkType, new DataCallback<OverviewVO>(OverviewVO.class, this) {

                        @Override
                        public void successCallback(String url, OverviewVO object, AjaxStatus status) {
                            setOverviewData(object);
                        }
                    });
                }
            };
        }
		return viewRoot;
	}
	
	private void setOverviewData(OverviewVO overviewVO) {
	    
	    // A null result is ignored and the view keeps its current content. A result that comes
	    // after the view was destroyed has no view to fill.
	    if (overviewVO == null || mListView == null) {
	        return;
	    }
	    
	    mOverviewVO = overviewVO;
        // An empty description hides the text view with GONE, which also removes the space it
        // would take.
        if (mOverviewVO.description.length() > 0 ) {
            mTextDescription.setText(mOverviewVO.description);
        } else {
            mTextDescription.setVisibility(View.GONE);
        }
        // The list is copied into an array because OverviewListAdapter takes an array; an empty
        // list yields an empty adapter.
        OverviewItemVO[] items = new OverviewItemVO[mOverviewVO.items.size()];
        for(int i=0; i < mOverviewVO.items.size(); i++) {
            items[i] = mOverviewVO.items.get(i);
        }
        // Passing the page's link type makes every row click post a link of this page's type.
        OverviewListAdapter adapter = new OverviewListAdapter(getActivity(),R.layout.compound_overview_listitem, items, mLinkType);
        mListView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_LINK_TYPE, mLinkType);
        // The VO is stored only once loaded, so a page saved before its data arrived finds null on
        // restore and requests again.
        if (mOverviewVO != null) {
            outState.putSerializable(KEY_OVERVIEW_VO, mOverviewVO);
        }
    }
}
