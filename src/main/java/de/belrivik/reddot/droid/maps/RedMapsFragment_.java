/*
 * Extends RedMapsFragment to wire in its dependencies and move its work onto the right threads.
 * onCreate injects the location solver before the parent's onCreate runs, and the content view is
 * kept for findViewById. Each overridden task method forwards to the parent's version, either on
 * the main thread through a Handler or on a background thread through BackgroundExecutor.
 * Fragments are created through builder(), which passes the arguments bundle to a new instance.
 */
package de.belrivik.reddot.droid.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.belrivik.reddot.droid.data.LocationSolver_;
import de.belrivik.reddot.droid.data.vo.map.ClusterItemVO;
import de.belrivik.reddot.droid.data.vo.map.MarkerItemVO;
import de.belrivik.reddot.droid.data.vo.map.MarkersVO;
import de.belrivik.reddot.droid.data.vo.map.RouteVO;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RedMapsFragment_
        extends RedMapsFragment
        implements HasViews {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed while init_ and the parent's onCreate run, then
        // the previous one is restored, so views registered during creation are notified by this
        // fragment in onViewCreated.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, since the view is held only
        // between those two calls.
        return (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public final void onDestroyView() {
        // Cleared before the parent tears down, so findViewById no longer reaches the destroyed
        // view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the parent can use locationSolver from its own onCreate
        // onwards.
        locationSolver = LocationSolver_.getInstance_(getActivity());
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public final void runMarkerRequest(final boolean forceRequest) {
        // The call is always posted to the main looper and runs later, even when made from the
        // main thread, so the caller returns before the parent's method executes;
        // showRouteCluster, updateItemsOnMap and showRoute behave the same way.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                RedMapsFragment_.super.runMarkerRequest(forceRequest);
            }
        });
    }

    @Override
    public final void showRouteCluster(final SparseArray<MarkerItemVO> lutMarkerItems, final MarkersVO markersVO) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                RedMapsFragment_.super.showRouteCluster(lutMarkerItems, markersVO);
            }
        });
    }

    @Override
    public final void updateItemsOnMap(final SparseArray<MarkerItemVO> markerItems, final ArrayList<ClusterItemVO> clusters) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                RedMapsFragment_.super.updateItemsOnMap(markerItems, clusters);
            }
        });
    }

    @Override
    public final void showRoute(final SparseArray<MarkerItemVO> lutMarkerItems, final RouteVO route) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                RedMapsFragment_.super.showRoute(lutMarkerItems, route);
            }
        });
    }

    @Override
    public final void resolveCurrentRoute(final RouteVO routeVO) {

        // Runs the parent's method on a background thread under the task id; any throwable goes to
        // the default uncaught exception handler instead of being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("task_id_marker_pos", 0, ""){

            @Override
            public void execute() {
                try {
                    RedMapsFragment_.super.resolveCurrentRoute(routeVO);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public final void addIndicesToCurrentItems(final MarkersVO markersVO) {

        BackgroundExecutor.execute(new BackgroundExecutor.Task("task_id_add_indices", 0, ""){

            @Override
            public void execute() {
                try {
                    RedMapsFragment_.super.addIndicesToCurrentItems(markersVO);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public final void delayMarkerRequest(final boolean forceRequest) {
        // Waits 350 ms before running the parent's request on a background thread, with the same
        // error handling as the other background tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("task_id_markerRequest", 350L, ""){

            @Override
            public void execute() {
                try {
                    RedMapsFragment_.super.delayMarkerRequest(forceRequest);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, RedMapsFragment> {

        @Override
        public RedMapsFragment build() {
            // Creates this subclass rather than RedMapsFragment itself, so the injection and
            // thread handling above apply, and hands it the arguments collected by the builder.
            RedMapsFragment_ fragment_ = new RedMapsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
