/*
 * Builds the home dashboard of a loyalty app from a server GET keyed by the stored mobile number
 * and a locale code. Once views are bound and the "program_178" preferences are opened, it fills
 * name, tier and balances from cached values, starts QR and bar code generation if no image is
 * cached, and loads the dashboard. Online, Volley fetches the JSON; offline, the cached response
 * for the same URL is parsed instead. Parsing updates the views, copies profile, string and
 * contact data into preferences, refills promotionList and binds the slider and its dots. A
 * non-"Done" reply offers only a logout, which clears local data and restarts at Welcome.
 */
package com.draranor.dotbnc.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.draranor.dotbnc.Activities.OurBranches;
import com.draranor.dotbnc.Activities.WebViewWithBack;
import com.draranor.dotbnc.Activities.Welcome;
import com.draranor.dotbnc.Adapters.PromotionsSliderAdapter;
import com.draranor.dotbnc.BaseDrawerActivity;
import com.draranor.dotbnc.Model.PromotionSlider_Object;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.SQLDB.DBHelper;
import com.draranor.dotbnc.Utils.AnimationUtil;
import com.draranor.dotbnc.Utils.CodesGenerators;
import com.draranor.dotbnc.Utils.Config;
import com.draranor.dotbnc.Utils.ConnectionDetector;
import com.draranor.dotbnc.Utils.CurrentLocation;
import com.draranor.dotbnc.Utils.InternetDetect;
import com.draranor.dotbnc.Utils.PrefManager;
import com.draranor.dotbnc.app.AppController;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves every grid card and both balance layouts, because init registers this
 * fragment as their listener.
 */
public class Dashboard extends Fragment implements View.OnClickListener {


    TextView name, card_type, pointsBalanceTV, SARBalanceTV;
    CardView promo_card, bookonline_card, ourmenu_card, brand_card, earn_card, mycard_card, whatsapp_card, contactUs;
    /**
     * Editor on sp, created once in init; JsonParsing stores the card number and PIN through it
     * with a synchronous commit.
     */
    SharedPreferences.Editor edit;
    /**
     * Default preferences, read only at logout to find and remove the entry whose key is stored
     * under "ProgramID".
     */
    SharedPreferences dp;
    ShimmerFrameLayout container;
    CurrentLocation gps;
    LinearLayout actualbalanceLayout;

    private TextView[] dots;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout dotsLayout;
    PromotionsSliderAdapter adapter;
    private ViewPager mPager;
    /**
     * Built once in onViewCreated and reused as the Volley cache key, so the offline path finds a
     * response only for the same mobile number and locale code.
     */
    String cust_mob, url;
    ImageView card, logo;
    RelativeLayout headerOverview;
    LinearLayout pointsBalanceTVLayout, sarBalanceTVLayout;
    /**
     * Written by GetLocation on its worker thread and read by the brand_card click; both stay 0
     * until a location task has run.
     */
    private double lat = 0, lng = 0;
    SharedPreferences sp;
    /**
     * Kept as server strings so the balance dialogs can show them as sent and compare them with
     * "0".
     */
    String pointsbalance = "0", SARbalance = "0";
    String cardnumber, cardtype;
    /**
     * Holds the state before the current show or hide, because showCard and hideCard pass it to
     * the animation before flipping it.
     */
    boolean cardVisible = false;
    /**
     * Shared by the slider adapter and addBottomDots, so the dot count always follows this list's
     * size.
     */
    private List<PromotionSlider_Object> promotionList = new ArrayList<PromotionSlider_Object>();
    /**
     * "1" when the stored locale is "en" or no locale is stored, "2" for any other stored value;
     * sent as localcode.
     */
    String localcode = "1";
    boolean havelocation = false;
    String currentTier = "";
    private Handler handler = new Handler();
    private Runnable Update = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.dashboard, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(getText(R.string.Home));
        // Must run before the lines below, since it assigns sp and every view field they use.
        init(view);
        //region Getting Firebase ID
        // Fetching the device token from shared preferences.
        SharedPreferences mPrefs = getActivity().getSharedPreferences("my_firebase_id", Context.MODE_PRIVATE);
        // Returns null when no token has been saved yet; the value is only written to the log
        // here.
        String firebaseRegId = mPrefs.getString("regId", null);
        Log.e(DilatingDotsProgressBar.TAG, "Firebase reg id: " + firebaseRegId);
        //endregion Getting Firebase ID

