/*
 * A search result for an event, carrying start and end times; it fills a list row with the local
 * start time.
 */
package de.belrivik.reddot.droid.data.vo.map;

import android.content.Context;
import android.view.View;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.eventbus.EventLink;
import de.belrivik.reddot.droid.link.LinkType;
import de.belrivik.reddot.droid.selection.holder.PinViewHolder;
import de.belrivik.reddot.droid.util.Helper;

public class EventSearchItemVO extends BaseSearchItemVO {
    public String start;
    public String end;

    @Override
    public String toString() {
        return "EventSearchItemVO{" +
                "id=" + id +
                ", label='" + label + '\'' +
                ", sublabel='" + sublabel + '\'' +
                ", group=" + group +
                ", icon=" + icon +
                ", position=" + position +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                '}';
    }

    @Override
    public void fillHolder(Context context, PinViewHolder holder, boolean isSelectable) {
        // The start string goes through Helper.UTCtoLocal, so the row shows the converted time
        // rather than the raw start value.
        holder.getCustomTextView().setText(Helper.UTCtoLocal(context, start));

        // Only non-selectable rows get a click handler; selectable rows are left without one here.
        if (!isSelectable) {
            // Converts the id to a String once, when the row is bound, so the listener posts that
            // value even if this.id changes later.
            final String id = String.valueOf(this.id);

            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap posts a MAP_DETAIL typed link for this id on the default EventBus,
                    // so anything subscribed to that event handles the navigation.
                    EventBus.getDefault().post(new EventLink.TypedLink(id, LinkType.MAP_DETAIL));
                }
            });
        }
    }
}
