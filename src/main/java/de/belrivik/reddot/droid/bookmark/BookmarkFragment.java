package de.belrivik.reddot.droid.bookmark;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.data.vo.bookmark.BookmarkItemVO;
import de.belrivik.reddot.droid.eventbus.EventLink;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;

/**
 * Shows all stored bookmarks as a grid of tiles. A tap opens the bookmarked entry through the
 * app's link routing.
 */
public class BookmarkFragment extends RedBaseFragment {

    private final String TAG = "REDDOT_BOOKMARK_FRAGMENT";

    @ClearOnDestroyView
    private GridView mGridView;

    public static BookmarkFragment newInstance() {
        return new BookmarkFragment();
    }

    public BookmarkFragment() {
    }

    /**
     * Reads the bookmarks from the database again and gives the grid a new adapter, because
     * BookmarkDataAdapter keeps the list it was built with.
     */
    public void refreshContent() {
        final BookmarksDbOpenHelper bookmarksDbOpenHelper = new BookmarksDbOpenHelper(getActivity());
        mGridView.setAdapter(new BookmarkDataAdapter(getActivity(), bookmarksDbOpenHelper.getAllBookmarks()));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View viewRoot = inflater.inflate(R.layout.frag_bookmark, null);

        mGridView = (GridView) viewRoot.findViewById(R.id.frag_bookmark_gridView);
        // The grid shows the empty view by itself whenever the adapter has no items.
        mGridView.setEmptyView(viewRoot.findViewById(R.id.frag_bookmark_emptyView));

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored id and link type are posted as a link, and the activity's link
                // handling opens the detail page for that type.
                BookmarkItemVO vo = (BookmarkItemVO) parent.getItemAtPosition(position);
                EventBus.getDefault().post(new EventLink.TypedLink(String.valueOf(vo.id), vo.linkType));
            }
        });

        return viewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaded on every resume, so bookmarks added or removed on a detail page show when the
        // user comes back.
        refreshContent();
    }
}
