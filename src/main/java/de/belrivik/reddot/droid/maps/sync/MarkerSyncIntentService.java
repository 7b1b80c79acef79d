/*
 * Replaces the local marker table with a fresh copy from the server, loaded in pages, and
 * broadcasts whether that worked. onHandleIntent first asks for the marker count and clears the
 * table. runChunkedRequest then fetches one page of COUNT markers, stores it and calls itself from
 * its success callback until mRemainingRequests reaches zero. mOffset and mRemainingRequests carry
 * the paging state between callbacks. Every callback path ends in endService, which closes the
 * database and sends BROADCAST_ACTION with a boolean status.
 */
package de.belrivik.reddot.droid.maps.sync;

import android.app.IntentService;
import android.content.Intent;

import com.androidquery.callback.AjaxStatus;

import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.vo.FailureVO;
import de.belrivik.reddot.droid.data.vo.map.MarkerCountVO;
import de.belrivik.reddot.droid.data.vo.map.MarkersVO;
import de.belrivik.reddot.droid.maps.database.MapsDbOpenHelper;

public class MarkerSyncIntentService extends IntentService {

    public static final String TAG = "REDDOT_MARKER_SYNC_INTENT_SERVICE";

    /**
     * Broadcast action to notify of sync end.
     */
    public static final String BROADCAST_ACTION = "de.replant.reddot.droid.BROADCAST";
    /**
     * Extended data STATUS broadcasts if sync was a success or failure
     */
    public static final String EXTENDED_DATA_STATUS = "de.replant.reddot.droid.STATUS";


    /**
     * Page size: each request asks for up to this many markers, and mOffset moves forward by the
     * same amount.
     */
    public final int COUNT = 10000;

    private MapsDbOpenHelper mDb;

    private int mRemainingRequests = 0;
    private int mOffset = 0;

    public MarkerSyncIntentService() {
        super("MarkerIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mDb = new MapsDbOpenHelper(this);
        DataRequest.getFindCount(this, new DataCallback<MarkerCountVO>(MarkerCountVO.class) {
            @Override
            public void successCallback(String url, MarkerCountVO markerCount, AjaxStatus status) {
                int count = markerCount.count;
                // Number of pages. For example, 25000 markers gives ceil(2.5) = 3 requests at
                // offsets 0, 10000 and 20000, and 0 markers gives 0.
                mRemainingRequests = (int) Math.ceil(count / (float)COUNT);
                if(mRemainingRequests > 0){
                    // The table is emptied only after a non-zero count arrives, so a zero count or
                    // a failed count request keeps the old markers.
                    mDb.clearMarker();
                    runChunkedRequest();
                } else {
                    // A count of 0 is reported as status false, the same as a failure.
                    endService(false);
                }
            }

            @Override
            public void failureCallback(String url, FailureVO failure, AjaxStatus status) {
                endService(false);
            }
        });
    }

    // Loads the markers in chunks of COUNT until no requests remain
    private void runChunkedRequest(){
        if(mRemainingRequests > 0){
            DataRequest.getFindLocationsAll(this, COUNT, mOffset, new DataCallback<MarkersVO>(MarkersVO.class) {
                @Override
                public void successCallback(String url, MarkersVO markers, AjaxStatus status) {
                    mDb.addMarkers(markers);
                    mOffset = mOffset+COUNT;
                    mRemainingRequests--;
                    runChunkedRequest();
                }

                @Override
                public void failureCallback(String url, FailureVO failure, AjaxStatus status) {
                    // A failure here leaves the table holding only the pages stored so far, and
                    // false is reported.
                    endService(false);
                }
            });
        } else {
            endService(true);
        }
    }

    private void endService(boolean status){
        // The database connection is released before listeners learn that the sync is over.
        mDb.close();
        Intent intent = new Intent();
        intent.setAction(MarkerSyncIntentService.BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers read this flag, and MarkerSyncReceiver treats a missing extra as false.
        intent.putExtra(MarkerSyncIntentService.EXTENDED_DATA_STATUS, status);
        sendBroadcast(intent);
    }

}
