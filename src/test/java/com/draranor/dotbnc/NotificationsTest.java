/*
 * Tests the notifications list screen and the targets that notifications open. PushTest.push
 * delivers messages as key-value pairs; the tests then read the rows from DBHelper, the
 * RecyclerView adapter, or the system notifications, using each one's content intent. Tapping a
 * row marks it read and acts on its openActivity value: a promo web dialog, a popup alert, a
 * Survey activity, a store update, or the transactions section. Menu actions mark all rows read or
 * clear them, and swipes delete after a confirmation that can be switched off and back on.
 * started() drains the application's started-activity queue, because other activities can be
 * started alongside the one under test.
 */
package com.draranor.dotbnc;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.draranor.dotbnc.Activities.Survey;
import com.draranor.dotbnc.Fragments.MyActivity;
import com.draranor.dotbnc.SQLDB.DBHelper;
import com.draranor.dotbnc.SQLDB.NotifciationsActivity;
import com.draranor.dotbnc.Utils.GeneralDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static com.draranor.dotbnc.PushTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DBHelper db = new DBHelper(app);
    private NotifciationsActivity screen;
    private RecyclerView list;

    /**
     * Three pushes in the order promo, survey, popup. The list shows the newest first, so row 0 is
     * Branch news and row 2 is Summer promo.
     */
    private void pushThree() {
        push("title", "Summer promo", "body", "Two coffees for one", "openActivity", "Promotion",
                "promoURL", "https://www.rewards.example/promo/summer");
        push("title", "Rate your visit", "body", "Tell us about Olaya Street", "openActivity", "Survey",
                "transactionID", "90018", "questions", "Food quality_Service speed");
        push("title", "Branch news", "body", "Riyadh Park opens Friday", "openActivity", "popup");
    }

    private void open(Intent intent) {
        screen = Robolectric.buildActivity(NotifciationsActivity.class, intent).setup().get();
        list = screen.findViewById(R.id.recylcerView);
        shadowOf(getMainLooper()).idle();
    }

    private View row(int position) {
        shadowOf(getMainLooper()).idle();
        // Idling first lets the RecyclerView lay out, so the holder for a visible position is not
        // null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int unread() {
        // Unread rows are those with viewed = 0 in the notifications table.
        return db.numberOfRows("viewed = 0");
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        latestAlert().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void bellListsNewestFirstAndATapMarksReadAndOpensTheTarget() throws Exception {
        pushThree();
        BaseDrawerActivity drawer = Robolectric.buildActivity(BaseDrawerActivity.class, signIn()).setup().get();
        NavigationView nav = drawer.findViewById(R.id.nav_view);
        TextView badge = nav.getHeaderView(0).findViewById(R.id.nav_noti_count);
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        nav.getHeaderView(0).findViewById(R.id.nav_notifications).performClick();
        // Tapping the bell hides the badge and starts the list screen. Because other starts may
        // come first, started() looks for the matching one.
        assertEquals(View.GONE, badge.getVisibility());
        Intent bell = started(NotifciationsActivity.class);
        assertNotNull(bell);
        open(bell);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(texts(row(0)).startsWith("Branch news\nRiyadh Park opens Friday"));
        assertTrue(texts(row(1)).startsWith("Rate your visit"));
        assertTrue(texts(row(2)).startsWith("Summer promo"));

        // Tapping the promo row marks it read, dropping unread from 3 to 2, and shows a
        // GeneralDialogFragment tagged dialog whose WebView loads promoURL.
        row(2).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, unread());
        // The badge does not update on its own after a row is read elsewhere; calling
        // UpdateBasedrawerText re-reads the count.
        drawer.UpdateBasedrawerText();
        assertEquals("2", badge.getText().toString());
        GeneralDialogFragment promo = (GeneralDialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
        WebView page = promo.getView().findViewById(R.id.dialog_webview);
        assertEquals("https://www.rewards.example/promo/summer", shadowOf(page).getLastLoadedUrl());
        promo.getView().findViewById(R.id.dialog_close_btn).performClick();

        row(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, unread());
        String popup = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(popup, popup.contains("Branch news") && popup.contains("Riyadh Park opens Friday"));

        // Tapping the survey row starts Survey with the stored transaction ID and questions. The
        // test expects that row removed from the table, leaving 2, and nothing unread.
        row(1).performClick();
        Intent survey = started(Survey.class);
        assertEquals("90018", survey.getStringExtra("Transaction_ID"));
        assertEquals("Food quality_Service speed", survey.getStringExtra("Questions"));
        assertEquals(2, db.numberOfRows());
        assertEquals(0, unread());
    }

    @Test
    public void updateNotificationOffersTheStore() {
        push("title", "New version", "body", "Update for the new wheel", "openActivity", "update");
        open(new Intent(app, NotifciationsActivity.class));
        row(0).performClick();
        shadowOf(getMainLooper()).idle();
        View update = ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE);
        assertEquals("Update", ((TextView) update).getText().toString());
        update.performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(screen).getNextStartedActivity().getDataString());
        assertEquals(0, db.numberOfRows());
    }

    @Test
    public void markAllReadThenClearAll() {
        pushThree();
        open(new Intent(app, NotifciationsActivity.class));

        shadowOf(screen).clickMenuItem(R.id.readAll);
        // In the mark-all-read confirmation, the negative button is the one that marks rows read.
        // Rows and list items all remain.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, unread());
        assertEquals(3, db.numberOfRows());
        assertEquals(3, list.getAdapter().getItemCount());

        shadowOf(screen).clickMenuItem(R.id.clearAll);
        assertTrue(texts(latestAlert().getWindow().getDecorView()).contains(screen.getString(R.string.Clear_all_notifications)));
        // The negative button also confirms clearing. The table and adapter become empty, and the
        // empty-state layout is shown.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, db.numberOfRows());
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(screen.findViewById(R.id.noNotificationLayout).isShown());

        // With nothing left, clear-all skips the dialog and only toasts.
        shadowOf(screen).clickMenuItem(R.id.clearAll);
        assertEquals("Nothing to clear", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeDeletesAfterAskingUntilToldNotTo() throws Exception {
        pushThree();
        push("title", "Points added", "body", "1884 points from Amber Bakery", "openActivity", "Transactions");
        open(new Intent(app, NotifciationsActivity.class));
        // The swipe callback is read from ItemTouchHelper's private mCallback field. The helper is
        // expected to be the list's first item decoration, and onSwiped is called directly instead
        // of simulating a drag.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(0));

        // The Points added push makes four rows, with Points added first. Left and right swipes
        // both ask before deleting while askAgain is unset.
        swipe.onSwiped(list.getChildViewHolder(row(0)), ItemTouchHelper.LEFT);
        assertTrue(texts(latestAlert().getWindow().getDecorView()).contains("Delete Notification"));
        // The neutral button cancels, so all four rows stay.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(4, db.numberOfRows());

        swipe.onSwiped(list.getChildViewHolder(row(0)), ItemTouchHelper.LEFT);
        // Negative deletes the swiped row (Points added) only, leaving Branch news first.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, db.numberOfRows());
        assertTrue(texts(row(0)).startsWith("Branch news"));

        // Positive deletes too and also stores askAgain as false, so later swipes delete without
        // asking.
        swipe.onSwiped(list.getChildViewHolder(row(0)), ItemTouchHelper.RIGHT);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, db.numberOfRows());
        assertFalse(program().getBoolean("askAgain", true));

        Dialog last = ShadowDialog.getLatestDialog();
        // No new dialog appears: the latest dialog is still the same object and Rate your visit is
        // gone, leaving only Summer promo.
        swipe.onSwiped(list.getChildViewHolder(row(0)), ItemTouchHelper.LEFT);
        shadowOf(getMainLooper()).idle();
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(1, db.numberOfRows());
        assertTrue(texts(row(0)).startsWith("Summer promo"));

        // The ask-before-deleting menu item with its negative button turns asking back on, so the
        // next swipe shows a new dialog.
        shadowOf(screen).clickMenuItem(R.id.ask_before_deleteing);
        press(DialogInterface.BUTTON_NEGATIVE);
        last = ShadowDialog.getLatestDialog();
        swipe.onSwiped(list.getChildViewHolder(row(0)), ItemTouchHelper.LEFT);
        assertNotSame(last, ShadowDialog.getLatestDialog());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, db.numberOfRows());
        assertTrue(screen.findViewById(R.id.noNotificationLayout).isShown());
    }

    /** The started activity of that class; others (the dashboard's permission request) may come after it. */
    static Intent started(Class<?> activity) {
        // Every queued start is consumed, and the last one matching the class wins. A null result
        // means none matched, and the queue is empty afterwards.
        Intent found = null;
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) found = i;
        }
        return found;
    }

    /** The intent the posted notification opens, as the messaging service built it. */
    private Intent tapped(String title) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Matches on the notification's title extra and returns the intent saved in its
            // content PendingIntent, which is what a tap would deliver.
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return shadowOf(n.contentIntent).getSavedIntent();
        }
        return null;
    }

    @Test
    public void notificationLinksOpenTheirTargets() throws Exception {
        signIn();

        push("title", "Points added", "body", "1884 points from Amber Bakery", "openActivity", "Transactions");
        // A Transactions link opens the drawer on MyActivity. The list is read only after the
        // refresh spinner stops, and then it should hold 10 items.
        BaseDrawerActivity drawer = Robolectric.buildActivity(BaseDrawerActivity.class, tapped("Points added")).setup().get();
        shadowOf(getMainLooper()).idle();
        View transactions = drawer.getSupportFragmentManager().findFragmentById(R.id.content_base_drawer).getView();
        SwipeRefreshLayout refresh = transactions.findViewById(R.id.swipe_refresh_layout);
        waitFor("transactions", () -> !refresh.isRefreshing());
        assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.content_base_drawer) instanceof MyActivity);
        assertEquals(10, ((RecyclerView) transactions.findViewById(R.id.recylcerView)).getAdapter().getItemCount());

        push("title", "Rate your visit", "body", "Tell us about Olaya Street", "openActivity", "Survey",
                "transactionID", "90018", "questions", "Food quality_Service speed");
        Robolectric.buildActivity(BaseDrawerActivity.class, tapped("Rate your visit")).setup();
        Intent survey = started(Survey.class);
        assertEquals("90018", survey.getStringExtra("Transaction_ID"));
        assertEquals("Food quality_Service speed", survey.getStringExtra("Questions"));
        // The Survey link copies the body into the topString extra, alongside the transaction ID
        // and questions.
        assertEquals("Tell us about Olaya Street", survey.getStringExtra("topString"));

        push("title", "Summer promo", "body", "Two coffees for one", "openActivity", "Promotion",
                "promoURL", "https://www.rewards.example/promo/summer");
        drawer = Robolectric.buildActivity(BaseDrawerActivity.class, tapped("Summer promo")).setup().get();
        shadowOf(getMainLooper()).idle();
        GeneralDialogFragment promo = (GeneralDialogFragment) drawer.getFragmentManager().findFragmentByTag("dialog");
        assertEquals("https://www.rewards.example/promo/summer",
                shadowOf((WebView) promo.getView().findViewById(R.id.dialog_webview)).getLastLoadedUrl());

        push("title", "Branch news", "body", "Riyadh Park opens Friday", "openActivity", "popup");
        Robolectric.buildActivity(BaseDrawerActivity.class, tapped("Branch news")).setup();
        String popup = texts(latestAlert().getWindow().getDecorView());
        assertTrue(popup, popup.contains("Branch news") && popup.contains("Riyadh Park opens Friday"));
        // A popup link shows the title and body in an alert whose positive button is hidden. An
        // appUpdate link shows one with a visible Update button.
        assertEquals(View.GONE, latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        push("title", "New version", "body", "Update for the new wheel", "openActivity", "appUpdate");
        Robolectric.buildActivity(BaseDrawerActivity.class, tapped("New version")).setup();
        assertTrue(texts(latestAlert().getWindow().getDecorView()).contains("New version"));
        assertEquals("Update", latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void surveyLinkWithoutItsExtrasShowsAToast() throws Exception {
        signIn();
        push("title", "Rate your visit", "body", "Tell us about Olaya Street", "openActivity", "Survey");
        Robolectric.buildActivity(BaseDrawerActivity.class, tapped("Rate your visit")).setup();
        // A Survey link missing transactionID and questions only toasts and starts no Survey.
        assertEquals("Parameters missing", ShadowToast.getTextOfLatestToast());
        assertNull(started(Survey.class));
    }
}
