/*
 * Shows the stored notifications newest first in a RecyclerView and lets the user delete them,
 * clear them all or mark them read. onCreate wires the toolbar, opens one writable database kept
 * in sqLiteDatabase for list queries and attaches a swipe handler. onResume loads the list and
 * registers a receiver that reloads it on each "notifications_broadcast", and onPause unregisters
 * that receiver. A swipe in either direction deletes the row whose id sits in the item view's tag,
 * asking first while the "askAgain" preference is true. Menu actions and deletes go through fresh
 * DBHelper instances, and LoadNotifications rebuilds the list after each change.
 */
package com.draranor.dotbnc.SQLDB;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.GeneralDialogFragment;

/**
 * Implements the dialog-fragment callbacks; only onClosedClicked has a body.
 */
public class NotifciationsActivity extends AppCompatActivity implements GeneralDialogFragment.OnDialogFragmentClickListener {
    DBHelper dbHelper;
    RecyclerView recyclerView;
    /**
     * Opened once in onCreate and shared by every getAllNotifications query, so list reads do not
     * open a database per call.
     */
    SQLiteDatabase sqLiteDatabase;
    AppBarLayout appbar;
    Toolbar toolbar;
    private NotificationsAdapter adapter;
    RelativeLayout noNotificationLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the askAgain flag, which decides whether a swipe asks before deleting.
     */
    SharedPreferences sp ;
    /**
     * A cached copy of the preference. onSwiped re-reads it because the menu and the dialog can
     * change it between swipes.
     */
    boolean  askAgain = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listmainforall_layout);
        swipeRefreshLayout =findViewById(R.id.swipe_refresh_layout);
        // The layout's pull-to-refresh is turned off; the list refreshes from onResume and from
        // the broadcast instead.
        swipeRefreshLayout.setEnabled(false);
        noNotificationLayout = findViewById(R.id.noNotificationLayout);
        recyclerView = findViewById(R.id.recylcerView);
        appbar=findViewById(R.id.appbar);
        toolbar=findViewById(R.id.toolbar);
        appbar.setVisibility(View.VISIBLE);
        // Must come before the getSupportActionBar calls below, which would otherwise return null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getText(R.string.Notifications));

        // The up arrow behaves like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        sp = this.getApplicationContext().getSharedPreferences("program_178", Context.MODE_PRIVATE);

        askAgain = sp.getBoolean("askAgain",true);

        // The helper gets the application context, so it holds no reference to this activity.
        dbHelper = new DBHelper(this.getApplicationContext());
        // The database is opened here, before the LoadNotifications call in onResume reads from
        // it.
        sqLiteDatabase = dbHelper.getWritableDatabase();

        // Drag flags of 0 disable reordering. The swipe flags allow left and right, and both
        // directions are handled alike.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT ) {


            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int i) {
                // Re-read on each swipe so a choice made in the menu or in an earlier dialog takes
                // effect at once.
                askAgain = sp.getBoolean("askAgain",true);

                if (askAgain) {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(NotifciationsActivity.this);
                    builder.setTitle(getText(R.string.deleteNotification));
                    builder.setMessage(getText(R.string.delNotMsg));
                    // This button both turns off future confirmation and deletes the row. The tag
                    // must hold the row's Integer id, or the cast fails.
                    builder.setPositiveButton(getText(R.string.dontaskagain), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            sp.edit().putBoolean("askAgain",false).apply();
                            DBHelper db = new DBHelper(getApplicationContext());

                            db.deleteNotification((Integer) viewHolder.itemView.getTag());
                            LoadNotifications();
                            dialog.dismiss();
                        }
                    });
                    // Deletes the row without changing the preference.
                    builder.setNegativeButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            DBHelper db = new DBHelper(getApplicationContext());

                            db.deleteNotification((Integer) viewHolder.itemView.getTag());
                            LoadNotifications();
                            dialog.dismiss();

                        }
                    });

                    builder.setNeutralButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // restore the swiped row
                            adapter.swapCursor(getAllNotifications());
                            dialog.dismiss();
                        }
                    });
                    // Back or an outside tap restores the swiped row, the same as "no".
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            adapter.swapCursor(getAllNotifications());
                        }
                    });
                    builder.create().show();
                }else{
                    // With askAgain false, the row is deleted at once and the list is reloaded.
                    DBHelper db = new DBHelper(getApplicationContext());

                    db.deleteNotification((Integer) viewHolder.itemView.getTag());
                    LoadNotifications();
                }
            }

        });
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void LoadNotifications()
    {
        // Each call queries once; the cursor goes to a new adapter, or is closed when the table
        // is empty. The old adapter is emptied and its cursor closed, so no stale rows stay
        // beneath the empty-state view.
        noNotificationLayout.setVisibility(View.GONE);
        Cursor cursor = getAllNotifications();
        if(adapter!=null) adapter.swapCursor(null);
        // On an empty table no new adapter is made, so adapter keeps its previous value, which is
        // null before the first non-empty load.
        if(cursor.getCount()==0){

            cursor.close();
            noNotificationLayout.setVisibility(View.VISIBLE);

        }
        else{ // If Notifications Count if NOT Zero

            recyclerView.setLayoutManager(new LinearLayoutManager(this));


            // 2. set adapter
            adapter = new NotificationsAdapter(this,cursor);
            recyclerView.setAdapter(adapter);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.display_noti_settings, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored. The handled cases reach the final return true, and
        // only the default case returns the superclass result.
        super.onOptionsItemSelected(item);

        switch(item.getItemId())
        {
            // The dialog is built first but shown only when dbHelper.numberOfRows() is above zero;
            // an empty table gets a toast instead.
            case R.id.clearAll:
// Clear All Notifications

                AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(NotifciationsActivity.this);
                builder.setTitle(getText(R.string.Clear_All));
                builder.setMessage(getText(R.string.Clear_all_notifications));
                builder.setNegativeButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        DBHelper db = new DBHelper(getApplicationContext());
                        // deleteAllNotification returns false when no row was deleted, and that
                        // case shows the error toast.
                        if(db.deleteAllNotification())
                        {
                            // A fresh query on the emptied table goes to the adapter, so the list
                            // clears behind the empty-state view.
                            adapter.swapCursor(getAllNotifications());
                            noNotificationLayout.setVisibility(View.VISIBLE);

                        }else
                        {
                            Toast.makeText(getApplicationContext(),getText(R.string.unkownError),Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();

                    }
                });
                builder.setNeutralButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

                if(dbHelper.numberOfRows()>0) {
                    builder.create().show();
                }
                else{
                    Toast.makeText(getApplicationContext(),
                            getText(R.string.nothingtoclear),
                            Toast.LENGTH_SHORT).show();
                }


                break;

            case R.id.readAll:

                AlertDialog.Builder readAlldialog = new AlertDialog.Builder(NotifciationsActivity.this);

                readAlldialog.setMessage(getText(R.string.mark_all_as_read));
                readAlldialog.setNegativeButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        DBHelper db = new DBHelper(getApplicationContext());
                        // A null WHERE sets viewed to "1" on every notification. LoadNotifications
                        // then rebuilds the list so the new state is shown.
                        if(db.updateTableValue(DBHelper.NOTIFICATIONS_TABLE_NAME,DBHelper.NOTIFICATIONS_COLUMN_VIEWED,"1",null ))
                        {

                            LoadNotifications();

                        }else
                        {
                            Toast.makeText(getApplicationContext(),getText(R.string.unkownError),Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();

                    }
                });
                readAlldialog.setNeutralButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

                readAlldialog.create().show();
                break;

            // Yes turns confirmation on and No turns it off; onSwiped reads the stored value at
            // the next swipe.
            case R.id.ask_before_deleteing:
                AlertDialog.Builder builder2;
                builder2 = new AlertDialog.Builder(NotifciationsActivity.this);
                builder2.setTitle(getText(R.string.deleteNotification));
                builder2.setMessage(getText(R.string.AskEverytimebeforedeleting));
                builder2.setNegativeButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        sp.edit().putBoolean("askAgain",true).apply();
                        dialog.dismiss();

                    }
                });

                builder2.setNeutralButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        sp.edit().putBoolean("askAgain",false).apply();
                        dialog.dismiss();
                    }
                });
                builder2.create().show();



                break;
            default:
                // Items not handled above go to the superclass.
                return super.onOptionsItemSelected(item);


        }
        return true;
    }


    private Cursor getAllNotifications()
    {


    // Ordered by id descending: AUTOINCREMENT ids grow with each insert, so the newest
    // notification comes first. The caller owns the returned cursor.
    return sqLiteDatabase.query(
            DBHelper.NOTIFICATIONS_TABLE_NAME,   // The table to query
            null,             // The array of columns to return (pass null to get all)
            null,              // The columns for the WHERE clause
            null,          // The values for the WHERE clause
            null,                   // don't group the rows
            null,                   // don't filter by row groups
            dbHelper.NOTIFICATIONS_COLUMN_ID + " DESC"               // The sort order
    );

    }

    @Override
    public void onOkClicked(GeneralDialogFragment dialog) {

    }

    @Override
    public void onCancelClicked(GeneralDialogFragment dialog) {

    }

    @Override
    public void onClosedClicked(GeneralDialogFragment dialog) {
        // The fragment is dismissed when its close control is used.
        dialog.dismiss();

    }

    @Override
    public void onRedeemClicked(GeneralDialogFragment dialog, String promo_id, int rule_id, Button redeem_btn) {

    }



    @Override
    public void onResume() {
        super.onResume();

        // Reloading here shows changes made while the screen was in the background.
        LoadNotifications();

        // Registered on the application context and paired with onPause. The action string must
        // match the one the sender broadcasts.
        getApplicationContext().registerReceiver(mMessageReceiver,
                new IntentFilter("notifications_broadcast"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This balances the onResume registration. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay paired.
        getApplicationContext().unregisterReceiver(mMessageReceiver);
    }
    /**
     * Registered without a handler, so onReceive runs on the main thread and may update the views
     * through LoadNotifications directly.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            LoadNotifications();


        }
    };
}
