/*
 * Serves a RecyclerView list of search results that are fetched page by page from a server.
 * Binding a row asks for the page holding that row, and each page goes through
 * DataRequest.getFloatingList with the query set by init. Responses are stored in a sparse map
 * keyed by the absolute position each item reports. The item count is the server's total, so rows
 * whose page has not arrived show as blank placeholders. After every response, pages far from the
 * latest requested page are dropped from memory and from the requested list, so scrolling back to
 * them fetches them again.
 */
package de.belrivik.reddot.droid.selection;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.model.LatLng;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.FloatingListRequest;
import de.belrivik.reddot.droid.data.vo.FailureVO;
import de.belrivik.reddot.droid.data.vo.map.BaseSearchItemVO;
import de.belrivik.reddot.droid.data.vo.map.BaseSearchVO;
import de.belrivik.reddot.droid.maps.MarkerIcon;
import de.belrivik.reddot.droid.selection.holder.PinViewHolder;

import java.util.ArrayList;

public class FloatingDataAdapter extends RecyclerView.Adapter<PinViewHolder> {

    private static final String TAG="REDDOT_FLOATINGDATADAPTER";

    private final Context mContext;

    /**
     * Loaded rows keyed by absolute list position; gaps are positions whose page is missing or was
     * evicted.
     */
    private SparseArray<BaseSearchItemVO> mItems;

    /**
     * Server-reported total; it stays 0 until a first page succeeds, so the list shows no rows
     * before that.
     */
    private int mTotalCount =0;

    /**
     * Rows per page; every requested offset is a multiple of this value.
     */
    private int mStepSize=50;

    /**
     * Pages kept on each side of the current page before they are evicted.
     */
    private int mCachePages=5;

    /**
     * Offset of the page requested most recently; eviction is centered on it.
     */
    private int mCurrentOffset=0;

    /**
     * Offsets of pages asked for or held; a listed offset is not requested again until it fails,
     * is evicted or the list is reset.
     */
    private ArrayList<Integer> mRequestedOffsets;

    /**
     * Ids of selected items; this is the list object handed to init, so toggles made here are seen
     * by its owner.
     */
    private ArrayList<Integer> mSelectedItems;

    private final LayoutInflater mInflater;

    private final int mColor1;

    private final int mColor2;

    private final int mColor3;

    private FloatingDataListener mFloatingDataListener;

    private LatLng mLocation =null;

    private  String mTime=null;

    private FloatingListRequest mRequest=null;

    private boolean mIsSelectable=false;

    private String mSearchTerm="";

    /**
     * Colors are read once: 1 and 2 alternate by row, and 3 marks a selected row.
     */
    public FloatingDataAdapter(Context context) {
        mContext=context;
        mItems=new SparseArray<>();
        mRequestedOffsets=new ArrayList<>();

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mColor1=context.getResources().getColor(R.color.routes_list_item_color1);
        mColor2=context.getResources().getColor(R.color.routes_list_item_color2);
        mColor3=context.getResources().getColor(R.color.routes_list_item_color3);
    }

    /**
     * Lets later binds or requestItems calls fetch every page again; init alone does not clear
     * this list.
     */
    public void resetRequestedOffsets(){
        mRequestedOffsets.clear();
    }

    @Override
    public int getItemCount() {
        return mTotalCount;
    }

    public ArrayList<Integer> getSelectedItems(){
        return mSelectedItems;
    }

    public LatLng getLocation(){
        return mLocation;
    }

    public String getTime(){return mTime;}

    /**
     * Replaces the query and drops all loaded rows, but keeps the total count and requested
     * offsets, so callers reset the offsets first when page 0 must be fetched again.
     */
    public void init(ArrayList<Integer> selectedItems, FloatingListRequest request,String searchTerm, boolean isSelectable){
        mSelectedItems =selectedItems;
        mRequest =request;
        mIsSelectable=isSelectable;
        mSearchTerm=searchTerm;
        mItems=new SparseArray<>();
    }

