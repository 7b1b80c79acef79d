package de.belrivik.reddot.droid.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import de.belrivik.reddot.droid.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class RedGCM {
    // logging tag
    private final static String TAG = "REDGCM";

    // tasks
    private static final String TASK_REFRESH_TOKEN = "task_refresh_token";
    private static final String TASK_SUBSCRIBE_TO_TOPIC = "task_subscribe_to_topic";
    private static final String TASK_UNSUBSCRIBE_FROM_TOPIC = "task_unsubscribe_from_topic";

    // preference keys
    private static final String PREF_GCM_REGISTERED = "pref_gcm_registered";
    private static final String PREF_GCM_TOKEN = "pref_gcm_token";
    private static final String PREF_GCM_TOPIC = "PREF_GCM_TOPIC";

    // instance variables
    private Context mContext;

    /***
     * Constructor
     *
     * @param context caller context
     */
    public RedGCM(Context context) {
        //store context for further use
        mContext = context;
    }

    /***
     * Check if registration was already performed
     * @return true if registration was already performed
     */
    public boolean isRegistered() {
        final SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults to false, so a fresh install counts as unregistered.
        return lPrefs.getBoolean(PREF_GCM_REGISTERED, false);
    }

    /***
     * Returns token when registered or else ""
     * @return string token from already registered
     */
    public String getStoredToken() {
        // After a failed refresh the old token string stays stored, but the false flag hides it
        // here. Callers then see "", not a stale token.
        if (isRegistered()) {
            final SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            return lPrefs.getString(PREF_GCM_TOKEN, "");
        }
        return "";
    }

    /***
     * Handles the refresh of the token.
     * @param theCallback callback handler
     */
    @Background(id = TASK_REFRESH_TOKEN)
    public void refreshToken(@Nullable TokenCallback theCallback) {
        // create shared preferences
        final SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // get instance ID
        final InstanceID lInstanceID = InstanceID.getInstance(mContext);
        // getToken blocks on the network, which is why this method runs in the background.
        try {
            // get token from Google
            final String lToken = lInstanceID.getToken(mContext.getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            //store in preferences; the stored topics were joined with the old token, so they are
            // dropped and the new token joins its topic afresh
            lPrefs.edit().putString(PREF_GCM_TOKEN, lToken).putBoolean(PREF_GCM_REGISTERED, true).remove(PREF_GCM_TOPIC).apply();
            // call callback
            HandleTokenCallback(theCallback, true);
        } catch (IOException e) {
            //store in preferences
            lPrefs.edit().putBoolean(PREF_GCM_REGISTERED, false).apply();
            // call callback
            HandleTokenCallback(theCallback, false);
        }
    }

    /**
     * Delivers the refresh result on the main thread. A null callback is allowed and simply
     * skipped.
     */
    @UiThread
    protected void HandleTokenCallback(@Nullable TokenCallback theCallback, boolean theVal) {
        if (theCallback != null) {
            theCallback.onRefresh(theVal);
        }
    }

    /**
     * checks if the identification Token is subscribed to a topic
     *
     * @return true if topic was subscribed to
     */
    public boolean isSubscribedTo(final Locale theLocale) {
        // The topic name comes from the gcm_topic resource, formatted with the language code only.
        // Two locales that share a language map to the same topic.
        final String lTopic = mContext.getString(R.string.gcm_topic, theLocale.getLanguage());
        return isSubscribedTo(lTopic);
    }

    /**
     * checks if the identification Token is subscribed to a topic
     *
     * @param theString topic to look for
     * @return true if topic was subscribed to
     */
    public boolean isSubscribedTo(final String theString) {
        // Match is exact and case-sensitive against the stored comma-separated list.
        for (String lSub: getCurrentTopics()) {
            if (lSub.equals(theString)) {
                return true;
            }
        }
        return false;
    }

    /**
     * gets the list of the topics subscribed to
     */
    private ArrayList<String> getCurrentTopics() {
        final SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        final String lSubString = lPrefs.getString(PREF_GCM_TOPIC, "");
        // An empty string must give an empty list, because "".split(",") yields one empty entry. A
        // copy is made because Arrays.asList is fixed-size and callers add and remove. Example:
        // "a,b" gives [a, b].
        return lSubString.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(lSubString.split(",")));
    }

    /**
     * Stores the list of topics subscribed to, separated by commas
     *
     * @param theList topics to store
     */
    private void setCurrentTopics(List<String> theList) {
        final SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        StringBuilder lSb = new StringBuilder();
        for (String lSub : theList) {
            // Empty entries are dropped. A topic containing a comma would come back as two topics.
            if (!lSub.isEmpty()) {
                if (lSb.length() > 0) {
                    lSb.append(',');
                }
                lSb.append(lSub);
            }
        }
        // apply writes asynchronously. Reads in this process see the new value at once.
        lPrefs.edit().putString(PREF_GCM_TOPIC, lSb.toString()).apply();
    }

    /**
     * Handles the subscription of the Token to the topic of a locale
     *
     * @param theLocale locale whose language selects the topic
     */
    @Background()
    public void subscribeToTopic(final Locale theLocale) {
        // build topic string according to res settings
        final String lTopic = mContext.getString(R.string.gcm_topic, theLocale.getLanguage());
        //check if already subscribed
        if (!isSubscribedTo(lTopic)) {
            // read stored token
            String lToken = getStoredToken();
            // Leaves every stored topic before joining the one for this language.
            leaveStoredTopics();
            final ArrayList<String> lTopics = getCurrentTopics();
            // Without a token nothing is subscribed, and no retry is scheduled here.
            if (!lToken.isEmpty()) {
                try {
                    //subscribe to topic, might throw exception
                    GcmPubSub.getInstance(mContext).subscribe(lToken, "/topics/" + lTopic, null);
                    // The topic is recorded only after the subscribe call returned without an
                    // exception.
                    lTopics.add(lTopic);
                    //updated stored topics
                    setCurrentTopics(lTopics);
                    new StringBuilder("subscribe to topic ").append(lTopic).append(" token ").append(lToken);
                } catch (IOException e) {
                    new StringBuilder("Failed to subscribe to topic ").append(lTopic).append(" token ").append(lToken).append(" : ").append(e.getMessage());
                }
            }
        }
    }

    /**
     * Handles the unsubscription of the Token from all stored topics
     */
    @Background()
    public void unsubscribeFromTopics() {
        leaveStoredTopics();
    }

    /**
     * Runs on the caller's thread, so subscribeToTopic has left the topics before it reads them.
     */
    private void leaveStoredTopics() {
        // read stored token
        String lToken = getStoredToken();
        final ArrayList<String> lTopics = getCurrentTopics();
        // Without a token no unsubscribe is attempted, and the stored topics are written back
        // unchanged.
        if (!lToken.isEmpty()) {
            Iterator<String> lIterator = lTopics.iterator();
            while (lIterator.hasNext())
            {
                String lTopic = lIterator.next();
                try {
                    GcmPubSub.getInstance(mContext).unsubscribe(lToken, "/topics/" + lTopic);
                    // Only topics that were left are removed. Failed ones stay stored for a later
                    // attempt.
                    lIterator.remove();
                    new StringBuilder("unsubscribe from topic ").append(lTopic).append(" token ").append(lToken);
                } catch (IOException e) {
                    new StringBuilder("Failed to subscribe to topic ").append(lTopic).append(" token ").append(lToken).append(" : ").append(e.getMessage());
                }
            }
        }
        //update stored topics
        setCurrentTopics(lTopics);
    }

    /**
     * Receives true when a new token was stored and false when getToken threw.
     */
    public interface TokenCallback {
        void onRefresh(boolean theSuccess);
    }
}
