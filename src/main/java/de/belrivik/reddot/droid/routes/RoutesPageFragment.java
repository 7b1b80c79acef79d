/*
 * One page of the routes pager, listing the routes of a single category in a RecyclerView with
 * dividers and showing an empty view when the category has no routes. The category color and the
 * routes travel in the fragment arguments set by newInstance, so every new view is rebuilt from
 * them.
 */
package de.belrivik.reddot.droid.routes;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.data.vo.map.RouteVO;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;

import java.util.ArrayList;

public class RoutesPageFragment extends RedBaseFragment {

    private final String TAG = "REDDOT_ROUTES_PAGE_FRAGMENT";

    private static final String KEY_COLOR = "key_color";
    private static final String KEY_ROUTES = "key_routes";
    private static final String KEY_ADAPTER = "key_adapter";

    @ClearOnDestroyView
    private RecyclerView mListView;

    @ClearOnDestroyView
    private RoutesListAdapter mAdapter;

    @ClearOnDestroyView
    private ArrayList<RouteVO> mRoutesVO;

    /**
     * Data goes into the arguments rather than into fields so a fragment recreated by the
     * framework still has it; the routes list is stored as a Serializable.
     */
    public static RoutesPageFragment newInstance(int color, ArrayList<RouteVO> data) {
        RoutesPageFragment fragment = new RoutesPageFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_COLOR, color);
        args.putSerializable(KEY_ROUTES, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.frag_pinlist, null);

        // A missing color argument yields 0.
        int color = getArguments().getInt(KEY_COLOR);

        // Unchecked cast: the stored value is the ArrayList passed to newInstance.
        mRoutesVO = (ArrayList<RouteVO>) getArguments().getSerializable(
                KEY_ROUTES);

        mListView = (RecyclerView) view.findViewById(R.id.frag_pinlist_list);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .color(getActivity().getResources().getColor(R.color.dark_grey))
                        .sizeResId(R.dimen.list_divider)
                        .build());

        // The adapter gets this same list object, so routes it deletes are removed from mRoutesVO
        // too.
        mAdapter = new RoutesListAdapter(getActivity(), R.layout.compound_pinlist_item, color,
                mRoutesVO);
        mListView.setAdapter(mAdapter);

        View emptyView = view
                .findViewById(R.id.frag_pinlist_emptyView);
        // Visibility is decided only here, from the list size when the view is created.
        emptyView.setVisibility(mRoutesVO.size() == 0 ? View.VISIBLE : View.GONE);

        return view;
    }

}
