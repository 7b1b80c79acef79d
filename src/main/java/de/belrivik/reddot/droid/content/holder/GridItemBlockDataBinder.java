/*
 * Binds one-column grid tiles that show a label, an award text and an image, and post a typed link
 * event through EventBus when tapped. Texts and the click listener are set at bind time. Image
 * loading is wrapped in a HeavyWorkListener stored on the holder. It runs at once when the list is
 * still, or waits until a later doHeavyWork call runs it once and clears it. The first image load
 * measures the image view in a pre-draw pass and keeps the larger side in mImageSize, which this
 * binder then uses for every tile it binds.
 */
package de.belrivik.reddot.droid.content.holder;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.vo.content.GridblockItemVO;
import de.belrivik.reddot.droid.eventbus.EventLink;

public class GridItemBlockDataBinder extends AbstractContentDataBinder {
    /**
     * Zero until the first tile has been measured. After that, every load from this binder
     * requests this same square size without waiting for layout.
     */
    private int mImageSize;

    static class DataViewHolder extends AbstractContentDataBinder.ContentViewHolder {
        private final TextView mText;
        private final TextView mAward;
        private final ImageView mImage;

        public DataViewHolder(View itemView) {
            super(itemView);
            mText = (TextView) itemView.findViewById(R.id.thumbText);
            mAward = (TextView) itemView.findViewById(R.id.awardText);
            mImage = (ImageView) itemView.findViewById(R.id.tileThumb);
        }

        public TextView getText() {
            return mText;
        }

        public TextView getAward() {
            return mAward;
        }

        public ImageView getImage() {
            return mImage;
        }
    }

    @Override
    public int getSpanSize(int maxSpanSize) {
        // Each tile takes one column whatever the maximum is, so with a maximum span of 3, three
        // tiles share a row.
        return 1;
    }

    @Override
    public ContentViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.compound_competition_grid_tile, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public void bindViewHolder(ContentViewHolder holder, Object data, Bundle bundle, boolean scroll) {
        final GridblockItemVO gridblockItemVO = (GridblockItemVO) data;
        final DataViewHolder dataViewHolder = (DataViewHolder) holder;
        // The listener is replaced on every bind, so a recycled tile posts the id and link type of
        // the item it now shows. The id is converted to a string for the link event.
        dataViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventLink.TypedLink(Integer.toString(gridblockItemVO.id), gridblockItemVO.linktype));
            }
        });
        dataViewHolder.getText().setText(gridblockItemVO.label);
        dataViewHolder.getAward().setText("TODO: AWARD");
        // Clears the bitmap left from the previous item, so a recycled tile shows no stale image
        // while the new one is pending or deferred.
        dataViewHolder.getImage().setImageBitmap(null);

        // Image loading is deferred; it runs right away unless the list is scrolling
        dataViewHolder.setHeavyWorkListener(new AbstractContentDataBinder.ContentViewHolder.HeavyWorkListener() {
            @Override
            public void run() {
                // A size of zero means nothing has been measured yet, so the load waits until the
                // image view has been laid out.
                if (mImageSize == 0) {
                    dataViewHolder.getImage().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first so that it fires only once.
                            // Otherwise every later draw would start another load.
                            dataViewHolder.getImage().getViewTreeObserver().removeOnPreDrawListener(this);
                            // The larger measured side is used for both dimensions. For example, a
                            // 300 by 200 view yields 300, and a 300 by 300 image is requested.
                            mImageSize = Math.max(dataViewHolder.getImage().getMeasuredWidth(), dataViewHolder.getImage().getMeasuredHeight());

                            DataRequest.getImage(dataViewHolder.getImage(), gridblockItemVO.image, false, true, mImageSize, mImageSize, true, new BitmapAjaxCallback() {
                                @Override
                                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                                    iv.setImageBitmap(bm);
                                }
                            });

                            // Returning true lets the pending draw go ahead.
                            return true;
                        }
                    });
                } else {
                    DataRequest.getImage(dataViewHolder.getImage(), gridblockItemVO.image, false, true, mImageSize, mImageSize, true, new BitmapAjaxCallback() {
                        @Override
                        protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            iv.setImageBitmap(bm);
                        }
                    });
                }
            }
        });

        // When scrolling, the listener stays on the holder, and the image stays empty until
        // doHeavyWork is called.
        if (!scroll) {
            dataViewHolder.doHeavyWork();
        }
    }
}
