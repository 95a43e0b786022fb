/*
 * Shows the promotions list in an expandable RecyclerView and refreshes it on swipe. Initialize
 * binds the views, builds the request URL from the stored locale and posts the first
 * FetchPromotions call. FetchPromotions checks connectivity: offline it rebuilds the adapter from
 * the Volley cache entry for the same URL, and online it sends a GET and builds the adapter when
 * the body's "Response" is "Done". JsonParsing turns a response into parent rows via TitleCreator
 * and gives each row one TitleChild holding its promotion image URL. The adapter and url fields
 * carry state between these steps.
 */
package com.draranor.dotbnc.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.bignerdranch.expandablerecyclerview.Model.ParentObject;
import com.draranor.dotbnc.Adapters.MyAdapter;
import com.draranor.dotbnc.Model.TitleChild;
import com.draranor.dotbnc.Model.TitleCreator;
import com.draranor.dotbnc.Model.TitleParent;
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
public class Promotions extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    RequestQueue requestQueue;
    private List<ParentObject> promotionparentObject=new ArrayList<>();
    MyAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static, so all instances share the URL built by the latest Initialize, and both the online
     * request and the offline cache lookup key on it.
     */
    private static String url;
    LinearLayout noInternetLayout;
    InternetDetect cd;
    ImageView reciepticon;
    CoordinatorLayout coordinatorLayout;
    TextView reciepttext;
    boolean isInternetPresent = false;
    RecyclerView recyclerView;
    /**
     * Set by the one-argument constructor, or filled from getActivity() in Initialize when the
     * empty constructor was used.
     */
    Context _activity;
    SharedPreferences sp;
    public Promotions() {
    }

/**
 * The lint suppression is needed because Android flags fragments that have a constructor with
 * arguments.
 */
