/*
 * Shows a bundled imprint HTML page in a WebView, choosing the German or English asset from the
 * device locale. Vertical drags on the view become overlay events on the default EventBus. The
 * WebView's pause, resume and destroy calls follow the fragment lifecycle.
 */
package de.belrivik.reddot.droid.imprint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.eventbus.EventOverlay;

import java.util.Locale;

public class ImprintFragment extends RedBaseFragment
{
    private final String TAG = "REDDOT_IMPRINTFRAGMENT";

    /**
     * Y of the last ACTION_DOWN in view pixels; later UP and MOVE events measure the drag against
     * it.
     */
    private float screenPosY;

    private WebView mWebView;
    private boolean mIsWebViewAvailable;

    public ImprintFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // If we already have a WebView, destroy it, so we can ensure a clean
        // slate.
        if (mWebView != null) mWebView.destroy();

        // Initialize the WebView
        mWebView = new WebView(getActivity());
        mIsWebViewAvailable = true;

        Locale deviceLocale = TheDevice.getInstance(getActivity()).getLocale();
        // Locale.equals compares language, country and variant, so only de and de_DE match; de_AT
        // or de_CH, for example, load the English page.
        boolean isGerman = deviceLocale.equals(Locale.GERMAN) ||  deviceLocale.equals(Locale.GERMANY);

        if (isGerman)
            mWebView.loadUrl("file:///android_asset/html/imprint/index_de.html");
        else
            mWebView.loadUrl("file:///android_asset/html/imprint/index_en.html");

        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WebView webView = (WebView) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    screenPosY = event.getY();
                else {
                    // Drag ratio is (down Y − current Y) / view height; with height 1000, down 500
                    // and up 400 it is 0.1, below 0.15, so a short upward drag or any downward one
                    // posts Cancel on release.
                    if (event.getAction() == MotionEvent.ACTION_UP && ((screenPosY - event.getY()) / webView.getHeight()) < 0.15f)
                        EventBus.getDefault().post(new EventOverlay.Cancel());
                    else if (event.getAction() == MotionEvent.ACTION_MOVE &&
                            webView.getScrollY() + webView.getHeight() == (int)Math.floor(webView.getContentHeight()*getResources().getDisplayMetrics().density)) {
                        // MOVE only counts at the bottom, where scrollY plus height equals the
                        // content height (CSS pixels × density, floored). Then dragging up over
                        // 15% posts PullDown, e.g. 800 to 600 on a 1000 view; dragging down posts
                        // Cancel.
                        if (((screenPosY - event.getY()) / webView.getHeight()) > 0.15f)
                            EventBus.getDefault().post(new EventOverlay.PullDown());
                        else if (((screenPosY - event.getY()) / webView.getHeight()) < 0.0f) {
                            EventBus.getDefault().post(new EventOverlay.Cancel());
                        }
                    }
                }
                // Returning false leaves each event to the WebView, so normal scrolling and taps
                // keep working.
                return false;
            }
        });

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
    public void onDestroyView() {
        mIsWebViewAvailable = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Returns the WebView, or null once the fragment's view has been destroyed.
     */
    public WebView getWebView() {
        return mIsWebViewAvailable ? mWebView : null;
    }
}
