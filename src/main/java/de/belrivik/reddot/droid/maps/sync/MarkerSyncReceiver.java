/*
 * Turns the sync service's closing broadcast into an EventSync on the default EventBus, pairing
 * the success flag with the timestamp given to the constructor.
 */
package de.belrivik.reddot.droid.maps.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.eventbus.EventSync;

public class MarkerSyncReceiver extends BroadcastReceiver {

    public static final String TAG = "REDDOT_MARKER_SYNC_RECIEVER";

    public static final String ACTION_RESP =
            "de.replant.reddot.droid.MESSAGE_PROCESSED";

    private final int mTimestamp;

    public MarkerSyncReceiver(int timestamp){
        super();
        mTimestamp = timestamp;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the status extra counts as a failed sync.
        boolean status = intent.getBooleanExtra(MarkerSyncIntentService.EXTENDED_DATA_STATUS, false);
        EventBus.getDefault().post(new EventSync(mTimestamp, status));
    }
}
