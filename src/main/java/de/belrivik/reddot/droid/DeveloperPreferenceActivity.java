package de.belrivik.reddot.droid;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Developer settings: the request noise that TheDevice reads from the default SharedPreferences.
 * TheDevice reads these only once per process, so a change shows in requests after the app
 * process has started anew.
 */
public class DeveloperPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences write straight to the default SharedPreferences under their keys.
        addPreferencesFromResource(R.xml.developer_preferences);
    }
}
