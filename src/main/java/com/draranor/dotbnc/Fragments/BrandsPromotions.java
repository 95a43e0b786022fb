/*
 * Shows a scrolling list of partner promotions fetched from the server, with pull-to-refresh.
 * Initialize builds the request URL from the saved locale, wires the views and posts the first
 * FetchPromotions call. FetchPromotions sends a Volley GET when a connection is detected, or
 * replays the cached response for the same URL when it is not. Both paths go through JsonParsing,
 * which appends rows to promotionList before a new adapter is set on the list. onRefresh empties
 * that list first, so each load starts from no rows.
 */
package com.draranor.dotbnc.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.dotbnc.Adapters.PromotionsAdapterRecycler;
import com.draranor.dotbnc.BaseDrawerActivity;
import com.draranor.dotbnc.Model.Promotion;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.Config;
import com.draranor.dotbnc.Utils.InternetDetect;
import com.draranor.dotbnc.app.AppController;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")

public class BrandsPromotions extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * JsonParsing appends to this list, and each new adapter receives this same list. Only
     * onRefresh empties it between loads. Initialize replaces it with a fresh list on every view
     * creation.
     */
    private List<Promotion> promotionList = new ArrayList<>();;

    RequestQueue requestQueue;

    SharedPreferences sp;
    SharedPreferences.Editor edit;

    ImageView reciepticon;
    TextView reciepttext;
    LinearLayout noInternetLayout;

    InternetDetect cd;

    boolean isInternetPresent = false;

    CoordinatorLayout coordinatorLayout;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The field is static, so all instances share the URL last built in Initialize.
     * FetchPromotions uses it both as the request address and as the cache key when offline.
     */
    private static String url; // For main list

    Context _activity = null;

    public BrandsPromotions() {
    }

    /**
     * The context is passed in the constructor rather than taken from arguments. A fragment
     * recreated by the system through the no-arg constructor does not get it and takes the
     * host's application context in Initialize.
     */
    @SuppressLint("ValidFragment")
    public BrandsPromotions(Context context) {
        this._activity = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listmainforall_layout, container, false);
        Initialize(rootView);
        return rootView;
    }

    private void Initialize(View rootView) {
        // This is the fallback for instances made through the no-arg constructor.
        if (_activity == null) _activity = getActivity().getApplicationContext();

        recyclerView = rootView.findViewById(R.id.recylcerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(_activity));
        recyclerView.setHasFixedSize(true);

        promotionList = new ArrayList<>();

        reciepticon = rootView.findViewById(R.id.reciepticon);
        reciepttext = rootView.findViewById(R.id.reciepttext);
        noInternetLayout = rootView.findViewById(R.id.noInternetLayout);

        sp = getActivity().getApplicationContext().getSharedPreferences("program_178", Context.MODE_PRIVATE);
        edit = sp.edit();

        // Only the exact value "en" maps to localcode 1. Any other stored value, or no value, maps
        // to 2. For example, Locale="fr" gives "...opname=getalloffers&localcode=2".
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_activity);
        String key =  "Locale";
        String locale = "";
        if(prefs.contains(key))
        {
            String value = prefs.getString(key, "");
            if(value.equals("en"))
            {
                locale = "1";
            }
            else
            {
                locale = "2";
            }
        }
        else
        {
            locale = "2";
        }
        // The query text is appended directly to whatever Config.getURL() returns.
        url = Config.getURL() + "opname=getalloffers&localcode=" + locale;
        Log.d("YOUR PROMOTIONS URL IS-", url );

        coordinatorLayout = rootView.findViewById(R.id.coordlayout);


        //SwipeRefresh Layout initialization
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);


        requestQueue = AppController.getInstance().getRequestQueue();

        // Load once the layout is ready
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                FetchPromotions();
            }
        });


        cd = new InternetDetect(_activity);
        isInternetPresent = cd.isConnectingToInternet();


        getActivity().setTitle(getText(R.string.Promotions));

        Bundle currentBundle = this.getArguments();

        // The back button is shown only when the arguments carry "from" equal to "dash", ignoring
        // case. The cast requires the host activity to be a BaseDrawerActivity.
        if(currentBundle != null)
            if(currentBundle.containsKey("from") && currentBundle.getString("from").equalsIgnoreCase("dash"))
                ((BaseDrawerActivity) getActivity()).ShowBackButton(true);
    }


    /**
     * Offline, this restores the last cached response and offers a shortcut to Wi-Fi settings.
     * Online, it requests fresh data. In every branch the refresh spinner is meant to end stopped.
     */
    void FetchPromotions()
    {
        Log.d("YOUR PROMOTIONS URL IS ", url );
        isInternetPresent = cd.isConnectingToInternet();
        if(!isInternetPresent)
        {
            noInternetLayout.setVisibility(View.VISIBLE);
            // Volley's cache holds the raw response body under the request URL. That body is
            // decoded as UTF-8 and parsed exactly like a live response, so whatever was last
            // fetched is shown.
            Cache cache = AppController.getInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(url);
            if (entry != null)
            {

                try {
                    String data = new String(entry.data, "UTF-8");
                    JsonParsing(data);
                    adapter = new PromotionsAdapterRecycler(promotionList,_activity);
                    recyclerView.setAdapter(adapter);

                } catch ( UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Connect now", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                });

                snackbar.show();
            }
            else {
                noInternetLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);

                Snackbar snackbar = Snackbar.make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Connect now", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                });
                snackbar.show();
            }
        }
        else{
            noInternetLayout.setVisibility(View.GONE);


            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            String res = null;


                            try {

                                // If the body is not JSON or lacks "Response", res stays null and
                                // the finally block takes the error branch.
                                JSONObject jsonObject = new JSONObject(response);
                                res = jsonObject.getString("Response");

                            } catch (JSONException e) {
                                swipeRefreshLayout.setRefreshing(false);
                                e.printStackTrace();
                            }
                            finally {
                                // Rows are parsed only when "Response" is exactly "Done". Any
                                // other value shows the toast. Either way an adapter is set below,
                                // showing whatever promotionList currently holds.
                                if(res != null && res.equals("Done"))
                                {
                                    JsonParsing(response);
                                }
                                else
                                {
                                    Toast.makeText(_activity, "Error getting data from server.. Try Again", Toast.LENGTH_LONG).show();
                                    swipeRefreshLayout.setRefreshing(false);

                                }
                            }

                            // A new adapter over the shared list is set on each successful
                            // response, instead of notifying an existing one.
                            adapter = new PromotionsAdapterRecycler(promotionList,_activity);
                            recyclerView.setAdapter(adapter);


                        }
                    }, new Response.ErrorListener() {
                // On a network or HTTP failure the spinner is only stopped. The list keeps its
                // rows, or stays empty after a refresh.
                @Override
                public void onErrorResponse(VolleyError error) {

                    swipeRefreshLayout.setRefreshing(false);

                }
            });
            AppController.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * This reads the "Value" array from a full response body and adds one Promotion per element to
     * promotionList. It also toggles the empty-state views and stops the spinner.
     */
    private void JsonParsing(String requestresponse)
    {
        JSONObject jsonObject = null;
        JSONArray promoArray = null;


        try {
            jsonObject = new JSONObject(String.valueOf(requestresponse));
            promoArray = jsonObject.getJSONArray("Value");

        } catch (JSONException e) {
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
        }

        // A null array means the body or its "Value" key failed to parse. The method returns
        // early, leaving the list and views untouched.
        if(promoArray == null)
        {
            return;
        }

        Log.d("Promo Array Length", promoArray.length() + "");

        if(promoArray.length() == 0)
        {

            // An empty array shows the empty-state icon and text; rows hide them again.
            reciepticon.setVisibility(View.VISIBLE);
            reciepttext.setVisibility(View.VISIBLE);

        }
        else
        {
            reciepticon.setVisibility(View.GONE);
            reciepttext.setVisibility(View.GONE);

            // If a row lacks PartnerOffer, PromotionImg or PartnerImg, only that row is skipped.
            // Earlier and later rows are still added.
            for(int i=0; i<promoArray.length();i++)
            {
                Promotion promotion;

                try {
                    JSONObject json = promoArray.getJSONObject(i);
                    promotion = new Promotion(json.getString("PartnerOffer"), json.getString("PromotionImg"), json.getString("PartnerImg"));
                    promotionList.add(promotion);

                } catch (JSONException e) {
                    e.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }

        swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onRefresh() {
        // JsonParsing appends rather than replaces, so without this clear each refresh would
        // duplicate the rows. The notify call makes the current adapter drop its rows at once,
        // before the fetch finishes.
        if(promotionList != null)
        {
            promotionList.clear();
            if(adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
        FetchPromotions();
    }
}
