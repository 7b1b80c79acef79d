/*
 * Shows a web page given by the KEY_URL intent extra in a WebviewFragment, under a red bar titled
 * "Web" that shows the URL and a close button. Both fragments are added in one transaction on
 * first creation only and are restored by the fragment manager afterwards. Closing from the red
 * bar goes through onBackPressed.
 */
package de.belrivik.reddot.droid;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import de.belrivik.reddot.droid.eventbus.EventBar;
import de.belrivik.reddot.droid.redbar.RedBarFragment;
import de.belrivik.reddot.droid.redbar.RedBarFragment.Buttons;
import de.belrivik.reddot.droid.webview.WebviewFragment;

public class WebviewActivity extends RedFragmentActivity {

    public static final String KEY_URL = "key_url";
    private static final String TAG_WEBVIEW_FRAGMENT = "tag_webview_fragment";
    private static final String TAG_REDBAR_FRAGMENT = "tag_redbar_fragment";
    private final String TAG = "REDDOT_WEBVIEWACTIVITY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        if (savedInstanceState == null) {

            // getStringExtra returns null when the caller did not set KEY_URL, and that value then
            // reaches both fragments.
            String url = getIntent().getStringExtra(KEY_URL);

            RedBarFragment redbar = RedBarFragment.newInstance("Web", url, Buttons.CLOSE);
            WebviewFragment webviewFragment = WebviewFragment.newInstance(url);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.add(R.id.webview_redbar_container, redbar, TAG_REDBAR_FRAGMENT);
            transaction.add(R.id.webview_container_content_default, webviewFragment, TAG_WEBVIEW_FRAGMENT);

            transaction.commit();
        }

        setScreenName(getResources().getString(R.string.tracking_webview));
    }

    /**
     * E V E N T B U S   R E C E I V E R
     */

    public void onEvent(EventBar.OnClose event) {
        // Delivered only while the activity is resumed, because the base class is registered on
        // the bus only between onResume and onPause.
        onBackPressed();
    }
}
