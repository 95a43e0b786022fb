/*
 * Reads a Notification parcel and an int id from the intent extras under the two key constants,
 * then posts it through NotificationManager. A missing id falls back to 0. Posting again under an
 * id already in use replaces the earlier notification.
 */
package com.draranor.dotbnc.Firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the notification carried in the intent under the carried id; the reminder alarm sends it
 * here.
 */
public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Senders must put their extras under exactly these keys.
     */
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);

        if (notificationManager != null)
            notificationManager.notify(id, notification);
    }
}
