/*
 * Lists brands fetched from the configured base URL with "opname=getallbrands" appended. Online, a
 * Volley GET is accepted when its "Response" field is "Done", then JsonParsing appends OurBrand
 * rows and a new adapter is set. Offline, the body Volley cached under the same URL is parsed
 * instead. If nothing is cached, the no-internet panel appears. Both offline cases show a snackbar
 * that opens Wi-Fi settings. A shimmer placeholder is visible from DisableList until EnableList.
 */
package com.draranor.dotbnc.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.draranor.dotbnc.Adapters.OurBrandsAdapterRecycler;
import com.draranor.dotbnc.Model.OurBrand;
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
public class OurBrands extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared with the adapter; JsonParsing appends to it, so reloads clear it first.
     */
    private List<OurBrand> ourBrandList = new ArrayList<OurBrand>();
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    RequestQueue requestQueue;
    private String url;
    private SwipeRefreshLayout swipeRefreshLayout;
    boolean isInternetPresent = false;
    InternetDetect cd;
    SharedPreferences sp;
    CoordinatorLayout coordinatorLayout;
    LinearLayout noInternetLayout;
    /**
     * Used as the layout manager's and the toast's context, and given to the adapter that replaces
     * the first one after each response.
     */
    Context _activity;
    ShimmerFrameLayout brandsShimmer;


    public OurBrands() {
    }

    /**
     * _activity is used as the layout manager's and the toast's context; after the system
     * re-creates this fragment through the empty constructor, onViewCreated takes the host's
     * application context.
     */
    @SuppressLint("ValidFragment")
    public OurBrands(Context context) {
        this._activity = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.brands_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (_activity == null) _activity = getActivity().getApplicationContext();
        sp = getActivity().getApplicationContext().getSharedPreferences("program_178", Context.MODE_PRIVATE);
        // Rebuilt from Config each time the view is created.
        url = Config.getURL() + "opname=getallbrands";

        noInternetLayout = view.findViewById(R.id.noInternetLayout);
        brandsShimmer = view.findViewById(R.id.brandsShimmer);
        recyclerView = view.findViewById(R.id.mainRecyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(_activity));
        recyclerView.setHasFixedSize(true);
        ourBrandList = new ArrayList<>();
        coordinatorLayout = view.findViewById(R.id.coord_layout);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        requestQueue = AppController.getInstance().getRequestQueue();
        // Posting defers the first load until this method has finished, so cd and adapter,
        // assigned below, are set when FetchBrands uses them.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DisableList();
                                        FetchBrands();
                                    }
                                }
        );
        cd = new InternetDetect(getActivity().getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // This first adapter uses the application context; the one built after a response uses
        // _activity.
        adapter = new OurBrandsAdapterRecycler(ourBrandList, getActivity().getApplicationContext());
        recyclerView.setAdapter(adapter);
        getActivity().setTitle(getText(R.string.OurBrands));
    }

    void FetchBrands() {
        Log.d("YOUR Brands URL IS ", url);
        DisableList();
        // Spaces are encoded before both the cache lookup and the request, so the offline key
        // matches the URL the online request used.
        url = url.replaceAll(" ", "%20");
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            // Looks up the response Volley stored for this URL from an earlier successful request.
            Cache cache = AppController.getInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(url);
            if (entry != null) {
                try {
                    // Every Java platform must support UTF-8, so the catch below is not expected
                    // to run.
                    String data = new String(entry.data, "UTF-8");
                    // Unlike the online path, the adapter is not replaced here; it is told that
                    // the list it already holds has the cached rows.
                    JsonParsing(data);
                    adapter.notifyDataSetChanged();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Only the swipe spinner stops here; the shimmer is hidden by EnableList after
                // both offline branches.
                swipeRefreshLayout.setRefreshing(false);
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Connect now", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                });
                snackbar.show();
            } else {
                noInternetLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Connect now", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                });
                snackbar.show();
            }
            EnableList();
        } else {
            noInternetLayout.setVisibility(View.GONE);
            // The swipe spinner is stopped at once, and the shimmer started by DisableList marks
            // the load instead.
            swipeRefreshLayout.setRefreshing(false);
            DisableList();
            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String res = null;
                            //getting the json holding the status..
                            try {
                                JSONObject json = new JSONObject(response);
                                res = json.getString("Response");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally
                            {
                                // The null-safe equals also covers a body that is not JSON, where
                                // res stayed null.
                                if ("Done".equals(res)) { //if JsonStatus is done...
                                    JsonParsing(response);
                                } else {
                                    Toast.makeText(_activity, "URL is broken .. Try Again", Toast.LENGTH_LONG).show();
                                }
                            }
                            // The shimmer is hidden and the list rebuilt for both good and bad
                            // bodies; a bad one leaves the list as it was.
                            EnableList();
                            adapter = new OurBrandsAdapterRecycler(ourBrandList, _activity);
                            recyclerView.setAdapter(adapter);

                        } // onResponse ..
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error only hides the shimmer, and the list keeps what it had.
                    EnableList();
                }
            });

            AppController.getInstance().addToRequestQueue(request);
        }
    }

    private void JsonParsing(String response) {
        JSONObject json = null;
        JSONArray jar = null;
        try {
            json = new JSONObject(String.valueOf(response));
            jar = json.getJSONArray("Value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A body without a "Value" array leaves jar null; nothing is added.
        if (jar == null) {
            return;
        }
        Log.d("Array Length", jar.length() + "");
        // An entry missing any of the four keys throws inside the try and is skipped; the rest are
        // still added.
        for (int i = 0; i < jar.length(); i++) {
            JSONObject subItem = null;
            try {
                subItem = jar.getJSONObject(i);
                OurBrand brand = new OurBrand(subItem.getString("Img"), subItem.getString("BranchesAPILink"),
                        subItem.getString("Name"), subItem.getString("NumOfBranches"));
                ourBrandList.add(brand);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Clearing first matters because JsonParsing appends, and a refresh would otherwise list
        // every brand twice.
        if (ourBrandList != null) {
            ourBrandList.clear();
            adapter.notifyDataSetChanged();
        }
        FetchBrands();
    }

    //to  make the RecyclerView Non Clickable
    public void DisableList() {
        // Unlike the branches screen, this doesn't touch the swipe spinner; FetchBrands sets it
        // directly.
        brandsShimmer.startShimmer();
        brandsShimmer.setVisibility(View.VISIBLE);
        recyclerView.setClickable(false);
        recyclerView.setFocusable(false);
    }

    //to make the RecyclerView Clickable
    public void EnableList() {
        brandsShimmer.stopShimmer();
        brandsShimmer.setVisibility(View.GONE);
        recyclerView.setFocusable(true);
        recyclerView.setClickable(true);
    }
}
