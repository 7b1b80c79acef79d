/*
 * Lists the stored custom routes in a RecyclerView and shows an empty-state view when there are
 * none. loadContent replaces mRoutesVO with a fresh read of the database; onCreateView builds the
 * list and adapter from it, and refreshContent reloads and hands the new list to the adapter. An
 * adapter observer ties the empty view's visibility to the list size on each change notification.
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

/**
 * Shows a List of all created Routes
 */
public class MyRoutesFragment extends RedBaseFragment
{
	private final String TAG = "REDDOT_MY_ROUTES_FRAGMENT";

	@ClearOnDestroyView
	private RecyclerView mListView;
	@ClearOnDestroyView
	private ArrayList<RouteVO> mRoutesVO;
	@ClearOnDestroyView
	private RoutesListAdapter mAdapter;
	@ClearOnDestroyView
	private View mEmptyView;

	private static final String KEY_ADAPTER = "key_adapter";
	private static final String KEY_COLOR = "key_color";
	private static final String KEY_ROUTES = "key_routes";

	public static MyRoutesFragment newInstance()
	{
		return new MyRoutesFragment();
	}

	public MyRoutesFragment()
	{
	}

	/**
	 * Reloads the routes from the database and redraws the list and the empty view while the view
	 * exists.
	 */
	public void refreshContent()
	{
		// The database is read even when no view exists; the list is only redrawn if onCreateView
		// has already set mListView.
		loadContent();
		if(mListView != null) {
			// loadContent put a new list object in mRoutesVO, so it is handed to the adapter again
			// before the change is announced.
			mAdapter.init(mRoutesVO);
			mListView.getAdapter().notifyDataSetChanged();
			mEmptyView.setVisibility(mRoutesVO.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	public void loadContent()
	{
		mRoutesVO = new CustomRoutesDbOpenHelper(getActivity()).getAllRoutes();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		final View viewRoot = inflater.inflate(R.layout.frag_pinlist, null);

		mListView = (RecyclerView) viewRoot.findViewById(R.id.frag_pinlist_list);
		mListView.setLayoutManager(new LinearLayoutManager(getActivity()));

		mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
				.color(getActivity().getResources().getColor(R.color.dark_grey))
				.sizeResId(R.dimen.list_divider)
				.build());


		// Must run before the adapter is built, since the adapter takes mRoutesVO as its data.
		loadContent();

		mAdapter = new RoutesListAdapter(getActivity(), R.layout.compound_pinlist_item, getResources().getColor(R.color.map_indicator_routes), mRoutesVO);
		// The observer reads mEmptyView and mRoutesVO at notify time, so it uses the view assigned
		// below and whatever list is current then.
		mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged()
			{
				super.onChanged();
				mEmptyView.setVisibility(mRoutesVO.size() == 0 ? View.VISIBLE : View.GONE);
			}
		});
		mListView.setAdapter(mAdapter);

		mEmptyView = viewRoot.findViewById(R.id.frag_pinlist_emptyView);
		// Set directly because the observer only reacts to later notifications, not to the initial
		// fill.
		mEmptyView.setVisibility(mRoutesVO.size() == 0 ? View.VISIBLE : View.GONE);

		return viewRoot;
	}

}
