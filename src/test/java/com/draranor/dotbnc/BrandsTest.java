/*
 * Drives the brand screens under Robolectric: the drawer's brand list, one brand's details with
 * its branches map and menu title, the branch-locations tile with its navigation screen, and a
 * menu page whose file cannot be found. Most tests build an activity from the intent signIn()
 * returns, let the main looper run, and wait until a list adapter reaches an expected row count
 * before reading text out of the views. Each started activity is read back from the application or
 * activity shadow and then built by hand, so every screen hop is checked through the intent that
 * would launch it.
 */
package com.draranor.dotbnc;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draranor.dotbnc.Activities.NavigationActivity;
import com.draranor.dotbnc.Activities.OurBranches;
import com.draranor.dotbnc.Activities.OurBrandsDetails;
import com.draranor.dotbnc.Activities.WebViewWithBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrandsTest extends AppTestBase {

    /**
     * The Robolectric application, whose shadow queues the intents started through it for
     * getNextStartedActivity to read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the main looper over 500 ms of virtual time, so posted work and short delays inside
     * that window execute without the test thread sleeping.
     */
    private static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Gives waitFor a condition that holds once the adapter exists and reports exactly rows items,
     * then settles once more so the new rows are laid out before any holder is looked up.
     */
    private static void waitForRows(final RecyclerView list, final int rows) throws Exception {
        waitFor(rows + " rows", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
            }
        });
        settle();
    }

    /**
     * Scrolling and settling first makes the RecyclerView bind a holder for the position, because
     * findViewHolderForAdapterPosition gives null for a row that is not laid out. The expected
     * strings show each text of the row followed by a newline.
     */
    private static String row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        return texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * Set by brands() or directly by a test; openBrands reads its navigation menu and its fragment
     * manager.
     */
    private BaseDrawerActivity drawer;

    /**
     * Selecting the menu id the way the drawer would, then checking the title, confirms the brands
     * section has replaced the content before its view is returned.
     */
    private View openBrands() {
        drawer.navigationView.getMenu().performIdentifierAction(R.id.nav_OurBrands, 0);
        settle();
        assertEquals(app.getString(R.string.OurBrands), drawer.getTitle().toString());
        return drawer.getSupportFragmentManager().findFragmentById(R.id.content_base_drawer).getView();
    }

    /** Opens Our Brands from the drawer and waits for the four brands. */
    private RecyclerView brands() throws Exception {
        drawer = Robolectric.buildActivity(BaseDrawerActivity.class, signIn()).setup().get();
        RecyclerView list = openBrands().findViewById(R.id.mainRecyclerView);
        waitForRows(list, 4);
        // Drops the intents queued during sign-in and startup, so the next getNextStartedActivity
        // sees only what a row click starts.
        shadowOf(app).clearNextStartedActivities();
        return list;
    }

    /**
     * Returns the first support fragment of the given type. When none is attached, the test fails
     * with an AssertionError naming the type, not with a later NullPointerException.
     */
    private static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void brandOpensDetailsWithBranchesMapAndMenu() throws Exception {
        RecyclerView list = brands();
        // Each row shows the brand name and then its branch count. Row 2 is not checked, and row 3
        // is the brand with zero branches that the dialog test uses.
        assertEquals("Amber Bakery\n3\n", row(list, 0));
        assertEquals("Cedar Grill\n2\n", row(list, 1));
        assertEquals("Palm Juice Bar\n0\n", row(list, 3));

        // The click goes to the row's top area, and the intent it starts names the brand through
        // the BrandName extra.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.branddetail_top).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(OurBrandsDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals("Cedar Grill", opened.getStringExtra("BrandName"));

        // The controller is kept so that this same activity can be recreated further down.
        ActivityController<OurBrandsDetails> controller = Robolectric.buildActivity(OurBrandsDetails.class, opened).setup();
        OurBrandsDetails details = controller.get();
        // The tabs view's text joins every tab label, so both names are looked for inside one
        // string.
        String tabs = texts(details.findViewById(R.id.tabs));
        assertTrue(tabs, tabs.contains("Locations") && tabs.contains("Our Coffee"));

        // The branches list lives in the Fragments package's OurBranches, a different class from
        // the Activities.OurBranches screen imported above, which is why the name is written in
        // full.
        View branches = fragment(details, com.draranor.dotbnc.Fragments.OurBranches.class).getView();
        RecyclerView branchList = branches.findViewById(R.id.mainRecyclerView);
        waitForRows(branchList, 2);
        assertTrue(row(branchList, 0).contains("Al Nakheel Mall"));
        assertTrue(row(branchList, 1).contains("Granada Center"));
        // The map view's text lists one marker title per branch in list order, followed by a
        // camera line.
        String map = texts(branches.findViewById(R.id.mapView));
        assertTrue(map, map.startsWith("Al Nakheel Mall\nGranada Center\ncamera"));

        // The title carries the menu file name and the page counter of the loaded menu: page 1 of
        // 2 here.
        assertEquals("cg_menu.pdf 1 / 2", details.getTitle().toString());

        // re-created by the system (a turn of the phone): both tabs come back with this brand
        details = controller.recreate().get();
        // The rebuilt activity has its own branches fragment, so the list is looked up again from
        // the new instance before waiting on it.
        waitForRows((RecyclerView) fragment(details, com.draranor.dotbnc.Fragments.OurBranches.class)
                .getView().findViewById(R.id.mainRecyclerView), 2);
        assertEquals("cg_menu.pdf 1 / 2", details.getTitle().toString());

        // left before the branches arrive: the late answer is dropped
        synchronized (server) {
            // The server object's monitor is held while this second details screen is set up,
            // paused, stopped and destroyed. Any server code that synchronizes on the same object
            // has to wait, so its answer reaches a screen that is already gone.
            Robolectric.buildActivity(OurBrandsDetails.class, opened).setup().pause().stop().destroy();
        }
        // Twenty rounds of a 500 ms virtual settle plus a 50 ms real sleep give the late answer
        // about a second of real time to reach the main looper. The test passes as long as
        // delivering that answer throws nothing.
        for (int i = 0; i < 20; i++) {
            settle();
            Thread.sleep(50);
        }
    }

    @Test
    public void brandWithoutBranchesShowsTheDialogAndTheIconOpensFacebook() throws Exception {
        // Row 3 is the brand whose branch count is 0, scrolled into view so that its holder
        // exists.
        RecyclerView list = brands();
        list.scrollToPosition(3);
        settle();
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.branddetail_top).performClick();
        // Settling lets the click's dialog be created and shown before the latest dialog is read.
        settle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains(app.getString(R.string.No_branches)) && shown.contains(app.getString(R.string.no_branches_toShow)));
        // A null here proves that the click showed the dialog instead of opening the details
        // screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The social icon is a separate click target in the same row, and it starts a view intent
        // on the brand's profile URI.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.fbImg).performClick();
        Intent facebook = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("fb://profile/", facebook.getDataString());
    }

    @Test
    public void offlineTheCachedBrandsAreListed() throws Exception {
        // Loads the brand list once while the server is reachable, before offline() cuts the
        // network.
        brands();
        offline();
        // Switching to another section and back forces the brands fragment to be built again, this
        // time without a network.
        drawer.navigationView.getMenu().performIdentifierAction(R.id.nav_Profile, 0);
        View screen = openBrands();
        // The no-internet text is still part of the screen's text while noInternetLayout is gone,
        // so the list shows rather than the empty state.
        assertEquals(View.GONE, screen.findViewById(R.id.noInternetLayout).getVisibility());
        assertTrue(texts(screen).contains("No Internet Connection !"));
        String rows = texts(screen.findViewById(R.id.mainRecyclerView));
        // The first two rows must match those loaded while online.
        assertTrue(rows, rows.startsWith("Amber Bakery\n3\nCedar Grill\n2\n"));
    }

    @Test
    public void ourLocationsTileListsAndMarksBranchesAndNavigateShowsDestinationAndUser() throws Exception {
        // This test starts from the dashboard tile rather than the drawer menu, so it builds the
        // drawer itself and does not call brands().
        drawer = Robolectric.buildActivity(BaseDrawerActivity.class, signIn()).setup().get();
        drawer.findViewById(R.id.brand_card).performClick();
        // The tile starts its activity through the drawer, so the intent is read from the
        // activity's shadow rather than the application's.
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        assertEquals(OurBranches.class.getName(), intent.getComponent().getClassName());
        OurBranches screen = Robolectric.buildActivity(OurBranches.class, intent).setup().get();
        assertEquals(app.getString(R.string.brandLocations), screen.getTitle().toString());
        RecyclerView list = screen.findViewById(R.id.mainRecyclerView);
        waitForRows(list, 8);
        String map = texts(screen.findViewById(R.id.mapView));
        // Marker titles follow list order, so the first three names plus the eighth show that the
        // map covers the whole list.
        assertTrue(map, map.startsWith("Olaya Street\nKing Fahd Road\nTahlia Street\n") && map.contains("Riyadh Park\n"));
        // The last row is scrolled to and checked first. The list then returns to row 1, whose
        // navigate icon is clicked.
        assertTrue(row(list, 7).contains("Riyadh Park"));
        assertTrue(row(list, 1).contains("King Fahd Road"));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.navImage).performClick();
        Intent navigate = shadowOf(screen).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), navigate.getComponent().getClassName());

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Turning off both providers leaves the navigation screen with no location fix.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        NavigationActivity noFix = Robolectric.buildActivity(NavigationActivity.class, navigate).setup().get();
        settle();
        // With no fix, the title is the chosen branch. The map shows only the destination marker,
        // with its camera at zoom 14, and the GPS settings alert is raised.
        assertEquals("King Fahd Road", noFix.getTitle().toString());
        String plain = texts(noFix.getSupportFragmentManager().findFragmentById(R.id.map).getView());
        assertTrue(plain, plain.startsWith("Amber Bakery\ncamera 24.74650, 46.65800 zoom 14"));
        assertFalse(plain.contains("You are Here!"));
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(settings);
        assertEquals("GPS Settings", shadowOf(settings).getTitle().toString());

        // Granting fine location, enabling GPS and giving it a last known point makes a fix
        // available to a fresh navigation screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.7000);
        here.setLongitude(46.7000);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // A new activity is built from the same navigate intent, so its setup runs again with the
        // location now present.
        NavigationActivity withFix = Robolectric.buildActivity(NavigationActivity.class, navigate).setup().get();
        settle();
        assertEquals("Amber Bakery", ((TextView) withFix.findViewById(R.id.lable)).getText().toString());
        String both = texts(withFix.getSupportFragmentManager().findFragmentById(R.id.map).getView());
        // With a fix, the user marker follows the destination marker, and the camera stays on the
        // destination coordinates.
        assertTrue(both, both.startsWith("Amber Bakery\nYou are Here!\ncamera 24.74650, 46.65800"));
    }

    @Test
    public void aMissingMenuPdfShowsNothing() throws Exception {
        // The target extra set to pdf selects the PDF path of WebViewWithBack, and
        // dessert_menu.pdf names a menu that the test expects not to be found.
        Intent intent = new Intent(app, WebViewWithBack.class)
                .putExtra("Title", app.getText(R.string.OurMenu)).putExtra("_menuURL", "dessert_menu.pdf").putExtra("target", "pdf");
        WebViewWithBack missing = Robolectric.buildActivity(WebViewWithBack.class, intent).setup().get();
        settle();
        // trim removes the trailing newline that follows the text.
        assertEquals(View.GONE, missing.findViewById(R.id.pdfView).getVisibility());
        assertEquals(app.getString(R.string.lbl_nothing_to_show),
                texts(missing.findViewById(R.id.menuContainer)).trim());
    }
}
