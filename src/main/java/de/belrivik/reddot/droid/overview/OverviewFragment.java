/*
 * Builds a paged overview screen for one competition. The CompetitionId from the fragment
 * arguments selects two index-aligned arrays: tab labels, which go to a RedTabManager, and link
 * types, which go to an OverviewPagerAdapter on a ViewPager. A tab click moves the pager to the
 * clicked index. Each page selection is recorded in mPageIndex, which onSaveInstanceState stores
 * and the next onCreateView reads back as the starting tab index.
 */
package de.belrivik.reddot.droid.overview;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.competition.CompetitionId;
import de.belrivik.reddot.droid.link.LinkType;
import de.belrivik.reddot.droid.tab.RedTabManager;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;
import de.belrivik.reddot.droid.util.OnPageChangeBroadcaster;

public class OverviewFragment extends RedBaseFragment {
	
	private final String TAG = "REDDOT_OVERVIEW_FRAGMENT";
	
	/**
	 * Holds the CompetitionId written by newInstance and read in onCreateView; the key text
	 * differs from the field name, so any other code reading this argument must use the same
	 * string.
	 */
	private static final String KEY_COMPETITION = "key_preloadtype";
	private static final String KEY_PAGE_INDEX = "key_page_index";
	
	@ClearOnDestroyView private ViewPager mPager;
	@ClearOnDestroyView private PagerAdapter mPagerAdapter;
	private CompetitionId mCompetitionId;
	@ClearOnDestroyView private View mViewRoot;
	/**
	 * Last selected page; stays 0 unless overwritten from saved state or by a page selection.
	 */
	private int mPageIndex;
	
	/**
	 * The id goes into the arguments Bundle rather than a field, so it is still there when the
	 * framework recreates the fragment through the empty constructor.
	 */
	public static OverviewFragment newInstance(CompetitionId competitionId) {
		OverviewFragment fragment = new OverviewFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_COMPETITION, competitionId);
		fragment.setArguments(args);
		return fragment;
	}

	public OverviewFragment() {
	    
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Context context = getActivity();
		mViewRoot = inflater.inflate(R.layout.frag_overview_pager, null);
		
        // getArguments is expected to be non-null here, which holds only when the fragment was
        // created through newInstance.
        mCompetitionId = (CompetitionId)getArguments().getSerializable(KEY_COMPETITION);        
        
        if(savedInstanceState != null) {
            mPageIndex = savedInstanceState.getInt(KEY_PAGE_INDEX, 0);
        }
		
		Resources res = context.getResources();
        
		// Empty defaults: if the id matches none of the three branches below, the tabs and the
		// pager get zero entries.
		String[] tabContent = new String[]{};
		LinkType[] pagerContent = new LinkType[]{};

		// Each branch fills both arrays with the same length so that tab i shows label i and page
		// i lists link type i; for example, under product design, index 1 pairs the manufacturers
		// header with MANUFACTURER_PD. Design concepts has seven entries, the other two
		// competitions five.
		if(mCompetitionId == CompetitionId.COMMUNICATION_DESIGN) {
			tabContent = new String[]{
				res.getString(R.string.list_header_projects),
				res.getString(R.string.list_header_designer),
				res.getString(R.string.list_header_client),
				res.getString(R.string.list_header_best_of_the_best),
				res.getString(R.string.list_header_grand_prix)};
			pagerContent = new LinkType[]{
				LinkType.PROJECT_CD,
				LinkType.DESIGNER_CD,
				LinkType.CLIENT_CD,
				LinkType.BEST_OF_THE_BEST_CD,
				LinkType.GRAND_PRIX};
		}
		if(mCompetitionId == CompetitionId.PRODUCT_DESIGN) {
			tabContent = new String[]{
				res.getString(R.string.list_header_product),
				res.getString(R.string.list_header_manufacturers),
				res.getString(R.string.list_header_designer),
				res.getString(R.string.list_header_client),
				res.getString(R.string.list_header_best_of_the_best)};
			pagerContent = new LinkType[]{
				LinkType.PRODUCT_PD,
				LinkType.MANUFACTURER_PD,
				LinkType.DESIGNER_PD,
				LinkType.CLIENT_PD,
				LinkType.BEST_OF_THE_BEST_PD};
		}
		if(mCompetitionId == CompetitionId.DESIGN_CONCEPTS) {
			tabContent = new String[]{
				res.getString(R.string.list_header_projects),
				res.getString(R.string.list_header_designers),
				res.getString(R.string.list_header_companies),
				res.getString(R.string.list_header_institutions),
				res.getString(R.string.list_header_design_studios),
				res.getString(R.string.list_header_best_of_the_best),
				res.getString(R.string.list_header_luminary)};
			pagerContent = new LinkType[]{
				LinkType.CONCEPT_DC,
				LinkType.DESIGNER_DC,
				LinkType.COMPANY_DC,
				LinkType.INSTITUTION_DC,
				LinkType.DESIGN_STUDIO_DC,
				LinkType.BEST_OF_THE_BEST_DC,
				LinkType.LUMINARY
				};
		}
        
        // The listener reads mPager only when a tab is clicked, which happens after mPager is
        // assigned a few lines below; mPageIndex is handed over as the starting index.
        RedTabManager tabManager = new RedTabManager(getActivity(), mViewRoot, tabContent, mPageIndex, new RedTabManager.OnTabClickListener() {
            
            @Override
            public void OnTabClicked(int index) {
                mPager.setCurrentItem(index, false);
            }
        });
        
        mPager = (ViewPager)mViewRoot.findViewById(R.id.frag_overview_pager);
        // The child fragment manager nests the page fragments under this fragment instead of the
        // activity.
        mPager.setAdapter(new OverviewPagerAdapter(getChildFragmentManager(), pagerContent));
        mPager.setOnPageChangeListener(new OnPageChangeBroadcaster(tabManager, new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // Recording the position here is what lets onSaveInstanceState keep the page
                // across recreation.
                mPageIndex = position;
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        }));
		return mViewRoot;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		// Read back in onCreateView with a default of 0.
		outState.putInt(KEY_PAGE_INDEX, mPageIndex);
		
	}

	
}
