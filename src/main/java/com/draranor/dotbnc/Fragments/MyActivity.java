/*
 * Lists the user's loyalty transactions in a paged RecyclerView, fetched from the server by mobile
 * number, page and transaction type. onViewCreated reads the type from the arguments and the
 * number from the "program_178" preferences, then posts the first fetch. The endless scroll
 * listener asks for the next page while canloadmore is true. Pull-to-refresh, the filter menu and
 * the filter dialog each clear the list, go back to page 1 and fetch again. FetchTransactions
 * sends a Volley GET, or when offline replays the cached response for the same URL. JsonParsing
 * appends the rows to transactionList and decides when paging stops.
 */
package com.draranor.dotbnc.Fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.dotbnc.Adapters.TransactionAdapterRecycler;
import com.draranor.dotbnc.BaseDrawerActivity;
import com.draranor.dotbnc.Model.Transaction;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.Config;
import com.draranor.dotbnc.Utils.EndlessRecyclerViewScrollListener;
import com.draranor.dotbnc.Utils.GeneralDialogFragment;
import com.draranor.dotbnc.Utils.InternetDetect;
import com.draranor.dotbnc.app.AppController;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is suppressed because the class has a constructor that takes arguments. The
 * no-argument constructor below is the one the system uses when it re-creates the fragment.
 */
@SuppressLint("ValidFragment")

public class MyActivity extends Fragment implements SwipeRefreshLayout.OnRefreshListener, GeneralDialogFragment.OnDialogFragmentClickListener {

    /**
     * The context for the adapter. It is null after the no-argument constructor, and onViewCreated
     * then falls back to the host activity.
     */
    Context context;

    /**
     * JsonParsing clears this when a page comes back short or empty, and only onRefresh sets it
     * back to true.
     */
    boolean canloadmore = true;

    /**
     * The 1-based page to request. It goes up by one before each fetch triggered by scrolling and
     * returns to 1 on refresh.
     */
    private int pageindex = 1;

    /**
     * The list given to the adapter. Pages are appended here and the list is emptied on refresh,
     * and the adapter is notified after each change.
     */
    private List<Transaction> transactionList = new ArrayList<Transaction>();
    private RecyclerView recyclerView;

    private TransactionAdapterRecycler adapter;

    CoordinatorLayout coordinatorLayout;
    LinearLayout noInternetLayout;

    RequestQueue requestQueue;
    SharedPreferences sp;

    SharedPreferences.Editor edit;

    /**
     * Sent as mobnum in the request; it is empty when no number is stored.
     */
    private String userid;

    private ProgressDialog pDialog;
    SwipeRefreshLayout swipeRefreshLayout;

    boolean isInternetPresent = false;
    InternetDetect cd;

    private EndlessRecyclerViewScrollListener scrollListener;

    /**
     * Sent as the transactiontype query value. It is first set from the arguments and later by the
     * menu or the dialog.
     */
    String transactiontype="all";

    TextView reciepttext;
    ImageView reciepticon;

    /**
     * Kept in a field so the dialog's choice listener can dismiss its own dialog.
     */
    AlertDialog alertDialog1;

    /**
     * The adapter uses the given context, or the host after the system re-creates the fragment.
     * Arguments must also be set, since transactiontype is read from them without a null check.
     */
    public MyActivity(Context mContext) {
        this.context = mContext;
    }

