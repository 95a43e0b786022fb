/*
 * Lists a brand's branches from a server URL in a swipe-to-refresh RecyclerView and plots them on
 * a MapView. The URL comes from the "BrandsInMallURL" intent extra. FetchBranches checks
 * connectivity and queues a GET request. On a "Done" reply, JsonParsing appends OurBranche items
 * to ourBrancheList and fills the parallel latitude, longitude and branchName arrays, which
 * onMapReady later reads. The map is only requested when at least one branch was parsed, and
 * DisableList/EnableList bracket every fetch by toggling the refresh spinner and list interaction.
 */
package com.draranor.dotbnc.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.draranor.dotbnc.Adapters.OurBranchesAdapterRecycler;
import com.draranor.dotbnc.Model.OurBranche;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.InternetDetect;
import com.draranor.dotbnc.app.AppController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OurBranches extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, OnMapReadyCallback {


    /**
     * Shared with the adapter: onRefresh clears it and JsonParsing appends to it, so a refresh
     * replaces the entries rather than duplicating them.
     */
    private List<OurBranche> ourBrancheList = new ArrayList<>();
    public MapView mapView;
    CoordinatorLayout coordinatorLayout;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    boolean isInternetPresent = false;
    InternetDetect cd;
    RequestQueue requestQueue;
    Activity activity;
    /**
     * Parallel arrays indexed 0 to arrayLength-1 and rebuilt on each parse; a slot whose JSON
     * element could not be read stays null.
     */
    String[] latitude, longitude, branchName;
    int arrayLength;
    CameraUpdate cu;
    double lat, lng;
    LinearLayout noInternetLayout;
    AppBarLayout appBarLayout;
    SharedPreferences sp;
    String url = null;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.branches_layout);
        appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setVisibility(View.VISIBLE);
        recyclerView = findViewById(R.id.mainRecyclerView);
        RecyclerView.LayoutManager rvLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(rvLayoutManager);
        recyclerView.setHasFixedSize(true);
        ourBrancheList = new ArrayList<OurBranche>();
        mapView = findViewById(R.id.mapView);
        noInternetLayout = findViewById(R.id.noInternetLayout);

        activity = this;
        sp = getApplicationContext().getSharedPreferences("program_178", Context.MODE_PRIVATE);
        url = getIntent().getStringExtra("BrandsInMallURL");
        Log.d("YOUR Branches URL IS-", getIntent().getStringExtra("BrandsInMallURL"));


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        url.replaceAll(" ","%20");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the back button event
                onBackPressed();
            }
        });
        coordinatorLayout = findViewById(R.id.coord_layout);
        swipeRefreshLayout = (SwipeRefreshLayout)

                findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);


        requestQueue = Volley.newRequestQueue(this);

        // Posting to the SwipeRefreshLayout defers the first fetch until the view is attached, so
        // the refresh spinner can be shown while it loads.
        swipeRefreshLayout.post(new Runnable()

                                {
                                    @Override
                                    public void run() {

                                        DisableList();
                                        FetchBranches();
                                    }
                                }

        );

        // The posted Runnable runs after onCreate returns, so cd and the adapter assigned below
        // are in place when FetchBranches first uses them.
        cd = new InternetDetect(getApplicationContext());

        // get Internet status
        isInternetPresent = cd.isConnectingToInternet();

        // An adapter over the still-empty list so the RecyclerView has one before data arrives;
        // each successful response binds a new one.
        adapter = new OurBranchesAdapterRecycler(ourBrancheList, activity, mapView);
        recyclerView.setAdapter(adapter);
        String brandName = getIntent().getStringExtra("BrandName");
        setTitle(getText(R.string.brandLocations));
    }

    @Override
    public void onMapReady(GoogleMap mMap) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean gotData = false;
        // gotData stays false when no slot was read, so the camera is moved only when at least one
        // point went into the builder, since LatLngBounds.Builder.build() throws when it is empty.
        // a refresh adds every branch again, so the markers of the last load go first
        mMap.clear();
        for (int i = 0; i < arrayLength; i++) {
            // an element that could not be read left its slot null and gets no marker
            if (latitude[i] == null) continue;
            gotData = true;
            lat = Double.parseDouble(latitude[i]);
            lng = Double.parseDouble(longitude[i]);
            LatLng destination = new LatLng(lat, lng);
            mMap.addMarker(new MarkerOptions().position(destination).title(branchName[i]));
            builder.include(destination);
        }
        if (gotData) {
            // The bounds are fitted to the full screen size, with 30dp of padding rounded to
            // pixels: density 2.0 gives (int)(60+0.5)=60 px, and 1.5 gives (int)(45+0.5)=45 px.
            cu = CameraUpdateFactory.newLatLngBounds(builder.build(), this.getResources().getDisplayMetrics().widthPixels,
                    this.getResources().getDisplayMetrics().heightPixels, (int) (30 * getResources().getDisplayMetrics().density + 0.5f));
            mMap.animateCamera(cu);

        }
    }

    void FetchBranches() {
        noInternetLayout.setVisibility(View.GONE);
        Log.d("YOUR Branches URL IS ", url);
        // Spaces become %20 before the request, e.g. "name=Big Mall" becomes "name=Big%20Mall";
        // the result is stored back in url, so later refreshes reuse the encoded form.
        url = url.replaceAll(" ", "%20");
        DisableList();
        // Connectivity is checked again on every fetch, including pull-to-refresh.
        isInternetPresent = cd.isConnectingToInternet();

        // check for Internet status
        if (isInternetPresent) {
            DisableList();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String value = null;
                    try {
                        JSONObject root = new JSONObject(response);
                        value = root.getString("Response");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block decides the outcome: value stays null if the body is
                        // not JSON or lacks "Response", and "Done".equals(null) is false, so any
                        // such failure shows the toast instead of parsing.
                        if ("Done".equals(value))
                            JsonParsing(response);
                        else
                            Toast.makeText(getApplicationContext(), "Url is broken .. Try Again", Toast.LENGTH_LONG).show();
                    }
                    // After either branch above, the spinner stops and a new adapter is bound to
                    // the now-current list.
                    EnableList();
                    adapter = new OurBranchesAdapterRecycler(ourBrancheList, activity, mapView);
                    recyclerView.setAdapter(adapter);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the spinner stops; the list keeps its contents,
                    // which onRefresh may already have cleared.
                    EnableList();
                }
            });

            AppController.getInstance().addToRequestQueue(stringRequest);

        } else {
            // Offline: the no-internet layout appears with an indefinite snackbar whose action
            // opens Wi-Fi settings; a later swipe retries the fetch.
            noInternetLayout.setVisibility(View.VISIBLE);
            EnableList();
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE);

            snackbar.setAction("Connect now", new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);

                }
            });

            snackbar.show();
        }
    }

    /**
     * Reads the "Value" array, where each element needs string fields Name, BranchTitle, Img,
     * Latitude and Longitude. The OurBranche constructor arguments are read first, so an element
     * missing any field throws before its array slots are set and is left out of the list.
     */
    private void JsonParsing(String response) {

        JSONArray branches = new JSONArray();

        try {
            JSONObject root = new JSONObject(String.valueOf(response));
            branches = root.getJSONArray("Value");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("Array Length", branches.length() + "");
        arrayLength = branches.length();

        latitude = new String[arrayLength];
        longitude = new String[arrayLength];
        branchName = new String[arrayLength];
        for (int i = 0; i < arrayLength; i++) {
            try {
                JSONObject jsonObject = branches.getJSONObject(i);

                OurBranche ob = new OurBranche(jsonObject.getString("Name"), jsonObject.getString("BranchTitle"), jsonObject.getString("Img"), jsonObject.getString("Latitude"), jsonObject.getString("Longitude"));
                latitude[i] = jsonObject.getString("Latitude");
                longitude[i] = jsonObject.getString("Longitude");
                branchName[i] = jsonObject.getString("BranchTitle");

                ourBrancheList.add(ob);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The MapView receives onCreate and onResume only here, right before getMapAsync, so the
        // map starts only once branch data exists; with no branches it is hidden until a load has some.
        if (arrayLength > 0) {
            mapView.setVisibility(View.VISIBLE);
            mapView.onCreate(null);
            mapView.getMapAsync(this);
            mapView.onResume();
        }
        else{
            mapView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Clearing and notifying first empties the visible list right away while the new fetch
        // runs.
        if (ourBrancheList != null) {
            ourBrancheList.clear();
            adapter.notifyDataSetChanged();
        }
        FetchBranches();
    }

    public void DisableList() {
        recyclerView.setClickable(false);
        recyclerView.setFocusable(false);
        // Shows the refresh spinner; EnableList is the only code here that hides it again.
        swipeRefreshLayout.setRefreshing(true);
    }

    public void EnableList() {
        swipeRefreshLayout.setRefreshing(false);
        recyclerView.setFocusable(true);
        recyclerView.setClickable(true);
    }

    @Override
    public void onBackPressed() {
        // Back while refreshing only stops the spinner and re-enables the list, and a second press
        // leaves. The queued request is not cancelled, so its response still updates the list.
        if (swipeRefreshLayout.isRefreshing()) {
            EnableList();
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }


}
