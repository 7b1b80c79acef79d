/*
 * Collects the route name as the last page of the creation wizard. A name is taken only when Enter
 * is pressed in the text field; setName keeps a non-empty value, shows it in a confirmation line
 * and reveals that line, or shows a hint toast for an empty entry. getRouteName returns the last
 * accepted name, or null before any, and the name outlives recreation through saveSnapshotBundle
 * and restoreSaveState.
 */
package de.belrivik.reddot.droid.routes;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;

/**
 * This fragment is the fourth page of the Route Creation Wizard for entering the Name of the Route
 */
public class RouteCreateWizardNameSelectionFragment extends RedBaseFragment
{

	private final String TAG = "REDDOT_ROUTECREATEWIZARD_NAME_SELECTION_FRAGMENT";
	private View mViewRoot;
	/**
	 * Stays null until a non-empty name is accepted, so null means no name yet.
	 */
	private String mRouteName = null;

	private static final String KEY_ROUTE_NAME = "key_route_name";

	public String getRouteName()
	{
		return mRouteName;
	}

	public static RouteCreateWizardNameSelectionFragment newInstance()
	{
		final RouteCreateWizardNameSelectionFragment fragment = new RouteCreateWizardNameSelectionFragment();
		final Bundle b = new Bundle();
		fragment.setArguments(b);
		return fragment;
	}

	public RouteCreateWizardNameSelectionFragment()
	{
	}

	@Override
	protected void restoreSaveState(final Bundle savedInstanceState)
	{
		super.restoreSaveState(savedInstanceState);
		// setName reads mViewRoot, so this restore path relies on onCreateView having run first; a
		// saved null name skips it.
		mRouteName = savedInstanceState.getString(KEY_ROUTE_NAME);
		if(mRouteName != null) {
			setName(mRouteName);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		mViewRoot = inflater.inflate(R.layout.frag_routecreate_page_name_selection, null);

		final EditText editRouteName = (EditText) mViewRoot.findViewById(R.id.frag_routecreate_page_three_edittext);

		editRouteName.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(final View v, final int keyCode, final KeyEvent event)
			{
				// Reacts only to the key-down of Enter, so one press sets the name once; returning
				// true consumes the key so the field handles it no further.
				if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					setName(editRouteName.getText().toString());
					return true;
				}
				return false;
			}
		});


		return mViewRoot;
	}

	void setName(final String name)
	{
		// Only the empty string is refused; a name of spaces such as " " is accepted.
		if(name.compareTo("") != 0) {
			final TextView currentName = (TextView) mViewRoot.findViewById(R.id.frag_routecreate_page_three_text_current_name);
			mRouteName = name;
			currentName.setText(mRouteName);
			mViewRoot.findViewById(R.id.frag_routecreate_page_three_current_name).setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(getActivity(), getString(R.string.routecreate_name_choose), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Bundle saveSnapshotBundle()
	{
		Bundle outState = super.saveSnapshotBundle();
		// A null name is saved as null, and restoreSaveState then leaves the view untouched.
		outState.putString(KEY_ROUTE_NAME, mRouteName);
		return outState;
	}
}