    public MyActivity() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.listmainforall_layout, container, false);
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noInternetLayout = view.findViewById(R.id.noInternetLayout);

        recyclerView = view.findViewById(R.id.recylcerView);

        reciepticon=view.findViewById(R.id.reciepticon);
        reciepttext=view.findViewById(R.id.reciepttext);

        sp = getActivity().getApplicationContext().getSharedPreferences("program_178", Context.MODE_PRIVATE);
        edit = sp.edit();

        userid= sp.getString("mobilenumber","");

        Bundle arguments = getArguments();
        transactiontype =arguments.getString("transactiontype");

        getActivity().setTitle(getText(R.string.Transactions));

        // Only the exact values "Earn" and "Redeem" change the title; any other value keeps the
        // generic Transactions title.
        if (!transactiontype.equals("all"))
        {
            if (transactiontype.equals("Earn"))
            {
                getActivity().setTitle(getText(R.string.EarnedPts));
            }else if(transactiontype.equals("Redeem")){
                getActivity().setTitle(getText(R.string.RedeemedPts));
            }
        }



        if (context == null) context = getActivity();
        adapter = new TransactionAdapterRecycler(transactionList,context);

        coordinatorLayout = view.findViewById(R.id.coordlayout);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        requestQueue = AppController.getInstance().getRequestQueue();

        // The posted Runnable runs after this method returns, so cd and the adapter, which are set
        // further down, are ready when the first fetch starts with the list disabled.
        swipeRefreshLayout.post( new Runnable() {
            @Override
            public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        recyclerView.setEnabled(false);
                        FetchTransactions();

            }
        });

        cd = new InternetDetect(getActivity().getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        userid= sp.getString("mobilenumber","");

        LinearLayoutManager manager = new LinearLayoutManager(getActivity().getApplicationContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // The listener's own page argument is ignored. pageindex is advanced here instead, which
        // is why onRefresh resets both pageindex and the listener's state together.
        scrollListener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (canloadmore == true) {
                    pageindex = pageindex + 1;
                    FetchTransactions();
                }else {
                    Toast.makeText(getActivity().getApplicationContext(),getText(R.string.end_of_list),Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);

       // When the screen is opened from the dashboard, the host activity is cast to
       // BaseDrawerActivity and asked to show its back button.
       if ((arguments!=null) && (arguments.containsKey("from"))){
           if (arguments.getString("from").equalsIgnoreCase("dash")){
               ((BaseDrawerActivity)getActivity()).ShowBackButton(true);
           }
       }
    }

    /**
     * Requests the page in pageindex for the current user and type. When offline, it looks up the
     * Volley cache entry keyed by this exact URL, so a page is available only if the same URL was
     * fetched before. With no cache entry, the no-internet layout is shown instead. When online, a
     * response is parsed only if its Response field is "Done".
     */
    private void FetchTransactions() {

        String urlRoot = Config.getURL();
        // For example, page 2 filtered to earned points ends with
        // "&pagenumber=2&transactiontype=earn" after the URL root.
        String urlParams = "opname=advancetransactiondetails&mobnum="+userid+"&pagenumber="+pageindex+"&transactiontype="+transactiontype;

        String url = urlRoot + urlParams;

        System.out.println("Transactions URL is "+url +" " );

        swipeRefreshLayout.setRefreshing(true);

        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent == false)
        {
            Cache cache = AppController.getInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(url);

            if (entry != null) {
                try {
                    // The cached bytes are decoded as UTF-8 and parsed just like a live response,
                    // so they too are appended to the list.
                    String data = new String(entry.data, "UTF-8");
                    JsonParsing(data);
                    adapter.notifyDataSetChanged();
                    recyclerView.setEnabled(true);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                swipeRefreshLayout.setRefreshing(false);

               Snackbar snackbar = Snackbar
                       .make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE)
                       .setAction("Connect now", new View.OnClickListener() {
                           @Override
                           public void onClick(View view) {

                               Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                               startActivity(intent);
                           }
                       });
               snackbar.show();

            }else{

                // With no connection and nothing cached, the no-internet layout stays visible
                // until a later online fetch hides it.
                noInternetLayout.setVisibility(View.VISIBLE);

                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Connect now", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);

                            }
                        });

                snackbar.show();

                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setEnabled(true);
            }

        }else {
            noInternetLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
            recyclerView.setEnabled(false);

            Log.d("YOUR URL  ", url);

            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    // Stays null if the body is not JSON or has no Response key, and either case
                    // leads to the error toast in the finally block.
                    String Response = null;
                    try {
                        JSONObject object = new JSONObject(response);
                        Response = object.getString("Response");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if ("Done".equals(Response)) {
                            JsonParsing(response);
                            // here we have to call the parsing method  .
                        } else {
                            Toast.makeText(recyclerView.getContext().getApplicationContext(), "Error getting data from server.. Try Again", Toast.LENGTH_LONG).show();
                        }
                    }
                    hidePDialog();
                    // The response can arrive after the fragment has left the screen, so the
                    // spinner, the list state and the adapter are updated only while the fragment
                    // is visible.
                    if(isVisible()) {
                        recyclerView.setEnabled(true);
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.notifyDataSetChanged();

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                   // Try Again reruns the fetch with the same pageindex, so a page that failed is
                   // requested again rather than skipped.
                   Snackbar errorSnackbar = Snackbar.make(coordinatorLayout, "Oops !", Snackbar.LENGTH_INDEFINITE);
                    errorSnackbar.setAction("Try Again", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FetchTransactions();
                        }
                    });
                    errorSnackbar.show();

                    swipeRefreshLayout.setRefreshing(false);
                    recyclerView.setEnabled(true);
                }
            });
            // Zero retries, so a failed request goes straight to the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Appends one Transaction per element of the Value array, built from eight string fields. A
     * missing field throws partway through the loop, and the rows added before it stay in the
     * list.
     */
    private void JsonParsing(String response) {

        try{
            JSONObject object = new JSONObject(response);
            JSONArray array = object.getJSONArray("Value");
            Log.d("Array Length -> " ,array.length()+"");

            if(array.length()!=0) {
                reciepticon.setVisibility(View.GONE);
                reciepttext.setVisibility(View.GONE);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);

                    Transaction transactions = new Transaction(jsonObject.getString("PartnerName"), jsonObject.getString("BranchTitle"), jsonObject.getString("Date"), jsonObject.getString("TransactionID"), jsonObject.getString("Points"), jsonObject.getString("Amount"), jsonObject.getString("TransactionType"), jsonObject.getString("Invoice"));

                    transactionList.add(transactions);

                    // a page with fewer than 10 entries is the last one
                    if (array.length() < 10) {
                        canloadmore = false;
                    }

                }
            }else {
                // An empty first page means the user has no transactions, so the empty-state icon
                // and text are shown. An empty later page only stops paging and shows the
                // end-of-list toast.
                if (array.length() == 0 && pageindex == 1)
                {
                    reciepticon.setVisibility(View.VISIBLE);
                    reciepttext.setVisibility(View.VISIBLE);
                    canloadmore =false;
                }
                else {
                    canloadmore = false;
                    Toast.makeText(recyclerView.getContext().getApplicationContext(), recyclerView.getContext().getText(R.string.end_of_list) + " ", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            // to stop if JSON Error happens
            swipeRefreshLayout.setRefreshing(false);
            recyclerView.setEnabled(true);
        }
    }

    /**
     * Dismisses the progress dialog and drops the reference if a dialog exists; when none exists,
     * the call does nothing.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Clears the list and notifies the adapter before anything is fetched, so rows that were
     * removed are not drawn. It then resets the page, the scroll listener's counters and the
     * load-more flag, and fetches page 1.
     */
    @Override
    public void onRefresh() {
        if(transactionList!=null){
            transactionList.clear();
        }
        adapter.notifyDataSetChanged();
        pageindex = 1;
        scrollListener.resetState();
        canloadmore = true;
        FetchTransactions();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu so that only the filter menu's items appear.
        menu.clear();
        inflater.inflate(R.menu.filter_menu,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case R.id.action_filter:
             CreateAlertDialogWithRadioButtonGroup();
                break;

            // Both menu choices change the title and type, then reload from page 1 through
            // onRefresh.
            case R.id.earned:
                getActivity().setTitle(getText(R.string.EarnedPts).toString() + " " + getText(R.string.Transactions).toString() );
                // These menu items use lowercase values, while the title check in onViewCreated
                // compares "Earn" and "Redeem".
                transactiontype="earn";
                onRefresh();
                break;

            case R.id.redeemed:
                getActivity().setTitle(getText(R.string.Redeemed).toString() + " " + getText(R.string.Transactions).toString());
                transactiontype="redeem";
                onRefresh();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * These callbacks are required by the dialog listener interface, and none of them act here.
     */
    @Override
    public void onRedeemClicked(GeneralDialogFragment dialog, String v, int rate, Button redeemButton) {

    }

    @Override
    public void onOkClicked(GeneralDialogFragment dialog) {

    }

    @Override
    public void onCancelClicked(GeneralDialogFragment dialog) {

    }

    @Override
    public void onClosedClicked(GeneralDialogFragment dialog) {

    }


    /**
     * Shows a single-choice list with nothing preselected (-1). Positions 0, 1 and 2 set the type
     * to earn, redeem and all. Any choice sets the title and type, reloads from page 1 and then
     * closes the dialog.
     */
    public void CreateAlertDialogWithRadioButtonGroup(){

        final CharSequence[] items = {getText(R.string.EarnedPts),getText(R.string.Redeemed),getText(R.string.ShowAll)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getText(R.string.ShowTransactionbyType));

        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                switch(item)
                {
                    case 0:
                        getActivity().setTitle(getText(R.string.EarnedPts).toString()+ " " + getText(R.string.Transactions).toString());
                        transactiontype="earn";
                        break;
                    case 1:
                        getActivity().setTitle(getText(R.string.Redeemed).toString()+ " " + getText(R.string.Transactions).toString());
                        transactiontype="redeem";
                        break;
                    case 2:
                        getActivity().setTitle(getText(R.string.Transactions).toString());
                        transactiontype="all";
                        break;

                }
                onRefresh();
                // alertDialog1 is assigned before show is called, so it is already set when the
                // user taps a choice.
                alertDialog1.dismiss();
            }
        });
       alertDialog1 = builder.create();
       alertDialog1.show();
    }

}
