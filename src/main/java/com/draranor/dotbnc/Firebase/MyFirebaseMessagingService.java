/*
 * Turns each Firebase Cloud Messaging data message into a stored record and a system notification
 * that opens BaseDrawerActivity. onMessageReceived copies known payload keys into locals and
 * intent extras, saves the message through DBHelper, broadcasts a refresh, then builds a
 * notification on the "Default" channel. When a banner URL is present it first downloads the image
 * with Volley and posts the notification from the request callbacks. The PushAllowed preference
 * decides whether the notification is posted, but not whether the message is stored. onNewToken
 * keeps the latest registration token in shared preferences.
 */
package com.draranor.dotbnc.Firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.draranor.dotbnc.BaseDrawerActivity;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.SQLDB.DBHelper;
import com.draranor.dotbnc.Utils.Config;
import com.draranor.dotbnc.app.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Set during onMessageReceived and read again in the Volley callbacks, which run after that
     * method has returned.
     */
    private NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(final RemoteMessage messageRemote) {
        super.onMessageReceived(messageRemote);
        // Title and body both default to the app name, so a message without those keys still
        // yields readable text.
        String titleStr = getText(R.string.app_name).toString();
        String topStr = getText(R.string.app_name).toString();
        String transactionID = null;
        String title,body;
        String bannerImg = null;
        String promoURL = null;
        String openActivity = null;
        String questions = null;
        Log.d("msg", "onMessageReceived: " + messageRemote.getData().get("message"));

        final Intent NotificationIntent = new Intent(this, BaseDrawerActivity.class);
        // Activities stacked above an existing BaseDrawerActivity are closed when the notification
        // is opened.
        NotificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Defaults to true, so notifications are shown until the preference is turned off; it is
        // read once here and captured by the image callbacks.
        boolean allowedPUSH = getApplicationContext().getSharedPreferences("program_178", MODE_PRIVATE)
                .getBoolean("PushAllowed", true);

        // An empty data map leaves every optional field null and keeps the app-name defaults.
        if (messageRemote.getData().size() > 0) {
            Log.d(AppController.TAG, "Message data payload: " + messageRemote.getData());
            if (messageRemote.getData().containsKey("body")) {
                if ((!(messageRemote.getData().get("body") == null)) && ((messageRemote.getData().get("body") != null))) {
                    topStr = messageRemote.getData().get("body");
                    // The body is passed under two extra names, topString and body.
                    NotificationIntent.putExtra("topString", messageRemote.getData().get("body"));
                    NotificationIntent.putExtra("body", messageRemote.getData().get("body"));
                }
            }
            if (messageRemote.getData().containsKey("title")) {
                if ((!(messageRemote.getData().get("title") == null)) && (!(messageRemote.getData().get("title") == null))) {
                    titleStr = messageRemote.getData().get("title");
                    NotificationIntent.putExtra("title", messageRemote.getData().get("title"));
                }
            }
            if (messageRemote.getData().containsKey("transactionID")) {
                if ((!(messageRemote.getData().get("transactionID") == null)) && ((messageRemote.getData().get("transactionID") != null))) {
                    transactionID = messageRemote.getData().get("transactionID");
                    NotificationIntent.putExtra("transactionID", messageRemote.getData().get("transactionID"));
                }
            }

            if (messageRemote.getData().containsKey("openActivity")) {
                if ((!(messageRemote.getData().get("openActivity") == null)) && ((messageRemote.getData().get("openActivity") != null))) {
                    openActivity = messageRemote.getData().get("openActivity");
                    // The payload key openActivity is passed on under the extra name
                    // targetActivity.
                    NotificationIntent.putExtra("targetActivity", messageRemote.getData().get("openActivity"));
                }
            }

            if (messageRemote.getData().containsKey("questions")) {
                if ((!(messageRemote.getData().get("questions") == null)) && ((messageRemote.getData().get("questions") != null))) {
                    questions = messageRemote.getData().get("questions");
                    NotificationIntent.putExtra("questions", messageRemote.getData().get("questions"));
                }
            }

            if (messageRemote.getData().containsKey("bannerImg")) {
                if ((!(messageRemote.getData().get("bannerImg") == null)) && ((messageRemote.getData().get("bannerImg") != null))) {
                    bannerImg = messageRemote.getData().get("bannerImg");
                    NotificationIntent.putExtra("bannerImg", messageRemote.getData().get("bannerImg"));
                }

            }

            if (messageRemote.getData().containsKey("promoURL")) {
                if ((!(messageRemote.getData().get("promoURL") == null)) && ((messageRemote.getData().get("promoURL") != null))) {
                    promoURL = messageRemote.getData().get("promoURL");
                    NotificationIntent.putExtra("promoURL", messageRemote.getData().get("promoURL"));
                }
            }
        }
        // Assigned once, so the anonymous Volley listeners can capture title and body.
        body = topStr;
        title = titleStr;

        // The message is stored whether or not notifications are allowed.
        DBHelper notDB = new DBHelper(getApplicationContext());

        final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a dd.MM.yyyy ");
        final SimpleDateFormat sdfSS = new SimpleDateFormat("hh:mm:ss.SSS a dd.MM.yyyy ");

        // Only sdf uses EET; sdfSS formats in the device's default time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("EET"));
        Date currentDate = new Date();
        System.out.println(sdf.format(currentDate));
        // This EET-formatted string is the date that gets stored with the message.
        final String date = sdf.format(currentDate);
        final String dateSS = sdfSS.format(currentDate);

        // falls back to the current time when the parse fails
        long timeInMilliseconds = currentDate.getTime();
        Date mDate = null;
        try {
            mDate = sdf.parse(dateSS);
            timeInMilliseconds = mDate.getTime();
            System.out.println("in milliseconds: " + timeInMilliseconds);

            // The relative time string is only printed, never stored.
            CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(Long.parseLong(String.valueOf(timeInMilliseconds)), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
            System.out.println("in Actual: " + timeAgo);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The stored date string and millisecond value come from the same Date currentDate.
        if (notDB.insertNotification(title, body, date, (String.valueOf(timeInMilliseconds)),promoURL,questions,openActivity, transactionID,bannerImg)) {
            Log.e("Notification Saved", "True");
            // Listeners for notifications_broadcast are told to reload only after a successful
            // insert.
            refreshNotifications(getApplicationContext());
        } else
            Log.e("Notification Saved", "False");

        // The same id serves as the PendingIntent request code and the notify id, so different ids
        // keep each notification's tap extras apart instead of overwriting one another.
        final int nIDnew = NotificationID.getID();
        Log.e("Notification ID", nIDnew + " ");
        // FLAG_ONE_SHOT lets this tap intent fire only once.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, nIDnew, NotificationIntent,
                PendingIntent.FLAG_ONE_SHOT);


        // The channel id "Default" matches the channel created below for Android O and later,
        // where a notification needs an existing channel to be shown.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "Default");
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(body);
        // Set Big Text

        bigTextStyle.setBigContentTitle(title);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.drawable.ic_logo_primary);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(body);
        mBuilder.setColor(getResources().getColor(R.color.BrandColor));
        mBuilder.setTicker("Notification ticker!");
        mBuilder.setStyle(bigTextStyle);
// Gets an instance of the NotificationManager service
        mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // A null or empty banner takes the text-only path; otherwise posting waits for the image
        // request to finish.
        if (((bannerImg) != null) && (bannerImg.length() > 0)) {

            // On success the big-text style is replaced by a big-picture style that uses the body
            // as summary; the 0, 0 limits ask Volley not to scale the bitmap, and RGB_565 decodes
            // it without alpha.
            ImageRequest imageRequest = new ImageRequest(bannerImg, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(response)
                            .setBigContentTitle(title)
                            .setSummaryText(body));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        // The id of the channel.
                        String id = "Default";

                        // The user-visible name of the channel.
                        CharSequence name = "Channel human readable title";

                        int importance = NotificationManager.IMPORTANCE_HIGH;

                        NotificationChannel mChannel = new NotificationChannel(id, name, importance);

                        mNotificationManager.createNotificationChannel(mChannel);

                    }
                    // Only the post is skipped when notifications are disabled; the channel is
                    // still created.
                    if (allowedPUSH)
                        mNotificationManager.notify(nIDnew, mBuilder.build());
                }
            }, 0, 0, null, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The channel is created here too, as the success path does, so the text
                    // notification is not posted to a missing channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        mNotificationManager.createNotificationChannel(new NotificationChannel("Default",
                                "Channel human readable title", NotificationManager.IMPORTANCE_HIGH));
                    if (allowedPUSH)
                        mNotificationManager.notify(nIDnew, mBuilder.build());
                }
            });
            // Queued on the app's shared Volley queue; onMessageReceived returns before either
            // callback runs.
            AppController.getInstance().addToRequestQueue(imageRequest);


        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The id of the channel.
                String id = "Default";

                // The user-visible name of the channel.
                CharSequence name = "Channel human readable title";

                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel mChannel = new NotificationChannel(id, name, importance);

                mNotificationManager.createNotificationChannel(mChannel);

            }


            // Only the text-only path builds this reminder broadcast, which carries the
            // notification id for NotficiationReminder.
            Intent snoozeIntent = new Intent(this, NotficiationReminder.class);
            snoozeIntent.putExtra("notification-id", nIDnew);
            Log.e("NID", nIDnew + " ");
            // The Notification is built here, before auto-cancel and the reminder action are
            // added, so the copy carried for rescheduling has neither.
            snoozeIntent.putExtra(NotficiationReminder.NOTIFICATION, mBuilder.build());
            // Same request code as the tap intent, but a broadcast rather than an activity intent,
            // so the two PendingIntents stay distinct.
            PendingIntent snoozePendingIntent =
                    PendingIntent.getBroadcast(this, nIDnew, snoozeIntent, PendingIntent.FLAG_ONE_SHOT);
            // Auto-cancel removes the notification once it is tapped.
            mBuilder.setAutoCancel(true);

            // survey notifications get a "remind me later" action
            if (openActivity != null && (openActivity.equalsIgnoreCase("Survey") || openActivity.equalsIgnoreCase("Surveys")))
                mBuilder.addAction(R.drawable.ic_survey, getText(R.string.remindmeInOneHour), snoozePendingIntent);

            if (allowedPUSH)
                mNotificationManager.notify(nIDnew, mBuilder.build());
        }

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Each new token overwrites the stored regId.
        getApplicationContext().getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE).edit().putString("regId", token).apply();
    }

    /**
     * Sends a broadcast with the action notifications_broadcast and no extras.
     */
    static void refreshNotifications(Context context) {

        Intent localIntent = new Intent("notifications_broadcast");
        context.sendBroadcast(localIntent);
    }

}
