/*
 * Shows a list of branches and their locations on a map, loaded as JSON from a URL given to the
 * constructor. Once the view exists, a posted runnable starts FetchBranches. FetchBranches checks
 * connectivity and sends a Volley GET. Its listener accepts the body only when the "Response"
 * field is "Done", then JsonParsing fills the branch list and three parallel arrays of latitude,
 * longitude and title. JsonParsing then starts the MapView, and onMapReady drops a marker for each
 * coordinate pair that parses and fits the camera to them. Swipe-to-refresh clears the list and
 * runs the same fetch, with DisableList and EnableList around each load.
 */
package com.draranor.dotbnc.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.draranor.dotbnc.Adapters.OurBranchesAdapterRecycler;
import com.draranor.dotbnc.BaseDrawerActivity;
import com.draranor.dotbnc.Model.OurBranche;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.InternetDetect;
import com.draranor.dotbnc.app.AppController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own swipe listener and its own map callback, so both a refresh gesture and a
 * ready map land in this class.
 */
public class OurBranches extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnMapReadyCallback {
    /**
     * Owned here and shared with the adapter; JsonParsing only appends to it, so anything that
     * reloads must clear it first.
     */
    private List<OurBranche> ourBrancheList = new ArrayList<OurBranche>();
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    Activity activity;
    RequestQueue requestQueue;
    /**
     * The working URL for requests; FetchBranches rewrites it in place on each call.
     */
    String url = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    boolean isInternetPresent = false;
    InternetDetect cd;
    SharedPreferences sp;
    public MapView mapView;
    CameraUpdate cu;
    String ourBranchesLocations;
    CoordinatorLayout coordinatorLayout;
    LinearLayout noInternetLayout;
    Activity _activity;
    /**
     * Filled by JsonParsing and read by onMapReady; index i in each of the three arrays comes from
     * the same JSON entry.
     */
    int arrayLength;
    double lat, lng;
    String latitude[],longitude[],branchName[];
    StringRequest request;


    public OurBranches() {
    }

