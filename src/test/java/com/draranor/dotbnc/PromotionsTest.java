/*
 * Drives the promotions screen of a signed-in drawer under Robolectric and checks what it lists in
 * four cases: a stored "ar" locale, an empty offer list refilled by a refresh, offline with cached
 * offers, and offline with nothing cached followed by activity recreation. openDrawer must run
 * first, because promotions() and the assertions read the drawer field it sets. promotions() then
 * picks the menu item, waits for a list adapter or the no-internet layout, and returns the
 * fragment's root view. offers() flattens every row into one string so whole lists can be
 * compared. Server state and offline() are set before navigating, so the fragment's first load
 * sees them.
 */
package com.draranor.dotbnc;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draranor.dotbnc.Fragments.BrandsPromotions;
import com.draranor.dotbnc.Fragments.Promotions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest extends AppTestBase {

    /**
     * Set by openDrawer and replaced after recreation in the last test, so each test must open the
     * drawer before calling promotions().
     */
    private BaseDrawerActivity drawer;

    /** Picks Promotions in the drawer and returns the screen once its answer has arrived. */
    private View promotions() throws Exception {
        drawer.navigationView.getMenu().performIdentifierAction(R.id.nav_BrandPromotions, 0);
        // Running 500 ms of main-looper work lets the fragment change finish, so findFragmentById
        // returns the promotions fragment with its view.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        final View screen = drawer.getSupportFragmentManager().findFragmentById(R.id.content_base_drawer).getView();
        assertEquals(drawer.getString(R.string.Promotions), drawer.getTitle().toString());
        // Loading has settled when either an adapter is set on the list (an answer arrived) or the
        // no-internet layout is visible, which lets both the online and the offline tests share
        // this helper.
        waitFor("offers", new Callable<Boolean>() {
            public Boolean call() {
                return ((RecyclerView) screen.findViewById(R.id.recylcerView)).getAdapter() != null
                        || screen.findViewById(R.id.noInternetLayout).getVisibility() == View.VISIBLE;
            }
        });
        // A second idle lets the new adapter's rows bind and lay out before callers read them.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return screen;
    }

    /**
     * Joins the texts of every row in adapter order; zero items give an empty string.
     */
    private static String offers(View screen) {
        RecyclerView list = screen.findViewById(R.id.recylcerView);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to each position and idling 100 ms binds that row, since
            // findViewHolderForAdapterPosition returns null for rows that are not laid out.
            list.scrollToPosition(i);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            out.append(texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return out.toString();
    }

    private ActivityController<BaseDrawerActivity> openDrawer() throws Exception {
        // setup() takes the activity through create, start and resume with the intent returned by
        // signIn().
        ActivityController<BaseDrawerActivity> controller = Robolectric.buildActivity(BaseDrawerActivity.class, signIn()).setup();
        drawer = controller.get();
        return controller;
    }

    @Test
    public void offersShowInTheStoredLanguage() throws Exception {
        // The locale is written before the activity is built, so the drawer starts in it.
        defaults().edit().putString("Locale", "ar").commit();
        openDrawer();
        View screen = promotions();
        // The expected text has one line per row, each ending in a newline, in the order the
        // adapter lists them.
        assertEquals("\u062e\u0635\u0645 \u0662\u0660\u066a \u0639\u0644\u0649 \u062c\u0645\u064a\u0639 \u0627\u0644\u0645\u0639\u062c\u0646\u0627\u062a \u0643\u0644 \u064a\u0648\u0645 \u0623\u062d\u062f\n"
                + "\u0646\u0642\u0627\u0637 \u0645\u0636\u0627\u0639\u0641\u0629 \u0639\u0644\u0649 \u0627\u0644\u0648\u062c\u0628\u0627\u062a \u0627\u0644\u0639\u0627\u0626\u0644\u064a\u0629\n"
                + "\u062d\u0644\u0649 \u0645\u062c\u0627\u0646\u064a \u0645\u0639 \u0623\u064a \u0637\u0628\u0642 \u0631\u0626\u064a\u0633\u064a\n"
                + "\u0642\u0647\u0648\u0629 \u0645\u062c\u0627\u0646\u064a\u0629 \u0645\u0639 \u0643\u0644 \u0641\u0637\u0648\u0631\n", offers(screen));
        // The empty-state text stays hidden when offers are listed.
        assertEquals(View.GONE, screen.findViewById(R.id.reciepttext).getVisibility());
    }

    @Test
    public void noOffersShowTheEmptyStateUntilARefreshBringsThem() throws Exception {
        defaults().edit().putString("Locale", "en").commit();
        // Clearing the offers before the drawer opens makes the first load return an empty list.
        server.clearOffers();
        openDrawer();
        final View screen = promotions();
        // An empty answer still sets an adapter, with zero items, and shows the icon and the
        // lbl_nothing_to_show text.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recylcerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reciepticon).getVisibility());
        assertEquals(drawer.getString(R.string.lbl_nothing_to_show), texts(screen.findViewById(R.id.reciepttext)).trim());

        // reset() brings the offers back, and onRefresh is called directly, as a pull on the list
        // would call it.
        server.reset();
        ((BrandsPromotions) drawer.getSupportFragmentManager().findFragmentById(R.id.content_base_drawer)).onRefresh();
        // The refreshed answer arrives asynchronously, so the test polls the item count rather
        // than asserting right away.
        waitFor("offers", () -> ((RecyclerView) screen.findViewById(R.id.recylcerView)).getAdapter().getItemCount() > 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(offers(screen).startsWith("20% off all pastries every Sunday\n"));
        assertEquals(View.GONE, screen.findViewById(R.id.reciepticon).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.reciepttext).getVisibility());
    }

    @Test
    public void offlineShowsTheCachedOffers() throws Exception {
        defaults().edit().putString("Locale", "en").commit();
        openDrawer();
        // This online load stores the offers that the offline part of the test later reads from
        // the cache.
        String online = offers(promotions());
        assertTrue(online, online.startsWith("20% off all pastries every Sunday\nDouble points on family meals\n"));

        offline();
        // The offers are cleared on the server as well, so any list shown next can only come from
        // the cache.
        server.clearOffers();
        // Switching to Profile first means promotions() navigates to the screen anew and loads it
        // again.
        drawer.navigationView.getMenu().performIdentifierAction(R.id.nav_Profile, 0);
        View screen = promotions();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noInternetLayout).getVisibility());
        // The offline list must equal the online one string for string.
        assertEquals(online, offers(screen));

        // the expandable promotions list shows the same cached offers
        drawer.getSupportFragmentManager().beginTransaction().replace(R.id.content_base_drawer, new Promotions(drawer)).commitNow();
        final RecyclerView list = drawer.findViewById(R.id.recylcerView);
        waitFor("cached offers", () -> list.getAdapter() != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(texts(list).startsWith("20% off all pastries every Sunday\nDouble points on family meals\n"));
    }

    @Test
    public void offlineWithNothingCachedARefreshStopsAndTheScreenSurvivesRecreation() throws Exception {
        // The controller is kept so the activity can be recreated at the end.
        ActivityController<BaseDrawerActivity> controller = openDrawer();
        offline();
        View screen = promotions();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noInternetLayout).getVisibility());
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_layout);
        // Marking the layout as refreshing stands in for a pull; with no connection, onRefresh has
        // to clear it at once, without any looper run.
        swipe.setRefreshing(true);
        ((BrandsPromotions) drawer.getSupportFragmentManager().findFragmentById(R.id.content_base_drawer)).onRefresh();
        assertFalse(swipe.isRefreshing());

        // re-created by the system (a turn of the phone): the drawer shows the promotions again
        drawer = controller.recreate().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.content_base_drawer) instanceof BrandsPromotions);
        assertEquals(drawer.getString(R.string.Promotions), drawer.getTitle().toString());
    }
}
