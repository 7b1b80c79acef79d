/*
 * Feeds a grid with bookmark tiles: each item of a BookmarksVO becomes an inflated tile showing a
 * label, an award sublabel and a thumbnail. getView recycles tiles through a ViewHolder kept in
 * the view's tag, and rebinds a tile only while its image is not yet loaded for the current
 * position. Thumbnails come either from a drawable resource bundled with the app or from the
 * server through RedQuery: a cached bitmap is used directly, otherwise the request body from
 * ImageConfigPostBody is posted and the returned bitmap is set. When RedQuery asks to delay, the
 * tile stays empty and a later getView for the same position tries again.
 */
package de.belrivik.reddot.droid.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.data.RedQuery;
import de.belrivik.reddot.droid.data.body.ImageConfigPostBody;
import de.belrivik.reddot.droid.data.vo.bookmark.BookmarkItemVO;
import de.belrivik.reddot.droid.data.vo.bookmark.BookmarksVO;
import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.view.AspectFrameLayout;

public class BookmarkDataAdapter extends BaseAdapter {
    private static final String TAG = "REDDOT_BOOKMARK_DATA_ADAPTER";

    private final Context mContext;
    private final BookmarksVO mBookmarksVO;
    private final LayoutInflater mInflater;
    /**
     * One RedQuery per adapter, shared by all tiles for cache lookups and image requests.
     */
    private final RedQuery mRedQuery;
    /**
     * Thumbnail edge in pixels, requested as both width and height of the server image.
     */
    private final int mThumbSize;
    private final TheDevice mTheDevice;

    public BookmarkDataAdapter(Context context, BookmarksVO bookmarksVO) {
        mContext = context;
        mBookmarksVO = bookmarksVO;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRedQuery = new RedQuery(context);
        mThumbSize = context.getResources().getDimensionPixelSize(
                R.dimen.grid_thumb_size);
        mTheDevice = TheDevice.getInstance(context);
    }

    @Override
    public int getCount() {
        // Reads the bookmark list directly, so the list must not be null.
        return mBookmarksVO.items.size();
    }

    @Override
    public Object getItem(int position) {
        return mBookmarksVO.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the bookmark.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are looked up only for a freshly inflated tile; the holder goes into the tag
        // so recycled tiles skip the lookups.
        if (view == null) {
            view = mInflater.inflate(R.layout.compound_competition_grid_tile,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.rootView = (AspectFrameLayout) view
                    .findViewById(R.id.root);
            viewHolder.textView = (TextView) view.findViewById(R.id.thumbText);
            viewHolder.awardView = (TextView) view.findViewById(R.id.awardText);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.tileThumb);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // A recycled tile that moves to another position must reload; a tile asked for the same
        // position keeps its loaded image.
        boolean positionChanged = viewHolder.position != position;
        if (positionChanged) {
            viewHolder.imageLoaded = false;
        }
        viewHolder.position = position;

        BookmarkItemVO vo = (BookmarkItemVO) getItem(position);
        viewHolder.vo = vo;
        // Once the image is loaded for this position, the labels and image are left as they are
        // and the view is returned unchanged.
        if (!viewHolder.imageLoaded) {
            viewHolder.textView.setText(vo.label);
            viewHolder.awardView.setText(vo.sublabel);
            viewHolder.textView.setVisibility(View.VISIBLE);

            // The award line is hidden for a null sublabel or the literal text "no award".
            if (vo.sublabel != null && !vo.sublabel.equals("no award")) {
                viewHolder.awardView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.awardView.setVisibility(View.GONE);
            }

            // Built for every tile; for a bundled drawable imageId is a resource id and this
            // config goes unused.
            ImageConfigPostBody config = new ImageConfigPostBody(mTheDevice, mThumbSize, mThumbSize, true, vo.imageId);
            String cacheableUrl = config.getCacheableURL();
            // Bundled drawables are shown centred on grey and count as loaded at once.
            if (vo.internDrawable) {
                viewHolder.rootView.setBackgroundColor(mContext.getResources().getColor(
                        R.color.mid_grey));
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(),
                        vo.imageId));
                viewHolder.imageLoaded = true;
            } else {
                // A recycled tile of an intern drawable gets the layout's background and scaling
                // back.
                viewHolder.rootView.setBackgroundColor(Color.WHITE);
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // When a delay is asked for, the image is cleared so the recycled tile shows no
                // earlier picture, and imageLoaded stays false so the next getView for this
                // position tries again.
                boolean delay = mRedQuery.shouldDelay(position, view, parent,
                        cacheableUrl);

                if (delay) {
                    viewHolder.imageView.setImageDrawable(null);
                } else {
                    // Marked loaded before any request returns, so a repeated getView for this
                    // position starts no second request.
                    viewHolder.imageLoaded = true;
                    Bitmap bitmapThumb = mRedQuery.getCachedImage(cacheableUrl);
                    if (bitmapThumb != null) {
                        mRedQuery.id(viewHolder.imageView).image(bitmapThumb);
                    } else {
                        // On a cache miss the config JSON is posted to the cacheable URL; the
                        // flags ask for no memory cache, file caching, no target width and no
                        // fallback image.
                        mRedQuery.id(viewHolder.imageView).postJson(config.getJson())
                                .image(config.getCacheableURL(), false, true, 0, 0,
                                        new BitmapAjaxCallback() {
                                            @Override
                                            protected void callback(String url,
                                                                    ImageView iv, Bitmap bm, AjaxStatus status) {
                                                iv.setImageBitmap(bm);
                                            }
                                        });
                    }
                }
            }
        }
        return view;
    }

    private class ViewHolder {
        public int position = -1;
        public TextView textView;
        public TextView awardView;
        public ImageView imageView;
        public AspectFrameLayout rootView;
        public BookmarkItemVO vo;
        public boolean imageLoaded = false;
    }
}
