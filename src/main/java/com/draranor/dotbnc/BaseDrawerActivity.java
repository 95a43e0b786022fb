/*
 * Hosts the app's main screen: a navigation drawer whose menu swaps fragments into one content
 * container, with a header that shows the member's name, card tier and unread notification count.
 * onCreate builds the drawer, then reads the extras of a launching notification to open the
 * activity list, a survey, a promo dialog or a popup before the default dashboard is selected. The
 * field current holds the id of the shown screen; onNavigationItemSelected, ShowShortcut,
 * ShowTransactions and onBackPressed all read and write it, so back presses return to the
 * dashboard before an exit prompt. Logout asks for confirmation, calls the server, then wipes
 * stored member data and restarts at the welcome screen.
 */
package com.draranor.dotbnc;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.dotbnc.Activities.Settings;
import com.draranor.dotbnc.Activities.SpinWheel;
import com.draranor.dotbnc.Activities.Survey;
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
import com.draranor.dotbnc.SQLDB.NotifciationsActivity;
import com.draranor.dotbnc.Utils.Config;
import com.draranor.dotbnc.Utils.GeneralDialogFragment;
import com.draranor.dotbnc.Utils.InternetDetect;
import com.draranor.dotbnc.Utils.PrefManager;
import com.draranor.dotbnc.app.AppController;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Listens both for drawer menu clicks and for the button callbacks of GeneralDialogFragment, which
 * is used for the notification promo dialog.
 */
public class BaseDrawerActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, GeneralDialogFragment.OnDialogFragmentClickListener {

    private final String TAG = "HELLO";
    private PrefManager prefManager;
    /**
     * Holds the most recently built drawer transaction; every path commits it straight after
     * building it, so it is never reused.
     */
    FragmentTransaction _fragmentTransaction;
    /**
     * Id of the screen now in the content container, or 20 after a shortcut or filtered
     * transaction screen. Generated menu ids never equal 20, so from that state any drawer item,
     * the dashboard included, is rebuilt. Nothing saves this value, so after the activity is
     * re-created it starts at 0.
     */
    int current;
    InternetDetect cd;
    /**
     * Set only when a notification opened the transaction list, so the default dashboard selection
     * below does not replace that list.
     */
    Boolean transActivityShow = false;