    /**
     * The URL is also written to the argument bundle, so after the system re-creates this fragment
     * through the empty constructor, onViewCreated reads it from there and takes the host as
     * _activity.
     */
    @SuppressLint("ValidFragment")
    public OurBranches(Activity _activity, String url) {
        this.ourBranchesLocations = url;
        this._activity = _activity;
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.branches_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // _activity is null after re-creation through the empty constructor.
        if (_activity == null) _activity = getActivity();
        // When the field is unset, this needs the argument bundle with "url" that the two-argument
        // constructor writes.
        if (ourBranchesLocations == null) ourBranchesLocations = getArguments().getString("url");
        sp = getActivity().getApplicationContext().getSharedPreferences("program_178", Context.MODE_PRIVATE);

        noInternetLayout = view.findViewById(R.id.noInternetLayout);
        recyclerView = view.findViewById(R.id.mainRecyclerView);

        // The layout manager gets the constructor's _activity, or the host after re-creation.
        recyclerView.setLayoutManager(new LinearLayoutManager(_activity));
        recyclerView.setHasFixedSize(true);
        // The adapter built below holds this new list, not the one the field started with.
        ourBrancheList = new ArrayList<>();

        mapView = view.findViewById(R.id.mapView);
        noInternetLayout = view.findViewById(R.id.noInternetLayout);
        sp = _activity.getApplicationContext().getSharedPreferences("program_178", Context.MODE_PRIVATE);

        // url is the field FetchBranches reads; a null here makes the Log.d call in FetchBranches
        // throw.
        url = ourBranchesLocations;

        coordinatorLayout = view.findViewById(R.id.coord_layout);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        requestQueue = AppController.getInstance().getRequestQueue();
        // Posting runs the first load after onViewCreated returns, so cd, assigned further down,
        // is set when FetchBranches reads it, and the spinner shows on a laid-out view.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DisableList();
                                        FetchBranches();
                                    }
                                }
        );
        cd = new InternetDetect(getActivity().getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // The adapter also receives mapView.
        adapter = new OurBranchesAdapterRecycler(ourBrancheList, _activity,mapView);
        recyclerView.setAdapter(adapter);
        getActivity().setTitle(getText(R.string.OurBrands));
        Bundle bundle = getArguments();
        // A "from" value of "dash" shows the drawer's back button; this cast needs the host to be
        // a BaseDrawerActivity.
        if (bundle != null && bundle.containsKey("from")) {
            if (bundle.getString("from").equalsIgnoreCase("dash")) {
                ((BaseDrawerActivity) getActivity()).ShowBackButton(true);
            }
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The bounds take in only points that parsed, so the camera frames just the markers that
        // were drawn.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean includeMarkers = false;
        // a refresh adds every branch again, so the markers of the last load go first
        googleMap.clear();
        for(int i =0; i < arrayLength; i++){
            // A latitude or longitude that is not numeric, or the null left by an entry that
            // failed to parse in JsonParsing, gets no marker.
            try {
                lat = Double.parseDouble(latitude[i]);
                lng = Double.parseDouble(longitude[i]);
            } catch (NullPointerException | NumberFormatException e) {
                continue;
            }
            LatLng b = new LatLng(lat,lng);
            googleMap.addMarker(new MarkerOptions().position(b).title(branchName[i]));
            builder.include(b);
            includeMarkers = true;
        }

        // LatLngBounds.Builder.build() throws when no point was included, so with zero markers the
        // camera is left as it is.
        if (includeMarkers) {
            // 30 dp converted to pixels and rounded; at density 2.0 this is 60.5, truncated to 60.
            int padding = (int) (30 * getResources().getDisplayMetrics().density + 0.5f);
            // Passing the screen size lets the bounds be applied even when the map view has no
            // measured size yet.
            cu = CameraUpdateFactory.newLatLngBounds(builder.build(),
                    getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels,
                    padding);
            googleMap.animateCamera(cu);
        }
    }

    void FetchBranches() {
        // The offline panel is hidden at the start and shown again only in the no-connection
        // branch below.
        noInternetLayout.setVisibility(View.GONE);
        Log.d("YOUR Branches URL IS ", url);
        // Each space becomes %20, so "a b" gives "a%20b"; a second call finds no spaces and leaves
        // the URL unchanged.
        url = url.replaceAll(" ", "%20");
        DisableList();
        // Connectivity is checked again on every fetch, so a refresh after reconnecting takes the
        // online path.
        isInternetPresent = cd.isConnectingToInternet();
        // Getting JSON response..
        if (isInternetPresent) {
            DisableList();
            // Kept in a field so onDestroy can cancel it.
            request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // res stays null if the body is not JSON or has no "Response" string;
                            // the null-safe equals below then shows the toast.
                            String res = null;
                            //getting the json holding the status..
                            try {
                                JSONObject json = new JSONObject(response);
                                res = json.getString("Response");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally
                            {
                                if ("Done".equals(res)) { //if JsonStatus is done...
                                    JsonParsing(response);
                                } else {
                                    Toast.makeText(_activity.getApplicationContext(), "Url is broken .. Try Again", Toast.LENGTH_LONG).show();
                                }
                            }
                            // This runs for both a good and a bad body. The adapter is rebuilt
                            // over the same list, so the view shows whatever JsonParsing added.
                            EnableList();
                            adapter = new OurBranchesAdapterRecycler(ourBrancheList, _activity,mapView);
                            recyclerView.setAdapter(adapter);

                        } // onResponse ..
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP error only stops the spinner, and the list stays as it
                    // was.
                    EnableList();
                }
            });

            // Sent through AppController's queue. The requestQueue field is not used here.
            AppController.getInstance().addToRequestQueue(request);
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
            EnableList();
            // The snackbar stays until it is dismissed. Its action opens the system Wi-Fi
            // settings.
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
        // If the body is not JSON or has no "Value" array, jar stays null and nothing is added.
        if (jar == null) {
            return;
        }
        Log.d("Array Length", jar.length() + "");
        // The arrays are sized to this load's entry count and replace the previous load's arrays.
        arrayLength = jar.length();
        latitude = new String[arrayLength];
        longitude = new String[arrayLength];
        branchName = new String[arrayLength];
        for (int i = 0; i < arrayLength; i++) {
            JSONObject subItem = null;
            try {
                subItem = jar.getJSONObject(i);
                // The OurBranche is built first, so an entry missing any key throws before its
                // array slots are filled or it is added. That index stays null in all three
                // arrays, and onMapReady skips it.
                OurBranche branche = new OurBranche(subItem.getString("Name"), subItem.getString("BranchTitle"),
                        subItem.getString("Img"), subItem.getString("Latitude"),
                        subItem.getString("Longitude"));
                latitude[i]=subItem.getString("Latitude");
                longitude[i]=subItem.getString("Longitude");
                branchName[i]=subItem.getString("BranchTitle");
                ourBrancheList.add(branche);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The count includes entries that failed to parse, so the map is shown even if none of
        // them can get a marker.
        if (arrayLength > 0) {
            mapView.setVisibility(View.VISIBLE);
            // A MapView needs its lifecycle calls forwarded; onCreate and onResume are issued
            // here, and getMapAsync leads to onMapReady, which draws the markers.
            mapView.onCreate(null);
            mapView.getMapAsync(this);
            mapView.onResume();
        } else {
            mapView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A late answer would drive the map of a fragment that is gone.
        if (request != null) request.cancel();
    }

    @Override
    public void onRefresh() {
        // Clearing and notifying empties the visible rows before the new load appends fresh ones,
        // which keeps a refresh from duplicating branches.
        if (ourBrancheList != null) {
            ourBrancheList.clear();
            adapter.notifyDataSetChanged();
        }
        FetchBranches();
    }

    //to  make the RecyclerView Non Clickable
    public void DisableList() {
        // Besides blocking clicks, this turns on the swipe spinner; EnableList turns it off.
        recyclerView.setClickable(false);
        recyclerView.setFocusable(false);
        swipeRefreshLayout.setRefreshing(true);
    }

    //to make the RecyclerView Clickable
    public void EnableList() {
        swipeRefreshLayout.setRefreshing(false);
        recyclerView.setFocusable(true);
        recyclerView.setClickable(true);
    }
}
