/*
 * Stand-in for Google Play services' GoogleMap, written for this project because no registry
 * serves the library. It keeps the camera, the markers, the polylines and the listeners in memory
 * and draws no tiles. Camera animations finish asynchronously on the main looper after their
 * duration: the callback's onFinish first, then onCameraChange with the new camera. A new
 * animation or a camera move cancels a running one through its onCancel. An info window is the
 * view the InfoWindowAdapter renders, shown inside the MapView; a click on that view reaches the
 * OnInfoWindowClickListener.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    // How long the camera takes to centre a clicked marker.
    private static final int MARKER_CLICK_DURATION = 300;

    private final MapView mMapView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mMarkerCount;

    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;

    private Marker mInfoWindowMarker;
    private View mInfoWindowView;
    private Runnable mAnimation;
    private CancelableCallback mAnimationCallback;

    GoogleMap(MapView mapView) {
        mMapView = mapView;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Projection getProjection() {
        return new Projection(mCameraPosition, mMapView.getWidth(), mMapView.getHeight(), density());
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * The stand-in draws no location or traffic layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mMarkerCount++, options) {
            @Override
            public void remove() {
                if (mInfoWindowMarker == this) {
                    hideInfoWindow();
                }
                mMarkers.remove(this);
            }

            @Override
            public void showInfoWindow() {
                GoogleMap.this.showInfoWindow(this);
            }

            @Override
            public boolean isInfoWindowShown() {
                return mInfoWindowMarker == this;
            }
        };
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options) {
            @Override
            public void remove() {
                mPolylines.remove(this);
            }
        };
        mPolylines.add(polyline);
        return polyline;
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        final CameraPosition position = apply(update);
        cancelAnimation();
        mAnimationCallback = callback;
        mAnimation = new Runnable() {
            @Override
            public void run() {
                mAnimation = null;
                mAnimationCallback = null;
                mCameraPosition = position;
                if (callback != null) {
                    callback.onFinish();
                }
                notifyCameraChange();
            }
        };
        mHandler.postDelayed(mAnimation, durationMs);
    }

    public void clear() {
        hideInfoWindow();
        mMarkers.clear();
        mPolylines.clear();
    }

    // |================================= test hooks ================================================|

    /**
     * Test hook: the markers now on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    /**
     * Test hook: the polylines now on the map, in the order they were added.
     */
    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(mPolylines);
    }

    /**
     * Test hook: a user gesture that moves the camera. It cancels a running animation and reports
     * the new camera at once.
     */
    public void simulateCameraMove(CameraPosition position) {
        cancelAnimation();
        mCameraPosition = clampZoom(position);
        notifyCameraChange();
    }

    /**
     * Test hook: a tap on a marker. Unless the listener returns true, the map does what the real
     * one does by default: it opens the marker's info window and centres the camera on it.
     */
    public void simulateMarkerClick(Marker marker) {
        if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
            animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mCameraPosition.zoom),
                    MARKER_CLICK_DURATION, null);
        }
    }

    // |================================= internal ==================================================|

    void stopAnimation() {
        mHandler.removeCallbacksAndMessages(null);
        mAnimation = null;
        mAnimationCallback = null;
    }

    private void cancelAnimation() {
        if (mAnimation != null) {
            CancelableCallback callback = mAnimationCallback;
            stopAnimation();
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    private CameraPosition apply(CameraUpdate update) {
        return clampZoom(update.apply(mCameraPosition, mMapView.getWidth(), mMapView.getHeight(), density()));
    }

    private CameraPosition clampZoom(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        return new CameraPosition(position.target, zoom, position.tilt, position.bearing);
    }

    private float density() {
        return mMapView.getResources().getDisplayMetrics().density;
    }

    private void notifyCameraChange() {
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCameraPosition);
        }
    }

    /**
     * Renders the window through the adapter: getInfoWindow first, getInfoContents when that gives
     * null. While the adapter renders, isInfoWindowShown still tells whether this marker's window
     * was open before. Without a view to show, the marker has no window, as on the real map for a
     * marker without a title.
     */
    private void showInfoWindow(final Marker marker) {
        View view = null;
        if (mInfoWindowAdapter != null) {
            view = mInfoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        hideInfoWindow();
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (mOnInfoWindowClickListener != null) {
                        mOnInfoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
            mMapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            mInfoWindowMarker = marker;
            mInfoWindowView = view;
        }
    }

    private void hideInfoWindow() {
        if (mInfoWindowView != null) {
            mMapView.removeView(mInfoWindowView);
        }
        mInfoWindowMarker = null;
        mInfoWindowView = null;
    }
}
