/*
 * Robolectric tests of the transaction list fragment (MyActivity) in the drawer: it is opened from
 * the navigation menu, loading counts as done when its swipe-refresh spinner stops, and the rows
 * shown are compared with the seeded member's transactions read from the server, newest first. The
 * tests cover pages of ten loaded on scroll and the end-of-list toast, the details dialog of a
 * tapped row, filters that reload from page one, the empty state, the cached page when offline
 * plus recreation, and leaving the screen while an error answer is pending. openTransactions and
 * pickTransactions set the shared drawer, screen, list and controller fields, so they must run
 * before any row helper.
 */
package com.draranor.dotbnc;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draranor.dotbnc.Fragments.MyActivity;
import com.draranor.dotbnc.Utils.GeneralDialogFragment;
import com.draranor.dotbnc.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransactionsTest extends AppTestBase {

    /**
     * Reassigned each time the screen is opened or recreated; row helpers read these.
     */
    private BaseDrawerActivity drawer;
    private View screen;
    private RecyclerView list;

    /** Signs in, picks Activity in the drawer and waits for the first page. */
    private void openTransactions() throws Exception {
        // signIn returns the intent the drawer is then started with.
        openTransactions(signIn());
    }

    private ActivityController<BaseDrawerActivity> controller;

    private void openTransactions(Intent start) throws Exception {
        // setup takes the drawer through create, start and resume before the menu is used.
        controller = Robolectric.buildActivity(BaseDrawerActivity.class, start).setup();
        drawer = controller.get();
        pickTransactions();
    }

    private void pickTransactions() throws Exception {
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_Activity, 0);
        shadowOf(getMainLooper()).idle();
        // The content container must hold a MyActivity at this point; any other fragment makes
        // this cast throw.
        screen = ((MyActivity) drawer.getSupportFragmentManager().findFragmentById(R.id.content_base_drawer)).getView();
        list = screen.findViewById(R.id.recylcerView);
        loaded();
    }

    private void loaded() throws Exception {
        final SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_layout);
        // waitFor polls until the spinner stops, which is when a page has been requested and
        // shown.
        waitFor("transactions", () -> !swipe.isRefreshing());
    }

    /** The seeded member's transactions of a type ("" for all), newest first, as the rows show them. */
    private static List<String> expected(String type) {
        // Copied so sorting does not reorder the server's own list.
        List<StubServer.Txn> txns = new ArrayList<>(server.member(StubServer.SEED_MOBILE).transactions);
        // b before a gives descending time, newest first, matching the list order.
        txns.sort((a, b) -> Long.compare(b.time, a.time));
        List<String> rows = new ArrayList<>();
        for (StubServer.Txn t : txns) {
            if (type.isEmpty() || t.type.equals(type)) {
                // Each expected row is partner, branch and signed points on separate lines; an
                // Earn of 50 gives " + 50", any other type a minus sign.
                rows.add(t.partner + "\n" + t.branch + "\n" + (t.type.equals("Earn") ? " + " : " - ") + t.points);
            }
        }
        return rows;
    }

    private String row(int position) {
        // Only valid for positions that are laid out, since findViewHolderForAdapterPosition gives
        // null for others.
        return texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private void assertRows(List<String> expected) {
        // The adapter count must equal the whole expected list, but text is checked only for the
        // children currently laid out, each expected line anywhere within its row.
        assertEquals(expected.size(), list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getChildAdapterPosition(list.getChildAt(i));
            String[] lines = expected.get(position).split("\n");
            for (String line : lines) assertTrue(row(position) + " lacks " + line, row(position).contains(line));
        }
    }

    private void filter(int item) throws Exception {
        // Opens the filter dialog and clicks list entry item; in these tests 1 gives redeemed rows
        // and 2 gives all rows.
        shadowOf(drawer).clickMenuItem(R.id.action_filter);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        loaded();
    }

    @Test
    public void pagesOfTenOnScrollAndDetailsOfTheTappedRow() throws Exception {
        openTransactions();
        List<String> all = expected("");
        // The first page holds the ten newest of all transactions.
        assertRows(all.subList(0, 10));

        // Taps the second newest row; the details dialog is looked up by the "transDetails" tag in
        // the framework fragment manager, not the support one.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        GeneralDialogFragment details = (GeneralDialogFragment) drawer.getFragmentManager().findFragmentByTag("transDetails");
        String shown = texts(details.getView());
        // Assumes the seeded list keeps the second newest transaction at index 16.
        StubServer.Txn second = server.member(StubServer.SEED_MOBILE).transactions.get(16);
        assertTrue(shown, shown.contains(second.id) && shown.contains(second.invoice) && shown.contains(second.branch));
        details.getView().findViewById(R.id.dialog_close_btn).performClick();
        shadowOf(getMainLooper()).idle();

        // Scrolling far past the bottom loads the next page, after which the count covers every
        // transaction; a second scroll must load nothing more and only toast "End of list".
        list.scrollBy(0, 100000);
        loaded();
        assertEquals(all.size(), list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        shadowOf(getMainLooper()).idle();
        assertRows(all);
        assertEquals("End of list", ShadowToast.getTextOfLatestToast());
        assertEquals(all.size(), list.getAdapter().getItemCount());
    }

    @Test
    public void filtersStartOverFromPageOne() throws Exception {
        openTransactions();
        filter(1);
        assertEquals("Redeemed Transactions", drawer.getTitle().toString());
        // All redeemed rows fit on one page, since the full expected list is compared, while
        // earned rows fill more than ten.
        assertRows(expected("Redeem"));

        // The toolbar's Earned and Redeemed items also reload from page one, as the counts after
        // each show.
        shadowOf(drawer).clickMenuItem(R.id.earned);
        loaded();
        assertRows(expected("Earn").subList(0, 10));

        shadowOf(drawer).clickMenuItem(R.id.redeemed);
        loaded();
        assertRows(expected("Redeem"));

        filter(2);
        assertRows(expected("").subList(0, 10));
    }

    @Test
    public void memberWithoutTransactionsSeesTheEmptyStateUntilRowsArrive() throws Exception {
        // Empties the seeded member's transactions, so the first page is empty and the empty-state
        // icon and label show, but the no-internet layout does not.
        server.clearTransactions(StubServer.SEED_MOBILE);
        openTransactions();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(screen.findViewById(R.id.reciepticon).isShown());
        assertTrue(texts(screen).contains(drawer.getString(R.string.lbl_nothing_to_show)));
        assertFalse(screen.findViewById(R.id.noInternetLayout).isShown());

        // Restores the seeded data; reloading through the All filter must replace the empty state
        // with rows.
        server.reset();
        filter(2);
        assertRows(expected("").subList(0, 10));
        assertFalse(screen.findViewById(R.id.reciepticon).isShown());
        assertFalse(texts(screen).contains(drawer.getString(R.string.lbl_nothing_to_show)));
    }

    @Test
    public void offlineTheCachedPageShowsAndARecreatedScreenKeepsTheList() throws Exception {
        openTransactions();
        // Going to Profile and back while offline reloads the screen; the first page must still
        // show, from cache, with the list enabled.
        offline();
        drawer.navigationView.getMenu().performIdentifierAction(R.id.nav_Profile, 0);
        pickTransactions();
        assertTrue(list.isEnabled());
        assertTrue(list.getChildCount() > 0);
        assertRows(expected("").subList(0, 10));

        // Recreating the whole activity must restore the transaction fragment in the content
        // container.
        drawer = controller.recreate().get();
        assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.content_base_drawer) instanceof MyActivity);
    }

    @Test
    public void leavingBeforeAnErrorAnswerIsSafe() throws Exception {
        Intent start = signIn();
        // Stores a number the signed-in session then uses for the request; commit writes it before
        // the screen reads it.
        program().edit().putString("mobilenumber", "0509999999").commit();
        openTransactions(start);
        ShadowToast.reset();
        // The Earned reload and the switch to Profile happen inside a block synchronized on the
        // server, and executePendingTransactions replaces the fragment before the block ends; the
        // test then only waits for the error toast, passing if nothing throws on the way.
        synchronized (server) {
            shadowOf(drawer).clickMenuItem(R.id.earned);
            drawer.navigationView.getMenu().performIdentifierAction(R.id.nav_Profile, 0);
            drawer.getSupportFragmentManager().executePendingTransactions();
        }
        waitFor("the error", () -> "Error getting data from server.. Try Again".equals(ShadowToast.getTextOfLatestToast()));
    }
}
