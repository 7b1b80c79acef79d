/*
 * Tests push handling in Robolectric by starting the listener services directly with hand-built
 * intents. receive builds a message like those Play services deliver and hands it to
 * RedGcmListenerService; the notification it posts is read back from the shadowed
 * NotificationManager. The tests share state only through the default preference keys
 * pref_gcm_token, pref_gcm_registered and PREF_GCM_TOPIC. Each test calls freshProcess first and
 * then writes only the preferences it needs. token() reads the current token from InstanceID,
 * which lets the assertions compare it with the one the app stored.
 */
package de.belrivik.reddot.droid.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import de.belrivik.reddot.droid.AppHost;
import de.belrivik.reddot.droid.DetailActivity;
import de.belrivik.reddot.droid.LaunchActivity;
import de.belrivik.reddot.droid.link.LinkType;

/** Push messages, their notifications, the token and the language topic. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * JUnit creates a new instance for each test, so both fields are set up again for the
     * application of the running test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void aTopicMessagePostsANotificationWhoseTapOpensItsLink() throws PendingIntent.CanceledException {
        AppHost.freshProcess();
        // The tutorial flag is set true before any message arrives.
        prefs.edit().putBoolean("key_tutorial_completed", true).commit();
        receive("/topics/news_en");
        // This message comes from a plain sender, not a topic; the single notification expected
        // below means that it posts none.
        receive("123456789012");
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Kettle Brio", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Best of the Best 2015", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent starts the launch screen first; a second follow passes it,
        // and the detail screen is then polled for because it is started later.
        notification.contentIntent.send();
        Activity launch = AppHost.follow();
        assertTrue(launch instanceof LaunchActivity);
        AppHost.follow();
        Intent[] detail = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since a lambda can only
        // capture effectively final locals.
        AppHost.waitFor(() -> (detail[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(DetailActivity.class.getName(), detail[0].getComponent().getClassName());
        assertEquals(LinkType.PRODUCT_PD, detail[0].getSerializableExtra("key_link_type"));
        // The string extras "product" and "42035" must arrive as LinkType.PRODUCT_PD and the
        // number 42035.
        assertEquals(42035, detail[0].getSerializableExtra("key_link_id"));
    }

    /** A new token is stored and joins the language topic that the old one had joined. */
    @Test
    public void aTokenRefreshStoresTheNewTokenAndJoinsTheTopicWithIt() throws IOException {
        AppHost.freshProcess();
        // Seeds the state of an old token that is registered and has joined news_en.
        prefs.edit().putString("pref_gcm_token", "old token").putBoolean("pref_gcm_registered", true)
                .putString("PREF_GCM_TOPIC", "news_en").commit();
        // startCommand(0, 1) delivers the refresh intent with flags 0 and start id 1, as the
        // system would.
        Robolectric.buildService(RedInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        // Polls until the stored token is no longer the seeded "old token"; the refresh runs off
        // the test thread.
        AppHost.waitFor(() -> !"old token".equals(prefs.getString("pref_gcm_token", "")));
        String token = token();
        assertEquals(token, prefs.getString("pref_gcm_token", ""));
        assertTrue(prefs.getBoolean("pref_gcm_registered", false));
        // the topic is stored once its subscription returned
        AppHost.waitFor(() -> "news_en".equals(prefs.getString("PREF_GCM_TOPIC", "")));
        assertTrue(GcmPubSub.getInstance(app).getTopics(token).contains("/topics/news_en"));
    }

    @Test
    public void aLaunchRegistersATokenAndJoinsTheLanguageTopicUnlessNotificationsAreOff() throws IOException {
        AppHost.freshProcess();
        // With notifications off, a launch must still register a token but join no topic, which
        // leaves PREF_GCM_TOPIC empty.
        prefs.edit().putBoolean("preference_key_notification_enabled", false).commit();
        AppHost.launch(null);
        AppHost.follow();
        assertTrue(prefs.getBoolean("pref_gcm_registered", false));
        assertEquals(token(), prefs.getString("pref_gcm_token", ""));
        assertEquals("", prefs.getString("PREF_GCM_TOPIC", ""));

        AppHost.freshProcess();
        // On the second fresh launch, with notifications on, the topic is stored only after the
        // subscription has been made, so the test polls for it.
        prefs.edit().putBoolean("preference_key_notification_enabled", true).commit();
        AppHost.launch(null);
        AppHost.waitFor(() -> prefs.getString("PREF_GCM_TOPIC", "").equals("news_en"));
        assertTrue(GcmPubSub.getInstance(app).getTopics(token()).contains("/topics/news_en"));
    }

    /** Hands a message from the sender to the listener service, as Play services do. */
    private void receive(String from) {
        // The title and body go into a nested "notification" bundle, while link and linktype
        // travel as top-level data extras.
        Bundle notification = new Bundle();
        notification.putString("title", "Kettle Brio");
        notification.putString("body", "Best of the Best 2015");
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", from)
                .putExtra("link", "42035").putExtra("linktype", "product").putExtra("notification", notification);
        Robolectric.buildService(RedGcmListenerService.class, message).create().startCommand(0, 1);
    }

    private String token() throws IOException {
        // Asks InstanceID for a token with the same sender and scope, so that the result matches
        // the token the app stored.
        return InstanceID.getInstance(app).getToken("000000000000", "GCM", null);
    }

    /** A topic message with a data payload alone posts its notification with the placeholder texts. */
    @Test
    public void aTopicMessageWithDataAlonePostsANotification() {
        AppHost.freshProcess();
        // Without a notification bundle there is no title, and the posted notification must fall
        // back to "NoTitle".
        Robolectric.buildService(RedGcmListenerService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "/topics/news_en").putExtra("link", "42035").putExtra("linktype", "product"))
                .create().startCommand(0, 1);
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("NoTitle", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
