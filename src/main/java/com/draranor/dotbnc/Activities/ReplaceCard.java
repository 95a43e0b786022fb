/*
 * Replaces the card linked to the user's mobile number: the user types or scans a new card number,
 * and a GET request to the Config server asks for the replacement. The card number stored under
 * "CardNumber" in the "program_178" preferences is shown as the old card and sent along with the
 * new one and the stored "mobilenumber". On a "Done" response the new number is saved, the
 * "CARDNUMBERKEY" entry is removed and BaseDrawerActivity is brought forward; any other outcome
 * re-enables input for another try. Scanning goes through ZXing's IntentIntegrator, whose result
 * returns in onActivityResult and fills the input field.
 */
package com.draranor.dotbnc.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.draranor.dotbnc.BaseDrawerActivity;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.Config;
import com.draranor.dotbnc.Utils.InternetDetect;
import com.draranor.dotbnc.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplaceCard extends AppCompatActivity implements View.OnClickListener {

    TextView _btnRequest;
    EditText _cardnumberTV;
    ImageView _qrImg;
    /**
     * sp is the "program_178" preferences file that holds the card number and mobile number used
     * by this screen.
     */
    SharedPreferences dp,sp;

    ProgressDialog pd;
    LinearLayout linear_text_view,linear_text_view1;
    ImageView cardbigimg;
    TextView _nameTv, oldCardNumber, _cardnumber ;
    InternetDetect cd;
    boolean InternetConnected = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linkmycard_layout);
        _btnRequest = findViewById(R.id.linkcardbtn);
        _cardnumberTV = findViewById(R.id.linkcardnumber);
        _qrImg = this.findViewById(R.id.qrImg);
        linear_text_view = this.findViewById(R.id.linear_text_view);
        linear_text_view1 = this.findViewById(R.id.linear_text_view1);
        cardbigimg = this.findViewById(R.id.cardbigimg);

        _nameTv = findViewById(R.id.cardname);
        oldCardNumber = findViewById(R.id.oldCardNumber);
        _cardnumber = findViewById(R.id.cardnumber);
        cd = new InternetDetect(getApplicationContext());
        setTitle(getText(R.string.linkCard));
        pd = new ProgressDialog(this);
        // The dialog can't be cancelled by the user, so only the request callbacks dismiss it.
        pd.setCancelable(false);


        Toolbar toolbar = findViewById(R.id.toolbar);
        dp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sp = getApplicationContext().getSharedPreferences("program_178", MODE_PRIVATE);
        _btnRequest.setOnClickListener(this);
        _qrImg.setOnClickListener(this);
        // The field shows an empty string when no card number has been stored yet.
        oldCardNumber.setText(sp.getString("CardNumber",""));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        setTitle(getText(R.string.linkCard));
    }
    private void SetColors() {

        if(sp.getString("cardType","").toLowerCase().equals("gold")){
            cardbigimg.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_card_brand));
        }else if(sp.getString("cardType","").toLowerCase().equals("silver")){
            cardbigimg.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_card_brand));
        }else if(sp.getString("cardType","").toLowerCase().equals("green")){
            cardbigimg.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_card_brand));
        }else {
            cardbigimg.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_card_brand));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linkcardbtn:
                sendLinkRequest();
                break;

            case R.id.qrImg:
                ScanQR();
                break;
        }
    }


    private void sendLinkRequest() {
        cd = new InternetDetect(getApplicationContext());
        // Connectivity is checked on every send, before the length check, but it is only consulted
        // once the length passes.
        InternetConnected = cd.isConnectingToInternet();
        // The number must be exactly 13 characters: a 12- or 14-character entry puts an error on
        // the field, and no request is sent.
        if (_cardnumberTV.getText().toString().length() != 13) {

            _cardnumberTV.setError("Incomplete card number");

        } else {
            if (InternetConnected) {

                // Both controls are disabled so that no second request or edit can happen while
                // this one is pending; the failure and error paths re-enable them, and the success
                // path navigates away instead.
                _btnRequest.setEnabled(false);
                _cardnumberTV.setEnabled(false);
                // The query is appended directly after Config.getURL(), with the new number taken
                // from the field and the old one from sp.
                String URL = Config.getURL() + "opname=cardreplacement&mobnum=" + sp.getString("mobilenumber", "") + "&newcard=" + _cardnumberTV.getText().toString() + "&oldcard=" + sp.getString("CardNumber","");
                Log.d("Forget URL IS : ", URL);
                pd.setMessage(getText(R.string.link_myCard_now_request));
                pd.show();

                StringRequest stringRequest = new StringRequest(Request.Method.GET, URL
                        , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The body must be a JSON object with a string "Response"; a missing
                            // key or unparsable text throws and lands in the catch branch.
                            String tag = jsonObject.getString("Response");

                            if (tag.equals("Done")) {
                                // The new card number is written to "program_178", and the stale QR
                                // "CARDNUMBERKEY" is removed from that same file.
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("CardNumber", _cardnumberTV.getText().toString());
                                editor.remove("CARDNUMBERKEY");
                                editor.apply();

                                // With FLAG_ACTIVITY_CLEAR_TOP, if BaseDrawerActivity is already
                                // in the task, the activities above it, this one included, are
                                // cleared.
                                startActivity(new Intent(ReplaceCard.this, BaseDrawerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                // "Value" is read only after the preferences are written and
                                // navigation has started, so if it is missing the catch branch
                                // reports a server error even though the replacement was saved.
                                String msg = jsonObject.getString("Value");

                                Toast.makeText(getApplicationContext(), msg + " ", Toast.LENGTH_LONG).show();
                                pd.dismiss();
                            } else {
                                String msg = jsonObject.getString("Value");
                                pd.dismiss();
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                _btnRequest.setEnabled(true);
                                _cardnumberTV.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            _btnRequest.setEnabled(true);
                            _cardnumberTV.setEnabled(true);
                            Toast.makeText(getApplicationContext(), "Server Error, Try Again!", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pd.dismiss();
                        _btnRequest.setEnabled(true);
                        _cardnumberTV.setEnabled(true);
                        Toast.makeText(getApplicationContext(), "TRY AGAIN!", Toast.LENGTH_LONG).show();
                    }
                });

                // With zero retries, a failure reaches onErrorResponse once and is not re-sent.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The request goes onto the app-wide Volley queue, which delivers the callbacks on
                // the main thread, so they can touch views directly.
                AppController.getInstance().addToRequestQueue(stringRequest);

            } else {Toast.makeText(getApplicationContext(), "Internet Required!", Toast.LENGTH_SHORT).show();}
        }

    }


    /**
     * The scan accepts every barcode format, uses camera 0 with no beep and no saved barcode
     * image, and returns its result through onActivityResult.
     */
    private void ScanQR() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(false);
        integrator.initiateScan();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // parseActivityResult returns null for results that don't come from the scanner, so those
        // are passed on to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Null contents means the user left the scanner without reading a code.
            if (result.getContents() == null) {
                Toast.makeText(getApplicationContext(), "Scan Cancelled!", Toast.LENGTH_SHORT).show();
            }else {
                _cardnumberTV.setText("");
                // The scanned text goes into the field as it is; its 13-character length is only
                // checked when the user sends.
                _cardnumberTV.setText(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }



}
