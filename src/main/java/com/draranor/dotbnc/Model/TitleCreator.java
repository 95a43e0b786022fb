/*
 * Builds the list of TitleParent rows from a JSON response's "Value" array, one row per element
 * that has PartnerImg and PromotionImg. Each row uses PartnerOffer as its title, or a fixed
 * replacement text when PartnerOffer is missing or null. Callers use get, which keeps a single
 * static instance: only the first call parses, and later calls return that same instance whatever
 * context or Response they pass.
 */
package com.draranor.dotbnc.Model;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.draranor.dotbnc.Utils.InternetDetect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class TitleCreator {
    private static String url;
    /**
     * The single shared instance; once it is set, get never replaces it.
     */
    static TitleCreator titleCreator;
    Context _context;
    SwipeRefreshLayout _swipeRefreshLayout;
    CoordinatorLayout _coordinatorLayout;
    List<TitleParent> titleParents;
    RequestQueue requestQueue; InternetDetect   cd;
boolean isInternetPresent=false;
    public TitleCreator(Context _context,String Response ) {
        this._context = _context;
        titleParents=new ArrayList<>();
        JSONArray jsonArray=new JSONArray();
        try {
            // A null Response becomes the text "null", which does not parse as an object, so the
            // catch leaves jsonArray empty.
            JSONObject jsonObject = new JSONObject(String.valueOf(Response));
            jsonArray=jsonObject.getJSONArray("Value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the response has no "Value" array, jsonArray stays empty and no titles are built.
        Log.d("Array Length",jsonArray.length()+"");
        for (int i=0;i<jsonArray.length();i++) {
            JSONObject jsonObject;
            try {
                jsonObject=jsonArray.getJSONObject(i);

                String BrandName;
                // brandlogoUrl first holds the key name and is then overwritten with that key's
                // value; promotionsUrl stays the key name and is only used as a key.
                String brandlogoUrl="PartnerImg";
                String promotionsUrl="PromotionImg";


                // isNull is true both for a missing key and for a JSON null, so both cases get the
                // replacement title.
                BrandName = jsonObject.isNull("PartnerOffer") ? null : jsonObject.getString("PartnerOffer");
                brandlogoUrl=jsonObject.getString(brandlogoUrl);
                if(BrandName == null)
                {
                    // This replacement title is set when PartnerOffer is missing or null.
                    BrandName="Jordan Please update the API";
                }


                // An element missing PartnerImg or PromotionImg throws JSONException
                // and is skipped, which shifts the indexes relative to the raw array.
                TitleParent titleParent = new TitleParent(BrandName,jsonObject.getString("PartnerImg"),jsonObject.getString(promotionsUrl));
                titleParents.add(titleParent);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * There is no synchronization; the first call decides the content for the life of the process.
     */
    public static TitleCreator get(Context context,String Response) {
        if (titleCreator == null) {
            titleCreator = new TitleCreator(context,Response);
        }

        return titleCreator;
    }

    /**
     * Returns the live list, not a copy, so callers that change its elements change what later get
     * callers see.
     */
    public List<TitleParent> getAll() {
        return titleParents;
    }


}
