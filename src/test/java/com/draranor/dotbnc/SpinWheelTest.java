/*
 * Drives the spin-wheel screen reached from the drawer under Robolectric, with the stub server
 * holding the member's spin. openWheel() reuses or builds the signed-in drawer, starts SpinWheel
 * from the intent the menu item launched, and waits until the loading spinner is gone. spin()
 * presses the button, lets the looper clock run past the spin and waits until the server has
 * recorded a win for the seed card. The tests follow the won reward into the promoCodes table, the
 * coupon list and its dialog, the redeem and swipe-to-delete flows, and the already-won state on a
 * later visit. They also check the message shown when the server is down.
 */
package com.draranor.dotbnc;

import android.app.Dialog;
import android.app.DialogFragment;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draranor.dotbnc.Activities.SpinWheel;
import com.draranor.dotbnc.SQLDB.DBHelper;
import com.draranor.dotbnc.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpinWheelTest extends AppTestBase {

    /**
     * Kept in the order the wheel lists its slices, so joining with ", " matches the wheel's
     * content description.
     */
    private static final List<String> REWARDS = Arrays.asList("Free Coffee", "Free Dessert", "50 Points", "10% Off", "Free Juice", "100 Points");

    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Picks the wheel in the drawer of the signed-in member and opens the screen it starts. */
    private BaseDrawerActivity drawer;

    private SpinWheel openWheel() throws Exception {
        if (drawer == null) drawer = Robolectric.buildActivity(BaseDrawerActivity.class, signIn()).setup().get();
        drawer.navigationView.getMenu().performIdentifierAction(R.id.nav_SpinWheel, 0);
        // The menu item starts an activity rather than a fragment, so its queued intent is taken
        // and built by hand.
        final SpinWheel wheel = Robolectric.buildActivity(SpinWheel.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
        waitFor("rewards", new Callable<Boolean>() {
            public Boolean call() {
                // The spinner goes away once loading ends, whether the answer succeeded or failed,
                // which lets the server-down test use this helper too.
                return wheel.findViewById(R.id.spinner).getVisibility() == View.GONE;
            }
        });
        idle(500);
        return wheel;
    }

    /** Spins and returns the reward the wheel stopped on, once the server has recorded it. */
    private static String spin(SpinWheel wheel) throws Exception {
        wheel.findViewById(R.id.fab).performClick();
        // Advances the looper clock 11 seconds so the wheel has stopped before the centre text is
        // read.
        idle(11000);
        // Newlines become spaces, so a centre text of "Free\nCoffee" reads "Free Coffee" and can
        // be found in REWARDS.
        final String won = ((TextView) wheel.findViewById(R.id.spincenterTV)).getText().toString().replace("\n", " ");
        waitFor("the win reported", new Callable<Boolean>() {
            public Boolean call() {
                // A non-null spin on the stub server means the app has reported the win.
                return server.spinOf(StubServer.SEED_CARD) != null;
            }
        });
        idle(500);
        return won;
    }

    private static Cursor coupons() {
        // Newest coupon first, with the cursor already on it.
        Cursor rows = new DBHelper(RuntimeEnvironment.getApplication()).getAllDataInTable("promoCodes", "id DESC");
        rows.moveToFirst();
        return rows;
    }

    @Test
    public void spinWinsARewardStoresItsCouponAndReportsIt() throws Exception {
        SpinWheel wheel = openWheel();
        assertEquals(wheel.getString(R.string.wheelofrewards), wheel.getSupportActionBar().getTitle().toString());
        View slices = wheel.findViewById(R.id.spinwheel);
        assertEquals(View.VISIBLE, wheel.findViewById(R.id.speenwheelLayout).getVisibility());
        assertEquals(String.join(", ", REWARDS), slices.getContentDescription().toString());

        String won = spin(wheel);
        assertTrue(won, REWARDS.contains(won));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(won));
        // The label below the wheel begins with "You won", a newline and the reward.
        assertTrue(((TextView) wheel.findViewById(R.id.textv)).getText().toString().startsWith("You won\n" + won));

        Cursor row = coupons();
        assertEquals(1, row.getCount());
        assertEquals(won, row.getString(row.getColumnIndex("title")));
        assertEquals(0, row.getInt(row.getColumnIndex("used")));
        // The stored timeAgo value must exceed time by exactly 300000.
        assertEquals(300000, Long.parseLong(row.getString(row.getColumnIndex("timeAgo"))) - Long.parseLong(row.getString(row.getColumnIndex("time"))));
        StubServer.Spin recorded = server.spinOf(StubServer.SEED_CARD);
        assertEquals(won, recorded.title);
        // The coupon link ends with the gid the server gave the spin and the seed card number.
        assertTrue(row.getString(row.getColumnIndex("url")).endsWith("gid=" + recorded.gid + "&cardno=" + StubServer.SEED_CARD));
        RecyclerView list = wheel.findViewById(R.id.card_recyclerview);
        assertTrue(texts(list.findViewHolderForAdapterPosition(0).itemView).startsWith(won + "\n"));

        // A second visit on the same drawer shows the already-won layout instead of the wheel, and
        // nothing has been redeemed yet.
        SpinWheel again = openWheel();
        assertEquals(View.GONE, again.findViewById(R.id.speenwheelLayout).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.alreadywonTVLayout).getVisibility());
        assertEquals("You won " + won, ((TextView) again.findViewById(R.id.alreadyWonItemTV)).getText().toString());
        assertEquals(0, server.spinOf(StubServer.SEED_CARD).uses);
    }

    @Test
    public void couponRedeemsFromItsDialogAndSwipeDeletesAfterTheConfirm() throws Exception {
        SpinWheel wheel = openWheel();
        String won = spin(wheel);
        RecyclerView list = wheel.findViewById(R.id.card_recyclerview);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.notification_card).performClick();
        idle(500);
        // Tapping the row opens a DialogFragment tagged "coupon" on the framework fragment
        // manager.
        DialogFragment coupon = (DialogFragment) wheel.getFragmentManager().findFragmentByTag("coupon");
        String shown = texts(coupon.getView());
        assertTrue(shown, shown.startsWith(wheel.getString(R.string.freeMeal) + "\n" + won + "\n"));
        assertTrue(shown, shown.contains(wheel.getString(R.string.Available)));

        View redeem = coupon.getView().findViewById(R.id.dialog_redeem_btn);
        // One redeem hides the button, greys the row, sets used and usedOn in the table, and
        // counts one use on the server.
        redeem.performClick();
        assertEquals(View.GONE, redeem.getVisibility());
        int grey = wheel.getResources().getColor(R.color.grey);
        assertEquals(grey, ((ColorDrawable) row.findViewById(R.id.rel).getBackground()).getColor());
        Cursor used = coupons();
        assertEquals(1, used.getInt(used.getColumnIndex("used")));
        assertTrue(used.getString(used.getColumnIndex("usedOn")).length() > 0);
        assertEquals(1, server.spinOf(StubServer.SEED_CARD).uses);
        coupon.dismiss();
        idle(500);

        // Reopening the wheel gives a fresh list to swipe on.
        wheel = openWheel();
        list = wheel.findViewById(R.id.card_recyclerview);
        swipe(list, list.findViewHolderForAdapterPosition(0).itemView);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(500);
        // a drawn frame places the row where the swipe helper keeps it
        list.draw(new Canvas());
        // After the frame is drawn, the row sits back at translation 0 and the table still holds
        // the coupon.
        assertEquals(0f, list.findViewHolderForAdapterPosition(0).itemView.getTranslationX(), 0);
        assertEquals(1, coupons().getCount());

        swipe(list, list.findViewHolderForAdapterPosition(0).itemView);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(wheel.getString(R.string.DeleteCoupon)));
        assertEquals(1, coupons().getCount());
        // In this prompt the negative button is the one that deletes, emptying the table.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(500);
        assertEquals(0, coupons().getCount());
        // An empty list shows the no_coupon_found text in the subtitle.
        assertTrue(texts(wheel.findViewById(R.id.card_subtitle)).contains(wheel.getString(R.string.no_coupon_found)));
    }

    @Test
    public void aServerThatIsDownStopsTheSpinnerWithAMessage() throws Exception {
        drawer = Robolectric.buildActivity(BaseDrawerActivity.class, signIn()).setup().get();
        // The server goes down only after the drawer is built, so signing in still works and only
        // the wheel's load fails.
        server.down = true;
        SpinWheel wheel = openWheel();
        assertEquals(wheel.getString(R.string.serverError), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, wheel.findViewById(R.id.speenwheelLayout).getVisibility());
    }

    /** Drags the row to the left across most of the list, as a finger would. */
    private static void swipe(RecyclerView list, View row) {
        // The touch runs along the vertical middle of the row.
        float y = row.getTop() + row.getHeight() / 2f;
        // For a list 1000 px wide, the finger goes down at 900, each of the ten moves steps 80 px
        // left (820 … 100), and it lifts at 100.
        float x = list.getWidth() * 0.9f;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x - i * list.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x - list.getWidth() * 0.8f, y, 0));
        // Two seconds of looper time let the swipe settle and any prompt it raises appear.
        idle(2000);
    }
}
