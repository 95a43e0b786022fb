/*
 * Covers the dashboard inside the drawer: banners, point and riyal balances with their dialogs,
 * the QR code, offline reuse of the last answer, an error reply that signs out, and the shortcut
 * tiles. openDashboard() builds the drawer and waits until the points text matches the server's
 * member. The tests then click views and read dialogs, the content fragment or started intents
 * through the small helpers below.
 */
package com.draranor.dotbnc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draranor.dotbnc.Activities.WebViewWithBack;
import com.draranor.dotbnc.Activities.Welcome;
import com.draranor.dotbnc.Fragments.BrandsPromotions;
import com.draranor.dotbnc.Fragments.Customer_feedback;
import com.draranor.dotbnc.Fragments.Dashboard;
import com.draranor.dotbnc.Fragments.MyActivity;
import com.draranor.dotbnc.Fragments.MyCard;
import com.draranor.dotbnc.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppTestBase {

    /**
     * Set by openDashboard() or directly by a test; every helper below reads from it.
     */
    private BaseDrawerActivity drawer;

    private void openDashboard() throws Exception {
        drawer = Robolectric.buildActivity(BaseDrawerActivity.class, signIn()).setup().get();
        final String points = String.valueOf(server.member(StubServer.SEED_MOBILE).points());
        // Waits until the points text equals the member's balance plus the trailing space the view
        // shows, which means the server's answer has been applied.
        waitFor("dashboard", () -> text(R.id.pointsBalanceTV).equals(points + " "));
    }

    private String text(int id) {
        return ((TextView) drawer.findViewById(id)).getText().toString();
    }

    private Fragment section() {
        return drawer.getSupportFragmentManager().findFragmentById(R.id.content_base_drawer);
    }

    private String str(int id) {
        return drawer.getString(id);
    }

    /**
     * Idling lets the click's dialog be created and shown before the latest dialog is read.
     */
    private Dialog clickForDialog(int id) {
        drawer.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void dashboardShowsTheMemberBannersBalancesAndCodes() throws Exception {
        openDashboard();
        StubServer.Member m = server.member(StubServer.SEED_MOBILE);
        // The riyal balance is points divided by 20, with two decimals in US format. For example,
        // 250 points give 12.50.
        String sar = String.format(Locale.US, "%.2f", m.points() / 20.0);
        assertEquals("Omar Khalid", text(R.id.name));
        assertEquals(m.tier(), text(R.id.card_type));
        assertEquals(sar + " ", text(R.id.SARBalanceTV));
        // The banner pager and its dot indicators must both count three.
        assertEquals(3, ((ViewPager) drawer.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(3, ((LinearLayout) drawer.findViewById(R.id.layoutDots)).getChildCount());

        Dialog points = clickForDialog(R.id.pointsBalanceTVLayout);
        assertTrue(texts(points.getWindow().getDecorView()).contains(m.points() + " " + str(R.string.points) + "\n" + str(R.string.Earnmorepoints)));
        // The OK button closes the points dialog.
        points.findViewById(R.id.btn_ok).performClick();
        assertFalse(points.isShowing());
        Dialog riyals = clickForDialog(R.id.sarBalanceTVLayout);
        assertTrue(texts(riyals.getWindow().getDecorView()).contains(sar + " " + str(R.string.SAR) + "\n" + str(R.string.spendAtanyOfOurBranch)));

        // The QR dialog is opened only once both card number keys are stored in program().
        waitFor("codes", () -> program().contains("CARDNUMBERKEY") && program().contains("BARCARDNUMBERKEY"));
        Dialog qr = clickForDialog(R.id.magicBtn);
        assertEquals(View.VISIBLE, qr.findViewById(R.id.qrCodeImg).getVisibility());
        assertNotNull(((ImageView) qr.findViewById(R.id.qrCodeImg)).getDrawable());
        // The dialog's layout also carries a points description, which stays hidden when it shows
        // the QR code.
        assertEquals(View.GONE, qr.findViewById(R.id.pointsdescLayout).getVisibility());
    }

    @Test
    public void offlineTheDashboardShowsTheCachedAnswer() throws Exception {
        openDashboard();
        String points = text(R.id.pointsBalanceTV);
        // The member's transactions are cleared on the server, so a fresh answer could differ from
        // the balance read above. offline() then cuts the network.
        server.clearTransactions(StubServer.SEED_MOBILE);
        offline();

        // Moving to Profile and back builds a new Dashboard fragment, which must fill itself
        // without the network.
        drawer.navigationView.getMenu().performIdentifierAction(R.id.nav_Profile, 0);
        shadowOf(getMainLooper()).idle();
        drawer.navigationView.getMenu().performIdentifierAction(R.id.nav_OverView, 0);
        shadowOf(getMainLooper()).idle();
        assertTrue(section() instanceof Dashboard);
        assertEquals(points, text(R.id.pointsBalanceTV));
        assertEquals(3, ((ViewPager) drawer.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void anErrorReplyShowsItsMessageAndLogsOut() throws Exception {
        Intent start = signIn();
        // Replacing the stored mobile number with one the server does not know makes the dashboard
        // request come back as an error reply.
        program().edit().putString("mobilenumber", "0509999999").commit();
        drawer = Robolectric.buildActivity(BaseDrawerActivity.class, start).setup().get();
        waitFor("error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(error).getTitle().toString());
        assertEquals("No member has the mobile number 0509999999", shadowOf(error).getMessage().toString());

        // Confirming the error logs out: the next screen is Welcome, and the stored mobile number
        // and full name are removed.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("logout", () -> shadowOf(drawer).peekNextStartedActivity() != null);
        assertEquals(Welcome.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
        assertFalse(program().contains("mobilenumber"));
        assertFalse(program().contains("FullName"));
    }

    @Test
    public void shortcutsOpenWithTheBackArrowAndBackReturnsToTheDashboard() throws Exception {
        openDashboard();
        // Tiles and the sections they must show are paired by index.
        int[] tiles = {R.id.promo_card, R.id.mycard_card, R.id.contactUs, R.id.transaction};
        Class<?>[] screens = {BrandsPromotions.class, MyCard.class, Customer_feedback.class, MyActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            drawer.findViewById(tiles[i]).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(screens[i], section().getClass());
            // While a shortcut section is shown, the drawer toggle gives way to an up arrow and
            // the drawer is locked closed.
            assertFalse(drawer.toggle.isDrawerIndicatorEnabled());
            assertTrue((drawer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.drawer.getDrawerLockMode(GravityCompat.START));

            // Even indexes leave with the toolbar arrow and odd ones with the back key. Promotions
            // and contact therefore test the arrow, and card and activity test back.
            if (i % 2 == 0) {
                navigationButton().performClick();
            } else {
                drawer.onBackPressed();
            }
            shadowOf(getMainLooper()).idle();
            // Either route must restore the dashboard, the drawer indicator and an unlocked
            // drawer.
            assertTrue(section() instanceof Dashboard);
            assertTrue(drawer.toggle.isDrawerIndicatorEnabled());
            assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.drawer.getDrawerLockMode(GravityCompat.START));
        }
    }

    /**
     * The toolbar's navigation icon is found as its first ImageButton child; if there is none, the
     * test fails.
     */
    private View navigationButton() {
        ViewGroup toolbar = drawer.toolbar;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        throw new AssertionError("no back arrow");
    }

    private Intent tile(int id) {
        drawer.findViewById(id).performClick();
        // Tiles start their activities from the drawer, so the intent comes from the activity's
        // shadow.
        return shadowOf(drawer).getNextStartedActivity();
    }

    @Test
    public void tilesOpenBookingMenuAndWhatsApp() throws Exception {
        openDashboard();
        Intent book = tile(R.id.bookonline_card);
        WebViewWithBack bookPage = Robolectric.buildActivity(WebViewWithBack.class, book).setup().get();
        assertEquals(str(R.string.BookOnline), bookPage.getTitle().toString());
        // The booking tile opens a web page whose title and URL both come from resources.
        assertEquals(str(R.string.bookonline_url), shadowOf((WebView) bookPage.findViewById(R.id.backWebView)).getLastLoadedUrl());

        Intent menu = tile(R.id.ourmenu_card);
        // The menu tile passes target pdf, so WebViewWithBack shows a PDF and hides the web view.
        // The title gives the file name and page counter without fixing the page count.
        assertEquals("pdf", menu.getStringExtra("target"));
        WebViewWithBack menuPage = Robolectric.buildActivity(WebViewWithBack.class, menu).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(menuPage.getTitle().toString().startsWith("default.pdf 1 / "));
        assertEquals(View.GONE, menuPage.findViewById(R.id.backWebView).getVisibility());

        Intent whatsapp = tile(R.id.whatsapp_card);
        WebViewWithBack chat = Robolectric.buildActivity(WebViewWithBack.class, whatsapp).setup().get();
        assertEquals(str(R.string.WhatsappServices), chat.getTitle().toString());
        assertEquals(str(R.string.whatsapp_url), shadowOf((WebView) chat.findViewById(R.id.backWebView)).getLastLoadedUrl());
        // The toolbar home item finishes the chat page.
        shadowOf(chat).clickMenuItem(android.R.id.home);
        assertTrue(chat.isFinishing());
    }
}
