/*
 * Fills locationSolver from the activity, keeps the content view that PinListFragment creates so
 * findViewById works, and tells registered listeners once that view exists. init_ runs before the
 * superclass's onCreate, so locationSolver is already set when PinListFragment's onCreate runs.
 */
package de.belrivik.reddot.droid.selection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.belrivik.reddot.droid.data.LocationSolver_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Extends PinListFragment and injects locationSolver before onCreate. newInstance
 * creates this class.
 */
public final class PinListFragment_
        extends PinListFragment
        implements HasViews {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current during init and super.onCreate; the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final View findViewById(int id) {
        // Answers null before onCreateView and after onDestroyView, because lookups go only
        // through contentView_.
        return (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public final void onDestroyView() {
        // Cleared first so findViewById returns null and the fragment does not keep the old view
        // tree.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is non-null here because a fragment is attached by the time onCreate runs.
        locationSolver = LocationSolver_.getInstance_(getActivity());
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has set contentView_, so listeners can already resolve views
        // through findViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }
}
