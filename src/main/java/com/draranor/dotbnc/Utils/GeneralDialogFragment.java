/*
 * Three newInstance overloads store their values in the argument Bundle, one set per layout.
 * onCreateView dispatches on "type", and any type not matched, including "Promo", falls through to
 * PromoView. The dialog never dismisses itself: each button only calls the host activity, which is
 * taken in onAttach. onStart widens the window to full width.
 */
package com.draranor.dotbnc.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draranor.dotbnc.R;

/**
 * One dialog for four uses, picked by "type": the sign-up terms ("SignUp"), a promotion page
 * ("Promo"), a transaction's details ("transDetails") and a coupon ("coupon"). Its buttons report
 * to the host activity, which must implement OnDialogFragmentClickListener.
 */
public class GeneralDialogFragment extends DialogFragment {

    private OnDialogFragmentClickListener listener;
    /**
     * The coupon's row views in the list; kept outside the arguments, so they are lost if the
     * dialog is re-created.
     */
    private RelativeLayout rowLayout;
    /**
     * Like rowLayout, this is set only by the coupon factory and is null for the other types.
     */
    private ImageView usedIcon;

    public interface OnDialogFragmentClickListener {
        void onOkClicked(GeneralDialogFragment dialog);

        void onCancelClicked(GeneralDialogFragment dialog);

        void onClosedClicked(GeneralDialogFragment dialog);

        void onRedeemClicked(GeneralDialogFragment dialog, String title, int id, Button redeemButton);
    }