    Toolbar toolbar;
    DrawerLayout drawer;
    NavigationView navigationView;
    ActionBarDrawerToggle toggle;
    ImageView nav_imageView;
    ImageView nav_notifications;
    ImageView nav_settings;
    TextView nav_user;
    TextView nav_noti_count;
    TextView nav_cardtype;
    ProgressDialog pd;
    SharedPreferences sp;
    SharedPreferences dp;
    /**
     * Guards against registering a second toolbar navigation listener while back-button mode is
     * already on; it is cleared whenever the mode is turned off.
     */
    private boolean mToolBarNavigationListenerIsRegistered = false;
    /**
     * While true, a back press goes straight to the dashboard and leaves back-button mode, instead
     * of closing the drawer or asking to exit.
     */
    private boolean showBackButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_drawer);

        toolbar = findViewById(R.id.toolbar);
        // Must run before ShowBackButton, which relies on getSupportActionBar returning this
        // toolbar.
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        // The toggle draws the menu indicator, opens the drawer from the toolbar and lets the
        // header be refreshed each time the drawer finishes opening.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            //Called when a drawer has settled in a completely open state.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Recounts unread notifications and reloads the name and tier, so the header
                // reflects changes made after onCreate filled it in.
                UpdateBasedrawerText();
            }

        };
        // Registers the toggle as the drawer listener; without this the indicator would not
        // animate and onDrawerOpened above would never run.
        drawer.setDrawerListener(toggle);
        // Aligns the indicator with the drawer's current open or closed state.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        // Must be set before the notification handling below, because performIdentifierAction on
        // this menu is routed to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        // The extras come from a launching notification. The value of targetActivity is matched
        // without case, in singular or plural form, and unknown values fall back to the dashboard.
        // A re-created activity keeps its restored screen and does not handle them again.
        Bundle extras = getIntent().getExtras();

        if (extras != null && savedInstanceState == null) {
            if (extras.containsKey("targetActivity")) {
                String extra_targetActivity = extras.getString("targetActivity");
                String extra_transactionID;
                String extra_transactionQuestions;
                String extra_popUpTitle;
                String extra_popUpMessage;
                String extra_promoURL;
                Log.e("TarAct in BD -> ", String.valueOf(extra_targetActivity));
                // Loads the full transaction list without a back stack entry, and sets current so
                // that reselecting the activity item in the drawer does not rebuild it.
                if (extra_targetActivity.equalsIgnoreCase("Transaction") || extra_targetActivity.equalsIgnoreCase("Transactions")) {
                    Log.e("TarAct in BD -> ", String.valueOf(extra_targetActivity));
                    MyActivity ldf = new MyActivity(this);
                    Bundle args = new Bundle();
                    args.putString("transactiontype", "all");
                    ldf.setArguments(args);
                    _fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_base_drawer, ldf);
                    current = R.id.nav_Activity;
                    _fragmentTransaction.commit();
                    transActivityShow = true;
                } else if (extra_targetActivity.equalsIgnoreCase("Survey") || extra_targetActivity.equalsIgnoreCase("Surveys")) {
                    // A survey needs both the transaction id and the questions; topString is
                    // optional and reaches Survey as null when it is absent. The dashboard is
                    // still loaded underneath by the default selection below.
                    if (extras.containsKey("transactionID") && extras.containsKey("questions")) {
                        extra_transactionQuestions = extras.getString("questions");
                        extra_transactionID = extras.getString("transactionID");

                        String extra_transactionTopString = extras.getString("topString");

                        Log.e("TID in BD -> ", String.valueOf(extra_transactionID));

                        // SINGLE_TOP reuses a Survey instance that is already on top of the task
                        // instead of stacking a second one.
                        startActivity(new Intent(BaseDrawerActivity.this, Survey.class)
                                .putExtra("topString", extra_transactionTopString)
                                .putExtra("Transaction_ID", extra_transactionID)
                                .putExtra("Questions", extra_transactionQuestions).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

                    } else {
                        Toast.makeText(getApplicationContext(), getText(R.string.parametersMissing), Toast.LENGTH_SHORT).show();
                    }

                } else if (extra_targetActivity.equalsIgnoreCase("Promotion") || extra_targetActivity.equalsIgnoreCase("Promotions")) {

                    if (extras.containsKey("promoURL")) {
                        extra_promoURL = extras.getString("promoURL");

                        Log.e("LoadPromo -> ", String.valueOf(extra_promoURL));

                        // The promo dialog is made non-cancelable, so it closes only through its
                        // own buttons, which call back into onOkClicked, onCancelClicked or
                        // onClosedClicked below.
                        GeneralDialogFragment generalDialogFragment = GeneralDialogFragment.newInstance("Promo", "Promo", " ", extra_promoURL);
                        generalDialogFragment.show(getFragmentManager(), "dialog");
                        generalDialogFragment.setCancelable(false);

                    } else {
                        Toast.makeText(getApplicationContext(), getText(R.string.parametersMissing), Toast.LENGTH_SHORT).show();
                    }

                } else if (extra_targetActivity.equalsIgnoreCase("popup") || extra_targetActivity.equalsIgnoreCase("popups") ||
                        extra_targetActivity.equalsIgnoreCase("appUpdate") || extra_targetActivity.equalsIgnoreCase("appUpdates")) {
                    // Passes the raw target value on so that ShowPopUp can tell update notices
                    // from plain popups.
                    extra_targetActivity = extras.getString("targetActivity");
                    extra_popUpTitle = extras.getString("title");
                    extra_popUpMessage = extras.getString("body");
                    ShowPopUp(extra_targetActivity, extra_popUpTitle, extra_popUpMessage);

                } else {
                    // performIdentifierAction runs onNavigationItemSelected, which loads the
                    // dashboard because current is still 0. The default selection below then finds
                    // current already equal to the dashboard id and loads nothing again.
                    navigationView.getMenu().performIdentifierAction(R.id.nav_OverView, 0);
                    current = R.id.nav_OverView;
                    navigationView.getMenu().getItem(0).setChecked(true);
                }
            } else {
                Log.e("getIntent() -> ", "Empty");
                navigationView.getMenu().performIdentifierAction(R.id.nav_OverView, 0);
                current = R.id.nav_OverView;
                navigationView.getMenu().getItem(0).setChecked(true);
            }

            for (String key : extras.keySet()) {
                extras.get(key);
            }

        } else {
            Log.d("asdf", "Bundle is NULL");
        }
        Log.e("getIntent() -> ", "NULL");

        // Set first item activated at first start up
        if (!transActivityShow && savedInstanceState == null) {
            navigationView.getMenu().performIdentifierAction(R.id.nav_OverView, 0);
            current = R.id.nav_OverView;
            navigationView.getMenu().getItem(0).setChecked(true);
        }

        // Header views are looked up only here; the drawer can open only after onCreate returns,
        // so UpdateBasedrawerText finds them set.
        View header = navigationView.getHeaderView(0);
        nav_imageView = header.findViewById(R.id.nav_imageView);
        nav_user = header.findViewById(R.id.nav_user);
        nav_cardtype = header.findViewById(R.id.nav_cardtype);
        nav_settings = header.findViewById(R.id.nav_settings);
        nav_notifications = header.findViewById(R.id.nav_notifications);
        nav_noti_count = header.findViewById(R.id.nav_noti_count);
        nav_notifications.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_bell));

        // Counts notification rows not yet viewed; the badge is shown with that number only when
        // it is above zero and is hidden otherwise.
        int unread_noti_count = new DBHelper(getApplicationContext()).numberOfRows("viewed = 0");

        if (unread_noti_count > 0) {
            nav_noti_count.setVisibility(View.VISIBLE);
            nav_noti_count.setText(String.valueOf(unread_noti_count));
        } else {
            nav_noti_count.setVisibility(View.GONE);
        }

        dp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Log.e("ProgramID in Basedrawer", dp.getString("ProgramID", "") + ' ');
        // Member details such as names, tier, mobile number and device id live in this named
        // preference file, while the default preferences hold ProgramID.
        sp = getApplicationContext().getSharedPreferences("program_178", Context.MODE_PRIVATE);

        // Starts with the generic card label and the full name; UpdateBasedrawerText swaps in the
        // stored tier and name when the drawer opens.
        nav_cardtype.setText(getText(R.string.loyaltycard));
        nav_user.setText(sp.getString("FullName", ""));

        prefManager = new PrefManager(this);
        // Marks the first launch as done; LogOutNow sets it back to true so the next start behaves
        // as a first launch.
        prefManager.setFirstTimeLaunch(false);
        cd = new InternetDetect(getApplicationContext());
        pd = new ProgressDialog(this);

        nav_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BaseDrawerActivity.this, Settings.class));
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        nav_notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BaseDrawerActivity.this, NotifciationsActivity.class));
                // Hides the badge straight away on opening the list; the count is rebuilt from the
                // database the next time the drawer opens.
                nav_noti_count.setVisibility(View.GONE);
                drawer.closeDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * Recounts unread rows in the same way as onCreate, then refreshes the name and tier from the
     * named preferences, which onCreate must already have loaded into sp.
     */
    public void UpdateBasedrawerText() {
        int unread_noti_count = new DBHelper(getApplicationContext()).numberOfRows("viewed = 0");
        if (unread_noti_count > 0) {
            nav_noti_count.setVisibility(View.VISIBLE);
            nav_noti_count.setText(String.valueOf(unread_noti_count));

        } else {
            nav_noti_count.setVisibility(View.GONE);
        }
        if (nav_cardtype != null && nav_user != null) {
            // The tier replaces the generic card label only when the key exists; otherwise the
            // label set in onCreate stays.
            if (sp.contains("cardtier") && sp.getString("cardtier", "") != null) {
                nav_cardtype.setText(sp.getString("cardtier", ""));
            }

            // A stored FFName always wins, even when it is empty; FullName is used only when
            // FFName is absent.
            if (sp.contains("FFName")) {
                String FFName = sp.getString("FFName", "");
                nav_user.setText(FFName);
            } else if (sp.contains("FullName") && sp.getString("FullName", "") != null) {
                String FFName = "";

                String fullname = sp.getString("FullName", "");
                String[] tokens = fullname.split(" ");

                if (tokens.length >= 2) {
                    FFName = tokens[0];
                } else {
                    FFName = sp.getString("FullName", "");
                }
                FFName = sp.getString("FullName", "");
                nav_user.setText(FFName);
            }

        } else {
            Log.e("NULL VALUES", "NULL VALUES");
        }
    }

    /**
     * Opens one screen by shortcut name, matched without case, with a fade and a back stack entry.
     * All five fragments share the same "from" = "dash" arguments, and only the transaction list
     * also gets type "all". An unmatched name commits a transaction with no replace, so the screen
     * stays as it was.
     */
    public void ShowShortcut(String shortname) {
        Bundle args = new Bundle();
        args.putString("from", "dash");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BrandsPromotions ldf1 = new BrandsPromotions(getApplicationContext());
        ldf1.setArguments(args);
        OurBrands ldf2 = new OurBrands(getApplicationContext());
        ldf2.setArguments(args);
        MyCard ldf3 = new MyCard();
        ldf3.setArguments(args);
        Customer_feedback ldf4 = new Customer_feedback();
        ldf4.setArguments(args);
        MyActivity ldf5 = new MyActivity(this);
        args.putString("transactiontype", "all");
        ldf5.setArguments(args);

        if (shortname.equalsIgnoreCase("Promotions")) {
            transaction.replace(R.id.content_base_drawer, ldf1).addToBackStack(null);
        } else if (shortname.equalsIgnoreCase("Brands")) {
            transaction.replace(R.id.content_base_drawer, ldf2).addToBackStack(null);
        } else if (shortname.equalsIgnoreCase("MyCard")) {
            transaction.replace(R.id.content_base_drawer, ldf3).addToBackStack(null);
        } else if (shortname.equalsIgnoreCase("ContactUs")) {
            transaction.replace(R.id.content_base_drawer, ldf4).addToBackStack(null);
        } else if (shortname.equalsIgnoreCase("Transactions")) {
            transaction.replace(R.id.content_base_drawer, ldf5).addToBackStack(null);
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // Marks the content as off the drawer screens, so a back press goes to the dashboard and
        // any drawer item, including the one for this screen, is rebuilt.
        current = 20;

        System.out.println(":::::::  " + current + "   :::::::2131296601");
        transaction.commit();
    }

    /**
     * Only a target equal to "appUpdate" without case gets the update button plus a cancel button;
     * every other target, "appUpdates" included, gets a single close button. The button listeners
     * are empty because AlertDialog dismisses itself on any button click.
     */
    private void ShowPopUp(final String targetActivity, String Title, String Body) {
        /* Build the alert first */
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseDrawerActivity.this);
        builder.setTitle(Title);
        builder.setIcon(R.drawable.ic_logo_primary);
        builder.setMessage(Body);

        if (targetActivity.equalsIgnoreCase("appUpdate")) {

            builder.setPositiveButton(getText(R.string.updatebtn_label), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    String packageName = getPackageName();
                    try {
                        // Opens the store app's page for this package; if no app handles the
                        // market scheme, ActivityNotFoundException is caught and the same page is
                        // opened in the browser.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                }
            });
            builder.setNeutralButton(getText(R.string.cancle), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
        } else {
            builder.setNeutralButton(getText(R.string.close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
        }

    /* Alert time */
        builder.show();

    }

    /**
     * Same as the transaction shortcut, but the list filter comes from the caller; for example
     * "all" shows every transaction type.
     */
    public void ShowTransactions(String transName) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        MyActivity ldf = new MyActivity(this);
        Bundle args = new Bundle();
        args.putString("transactiontype", transName);
        ldf.setArguments(args);
        ft.replace(R.id.content_base_drawer, ldf).addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        current = 20;

        System.out.println(":::::::  " + current + "   :::::::2131296601");
        ft.commit();
    }

    /**
     * Swaps the drawer indicator for an up arrow and locks the drawer closed, or restores both.
     * Turning the mode off drops the listener and clears the flag, so the next call with true
     * registers a fresh one.
     */
    public void ShowBackButton(boolean showBackButton) {
        if (showBackButton) {
            this.showBackButton = true;
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            toggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (!mToolBarNavigationListenerIsRegistered) {
                toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onBackPressed in this mode already loads the dashboard and turns the
                        // mode off, so the following call only repeats that reset.
                        onBackPressed();
                        ShowBackButton(false);
                    }
                });

                mToolBarNavigationListenerIsRegistered = true;
            }
        } else {
            this.showBackButton = false;
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            toggle.setDrawerIndicatorEnabled(true);
            toggle.setToolbarNavigationClickListener(null);
            mToolBarNavigationListenerIsRegistered = false;
        }
    }

    /**
     * Back is handled in this order: in back-button mode go to the dashboard; an open drawer
     * closes; a screen other than the dashboard goes to the dashboard; on the dashboard ask to
     * exit. super is never called, so back stack entries added by the shortcut methods are not
     * popped here.
     */
    @Override
    public void onBackPressed() {
        if (showBackButton) {
            // This call already loads the dashboard through the listener and sets current, so the
            // direct call two lines below finds current equal to the dashboard id, loads nothing
            // and only closes the drawer.
            navigationView.getMenu().performIdentifierAction(R.id.nav_OverView, 0);
            current = R.id.nav_OverView;
            onNavigationItemSelected(navigationView.getMenu().getItem(0));
            ShowBackButton(false);
        } else {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else if (current != R.id.nav_OverView) {
                navigationView.getMenu().performIdentifierAction(R.id.nav_OverView, 0);
                current = R.id.nav_OverView;
                onNavigationItemSelected(navigationView.getMenu().getItem(0));
            } else {
                Exit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.base_drawer, menu);
        // Returning false keeps the inflated options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings action is not handled here; returning false lets the system continue
            // processing it.
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each screen branch is skipped when that screen is already shown, so reselecting it does not
     * rebuild the fragment. These replaces add no back stack entries. Spin wheel opens a separate
     * activity and leaves current unchanged, and logout ignores current. Every call closes the
     * drawer and returns true, so the tapped item is shown as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_OverView && current != R.id.nav_OverView) {
            Dashboard ldf = new Dashboard();
            _fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_base_drawer, ldf);
            current = R.id.nav_OverView;
            _fragmentTransaction.commit();
        } else if (id == R.id.nav_Profile && current != R.id.nav_Profile) {
            MyProfile ldf = new MyProfile();
            _fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_base_drawer, ldf);
            current = R.id.nav_Profile;
            _fragmentTransaction.commit();
        } else if (id == R.id.nav_Activity && current != R.id.nav_Activity) {
            MyActivity ldf = new MyActivity(this);
            Bundle args = new Bundle();
            args.putString("transactiontype", "all");
            ldf.setArguments(args);
            _fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_base_drawer, ldf);
            current = R.id.nav_Activity;
            _fragmentTransaction.commit();
        } else if (id == R.id.nav_myCard && current != R.id.nav_myCard) {
            MyCard ldf = new MyCard();
            _fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_base_drawer, ldf);
            current = R.id.nav_myCard;
            _fragmentTransaction.commit();
        } else if (id == R.id.nav_membership_info && current != R.id.nav_membership_info) {
            MembershipInfo ldf = new MembershipInfo();
            _fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_base_drawer, ldf);
            current = R.id.nav_membership_info;
            _fragmentTransaction.commit();

        } else if (id == R.id.nav_OurBrands && current != R.id.nav_OurBrands) {
            OurBrands ldf = new OurBrands(getApplicationContext());
            _fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_base_drawer, ldf);
            current = R.id.nav_OurBrands;
            _fragmentTransaction.commit();
        } else if (id == R.id.nav_BrandPromotions && current != R.id.nav_BrandPromotions) {
            BrandsPromotions ldf = new BrandsPromotions(getApplicationContext());
            _fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_base_drawer, ldf);
            current = R.id.nav_BrandPromotions;
            _fragmentTransaction.commit();

        } else if (id == R.id.nav_SpinWheel && current != R.id.nav_SpinWheel) {

            startActivity(new Intent(this, SpinWheel.class));

        } else if (id == R.id.nav_feedback && current != R.id.nav_feedback) {
            Customer_feedback ldf = new Customer_feedback();
            _fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_base_drawer, ldf);
            current = R.id.nav_feedback;
            _fragmentTransaction.commit();
        } else if (id == R.id.nav_logout) {

            // Logs every default preference entry before the logout prompt.
            final Map<String, ?> allPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getAll();
            Set<? extends Map.Entry<String, ?>> set = allPrefs.entrySet();
            Iterator<? extends Map.Entry<String, ?>> itr = set.iterator();
            while (itr.hasNext()) {
                Map.Entry<String, ?> entry = itr.next();
                Log.i("SP Values in Basedrawer", entry.getKey() + ": " + entry.getValue().toString());
            }

            Logout();
        }
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Asks for confirmation, then checks connectivity through InternetDetect. Without a connection
     * only a toast appears and nothing is cleared.
     */
    private void Logout() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.logout);
        dialog.setMessage(R.string.logout_message);
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (cd.isConnectingToInternet()) {
                    LogOutNow(dp.getString("ProgramID", ""));
                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.noInternetConnection, Toast.LENGTH_LONG).show();

                }
            }
        });
        dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Sends a GET logout request carrying the stored mobile number, device id and push token. A
     * non-cancelable progress dialog blocks the screen until the success or error listener
     * dismisses it.
     */
    private void LogOutNow(final String ProgramID) {
        Log.e("Logout ProgramID & Both", ProgramID);
        final SharedPreferences sp = getApplicationContext().getSharedPreferences("program_178", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        final String mobilenumber = sp.getString("mobilenumber", "");
        final String DeviceID = sp.getString("DeviceID", "");
        final String firebaseToken = getApplicationContext().getSharedPreferences("my_firebase_id", Context.MODE_PRIVATE).getString("regId", "");
        final String url = Config.getURL() + "opname=logout&mobnum=" + mobilenumber + "&deviceid=" + DeviceID + "&tokenid=" + firebaseToken;
        Log.d("URL IS ", url);
        pd.setMessage(getText(R.string.logging_out_now));
        pd.setCancelable(false);
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        editor.remove("mobilenumber");
                        editor.remove("isLaunch");
                        editor.remove("DeviceID");
                        editor.remove("refreshedToken");
                        // Empties the whole named preference file, so every member detail the
                        // header and request read is removed along with the named keys.
                        editor.clear();
                        editor.apply();

                        DBHelper dbHelper = new DBHelper(getApplicationContext());
                        // Clears stored notifications and promo codes, so the next member starts
                        // with an empty list and a zero badge.
                        dbHelper.deleteAllTableRecords("Notifications");
                        dbHelper.deleteAllTableRecords("promoCodes");

                        // Removes the default-preference entry whose key is the program id value
                        // itself; the ProgramID key stays in place.
                        dp.edit().remove(ProgramID).apply();
                        Intent intent = new Intent(BaseDrawerActivity.this, Welcome.class);
                        prefManager.setFirstTimeLaunch(true);
                        // NEW_TASK with CLEAR_TASK drops every activity in the task, so back
                        // cannot return to the signed-in screens from the welcome screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        pd.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        R.string.serverError, Toast.LENGTH_LONG).show();
                pd.dismiss();
            }
        });

        //Disable the Volley Retry mechanism
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().

                addToRequestQueue(stringRequest);

    }

    /**
     * finishAffinity on confirm closes this activity and every activity below it in the task that
     * shares its affinity.
     */
    private void Exit() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.Exit);
        dialog.setMessage(R.string.closeApplication);
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finishAffinity(); //code for close our application
            }
        });
        dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * The promo dialog opened from a notification cannot be cancelled, so each of its buttons
     * dismisses it from here.
     */
    @Override
    public void onOkClicked(GeneralDialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onCancelClicked(GeneralDialogFragment dialog) {
        dialog.dismiss();

    }

    @Override
    public void onClosedClicked(GeneralDialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * Redeem events from the dialog are not acted on in this activity.
     */
    @Override
    public void onRedeemClicked(GeneralDialogFragment dialog, String value, int spinWheel, Button redeemBtn) {

    }

}
