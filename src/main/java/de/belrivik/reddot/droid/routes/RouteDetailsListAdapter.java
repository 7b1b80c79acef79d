/*
 * Binds RouteDetailsItemVO entries into an adapter-backed list, where each row shows the item's
 * label and sublabel on one of two background colors chosen by position, so neighbouring rows
 * alternate. Inflated rows are reused through a ViewHolder kept in the row view's tag, so the
 * child-view lookups run once per inflated row rather than on every bind.
 */
package de.belrivik.reddot.droid.routes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.data.vo.content.RouteDetailsItemVO;

import java.util.ArrayList;

public class RouteDetailsListAdapter extends ArrayAdapter<RouteDetailsItemVO> {

    private static final String TAG = "REDDOT_ROUTEDETAILSITEMVOADAPTER";
    private final int mLayoutResourceId;
    private final LayoutInflater mInflater;
    private final int mColor1;
    private final int mColor2;

    public RouteDetailsListAdapter(Context context, int layoutResourceId,
            ArrayList<RouteDetailsItemVO> data) {
        super(context, layoutResourceId, data);

        mLayoutResourceId = layoutResourceId;
        // The context must be an Activity, or this cast throws a ClassCastException.
        mInflater = ((Activity) context).getLayoutInflater();
        mColor1 = context.getResources().getColor(R.color.routes_list_item_color1);
        mColor2 = context.getResources().getColor(R.color.routes_list_item_color2);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means there is no row to recycle: inflate one, look up its views once
        // and cache them in the tag; otherwise reuse the holder cached earlier.
        if (convertView == null) {

            // Passing the parent with attachToRoot false applies the parent's layout params
            // without attaching the row; the list adds the row itself.
            convertView = mInflater.inflate(mLayoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.labelTextView = (TextView) convertView
                    .findViewById(R.id.compound_pinlist_item_label);
            holder.sublabelTextView = (TextView) convertView
                    .findViewById(R.id.compound_pinlist_item_sublabel);
            holder.rootView = convertView.findViewById(R.id.compound_pinlist_item_root);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        RouteDetailsItemVO vo = getItem(position);
        holder.vo = vo;

        holder.labelTextView.setText(vo.label);
        holder.sublabelTextView.setText(vo.sublabel);

        // Even positions take color1 and odd positions take color2, so position 0 gets color1, 1
        // gets color2 and 2 gets color1. It is set on every bind because a recycled row may still
        // carry the other color.
        int colorBackground = position % 2 == 0 ? mColor1 : mColor2;
        holder.rootView.setBackgroundColor(colorBackground);

        return convertView;
    }

    private class ViewHolder {

        public TextView labelTextView;
        public TextView sublabelTextView;
        public View rootView;
        public RouteDetailsItemVO vo;

    }
}
