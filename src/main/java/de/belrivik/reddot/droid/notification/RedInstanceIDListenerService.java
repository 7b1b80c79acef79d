package de.belrivik.reddot.droid.notification;

import com.google.android.gms.iid.InstanceIDListenerService;

import de.belrivik.reddot.droid.device.TheDevice;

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
            // refreshToken already stores the token and registered flag. A new token joins the
            // language topic, as a launch does, unless notifications are off.
            @Override
            public void onRefresh(boolean theSuccess) {
                final TheDevice lDevice = TheDevice.getInstance(RedInstanceIDListenerService.this);
                if (theSuccess && lDevice.getUserSettings().getNotificationEnabled()) {
                    RedGCM_.getInstance_(RedInstanceIDListenerService.this).subscribeToTopic(lDevice.getLocale());
                }
            }
        });
    }
}
