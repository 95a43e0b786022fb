/*
 * Handles the reminder action of a notification: it cancels the notification that is showing and
 * sets an alarm that hands the same Notification to NotificationPublisher one hour later.
 * onReceive stores the context and notification id in fields, and scheduleNotification then reads
 * them, so it must run after they are set.
 */
package com.draranor.dotbnc.Firebase;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class NotficiationReminder extends BroadcastReceiver {
    public static String NOTIFICATION = "notification";
    Context context;
   /**
    * Static, so it keeps the id from the last received broadcast across receiver instances.
    */
   public static  int NID;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(this.context.NOTIFICATION_SERVICE);

        // Falls back to 909090 when the broadcast carries no id.
        NID = intent.getIntExtra("notification-id",909090);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);

        // 60 × 60 × 1000 = 3,600,000 ms, one hour.
        int delay = 60 * 60 * 1000; //milliseconds
        scheduleNotification(notification, delay);

        if(notificationManager!=null)
        notificationManager.cancel(NID);
    }


    private void scheduleNotification(Notification notification, int delay) {

        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, NID);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a newer reminder
        // replaces the extras and the pending alarm of an earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The elapsed-realtime clock counts time while the device sleeps, and the WAKEUP type
        // wakes the device when the alarm is due.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }
}
