/*
 * Shows the designer routes as a tabbed pager with one page per category, and keeps a tab strip in
 * step with the pager. The routes data and the current page index come from a saved snapshot
 * bundle when one holds them. Otherwise they are requested through DataRequest under a
 * PreloadManager built on the root view. Once data is available, setRoutesData builds the tabs,
 * the pager adapter and the page listener. saveSnapshotBundle writes the data and index back, so
 * restoreSaveState can rebuild the screen without a new request.
 */
package de.belrivik.reddot.droid.routes;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.vo.map.RouteVO;
import de.belrivik.reddot.droid.data.vo.map.RoutesVO;
import de.belrivik.reddot.droid.preload.PreloadManager;
import de.belrivik.reddot.droid.tab.RedTabManager;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;
import de.belrivik.reddot.droid.util.OnPageChangeBroadcaster;

public class RoutesFragment extends RedBaseFragment {

    private final String TAG = "REDDOT_ROUTES_FRAGMENT";

    private static final String KEY_PAGE_INDEX = "key_page_index";
    private static final String KEY_ROUTES_VO = "key_routes_vo";

    @ClearOnDestroyView
    private ViewPager mPager;
    @ClearOnDestroyView
    private RoutesPagerAdapter mPagerAdapter;
    @ClearOnDestroyView
    private View mViewRoot;
    @ClearOnDestroyView
    private RoutesVO mRoutesVO;

    /**
     * Index of the selected page. The page listener updates it, saveSnapshotBundle stores it, and
     * it sets the first tab and pager position when data arrives.
     */
    private int mPageIndex;

    public static RoutesFragment newInstance() {
        RoutesFragment fragment = new RoutesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mViewRoot = inflater.inflate(R.layout.frag_routes_pager, null);
        mPager = (ViewPager) mViewRoot.findViewById(R.id.frag_routes_pager);

        return mViewRoot;

    }

    @Override
    protected void restoreSaveState(Bundle savedInstanceState) {
        super.restoreSaveState(savedInstanceState);

        // Defaults to the first page when the bundle has no index.
        mPageIndex = savedInstanceState.getInt(KEY_PAGE_INDEX, 0);

        RoutesVO vo = (RoutesVO) savedInstanceState.getSerializable(KEY_ROUTES_VO);

        // A stored RoutesVO means the data was loaded before, so it is reused and no request is
        // made.
        if (vo != null) {

            setRoutesData(vo);

        } else {

            // Without stored data, the routes are fetched inside loadData of an anonymous
            // PreloadManager built on the root view. The DataCallback is given RoutesVO.class as
            // its result type and the manager itself.
            new PreloadManager(mViewRoot) {

                @Override
                public void loadData() {

                    DataRequest.getDesignerRoutes(getActivity(),
                            new DataCallback<RoutesVO>(RoutesVO.class, this) {

                                @Override
                                public void successCallback(String url, RoutesVO routesVO,
                                        AjaxStatus status) {

                                    // On success, the received data builds the pager just as a
                                    // restored snapshot would.
                                    setRoutesData(routesVO);

                                }
                            });

                }
            };

        }
    }

    /**
     * Needs mViewRoot and mPager from onCreateView, because both the tab manager and the pager are
     * set up on them.
     */
    private void setRoutesData(RoutesVO vo) {

        // A null vo leaves the screen without tabs or a pager adapter.
        if (vo != null) {

            mRoutesVO = vo;

            // Tab labels are the category labels in category order, so tab i matches pager page i,
            // which RoutesPagerAdapter builds from category i.
            String[] menuData = new String[vo.categories.size()];
            for (int i = 0; i < vo.categories.size(); i++) {
                menuData[i] = vo.categories.get(i).label;
            }

            RouteVO[] routeData = new RouteVO[mRoutesVO.routes.size()];
            for (int i = 0; i < mRoutesVO.routes.size(); i++) {
                routeData[i] = mRoutesVO.routes.get(i);
            }

            // The tab strip starts on mPageIndex, and a tab click jumps the pager to the same
            // index without a smooth scroll.
            RedTabManager tabManager = new RedTabManager(getActivity(), mViewRoot, menuData,
                    mPageIndex,
                    new RedTabManager.OnTabClickListener() {

                        @Override
                        public void OnTabClicked(int menuIndex) {
                            mPager.setCurrentItem(menuIndex, false);
                        }
                    });

            mPagerAdapter = new RoutesPagerAdapter(getActivity(), getChildFragmentManager(), vo);
            mPager.setAdapter(mPagerAdapter);
            // OnPageChangeBroadcaster wraps the tab manager and a local listener. The local
            // listener only records the selected page, so saveSnapshotBundle stores the latest
            // one.
            mPager.addOnPageChangeListener(new OnPageChangeBroadcaster(tabManager,
                    new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int position) {

                            mPageIndex = position;

                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    }));

            // Called after the adapter is set so the pager has pages to move to; this restores the
            // saved page without animation.
            mPager.setCurrentItem(mPageIndex, false);

        }

    }

    @Override
    protected Bundle saveSnapshotBundle() {
        Bundle out = super.saveSnapshotBundle();

        // The data is stored only once it has been loaded, while the page index is always stored
        // and is 0 if no page was ever selected.
        if (mRoutesVO != null) {
            out.putSerializable(KEY_ROUTES_VO, mRoutesVO);
        }

        out.putInt(KEY_PAGE_INDEX, mPageIndex);

        return out;
    }

}
