/*
 * Supplies the route creation wizard's four pages by position: 0 the location choice, 1 the
 * location switch page, 2 the pin list, 3 the name page. Each call to getItem builds a new
 * fragment instance.
 */
package de.belrivik.reddot.droid.routes;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.maps.model.LatLng;

import de.belrivik.reddot.droid.selection.PinListFragment;
import de.belrivik.reddot.droid.util.ObservingFragmentStatePagerAdapter;

/**
 * Pager Adapter for Route Creation Wizard
 */
public class RouteCreateWizardPagerAdapter extends ObservingFragmentStatePagerAdapter
{

	private final String TAG = "REDDOT_ROUTECREATEWIZARD_PAGERADAPTER";

	public RouteCreateWizardPagerAdapter(final FragmentManager fm)
	{
		super(fm);
	}


	@Override
	public int getCount()
	{
		// Fixed at four, matching the cases of getItem.
		return 4;
	}


	@Override
	public Fragment getItem(final int position)
	{
		Fragment fragment;
		switch(position) {
			case 1:
				fragment = RouteCreateWizardPageLocationSwitchFragment.newInstance();
				break;
			case 2:
				fragment = PinListFragment.newInstance(new LatLng(0, 0), true, false);
				break;
			case 3:
				fragment = RouteCreateWizardNameSelectionFragment.newInstance();
				break;
			// Position 0 lands here, as does any position outside 1 to 3.
			default:
				fragment = RouteCreateWizardPageLocationFragment.newInstance();
				break;
		}
		return fragment;
	}

}