    /**
     * Used for "SignUp" and "Promo". "title" and "message" are shown only by TermsView, while
     * "url" is loaded by both views.
     */
    public static GeneralDialogFragment newInstance(String type, String title, String message, String url) {
        GeneralDialogFragment frag = new GeneralDialogFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("url", url);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Used for "transDetails". Every value is already a string and is shown exactly as passed.
     */
    public static GeneralDialogFragment newInstance(String type, String branchTitle, String title, String transType,
                                                    String points, String amount, String transactionId,
                                                    String invoice, String date) {
        GeneralDialogFragment frag = new GeneralDialogFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("branchTitle", branchTitle);
        args.putString("title", title);
        args.putString("transType", transType);
        args.putString("points", points);
        args.putString("amount", amount);
        args.putString("transactionId", transactionId);
        args.putString("invoice", invoice);
        args.putString("date", date);
        frag.setArguments(args);
        return frag;
    }

    /**
     * The coupon data goes into the Bundle, but the two row views are assigned directly to the
     * instance because a Bundle cannot hold views.
     */
    public static GeneralDialogFragment newInstance(int id, String type, String title, String body, String body2,
                                                    String timeAgo, String expired, String couponType, String usedOn,
                                                    String url, String imgUrl, boolean noImage,
                                                    RelativeLayout rowLayout, ImageView usedIcon) {
        GeneralDialogFragment frag = new GeneralDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("type", type);
        args.putString("title", title);
        args.putString("body", body);
        args.putString("body2", body2);
        args.putString("timeAgo", timeAgo);
        args.putString("expired", expired);
        args.putString("couponType", couponType);
        args.putString("usedOn", usedOn);
        args.putString("url", url);
        args.putString("imgUrl", imgUrl);
        args.putBoolean("noImage", noImage);
        frag.setArguments(args);
        frag.rowLayout = rowLayout;
        frag.usedIcon = usedIcon;
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement the
        // interface.
        listener = (OnDialogFragmentClickListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Android requires window features to be requested before content is added; the layout
        // comes later, from onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog has started, so the size is set here: full screen
        // width, with height fitting the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String type = args.getString("type");
        // Checks run in this order; any type that matches none of them falls through to the
        // promotion view.
        if (type.equals("SignUp")) {
            return TermsView(inflater, container, args);
        } else if (type.equals("transDetails")) {
            return TransactionView(inflater, container, args);
        } else if (type.equals("coupon")) {
            return CouponView(inflater, container, args);
        } else {
            return PromoView(inflater, container, args);
        }
    }

    private View TermsView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View v = inflater.inflate(R.layout.dialog_general_terms, container, false);
        ((TextView) v.findViewById(R.id.dialog_title)).setText(args.getString("title"));
        ((TextView) v.findViewById(R.id.dialog_message)).setText(args.getString("message"));
        LoadPage((WebView) v.findViewById(R.id.dialog_webview), args.getString("url"));

        v.findViewById(R.id.dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOkClicked(GeneralDialogFragment.this);
            }
        });
        v.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancelClicked(GeneralDialogFragment.this);
            }
        });
        return v;
    }

    /**
     * The promotion view has no ok or cancel buttons; only the close button reports back.
     */
    private View PromoView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View v = inflater.inflate(R.layout.dialog_general_promo, container, false);
        LoadPage((WebView) v.findViewById(R.id.dialog_webview), args.getString("url"));
        SetCloseButton(v);
        return v;
    }

    private View TransactionView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View v = inflater.inflate(R.layout.dialog_general_transaction, container, false);
        ((TextView) v.findViewById(R.id.trans_title)).setText(args.getString("title"));
        ((TextView) v.findViewById(R.id.trans_branch)).setText(args.getString("branchTitle"));
        ((TextView) v.findViewById(R.id.trans_type)).setText(args.getString("transType"));
        ((TextView) v.findViewById(R.id.trans_points)).setText(args.getString("points"));
        ((TextView) v.findViewById(R.id.trans_amount)).setText(args.getString("amount"));
        ((TextView) v.findViewById(R.id.trans_id)).setText(args.getString("transactionId"));
        ((TextView) v.findViewById(R.id.trans_invoice)).setText(args.getString("invoice"));
        ((TextView) v.findViewById(R.id.trans_date)).setText(args.getString("date"));
        SetCloseButton(v);
        return v;
    }

    private View CouponView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View v = inflater.inflate(R.layout.dialog_general_coupon, container, false);
        final String title = args.getString("title");
        final int id = args.getInt("id");
        String imgUrl = args.getString("imgUrl");
        boolean noImage = args.getBoolean("noImage");

        ((TextView) v.findViewById(R.id.coupon_title)).setText(title);
        ((TextView) v.findViewById(R.id.coupon_body)).setText(args.getString("body"));
        ((TextView) v.findViewById(R.id.coupon_body2)).setText(args.getString("body2"));
        ((TextView) v.findViewById(R.id.coupon_timeago)).setText(args.getString("timeAgo"));
        ((TextView) v.findViewById(R.id.coupon_expired)).setText(args.getString("expired"));
        ((TextView) v.findViewById(R.id.coupon_type)).setText(args.getString("couponType"));
        ((TextView) v.findViewById(R.id.coupon_usedon)).setText(args.getString("usedOn"));

        ImageView image = v.findViewById(R.id.coupon_image);
        // A null or empty image URL hides the image view. Otherwise Glide shows the loading
        // drawable until the image arrives, and the logo if loading fails.
        if (imgUrl != null && imgUrl.length() > 0) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ic_loading)
                    .error(R.drawable.ic_logo_primary);
            Glide.with(getActivity())
                    .load(imgUrl)
                    .apply(options)
                    .into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        final Button redeem = v.findViewById(R.id.dialog_redeem_btn);
        // Only an image coupon that has no used time ("-") can still be redeemed.
        if (!noImage && "-".equals(args.getString("usedOn"))) {
            redeem.setVisibility(View.VISIBLE);
        } else {
            redeem.setVisibility(View.GONE);
        }
        // The click listener is attached even when the button is hidden; a GONE button receives no
        // clicks.
        redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host receives the button so it can update it. The list row is then greyed
                // and its used icon shown straight away, without waiting for any result from the
                // host.
                listener.onRedeemClicked(GeneralDialogFragment.this, title, id, redeem);
                int grey = ContextCompat.getColor(getActivity(), R.color.grey);
                usedIcon.setVisibility(View.VISIBLE);
                usedIcon.setColorFilter(grey);
                rowLayout.setBackgroundColor(grey);
            }
        });
        SetCloseButton(v);
        return v;
    }

    /**
     * Closing is reported to the host, which decides whether to dismiss, since this class never
     * calls dismiss itself.
     */
    private void SetCloseButton(View v) {
        v.findViewById(R.id.dialog_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClosedClicked(GeneralDialogFragment.this);
            }
        });
    }

    private void LoadPage(WebView webView, String url) {
        // A plain WebViewClient keeps followed links inside this WebView. JavaScript is enabled,
        // but DOM storage is not.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }
}
