/*
 * Presents a SearchResultVO as an expandable list: each entry of groups is a group row and each
 * group's groupitems are its children. Group rows show the label with the child count and an open
 * or closed icon. Child rows show the item label on a background that alternates by position. Rows
 * are recycled through holders kept in each view's tag, and ids are plain positions.
 */
package de.belrivik.reddot.droid.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.data.vo.search.SearchResultGroupItemVO;
import de.belrivik.reddot.droid.data.vo.search.SearchResultGroupVO;
import de.belrivik.reddot.droid.data.vo.search.SearchResultVO;

public class SearchResultListAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final SearchResultVO mItems;
    private final int mColor1;
    private final int mColor2;
    private final LayoutInflater mInflater;

    /**
     * The context must be an Activity because its layout inflater is taken from it; any other
     * Context fails the cast with a ClassCastException.
     */
    public SearchResultListAdapter(Context context, SearchResultVO items) {
        mContext = context;
        mItems = items;
        mInflater = ((Activity) mContext).getLayoutInflater();
        // Both row colours are resolved once here rather than for every row.
        mColor1 = mContext.getResources().getColor(R.color.searchresult_list_child_color1);
        mColor2 = mContext.getResources().getColor(R.color.searchresult_list_child_color2);
    }

    @Override
    public int getGroupCount() {
        return mItems.groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mItems.groups.get(groupPosition).groupitems.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mItems.groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mItems.groups.get(groupPosition).groupitems.get(childPosition);
    }

    /**
     * Ids are positions, so they change whenever the data changes; hasStableIds returning false
     * matches this.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean expanded, View view, ViewGroup viewGroup) {
        GroupViewHolder holder;
        // A recycled view already carries its holder in the tag, so inflation and findViewById run
        // only for new rows.
        if (view == null) {
            view = mInflater.inflate(R.layout.compound_searchresult_groupitem, null);
            holder = new GroupViewHolder();
            holder.rootView = view.findViewById(R.id.compound_searchresult_groupitem_root);
            holder.textView = (TextView) view.findViewById(R.id.compound_searchresult_groupitem_label);
            holder.imageView = (ImageView) view.findViewById(R.id.compound_searchresult_groupitem_icon);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        SearchResultGroupVO group = (SearchResultGroupVO) getGroup(groupPosition);
        // The text shows the number of children, for example a group labelled "Lamps" with 3 items
        // reads "Lamps (3)".
        holder.textView.setText(group.label + " (" + group.groupitems.size() + ")");

        // The icon is reset on every bind, so a recycled row never keeps the state of the group it
        // showed before.
        if (expanded) {
            holder.imageView.setImageResource(R.drawable.category_search_toggle_icon_open);
        } else {
            holder.imageView.setImageResource(R.drawable.category_search_toggle_icon_close);
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean lastChild, View view, ViewGroup viewGroup) {
        ChildViewHolder holder;
        if (view == null) {
            // The row is inflated without a parent, so layout params from the root are not
            // applied.
            view = mInflater.inflate(R.layout.compound_searchresult_childitem, null);
            holder = new ChildViewHolder();
            holder.rootView = view.findViewById(R.id.compound_searchresult_childitem_root);
            holder.textView = (TextView) view.findViewById(R.id.compound_searchresult_childitem_label);

            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }

        SearchResultGroupItemVO childItemVO = (SearchResultGroupItemVO) getChild(groupPosition, childPosition);

        holder.textView.setText(childItemVO.label);

        // Alternate row background colors
        int color;
        // Parity counts within each group: children 0 and 2 get mColor1 and children 1 and 3 get
        // mColor2, and the pattern starts again in every group.
        if (childPosition % 2 == 0) color = mColor1;
        else color = mColor2;
        holder.rootView.setBackgroundColor(color);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable so that taps reach the fragment's child click listener.
        return true;
    }

    /**
     * Holds the looked-up child views of a group row; it is stored in the row's tag for reuse.
     */
    private class GroupViewHolder {
        public View rootView;
        public TextView textView;
        public ImageView imageView;
    }

    private class ChildViewHolder {
        public View rootView;
        public TextView textView;
    }
}
