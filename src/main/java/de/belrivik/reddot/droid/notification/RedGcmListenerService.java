package de.belrivik.reddot.droid.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import de.belrivik.reddot.droid.LaunchActivity;
import de.belrivik.reddot.droid.R;

public class RedGcmListenerService extends GcmListenerService {

    private static final String TAG = "RedGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        data.getString("message");

        // Only messages sent to a topic produce a notification. Other senders are ignored.
        if (from.startsWith("/topics/")) {
            // message received from some topic.
            sendNotification(data);
        }
    }

    /**
     * Create and show a simple notification from the received GCM notification data.
     *
     */
    private void sendNotification(Bundle theData) {
        //get notification bundle; a message with a data payload alone has none, and shows the
        // placeholder texts below
        final Bundle lNotData = theData.containsKey("notification") ? theData.getBundle("notification") : new Bundle();
        // build intent
        final Intent lResultIntent = new Intent(this, LaunchActivity.class);
        // LaunchActivity reads these extras. Missing keys put null extras.
        lResultIntent.putExtra("linktype", theData.getString("linktype"));
        lResultIntent.putExtra("link", theData.getString("link"));
        // The notification id is the request code, so each notification keeps its own
        // PendingIntent and opens its own link.
        final int lNotificationId = (int)System.currentTimeMillis();
        final PendingIntent lResultPendingIntent
                = PendingIntent.getActivity(this, lNotificationId, lResultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Missing title or body fall back to the placeholder texts.
        final NotificationCompat.Builder lNotificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(lNotData.getString("title", "NoTitle"))
                        .setContentText(lNotData.getString("body", "NoContent"))
                        .setAutoCancel(true)
                        .setContentIntent(lResultPendingIntent);

        // The notification id is the current time truncated to int, so each message adds a
        // notification instead of replacing the last one.
        final NotificationManager lNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        lNotificationManager.notify(lNotificationId, lNotificationBuilder.build());
    }
}
