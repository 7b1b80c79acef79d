/*
 * Shows the titles-of-honour screen from data it fetches. onCreateView inflates a layout around a
 * ContentRecyclerView, and onActivityCreated starts a PreloadManager on the root view when the
 * child fragment manager has no fragment list. The PreloadManager's loadData requests the titles;
 * on success setData posts the label and sublabel as an EventBar.SetTitle event and hands the
 * content list to the recycler view. onSaveInstanceState has an empty body and does not call the
 * superclass.
 */
package de.belrivik.reddot.droid.titlesofhonour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.content.ContentRecyclerView;
import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.vo.titlesofhonour.TitlesOfHonourVO;
import de.belrivik.reddot.droid.eventbus.EventBar;
import de.belrivik.reddot.droid.preload.PreloadManager;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;

public class TitlesOfHonourFragment extends RedBaseFragment {

    private static final String TAG = "REDDOT_TITLES_OF_HONOUR_FRAGMENT";

    public static TitlesOfHonourFragment newInstance() {
        TitlesOfHonourFragment fragment = new TitlesOfHonourFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @ClearOnDestroyView
    private View mViewRoot;

    private ContentRecyclerView mRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewRoot = inflater.inflate(R.layout.frag_titles_of_honour, null);
        mRecyclerView = (ContentRecyclerView) mViewRoot.findViewById(R.id.frag_titles_of_honour_recyclerview);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request runs only when getFragments() returns null, meaning no child fragment has
        // been added to this fragment's child manager.
        if(getChildFragmentManager().getFragments() == null) {

            new PreloadManager(mViewRoot) {

                @Override
                public void loadData() {

                    // The callback gets the anonymous PreloadManager as this, so the load and its
                    // callback share one preload instance.
                    DataRequest.getTitlesOfHonour(getActivity(), new DataCallback<TitlesOfHonourVO>(TitlesOfHonourVO.class, this) {
                        @Override
                        public void successCallback(String url, TitlesOfHonourVO object, AjaxStatus status) {
                            setData(object);
                        }
                    });
                }

            };
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Needs mRecyclerView from onCreateView, and the title reaches whichever EventBus subscriber
     * handles EventBar.SetTitle.
     */
    private void setData(TitlesOfHonourVO data) {
        EventBus.getDefault().post(new EventBar.SetTitle(data.label, data.sublabel));

        mRecyclerView.setContent(data.content);
    }

}
