/*
 * Binds the RouteVO items of one category into a RecyclerView. Each row shows a label and
 * sublabel, an alternating background and an icon tinted with the category color. Taps become
 * EventBus posts: a row tap posts an EventMap.Route for its route, and the info button posts a
 * ROUTE_DETAILS link carrying the route id. Routes with negative ids show a delete button instead
 * of the info button; it removes the route through CustomRoutesDbOpenHelper and from the list. The
 * adapter keeps the caller's list object itself, so init swaps it and deletes also shrink the
 * caller's list.
 */
package de.belrivik.reddot.droid.routes;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.data.vo.map.RouteVO;
import de.belrivik.reddot.droid.eventbus.EventLink;
import de.belrivik.reddot.droid.eventbus.EventMap;
import de.belrivik.reddot.droid.link.LinkType;

import java.util.ArrayList;

public class RoutesListAdapter extends RecyclerView.Adapter<RoutesListAdapter.ViewHolder> {

    private final static String TAG = "REDDOT_ROUTES_LISTADAPTER";
    private final int mLayoutResourceId;
    private final LayoutInflater mInflater;
    private final int mColor1;
    private final int mColor2;
    /**
     * Category color given by the page and applied to the icon of every holder this adapter
     * creates.
     */
    private final int mColor;
    private Context mContext;

    private ArrayList<RouteVO> mRouteVOs;

    /**
     * An inner (non-static) class so the constructor can read mColor; the tint is applied once per
     * created holder, not per bind, because every row of this adapter shares one color.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        public final TextView labelTextView;
        public final TextView sublabelTextView;
        public final ImageView iconView;
        public final ImageButton infoButtonView;
        public final ImageButton deleteButtonView;

        public ViewHolder(View view) {
            super(view);

            rootView = view.findViewById(R.id.compound_pinlist_item_root);
            labelTextView = (TextView) view
                    .findViewById(R.id.compound_pinlist_item_label);
            sublabelTextView = (TextView) view
                    .findViewById(R.id.compound_pinlist_item_sublabel);
            iconView = (ImageView) view.findViewById(R.id.compound_pinlist_item_icon);
            infoButtonView = (ImageButton) view
                    .findViewById(R.id.compound_pinlist_item_btn_info);
            deleteButtonView = (ImageButton) view
                    .findViewById(R.id.compound_pinlist_item_btn_delete);

            // The icon drawable must be a LayerDrawable with a GradientDrawable layer under this
            // id, or the casts throw. That layer is tinted with the category color, on a mutated
            // copy so that rows of other categories keep theirs.
            LayerDrawable drawable = (LayerDrawable) iconView
                    .getDrawable().mutate();
            GradientDrawable gradientDrawableBackgroundColor = (GradientDrawable) drawable
                    .findDrawableByLayerId(R.id.list_route_icon_background);
            gradientDrawableBackgroundColor.setColor(mColor);

        }
    };

    public RoutesListAdapter(Context context, int layoutResourceId, int color,
            ArrayList<RouteVO> data) {
        mRouteVOs = data;
        mLayoutResourceId = layoutResourceId;
        // The context must be an Activity, or this cast throws a ClassCastException.
        mInflater = ((Activity) context).getLayoutInflater();
        mColor = color;
        mColor1 = context.getResources().getColor(R.color.routes_list_item_color1);
        mColor2 = context.getResources().getColor(R.color.routes_list_item_color2);
        mContext = context;
    }

    /**
     * No change notification is sent here, so the RecyclerView shows the new list only after a
     * notify call.
     */
    public void init(ArrayList<RouteVO> data) {

        mRouteVOs = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(mLayoutResourceId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Recycled holders keep the visibility, listeners and color of their last row, so every
        // bind below sets each of them again.
        final RouteVO route = mRouteVOs.get(position);

        holder.labelTextView.setText(route.label);
        holder.sublabelTextView.setText(route.sublabel);
        // Reset to visible on each bind, because a holder last used for a negative-id route had
        // the info button hidden.
        holder.infoButtonView.setVisibility(View.VISIBLE);
        holder.infoButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EventBus.getDefault().post(
                        new EventLink.TypedLink(Integer.toString(route.id), LinkType.ROUTE_DETAILS));

            }
        });

        // negative ids mark user-created routes, which can be deleted
        if (route.id < 0) {

            holder.deleteButtonView.setVisibility(View.VISIBLE);
            holder.infoButtonView.setVisibility(View.GONE);
            holder.deleteButtonView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The route is deleted from the database first, then the same object is
                    // removed from the list. notifyDataSetChanged then rebinds every row, so the
                    // colors shift: after removing position 1, the old position 2 becomes 1 and
                    // switches from color1 to color2.
                    new CustomRoutesDbOpenHelper(mContext).deleteRoute(route);

                    mRouteVOs.remove(route);
                    notifyDataSetChanged();
                }
            });

        } else {
            // Hidden for non-negative ids because a recycled holder may have shown it; the info
            // button stays visible from the reset above.
            holder.deleteButtonView.setVisibility(View.GONE);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EventBus.getDefault().post(new EventMap.Route(route));

            }
        });

        // Alternates by adapter position: positions 0, 1 and 2 get color1, color2 and color1.
        final int colorBackground = position % 2 == 0 ? mColor1 : mColor2;
        holder.rootView.setBackgroundColor(colorBackground);

        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EventBus.getDefault().post(new EventMap.Route(route));

            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the shared list, so the count drops after each delete.
        return mRouteVOs.size();
    }

}
