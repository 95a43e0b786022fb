/*
 * Binds a list of Transaction records to cards inflated from myactivity_layout in a RecyclerView.
 * Each bind writes the title, branch and date, and picks a points sign and type icon from the
 * transaction type. It also attaches a click that opens a GeneralDialogFragment with the
 * transaction's details, and animates the card according to scroll direction. Besides the held
 * list, the only mutable state is previous_position, the last bound index, which every bind reads
 * and then overwrites.
 */
package com.draranor.dotbnc.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draranor.dotbnc.Model.Transaction;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.AnimationUtil;
import com.draranor.dotbnc.Utils.GeneralDialogFragment;

import java.util.List;

public class TransactionAdapterRecycler extends RecyclerView.Adapter<TransactionAdapterRecycler.ViewHolder> {

    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly, so changes to it need
     * a matching notify call on the adapter.
     */
    private List<Transaction> transactions;
    /**
     * Index of the most recently bound row, starting at 0, compared against the next bound
     * position to tell scroll direction.
     */
    int previous_position = 0;

    /**
     * Must be an Activity, because the click handler casts it to get a FragmentManager.
     */
    private Context mcontext;

    public TransactionAdapterRecycler(List<Transaction> transaction, Context context) {
        this.transactions = transaction;
        this.mcontext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.myactivity_layout, parent, false);
        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Transaction transaction = transactions.get(position);
        String txt_partnerName = transaction.gettitle();
        holder._partnerNameTV.setText(txt_partnerName);
        String txt_partnerBranch = transaction.getbranchTitle();
        holder._partnerLocation.setText(txt_partnerBranch);
        String txt_transDate = transaction.getdate();
        holder._transDate.setText(txt_transDate);

        String transTyp = transaction.getType();
        String pts = transaction.getPoints();

        // The type is lowercased before matching, so "Redeem" and "REDEEM" both take this branch;
        // only redeem and earn write the points text.
        if (transTyp.toLowerCase().equals("redeem")) {
            holder._pts.setText(" - " + pts);
            holder._typImg.setBackgroundResource(R.drawable.ic_redeemed);

        } else if (transTyp.toLowerCase().equals("earn")) {
            holder._pts.setText(" + " + pts);
            holder._typImg.setBackgroundResource(R.drawable.ic_earned);
        } else if (transTyp.toLowerCase().equals("cancel")) {
            // cancel and any unrecognised type change only the icon.
            holder._typImg.setBackgroundResource(R.drawable.ic_canceled);
        } else {
            holder._typImg.setBackgroundResource(R.drawable.ic_transaction);
        }

        holder._imgView.setBackgroundResource(R.drawable.ic_logo_circle);
        holder._card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-Activity context passed to the constructor makes this cast throw
                // ClassCastException.
                FragmentManager fm = ((Activity) mcontext).getFragmentManager();
                // The first argument is the same "transDetails" string used as the fragment tag
                // below; the rest pass branch, title, type, points, amount, transaction id,
                // invoice and date in that order.
                GeneralDialogFragment alertDialog = GeneralDialogFragment.newInstance("transDetails",
                        transaction.getbranchTitle(), transaction.gettitle(),
                        transaction.getType(),  transaction.getPoints(), transaction.getAmount(),transaction.gettransactionid(),transaction.getinvoice(),transaction.getdate());
                alertDialog.show(fm, "transDetails");
                alertDialog.setCancelable(true);
            }
        });

        // Example: binding position 7 after 6 passes true, binding 5 after 6 passes false, and an
        // equal position also passes false.
        if (position > previous_position) {
            AnimationUtil.animateY(holder,true);
        } else {
            AnimationUtil.animateY(holder,false);
        }
        previous_position = position;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so binds reuse them without further
     * findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CardView _card;
        private RelativeLayout _rel;
        private TextView _partnerNameTV, _partnerLocation, _transDate, _transactionID, _amount, _pts;
        private ImageView _imgView;
        private ImageView _typImg;

        public ViewHolder(View itemView) {
            super(itemView);
            _card = itemView.findViewById(R.id.myactivity_card);
            _rel = itemView.findViewById(R.id.layout);
            _partnerNameTV = itemView.findViewById(R.id.brand);
            _partnerLocation = itemView.findViewById(R.id.branchTitle);
            _transDate = itemView.findViewById(R.id.date);
            _transactionID = itemView.findViewById(R.id.amount);
            _amount = itemView.findViewById(R.id.amount);
            _pts = itemView.findViewById(R.id.pts);
            _imgView = itemView.findViewById(R.id.brandlogo);
            _typImg = itemView.findViewById(R.id.typImg);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the position itself, so each row reports its own view type.
        return position;
    }

}
