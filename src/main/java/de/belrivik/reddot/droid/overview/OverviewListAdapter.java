/*
 * Shows an array of OverviewItemVO as list rows with a label on alternating background colours. A
 * row click becomes an EventLink.TypedLink posted on the default EventBus, carrying the item id as
 * a string and the adapter's link type. Rows are reused through a ViewHolder stored as the view
 * tag, and one shared click listener reads that holder to find the tapped item.
 */
package de.belrivik.reddot.droid.overview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.data.vo.overview.OverviewItemVO;
import de.belrivik.reddot.droid.eventbus.EventLink;
import de.belrivik.reddot.droid.link.LinkType;

public class OverviewListAdapter extends ArrayAdapter<OverviewItemVO> {
	private static final String TAG = "REDDOT_OVERVIEW_LISTADAPTER";
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder)v.getTag();
			// holder.vo is rebound on every getView, so a recycled row posts the item it currently
			// shows; an item with id 42 posts the string "42".
			EventBus.getDefault().post(new EventLink.TypedLink(Integer.toString(holder.vo.id), mLinkType));
		}
	};
	private final int mLayoutResourceId;
	private final Context mContext;
	private final OverviewItemVO[] mItems;
	private final LayoutInflater mInflater;
	private final int mColor1;
	private final int mColor2;
    private LinkType mLinkType;
	
	public OverviewListAdapter(Context context, int resource, OverviewItemVO[] objects, LinkType linkType) {
		super(context, resource, objects);
		mLayoutResourceId = resource;
		mContext = context;
		mItems = objects;
		mLinkType = linkType;
		// The context must be an Activity; any other Context type makes this cast throw
		// ClassCastException.
		mInflater = ((Activity) mContext).getLayoutInflater();
		mColor1 = mContext.getResources().getColor(R.color.overview_list_item_color1);
		mColor2 = mContext.getResources().getColor(R.color.overview_list_item_color2);
	}
	
	@Override
	public View getView(int position, View listItem, ViewGroup parent) {
		
		ViewHolder holder;
		// Inflation, listener wiring and the view lookups happen only for new rows; a recycled row
		// reuses the holder from its tag.
		if (listItem == null) {
			listItem = mInflater.inflate(mLayoutResourceId, parent, false);
			listItem.setOnClickListener(mClickListener);
			holder = new ViewHolder();
			holder.textView = (TextView)listItem.findViewById(R.id.compound_overview_listitem_label);
			holder.rootView = listItem.findViewById(R.id.compound_overview_listitem_root);
			listItem.setTag(holder);
		} else {
			holder = (ViewHolder) listItem.getTag();
		}
		
		final OverviewItemVO item = getItem(position);
		holder.vo = item;
		holder.textView.setText(item.label);
		
		// Darstellung erfolgt alternierend in 2 Hintergrundfarben
		int bgColor = (position % 2 == 0) ? mColor1 : mColor2;
		// Even positions get mColor1 and odd positions get mColor2, so rows 0 and 2 share a colour
		// and row 3 takes the other.
		holder.rootView.setBackgroundColor(bgColor);
	    return listItem;
	}
	
	private class ViewHolder {
	    public View rootView;
        public TextView textView;
        public OverviewItemVO vo;
    }

}
