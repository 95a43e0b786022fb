/*
 * Runs a one-time reward wheel and lists the user's saved coupons. On start it reads coupons from
 * the local "promoCodes" table into a swipe-to-delete list, then fetches the spinnable rewards for
 * the stored card number. If the server allows a spin, the wheel is built from the reward titles.
 * When the wheel stops, the landed reward is shown in a dialog, saved as a coupon, and reported
 * back to the server. If the server refuses, the most recent coupon title is shown as already won.
 * Several methods share the cursor, adapter and reward lists, and loadCoupons rebuilds the list
 * after every change.
 */
package com.draranor.dotbnc.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adefruandta.spinningwheel.SpinningWheelView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.draranor.dotbnc.Model.Wheel;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.SQLDB.DBHelper;
import com.draranor.dotbnc.SQLDB.PromoCodesAdapter;
import com.draranor.dotbnc.Utils.Config;
import com.draranor.dotbnc.Utils.ConnectionDetector;
import com.draranor.dotbnc.Utils.GeneralDialogFragment;
import com.draranor.dotbnc.app.AppController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpinWheel extends AppCompatActivity implements GeneralDialogFragment.OnDialogFragmentClickListener {
    String gamificationID;
    /**
     * Filled in step with wheelItems by GetWheelRewards, so index i in both lists is the same
     * reward; onStopRotation relies on this when it maps a landed title back to its Wheel.
     */
    List<Wheel> rewardsItems = new ArrayList<>();
    List<String> wheelItems = new ArrayList<>();
    /**
     * Fixed at 20 slots, and slot i is written only when reward i has a "color" key; unwritten
     * slots stay 0.
     */
    int[] wheelItemsColor = new int[20];
    /**
     * Counts how many rewards carried a color; ShowWheel applies the custom colors only when this
     * equals the number of wheel items, i.e. every reward had one.
     */
    int colors = 0;
    DBHelper dbHelper;
    SharedPreferences sp;
    SpinningWheelView spinwheel;
    RelativeLayout speenwheelLayout;
    FloatingActionButton fab;
    TextView spincenterTV, textv;
    TextView nopromocodes;
    LinearLayout alreadywonTVLayout;
    /**
     * Set by the first tap on the button, so one activity instance can start at most one spin.
     */
    boolean spinned = false;
    TextView alreadyWonTV, alreadyWonItemTV;
    TextView card_title;
    TextView card_subtitle;
    ProgressBar spinner;
    /**
     * Title of the newest coupon (first row of the id-descending query), shown as the prize when
     * the server reports the wheel already used; stays empty if there are no coupons.
     */
    String lastItem = "";
    TextView lastitemTV;
    private Cursor mCursor;
    RecyclerView recyclerView;
    PromoCodesAdapter promoCodesAdapter;
    /**
     * Shared cursor that onCreate, loadCoupons and onRedeemClicked each replace with a fresh query
     * of the coupon table.
     */
    Cursor cursor;
    /**
     * Tracks whether the shadow is currently shown, so the fade animation starts only when the
     * state changes, not on every scroll event.
     */
    private boolean mIsShowingCardHeaderShadow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spinwheel_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        spinwheel = findViewById(R.id.spinwheel);
        spincenterTV = findViewById(R.id.spincenterTV);
        textv = findViewById(R.id.textv);
        alreadyWonTV = findViewById(R.id.alreadyWonTV);
        alreadyWonItemTV = findViewById(R.id.alreadyWonItemTV);
        alreadywonTVLayout = findViewById(R.id.alreadywonTVLayout);

        card_title = findViewById(R.id.card_title);
        card_subtitle = findViewById(R.id.card_subtitle);

        speenwheelLayout = findViewById(R.id.speenwheelLayout);
        spinner = findViewById(R.id.spinner);
        fab = findViewById(R.id.fab);

        speenwheelLayout.setVisibility(View.GONE);
        alreadywonTVLayout.setVisibility(View.GONE);

        dbHelper = new DBHelper(getApplicationContext());
        // This preferences file holds the "CardNumber" sent with every request and the "askAgain"
        // flag that the swipe handler reads.
        sp = getApplicationContext().getSharedPreferences("program_178", Context.MODE_PRIVATE);

        cursor = dbHelper.getAllDataInTable("promoCodes", "id DESC");
        promoCodesAdapter = new PromoCodesAdapter(SpinWheel.this, cursor);

        spinner.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.btn_disabled), PorterDuff.Mode.MULTIPLY);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getText(R.string.wheelofrewards));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView = findViewById(R.id.card_recyclerview);
        final LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);

        // The count check only decides which text to show; the newest title is read from a
        // separate cursor, which is closed right after.
        if ((dbHelper.getAllDataInTable("promoCodes", "id DESC").getCount() > 0)) {
            card_title.setText(getText(R.string.My_Coupons));
            mCursor = dbHelper.getAllDataInTable("promoCodes", "id DESC");
            if (mCursor.moveToFirst()) {
                lastItem = mCursor.getString(mCursor.getColumnIndex("title"));
            }
            mCursor.close();
            loadCoupons();
        } else {
            card_title.setText(getText(R.string.My_Coupons));
            card_subtitle.setText(getText(R.string.YourPromoCodeswillshowhere) + "\n" + getText(R.string.no_coupon_found));
        }

        // The list's first adapter is promoCodesAdapter, which a cancelled swipe re-queries; later
        // changes attach a new adapter through loadCoupons.
        recyclerView.setAdapter(promoCodesAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, lm.getOrientation()));

        final View cardHeaderShadow = findViewById(R.id.card_header_shadow);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The shadow is hidden only while item 0 is the first visible row and its top sits
                // exactly at the list edge. findViewByPosition(0) is reached only when item 0 is
                // visible, because && stops the check early.
                boolean showCardHeaderShadow = !(lm.findFirstVisibleItemPosition() == 0 && lm.findViewByPosition(0).getTop() == 0);
                if (showCardHeaderShadow && !mIsShowingCardHeaderShadow) {
                    mIsShowingCardHeaderShadow = true;
                    showOrHideView(cardHeaderShadow, true);
                } else if (!showCardHeaderShadow && mIsShowingCardHeaderShadow) {
                    mIsShowingCardHeaderShadow = false;
                    showOrHideView(cardHeaderShadow, false);
                }
            }
        });
        final NestedScrollView nestedScrollView = findViewById(R.id.nestedscrollview);
        nestedScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // When the outer scroll view returns to the top, the list is reset to its first
                // row and the shadow is cleared at once without a fade. The flag is reset so the
                // next scroll can fade it in again.
                if (scrollY == 0 && oldScrollY > 0) {
                    recyclerView.scrollToPosition(0);
                    cardHeaderShadow.setAlpha(0.0f);
                    mIsShowingCardHeaderShadow = false;
                }
            }
        });
        // No drag directions (0) and swipe in both horizontal directions; onMove returning false
        // means rows can't be reordered.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
                // The item view's tag is cast to int as the coupon's table id, so the adapter must
                // tag each row with an Integer. The dialog shows only until the user picks "don't
                // ask again"; after that, swipes delete directly.
                if (sp.getBoolean("askAgain", true)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SpinWheel.this);
                    builder.setTitle(getText(R.string.DeleteCoupon));
                    builder.setMessage(getText(R.string.Areyousureyoucantundo));
                    builder.setPositiveButton(getText(R.string.dontaskagain), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is stored before the delete, so this swipe's deletion and
                            // every later one skip the dialog.
                            sp.edit().putBoolean("askAgain", false).apply();
                            dbHelper.deleteRecor("promoCodes", (int) viewHolder.itemView.getTag());
                            loadCoupons();
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dbHelper.deleteRecor("promoCodes", (int) viewHolder.itemView.getTag());
                            loadCoupons();
                            dialog.dismiss();
                        }
                    });

                    builder.setNeutralButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling re-queries the table into promoCodesAdapter so the swiped
                            // row can be drawn again instead of staying swiped away.
                            promoCodesAdapter.swapCursor(new DBHelper(getApplicationContext()).getAllDataInTable("promoCodes", "id DESC"));
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    dbHelper.deleteRecor("promoCodes", (int) viewHolder.itemView.getTag());
                    loadCoupons();
                }
            }
        };


        ItemTouchHelper itemtouchhelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemtouchhelper.attachToRecyclerView(recyclerView);

        GetWheelRewards();
    }

    /**
     * animate() returns the view's property animator, which starts by itself on the next frame, so
     * no start() call is needed; a new call replaces any fade still running.
     */
    private static void showOrHideView(View view, boolean shouldShow) {
        view.animate()
                .alpha(shouldShow ? 1.0f : 0.0f)
                .setDuration(100)
                .setInterpolator(new DecelerateInterpolator());
    }

    @SuppressLint("SetTextI18n")
    private void GetWheelRewards() {

        // Reset so the color count matches only the rewards parsed by this response.
        colors = 0;
        // Falls back to card number "0" if none is stored.
        String url = Config.getURL() + "opname=getgamifications&cardno=" + sp.getString("CardNumber", "0");
        Log.e("GetWheelRewards", url);
        // Fully expires any cached response for this URL, so Volley fetches from the network
        // instead of returning stale reward data.
        AppController.getInstance().getRequestQueue().getCache().invalidate(url, true);
        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RepsonseString", response);
                        try {
                            JSONObject rootobj = new JSONObject(response);
                            String res = rootobj.getString("Response");
                            String status = rootobj.getString("Status");
                            // Only a "Done" response is acted on. Status "0" means a spin is
                            // available; any other status shows the already-won view. The progress
                            // spinner is hidden in every case where the JSON parsed.
                            if (res.equalsIgnoreCase("Done")) {
                                if (status.equalsIgnoreCase("0")) {
                                    JSONArray valuesARray = rootobj.getJSONArray("Values");
                                    for (int i = 0; i < valuesARray.length(); i++) {
                                        // Each array element is read as a string and parsed again
                                        // as its own JSON object.
                                        JSONObject canbeAdded = new JSONObject(valuesARray.getString(i));

                                        Wheel wheel = new Wheel(
                                                canbeAdded.getString("GamificationID"),
                                                canbeAdded.getString("Title"),
                                                canbeAdded.getString("Description"),
                                                canbeAdded.getString("URL"),
                                                canbeAdded.getString("Image"));

                                        rewardsItems.add(wheel);

                                        wheelItems.add(canbeAdded.getString("Title"));
                                        if (canbeAdded.has("color")) {
                                            // Color.parseColor takes forms such as "#RRGGBB" or
                                            // "#AARRGGBB".
                                            wheelItemsColor[i] = Color.parseColor(canbeAdded.getString("color"));
                                            Log.e("wheelItemsColor", wheelItemsColor[i] + "\n");
                                            colors++;
                                        }
                                    }
                                    // With an empty "Values" array the wheel layout stays hidden.
                                    if (rewardsItems.size() > 0) {
                                        ShowWheel();
                                    }
                                } else {
                                    fab.setClickable(false);
                                    fab.setEnabled(false);
                                    textv.setText(getText(R.string.YouWon) + "\n" + lastItem + "\n");
                                    speenwheelLayout.setVisibility(View.GONE);
                                    alreadywonTVLayout.setVisibility(View.VISIBLE);
                                    alreadyWonItemTV.setText(getText(R.string.YouWon) + " " + lastItem);
                                    alreadyWonTV.setText(getText(R.string.alreadycompleted) + "\n" + getText(R.string.VisitAgain));
                                }
                            }
                            spinner.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            spinner.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spinner.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getText(R.string.serverError), Toast.LENGTH_SHORT).show();
            }
        });

        if ((new ConnectionDetector(getApplicationContext())).isConnectingToInternet()) {
            // Zero retries: a failed request is sent once and not repeated.
            strReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(strReq);
        } else {
            // Offline, nothing is queued and the wheel stays hidden; only the toast appears.
            Toast.makeText(getApplicationContext(), getText(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
        }
    }

    private void ShowWheel() {
        speenwheelLayout.setVisibility(View.VISIBLE);
        alreadyWonTV.setVisibility(View.GONE);
        spinwheel.setItems(wheelItems);
        // Custom colors are used only if every reward gave one. For example, 5 items with 4 colors
        // leaves the wheel's own colors in place.
        if (wheelItems.size() == colors) {
            spinwheel.setColors(wheelItemsColor);
        }
        // Only the final setEnabled(true) takes effect, so the button is enabled once the wheel is
        // filled.
        fab.setEnabled(false);
        textv.setText(getText(R.string.spin));
        fab.setEnabled(true);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!spinned) {
                    spinned = true;
                    fab.setEnabled(false);
                    spinwheel.rotate(90f, 10000, 30);
                }
            }
        });

        spinwheel.setOnRotationListener(new SpinningWheelView.OnRotationListener<String>() {
            @Override
            public void onRotation() {
                Log.d("XXXX", "On Rotation");
            }

            // item is the title the wheel stopped on; the loop finds the reward with that title,
            // ignoring case, at the same index in rewardsItems.
            @Override
            public void onStopRotation(String item) {
                Log.d("XXXX", "On onStopRotation");
                Log.d("String item", item);
                Log.d("rewardsItems->", "->" + rewardsItems.toString());
                boolean alreadyShowed = false;
                String url = "";

                // only the first reward matching the stopped item is granted
                for (int i = 0; i < wheelItems.size(); i++) {

                    // alreadyShowed stops later rewards with the same title from showing a second
                    // dialog or saving a second coupon.
                    if (item.equalsIgnoreCase(rewardsItems.get(i).getTitle()) && !alreadyShowed) {
                        showDialog("", rewardsItems.get(i).getTitle(), rewardsItems.get(i).getDescription(), false);
                        // getTimeInMillis returns epoch milliseconds, which don't depend on the
                        // calendar's time zone.
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Riyadh"));
                        long currentTimeMilli = calendar.getTimeInMillis();
                        Log.e("cal", String.valueOf(calendar));
                        Log.e("CurrenttimeMilli", String.valueOf(currentTimeMilli));

                        // 300000 ms is five minutes.
                        long validForMilli = 300000;
                        long validTill = currentTimeMilli + validForMilli;
                        Log.e("ValidTilltimeMilli", String.valueOf(validTill));
                        url = rewardsItems.get(i).getUrl();

                        textv.setText(getText(R.string.YouWon) + "\n" + rewardsItems.get(i).getTitle() + "\n");
                        // The record date gets the current time and the valid-till column five
                        // minutes later. The barcode URL is the reward URL with the card number appended, or empty if
                        // the reward has no URL. "0" marks the coupon unused. On success the list
                        // is rebuilt so the new coupon shows.
                        if (new DBHelper(getApplicationContext()).insertPromoCode(
                                rewardsItems.get(i).getgamificationID(),
                                rewardsItems.get(i).getTitle(),
                                rewardsItems.get(i).getDescription(),
                                String.valueOf(currentTimeMilli), // date of the record : when the user downloaded it
                                String.valueOf(validTill), // valid till
                                null, // eft number
                                rewardsItems.get(i).getImage(), // image url
                                (rewardsItems.get(i).getUrl().length() > 0 ? rewardsItems.get(i).getUrl() + sp.getString("CardNumber", "0") : ""), // URL to get barcode
                                null, // barcode value
                                "0", // 0 : barcode unused, 1 used
                                "")) {

                            Log.e("insertPromoCode Saved", "True");
                            loadCoupons();
                        } else {
                            Log.e("insertPromoCode Saved", "False");
                        }
                        alreadyShowed = true;
                    }
                }

                spincenterTV.setEnabled(true);
                spincenterTV.setText(null);
                // Spaces become line breaks to fit the wheel center, e.g. "Free Coffee" becomes
                // "Free" and "Coffee" on two lines.
                spincenterTV.setText(item.replace(" ", "\n"));

                // The server is told of the win only when the matched reward had a URL; the card
                // number is appended, e.g. URL "U" with card "123" sends "U123".
                if (url.length() > 0) SendRewards(url + sp.getString("CardNumber", "0"));
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    @SuppressLint("SetTextI18n")
    private void showDialog(String headerText, String titleText, String desciption, boolean showHeader) {
        final MaterialStyledDialog.Builder builder = new MaterialStyledDialog.Builder(this);
        {
            builder.setIcon(R.drawable.ic_gift_icon);

            if (showHeader) {
                builder.setStyle(Style.HEADER_WITH_TITLE);
            }
            builder.setTitle(titleText);

            builder.setDescription(desciption);

            builder.withDialogAnimation(true);
            builder.withDarkerOverlay(true);
            // The dialog can't be dismissed by tapping outside it; the user must press OK.
            builder.setCancelable(false);

            builder.setPositiveText(R.string.ok);
        }
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

            }
        });
        // Showing a dialog on a finishing activity would attach it to a window that is going away,
        // so it is skipped then.
        if (!SpinWheel.this.isFinishing()) builder.show();
    }

    /**
     * Re-queries the coupon table and, if it has rows, attaches a new layout manager and a new
     * adapter on a fresh cursor. If it is empty, the "no coupons" subtitle is shown instead.
     */
    private void loadCoupons() {
        if ((dbHelper.getAllDataInTable("promoCodes", "id DESC").getCount() > 0)) {
            card_title.setText(getText(R.string.My_Coupons));
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setHasFixedSize(false);
            card_subtitle.setVisibility(View.GONE);
            cursor = new DBHelper(getApplicationContext()).getAllDataInTable("promoCodes", "id DESC");
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            promoCodesAdapter = new PromoCodesAdapter(SpinWheel.this, cursor);
            recyclerView.setAdapter(promoCodesAdapter);
        } else {
            card_title.setText(getText(R.string.My_Coupons));
            card_subtitle.setVisibility(View.VISIBLE);
            card_subtitle.setText(getText(R.string.YourPromoCodeswillshowhere) + "\n" + getText(R.string.no_coupon_found));
        }
    }

    /**
     * Reports a won reward to the given URL. The reply is only logged and nothing on screen
     * changes; it is sent once with no retries, and not at all when offline.
     */
    public void SendRewards(String URLString) {

        Log.e("SendRewards", URLString);
        StringRequest strReq = new StringRequest(Request.Method.GET, URLString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RepsonseString", response);
                        try {
                            JSONObject rootobj = new JSONObject(response);
                            String res = rootobj.getString("Response");
                            if (res.equalsIgnoreCase("Done")) {
                                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Riyadh"));
                                long currentTimeMilli = calendar.getTimeInMillis();
                                Log.e("Response", res);
                            } else {
                                Log.e("Response", res);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("JSONException", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
            }
        });

        if ((new ConnectionDetector(getApplicationContext())).isConnectingToInternet()) {
            strReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(strReq);
        } else {
            Toast.makeText(getApplicationContext(), getText(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Sends the toolbar's up arrow down the same path as the back button; returning true marks the
     * event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onOkClicked(GeneralDialogFragment dialogFragment) {

    }

    @Override
    public void onCancelClicked(GeneralDialogFragment dialogFragment) {

    }

    @Override
    public void onClosedClicked(GeneralDialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }

    /**
     * Hides the redeem button, then marks coupon id as used with the current epoch milliseconds in
     * "usedOn" and 1 in "used". Afterwards it re-queries the table into the shared cursor and a
     * new adapter, which the list then shows.
     */
    @Override
    public void onRedeemClicked(GeneralDialogFragment dialogFragment, String title, int id, Button redeemBTN) {

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Riyadh"));
        final long currentTimeMilli = calendar.getTimeInMillis();

        redeemBTN.setVisibility(View.GONE);
        dbHelper.updateTableValue("promoCodes", "usedOn", String.valueOf(currentTimeMilli), id);
        dbHelper.updateTableValueInt("promoCodes", "used", 1, id);


        cursor = dbHelper.getAllDataInTable("promoCodes", "id DESC");
        promoCodesAdapter = new PromoCodesAdapter(SpinWheel.this, cursor);
        recyclerView.setAdapter(promoCodesAdapter);
    }
}
