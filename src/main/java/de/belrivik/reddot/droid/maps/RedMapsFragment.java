/*
 * Shows a Google map with marker pins, cluster icons and route lines, and reloads them from a web
 * request whenever the camera settles in a new area. Camera changes call initiateMarkerRequest,
 * which cancels any pending delayed request and schedules delayMarkerRequest. runMarkerRequest
 * then skips the request when the center is still inside the last requested bounds and the zoom
 * barely moved. A successful response goes to addIndicesToCurrentItems on a background thread,
 * which looks the markers up in the local marker database and posts updateItemsOnMap,
 * showRouteCluster and showRoute back to the UI thread. The fragment also tracks the user's
 * location, stores the last camera position on stop, and restores it, a route or a pin from saved
 * state.
 */
package de.belrivik.reddot.droid.maps;

import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.LocationSolver;
import de.belrivik.reddot.droid.data.vo.FailureVO;
import de.belrivik.reddot.droid.data.vo.map.BoundsVO;
import de.belrivik.reddot.droid.data.vo.map.ClusterItemVO;
import de.belrivik.reddot.droid.data.vo.map.MarkerItemVO;
import de.belrivik.reddot.droid.data.vo.map.MarkersVO;
import de.belrivik.reddot.droid.data.vo.map.PinDetailsVO;
import de.belrivik.reddot.droid.data.vo.map.RouteVO;
import de.belrivik.reddot.droid.dialog.SyncMarkerDialogFragment;
import de.belrivik.reddot.droid.eventbus.EventAnalytics;
import de.belrivik.reddot.droid.intent.IntentManager;
import de.belrivik.reddot.droid.maps.database.MapsDbOpenHelper;
import de.belrivik.reddot.droid.routes.CustomRoutesDbOpenHelper;
import de.belrivik.reddot.droid.search.SearchfieldCompound;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;
import de.belrivik.reddot.droid.util.Helper;
import de.belrivik.reddot.droid.util.RedGlobalLayoutListener;
import de.belrivik.reddot.droid.util.Rog;
import de.belrivik.reddot.droid.util.SparseIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.BackgroundExecutor;

