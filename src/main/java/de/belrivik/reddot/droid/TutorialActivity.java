/*
 * Shows the tutorial fragment and marks the tutorial as completed in the default shared
 * preferences when the screen is first created, before the user has gone through it. On recreation
 * neither step is repeated, because the fragment manager restores the fragment itself.
 */
package de.belrivik.reddot.droid;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;

import de.belrivik.reddot.droid.tutorial.TutorialFragment;

public class TutorialActivity extends RedFragmentActivity {

    private static final String TAG_TUTORIAL_FRAGMENT = "tag_tutorial_fragment";
    private final String TAG = "REDDOT_TUTORIALACTIVITY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);

        if (savedInstanceState == null) {

            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("key_tutorial_completed", true).apply();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            TutorialFragment tutorialFragment = TutorialFragment.newInstance();
            transaction.add(R.id.frag_tutorial_root, tutorialFragment, TAG_TUTORIAL_FRAGMENT);

            transaction.commit();
        }

        // Set in onCreate so that the base class's onResume can post the tracking event for this
        // screen.
        setScreenName(getResources().getString(R.string.tracking_tutorial));
    }
}
