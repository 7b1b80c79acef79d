/*
 * Second wizard page, which turns the mode chosen on the first page into a coordinate. In
 * automatic mode it asks LocationSolver for the current position and shows its address; in manual
 * mode the user types a search that LocationSolver resolves to an address. The result is exposed
 * by getRequestLocation as a LatLng, null until resolved, and each setAutoLocation call resets it
 * to null. mLayoutSwitch points at whichever of the two sub-layouts is active, and setAutoLocation
 * hides the old one before swapping. The mode and the last resolved address line are saved, and a
 * restored search is resolved again.
 */
package de.belrivik.reddot.droid.routes;

import android.location.Address;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.badoo.mobile.util.WeakHandler;
import com.google.android.gms.maps.model.LatLng;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.data.LocationSolver;
import de.belrivik.reddot.droid.preload.PreloadManager;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public class RouteCreateWizardPageLocationSwitchFragment extends RedBaseFragment
{
	private final String TAG = "REDDOT_ROUTECREATEWIZARD_LOCATION_SWITCH_FRAGMENT";
	private View mViewRoot;
	private View mLayoutSwitch;
	private boolean mAutoLocation = false;
	private String mSearch = null;
	/**
	 * Null until an address is resolved in the current mode.
	 */
	private LatLng mRequestLocation = null;
	private View mPreloadRoot;

	private static final String KEY_AUTO_SELECTION = "key_auto_selection";
	private static final String KEY_SEARCH = "key_search";

	public LatLng getRequestLocation()
	{
		return mRequestLocation;
	}
	/**
	 * Injected by AndroidAnnotations into the generated subclass, so it stays null if this class
	 * is created with the plain constructor.
	 */
	@Bean
	LocationSolver locationSolver;

	public static RouteCreateWizardPageLocationSwitchFragment newInstance()
	{
		// Creates the generated subclass RouteCreateWizardPageLocationSwitchFragment_ so the
		// locationSolver bean gets injected.
		final RouteCreateWizardPageLocationSwitchFragment fragment = new RouteCreateWizardPageLocationSwitchFragment_();
		final Bundle b = new Bundle();
		fragment.setArguments(b);

		return fragment;
	}

	public RouteCreateWizardPageLocationSwitchFragment()
	{
	}

	@Override
	protected void restoreSaveState(final Bundle savedInstanceState)
	{
		super.restoreSaveState(savedInstanceState);
		mAutoLocation = savedInstanceState.getBoolean(KEY_AUTO_SELECTION);
		mSearch = savedInstanceState.getString(KEY_SEARCH);
		// setAutoLocation first hides mLayoutSwitch, so it needs a non-null view here; this also
		// requires mViewRoot to exist.
		mLayoutSwitch = mViewRoot.findViewById(R.id.frag_routecreate_page_two_enter_location);
		setAutoLocation(mAutoLocation);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		mViewRoot = inflater.inflate(R.layout.frag_routecreate_page_location_switch, null);
		mPreloadRoot = mViewRoot.findViewById(R.id.compound_preload_root);
		return mViewRoot;
	}

	public void setAutoLocation(final boolean autoLocation)
	{

		mAutoLocation = autoLocation;
		// Hides the previous sub-layout before mLayoutSwitch is pointed at the other one, so only
		// one is visible.
		mLayoutSwitch.setVisibility(View.GONE);
		// Any location from the previous mode is dropped; it is set again only when the new mode
		// resolves one.
		mRequestLocation = null;
		if(mAutoLocation) {
			mLayoutSwitch = mViewRoot.findViewById(R.id.frag_routecreate_page_two_auto_location);

			// Only used to show the preloader; there is no data to load here
			final PreloadManager preloadManager = new PreloadManager(mPreloadRoot, true)
			{
				@Override
				public void loadData()
				{

				}
			};
			// Runs the delayed block even when no address is found, so the layout appears and the
			// preloader ends in both cases.
			locationSolver.getCurrentLocation(new LocationSolver.OnLocationResolvedListener()
			{
				@Override
				public void OnLocationResolved(final Address address)
				{
					final TextView currentLocation = (TextView) mViewRoot.findViewById(R.id.frag_routecreate_page_one_text_current_location);
					if(address != null) {
						currentLocation.setText(Html.fromHtml("<b>" + address.getAddressLine(0) + "</b>"));
					} else {
						Toast.makeText(getActivity(), getString(R.string.map_no_location), Toast.LENGTH_SHORT).show();
					}

					WeakHandler weakHandler = new WeakHandler();

					// Waits 500 ms before showing the layout and ending the preloader.
					// mRequestLocation is set only when this runs, and only while auto location is
					// still chosen, so getRequestLocation returns null during the delay.
					weakHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							mLayoutSwitch.setVisibility(View.VISIBLE);
							if(address != null && mAutoLocation) {
								mRequestLocation = new LatLng(address.getLatitude(), address.getLongitude());
							}
							preloadManager.success();
						}
					}, 500);

				}
			});
		} else {
			mLayoutSwitch = mViewRoot.findViewById(R.id.frag_routecreate_page_two_enter_location);
			mLayoutSwitch.setVisibility(View.VISIBLE);
			// mSearch holds the last resolved address line, so returning to manual mode or
			// restoring resolves that text again.
			if(mSearch != null) {
				resolveSearch(mSearch);
			}
			final EditText editLocation = (EditText) mLayoutSwitch.findViewById(R.id.frag_routecreate_page_two_edittext);
			// setOnKeyListener keeps one listener, so choosing manual mode again replaces the
			// earlier one.
			editLocation.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
						resolveSearch(editLocation.getText().toString());
						return true;
					}
					return false;
				}
			});
		}

	}

	private void resolveSearch(final String search)
	{
		locationSolver.SolveLocation(search, new LocationSolver.OnLocationResolvedListener()
		{
			@Override
			public void OnLocationResolved(final Address address)
			{
				if(address != null) {
					TextView solvedLocation = (TextView) mLayoutSwitch.findViewById(R.id.frag_routecreate_page_two_location_solved_text);
					solvedLocation.setText(Html.fromHtml("<b>" + address.getAddressLine(0) + "</b>"));
					mLayoutSwitch.findViewById(R.id.frag_routecreate_page_two_location_solved).setVisibility(View.VISIBLE);
					mRequestLocation = new LatLng(address.getLatitude(), address.getLongitude());
					// The resolved address line, not the typed text, is kept for saving and for a
					// later re-search.
					mSearch = address.getAddressLine(0);
				} else {
					// A failed search hides the result line but leaves mRequestLocation at its
					// previous value.
					Toast.makeText(getActivity(), getString(R.string.map_no_search_result, search), Toast.LENGTH_SHORT).show();
					mLayoutSwitch.findViewById(R.id.frag_routecreate_page_two_location_solved).setVisibility(View.GONE);
				}

			}
		});
	}

	@Override
	protected Bundle saveSnapshotBundle()
	{
		Bundle outState = super.saveSnapshotBundle();
		outState.putBoolean(KEY_AUTO_SELECTION, mAutoLocation);
		outState.putString(KEY_SEARCH, mSearch);
		return outState;
	}
}
