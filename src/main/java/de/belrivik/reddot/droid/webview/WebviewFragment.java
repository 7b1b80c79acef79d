package de.belrivik.reddot.droid.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.belrivik.reddot.droid.RedBaseFragment;

/**
 * Shows the page of an embedded link in a WebView inside the app.
 */
public class WebviewFragment extends RedBaseFragment
{
    private final String TAG = "REDDOT_WEBVIEWFRAGMENT";

    private static final String KEY_URL = "key_url";

    private WebView mWebView;

    /**
     * The URL goes into the arguments Bundle so it survives the system recreating the fragment.
     */
    public static WebviewFragment newInstance(String url) {
        WebviewFragment fragment = new WebviewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public WebviewFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // If we already have a WebView, destroy it, so we can ensure a clean
        // slate.
        if (mWebView != null) mWebView.destroy();

        mWebView = new WebView(getActivity());
        // Without a WebViewClient, links and redirects would leave the app for the browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.loadUrl(getArguments().getString(KEY_URL));

        return mWebView;
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // Nulled after destroy so a later onCreateView never touches a destroyed WebView.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
