package de.belrivik.reddot.droid.overlay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment which shows an empty view.
 */
public class EmptyOverlayFragment extends Fragment {

    /**
     * Mandatory empty constructor.
     */
    public EmptyOverlayFragment() {
    }

    /**
     * Callback.
     *
     * @param inflater The layout inflater.
     * @param container The parent container.
     * @param savedInstanceState Possible instance state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves the fragment without a view, so it takes no space in the layout.
        return null;
    }
}
