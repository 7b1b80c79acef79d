package de.belrivik.reddot.droid.data;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Subclass that adds the threading for SolveLocation, getCurrentLocation and LocationResolved.
 * The constructor is private, so instances come from getInstance_.
 */
public final class LocationSolver_
    extends LocationSolver
{

    private Context context_;

    private LocationSolver_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static LocationSolver_ getInstance_(Context context) {
        return new LocationSolver_(context);
    }

    private void init_() {
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public final void LocationResolved(final OnLocationResolvedListener listener, final Address address) {
        // The listener touches views, so the answer is posted to the main looper.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LocationSolver_.super.LocationResolved(listener, address);
            }
        });
    }

    @Override
    public final void SolveLocation(final String searchTerm, final OnLocationResolvedListener listener) {
        // The Geocoder blocks on the network: no id and no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LocationSolver_.super.SolveLocation(searchTerm, listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public final void getCurrentLocation(final OnLocationResolvedListener listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LocationSolver_.super.getCurrentLocation(listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Bound to the main looper, so the bean can be constructed on any thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

}
