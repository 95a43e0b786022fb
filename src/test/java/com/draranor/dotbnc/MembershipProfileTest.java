/*
 * Tests the membership-info and profile sections of the drawer against the stub server's seeded
 * member. waitForDashboard() polls until the dashboard shows the member's points, because the
 * membership section reads what the dashboard loaded: opened without it, the section only toasts
 * loadhomefirst. Tier, points, the upper bound and the text for the amount still needed are
 * checked for a Silver member and again after transactions are cleared, which drops the member to
 * Red.
 */
package com.draranor.dotbnc;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draranor.dotbnc.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MembershipProfileTest extends AppTestBase {

    private BaseDrawerActivity drawer;

    private void waitForDashboard() throws Exception {
        // The dashboard writes the points followed by one space, so the expected text carries that
        // trailing space.
        final String points = server.member(StubServer.SEED_MOBILE).points() + " ";
        waitFor("dashboard", () -> text(R.id.pointsBalanceTV).equals(points));
    }

    private View open(int item) {
        // Fires the menu item on the activity's navigation view and idles the looper so the
        // fragment is in place before the container is returned.
        drawer.navigationView.getMenu().performIdentifierAction(item, 0);
        shadowOf(getMainLooper()).idle();
        return drawer.findViewById(R.id.content_base_drawer);
    }

    private String text(int id) {
        return ((TextView) drawer.findViewById(id)).getText().toString();
    }

    private String str(int id) {
        return drawer.getString(id);
    }

    @Test
    public void membershipInfoShowsTierPointsAndBoundsAfterTheDashboard() throws Exception {
        drawer = Robolectric.buildActivity(BaseDrawerActivity.class, signIn()).setup().get();
        waitForDashboard();
        int points = server.member(StubServer.SEED_MOBILE).points();
        open(R.id.nav_membership_info);
        assertEquals(str(R.string.membershipinfo), drawer.getTitle().toString());
        assertEquals(str(R.string.your_current_tier) + " Silver", text(R.id.currentTier));
        // The amount still needed is 20000 minus the points. For example, 12000 points would show
        // the needtospend text, then 8000, then SAR.
        assertEquals(str(R.string.needtospend) + " " + (20000 - points) + " " + str(R.string.SAR), text(R.id.text_dialog));
        assertEquals(String.valueOf(points), text(R.id.currentpts));
        assertEquals("20000", text(R.id.maxpts));
        assertEquals(points + " / 20000", drawer.findViewById(R.id.fitchart).getContentDescription().toString());
        assertEquals(points + ", Silver 0-20000", drawer.findViewById(R.id.bar_view).getContentDescription().toString());

        // With no transactions left, the server is expected to report tier Red. The dashboard is
        // reopened so the membership section reads the new values; bounds become 0 to 5000.
        server.clearTransactions(StubServer.SEED_MOBILE);
        open(R.id.nav_OverView);
        waitForDashboard();
        open(R.id.nav_membership_info);
        assertEquals(str(R.string.your_current_tier) + " Red", text(R.id.currentTier));
        assertEquals(str(R.string.spendmoretoupgradetosilver), text(R.id.text_dialog));
        assertEquals("0", text(R.id.currentpts));
        assertEquals("5000", text(R.id.maxpts));
        assertEquals("0 / 5000", drawer.findViewById(R.id.fitchart).getContentDescription().toString());
        assertEquals("0, Red 0-5000", drawer.findViewById(R.id.bar_view).getContentDescription().toString());
    }

    @Test
    public void membershipInfoBeforeTheDashboardSaysLoadHomeFirst() throws Exception {
        Intent start = signIn();
        // Going offline before the activity starts keeps the dashboard from loading. The
        // membership section then leaves its views unfilled: no tier prefix and no chart
        // description.
        offline();
        drawer = Robolectric.buildActivity(BaseDrawerActivity.class, start).setup().get();
        shadowOf(getMainLooper()).idle();
        open(R.id.nav_membership_info);
        assertEquals(str(R.string.loadhomefirst), ShadowToast.getTextOfLatestToast());
        assertFalse(text(R.id.currentTier).startsWith(str(R.string.your_current_tier)));
        assertNull(drawer.findViewById(R.id.fitchart).getContentDescription());
    }

    @Test
    public void profileShowsTheStoredMember() throws Exception {
        drawer = Robolectric.buildActivity(BaseDrawerActivity.class, signIn()).setup().get();
        waitForDashboard();
        List<String> shown = Arrays.asList(texts(open(R.id.nav_Profile)).split("\n"));
        assertEquals(str(R.string.my_profile), drawer.getTitle().toString());
        assertTrue(shown.contains(str(R.string.profile_label_marital)));
        // The profile must show each stored field as its own line of text, including birth date in
        // day/month/year form and gender as a single letter.
        for (String value : new String[]{"Omar Khalid", StubServer.SEED_MOBILE, "omar.khalid@mail.example",
                StubServer.SEED_CARD, "Silver", "14/05/1990", "Riyadh", "M", "Single"}) {
            assertTrue(value + " in " + shown, shown.contains(value));
        }
    }
}