@EFragment
public class RedMapsFragment extends RedBaseFragment implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnInfoWindowClickListener,
		GoogleMap.OnMarkerClickListener {

	private final String TAG = "REDDOT_REDMAPSFRAGMENT";
	/**
	 * Category and action names sent with EventAnalytics.TrackEvent on the event bus; each action
	 * name is posted from one place in this class.
	 */
	private final String TRACK_MAP_EVENT_CATEGORY = "map";
	private final String TRACK_MAP_EVENT_ACTION_DATA = "load_data";
	private final String TRACK_MAP_EVENT_ACTION_GROUP = "group_change";
	private final String TRACK_MAP_EVENT_ACTION_SEARCH_LOCATION = "location_search";
	private final String TRACK_MAP_EVENT_ACTION_SEARCH_TERM = "term_search";
	private final String TRACK_MAP_EVENT_ACTION_PIN_CLICK = "pin_click";
	private final String TRACK_MAP_EVENT_ACTION_INFOWINDOW_CLICK = "infowindow_click";


	/**
	 * Waits REQUEST_DELAY (350 ms) on a background thread and then calls runMarkerRequest, which
	 * runs on the UI thread. The task shares the TASK_ID_MARKER_REQUEST id, so
	 * initiateMarkerRequest and onPause can cancel it before it fires. A burst of camera changes
	 * therefore ends in a single request 350 ms after the last change.
	 */
	@Background(delay = REQUEST_DELAY, id = TASK_ID_MARKER_REQUEST)
	protected void  delayMarkerRequest(boolean forceRequest){
		runMarkerRequest(forceRequest);
	}

	/**
	 * Derives the request radius from the visible region and sends the marker search, unless
	 * forceRequest is false and the view has stayed close to the last request. Without a map
	 * nothing happens.
	 */
	@UiThread
	protected void runMarkerRequest(boolean forceRequest){
		if(mMap != null) {

			// The distance from the bottom-left visible corner to the camera target serves as the
			// inner radius of the request.
			final LatLng nearLeft = mMap.getProjection().getVisibleRegion().nearLeft;
			final LatLng center = mMap.getCameraPosition().target;
			float[] distance = new float[1];

			Location.distanceBetween(nearLeft.latitude, nearLeft.longitude, center.latitude, center.longitude, distance);

			// Location.distanceBetween returns meters, so the division gives kilometers; for
			// example, 4000 m becomes 4.
			distance[0] /= 1000;

			final float zoom = mMap.getCameraPosition().zoom;

			// Maps the zoom linearly between REQUEST_RADIUS_FALLOFF_START (8) and
			// REQUEST_RADIUS_FALLOFF_END (17). For example, zoom 12.5 gives (12.5 - 8) / 9 = 0.5,
			// zoom 6 gives about -0.22 and zoom 20 about 1.33 before the clamp.
			float distanceMultiplier = (zoom - REQUEST_RADIUS_FALLOFF_START) / (REQUEST_RADIUS_FALLOFF_END - REQUEST_RADIUS_FALLOFF_START);

			distanceMultiplier = Helper.Clamp(distanceMultiplier, 0f, 1f);

			final float innerRadius = distance[0];
			// The outer radius is the inner radius plus up to 2.5 times the inner radius. With a 4
			// km inner radius at zoom 12.5 it is 4 + 4 * 2.5 * 0.5 = 9 km. At zoom 8 or below it
			// equals the inner radius; at zoom 17 or above it is 3.5 times the inner radius. The
			// request below uses this outer radius.
			final float outerRadius = distance[0] + distance[0] * REQUEST_RADIUS_MULTIPLIER * distanceMultiplier;


			if(forceRequest == false) {
				// The first unforced call has no earlier bounds to compare against, so it records
				// them and goes on to send the request.
				if (mLastRequestBounds == null) {
					mLastRequestBounds = new MapViewBounds(center, innerRadius, outerRadius, zoom);
				} else {
					boolean zoomChanged = false;
					// zoomChanged is set when the zoom moved more than 0.25 levels either way, for
					// example from 12.0 to 12.3.
					if(zoom - mLastRequestBounds.getZoom() > 0.25 || zoom - mLastRequestBounds.getZoom() < -0.25){
						zoomChanged = true;
					}
					// MapViewBounds.isInBounds decides whether the new center is still inside the
					// last request area. When it is, and the zoom stayed within 0.25 levels, the
					// markers on screen are kept and no request is sent.
					if (mLastRequestBounds.isInBounds(center) && !zoomChanged) {
						return;
					}
				}
			}

			// The bounds are replaced before sending, so the next camera change compares against
			// this request even while it is pending or if it fails.
			mLastRequestBounds = new MapViewBounds(center, innerRadius, outerRadius, zoom);

			// getActivity returns null when the fragment is not attached, for example when the
			// delayed task fires after the fragment has left. The request needs the activity as
			// its context.
			if (getActivity() != null) {
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.VISIBLE);
				}

				EventBus.getDefault().post(new EventAnalytics.TrackEvent(TRACK_MAP_EVENT_CATEGORY,
						TRACK_MAP_EVENT_ACTION_DATA));
				Rog.d(TAG, "request: " + mCustomRouteIds.size());
				// Asks the server for FAST_DATA markers within outerRadius kilometers of the
				// center. The request is filtered by the active groups, the custom route marker
				// ids and the current search term.
				DataRequest.getFindLocations(getActivity(), center.latitude, center.longitude, outerRadius, zoom,
						MarkerSet.FAST_DATA, mActiveGroups, mCustomRouteIds, mCurrentSearchTerm,
						createMarkerDataCallback());
			}
		}
	}

	// |================================= Request ===================================================|

	private DataCallback<MarkersVO> createMarkerDataCallback() {

		if (mMarkerDataCallback != null) {
			mMarkerDataCallback.abort();
		}

		DataCallback<MarkersVO> callback = new DataCallback<MarkersVO>(MarkersVO.class) {

			@Override
			public boolean shouldProcess() {
				// A response is handled only if its callback is the newest one, because
				// createMarkerDataCallback stores that callback's id in mLastRequestId. Responses
				// to superseded requests are dropped, and the base class check must pass as well.
				return mLastRequestId == getId() && super.shouldProcess();
			}

			@Override
			public void alwaysCallback(String url, AjaxStatus status) {

				// Hides the progress bar that runMarkerRequest made visible.
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
			}

			// A failed marker request only logs its type, text and response time; the markers
			// already on the map stay as they are.
			public void failureCallback(String url, FailureVO failure, AjaxStatus status) {
				String message = "failureCallback" + failure.getType().toString() + ", "
						+ failure.toString() + ", ResponseTime:" + status.getDuration();
				Rog.d(TAG, message);
			}

			public void successCallback(String url, MarkersVO markersVO, AjaxStatus status) {

				// A response that arrives after the fragment has been detached is ignored.
				if (getActivity() != null) {
					Rog.d(TAG, "successCallback " + markersVO.markerSet.toString() + ", initial: "
							+ markersVO.initialSearch + ", ResponseTime:" + status.getDuration());

					Rog.d(TAG, String.valueOf(markersVO.markerIndices.length));

					// Only FAST_DATA responses update the map, and that is the set
					// runMarkerRequest asks for.
					if (markersVO.markerSet == MarkerSet.FAST_DATA) {

						mRoutesVisible = markersVO.routes;

						// cancel old tasks
						BackgroundExecutor.cancelAll(TASK_ID_ADD_INDICES, true);

						// markers loaded from web
						addIndicesToCurrentItems(markersVO);

						Rog.d(TAG, "CallBack \n" + markersVO.toString());
					}
				}
			}
		};

		// The id is recorded before the callback is returned, so the callback handed to
		// DataRequest counts as the newest one from the start.
		mLastRequestId = callback.getId();
		return callback;
	}

	/**
	 * Runs off the UI thread under TASK_ID_ADD_INDICES, so a newer response or onPause can cancel
	 * it. It resolves the response's marker ids to full items from the local database. It then
	 * merges the markers of all routes, including the custom routes stored on the device, and
	 * passes the results to the UI-thread drawing methods.
	 */
	@Background(id = TASK_ID_ADD_INDICES)
	protected void addIndicesToCurrentItems(MarkersVO markersVO) {

		if (isAlreadyCleared() == false) {

			// markerIndices holds only ids. Positions and icons come from the local marker
			// database, returned as a SparseArray keyed by marker id.
			SparseArray<MarkerItemVO> lutMarkerItems = mMarkerDB.getMarkers(markersVO.markerIndices);
			updateItemsOnMap(lutMarkerItems, markersVO.clusters);

			// Custom routes from the device database are appended to the server's route list in
			// markersVO, so they get a route icon and can be drawn like the others.
			ArrayList<RouteVO> customRoutes = new CustomRoutesDbOpenHelper( getActivity()).getAllRoutes();

			for (RouteVO  customRoute : customRoutes) {
				markersVO.routes.add(customRoute);
			}

		    // The markers of all routes are merged into one array keyed by id. A marker shared by
		    // two routes appears once, and the later put replaces the earlier one.
		    SparseArray<MarkerItemVO> lutAllRouteMarkerItems = new SparseArray<MarkerItemVO>();

			for (RouteVO routeVO : markersVO.routes) {

				SparseArray<MarkerItemVO> lutRouteMarkerItems = mMarkerDB.getMarkers(routeVO.markers);


			    for (MarkerItemVO routeMarkerItem : new SparseIterator<MarkerItemVO>(lutRouteMarkerItems)) {

				    lutAllRouteMarkerItems.put(routeMarkerItem.id, routeMarkerItem);

			    }
		    }

			showRouteCluster(lutAllRouteMarkerItems, markersVO);

			// When a route is selected, it is swapped for the route with the same id in this
			// response, so its polyline uses the current marker list. Routes with an id of 0 or
			// below are kept unchanged.
			if (mCurrentRoute != null) {

				if (mCurrentRoute.id > 0) {

					for (RouteVO routeVO : markersVO.routes) {

						if (routeVO.id == mCurrentRoute.id) {
							mCurrentRoute = routeVO;
						}

					}

				}


				Rog.d(TAG, "show Route: " + mCurrentRoute.label);


				// Markers of the current route that are not among the merged route markers are
				// skipped when showRoute builds the line.
				showRoute(lutAllRouteMarkerItems, mCurrentRoute);

			}

		}

	}

	/**
	 * Reconciles the map with the new marker set by id. Markers already on the map are reused, new
	 * ones are added, and ones missing from the set are removed. Cluster markers, by contrast, are
	 * all removed and recreated on each pass.
	 */
	@UiThread
	protected void updateItemsOnMap(SparseArray<MarkerItemVO> markerItems, ArrayList<ClusterItemVO> clusters) {

		// Nothing changes while the fragment is detached or hidden, while animateCameraTo is
		// running, or when markerItems is null. The pins on screen then stay until a later
		// request.
		if (getActivity() != null && markerItems != null && mMap != null && isVisible() && mIsCamAnimationLock == false) {

			// The marker-to-item table is rebuilt on each pass, so clicks and info windows resolve
			// only markers from the newest set.
			mLutMarkerToVO.clear();



			ArrayList<Integer> newIds = new ArrayList<Integer>();

			for (MarkerItemVO item : new SparseIterator<MarkerItemVO>(markerItems)) {

				// For example, with ids 1 and 2 on the map and ids 2 and 3 arriving, marker 2 is
				// reused, marker 3 is added here, and marker 1 is removed in the loop below.
				Marker currentMarker = mCurrentMarker.get(item.id);

				if( currentMarker == null ){

					currentMarker = mMap.addMarker(new MarkerOptions().position(item.getPosition())
							.icon(item.getMarkerIcon()));

					mCurrentMarker.put(item.id, currentMarker);
				}

				mLutMarkerToVO.put(currentMarker, item);
				newIds.add(item.id);
			}

			for( int id : mCurrentIds ){

				// indexOf on an ArrayList is a linear scan, so this loop costs the old count times
				// the new count.
				if( newIds.indexOf(id) < 0 ){
					mCurrentMarker.get(id).remove();
					mCurrentMarker.remove(id);
				}

			}
			// mCurrentIds now holds the ids kept or added in this pass; the next pass uses it to
			// find removals.
			mCurrentIds = newIds;

			// Cluster markers are not matched by id; every old one is taken off the map before the
			// new set is added.
			for (Marker cluster : mCurrentClusters) {
				cluster.remove();
			}

			mCurrentClusters.clear();

			for (ClusterItemVO item : clusters) {

				mClusterIconGenerator.getClusterIcon(item);

				Marker clusterMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(item.lat, item.lng))
						.icon(mClusterIconGenerator.getClusterIcon(item)));

				mCurrentClusters.add(clusterMarker);
			}

		}

	}

	/**
	 * Loads the clicked route's markers from the database on a background thread, then draws its
	 * polyline on the UI thread through showRoute.
	 */
	@Background(id = TASK_ID_GET_MARKER_POS)
	protected void resolveCurrentRoute(RouteVO routeVO) {

		SparseArray<MarkerItemVO> lutMarkerItems = mMarkerDB.getMarkers(routeVO.markers);

		showRoute(lutMarkerItems, routeVO);

	}

	/**
	 * Replaces every route icon. Old icons are removed, and each route gets one marker at the
	 * center of the bounds of its markers found in lutMarkerItems. The marker-to-route table is
	 * rebuilt, so onMarkerClick can tell route icons from pins.
	 */
	@UiThread
	public void showRouteCluster(SparseArray<MarkerItemVO> lutMarkerItems, MarkersVO markersVO) {
		LatLngBounds.Builder builder;

		for(Map.Entry<Marker, RouteVO> entry : mLutMarkerToRouteVO.entrySet()){
			entry.getKey().remove();
		}

		mLutMarkerToRouteVO.clear();

		// Start der Routen Logik
		for (int i = 0; i < markersVO.routes.size(); i++) {

			// LatLngBounds.Builder.build throws when nothing was included, so a route none of
			// whose markers is in lutMarkerItems gets no icon.
			builder = new LatLngBounds.Builder();
			boolean hasMarker = false;

			for (int id : markersVO.routes.get(i).markers) {

				if(lutMarkerItems.get(id) != null){

					builder.include(lutMarkerItems.get(id).getPosition());
					hasMarker = true;


				}else{

					// Route marker ids missing from the lookup are only logged and left out of the
					// bounds.
					Rog.e(TAG, "NullPointer in Route");

				}

			}

			if (!hasMarker) {
				continue;
			}

			// The icon goes at the center of the bounding box, not at the average of the markers.
			// For example, a route from (50, 8) to (52, 10) gets its icon at (51, 9).
			LatLngBounds b = builder.build();

			Marker routeMarker = mMap.addMarker(new MarkerOptions().position(b.getCenter()).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.pin_routes_cluster)));

			Rog.d(TAG, "add: " + routeMarker.getId()	);

			// The selected route's icon is hidden and kept in mCurrentRouteIcon. onMarkerClick
			// makes it visible again when another route is clicked.
			if(mCurrentRoute != null && mCurrentRoute.id == markersVO.routes.get(i).id){
				mCurrentRouteIcon = routeMarker;
				mCurrentRouteIcon.setVisible(false);
			}

			mLutMarkerToRouteVO.put(routeMarker, markersVO.routes.get(i));

		}
		// Ende der Routen Logik
	}

	/**
	 * Draws one polyline for the route and removes any earlier one, so at most one route line is
	 * on the map. Points follow the order of route.markers and skip ids without an entry in
	 * lutMarkerItems.
	 */
	@UiThread
	public void showRoute(SparseArray<MarkerItemVO> lutMarkerItems, RouteVO route) {
		if (mMap != null && getActivity() != null) {


			// Start der Routen Logik Polyline
			if (mCurrentPolyline != null) {
				mCurrentPolyline.remove();
				mCurrentPolyline = null;
			}

			ArrayList<LatLng> polyPoints = new ArrayList<LatLng>();

			for (int currentId : route.markers) {

				if(lutMarkerItems.get(currentId) != null){

					polyPoints.add(lutMarkerItems.get(currentId).getPosition());
				}

			}

			Rog.d(TAG, "draw Polyline: " + route.label + " " + route.color);

			// The line sits at zIndex 0 and is 3 dp wide, converted to pixels for the screen
			// density.
			mCurrentPolyline = mMap.addPolyline(new PolylineOptions()
					.addAll(polyPoints)
					.color(route.color)
					.zIndex(0f)
					.width(Helper.dipsToPixels(getActivity().getResources(), 3)));

			// Ende der Routen Logik Polyline
		}
	}


	// |================================ Constructors ===============================================|

	public static RedMapsFragment newInstance() {
		RedMapsFragment fragment = new RedMapsFragment_();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public static RedMapsFragment newInstance(RouteVO route) {

		Rog.d("b", "Color: " + route.color);
		Rog.d("b", "Markers: " + route.markers.length);
		RedMapsFragment fragment = new RedMapsFragment_();
		Bundle args = new Bundle();
		// The route is stored under STATE_ROUTE, the key that restoreSaveState reads.
		args.putSerializable(STATE_ROUTE, route);
		fragment.setArguments(args);
		return fragment;
	}

	public static RedMapsFragment newInstance(PinDetailsVO pinDetails) {

		RedMapsFragment fragment = new RedMapsFragment_();
		Bundle args = new Bundle();
		// The pin is stored under STATE_HASPIN, the key that restoreSaveState reads into
		// mCurrentPin.
		args.putSerializable(STATE_HASPIN, pinDetails);
		fragment.setArguments(args);
		return fragment;
	}

	// |================================= Constants =================================================|

	private static final String PREFKEY_HAS_LOCATION = "prefs_has_location";
	/**
	 * Preference keys for the camera position written in onStop and read back in restoreSaveState.
	 */
	private static final String PREFKEY_CAMERA_LAT = "prefs_lat";
	private static final String PREFKEY_CAMERA_LNG = "prefs_lng";
	private static final String PREFKEY_CAMERA_ZOOM = "prefs_zoom";
	private static final String PREFKEY_CAMERA_TILT = "prefs_tilt";
	private static final String PREFKEY_CAMERA_BEARING = "prefs_bearing";

	/**
	 * Milliseconds delayMarkerRequest waits before requesting; each camera change cancels the
	 * pending task and restarts the wait.
	 */
	private static final int REQUEST_DELAY = 350;

	/**
	 * Zoom levels between which the outer request radius grows from 1 times to 3.5 times the inner
	 * radius.
	 */
	private static final float REQUEST_RADIUS_FALLOFF_START = 8;
	private static final float REQUEST_RADIUS_FALLOFF_END = 17;

	private static final float REQUEST_RADIUS_MULTIPLIER = 2.5f;

	/**
	 * Camera animation length in milliseconds, used by animateCameraTo and searchForLocation.
	 */
	private static final int ANIMATION_CAMERA_DURATION = 2000;

	private static final float LOCATION_SEARCH_ZOOM_LEVEL = 11f;

	/**
	 * Fused location intervals in milliseconds: updates are wanted every 10 s and accepted as
	 * often as every 5 s.
	 */
	private static final int LOCATION_UPDATE_INTERVAL = 10000;
	private static final int LOCATION_UPDATE_FASTEST_INTERVAL = 5000;

	/**
	 * Task ids let BackgroundExecutor.cancelAll drop queued or running work of one kind.
	 */
	private static final String TASK_ID_MARKER_REQUEST = "task_id_markerRequest";
	private static final String TASK_ID_ADD_INDICES = "task_id_add_indices";
	private static final String TASK_ID_GET_MARKER_POS = "task_id_marker_pos";

	// |=================================== Member ==================================================|

	@ClearOnDestroyView
	private GoogleMap.OnCameraChangeListener mOnCameraChangeListener;
	/**
	 * True while animateCameraTo runs. Camera changes then start no request, and updateItemsOnMap
	 * leaves the map unchanged.
	 */
	private boolean mIsCamAnimationLock = false;
	/**
	 * Makes the first camera change after a restore a forced request.
	 */
	private boolean mFirstCameraflight = true;
	/**
	 * Set once onConnected has requested location updates and reset in onPause, so onResume knows
	 * whether to request them again.
	 */
	private boolean mAlreadyUpdating = false;

	@ClearOnDestroyView
	public TextView mDebugtext;

	@ClearOnDestroyView
	private GoogleMap mMap;

	private MapView mMapView;
	/**
	 * Id of the newest marker callback; responses from any other callback are ignored.
	 */
	private int mLastRequestId;
	@ClearOnDestroyView
	private ClusterDrawable mClusterIconGenerator;
	private boolean mUpdatesRequested = true;
	@ClearOnDestroyView
	private ProgressBar mProgressBar;
	/**
	 * Center, radii and zoom of the last marker request; null until the first one is made.
	 */
	private MapViewBounds mLastRequestBounds;
	private ArrayList<MarkerGroup> mActiveGroups;
	@ClearOnDestroyView
	private DataCallback<MarkersVO> mMarkerDataCallback = null;
	/**
	 * Set when the sync dialog is shown and kept in the saved state, so onStart does not open it
	 * again.
	 */
	private boolean mSyncMarkerDialogExists = false;
	/**
	 * Term sent with every marker request; it is set on submit and emptied when the search field
	 * closes.
	 */
	private String mCurrentSearchTerm = "";
	private boolean mSearchfieldIsActive = false;
	@ClearOnDestroyView
	private SearchfieldCompound mSearchfield;
	@ClearOnDestroyView
	private RedInfoWindowAdapter mInfoAdapter;

	protected @Bean LocationSolver locationSolver;

	@ClearOnDestroyView
	private LocationRequest mLocationRequest;
	@ClearOnDestroyView
	private GoogleApiClient mGoogleApiClient;
	@ClearOnDestroyView
	protected Location mCurrentLocation;
	@ClearOnDestroyView
	protected LatLng mCurrentLatLng;
	@ClearOnDestroyView
	private Polyline mCurrentPolyline;

	private PinDetailsVO mClickedPinDetailsVO;
	@ClearOnDestroyView
	private Marker mCurrentRouteIcon;
	@ClearOnDestroyView
	private RouteVO mCurrentRoute = null;

	@ClearOnDestroyView
	private PinDetailsVO mCurrentPin = null;

	private CameraPosition mLastCameraPosition;

	@ClearOnDestroyView
	private MapsDbOpenHelper mMarkerDB;
	/**
	 * True when the local marker database has no markers; onResume then skips restoring the route
	 * or pin camera.
	 */
	private boolean mInvalidDB;

	/**
	 * Marker ids of the custom routes, read in onCreateView and sent with each marker request.
	 */
	private ArrayList<Integer> mCustomRouteIds;

	// |================================== cleared ==================================================|

	@ClearOnDestroyView(trySoftClear = true)
	private ArrayList<Marker> mCurrentClusters = new ArrayList<Marker>();

	/**
	 * Map markers keyed by marker id; updateItemsOnMap reconciles against this set, and
	 * mCurrentIds lists its keys.
	 */
	@ClearOnDestroyView(trySoftClear = true)
	private SparseArray<Marker> mCurrentMarker = new SparseArray<Marker>();

	/**
	 * Lets the click and info window handlers find the item behind a pin Marker.
	 */
	@ClearOnDestroyView(trySoftClear = true)
	private HashMap<Marker, MarkerItemVO> mLutMarkerToVO = new HashMap<Marker, MarkerItemVO>();

	/**
	 * Route icon markers mapped to their routes; onMarkerClick checks this table before the pin
	 * table.
	 */
	@ClearOnDestroyView(trySoftClear = true)
	private HashMap<Marker, RouteVO> mLutMarkerToRouteVO = new HashMap<Marker, RouteVO>();

	@ClearOnDestroyView(trySoftClear = true)
	private ArrayList<Integer> mCurrentIds = new ArrayList<Integer>();

	private ArrayList<RouteVO> mRoutesVisible;

	// |================================= States ====================================================|

	private static final String STATE_HASSEARCH = "STATE_HASSEARCH";
	private static final String STATE_SEARCHTERM = "STATE_SEARCHTERM";
	private static final String STATE_SYNCMARKERDIALOG = "STATE_SYNCMARKERDIALOG";
	private static final String STATE_HASPIN = "STATE_HASPIN";
	private static final String STATE_ROUTE = "STATE_ROUTE";

	/**
	 * Submitting a term stores it first, so later marker requests carry it. It then asks the
	 * server for the bounds of the matching markers and flies the camera there. When the search
	 * fails, a toast names the term.
	 */
	private SearchfieldCompound.OnTermChangeListener searchListener = new SearchfieldCompound
			.OnTermChangeListener() {
		@Override
		public void onTermChange(String term) {

		}

		@Override
		public void onTermSubmit(String term) {

			mCurrentSearchTerm = term;
			EventBus.getDefault().post(new EventAnalytics.TrackEvent(TRACK_MAP_EVENT_CATEGORY,
					TRACK_MAP_EVENT_ACTION_SEARCH_TERM, mCurrentSearchTerm.trim().toLowerCase()));
			DataRequest.getFindBounds(getActivity(), mActiveGroups, mCurrentSearchTerm, new DataCallback<
					BoundsVO>(
					BoundsVO.class) {
				public void successCallback(String url, BoundsVO boundsVO, AjaxStatus status) {
					LatLngBounds.Builder b = new LatLngBounds.Builder();
					b.include(boundsVO.getNorthEast());
					b.include(boundsVO.getSouthWest());

					// newLatLngBounds with 50 dp padding fits both corners on screen with a
					// margin.
					CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(b.build(),
							Helper.dipsToPixels(getActivity().getResources(), 50));

					animateCameraTo(camUpdate);

				}

				public void failureCallback(String url, FailureVO failure, AjaxStatus status) {
					String text = getString(R.string.map_no_search_result, term);
					Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
				}
			});
		}
	};

	// |================================== Lifecycle ================================================|

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Builds the view, search field, map view and location client. The GoogleMap itself is
		// fetched later, in onViewCreated.
		super.onCreateView(inflater, container, savedInstanceState);

		// The custom route marker ids are read once per view creation.
		mCustomRouteIds = new CustomRoutesDbOpenHelper(getActivity()).getAllMarkerIDs();

		final View view = inflater.inflate(R.layout.frag_map, null);

		// MapsInitializer is called before any CameraUpdateFactory or BitmapDescriptorFactory use,
		// because those factories need the maps library initialized.
		MapsInitializer.initialize(getActivity());

		View searchbarView = view.findViewById(R.id.frag_map_searchfield);
		mSearchfield = new SearchfieldCompound(searchbarView, searchListener);
		mSearchfield.setLabel(getResources().getString(R.string.search_editlabel_map));

		mProgressBar = (ProgressBar) view.findViewById(R.id.frag_map_progressBar);
		mProgressBar.setVisibility(View.GONE);



		mDebugtext = (TextView) view.findViewById(R.id.frag_map_debug);
		mMapView = (MapView) view.findViewById(R.id.frag_map_MapView);
		// MapView requires its lifecycle calls to be forwarded: onCreate here, and onResume,
		// onPause, onDestroy and onSaveInstanceState in the methods below.
		mMapView.onCreate(savedInstanceState);

		mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

		mLocationRequest = LocationRequest.create();
		mLocationRequest.setInterval(LOCATION_UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(LOCATION_UPDATE_FASTEST_INTERVAL);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

		// All marker groups start active; setActiveGroups replaces the list.
		mActiveGroups = new ArrayList<MarkerGroup>(Arrays.asList(MarkerGroup.PRODUCTS,
				MarkerGroup.AGENCIES,
				MarkerGroup.EVENTS,
				MarkerGroup.LOCATIONS,
				MarkerGroup.ROUTES,
				MarkerGroup.SHOWROOMS));

		mClusterIconGenerator = new ClusterDrawable(getActivity());

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (mMapView != null) {
			// getMap can return null. In that case no settings or listeners are set, and the later
			// mMap null checks skip the map work.
			mMap = mMapView.getMap();

			if (mMap != null) {

				// The my-location layer is enabled only when fine or coarse location permission is
				// granted, since the call requires one of them.
				if(ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						|| ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					mMap.setMyLocationEnabled(true);
				}
				mMap.setTrafficEnabled(false);

				UiSettings mapSettings = mMap.getUiSettings();
				mapSettings.setMyLocationButtonEnabled(false);
				mapSettings.setZoomControlsEnabled(false);

				mInfoAdapter = new RedInfoWindowAdapter();
				mMap.setInfoWindowAdapter(mInfoAdapter);

				mMap.setOnMarkerClickListener(this);
				mMap.setOnInfoWindowClickListener(this);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}

		// A preference flag marks the local marker database as outdated; either that flag or an
		// empty database triggers the sync dialog.
		boolean dbOutdated = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("key_maps_db_outdated", false);

		mMarkerDB = new MapsDbOpenHelper(getActivity());

		mInvalidDB = mMarkerDB.getMarkerCount() == 0;

		// onStart runs on every return to the foreground, so the flag keeps the dialog from being
		// shown again.
		if ((mInvalidDB || dbOutdated) && mSyncMarkerDialogExists == false) {
			mSyncMarkerDialogExists = true;
			SyncMarkerDialogFragment dialog = SyncMarkerDialogFragment.newInstance();
			dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.RedDot_Dialog);
			dialog.show(getActivity().getSupportFragmentManager(), "SyncMarkerDialogFragment");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mMapView != null) {
			mMapView.onResume();
		}

		// Restoring the route or pin waits for a layout pass, because newLatLngBounds needs the
		// map view to have a size.
		new RedGlobalLayoutListener(mMapView) {
			@Override
			public void onGlobalLayout() {

				if (mMap != null && mMapView != null && mInvalidDB == false) {

					if (mCurrentRoute != null) {
						Rog.d(TAG, "OnResume hasRoute " + mCurrentRoute.label);
						LatLngBounds.Builder b = new LatLngBounds.Builder();

						SparseArray<MarkerItemVO> lutMarkerItems = mMarkerDB.getMarkers(mCurrentRoute.markers);

						for (int id : mCurrentRoute.markers) {

							MarkerItemVO markerItemVO = lutMarkerItems.get(id);

							if (markerItemVO != null) {

								b.include(new LatLng(lutMarkerItems.get(id).lat, lutMarkerItems.get(id).lng));
							}
						}

						// With none of the route's markers stored there is nothing to fit.
						if (lutMarkerItems.size() > 0) {
							CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(b.build(),
									Helper.dipsToPixels(getActivity().getResources(), 50));

							animateCameraTo(camUpdate);
						}
					}

					// The pin's marker is added if missing and registered in mLutMarkerToVO and
					// mCurrentIds. getInfoContents can then find it, and the next updateItemsOnMap
					// can remove it.
					if (mCurrentPin != null) {

						Rog.d(TAG, "pin id: " + mCurrentPin.id);
						MarkerItemVO pin = mMarkerDB.getMarker(mCurrentPin.id);

						if(pin != null){

							// A resume after a pause finds the pin's marker still on the map.
							Marker currentMarker = mCurrentMarker.get(pin.id);

							if (currentMarker == null) {
								currentMarker = mMap.addMarker(new MarkerOptions().position(pin.getPosition())
										.icon(pin.getMarkerIcon()));

								mCurrentMarker.put(pin.id, currentMarker);
								mCurrentIds.add(pin.id);
							}
							mLutMarkerToVO.put(currentMarker, pin);

							// Setting mClickedPinDetailsVO lets a tap on the info window open the
							// pin details without a new request.
							mClickedPinDetailsVO = mCurrentPin;
							currentMarker.showInfoWindow();
							mInfoAdapter.setTitle(mCurrentPin.label);
							mInfoAdapter.setType(mCurrentPin.sublabel);

							CameraUpdate camUpdate = CameraUpdateFactory.newLatLngZoom(pin.getPosition(), 17f);
							animateCameraTo(camUpdate);

							currentMarker.showInfoWindow();

						}
					}

					// The camera listener is installed only after the restore animations have
					// started, and their lock keeps those moves from starting requests.
					mMap.setOnCameraChangeListener(getCameraChangeListener());


				}

				dismissListener();

			}
		};

		// Restarts location updates that onPause removed, when the client is already connected; on
		// a first start, onConnected requests them instead.
		if (mAlreadyUpdating == false && mUpdatesRequested && mGoogleApiClient.isConnected()) {

			if( ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
						mLocationRequest, this);
			}
		}
	}

	/**
	 * Sets the lock for the whole animation and clears it on finish or on cancel, for example when
	 * the user drags the map mid-flight.
	 */
	private void animateCameraTo(CameraUpdate camUpdate) {
		mIsCamAnimationLock = true;

		mMap.animateCamera(camUpdate, ANIMATION_CAMERA_DURATION, new GoogleMap.CancelableCallback() {

			@Override
			public void onFinish() {
				mIsCamAnimationLock = false;
			}

			@Override
			public void onCancel() {
				mIsCamAnimationLock = false;
			}

		});
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mMapView != null) {
			mMapView.onPause();
		}

		// The flag is reset so onResume requests location updates again.
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			mAlreadyUpdating = false;
		}

		// Pending delayed requests and database lookups are cancelled, so none of them touches the
		// map while the fragment is paused.
		BackgroundExecutor.cancelAll(TASK_ID_MARKER_REQUEST, true);
		BackgroundExecutor.cancelAll(TASK_ID_ADD_INDICES, true);
	}

	@Override
	public void onStop() {

		mGoogleApiClient.disconnect();

		// The camera is stored as floats, which keep about seven significant digits, so a latitude
		// like 51.1642345 comes back close to 51.16423.
		if (mLastCameraPosition != null) {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(PREFKEY_HAS_LOCATION, true);
			editor.putFloat(PREFKEY_CAMERA_LAT, (float) mLastCameraPosition.target.latitude);
			editor.putFloat(PREFKEY_CAMERA_LNG, (float) mLastCameraPosition.target.longitude);
			editor.putFloat(PREFKEY_CAMERA_ZOOM, mLastCameraPosition.zoom);
			editor.putFloat(PREFKEY_CAMERA_TILT, mLastCameraPosition.tilt);
			editor.putFloat(PREFKEY_CAMERA_BEARING, mLastCameraPosition.bearing);
			editor.apply();
		}

		super.onStop();
	}

	@Override
	public void onDestroy() {

		if (mMapView != null) {
			mMapView.onDestroy();
		}
		mMapView = null;

		super.onDestroy();

		if (mMap != null) {
			mMap.clear();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	/**
	 * Reads the saved fields back and positions the camera. With no route, the camera goes to the
	 * stored position or to the default coordinates at zoom 6. With a route, the layout callback
	 * in onResume fits the route instead.
	 */
	protected void restoreSaveState(Bundle savedInstanceState) {

		super.restoreSaveState(savedInstanceState);

		// The class loader lets the bundle find the app's classes when it reads serialized values
		// such as RouteVO.
		savedInstanceState.setClassLoader(RouteVO.class.getClassLoader());

		if (savedInstanceState.containsKey(STATE_SYNCMARKERDIALOG)) {
			mSyncMarkerDialogExists = savedInstanceState.getBoolean(STATE_SYNCMARKERDIALOG);
		}

		if (savedInstanceState.containsKey(STATE_SEARCHTERM)) {
			mCurrentSearchTerm = savedInstanceState.getString(STATE_SEARCHTERM);
		}

		if (savedInstanceState.containsKey(STATE_HASSEARCH)) {
			mSearchfieldIsActive = savedInstanceState.getBoolean(STATE_HASSEARCH);
		}

		if (savedInstanceState.containsKey(STATE_ROUTE)) {
			mCurrentRoute = (RouteVO) savedInstanceState.getSerializable(STATE_ROUTE);
		}

		// The next camera change becomes a forced request, so markers load even if the center lies
		// inside mLastRequestBounds.
		mFirstCameraflight = true;

		if (mSearchfieldIsActive) {
			mSearchfield.show();
		} else {
			mSearchfield.hide();
		}

		// falls KeinRoute weiter prüfen
		if (mCurrentRoute == null) {


			// Kamera auf gespeicherte Position setzen, sonst auf Deutschland
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

			float lat = prefs.getFloat(PREFKEY_CAMERA_LAT, 51.16423f);
			float lng = prefs.getFloat(PREFKEY_CAMERA_LNG, 10.45412f);
			float zoom = prefs.getFloat(PREFKEY_CAMERA_ZOOM, 6f);
			float tilt = prefs.getFloat(PREFKEY_CAMERA_TILT, 0f);
			float bearing = prefs.getFloat(PREFKEY_CAMERA_BEARING, 0f);

			LatLng latLong = new LatLng(lat, lng);

			mLastCameraPosition = new CameraPosition(latLong, zoom, tilt, bearing);

			CameraUpdate camUpdate = CameraUpdateFactory.newCameraPosition(mLastCameraPosition);

			animateCameraTo(camUpdate);

		}

		if (savedInstanceState.containsKey(STATE_HASPIN)) {
			mCurrentPin = (PinDetailsVO) savedInstanceState.getSerializable(STATE_HASPIN);
		}

	}

	@Override
	protected Bundle saveSnapshotBundle() {
		Bundle bundle = super.saveSnapshotBundle();

		bundle.putBoolean(STATE_SYNCMARKERDIALOG, mSyncMarkerDialogExists);
		bundle.putString(STATE_SEARCHTERM, mCurrentSearchTerm);
		bundle.putBoolean(STATE_HASSEARCH, mSearchfieldIsActive);

		if (mCurrentRoute != null) {
			bundle.putSerializable(STATE_ROUTE, mCurrentRoute);
		}

		if (mCurrentPin != null) {
			bundle.putSerializable(STATE_HASPIN, mCurrentPin);
		}

		return bundle;
	}

	// |===================================== public ================================================|

	public void toggleSearch() {

		// Closing the search field clears the term and forces a marker request without it.
		if (mSearchfield.isHidden()) {

			mSearchfield.show();
			mSearchfieldIsActive = true;
		} else {

			mSearchfield.hide();
			mSearchfieldIsActive = false;

			mSearchfield.setTerm("");
			mCurrentSearchTerm = "";

			initiateMarkerRequest(true, "searchbar close");
		}

	}

	/**
	 * The tracking label joins the active groups, each prefixed with a slash, for example "/A/B"
	 * for two groups.
	 */
	public void setActiveGroups(ArrayList<MarkerGroup> activeGroups, boolean forceUpdate) {

		mActiveGroups = activeGroups;

		StringBuilder trackingLabel = new StringBuilder();

		for (MarkerGroup g : mActiveGroups) {

			trackingLabel.append("/" + g.toString());
		}

		EventBus.getDefault().post(new EventAnalytics.TrackEvent(TRACK_MAP_EVENT_CATEGORY,
				TRACK_MAP_EVENT_ACTION_GROUP, trackingLabel.toString()));

		// Without forceUpdate, the new groups take effect only with the next request triggered by
		// the camera.
		if (forceUpdate) {

			initiateMarkerRequest(true, "group changed");
		}

	}

	private void initiateMarkerRequest(boolean force, String reason) {

		// Cancelling first restarts the 350 ms wait, so only the last of several quick calls sends
		// a request.
		BackgroundExecutor.cancelAll(TASK_ID_MARKER_REQUEST, true);

		// delay
		delayMarkerRequest(force);
	}

	// |================================= Location ==================================================|

	@Override
	public void onConnected(Bundle bundle) {
		Rog.d(TAG, "Loc: " + LocationServices.FusedLocationApi + " " + mGoogleApiClient);



		if(ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// getLastLocation can return null, for example before any fix; then mCurrentLatLng
			// stays unset until onLocationChanged.
			mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

			if (mUpdatesRequested) {
				LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
				// Records that updates are running, so onResume does not request them a second
				// time.
				mAlreadyUpdating = true;
			}

			if (mCurrentLocation != null) {
				mCurrentLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());

				Rog.d("Loc :", String.valueOf(mCurrentLocation.getLatitude()) + " " + String.valueOf(mCurrentLocation.getLongitude()));
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * When Play services offers a resolution, its activity is started with request code 9000. If
	 * that intent was cancelled, the client reconnects. Without a resolution, the failure is
	 * ignored.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (connectionResult.hasResolution()) {
			try {
				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult(getActivity(), 9000);
				/*
				 * Thrown if Google Play services canceled the original *
				 * PendingIntent
				 */
			} catch (IntentSender.SendIntentException e) {
				mGoogleApiClient.connect();
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		Rog.d(TAG, "onLocationChanged : " + location.getLatitude() + ", " + location.getLongitude());
		// Keeps the newest fix for animateToUserLocation.
		mCurrentLocation = location;
		mCurrentLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
	}

	// |=================================== Map Listeners ===========================================|

	private GoogleMap.OnCameraChangeListener getCameraChangeListener() {
		// The listener is created once and reused, so each onResume installs the same instance.
		if (mOnCameraChangeListener == null) {
			mOnCameraChangeListener = new GoogleMap.OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition cameraPosition) {

					// Every camera position is remembered for onStop, including those during
					// animations.
					mLastCameraPosition = cameraPosition;

					if (mDebugtext != null) {
						mDebugtext.setText(String.valueOf(cameraPosition.zoom));
					}

					// Camera changes during animateCameraTo start no request. The first change
					// after a restore is forced, and all later ones are not.
					if (mIsCamAnimationLock == false) {
						initiateMarkerRequest(mFirstCameraflight, "camera moved");
						mFirstCameraflight = false;
					}
				}
			};

		}
		return mOnCameraChangeListener;
	}

	// |=================================== helper ==================================================|

	public void animateToUserLocation() {
		// Needs a location from onConnected or onLocationChanged; without one, a toast is shown
		// instead of moving to zoom 14.
		if (mCurrentLatLng == null) {
			String text = getString(R.string.map_no_location);
			Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
		} else {
			CameraUpdate camUpdate = CameraUpdateFactory.newLatLngZoom(mCurrentLatLng, 14f);

			animateCameraTo(camUpdate);
		}

	}

	/**
	 * A click on a route icon selects that route: the old route icon is shown again, the clicked
	 * one is hidden, and the polyline is redrawn from the database. A click on a pin loads its
	 * details. Returning false keeps the map's default handling of the click.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		Rog.d(TAG, "onMarkerClick " + marker.getId());

		RouteVO clickedRoute =  mLutMarkerToRouteVO.get(marker);

		if (clickedRoute != null) {

			mCurrentRoute = clickedRoute;

			resolveCurrentRoute(mCurrentRoute);

			if (mCurrentRouteIcon != null) {

				mCurrentRouteIcon.setVisible(true);
			}

			mCurrentRouteIcon = marker;
			mCurrentRouteIcon.setVisible(false);

		} else {
			MarkerItemVO item = mLutMarkerToVO.get(marker);

			if (item != null) {

				showPinDetails(item, marker);
			}
		}
		return false;
	}

	private void showPinDetails(MarkerItemVO vo, final Marker marker) {

		// Details load asynchronously. The info window texts change only when the response
		// arrives, and showInfoWindow then renders the window again; until then a tap on the
		// window opens nothing.
		mClickedPinDetailsVO = null;
		DataRequest.getPinDetails(getActivity(), vo.id, new DataCallback<PinDetailsVO>(PinDetailsVO.class) {

			@Override
			public void successCallback(String url, PinDetailsVO pinDetailsVO, AjaxStatus status) {

				mClickedPinDetailsVO = pinDetailsVO;

				mInfoAdapter.setTitle(pinDetailsVO.label);
				mInfoAdapter.setType(pinDetailsVO.sublabel);
				mInfoAdapter.setSnippet(pinDetailsVO.routelabel);

				// Calling showInfoWindow again makes the map ask getInfoContents for fresh
				// content. Because the window is now open, the type, divider and snippet rows are
				// shown.
				marker.showInfoWindow();

				EventBus.getDefault().post(new EventAnalytics.TrackEvent(TRACK_MAP_EVENT_CATEGORY,
						TRACK_MAP_EVENT_ACTION_PIN_CLICK));
			}
		});
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Opens the last loaded pin details; the marker argument is not consulted, and nothing
		// happens before details have arrived.
		if (mClickedPinDetailsVO != null) {
			EventBus.getDefault().post(new EventAnalytics.TrackEvent(TRACK_MAP_EVENT_CATEGORY,
					TRACK_MAP_EVENT_ACTION_INFOWINDOW_CLICK));
			IntentManager.startPinDetails(getActivity(), mClickedPinDetailsVO);
		}
	}

	// |===================================== InfoWindowAdapter =====================================|

	private class RedInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * One content view is inflated on first use and reused for every info window. The setters
		 * update its text views and do nothing before it exists.
		 */
		private View mContent;

		private TextView mTitle;
		private TextView mType;
		private TextView mSnippet;

		private View mDivider1;
		private View mDivider2;

		public RedInfoWindowAdapter() {
		}

		public void createContent() {
			mContent = getLayoutInflater(null).inflate(R.layout.frag_map_infowindow, null);

			mTitle = (TextView) mContent.findViewById(R.id.frag_map_infoWindow_title);
			mSnippet = (TextView) mContent.findViewById(R.id.frag_map_infoWindow_snippet);
			mType = (TextView) mContent.findViewById(R.id.frag_map_infoWindow_type);

			mDivider1 = mContent.findViewById(R.id.frag_map_infoWindow_divider1);
			mDivider2 = mContent.findViewById(R.id.frag_map_infoWindow_divider2);

			mSnippet.setText("");
		}

		public void setTitle(String text) {
			if (mTitle != null) {
				mTitle.setText(text);
				Rog.d(TAG, "setTitle: " + mTitle.getText());
			}
		}

		public void setSnippet(String text) {
			if (mSnippet != null) {
				mSnippet.setText(text);
			}
		}

		public void setType(String text) {
			if (mType != null) {
				mType.setText(text);
			}
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// Returning null here keeps the map's default window frame and lets getInfoContents
			// supply the inside.
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {

			// Markers without an item, such as route icons and clusters, return null and are left
			// to the map's default handling.
			MarkerItemVO vo = mLutMarkerToVO.get(marker);

			if (vo == null) {
				return null;
			} else {

				if (mContent == null) {
					createContent();
				}

				// The first rendering, before the window is open, shows only a loading title. The
				// rendering requested by showPinDetails, with the window open, shows all rows.
				if (marker.isInfoWindowShown() == false) {

					mTitle.setText(getResources().getString(R.string.loading));
					mType.setVisibility(View.GONE);
					mSnippet.setVisibility(View.GONE);
					mDivider1.setVisibility(View.GONE);
					mDivider2.setVisibility(View.GONE);

				} else {
					mType.setVisibility(View.VISIBLE);
					mDivider1.setVisibility(View.VISIBLE);
					mDivider2.setVisibility(View.VISIBLE);
					mSnippet.setVisibility(View.VISIBLE);

				}

				// An empty snippet hides its row and the divider above it, whether or not the
				// window is open.
				if(mSnippet.getText() == null || mSnippet.getText().toString().isEmpty()) {

					mSnippet.setVisibility(View.GONE);
					mDivider2.setVisibility(View.GONE);

				}

				return mContent;
			}

		}
	}

	/**
	 * Geocodes free text with LocationSolver and flies to the result at zoom 11; a null or empty
	 * term does nothing. This animation does not set the lock, so the camera changes it causes do
	 * start marker requests.
	 */
	public void searchForLocation(String searchterm) {

		if (searchterm != null && !searchterm.isEmpty()) {

			EventBus.getDefault().post(new EventAnalytics.TrackEvent(TRACK_MAP_EVENT_CATEGORY,
					TRACK_MAP_EVENT_ACTION_SEARCH_LOCATION, searchterm.trim().toLowerCase()));
			final String finalSearchTerm = searchterm;

			mProgressBar.setVisibility(View.VISIBLE);

			locationSolver.SolveLocation(searchterm, new LocationSolver.OnLocationResolvedListener() {
				@Override
				public void OnLocationResolved(Address address) {
					if (mMap != null) {
						if (address == null) {
							String text = getActivity().getString(R.string.map_no_search_result, finalSearchTerm);
							Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
						} else {
							mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLatitude(), address
									.getLongitude()), LOCATION_SEARCH_ZOOM_LEVEL), ANIMATION_CAMERA_DURATION, null);
						}

						mProgressBar.setVisibility(View.GONE);
					}
				}
			});
		}
	}

}
