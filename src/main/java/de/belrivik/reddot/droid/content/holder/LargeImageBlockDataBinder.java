/*
 * Binds a large image block with a label, a full-width image and a progress indicator. On each
 * bind the progress view is shown and the image hidden, and then the image is requested at the
 * row's current width, ignoring the scroll flag. When the request's callback runs, the image view
 * is resized so that its height follows the bitmap's aspect ratio, the bitmap is set, and the
 * progress view gives way to the image. A tap posts a typed link event unless the link type is
 * NONE.
 */
package de.belrivik.reddot.droid.content.holder;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.vo.content.LargeImageblockVO;
import de.belrivik.reddot.droid.eventbus.EventLink;
import de.belrivik.reddot.droid.link.LinkType;

public class LargeImageBlockDataBinder extends AbstractContentDataBinder {
    static class DataViewHolder extends AbstractContentDataBinder.ContentViewHolder {
        private final TextView mLabel;
        private final ImageView mImage;
        private final View mProgress;

        public DataViewHolder(View itemView) {
            super(itemView);
            mLabel = (TextView) itemView.findViewById(R.id.frag_content_largeimageblock_label);
            mImage = (ImageView) itemView.findViewById(R.id.frag_content_largeimageblock_imageview);
            mProgress = itemView.findViewById(R.id.frag_content_largeimageblock_progressBar);
        }

        public TextView getLabel() {
            return mLabel;
        }

        public ImageView getImage() {
            return mImage;
        }

        public View getProgress() {
            return mProgress;
        }
    }

    @Override
    public ContentViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_content_largeimageblock, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public void bindViewHolder(ContentViewHolder holder, Object data, Bundle bundle, boolean scroll) {
        final LargeImageblockVO largeImageblockVO = (LargeImageblockVO) data;
        final DataViewHolder dataViewHolder = (DataViewHolder) holder;

        // Apply the data to the views
        dataViewHolder.getLabel().setText(largeImageblockVO.label);
        // Reset on every bind because holders are recycled. INVISIBLE keeps the image's space in
        // the layout while the progress view shows.
        dataViewHolder.getProgress().setVisibility(View.VISIBLE);
        dataViewHolder.getImage().setVisibility(View.INVISIBLE);

        // Before the row has been laid out, getWidth returns 0, and that 0 is what gets passed as
        // the requested size.
        final int imageSize = dataViewHolder.itemView.getWidth();
        DataRequest.getImage(dataViewHolder.getImage(), largeImageblockVO.image, false, true, imageSize, imageSize, true, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {

                // A failed load brings no bitmap: the view keeps its size and the progress ends.
                if (bm != null) {
                    // Height over width of the bitmap. For example, an 800 by 600 bitmap gives
                    // 0.75, so an image view 1080 wide becomes 810 high.
                    float aspectRatio = (float) bm.getHeight() / bm.getWidth();
                    int width = iv.getWidth();
                    int height = (int) (iv.getWidth() * aspectRatio);
                    // The new LinearLayout.LayoutParams replace the old ones entirely, dropping
                    // any margins or weight, and they fit only if the image's parent is a
                    // LinearLayout.
                    iv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                }

                iv.setImageBitmap(bm);
                // The callback ends the loading state whether or not a bitmap arrived. The image
                // becomes visible either way.
                dataViewHolder.getProgress().setVisibility(View.GONE);
                dataViewHolder.getImage().setVisibility(View.VISIBLE);
            }
        });

        // When there is a link, the tap posts this item's link and link type as a TypedLink.
        if (largeImageblockVO.linktype != LinkType.NONE) {
            dataViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new EventLink.TypedLink(largeImageblockVO.link, largeImageblockVO.linktype));
                }
            });
        } else {
            // A recycled holder must not keep the listener of the item it showed before.
            dataViewHolder.itemView.setOnClickListener(null);
        }
    }
}
