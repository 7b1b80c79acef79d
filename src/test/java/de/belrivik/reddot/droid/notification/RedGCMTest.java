/*
 * One test checks how RedGCM replaces language topics. It seeds the preferences and two real
 * GcmPubSub subscriptions for news_de and news_fr under one token. It then calls subscribeToTopic
 * with English and polls until PREF_GCM_TOPIC reads news_en. Finally it checks that news_en is the
 * only topic left for that token.
 */
package de.belrivik.reddot.droid.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmPubSub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

import de.belrivik.reddot.droid.AppHost;

@RunWith(RobolectricTestRunner.class)
public class RedGCMTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The old language topics are left before the new one is joined, on the same thread. */
    @Test
    public void aNewLanguageTopicReplacesTheOldOnes() throws Exception {
        // The nanoTime suffix gives each run a token of its own, so subscriptions made under other
        // tokens cannot show up in getTopics.
        String token = "token-" + System.nanoTime();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean("pref_gcm_registered", true).putString("pref_gcm_token", token)
                .putString("PREF_GCM_TOPIC", "news_de,news_fr").commit();
        GcmPubSub.getInstance(context).subscribe(token, "/topics/news_de", null);
        GcmPubSub.getInstance(context).subscribe(token, "/topics/news_fr", null);

        RedGCM gcm = RedGCM_.getInstance_(context);
        // Before the switch, English is not among the stored topics.
        assertFalse(gcm.isSubscribedTo(Locale.ENGLISH));
        gcm.subscribeToTopic(Locale.ENGLISH);
        AppHost.waitFor(() -> prefs.getString("PREF_GCM_TOPIC", "").equals("news_en"));
        // Equality with a singleton proves that both old topics were left and only news_en
        // remains.
        assertEquals(Collections.singleton("/topics/news_en"), GcmPubSub.getInstance(context).getTopics(token));
        // Locale.UK counts as subscribed after subscribing with Locale.ENGLISH, so the check goes
        // by language and not by country.
        assertTrue(gcm.isSubscribedTo(Locale.UK));
    }
}
