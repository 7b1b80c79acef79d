/*
 * Binds an image block with a label, a sublabel, copy text, an image and an optional link. Each
 * text view is filled and then hidden when its text is empty. The image is requested at bind time
 * whatever the scroll flag says. Its square size comes from mImageSize, which is measured from the
 * first image view in a pre-draw pass and then kept for every block this binder binds. A tap posts
 * a typed link event through EventBus, except when the link type is NONE.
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
import de.belrivik.reddot.droid.data.vo.content.ImageblockVO;
import de.belrivik.reddot.droid.eventbus.EventLink;
import de.belrivik.reddot.droid.link.LinkType;

public class ImageBlockDataBinder extends AbstractContentDataBinder {
    /**
     * Zero means no image view has been measured yet. Once it is set, loads skip the pre-draw wait
     * and use this size.
     */
    private int mImageSize;

    static class DataViewHolder extends AbstractContentDataBinder.ContentViewHolder {
        private final TextView mLabel;
        private final TextView mSublabel;
        private final TextView mText;
        private final ImageView mImage;

        public DataViewHolder(View itemView) {
            super(itemView);
            mLabel = (TextView) itemView.findViewById(R.id.frag_content_imageblock_label);
            mSublabel = (TextView) itemView.findViewById(R.id.frag_content_imageblock_sublabel);
            mText = (TextView) itemView.findViewById(R.id.frag_content_imageblock_text);
            mImage = (ImageView) itemView.findViewById(R.id.frag_content_imageblock_imageview);
        }

        public TextView getLabel() {
            return mLabel;
        }

        public TextView getSublabel() {
            return mSublabel;
        }

        public TextView getText() {
            return mText;
        }

        public ImageView getImage() {
            return mImage;
        }
    }

    @Override
    public ContentViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_content_imageblock, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public void bindViewHolder(ContentViewHolder holder, Object data, Bundle bundle, boolean scroll) {
        // The data must be an ImageblockVO, and the holder must come from this binder's
        // createViewHolder, or the casts throw ClassCastException.
        final ImageblockVO imageblockVO = (ImageblockVO) data;
        final DataViewHolder dataViewHolder = (DataViewHolder) holder;

        // Apply the data to the views
        dataViewHolder.getLabel().setText(imageblockVO.label);
        dataViewHolder.getSublabel().setText(imageblockVO.sublabel);
        dataViewHolder.getText().setText(imageblockVO.copy);

        // isEmpty is called on label, sublabel and copy, so all three must be non-null. An empty
        // string counts as absent and hides its view.
        boolean hasLabel = !imageblockVO.label.isEmpty();
        boolean hasSublabel = !imageblockVO.sublabel.isEmpty();
        boolean hasText = !imageblockVO.copy.isEmpty();

        // Hide the views if they are empty, show them otherwise (holders are recycled)
        dataViewHolder.getLabel().setVisibility(hasLabel ? View.VISIBLE : View.GONE);

        // GONE also removes the view from layout, so an empty sublabel leaves no gap between label
        // and text.
        dataViewHolder.getSublabel().setVisibility(hasSublabel ? View.VISIBLE : View.GONE);

        dataViewHolder.getText().setVisibility(hasText ? View.VISIBLE : View.GONE);

        // Load the image (uses saved size of the ImageView or registers an OnPreDrawListener if no size is known yet)
        if (mImageSize == 0) {
            // The measured size is only known after layout. Each holder bound before the first
            // measurement registers its own listener, so mImageSize may be written several times,
            // each time by the same rule.
            dataViewHolder.getImage().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first keeps it to a single run. Otherwise every redraw
                    // would issue another image request.
                    dataViewHolder.getImage().getViewTreeObserver().removeOnPreDrawListener(this);
                    // The larger measured side sets both dimensions. For example, a 480 by 270
                    // view gives 480, so a 480 by 480 image is requested.
                    mImageSize = Math.max(dataViewHolder.getImage().getMeasuredWidth(), dataViewHolder.getImage().getMeasuredHeight());

                    DataRequest.getImage(dataViewHolder.getImage(), imageblockVO.image, false, true, mImageSize, mImageSize, true, new BitmapAjaxCallback() {
                        @Override
                        protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            iv.setImageBitmap(bm);
                        }
                    });

                    // Returning true lets the current draw continue.
                    return true;
                }
            });
        } else {
            // The size is already known, so the request goes out immediately without waiting for
            // layout.
            DataRequest.getImage(dataViewHolder.getImage(), imageblockVO.image, false, true, mImageSize, mImageSize, true, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    iv.setImageBitmap(bm);
                }
            });
        }

        // Handle click link
        if (imageblockVO.linktype != LinkType.NONE) {
            // The listener captures this item's link and link type and posts them as a TypedLink
            // when the block is tapped.
            dataViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new EventLink.TypedLink(imageblockVO.link, imageblockVO.linktype));
                }
            });
        } else {
            // A recycled holder must not keep the listener of the item it showed before.
            dataViewHolder.itemView.setOnClickListener(null);
        }
    }
}
