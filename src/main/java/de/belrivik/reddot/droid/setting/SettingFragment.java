/*
 * Settings screen that shows the stored user settings and writes each change straight back.
 * onCreateView inflates the layout, caches the widgets and adds a touch listener that turns
 * vertical drags into overlay events on the EventBus. onViewCreated then loads each widget's state
 * from UserSettings and attaches listeners. These save changes and apply side effects: topic
 * subscription, the analytics dry run, a restart dialog for a new language, or a cache wipe
 * followed by an app relaunch.
 */
package de.belrivik.reddot.droid.setting;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.google.android.gms.analytics.GoogleAnalytics;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.data.database.RequestDbOpenHelper;
import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.dialog.LanguageRestartDialogFragment;
import de.belrivik.reddot.droid.eventbus.EventOverlay;
import de.belrivik.reddot.droid.maps.database.MapsDbOpenHelper;
import de.belrivik.reddot.droid.notification.RedGCM_;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;
import de.belrivik.reddot.droid.view.ToggleView;

public class SettingFragment extends RedBaseFragment {

    private final String TAG = "SETTING_FRAGMENT";

    private TheDevice mTheDevice;

    @ClearOnDestroyView
    private ToggleView  mNotificationToggle;

    @ClearOnDestroyView
    private ToggleView  mSensorToggle;

    @ClearOnDestroyView
    private ToggleView  mAnalyticsToggle;

    @ClearOnDestroyView
    private Spinner     mImageQualitySpinner;

    @ClearOnDestroyView
    private Spinner     mLanguageSpinner;

    @ClearOnDestroyView
    private TextView    mVersionText;

    @ClearOnDestroyView
    private Button      mCacheBtn;

    /**
     * Y position of the last ACTION_DOWN; later MOVE and UP events measure drag distance from it.
     */
    private float mTouchStartY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewRoot = inflater.inflate(R.layout.frag_setting, null);

        viewRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The layout's root must be a ScrollView, or this cast throws on the first touch.
                ScrollView scroll = (ScrollView) v;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    mTouchStartY = event.getY();

                } else if (event.getAction() == MotionEvent.ACTION_UP && (mTouchStartY - event.getY()) / scroll.getHeight() < 0.15f) {

                    // The fraction is upward travel divided by view height. With height 1000 and a
                    // touch from y 800 up to 700 it is 0.1, below 0.15, so lifting the finger
                    // cancels the overlay; lifting at 600 gives 0.2 and posts nothing.
                    EventBus.getDefault().post(new EventOverlay.Cancel());

                } else if (event.getAction() == MotionEvent.ACTION_MOVE && !ViewCompat.canScrollVertically(scroll, 1)) {

                    // Checked only once the scroll view cannot scroll further down. Beyond 0.15 of
                    // the height upward, PullDown is posted again on each move event; dragging
                    // below the start point gives a negative fraction and posts Cancel.
                    if ((mTouchStartY - event.getY()) / scroll.getHeight() > 0.15f)
                        EventBus.getDefault().post(new EventOverlay.PullDown());

                    else if ((mTouchStartY - event.getY()) / scroll.getHeight() < 0.0f)
                        EventBus.getDefault().post(new EventOverlay.Cancel());
                }

                // Returning false leaves the event unconsumed, so the ScrollView still scrolls
                // normally.
                return false;
            }
        });

        mTheDevice = TheDevice.getInstance(getActivity());

        mNotificationToggle = (ToggleView) viewRoot.findViewById(R.id.frag_setting_notification_toggle);
        mSensorToggle = (ToggleView) viewRoot.findViewById(R.id.frag_setting_image_sensor_toggle);
        mAnalyticsToggle = (ToggleView) viewRoot.findViewById(R.id.frag_setting_analytics_toggle);
        mImageQualitySpinner = (Spinner) viewRoot.findViewById(R.id.frag_setting_imagequality_spinner);
        mLanguageSpinner = (Spinner) viewRoot.findViewById(R.id.frag_setting_language_spinner);
        mVersionText = (TextView) viewRoot.findViewById(R.id.frag_setting_version_text);
        mCacheBtn = (Button) viewRoot.findViewById(R.id.frag_setting_cache_button);

        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final UserSettings userSettings = mTheDevice.getUserSettings();

        mNotificationToggle.setOnState(userSettings.getNotificationEnabled());
        mNotificationToggle.setToggleListener(new ToggleView.ToggleListener() {
            @Override
            public void onStateChange(boolean isOn) {

                userSettings.setNotificationEnabled(isOn);

                // Turning notifications on subscribes to a topic named by the device locale;
                // turning them off drops the topic subscriptions.
                if(isOn)
                    RedGCM_.getInstance_(getActivity()).subscribeToTopic(TheDevice.getInstance(getActivity()).getLocale());
                else
                    RedGCM_.getInstance_(getActivity()).unsubscribeFromTopics();

            }
        });

        mSensorToggle.setOnState(userSettings.getSensorImageEnabled());
        mSensorToggle.setToggleListener(new ToggleView.ToggleListener() {
            @Override
            public void onStateChange(boolean isOn) {
                userSettings.setSensorImageEnabled(isOn);
            }
        });

        mAnalyticsToggle.setOnState(userSettings.getAnalyticsEnabled());
        mAnalyticsToggle.setToggleListener(new ToggleView.ToggleListener() {
            @Override
            public void onStateChange(boolean isOn) {
                userSettings.setAnalyticsEnabled(isOn);
                // Dry run keeps Google Analytics from sending hits, so it is set to the opposite
                // of the toggle.
                GoogleAnalytics.getInstance(getActivity()).setDryRun(!isOn);
            }
        });

        // Spinner position equals the enum index, so the entries must be ordered high, mid, low.
        mImageQualitySpinner.setSelection(userSettings.getImageQuality().toInt());
        mImageQualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                userSettings.setImageQuality(ImageSettingType.getByIndex(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        // Entries must be ordered auto, german, english to match the LanguageSettingType indices.
        mLanguageSpinner.setSelection(userSettings.getLanguage().toInt());
        mLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                LanguageSettingType selectedLanguage = LanguageSettingType.getByIndex(position);

                // Comparing with the stored value stops two things from saving again and opening
                // the restart dialog: the callback the Spinner fires for its initial selection,
                // and reselecting the current language.
                if (userSettings.getLanguage() != selectedLanguage) {

                    userSettings.setLanguage(LanguageSettingType.getByIndex(position));
                    LanguageRestartDialogFragment dialog = LanguageRestartDialogFragment.newInstance();
                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.RedDot_Dialog);
                    dialog.show(getFragmentManager(), "LanguageRestartDialogFragment");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        mCacheBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wipe clears AQuery's cache, the stored map markers and the request database,
                // marks the cache timestamp as -1 and flags the maps database as outdated. All of
                // this happens before the relaunch, so the new start sees the cleared state.
                AQUtility.cleanCacheAsync(getActivity(), 0L, 0L);
                new MapsDbOpenHelper(getActivity()).clearMarker();
                new RequestDbOpenHelper(getActivity()).clear();
                // -1 differs from the 0 that UserSettings returns when no timestamp was ever
                // stored.
                TheDevice.getInstance(getActivity()).getUserSettings().setCacheTimestamp(-1);
                // Written directly to the default preferences, the same store UserSettings uses,
                // under a key that class does not define.
                PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .edit()
                        .putBoolean("key_maps_db_outdated", true)
                        .apply();

                Intent launchIntent = getActivity().getPackageManager()
                        .getLaunchIntentForPackage( getActivity().getPackageName() );
                // CLEAR_TOP brings up the app's launch activity and finishes any activities above
                // it if it is already in the task.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(launchIntent);
            }
        });

        mVersionText.setText("Android-" + mTheDevice.getAppVersionName());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