        //region Check Locale
        if (sp.contains("Locale")) {
            // Example: a stored "en" keeps "1", while "fr" or an empty string gives "2".
            String locale = sp.getString("Locale", "");
            if (locale.equals("en")) {
                localcode = "1";
            } else {
                localcode = "2";
            }
        }
        //endregion Check Locale

        //region Check Mobile Number
        cust_mob = sp.getString("mobilenumber", "");
        //endregion Check Mobile Number


        //region URL Builder
        //DashBoard
        url = Config.getURL() + "opname=dashboard" +
                "&mobnum=" + cust_mob +
                "&localcode=" + localcode;
        //endregion URL Builder

        //region Logo Click
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo opens the dialog only once a bar code image is cached; the null title
                // selects the QR-image mode of ShowInfoDialog, which shows the image under
                // CARDNUMBERKEY when that key exists.
                if (sp.contains("BARCARDNUMBERKEY")) {
                    ShowInfoDialog(null, null, null, null);
                }
            }
        });
        //endregion Logo Click
        super.onViewCreated(view, savedInstanceState);


        //region QR & BAR
        if (!sp.contains("CARDNUMBERKEY")) {
            // QR
            CodesGenerators qrCodeTask = new CodesGenerators(getActivity(), sp, 500, 500, "QR", sp.getString("CardNumber", "0"));
            // Runs only when no QR image is stored, encoding the saved card number at 500 by 500,
            // or "0" before JsonParsing has ever stored one.
            qrCodeTask.execute();
        }

        if (!sp.contains("BARCARDNUMBERKEY")) {
            //BAR CODE
            CodesGenerators barCodeTask = new CodesGenerators(getActivity(), sp, 900, 250, "BAR", sp.getString("mobilenumber", "0"));
            // Bar code at 900 by 250 from the mobile number, generated only when none is stored
            // under BARCARDNUMBERKEY.
            barCodeTask.execute();
        }
        //endregion QR & BAR

        //region Set Name & Card Type
        name.setText(sp.getString("FullName", ""));
        // Shows the last saved profile at once; JsonParsing overwrites both views when the
        // dashboard response arrives.
        card_type.setText(sp.getString("cardType", ""));
        //endregion Set Name & Card Type

        //region Disabled Swipe to Refresh
        swipeRefreshLayout.setEnabled(false);
        //endregion Disabled Swipe to Refresh


        LoadDashBoard();
    }

    /**
     * Binds all views, opens both preference stores, registers click listeners and draws the
     * initial dots, which is zero dots while promotionList is still empty.
     */
    private void init(View view) {
        //region Binding Layout Views
        mPager = view.findViewById(R.id.pager);

        dp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Every read and write of profile, card and contact data in this fragment goes through
        // this file.
        sp = getActivity().getApplicationContext().getSharedPreferences("program_178", Context.MODE_PRIVATE);

        container = view.findViewById(R.id.shimmer_view_container);
        actualbalanceLayout = view.findViewById(R.id.actualbalanceLayout);
        edit = sp.edit();
        name = view.findViewById(R.id.name);
        card_type = view.findViewById(R.id.card_type);
        pointsBalanceTV = view.findViewById(R.id.pointsBalanceTV);
        SARBalanceTV = view.findViewById(R.id.SARBalanceTV);
        headerOverview = view.findViewById(R.id.headerOverview);
        dotsLayout = view.findViewById(R.id.layoutDots);
        pointsBalanceTVLayout = view.findViewById(R.id.pointsBalanceTVLayout);
        sarBalanceTVLayout = view.findViewById(R.id.sarBalanceTVLayout);

        promo_card = view.findViewById(R.id.promo_card);
        bookonline_card = view.findViewById(R.id.bookonline_card);
        ourmenu_card = view.findViewById(R.id.ourmenu_card);
        brand_card = view.findViewById(R.id.brand_card);
        // The "earn" card is bound to R.id.transaction, so its click arrives in the onClick case
        // for that id.
        earn_card = view.findViewById(R.id.transaction);
        mycard_card = view.findViewById(R.id.mycard_card);
        whatsapp_card = view.findViewById(R.id.whatsapp_card);
        contactUs = view.findViewById(R.id.contactUs);

        logo = view.findViewById(R.id.magicBtn);
        card = view.findViewById(R.id.carddetails);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        //endregion Binding Layout Views
        //region OnClickListener
        // grid button clickers
        promo_card.setOnClickListener(this);
        bookonline_card.setOnClickListener(this);
        ourmenu_card.setOnClickListener(this);
        brand_card.setOnClickListener(this);
        earn_card.setOnClickListener(this);
        mycard_card.setOnClickListener(this);
        whatsapp_card.setOnClickListener(this);
        contactUs.setOnClickListener(this);

        // The two balance rows open ShowInfoDialog in text mode through the switch in onClick.
        pointsBalanceTVLayout.setOnClickListener(this);
        sarBalanceTVLayout.setOnClickListener(this);

        //endregion OnClickListener

        //region Slider BottomDots
        // Bottom dots layout

        addBottomDots(0);
        //region Page Change Viewer addOnPageChangeListener
        mPager.addOnPageChangeListener(viewPagerPageChangeListener);
        //endregion Page Change Viewer addOnPageChangeListener
        //endregion Slider BottomDots
        gps = new CurrentLocation(getActivity());
    }

    /**
     * Starts GetLocation only when the helper reports a location source; GetLocation calls back
     * here while it still reads 0,0, so requests repeat until a non-zero fix appears.
     */
    private void Get_Current_Location() {

        CurrentLocation currentLocation = new CurrentLocation(getActivity());
        if (currentLocation.canGetLocation()) {

            // fetch the coordinates asynchronously
            new GetLocation().execute();

        }

    }

    /**
     * Chooses between the Volley disk cache and a live request; both paths end by stopping the
     * shimmer so the real layout becomes visible.
     */
    private void LoadDashBoard() {
        Log.e("URL IS ", url);
        boolean connected = new ConnectionDetector(getActivity()).isConnectingToInternet();
        // Offline, no request is queued; the last cached response for this exact URL is parsed, if
        // there is one.
        if (!connected) {
            Cache cache = AppController.getInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(url);
            if (entry != null) {
                try {
                    // Cache entries hold raw bytes, decoded here as UTF-8 before JSON parsing.
                    String data = new String(entry.data, "UTF-8");
                    JsonParsing(data); // parse the response and display it
                } catch (UnsupportedEncodingException e) {
                    // handle data error
                    e.printStackTrace();
                }
            }
            // Called even when the cache has no entry, so the placeholder never stays on screen
            // offline.
            StopShimmering();
            return;
        }
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject j = new JSONObject(response);
                    // A missing "Response" key throws JSONException, which the catch below handles
                    // by stopping the shimmer.
                    String respo = j.getString("Response");
                    Log.e("respo IS ", respo.toString());
                    // Only the literal "Done" counts as success; any other value becomes the alert
                    // title.
                    if (respo.equals("Done")) {
                        JsonParsing(response);
                    } else {
                        //region Error Alert
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        // The server's Message is shown when present, otherwise the generic
                        // unknown error text.
                        builder.setTitle(respo)
                                .setIcon(null)
                                .setMessage(j.has("Message") ? j.getString("Message") : getText(R.string.unkownError))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The only button logs the user out, so a rejected
                                        // dashboard always leads to a server logout attempt.
                                        LogoutNow();
                                    }
                                })
                                .show();
                        //endregion Error Alert

                    }
                    StopShimmering();

                    // Wraps promotionList, already refilled by JsonParsing, in a new adapter; it
                    // is handed to the pager after the try block.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        adapter = new PromotionsSliderAdapter(getActivity().getApplicationContext(), promotionList);
                    } else {
                        adapter = new PromotionsSliderAdapter(getActivity().getApplicationContext(), promotionList);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    StopShimmering();
                }
                // Runs after the try whether parsing succeeded or threw, so the pager receives
                // whatever adapter the field holds at that point.
                mPager.setAdapter(adapter);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // String concatenation turns a null error message into the text "null ", so the
                // toast always has content.
                Toast.makeText(getActivity(), error.getMessage() + " ", Toast.LENGTH_LONG).show();
                StopShimmering();
            }
        });

        // Zero retries, so the GET is sent once and any failure goes straight to the error
        // listener.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Reads Value.CustomerInfo and Value.ContentsList, fills views and preferences and binds
     * banners; any exception is caught at the end and skips every remaining step, including
     * LoadBanners.
     */
    private void JsonParsing(String returnedta) {
        try {

            JSONObject object = new JSONObject(returnedta);
            JSONObject _jobj = object.getJSONObject("Value");

            JSONObject CustomerInfo = _jobj.getJSONObject("CustomerInfo");

            cardnumber = CustomerInfo.getString("CardNumber");

            card_type.setText(CustomerInfo.getString("CardTier"));
            name.setText(CustomerInfo.getString("FullName"));

            cardtype = CustomerInfo.getString("CardTier");

            // commit writes synchronously, so CardNumber and VerifyPin are on disk before the
            // writes that follow.
            edit.putString("CardNumber", cardnumber);
            edit.putString("VerifyPin", CustomerInfo.getString("CardPIN"));
            edit.commit();

            pointsbalance = CustomerInfo.getString("CurrentBalancePoints");
            SARbalance = CustomerInfo.getString("CurrentBalanceSAR");

            pointsBalanceTV.setText(pointsbalance + " ");
            SARBalanceTV.setText(SARbalance + " ");

            //region Update Shared Preferance for User Profile
            sp.edit().putString("FullName", CustomerInfo.getString("FullName")).apply();
            sp.edit().putString("cardtier", CustomerInfo.getString("CardTier")).apply();
            sp.edit().putString("cardType", CustomerInfo.getString("CardTier")).apply();
            sp.edit().putString("UserID", CustomerInfo.getString("CustomerID")).apply();
            sp.edit().putString("CardType", CustomerInfo.getString("CardTier")).apply();
            // Integer.parseInt throws on values such as "12.5" or an empty string; the outer catch
            // then skips GlobalStrings, promotions, contact details and banners.
            sp.edit().putInt("pointsnow", Integer.parseInt(CustomerInfo.getString("CurrentBalancePoints"))).apply();
            // Example: tier "red" or "Red" stores 5000; "Gold" or any other tier stores 20000.
            sp.edit().putInt("circlemaxvalue", CustomerInfo.getString("CardTier").equalsIgnoreCase("Red") ? 5000 : 20000).apply();
            //endregion Update Shared Preferance for User Profile
            String stringColorID = "", stringColorCode = "", stringColorName = "", stringColorType = "",
                    stringColorID2 = "", stringColorCode2 = "", stringColorName2 = "", stringColorType2 = "";

            //region GlobalStrings
            if (CustomerInfo.has("GlobalStrings")) {
                // Keys are 1-based: element 0 is stored as item_1_ID, item_1_Code and so on. Keys
                // are overwritten, never cleared, so a shorter list leaves older higher-numbered
                // entries in place.
                JSONArray GlobalStrings_data = CustomerInfo.getJSONArray("GlobalStrings");
                if (GlobalStrings_data.length() > 0) {
                    for (int i = 0; i < GlobalStrings_data.length(); i++) {
                        String GlobalStrings_data_obj_n = GlobalStrings_data.getString(i);
                        // Each element is read as a string and parsed again, so both nested
                        // objects and strings holding JSON text are accepted.
                        JSONObject object_n = new JSONObject(GlobalStrings_data_obj_n);
                        stringColorID = object_n.has("StringID") ? object_n.getString("StringID") : "-";
                        stringColorCode = object_n.has("Code") ? object_n.getString("Code") : "-";
                        stringColorName = object_n.has("Name") ? object_n.getString("Name") : "-";
                        stringColorType = object_n.has("Type") ? object_n.getString("Type") : "-";
                        //start second reference
                        if (object_n.has("Reference")) {
                            // Missing reference fields become "- -", except the ID, which becomes
                            // "-". These keys are written only for elements that have a Reference.
                            JSONObject Reference = new JSONObject(object_n.getString("Reference"));
                            stringColorID2 = Reference.has("StringID") ? Reference.getString("StringID") : "-";
                            stringColorCode2 = Reference.has("Code") ? Reference.getString("Code") : "- -";
                            stringColorName2 = Reference.has("Name") ? Reference.getString("Name") : "- -";
                            stringColorType2 = Reference.has("Type") ? Reference.getString("Type") : "- -";

                            sp.edit().putString("item_" + (i + 1) + "_ID2", stringColorID2).apply();
                            sp.edit().putString("item_" + (i + 1) + "_Code2", stringColorCode2).apply();
                            sp.edit().putString("item_" + (i + 1) + "_Name2", stringColorName2).apply();
                            sp.edit().putString("item_" + (i + 1) + "_Type2", stringColorType2).apply();

                        }
                        sp.edit().putString("item_" + (i + 1) + "_ID", stringColorID).apply();
                        sp.edit().putString("item_" + (i + 1) + "_Code", stringColorCode).apply();
                        sp.edit().putString("item_" + (i + 1) + "_Name", stringColorName).apply();
                        sp.edit().putString("item_" + (i + 1) + "_Type", stringColorType).apply();

                    }
                }

            }
            //endregion GlobalStrings
            JSONArray _jarray = _jobj.getJSONArray("ContentsList");
            // Cleared before refilling so a reload does not append duplicate slides.
            promotionList.clear();
            if (_jarray.length() > 0) {


                for (int i = 0; i < _jarray.length(); i++) {
                    String href_n = _jarray.getString(i);
                    JSONObject object_n = new JSONObject(href_n);
                    // Each promotion needs ImageLink, Title and SpecialPromotionText; one missing
                    // key throws and ends parsing before contact details and banners.
                    String img = object_n.getString("ImageLink");
                    String title = object_n.getString("Title");
                    String desc = object_n.getString("SpecialPromotionText");

                    PromotionSlider_Object promotion_object = new PromotionSlider_Object(
                            img,
                            title,
                            desc);
                    promotionList.add(promotion_object);
                }
            }


            currentTier = CustomerInfo.getString("CardTier");
            // Optional block; each contact key is saved only when present, so values from an
            // earlier response stay when a key is absent.
            if (_jobj.has("contactDetails")) {
                JSONObject contactDetails = _jobj.getJSONObject("contactDetails");//Email, Hotline,social(facebook ,twitter),

                if (contactDetails.has("email")) {
                    sp.edit().putString("contactus_email", contactDetails.getString("email")).apply();
                }
                if (contactDetails.has("facebook")) {
                    sp.edit().putString("contactus_facebook", contactDetails.getString("facebook")).apply();
                }
                if (contactDetails.has("hotline")) {
                    sp.edit().putString("contactus_hotline", contactDetails.getString("hotline")).apply();
                }
                if (contactDetails.has("instagram")) {
                    sp.edit().putString("contactus_instagram", contactDetails.getString("instagram")).apply();
                }
                if (contactDetails.has("twitter")) {
                    sp.edit().putString("contactus_twitter", contactDetails.getString("twitter")).apply();
                }
                if (contactDetails.has("wattsapp")) {
                    // The server key "wattsapp" is stored under contactus_whatsapp.
                    sp.edit().putString("contactus_whatsapp", contactDetails.getString("wattsapp")).apply();
                }
                if (contactDetails.has("snapchat")) {
                    sp.edit().putString("contactus_snapchat", contactDetails.getString("snapchat")).apply();
                }
                if (contactDetails.has("website")) {
                    sp.edit().putString("contactus_website", contactDetails.getString("website")).apply();
                }
                if (contactDetails.has("faq")) {
                    sp.edit().putString("contactus_faq", contactDetails.getString("faq")).apply();
                }

            }

            // Called last so banners are bound only after the whole response parsed without an
            // exception.
            LoadBanners();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the filled promotionList to the pager with a new adapter, or shows a "No slider" toast
     * when it is empty.
     */
    private void LoadBanners() {
        try {
            // Banners
            if (promotionList.size() > 0) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    adapter = new PromotionsSliderAdapter(getActivity().getApplicationContext(), promotionList);
                } else {
                    adapter = new PromotionsSliderAdapter(getActivity().getApplicationContext(), promotionList);
                }
                // Rebuilds the dots now that the list has its final size, with the first page
                // highlighted.
                addBottomDots(0);
                mPager.addOnPageChangeListener(viewPagerPageChangeListener);
                mPager.setAdapter(adapter);

            } else {
                Toast.makeText(getActivity().getApplicationContext(), "No slider", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only page selection matters here: it moves the highlighted dot, while scroll events are
     * ignored.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Sends a logout GET with mobile number, device ID and push token, then clears local state
     * only after any successful HTTP reply, whatever its body says.
     */
    private void LogoutNow() {
        try {
            final ProgressDialog pDialog = new ProgressDialog(getActivity());
            final PrefManager prefManager = new PrefManager(getActivity());

            Log.e("Logout ProgramID & Both", "program_178");
            // This local sp shadows the field but opens the same preference file.
            SharedPreferences sp = getContext().getSharedPreferences("program_178", Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = sp.edit();

            String cust_mob = sp.getString("mobilenumber", "");
            String DeviceID = sp.getString("DeviceID", "");
            // Defaults to an empty token when none was ever saved, so the tokenid parameter is
            // then sent empty.
            String currentTokenID = getContext().getSharedPreferences("my_firebase_id", Context.MODE_PRIVATE).getString("regId", "");
            String url = Config.getURL() + "opname=logout"
                    + "&mobnum=" + cust_mob
                    + "&deviceid=" + DeviceID
                    + "&tokenid=" + currentTokenID;

            Log.d("URL IS ", url);

            pDialog.setMessage(getText(R.string.logging_out_now));
            // Not cancelable, so the user waits until one of the two listeners dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

            StringRequest req = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    edit.remove("mobilenumber");
                    edit.remove("isLaunch");
                    edit.remove("DeviceID");
                    edit.remove("refreshedToken");
                    // clear drops every key in the file, including those removed just above; apply
                    // writes them to disk asynchronously.
                    edit.clear();
                    edit.apply();

                    DBHelper dbHelper = new DBHelper(getContext());
                    // Removes stored notifications and promo codes so the next account does not
                    // see them.
                    dbHelper.deleteAllTableRecords("Notifications");
                    dbHelper.deleteAllTableRecords("promoCodes");
                    //region Clear Card MyCard Cards Key
                    String programIDKEYCardSharedPref = dp.getString("ProgramID", "");
                    dp.edit().remove(programIDKEYCardSharedPref).apply();
                    //endregion Clear Card MyCard Cards Key

                    //region Goto WelcomeActivity
                    Intent intent = new Intent(getActivity(), Welcome.class);
                    // Marks the next start as a first launch before Welcome opens.
                    prefManager.setFirstTimeLaunch(true);
                    // CLEAR_TASK together with NEW_TASK empties the back stack, so Back cannot
                    // return to this screen after logout.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                    //endregion Goto WelcomeActivity
                    pDialog.dismiss();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error nothing is cleared and the user stays signed in.
                    Toast.makeText(getContext(), R.string.serverError, Toast.LENGTH_LONG).show();
                    pDialog.dismiss();
                }
            });
            req.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shorter parse: updates customer views, card preferences and promotions, then stops the
     * shimmer. Unlike the one-argument version it does not clear promotionList, so each call
     * appends to it, and it catches only JSONException.
     */
    private void JsonParsing(String res, String halaa) {

        try {
            JSONObject object = new JSONObject(res);
            JSONObject _jobj = object.getJSONObject("Value");

            JSONObject CustomerInfo = _jobj.getJSONObject("CustomerInfo");

            cardnumber = CustomerInfo.getString("CardNumber");

            card_type.setText(CustomerInfo.getString("CardTier"));
            name.setText(CustomerInfo.getString("FullName"));

            cardtype = CustomerInfo.getString("CardTier");

            edit.putString("CardNumber", cardnumber);
            edit.putString("VerifyPin", CustomerInfo.getString("CardPIN"));
            edit.commit();

            pointsbalance = CustomerInfo.getString("CurrentBalancePoints");
            SARbalance = CustomerInfo.getString("CurrentBalanceSAR");

            pointsBalanceTV.setText(pointsbalance + " ");
            SARBalanceTV.setText(SARbalance + " ");

            //region Update Shared Preferance for User Profile
            sp.edit().putString("FullName", CustomerInfo.getString("FullName")).apply();
            sp.edit().putString("cardtier", CustomerInfo.getString("CardTier")).apply();
            sp.edit().putString("cardType", CustomerInfo.getString("CardTier")).apply();
            //endregion Update Shared Preferance for User Profile

            JSONArray _jarray = _jobj.getJSONArray("ContentsList");
            if (_jarray.length() > 0) {


                for (int i = 0; i < _jarray.length(); i++) {
                    String href_n = _jarray.getString(i);
                    JSONObject object_n = new JSONObject(href_n);
                    String img = object_n.getString("ImageLink");
                    String title = object_n.getString("Title");
                    String desc = object_n.getString("SpecialPromotionText");

                    PromotionSlider_Object promotion_object = new PromotionSlider_Object(
                            img,
                            title,
                            desc);
                    promotionList.add(promotion_object);
                }
            }
            StopShimmering();

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows the stored bar code in the card view and enlarges the header; the animation gets the
     * old cardVisible before it is set to true.
     */
    public void showCard() {
        //region if barmode
        if (sp.contains("BARCARDNUMBERKEY")) {
            String _barCodeStr = sp.getString("BARCARDNUMBERKEY", null);
            CodesGenerators base64 = new CodesGenerators(getActivity());
            Bitmap barQRSantosBMP = base64.decodeBase64(_barCodeStr);
            card.setImageBitmap(barQRSantosBMP);
        }
        //endregion if barmode

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        // With a height of 0, the weight decides the header's share of the parent LinearLayout: 3
        // while the card is shown, 1.5 while hidden.
        parms.weight = 3;

        card.setVisibility(View.VISIBLE);
        AnimationUtil.animateYImage(card, cardVisible);
        headerOverview.setLayoutParams(parms);
        cardVisible = true;
    }

    /**
     * Shrinks the header back to weight 1.5 and removes the card from layout after starting the
     * animation with the current cardVisible.
     */
    public void hideCard() {
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        parms.weight = (float) 1.5;
        headerOverview.setLayoutParams(parms);

        AnimationUtil.animateYImage(card, cardVisible);
        card.setVisibility(View.GONE);
        cardVisible = false;
    }

    /**
     * Redraws one bullet per promotion and highlights currentPage, which must be below the list
     * size. Example: three promotions and page 1 give inactive, active, inactive; an empty list
     * draws nothing and highlights nothing.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[promotionList.size()];

        int colorsActive = ContextCompat.getColor(getContext(), R.color.grey_active);
        int colorsInactive = ContextCompat.getColor(getContext(), R.color.grey);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getActivity());
            // The HTML entity renders as a bullet character at size 30.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(30);
            dots[i].setTextColor(colorsInactive);
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive);
    }

    @Override
    public void onClick(View v) {
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // BaseDrawerActivity.
        BaseDrawerActivity baseDrawerActivity = (BaseDrawerActivity) getActivity();
        switch (v.getId()) {
            case R.id.transaction:
                baseDrawerActivity.ShowShortcut("Transactions");
                break;
            // grid button Click listeners
            case R.id.promo_card:
                baseDrawerActivity.ShowShortcut("Promotions");
                break;
            case R.id.bookonline_card:
                // Both web-based cards check connectivity first and show a toast instead of
                // opening when offline.
                InternetDetect internetDetect = new InternetDetect(getActivity().getApplicationContext());
                if (internetDetect.isConnectingToInternet()) {
                    Intent book_online = new Intent(getActivity().getApplicationContext(), WebViewWithBack.class);
                    book_online.putExtra("Title", getText(R.string.BookOnline));
                    book_online.putExtra("target", "bookonline");
                    startActivity(book_online);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Connection Required", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ourmenu_card:
                internetDetect = new InternetDetect(getActivity().getApplicationContext());
                if (internetDetect.isConnectingToInternet()) {
                    Intent ourmenu = new Intent(getActivity().getApplicationContext(), WebViewWithBack.class);
                    ourmenu.putExtra("Title", getText(R.string.OurMenu));
                    ourmenu.putExtra("_menuURL", "default.pdf");
                    ourmenu.putExtra("target", "pdf");
                    startActivity(ourmenu);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Connection Required", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.brand_card:
                Intent brandlocation = new Intent(getActivity().getApplicationContext(), OurBranches.class);
                // Passes the current lat and lng, which are 0 until a location task has stored a
                // fix.
                brandlocation.putExtra("BrandsInMallURL", Config.getURL() + "opname=getbrandbranches&MerchantID=247438&Lat=" + lat + "&Log=" + lng + "&Brand=10093&image=http://www.rewards-portal.example/images/178/Brands/");
                brandlocation.putExtra("BrandName", getText(R.string.OurLocations));
                // NEW_TASK makes the branches screen start in a new task.
                brandlocation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(brandlocation);

                break;
            case R.id.mycard_card:
                baseDrawerActivity.ShowShortcut("MyCard");
                break;
            case R.id.whatsapp_card:
                // Unlike the booking and menu cards, this opens without a connectivity check.
                Intent whatsapp = new Intent(getActivity().getApplicationContext(), WebViewWithBack.class);
                whatsapp.putExtra("Title", getText(R.string.WhatsappServices));
                whatsapp.putExtra("target", "whatsapp");
                startActivity(whatsapp);
                break;
            case R.id.contactUs:
                baseDrawerActivity.ShowShortcut("ContactUs");
                break;

            //region Balances dialogs
            case R.id.pointsBalanceTVLayout:
                // Text mode of the dialog; an exact "0" balance selects the "start spending"
                // message, any other string, such as "0.00", selects "earn more".
                ShowInfoDialog(getText(R.string.yourcurrentBalance).toString(),
                        pointsbalance,
                        pointsbalance + " " + getText(R.string.points).toString(),
                        getText(pointsbalance.equalsIgnoreCase("0") ? R.string.StartSpendingTodayandgetpoints : R.string.Earnmorepoints).toString());
                break;
            case R.id.sarBalanceTVLayout:
                ShowInfoDialog(getText(R.string.yourcurrentBalance).toString(),
                        SARbalance,
                        SARbalance + " " + getText(R.string.SAR).toString(),
                        getText(SARbalance.equalsIgnoreCase("0") ? R.string.EarnSomepointstouseredeem : R.string.spendAtanyOfOurBranch).toString());
                break;
            //endregion Balances dialogs
        }


    }

    /**
     * A null title selects QR mode: the card image and outside-tap dismissal. Any other title
     * selects text mode with four labels and an OK button.
     */
    private void ShowInfoDialog(String title, String balance, String bigtext, String normaltext) {
        //custom dialog
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.custom_dialog_img_label);
        LinearLayout pointsdescLayout = dialog.findViewById(R.id.pointsdescLayout);
        ImageView qrCodeImg = dialog.findViewById(R.id.qrCodeImg);

        TextView title_label = dialog.findViewById(R.id.title_label);
        TextView balanceTV = dialog.findViewById(R.id.balanceTV);
        TextView big_txt_msg_tv = dialog.findViewById(R.id.big_txt_msg_tv);
        TextView msg_tv = dialog.findViewById(R.id.msg_tv);

        if (title == null) {
            pointsdescLayout.setVisibility(View.GONE);
            qrCodeImg.setVisibility(View.VISIBLE);
            dialog.setCanceledOnTouchOutside(true);
            // When no image is stored under CARDNUMBERKEY, the image view is shown empty.
            if (sp.contains("CARDNUMBERKEY")) {
                String cardNumberKey = sp.getString("CARDNUMBERKEY", null);
                Bitmap bmp = new CodesGenerators(getActivity()).decodeBase64(cardNumberKey);
                qrCodeImg.setImageBitmap(bmp);
            }
        } else {

            pointsdescLayout.setVisibility(View.VISIBLE);
            qrCodeImg.setVisibility(View.GONE);
            // In text mode only the OK button closes the dialog.
            dialog.setCanceledOnTouchOutside(false);

            title_label.setText(title);
            balanceTV.setText(balance);
            big_txt_msg_tv.setText(bigtext);
            msg_tv.setText(normaltext);

            Button dialogButton = dialog.findViewById(R.id.btn_ok);
            // if button is clicked, close the custom dialog
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }


    /* Async task that reads the current latitude and longitude from the location helper.*/
    private class GetLocation extends AsyncTask<String, Void, String> {

        /**
         * Reads the helper's coordinates on a worker thread and copies them into the fragment's
         * fields; havelocation becomes true on every run.
         */
        @Override
        protected String doInBackground(String... params) {

            double latitude = gps.getLatitude(); // latitude
            double longitude = gps.getLongitude(); // longitude

            lat = latitude;
            lng = longitude;
            havelocation = true;
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread; a reading of exactly 0,0 counts as no fix and starts another
            // location request.
            if (havelocation) {
                System.out.println("Lat = " + lat + " ... Lng = " + lng);
                 /*if user location not get done with first try request again*/

                if (lat == 0.0 && lng == 0.0) {
                    Get_Current_Location();
                }
            }

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Shows the shimmering placeholder and hides the header and the balance layout until data
     * arrives.
     */
    void StartShimmering() {
        container.startShimmer();
        container.setVisibility(View.VISIBLE);
        headerOverview.setVisibility(View.GONE);
        actualbalanceLayout.setVisibility(View.GONE);
    }

    /**
     * The reverse of StartShimmering; every outcome of LoadDashBoard ends here.
     */
    void StopShimmering() {
        container.stopShimmer();
        container.setVisibility(View.GONE);
        actualbalanceLayout.setVisibility(View.VISIBLE);
        headerOverview.setVisibility(View.VISIBLE);
    }

}
