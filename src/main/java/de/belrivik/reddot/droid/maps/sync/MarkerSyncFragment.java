/*
 * Starts the background marker sync from a retained fragment and listens for the broadcast that
 * ends it. newInstance stores a timestamp in the arguments. On the first attach the fragment
 * starts MarkerSyncIntentService and builds a MarkerSyncReceiver that carries this timestamp. On
 * every attach it registers that receiver for the service's broadcast action, and onDetach
 * unregisters it.
 */
package de.belrivik.reddot.droid.maps.sync;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import de.belrivik.reddot.droid.RedBaseFragment;

public class MarkerSyncFragment extends RedBaseFragment {

    private final String TAG = "REDDOT_MARKER_SYNC_FRAGMENT";

    private MarkerSyncReceiver mMarkerSyncReceiver;

    private static final String KEY_TIMESTAMP = "key_timestamp";

    /**
     * The timestamp reaches the receiver unchanged, and the receiver puts it in the EventSync it
     * posts.
     */
    public static MarkerSyncFragment newInstance(int timestamp){
        MarkerSyncFragment frag = new MarkerSyncFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TIMESTAMP, timestamp);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Retaining keeps mMarkerSyncReceiver across configuration changes, so the null check
        // starts the service only on the first attach.
        setRetainInstance(true);
        int timestamp = getArguments().getInt(KEY_TIMESTAMP);
        if(mMarkerSyncReceiver == null){
            Intent intent = new Intent(getActivity(), MarkerSyncIntentService.class);
            getActivity().startService(intent);
            mMarkerSyncReceiver = new MarkerSyncReceiver(timestamp);
        }
        // The filter's action is BROADCAST_ACTION
        IntentFilter statusIntentFilter = new IntentFilter(
                MarkerSyncIntentService.BROADCAST_ACTION);
        // The service adds CATEGORY_DEFAULT to its broadcast, so the filter must list that
        // category too for the broadcast to match.
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Register receiver
        getActivity().registerReceiver(mMarkerSyncReceiver, statusIntentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters from the activity it registered with in onAttach. The receiver object is
        // kept for the next attach.
        getActivity().unregisterReceiver(mMarkerSyncReceiver);
    }



}
