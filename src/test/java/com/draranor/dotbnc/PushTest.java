/*
 * Checks the push-message path under Robolectric. A data message handed to
 * MyFirebaseMessagingService is written to the notifications table and announced with a
 * notifications_broadcast intent. Unless PushAllowed is false, it is also posted as a notification
 * whose tap opens BaseDrawerActivity with the message's extras. push() builds the RemoteMessage
 * from alternating key and value strings, and posted(), stored() and broadcastSent() read back the
 * three outputs from the shadow notification manager, the database and the shadow application.
 * Survey messages carry a one-hour reminder action, and a new token waits in preferences until
 * sign-in sends it to the stub server.
 */
package com.draranor.dotbnc;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;

import com.draranor.dotbnc.Firebase.MyFirebaseMessagingService;
import com.draranor.dotbnc.SQLDB.DBHelper;
import com.draranor.dotbnc.server.StubServer;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    /**
     * The Robolectric application that every helper reads system services, preferences and
     * broadcasts from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Hands a data message, keys and values in turn, to the messaging service as the messaging host would. */
    static void push(String... data) {
        Bundle bundle = new Bundle();
        // from and google.message_id fill the fields the host adds, with nanoTime giving each
        // pushed message its own id.
        bundle.putString("from", "/topics/members");
        bundle.putString("google.message_id", "0:" + System.nanoTime());
        // Arguments are read in pairs, so ("title", "A", "body", "B") stores title=A and body=B;
        // an odd count throws on the missing value.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        // The service is created and its callback called directly, then the looper is idled so any
        // work it posted runs before the assertions.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        shadowOf(getMainLooper()).idle();
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Cursor stored() {
        // Sorting by id DESC and moving to the first row puts the cursor on the newest message, so
        // callers read its columns directly; with no rows, moveToFirst returns false and the reads
        // fail.
        Cursor c = new DBHelper(app).getAllDataInTable(DBHelper.NOTIFICATIONS_TABLE_NAME, "id DESC");
        c.moveToFirst();
        return c;
    }

    private boolean broadcastSent() {
        // Scans every broadcast sent so far and returns true on the first one with the action.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("notifications_broadcast".equals(i.getAction())) return true;
        return false;
    }

    @Test
    public void messageIsStoredBroadcastAndPosted() {
        push("title", "Weekend offer", "body", "Double points at Cedar Grill",
                "openActivity", "Promotion", "promoURL", "https://www.rewards.example/promo/7");

        Cursor row = stored();
        assertEquals(1, row.getCount());
        assertEquals("Weekend offer", row.getString(row.getColumnIndex("title")));
        assertEquals("Double points at Cedar Grill", row.getString(row.getColumnIndex("body")));
        assertEquals("Promotion", row.getString(row.getColumnIndex("targetActivity")));
        assertEquals("https://www.rewards.example/promo/7", row.getString(row.getColumnIndex("promoURL")));
        // A new message is stored as not yet viewed.
        assertEquals(0, row.getInt(row.getColumnIndex("viewed")));
        assertTrue(broadcastSent());

        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("Weekend offer", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double points at Cedar Grill", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A Promotion message gets no buttons, unlike the Survey message below.
        assertNull(n.actions);
        // The tap intent saved in the PendingIntent carries targetActivity and promoURL on to the
        // drawer.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(BaseDrawerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Promotion", open.getStringExtra("targetActivity"));
        assertEquals("https://www.rewards.example/promo/7", open.getStringExtra("promoURL"));
    }

    @Test
    public void newTokenIsStoredAndSentAtLogin() throws Exception {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("tok-5f2e9a");
        // The token is kept under regId in the my_firebase_id preferences until a member signs in.
        assertEquals("tok-5f2e9a", app.getSharedPreferences("my_firebase_id", 0).getString("regId", ""));
        signIn();
        assertEquals("tok-5f2e9a", server.member(StubServer.SEED_MOBILE).tokenId);
    }

    @Test
    public void surveyMessageRemindsInAnHourAndIsPostedAgain() throws Exception {
        push("title", "How was your visit?", "body", "Rate your visit to Olaya Street",
                "openActivity", "Survey", "transactionID", "90018", "questions", "Food_Service");
        Notification n = posted().get(0);
        assertEquals(1, n.actions.length);
        assertEquals("Remind me in one hour", n.actions[0].title.toString());

        // Sending the action's PendingIntent runs the reminder, which removes the posted
        // notification.
        n.actions[0].actionIntent.send();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, posted().size());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // 60 * 60 * 1000 = 3,600,000 ms ahead of the elapsed clock, which idle() has not moved
        // since the alarm was scheduled.
        assertEquals(SystemClock.elapsedRealtime() + 60 * 60 * 1000, alarm.triggerAtTime);

        // Firing the alarm posts the same survey again without storing a second row.
        alarms.fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, posted().size());
        assertEquals("How was your visit?", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, stored().getCount());
    }

    @Test
    public void pushTurnedOffStoresButDoesNotPost() {
        // Push is turned off in the program preferences before the message arrives.
        program().edit().putBoolean("PushAllowed", false).commit();
        push("title", "Branch news", "body", "Riyadh Park opens Friday", "openActivity", "popup");
        // The message is still stored and broadcast; only the posting is skipped.
        assertEquals("Branch news", stored().getString(stored().getColumnIndex("title")));
        assertTrue(broadcastSent());
        assertEquals(0, posted().size());
    }
}