@SuppressLint("ValidFragment")
public Promotions(Context _activity) {
    this._activity = _activity;
}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Initialize must run before the view is returned, because it binds every child view that
        // later callbacks use.
        View view=inflater.inflate(R.layout.listmainforall_promotionslayout, container, false);
        Initialize(view);
        return view;
    }
    private void Initialize(View view)
    {
        // After the system re-creates this fragment through the empty constructor, the host
        // supplies the context.
        if(_activity==null) _activity=getActivity();
        recyclerView=view.findViewById(R.id.recylcerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(_activity));
        recyclerView.setHasFixedSize(true);
        reciepticon=view.findViewById(R.id.reciepticon);
        reciepttext=view.findViewById(R.id.reciepttext);
        noInternetLayout=view.findViewById(R.id.noInternetLayout);
        // Only a stored "en" gives locale code 1; any other stored value, for example "fr", gives
        // 2, and with no "Locale" key the default 1 stays.
        sp=getActivity().getApplicationContext().getSharedPreferences("program_178",Context.MODE_PRIVATE);
        String language;
        String localeCode="1";
        if(sp.contains("Locale")){
            language=sp.getString("Locale","");
            if (language.equals("en"))
            {localeCode="1";}
            else{localeCode="2";}
        }
        // With a stored locale of "ar", the URL is the base from Config.getURL() followed by
        // "opname=getalloffers&localcode=2".
        url =Config.getURL()+"opname=getalloffers"+"&localcode="+localeCode;
        Log.d("YOUR PROMOTIONS URL IS-",url);
        coordinatorLayout = view.findViewById(R.id.coordlayout);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        requestQueue= AppController.getInstance().getRequestQueue();
        // The posted Runnable runs on the main thread after Initialize returns, so cd, which is
        // assigned below, is already set when FetchPromotions reads it.
        swipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run() {
                FetchPromotions();
            }
        });
        cd =new InternetDetect(_activity);
        // get Internet status
        isInternetPresent = cd.isConnectingToInternet();
        getActivity().setTitle(getText(R.string.Promotions));
        // On the first view creation adapter is still null; after the view is re-created, the
        // adapter from the last fetch is attached again.
        recyclerView.setAdapter(adapter);
    }
    void FetchPromotions() {
        Log.d("YOUR PROMOTIONS URL IS ", url);
        // Connectivity is rechecked on every fetch, so a swipe made after reconnecting takes the
        // online path.
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            // SHOW OFFLINE DATA
            Cache cache = AppController.getInstance().getRequestQueue().getCache();
            // The cache is looked up by the same url string the online GET uses, so only a
            // response saved for the current locale code is found.
            Cache.Entry entry = cache.get(url);
            if(entry != null){
                try {

                    // If decoding fails, the catch leaves the previous adapter in place.
                    String promotionData = new String(entry.data, "UTF-8");

                    // The adapter is rebuilt from cached data and attached to recyclerView.
                    adapter = new MyAdapter(_activity, JsonParsing(promotionData));
                    adapter.setParentClickableViewAnimationDefaultDuration();
                    // Rows from cached data do not expand when tapped, while rows from a live
                    // response do.
                    adapter.setParentAndIconExpandOnClick(false);
                    recyclerView.setAdapter(adapter);


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                // The indefinite Snackbar stays until it is dismissed; its action opens the system
                // Wi-Fi settings.
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Connect now", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);
                            }
                        });

                snackbar.show();
                // The offline layout is shown even when cached promotions are displayed.
                noInternetLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                noInternetLayout.setVisibility(View.VISIBLE);
                // No request runs on this path, so the spinner is stopped here; in the cache
                // branch JsonParsing stops it.
                swipeRefreshLayout.setRefreshing(false);
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Connect now", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);
                            }
                        });

                snackbar.show();
            }


        } else {
            noInternetLayout.setVisibility(View.GONE);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        // resp stays null when the body is not valid JSON or lacks "Response",
                        // which sends the finally block to the error toast.
                        String resp = null;
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                resp=jsonObject.getString("Response");

                            } catch (JSONException e) {
                                swipeRefreshLayout.setRefreshing(false);
                                e.printStackTrace();
                            }

                            finally {
                                // Putting the constant first lets a null resp reach the else
                                // branch. A body such as {"Response":"Done","Value":[...]} builds
                                // a new adapter, while {"Response":"Fail"} shows the toast.
                                if ("Done".equals(resp))
                                {
                                    adapter=new MyAdapter(_activity,JsonParsing(response));
                                    adapter.setParentClickableViewAnimationDefaultDuration();
                                    adapter.setParentAndIconExpandOnClick(true);
                                }
                                else{
                                    Toast.makeText(_activity,"Error getting data from server.. Try Again",Toast.LENGTH_LONG).show();
                                    swipeRefreshLayout.setRefreshing(false); }
                            }

                            // This runs after the finally block, so on failure the previous
                            // adapter is attached again, and it is null if no fetch has succeeded
                            // yet.
                            recyclerView.setAdapter(adapter);

                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors only stop the spinner and show no message.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            AppController.getInstance().addToRequestQueue(stringRequest);

        }
    }

    /**
     * Besides returning the rows, this toggles the empty-state views and always stops the refresh
     * spinner.
     */
    private List<ParentObject> JsonParsing(String response) {

        JSONArray jsonArray=null;
        try {
            JSONObject jsonObject = new JSONObject(String.valueOf(response));
            jsonArray=jsonObject.getJSONArray("Value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // TitleCreator.get returns the instance built on its first call, so titleParents come from
        // the first response parsed in the process, not necessarily from this one.
        TitleCreator titleCreator=TitleCreator.get(getContext(),response);
        List<TitleParent> titleParents=titleCreator.getAll();
        List<Object> childList=null;
        List<ParentObject> parentObjectList = new ArrayList<>();
        // A missing or empty "Value" array shows the empty-state icon and text and returns an
        // empty list.
        if(jsonArray==null || jsonArray.length()==0)
        {
            reciepticon.setVisibility(View.VISIBLE);
            reciepttext.setVisibility(View.VISIBLE);
        }
        else {
            // The loop runs over the parent count and reads jsonArray at the same index. If i
            // reaches past the array, getJSONObject throws, the exception is caught, and that
            // parent is left out.
            for(int i=0;i<titleParents.size();i++)
            {
                TitleParent parent=titleParents.get(i);
                JSONObject jsonObject;

                try {
                    jsonObject=jsonArray.getJSONObject(i);



                    // Each parent gets a new one-item child list, which replaces the list set on
                    // the same TitleParent object by any earlier call.
                    childList = new ArrayList<>();
                    String
                            imageUrl =jsonObject.getString("PromotionImg");
                    if(!imageUrl.equals(null))
                    {
                        // Spaces are encoded so the image URL can be loaded; for example "summer
                        // sale.jpg" becomes "summer%20sale.jpg".
                        imageUrl=imageUrl.replaceAll(" ", "%20");
                        Log.d("PromotionImg : ",imageUrl);
  childList.add(new TitleChild(imageUrl));
                        parent.setChildObjectList(childList);
                        parentObjectList.add(parent);
                        System.out.println(jsonObject.getString("PromotionImg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            }
        swipeRefreshLayout.setRefreshing(false);
        return parentObjectList;
    }

    @Override
    public void onRefresh() {

        // FetchPromotions then builds a new adapter from fresh data rather than from this list.
        if(promotionparentObject!=null)
        {
            promotionparentObject.clear();
            if(adapter!=null)
            {
                adapter.notifyDataSetChanged();
            }

        }
                FetchPromotions();

    }

}
