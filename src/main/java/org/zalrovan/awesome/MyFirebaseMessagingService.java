/*
 * Acts only on start commands whose action is SHOW_NOTIFICATION; null intents and other actions
 * just stop the service. It takes title, body and notificationID out of the extras and forwards
 * the rest on the app's launch intent. It then posts a notification on the "general" channel that
 * fires that intent when tapped.
 */
package org.zalrovan.awesome;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;

import nl.beldator.sinterklaasbellen.R;

/**
 * Shows the local notifications that AwesomeSDK.scheduleNotification sets alarms for. A tap opens
 * the launcher activity with the notification's data extras, which XmasActivity.handleIntent reads.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "SHOW_NOTIFICATION".equals(intent.getAction())) {
            // The bundle is copied so removing the display keys leaves the incoming intent
            // untouched; only the remaining data extras reach the activity.
            Bundle data = new Bundle(intent.getExtras());
            String title = data.getString("title");
            String body = data.getString("body");
            String notificationID = data.getString("notificationID");
            data.remove("title");
            data.remove("body");
            data.remove("notificationID");

            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // If the launcher activity is already on top, it receives the intent as a new intent
            // instead of being started again.
            launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launch.putExtras(data);
            // The hash of notificationID serves both as the request code and as the notification
            // id. A second message with the same ID therefore replaces the shown notification and,
            // through FLAG_UPDATE_CURRENT, the extras of its pending intent.
            PendingIntent contentIntent = PendingIntent.getActivity(this, notificationID.hashCode(), launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Notification notification = new Notification.Builder(this, "general")
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();
            getSystemService(NotificationManager.class).notify(notificationID.hashCode(), notification);
        }
        // Each command is handled once; START_NOT_STICKY keeps the system from restarting the
        // service after it stops.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
