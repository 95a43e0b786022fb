/*
 * Lists promo codes and reward coupons from the local promoCodes table, newest id first, and opens
 * a detail dialog when a card is tapped. onBindViewHolder takes its state from each row: usedOn
 * marks a coupon as used, an image URL marks a meal coupon, and a reward URL marks points not yet
 * claimed. Clicking an unused row with a reward URL first sends a GET request through SendRewards;
 * when the server answers "Done", the current time is written to that row's usedOn. The dialog
 * fragment receives the row's texts and the card's layout and icon views. swapCursor closes the
 * cursor it replaces.
 */
package com.draranor.dotbnc.SQLDB;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.ConnectionDetector;
import com.draranor.dotbnc.Utils.GeneralDialogFragment;
import com.draranor.dotbnc.app.AppController;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoCodesAdapter extends RecyclerView.Adapter<PromoCodesAdapter.PromoCodeViewHolder> {
    private Context mContext;
    /**
     * The adapter owns this cursor; swapCursor closes it. A null value is counted as zero rows.
     */
    private Cursor mCursor;

    public PromoCodesAdapter(Context context, Cursor cursor) {
        // The cursor argument is not used: the adapter always runs its own query on promoCodes,
        // ordered by id descending.
        DBHelper helper = new DBHelper(context);
        String order = "id DESC";
        String table = "promoCodes";
        helper = new DBHelper(context);
        cursor = helper.getAllDataInTable(table, order);
        mContext = context;
        mCursor = cursor;
    }

    @Override
    @NonNull
    public PromoCodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.promocodes_layout, parent, false);
        return new PromoCodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PromoCodeViewHolder holder, int position) {
        // If the cursor cannot reach this position, the holder keeps its previous content.
        if (!mCursor.moveToPosition(position)) {
            return;
        }
        String title = mCursor.getString(mCursor.getColumnIndex("title"));
        String body = mCursor.getString(mCursor.getColumnIndex("body"));
        String timeAgo = mCursor.getString(mCursor.getColumnIndex("timeAgo"));
        String expired = mCursor.getString(mCursor.getColumnIndex("expired"));
        String id = mCursor.getString(mCursor.getColumnIndex("id"));
        String type = mCursor.getString(mCursor.getColumnIndex("type"));
        final String url = mCursor.getString(mCursor.getColumnIndex("url"));
        final String imgUrl = mCursor.getString(mCursor.getColumnIndex("image"));
        String usedOn = mCursor.getString(mCursor.getColumnIndex("usedOn"));
        // The array exists only so the click listener can read the value; the listener just logs
        // it.
        final int[] used = new int[1];
                used[0]= mCursor.getInt(mCursor.getColumnIndex("used"));
        final int rowId = mCursor.getInt(mCursor.getColumnIndex("id"));
        TimeZone zone = TimeZone.getTimeZone("Asia/Riyadh");
        Calendar calendar = Calendar.getInstance(zone);
        long currentTime = calendar.getTimeInMillis();
        // timeAgo must be numeric epoch milliseconds, or Long.parseLong throws.
        final CharSequence timeAgoText = DateUtils.getRelativeTimeSpanString(Long.parseLong(timeAgo), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        final CharSequence usedText;
        int permUsed = 0;
        // usedOn stays empty until a redemption is recorded and then holds epoch milliseconds. Any
        // non-empty value marks the row as used. usedOn, imgUrl and url must be non-null strings,
        // since length() is called on each.
        if(usedOn.length()>0) {
            usedText = DateUtils.getRelativeTimeSpanString(Long.parseLong(usedOn), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
            permUsed = 1;
        } else {
            usedText = "-";
            permUsed = 0;
        }
        // Colour cases: no image and a reward URL gives green; no image and no URL gives red, set
        // below over the green; an image with usedOn set gives grey.
        if(imgUrl.length()==0){
            int green = ContextCompat.getColor(mContext, R.color.Green);
            holder.usedIcon.setColorFilter(green);
            holder.rel.setBackgroundColor(green);
        }
        // A row with neither an image nor a reward URL overrides the green background with red.
        if(imgUrl.length()==0 && url.length()==0) {
            int red = ContextCompat.getColor(mContext, R.color.Red);
            holder.rel.setBackgroundColor(red);
        }
        holder.itemView.setTag(rowId);
        // The used icon is visible only for image coupons. An unused image coupon keeps the
        // layout's background colour.
        if (imgUrl.length() > 0) {
            holder.usedIcon.setVisibility(View.VISIBLE);
            //Used
            if (permUsed == 1) {
                int newColor = ContextCompat.getColor(mContext, R.color.grey);
                holder.usedIcon.setColorFilter(newColor);
                holder.rel.setBackgroundColor(newColor);
            }
        } else {
            holder.usedIcon.setVisibility(View.GONE);
        }
            holder.title.setText(title);
            holder.body.setText(body);
            holder.timeAgo.setText(timeAgoText);
            mContext.getSharedPreferences("program_178",Context.MODE_PRIVATE);
        // These copies freeze the used state at bind time. A reward recorded by SendRewards is not
        // seen here until the adapter is rebound with a new cursor.
        final int usedTemp=permUsed;
        final CharSequence usedOnTemp=usedText;
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("used[0]", used[0] + " ");
                    // Points are claimed only for an unused row with a reward URL. The dialog
                    // below opens either way.
                    if (url.length()>0 && usedTemp==0) {
                        SendRewards(url, rowId);
                    }
                // Requires an Activity context; any other Context throws ClassCastException.
                FragmentManager fragmentManager = ((Activity) (mContext)).getFragmentManager();
                String mTitle;
                // Image rows are titled as free meals; all others are titled as bonus points.
                if (imgUrl.length() > 0) {
                    mTitle = mContext.getText(R.string.freeMeal).toString();
                } else {
                    mTitle = mContext.getText(R.string.bonusPoints).toString();
                }
                String mBody = title;
                String mBody2 = body;
                String mTimeAgo = timeAgoText.toString();
                String mExpired;
                // "Valid" is shown only for an unused row with no reward URL; every other case
                // shows "-".
                if (usedTemp==0 && url.length() == 0) {
                    mExpired = mContext.getText(R.string.valid).toString();
                } else {
                    mExpired = "-";
                }
                String mType;
                // Image coupons read Available or Used; every row without an image reads Redeemed.
                if(imgUrl.length()!=0) {
                    if(usedTemp==0) {
                        mType = mContext.getText(R.string.Available).toString();
                    } else {
                        mType = mContext.getText(R.string.Used).toString();
                    }
                } else {
                    mType = mContext.getText(R.string.Redeemed).toString();
                }
                String mUsedOn = usedOnTemp.toString();
                // The flag argument is true exactly when the row has no image. The card's layout
                // and icon views are handed to the fragment together with the row's texts.
                GeneralDialogFragment dialogFragment = GeneralDialogFragment.newInstance(rowId,"coupon", mTitle, mBody, mBody2, mTimeAgo, mExpired, mType, mUsedOn, url, imgUrl,imgUrl.length()>0?false:true ,holder.rel,holder.usedIcon);
                dialogFragment.show(fragmentManager, "coupon");
                // Unlike the notification dialogs, this one can be dismissed by tapping outside it
                // or pressing back.
                dialogFragment.setCancelable(true);
            }
        });
    }

    /**
     * Builds a non-cancelable styled dialog whose description puts body2 on the line above mBody.
     * The AlertDialog builder is configured but not shown, and the Close callback does nothing.
     */
    private void ShowPopUp(String popType, String mTitle, String mBody, int id, String body2) {
        if (mContext != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mTitle);
            builder.setIcon(R.drawable.ic_logo_primary);
            builder.setMessage(mBody);
            MaterialStyledDialog.Builder mBuilder = new MaterialStyledDialog.Builder(mContext);
            mBuilder.setTitle(mTitle);
            mBuilder.setDescription(body2+"\n"+mBody);
            mBuilder.withDialogAnimation(true);
            mBuilder.setCancelable(false);
            mBuilder.setStyle(Style.HEADER_WITH_TITLE);
            mBuilder.setPositiveText(R.string.close);
                mBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                });
            mBuilder.show();
        }
    }


    /**
     * Sends a GET request to the reward URL and, on a "Done" reply, records the redemption time
     * for row id in the database. Any other reply, a JSON error or a network error is only logged.
     */
    public void SendRewards(String URL, final int id) {
        Log.e("SendRewards", URL);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String RepsonseString) {
                Log.e("RepsonseString", RepsonseString);
                try {
                    JSONObject jsonObject = new JSONObject(RepsonseString);
                    // getString throws JSONException when the key is missing; the catch below
                    // handles that case, too.
                    String Response = jsonObject.getString("Response");
                    if (Response.equalsIgnoreCase("Done")) {
                        // The time zone does not change the epoch value: getTimeInMillis gives the
                        // same millisecond count in any zone.
                        long timeNow = Calendar.getInstance(TimeZone.getTimeZone("Asia/Riyadh")).getTimeInMillis();
                        DBHelper dbHelper = new DBHelper(mContext);
                        // Writes usedOn for this row. The list itself shows the change only after
                        // a new cursor is swapped in.
                        dbHelper.updateTableValue("promoCodes", "usedOn", String.valueOf(timeNow),id);
                        Log.e("Response", Response);
                    } else {
                        Log.e("Response", Response);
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
        ConnectionDetector cd = new ConnectionDetector(mContext);
        Boolean result = cd.isConnectingToInternet();
        // The request is queued only while a connection is reported. Otherwise nothing is sent and
        // nothing is recorded.
        if (result) {
            // Zero retries, so a failed request reaches the error listener after the first
            // attempt.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(stringRequest);
        }

    }


    @Override
    public int getItemCount() {
        // Count is read live from the cursor, so it changes only when swapCursor installs a new
        // one.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Closes the old cursor before taking the new one. After the swap, the adapter owns the new
     * cursor; null empties the list.
     */
    public void swapCursor(Cursor newCursor) {
        if (mCursor != null) {
            mCursor.close();
        }

        mCursor = newCursor;

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not database ids, so they are not stable across data changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position means a holder, and the colours set on it, is reused only for
        // the same position.
        return position;
    }

    public class PromoCodeViewHolder extends RecyclerView.ViewHolder {
        public ImageView nLogo;
        public TextView title, body, time, timeAgo;
        public CardView cardView;
        public ImageView usedIcon;
        public RelativeLayout rel;

        /**
         * The views are resolved once per holder, and rel and usedIcon are later passed to the
         * dialog fragment.
         */
        public PromoCodeViewHolder(View itemView) {
            super(itemView);
            nLogo = itemView.findViewById(R.id.nLogo);
            title = itemView.findViewById(R.id.promoTitle);
            body = itemView.findViewById(R.id.promoDesc);
            timeAgo = itemView.findViewById(R.id.timeAgo);
            usedIcon = itemView.findViewById(R.id.usedIcon);
            cardView = itemView.findViewById(R.id.notification_card);
            rel = itemView.findViewById(R.id.rel);
        }
    }
}
