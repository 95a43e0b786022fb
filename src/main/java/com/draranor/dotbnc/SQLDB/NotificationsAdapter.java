/*
 * Shows the locally stored notifications in a RecyclerView, one card per row of a database Cursor
 * that the adapter owns and closes when swapCursor replaces it. onBindViewHolder reads each row's
 * columns, picks the card colour and icon from the viewed flag and the targetActivity keyword, and
 * attaches a click listener. On click, the row is marked read through DBHelper, and the same
 * keyword decides whether a promo dialog fragment, the Survey screen or a styled popup opens.
 * ShowPopUp builds those popups; only update-type popups offer a button that deletes the row and
 * opens the store page for this app's package.
 */
package com.draranor.dotbnc.SQLDB;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.draranor.dotbnc.Activities.Survey;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.GeneralDialogFragment;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationsViewHolder> {

    /**
     * mContext is used for inflation, resources, DBHelper and starting screens; the click branches
     * also cast it to Activity.
     */
    private Context mContext;
    /**
     * Every bind and count reads this cursor. It may be null, which getItemCount reports as zero
     * rows.
     */
    private Cursor mCursor;

    public NotificationsAdapter(Context context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;
    }

    @Override
    @NonNull
    public NotificationsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.notification_item, parent, false);
        return new NotificationsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationsViewHolder holder, int position) {
        // If the cursor cannot reach this position, for example after it shrank, the holder is
        // left showing whatever it showed before.
        if (!mCursor.moveToPosition(position)) {
            return;
        }
        // Columns are read by name. The values used by the click listener are final, so the
        // listener works with the row as it was at bind time.
        String title = mCursor.getString(mCursor.getColumnIndex("title"));
        String body = mCursor.getString(mCursor.getColumnIndex("body"));
        String timeAgo = mCursor.getString(mCursor.getColumnIndex("timeAgo"));
        String time = mCursor.getString(mCursor.getColumnIndex("time"));
        final String transactionID = mCursor.getString(mCursor.getColumnIndex("transactionID"));
        final String questions = mCursor.getString(mCursor.getColumnIndex("questions"));
        final String targetActivity = mCursor.getString(mCursor.getColumnIndex("targetActivity"));
        final String promoURL = mCursor.getString(mCursor.getColumnIndex("promoURL"));
        final int viewed = mCursor.getInt(mCursor.getColumnIndex("viewed"));
        final int id = mCursor.getInt(mCursor.getColumnIndex("id"));
        // The tag carries the database id, not the adapter position.
        holder.itemView.setTag(id);

        // Unviewed rows get the highlight colour; viewed rows get the read colour back, so a
        // recycled holder does not keep the highlight.
        if (viewed == 0) {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.newnotificaitoncolor));
        } else {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.offwhite));
        }
        // The keyword groups here must match the click dispatch below. A keyword added in one
        // place but not the other shows an icon that opens nothing, or the reverse. A recycled
        // holder starts again from the layout's untinted icon.
        holder.nLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_notification));
        holder.nLogo.setColorFilter(null);
        // A null or empty keyword keeps the plain, untinted icon. Any other keyword is tinted
        // first, and the final else removes the tint again for keywords not listed.
        if (targetActivity != null && !targetActivity.isEmpty()) {
            holder.nLogo.setColorFilter(ContextCompat.getColor(mContext, R.color.BrandColor));
            if (targetActivity.equalsIgnoreCase("Promotion") || targetActivity.equalsIgnoreCase("Promotions") || targetActivity.equalsIgnoreCase("Promo")) {
                holder.nLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_n_promo));
            } else if (targetActivity.equalsIgnoreCase("Survey") || targetActivity.equalsIgnoreCase("Surveys") || targetActivity.equalsIgnoreCase("feedback")) {
                holder.nLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_survey));
            } else if (targetActivity.equalsIgnoreCase("Transaction") || targetActivity.equalsIgnoreCase("Transactions") || targetActivity.equalsIgnoreCase("Trans")) {
                holder.nLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_transaction));
            } else if (targetActivity.equalsIgnoreCase("appUpdate") || targetActivity.equalsIgnoreCase("appUpdate") || targetActivity.equalsIgnoreCase("update")) {
                holder.nLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_download));
            } else if (targetActivity.equalsIgnoreCase("popup") || targetActivity.equalsIgnoreCase("popups") || targetActivity.equalsIgnoreCase("popup")) {
                holder.nLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_notification));
            } else {
                // An unknown keyword removes the brand tint and keeps the plain icon.
                holder.nLogo.setColorFilter(null);
            }
        }
        // timeAgo holds epoch milliseconds as text, and Long.parseLong throws if it is null or not
        // numeric. SECOND_IN_MILLIS is the smallest unit shown, so a stamp 30000 ms before now
        // reads as "30 seconds ago".
        CharSequence ago = DateUtils.getRelativeTimeSpanString(Long.parseLong(timeAgo), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        holder.title.setText(title);
        holder.body.setText(body);
        holder.timeAgo.setText(ago);
        holder.time.setText(time);
        // The listener is replaced on every bind, so it always acts on the row bound most
        // recently.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DBHelper helper = new DBHelper(mContext);
                // viewed is the value captured at bind time. Until a fresh cursor is swapped in,
                // each click on a row that was unread repeats this update.
                if (viewed == 0) {
                    boolean updated = helper.updateTableValue(1, id);
                    if (updated) {
                        Log.e("updated", "TRUE");
                    } else {
                        Log.e("updated", "FALSE");
                    }
                }
                mCursor.getInt(mCursor.getColumnIndex("viewed"));
                // The card is recoloured directly because the bound cursor still holds the old
                // viewed value.
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.offwhite));
                //Open Screen Based on targetActivity
                if (targetActivity != null) {
                    if (targetActivity.equalsIgnoreCase("Promotion") || targetActivity.equalsIgnoreCase("Promotions") || targetActivity.equalsIgnoreCase("Promo")) {
                        // A promotion with no URL opens nothing.
                        if (promoURL == null || promoURL.isEmpty()) {
                            return;
                        }
                        // The cast requires an Activity context; any other Context throws
                        // ClassCastException here.
                        FragmentManager fragmentManager = ((Activity) mContext).getFragmentManager();
                        GeneralDialogFragment dialogFragment = GeneralDialogFragment.newInstance("Promo", "Promo", " ", promoURL);
                        dialogFragment.show(fragmentManager, "dialog");
                        dialogFragment.setCancelable(false);
                    } else if (targetActivity.equalsIgnoreCase("Survey") || targetActivity.equalsIgnoreCase("Surveys") || targetActivity.equalsIgnoreCase("feedback")) {
                        // A survey needs both the question data and the transaction id. Without
                        // either, only a toast is shown and the row is kept.
                        if (questions == null || questions.isEmpty() || transactionID == null || transactionID.isEmpty()) {
                            Toast.makeText(mContext, mContext.getText(R.string.surveyIsntReady), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The row is deleted before the Survey screen starts, so it is gone from
                        // the table even if the survey is left unfinished. The visible list keeps
                        // the card until a new cursor is swapped in.
                        DBHelper dbHelper = new DBHelper(mContext);
                        dbHelper.deleteNotification(id);
                        Intent i = new Intent(mContext, Survey.class)
                                .putExtra("topString", title)
                                .putExtra("Transaction_ID", transactionID)
                                .putExtra("Questions", questions)
                                .putExtra("id", id)
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mContext.startActivity(i);
                    } else if (targetActivity.equalsIgnoreCase("popup") || targetActivity.equalsIgnoreCase("popups") || targetActivity.equalsIgnoreCase("appupdate") || targetActivity.equalsIgnoreCase("appupdate") || targetActivity.equalsIgnoreCase("update")) {
                        // A popup with an empty title or body is not shown.
                        if (title == null || title.isEmpty() || body == null || body.isEmpty()) {
                            return;
                        }
                        // The keyword is passed on so ShowPopUp can decide whether to offer the
                        // update button.
                        ShowPopUp(targetActivity, title, body, id);
                    } else {
                        // Any other non-empty keyword gets a plain popup with only a close button.
                        if (title == null || title.isEmpty() || body == null || body.isEmpty()) {
                            return;
                        }
                        ShowPopUp("", title, body, id);
                    }
                }
            }
        });
    }

    /**
     * Shows a non-cancelable styled dialog. Only the "appupdate" and "update" types get an update
     * button, and that button deletes the notification before it opens the store listing. The
     * AlertDialog builder here is configured but never shown.
     */
    private void ShowPopUp(String popType, String mTitle, String mBody, int id) {
        // Without a context, no dialog is shown.
        if (mContext != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mTitle);
            builder.setIcon(R.drawable.ic_logo_primary);
            builder.setMessage(mBody);
            MaterialStyledDialog.Builder mBuilder = new MaterialStyledDialog.Builder(mContext);
            mBuilder.setTitle(mTitle);
            mBuilder.setDescription(mBody);
            mBuilder.withDialogAnimation(true);
            mBuilder.setCancelable(false);
            mBuilder.setStyle(Style.HEADER_WITH_TITLE);
            // popType must not be null. The callers pass either the row's keyword or an empty
            // string, and the empty string falls through to the close-only branch.
            if (popType.equalsIgnoreCase("appupdate") || popType.equalsIgnoreCase("update")) {
                String path = "https://play.google.com/store/apps/details?id=";
                mBuilder.setPositiveText(R.string.updatebtn_label);
                mBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        DBHelper dbHelper = new DBHelper(mContext);
                        // The row is deleted before the store is opened, so it is removed even if
                        // neither store intent can start.
                        dbHelper.deleteNotification(id);
                        String packageName = mContext.getPackageName();
                        Log.e("market://", "market://details?id=" + packageName);
                        Log.e("play.google.com", path + packageName);
                        try {
                            // The market scheme is tried first. If no app handles it, the same
                            // listing is opened over https; that second startActivity is not
                            // guarded.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException anfe) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(path + packageName)));
                        }
                    }
                });
                mBuilder.setNegativeText(R.string.cancel_label);
                mBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                });
            } else {
                mBuilder.setPositiveText(R.string.close);
                mBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                });
            }
            mBuilder.show();
        }
    }


    @Override
    public int getItemCount() {
        // Count is read live from the cursor, so it changes only when swapCursor installs a new
        // one.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Closes the old cursor before taking ownership of the new one. Callers must not use the old
     * cursor after the swap. Passing null empties the list.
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
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position, at the cost of one inflation per distinct position.
        return position;
    }

    public class NotificationsViewHolder extends RecyclerView.ViewHolder {
        public ImageView nLogo;
        public TextView title, body, time, timeAgo;
        public CardView cardView;

        /**
         * The views are looked up once per holder so that binding does not search the layout
         * again.
         */
        public NotificationsViewHolder(View itemView) {
            super(itemView);
            nLogo = itemView.findViewById(R.id.nLogo);
            title = itemView.findViewById(R.id.notificationTitle);
            body = itemView.findViewById(R.id.notifciationBody);
            time = itemView.findViewById(R.id.notificiationTime);
            timeAgo = itemView.findViewById(R.id.notificationTimeAgo);
            cardView = itemView.findViewById(R.id.notification_card);
        }
    }
}