    @Override
    public PinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.compound_pinlist_item, parent, false);
        return new PinViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PinViewHolder holder, int position) {
        // Requested before reading the row, so binding a missing row starts loading its page; the
        // row is redrawn by the success callback.
        requestItems(position);

        BaseSearchItemVO vo= mItems.get(position,null);
        // Even rows use color 1 and odd rows color 2; a selected row overrides this with color 3.
        final int backupColor=(position%2==0)?mColor1:mColor2;
        int backgroundColor=backupColor;
        if(vo!=null){
            if(mIsSelectable) {
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles membership in the shared selection and recolors the row at once
                        // instead of rebinding it.
                        if (!mSelectedItems.contains(vo.id)) {
                            mSelectedItems.add(vo.id);
                            holder.getRootView().setBackgroundColor(mColor3);
                        } else {
                            // The cast makes remove take the id as a value; remove(int) would
                            // treat it as an index.
                            mSelectedItems.remove((Object) vo.id);
                            holder.getRootView().setBackgroundColor(backupColor);
                        }
                    }
                });
            }
            holder.getLabelTextView().setText(vo.label);
            holder.getLabelTextView().setSingleLine(true);
            holder.getRegionTextView().setText(vo.sublabel);
            holder.getCustomTextView().setVisibility(View.VISIBLE);
            vo.fillHolder(mContext,holder,mIsSelectable);
            // An item-specific icon wins; NONE falls back to the icon of the item's group.
            if(vo.icon!=MarkerIcon.NONE){
                holder.getPinIconView().setImageResource(vo.icon.getDrawable());
            }else{
                holder.getPinIconView().setImageResource(vo.group.getDrawable());
            }
            if(mSelectedItems.contains(vo.id)){
                backgroundColor=mColor3;
            }
        }else{
            // Placeholder for a position whose page has not arrived. All text and the click
            // listener are cleared because the holder may be recycled.
            holder.getRootView().setOnClickListener(null);
            holder.getLabelTextView().setText("");
            holder.getRegionTextView().setText("");
            holder.getCustomTextView().setText("");
            holder.getPinIconView().setImageResource(R.drawable.pin_cluster_icon);
        }
        holder.getRootView().setBackgroundColor(backgroundColor);
    }

    /**
     * Example with step 50: position 137 is page 2, offset 100, so one request for rows 100 to 149
     * is sent unless offset 100 is already listed.
     */
    protected void requestItems(int position){
		/*
		 * fuege zur liste der anzufragenen seiten hinzu
		 * - wenn noch keine Daten angefragt wurden
		 *
		 * ? wie behandeln wir, wenn zweite anfrage
		 * auf der gleichen seite steht, obwohl erste anfrage erfolgreich war
		 */
        int currentPage=(position/mStepSize);
        int desiredOffset=currentPage*mStepSize;
        if(!mRequestedOffsets.contains(desiredOffset)){
            mCurrentOffset=desiredOffset;
            loadItems(mStepSize,desiredOffset);
            // Listed right after sending, so further binds on the same page do not send the same
            // request again.
            mRequestedOffsets.add(desiredOffset);
        }
    }

    protected void loadItems(final int count, final int offset){
        DataRequest.getFloatingList(
                mContext,
                mRequest,
                mSearchTerm,
                count,
                offset,
                new DataCallback<BaseSearchVO>(BaseSearchVO.class) {
                    @Override
                    public void successCallback(String url,BaseSearchVO receivedObject, AjaxStatus status) {
                        // Items are stored by the position they report, not by their index within
                        // the response.
                        for(BaseSearchItemVO item : receivedObject.items){
                            mItems.put(item.position,item);
                        }
                        StringBuilder builder=new StringBuilder();
                        builder.append("items ");
                        builder.append(mItems.size());
                        builder.append(" ");
                        builder.append(mRequestedOffsets);
                        if(mTotalCount!=receivedObject.total) {
                            mTotalCount = receivedObject.total;
                        }
                        // Redraws the loaded range and then the whole list, which also covers a
                        // changed total.
                        notifyItemRangeChanged(offset, count);
                        notifyDataSetChanged();
                        if(mFloatingDataListener!=null){
                            mFloatingDataListener.onDataReceived(true);
                        }
                    }

                    @Override
                    public void failureCallback(String url,FailureVO failure, AjaxStatus status) {
                        // Failure is reported only while no row is loaded at all, so a later page
                        // failing leaves the visible list as it is.
                        if(mFloatingDataListener!=null && mItems.size()==0){
                            mFloatingDataListener.onDataReceived(false);
                        }
                        // entferne diesen Offset aus der whitelist, da die Antwort ohne Ergebnis ankam.
                        mRequestedOffsets.remove(Integer.valueOf(offset));
                    }

                    @Override
                    public void alwaysCallback(String url,AjaxStatus status) {
                        // Seiten ausserhalb des Cache-Bereichs um den aktuellen Offset verwerfen
                        int rangeDiff=mCachePages*mStepSize;
                        // Example: step 50, 5 cache pages and current offset 500 keep the range
                        // 250 to 800; the page at offset 200 loses rows 200 to 249 and its entry.
                        int lowerBounds=mCurrentOffset-rangeDiff;
                        int upperBounds=(mStepSize+mCurrentOffset)+rangeDiff;
                        for(int i=0;i<mRequestedOffsets.size();i++){
                            int offset=mRequestedOffsets.get(i);
                            if(offset<lowerBounds || offset>upperBounds){
                                for(int j=offset;j<mStepSize+offset;j++){
                                    mItems.delete(j);
                                }

                                // Decrementing i after the removal keeps the loop from skipping
                                // the entry that shifts into this index.
                                mRequestedOffsets.remove(i--);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Only one listener is held; a new call replaces the previous one.
     */
    public void setFloatingDataListener(FloatingDataListener floatingDataListener){
        mFloatingDataListener=floatingDataListener;
    }
}
