/*
 * Binds an award entry to the award-block layout by loading the entry's image into a square
 * thumbnail. createViewHolder inflates the layout and caches its image view in a DataViewHolder.
 * bindViewHolder casts the data to AwardVO and the holder to that DataViewHolder, so it must only
 * receive holders this binder created. The bundle and scroll flag are ignored, and the image
 * request starts at bind time rather than being deferred.
 */
package de.belrivik.reddot.droid.content.holder;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.vo.content.AwardVO;

public class AwardBlockDataBinder extends AbstractContentDataBinder {
    static class DataViewHolder extends AbstractContentDataBinder.ContentViewHolder {
        private final ImageView mImage;

        public DataViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.frag_content_awardblock_imageview);
        }

        public ImageView getImage() {
            return mImage;
        }
    }

    @Override
    public ContentViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_content_awardblock, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public void bindViewHolder(ContentViewHolder holder, Object data, Bundle bundle, boolean scroll) {
        final AwardVO awardVO = (AwardVO) data;
        final DataViewHolder dataViewHolder = (DataViewHolder) holder;
        // The thumbnail size is read in pixels from a dimension resource and used as both the
        // width and the height, so the requested image is square.
        final int imageSize = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.awardblock_thumb_size);
        // The callback only hands the delivered bitmap to the image view that the request was made
        // for.
        DataRequest.getImage(dataViewHolder.getImage(), awardVO.image, false, true, imageSize, imageSize, false, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                iv.setImageBitmap(bm);
            }
        });
    }
}
