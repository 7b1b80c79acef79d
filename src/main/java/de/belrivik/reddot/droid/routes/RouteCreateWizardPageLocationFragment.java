/*
 * First wizard page, where the user picks between entering a location and automatic location. The
 * choice is held in mAutoLocation, which starts false for entering. Each of the two clickable
 * views sets the flag and calls setAutoLocation, which underlines the chosen option, hides the
 * other underline and sets the two icons' alpha. The flag is saved and restored through the
 * snapshot bundle and read through isAutoLocation.
 */
package de.belrivik.reddot.droid.routes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;

/**
 * This fragment is the first page of the Route Creation Wizard for choosing between manual override and real time location
 */
public class RouteCreateWizardPageLocationFragment extends RedBaseFragment
{
	private final String TAG = "REDDOT_ROUTECREATEWIZARD_LOCATION_PAGE_FRAGMENT";
	private View mViewRoot;
	private boolean mAutoLocation = false;

	private static final String KEY_AUTO_LOCATION = "key_auto_location";

	public boolean isAutoLocation()
	{
		return mAutoLocation;
	}

	public static RouteCreateWizardPageLocationFragment newInstance()
	{
		final RouteCreateWizardPageLocationFragment fragment = new RouteCreateWizardPageLocationFragment();
		final Bundle b = new Bundle();
		fragment.setArguments(b);
		return fragment;
	}

	public RouteCreateWizardPageLocationFragment()
	{
	}

	@Override
	protected void restoreSaveState(final Bundle savedInstanceState)
	{
		super.restoreSaveState(savedInstanceState);
		// A missing key yields false, the enter-location mode; setAutoLocation touches mViewRoot,
		// so the view must exist before this restore.
		mAutoLocation = savedInstanceState.getBoolean(KEY_AUTO_LOCATION, false);
		setAutoLocation(mAutoLocation);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		mViewRoot = inflater.inflate(R.layout.frag_routecreate_page_location, null);

		// Both click handlers set the field before redrawing, so isAutoLocation and the saved
		// state always match what the page shows.
		mViewRoot.findViewById(R.id.frag_routecreate_page_one_enter_location).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				mAutoLocation = false;
				setAutoLocation(mAutoLocation);
			}
		});

		mViewRoot.findViewById(R.id.frag_routecreate_page_one_auto_location).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				mAutoLocation = true;
				setAutoLocation(mAutoLocation);
			}
		});
		return mViewRoot;
	}

	void setAutoLocation(final boolean autoLocation)
	{
		// With true, the auto underline shows, the enter underline is hidden, the current-location
		// icon drops to 0.5 alpha and the edit-location icon goes to 1.0; false reverses all four.
		if(autoLocation) {
			mViewRoot.findViewById(R.id.frag_routecreate_page_one_auto_location_underline).setVisibility(View.VISIBLE);
			mViewRoot.findViewById(R.id.frag_routecreate_page_one_enter_location_underline).setVisibility(View.INVISIBLE);
			mViewRoot.findViewById(R.id.frag_routecreate_page_one_current_location_icon).setAlpha(0.5f);
			mViewRoot.findViewById(R.id.frag_routecreate_page_one_edit_location_icon).setAlpha(1.0f);
		} else {
			mViewRoot.findViewById(R.id.frag_routecreate_page_one_enter_location_underline).setVisibility(View.VISIBLE);
			mViewRoot.findViewById(R.id.frag_routecreate_page_one_auto_location_underline).setVisibility(View.INVISIBLE);
			mViewRoot.findViewById(R.id.frag_routecreate_page_one_current_location_icon).setAlpha(1.0f);
			mViewRoot.findViewById(R.id.frag_routecreate_page_one_edit_location_icon).setAlpha(0.5f);
		}
	}


	@Override
	protected Bundle saveSnapshotBundle()
	{
		Bundle outState = super.saveSnapshotBundle();
		// Saved so restoreSaveState can redraw the same choice after recreation.
		outState.putBoolean(KEY_AUTO_LOCATION, mAutoLocation);
		return outState;
	}
}
