/*
 * Robolectric tests for the navigation drawer reached after a signed-in launch. drawer() counts
 * queued and finished Volley requests through a listener, starts BaseDrawerActivity with the
 * signIn() intent, and waits for the pending count to reach zero and for both card-code keys in
 * the program store. select() fires a menu item and idles the main looper, and section() reads the
 * fragment in the content container. Together they let each test check a drawer item, the header
 * texts and badge, the back-press path to the exit dialog, and logout online and offline.
 */
package com.draranor.dotbnc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.draranor.dotbnc.Activities.SpinWheel;
import com.draranor.dotbnc.Activities.Welcome;
import com.draranor.dotbnc.Fragments.BrandsPromotions;
import com.draranor.dotbnc.Fragments.Customer_feedback;
import com.draranor.dotbnc.Fragments.Dashboard;
import com.draranor.dotbnc.Fragments.MembershipInfo;
import com.draranor.dotbnc.Fragments.MyActivity;
import com.draranor.dotbnc.Fragments.MyCard;
import com.draranor.dotbnc.Fragments.MyProfile;
import com.draranor.dotbnc.Fragments.OurBrands;
import com.draranor.dotbnc.SQLDB.DBHelper;
import com.draranor.dotbnc.app.AppController;
import com.draranor.dotbnc.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTestBase {

    /**
     * Requests queued but not yet finished: the listener adds one on REQUEST_QUEUED and takes one
     * off on REQUEST_FINISHED. An AtomicInteger keeps the count correct even if events arrive on a
     * thread other than the one polling it.
     */
    private final AtomicInteger pending = new AtomicInteger();

    /** Waits until every Volley request the screens queued has been answered. */
    private void answered() throws Exception {
        // Depends on drawer() having registered the listener first; before that, pending stays at
        // zero and this returns at once.
        waitFor("the answers", () -> pending.get() == 0);
    }

    /** Logs the seeded member in through Welcome and opens the drawer it starts, once the dashboard and codes loaded. */
    private BaseDrawerActivity drawer() throws Exception {
        // A new listener is added on every drawer() call. Each test calls drawer() once, so events
        // are counted once per test.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
        });
        BaseDrawerActivity drawer = Robolectric.buildActivity(BaseDrawerActivity.class, signIn()).setup().get();
        answered();
        // The dashboard's own requests can finish before the card codes are stored, so both keys
        // are polled separately from the pending count.
        waitFor("the card codes", () -> program().contains("CARDNUMBERKEY") && program().contains("BARCARDNUMBERKEY"));
        return drawer;
    }

    private static void select(BaseDrawerActivity drawer, int item) {
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // performIdentifierAction only posts the fragment change and its follow-up work; idling
        // runs them, so section() sees the new fragment.
        shadowOf(getMainLooper()).idle();
    }

    private static Fragment section(BaseDrawerActivity drawer) {
        return drawer.getSupportFragmentManager().findFragmentById(R.id.content_base_drawer);
    }

    private static TextView header(BaseDrawerActivity drawer, int id) {
        return (TextView) ((NavigationView) drawer.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    private static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was shown and when the latest one is not an AlertDialog
        // or is already dismissed, so assertNull(alert()) checks that no alert is on screen.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void eachItemShowsItsSection() throws Exception {
        BaseDrawerActivity drawer = drawer();
        assertTrue(section(drawer) instanceof Dashboard);
        // items and sections are parallel arrays: entry i of items must show the fragment class at
        // entry i of sections. nav_OverView is last so the loop ends back on Dashboard.
        int[] items = {R.id.nav_Profile, R.id.nav_Activity, R.id.nav_myCard, R.id.nav_membership_info,
                R.id.nav_OurBrands, R.id.nav_BrandPromotions, R.id.nav_feedback, R.id.nav_OverView};
        Class<?>[] sections = {MyProfile.class, MyActivity.class, MyCard.class, MembershipInfo.class,
                OurBrands.class, BrandsPromotions.class, Customer_feedback.class, Dashboard.class};
        for (int i = 0; i < items.length; i++) {
            select(drawer, items[i]);
            assertEquals(sections[i], section(drawer).getClass());
            // Lets the requests started by the section just opened finish before the next item
            // replaces it.
            answered();
        }
        // Spin wheel is checked outside the loop because it starts another activity, read through
        // screen(), instead of swapping the fragment.
        select(drawer, R.id.nav_SpinWheel);
        assertEquals(SpinWheel.class.getName(), screen(drawer).getComponent().getClassName());
    }

    @Test
    public void headerShowsNameTierAndUnreadCount() throws Exception {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // Three rows are inserted. After updateTableValue(1, 1), the badge is expected to count
        // only 2 of them as unread.
        for (int i = 1; i <= 3; i++) db.insertNotification("Offer " + i, "Body", "", "", "", "", "popup", "", "");
        db.updateTableValue(1, 1);
        BaseDrawerActivity drawer = drawer();
        assertEquals("Omar Khalid", header(drawer, R.id.nav_user).getText().toString());
        // Before the drawer is opened, the card-type line shows the loyaltycard string rather than
        // the member's tier.
        assertEquals(string(R.string.loyaltycard), header(drawer, R.id.nav_cardtype).getText().toString());
        assertEquals("2", header(drawer, R.id.nav_noti_count).getText().toString());
        assertEquals(View.VISIBLE, header(drawer, R.id.nav_noti_count).getVisibility());

        db.insertNotification("Offer 4", "Body", "", "", "", "", "popup", "", "");
        ((DrawerLayout) drawer.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(server.member(StubServer.SEED_MOBILE).tier(), header(drawer, R.id.nav_cardtype).getText().toString());
        assertEquals("3", header(drawer, R.id.nav_noti_count).getText().toString());
    }

    @Test
    public void backGoesToTheDashboardThenAsksToExit() throws Exception {
        BaseDrawerActivity drawer = drawer();
        select(drawer, R.id.nav_Profile);
        assertTrue(section(drawer) instanceof MyProfile);
        // From a section other than the dashboard, back returns to Dashboard without showing any
        // alert.
        drawer.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(section(drawer) instanceof Dashboard);
        assertNull(alert());
        answered();

        // The same back press on the dashboard now opens the exit confirmation instead. Its
        // positive button finishes the activity.
        drawer.onBackPressed();
        String exit = texts(alert().getWindow().getDecorView());
        assertTrue(exit, exit.contains(string(R.string.Exit)) && exit.contains(string(R.string.closeApplication)));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(drawer.isFinishing());
    }

    private static long rows(String table) {
        return DatabaseUtils.queryNumEntries(new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(), table);
    }

    /**
     * Shared set-up for both logout tests: one notification row and one promo-code row are added
     * so each test can see whether logout cleared them. It stops after confirming the dialog,
     * leaving each caller to check the outcome.
     */
    private BaseDrawerActivity confirmLogout(boolean online) throws Exception {
        BaseDrawerActivity drawer = drawer();
        assertTrue(server.member(StubServer.SEED_MOBILE).loggedIn);
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertNotification("Offer", "Body", "", "", "", "", "popup", "", "");
        db.insertPromoCode("1", "Free Coffee", "Body", "", "", "", "", "", "", "0", "");
        // Going offline before logout is chosen means the confirmation is shown but its request
        // cannot reach the stub server.
        if (!online) {
            offline();
        }
        select(drawer, R.id.nav_logout);
        AlertDialog confirm = alert();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(string(R.string.logout_message)));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return drawer;
    }

    @Test
    public void logoutClearsTheMemberAndOpensWelcome() throws Exception {
        BaseDrawerActivity drawer = confirmLogout(true);
        assertEquals(Welcome.class.getName(), started(drawer).getComponent().getClassName());
        // A confirmed online logout empties the program store and both local tables, clears the
        // flag in defaults keyed by the stored ProgramID, and marks the member logged out on the
        // server.
        assertTrue(program().getAll().isEmpty());
        assertEquals(0, rows("Notifications"));
        assertEquals(0, rows("promoCodes"));
        assertFalse(defaults().getBoolean(defaults().getString("ProgramID", ""), false));
        assertFalse(server.member(StubServer.SEED_MOBILE).loggedIn);
    }

    @Test
    public void logoutOfflineOnlyWarns() throws Exception {
        BaseDrawerActivity drawer = confirmLogout(false);
        // Runs whatever the positive button posted, so the toast is shown before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(string(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
        assertNull(screen(drawer));
        // Offline logout keeps everything: the stored mobile number, both rows, the ProgramID flag
        // and the server's logged-in state.
        assertEquals(StubServer.SEED_MOBILE, program().getString("mobilenumber", ""));
        assertEquals(1, rows("Notifications"));
        assertEquals(1, rows("promoCodes"));
        assertTrue(defaults().getBoolean(defaults().getString("ProgramID", ""), false));
        assertTrue(server.member(StubServer.SEED_MOBILE).loggedIn);
    }
}
