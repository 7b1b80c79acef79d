/*
 * Binds a TextblockVO to a text cell made of a label, sublabel, divider, body text and an optional
 * action button. The button appears only for PHONE, CALENDAR and ADDRESS link types, each with its
 * own icon, and a click posts an EventLink.TypedLink carrying the VO's link, link type and extras.
 * Each text view is filled and then hidden when its string is empty, and the divider follows the
 * sublabel.
 */
package de.belrivik.reddot.droid.content.holder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.data.vo.content.TextblockVO;
import de.belrivik.reddot.droid.eventbus.EventLink;

public class TextBlockDataBinder extends AbstractContentDataBinder {

    @Override
    public ContentViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_content_textblock, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public void bindViewHolder(ContentViewHolder holder, Object vo, Bundle bundle, boolean scroll) {
        final TextblockVO textblockVO = (TextblockVO) vo;
        final DataViewHolder dataViewHolder = (DataViewHolder) holder;

        // Any link type not listed below leaves this false, so the button is hidden for it.
        boolean hasContent = false;
        switch (textblockVO.linktype) {
        case PHONE:
            dataViewHolder.getBtn().setImageResource(R.drawable.phone_icon);
            hasContent = true;
            break;

        case CALENDAR:
            dataViewHolder.getBtn().setImageResource(R.drawable.calendar_icon);
            hasContent = true;
            break;
            
        case ADDRESS:
            dataViewHolder.getBtn().setImageResource(R.drawable.locations_icon);
            hasContent = true;
            break;
        }

        if (hasContent) {
            dataViewHolder.getBtn().setVisibility(View.VISIBLE);
            // A new listener is set on each bind so that it captures the VO currently shown in the
            // recycled holder.
            dataViewHolder.getBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventLink.TypedLink(textblockVO.link, textblockVO.linktype, textblockVO.linkextras));
                }
            });
        } else {
            // GONE rather than INVISIBLE, so a hidden button takes up no layout space.
            dataViewHolder.getBtn().setVisibility(View.GONE);
        }

        dataViewHolder.getLabel().setText(textblockVO.label);
        dataViewHolder.getSublabel().setText(textblockVO.sublabel);
        dataViewHolder.getText().setText(textblockVO.copy);

        // label, sublabel and copy must not be null. An empty string hides the matching view, a
        // text shows it again (holders are recycled).
        boolean hasLabel = !textblockVO.label.isEmpty();
        boolean hasSublabel = !textblockVO.sublabel.isEmpty();
        boolean hasCopy = !textblockVO.copy.isEmpty();

        dataViewHolder.getLabel().setVisibility(hasLabel ? View.VISIBLE : View.GONE);
        dataViewHolder.getSublabel().setVisibility(hasSublabel ? View.VISIBLE : View.GONE);
        // The divider is shown and hidden together with the sublabel, not the label.
        dataViewHolder.getDivider().setVisibility(hasSublabel ? View.VISIBLE : View.GONE);
        dataViewHolder.getText().setVisibility(hasCopy ? View.VISIBLE : View.GONE);
    }

    /**
     * Caches the five child views of the text block layout, looked up once per inflated view.
     */
    static class DataViewHolder extends ContentViewHolder {
        private final TextView mLabel;
        private final TextView mSublabel;
        private final TextView mText;
        private final View mDivider;
        private final ImageButton mBtn;

        public DataViewHolder(View itemView) {
            super(itemView);
            mLabel = (TextView) itemView.findViewById(R.id.frag_content_textblock_label);
            mSublabel = (TextView) itemView.findViewById(R.id.frag_content_textblock_sublabel);
            mText = (TextView) itemView.findViewById(R.id.frag_content_textblock_text);
            mDivider = itemView.findViewById(R.id.frag_content_textblock_divider);
            mBtn = (ImageButton) itemView.findViewById(R.id.frag_content_textblock_btn);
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

        public View getDivider() {
            return mDivider;
        }

        public ImageButton getBtn() {
            return mBtn;
        }
    }

}
