/*
 * A search result for a pin, carrying a distance string; it fills a list row with that distance.
 */
package de.belrivik.reddot.droid.data.vo.map;

import android.content.Context;
import android.view.View;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.eventbus.EventLink;
import de.belrivik.reddot.droid.link.LinkType;
import de.belrivik.reddot.droid.selection.holder.PinViewHolder;

public class PinSearchItemVO extends BaseSearchItemVO {
    public String dist;

    @Override
    public String toString() {
        return "PinSearchItemVO{" +
                "id=" + id +
                ", label='" + label + '\'' +
                ", sublabel='" + sublabel + '\'' +
                ", group=" + group +
                ", icon=" + icon +
                ", position=" + position +
                ", dist='" + dist + '\'' +
                '}';
    }

    @Override
    public void fillHolder(Context context, PinViewHolder holder, boolean isSelectable) {
        // dist is shown exactly as received, with no formatting or conversion.
        holder.getCustomTextView().setText(dist);

        // As with event results, only non-selectable rows get a tap handler.
        if (!isSelectable) {
            // Copies the id as a String when the row is bound, so the listener keeps this value.
            final String id = String.valueOf(this.id);

            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts a MAP_DETAIL typed link for the pin id on the default EventBus.
                    EventBus.getDefault().post(new EventLink.TypedLink(id, LinkType.MAP_DETAIL));
                }
            });
        }
    }
}
