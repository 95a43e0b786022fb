/*
 * Shows the user's card screen: the card number, a QR image stored as Base64 in preferences, and a
 * PIN that can be revealed, hidden and changed. onViewCreated binds the views and calls setCard to
 * fill in the card and attach the PIN buttons. It then calls RefreshPIN, which fetches the PIN
 * with Volley and caches it under VerifyPin in the program_178 preferences. The reveal button
 * reads only that cached value, so a real PIN appears only after a fetch or a change has stored
 * one. Changing the PIN opens a dialog that posts the old and new PINs, and a Done reply
 * overwrites the cache.
 */
package com.draranor.dotbnc.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.dotbnc.Activities.ReplaceCard;
import com.draranor.dotbnc.Activities.TermsAboutPP;
import com.draranor.dotbnc.BaseDrawerActivity;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.CodesGenerators;
import com.draranor.dotbnc.Utils.Config;
import com.draranor.dotbnc.Utils.InternetDetect;
import com.draranor.dotbnc.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MyCard extends Fragment implements View.OnClickListener {

    ImageView cardimg, myqr;
    TextView CardNo, barcodeTV, replaceCard, pinTV, showBenefitsTV;
    /**
     * Editor for sp, created in onViewCreated; the handlers below write through fresh sp.edit()
     * calls instead of this one.
     */
    static SharedPreferences.Editor edit;
    /**
     * sp is the program_178 store holding the card number, QR data, mobile number and cached PIN;
     * dp is the default store, which is loaded but not read in this class.
     */
    SharedPreferences sp, dp;
    Button changePin, togglePinBtn;
    InternetDetect cd;
    /**
     * A single dialog shared by both requests; the PIN change handler replaces its message before
     * showing it.
     */
    ProgressDialog pd;
    /**
     * Built once in onViewCreated from the stored card number, and read by RefreshPIN.
     */
    String getPINURL;
    /**
     * Set when the fragment's arguments say it was opened from the dashboard.
     */
    boolean showBackButton = false;

    public MyCard() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View account = inflater.inflate(R.layout.mycard_layout, container, false);

        return account;
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        cardimg = root.findViewById(R.id.cardimg);
        myqr = root.findViewById(R.id.barcode);
        CardNo = root.findViewById(R.id.cardNoTV);
        replaceCard = root.findViewById(R.id.replaceCard);
        showBenefitsTV = root.findViewById(R.id.showBenefitsTV);
        changePin = root.findViewById(R.id.editPinBtn);
        togglePinBtn = root.findViewById(R.id.togglePinBtn);
        pinTV = root.findViewById(R.id.pinTV);
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Generating QR Code now...");
        pd.setCancelable(false);
        // Masked placeholder. The toggle handler compares the text against this exact string to
        // choose between revealing and hiding.
        pinTV.setText("* * * *");

        cd = new InternetDetect(getContext());
        dp = PreferenceManager
                .getDefaultSharedPreferences(getActivity().getApplicationContext());

        sp = getActivity().getApplicationContext().getSharedPreferences(
                "program_178", Context.MODE_PRIVATE);
        edit = sp.edit();

        getActivity().setTitle(getText(R.string.My_Card));
        // Runs after every view above is bound, because setCard writes to them and attaches their
        // click listeners.
        setCard();

        String CardNumber = sp.getString(
                "CardNumber", null);
        sp.getString(
                "mobilenumber", null);

        // getPINURL must be assigned before RefreshPIN runs. A null card number is concatenated as
        // the text "null".
        getPINURL = Config.getURL() + "opname=getcustomerpin&cardno=" + CardNumber;
        RefreshPIN();
        String cardDashed = sp.getString(
                "CardNumber", null);
        try {
            // Groups the number in fours with single spaces, so "1234567890123456" becomes "1234
            // 5678 9012 3456". A value shorter than 12 characters throws, and the raw value is
            // shown instead.
            cardDashed = cardDashed.substring(0, 4) + " " + cardDashed.substring(4, 8)
                    + " " +
                    cardDashed.substring(8, 12) + " " + cardDashed.substring(12, cardDashed.length());
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            e.printStackTrace();
        }
        // Replaces the double-spaced text that setCard wrote, so this single-spaced form is what
        // stays on screen.
        CardNo.setText(cardDashed);


        showBenefitsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), TermsAboutPP.class).putExtra("target","benefits"));
            }
        });
        // Only a "from" argument equal to "dash", in any letter case, turns on the drawer
        // activity's back button.
        Bundle bundle=getArguments();
        if(bundle!=null){
             if(bundle.containsKey("from") && bundle.getString("from").equalsIgnoreCase("dash")){
                 showBackButton=true;
                 ((BaseDrawerActivity)getActivity()).ShowBackButton(true);
             }
        }


    }

    /**
     * Fetches the PIN only when a connection is detected, and never prompts the user. The result
     * reaches the screen only through the VerifyPin preference, which the reveal button reads
     * later.
     */
    private void RefreshPIN() {
        if (cd.isConnectingToInternet()) {
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    getPINURL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        // The response carries the card PIN, so its content is not logged
                        Log.d("JSON RESPONSE :: ", "received ");

                        JSONObject json = new JSONObject(response);

                        // Only a "Done" reply updates the cache; any other reply leaves the
                        // previous PIN in place.
                        if (json.getString("Response").equals("Done")) {
                            sp.edit().putString("VerifyPin", json.getString("Value")).apply();

                        }
                    } catch (JSONException e) {

                        e.printStackTrace();

                    }

                    pd.hide();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Error Response :: ", error.getMessage() + " ");

                }
            });
            // Zero retries, so a failed fetch is not resent; the next attempt happens only when
            // the view is created again.
            strReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding String request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        }
    }

    /**
     * The QR image and number are filled in only when the QR data is stored. The listeners are
     * attached in every case.
     */
    private void setCard() {
        if (sp.contains("CARDNUMBERKEY")) {
            String b64qr = sp.getString(
                    "CARDNUMBERKEY", null);
            String cardNumber = sp.getString(
                    "CardNumber", null);
            // The QR image is not generated here but decoded from the Base64 text saved under
            // CARDNUMBERKEY.
            Bitmap myQR = new CodesGenerators(getActivity()).decodeBase64(b64qr);
            myqr.setImageBitmap(myQR);
            try {
                // Groups the number in fours with two spaces each; onViewCreated then overwrites
                // this with its single-spaced form.
                cardNumber = cardNumber.substring(0, 4) + "  " + cardNumber.substring(4, 8)
                        + "  " +
                        cardNumber.substring(8, 12) + "  " + cardNumber.substring(12, cardNumber.length());
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                e.printStackTrace();
            }
            CardNo.setText(cardNumber);
        }
        replaceCard.setOnClickListener(this);
        togglePinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decision rests only on the displayed text. After a successful change the
                // text is the "your PIN is" message, so the next tap takes the hide branch.
                if (pinTV.getText().toString().equals("* * * *")) {
                    // With no cached PIN the default "****" becomes "* * * *", which matches the
                    // placeholder, so the next tap takes the reveal branch again.
                    String pin = sp.getString("VerifyPin", "****");
                    changePin.setVisibility(View.VISIBLE);
                    togglePinBtn.setText(getText(R.string.hidemyPin));
                    try {
                        // Spaces out the first four characters, so "4821" becomes "4 8 2 1". A PIN
                        // shorter than four characters throws and is shown unspaced.
                        pin = pin.substring(0, 1) + " " + pin.substring(1, 2) + " " + pin.substring(2, 3) + " " + pin.substring(3, 4);
                    } catch (IndexOutOfBoundsException | NullPointerException e) {
                        e.printStackTrace();
                    }

                    pinTV.setText(pin);
                } else {
                    changePin.setVisibility(View.GONE);
                    togglePinBtn.setText(getText(R.string.showPin));
                    pinTV.setText("* * * *");
                }
            }
        });
        changePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked here before the dialog opens and again when Update is
                // pressed, since the connection can drop while the dialog is open.
                if(cd.isConnectingToInternet()) {

                    final Dialog pinDialog = new Dialog(getContext());
                    pinDialog.setContentView(R.layout.mobile_dialog);
                    pinDialog.setTitle(getString(R.string.updatePin));
                    final TextView pinInput = pinDialog.findViewById(R.id.pin_input);

                    Button update = pinDialog.findViewById(R.id.verifybtn);
                    Button cancel = pinDialog.findViewById(R.id.cancelbtn);

                    update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(cd.isConnectingToInternet()) {

                                // Needs exactly four characters that do not start with 0. The
                                // pattern matches any text whose first character is 0, so "0123"
                                // and "0000" are refused while "1000" is accepted.
                                if (!TextUtils.isEmpty(pinInput.getText().toString())
                                        && (pinInput.getText().length() == 4) && !pinInput.getText().toString().equals("0000") && !pinInput.getText().toString().matches("(0|00|000).*")) {
                                    final String oldPin = sp.getString(
                                            "VerifyPin", null);
                                    String mob = sp.getString(
                                            "mobilenumber", null);

                                    final String newPin = pinInput.getText().toString();
                                    // The mobile number travels in the query string; the PINs go
                                    // in the form body from getParams.
                                    String url = Config.getURL() + "opname=changepin&mobnum=" + mob;
                                    // Both PINs go in the request body, and only the base is logged
                                    Log.d("UpdatePin URL ", Config.getURL() + " ");
                                    pd.setMessage(getString(R.string.sendingUpdateRequest));
                                    pd.setCancelable(false);
                                    pd.show();
                                    StringRequest strReq = new StringRequest(Request.Method.POST,
                                            url, new Response.Listener<String>() {

                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                Log.d("JSON RESPONSE :: ", response + " ");

                                                JSONObject json = new JSONObject(response);

                                                if (json.getString("Response").equals("Done")) {
                                                    // Stores the new PIN with commit, which writes
                                                    // synchronously, before the label reads it back on
                                                    // the next line. The text comes from the dialog's
                                                    // input view, which keeps its text after the dialog
                                                    // is dismissed.
                                                    sp.edit().putString("VerifyPin", pinInput.getText().toString()).commit();
                                                    pinTV.setText(pinTV.getContext().getText(R.string.YourCardPinIs) + " " + sp.getString("VerifyPin", "****"));
                                                } else {
                                                    // On failure the server's Value text is shown as the
                                                    // reason.
                                                    Toast.makeText(pinTV.getContext(),
                                                            pinTV.getContext().getString(R.string.failedLabel) + "! " + json.getString("Value"),
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            } catch (JSONException e) {

                                                // A reply that is not valid JSON or lacks Response
                                                // or Value ends up here.
                                                e.printStackTrace();
                                                Toast.makeText(pinTV.getContext(),
                                                        pinTV.getContext().getString(R.string.failedLabel) + "! " + pinTV.getContext().getString(R.string.unkownError),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }

                                            pd.hide();
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Network or HTTP errors land here; the progress
                                            // dialog is hidden on this path as on the success
                                            // path.
                                            Log.d("Error Response :: ", error.getMessage() + " ");
                                            Toast.makeText(pinTV.getContext(),
                                                    pinTV.getContext().getString(R.string.failedLabel) + "! " + pinTV.getContext().getString(R.string.unkownError),
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                            pd.hide();
                                        }
                                    }) {
                                        @Override
                                        protected Map<String, String> getParams() {
                                            // Volley sends this map as the POST form body.
                                            Map<String, String> params = new HashMap<>();
                                            params.put("NewPIN", newPin);
                                            // String.valueOf turns a missing old PIN into the text
                                            // "null".
                                            params.put("oldpin", String.valueOf(oldPin));
                                            return params;
                                        }
                                    };
                                    // Zero retries, so a PIN change is sent at most once per
                                    // press.
                                    strReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                    AppController.getInstance().addToRequestQueue(strReq);

                                } else {
                                    Toast.makeText(getContext(), getString(R.string.enterfourdigits), Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(getContext(), getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
                            }
                            // Dismisses the dialog on every path, including invalid input, right
                            // after the request is queued and before the reply arrives.
                            pinDialog.dismiss();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            pinDialog.dismiss();
                        }
                    });


                    pinDialog.show();
                }else{
                    Toast.makeText(getContext(),getString(R.string.noInternetConnection),Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Chooses the card image and number background from the stored cardType, compared in lower
     * case. A missing type reads as empty and takes the else branch, which sets the same drawable
     * and color.
     */
    private void SetColors() {
        if (sp.getString("cardType", "").toLowerCase().equals("pink")) {
            cardimg.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_card_brand));
            CardNo.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.BrandColor));

        } else {
            cardimg.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_card_brand));
            CardNo.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.BrandColor));
        }


    }

    @Override
    public void onClick(View v) {
        // Only replaceCard registers this fragment as its listener, so the clicked view is not
        // checked.
        getActivity().startActivity(new Intent(getActivity(), ReplaceCard.class));
    }
}
