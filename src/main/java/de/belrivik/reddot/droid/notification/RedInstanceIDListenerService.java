package de.belrivik.reddot.droid.notification;

import com.google.android.gms.iid.InstanceIDListenerService;

/***
 * Class is called externally from GCM on token refresh
 */
public class RedInstanceIDListenerService extends InstanceIDListenerService
{
    // logging tag
    private final static String TAG = "RedInstanceIDLS";

    /***
     * Will fetch new token from google and update preferences
     */
    @Override
    public void onTokenRefresh() {
        // _ indicates android annotation generated class
        RedGCM_.getInstance_(this).refreshToken(new RedGCM.TokenCallback() {
            // refreshToken already stores the token and registered flag. The outcome needs no
            // further handling here.
            @Override
            public void onRefresh(boolean theSuccess) {
            }
        });
    }
}
