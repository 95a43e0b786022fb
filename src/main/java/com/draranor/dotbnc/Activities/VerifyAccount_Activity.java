/*
 * Verifies a pending mobile number with a four-digit PIN already stored in the "program_178"
 * preferences together with the pending number and card number. onCreate asks the server to send
 * the code and starts a 60-second countdown whose end reveals the resend button; each successful
 * send restarts the countdown. Typing four digits, or pressing verify with four digits, compares
 * them with the stored PIN locally, and only a match calls VerifyNow. VerifyNow calls the
 * activatepin operation and, on a "Done" reply, promotes the pending number to the active one,
 * stores a true flag under the ProgramID key and restarts at the drawer screen.
 */
package com.draranor.dotbnc.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.dotbnc.BaseDrawerActivity;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.Config;
import com.draranor.dotbnc.Utils.ConnectionDetector;
import com.draranor.dotbnc.Utils.InternetDetect;
import com.draranor.dotbnc.app.AppController;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAccount_Activity extends AppCompatActivity implements View.OnClickListener {
    String pin;
    SharedPreferences sp, dp;
    SharedPreferences.Editor edit;
    String Mobnumber = null, cardnumber;
    Button btnverify, btnresend;
    Intent intent;
    EditText pinText;
    TextView countdownTV;
    ProgressDialog pd;
    CountDownTimer timer;
    /**
     * Built with the activity at field initialisation; the resend branch of onClick replaces it
     * with one built from the application context before each check.
     */
    InternetDetect cd = new InternetDetect(this);
    boolean InternetConnected = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verifyaccount_layout);
        intent = getIntent();
        pinText = findViewById(R.id.verification_code_ET);
        btnresend = findViewById(R.id.resendbtn);
        btnverify = findViewById(R.id.verifybtn);
        btnresend.setEnabled(false);
        btnresend.setVisibility(View.GONE);
        countdownTV = findViewById(R.id.countdownTV);
        pinText.addTextChangedListener(pinWatcher);
        dp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sp = getApplicationContext().getSharedPreferences("program_178", MODE_PRIVATE);
        edit = sp.edit();
        pd = new ProgressDialog(this);
        // pin is read once here, so a PIN changed in preferences after onCreate is not seen by the
        // comparisons below.
        pin = sp.getString("VerifyPin", "");
        Mobnumber = sp.getString("tmobilenumber", "");
        cardnumber = sp.getString("CardNumber", "");
        btnverify.setOnClickListener(this);
        btnresend.setOnClickListener(this);
        // TimerCheck runs right away rather than waiting for the send reply, so the resend button
        // stays hidden for a minute even if this first request fails.
        SendCode();
        TimerCheck();
    }


    private void VerifyNow() {
        if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
            pd.setMessage(getText(R.string.verifyingnow));
            pd.show();

            // The PIN sent is the one in the text field, which both callers have already matched
            // against the stored PIN.
            String activateURL = Config.getURL() + "opname=activatepin&mobnum=" + Mobnumber + "&pin=" + pinText.getText();
            StringRequest req = new StringRequest(Request.Method.GET, activateURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (pd != null && pd.isShowing())
                            pd.hide();
                        JSONObject jObj = new JSONObject(response);
                        String message = jObj.getString("Value");
                        Log.d("ACTIVATION message : ", message);
                        // Any Response other than "Done" shows the server's Value text and returns
                        // before any preference is written, leaving the user on this screen.
                        if (!jObj.getString("Response").equals("Done")) {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Copies the pending number to "mobilenumber", which the survey screen
                        // reads; writes the true flag under the ProgramID key from the default
                        // preferences into both stores; and commits synchronously before the next
                        // screen starts.
                        edit.putString("mobilenumber", sp.getString("tmobilenumber", ""));
                        edit.putBoolean(dp.getString("ProgramID", ""), true);
                        edit.putString("guest", "no");
                        edit.commit();
                        dp.edit().putBoolean(dp.getString("ProgramID", ""), true).apply();

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(VerifyAccount_Activity.this, BaseDrawerActivity.class);
                        // CLEAR_TASK with NEW_TASK removes this and earlier screens from the task,
                        // so back from the drawer screen does not return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } catch (JSONException e) {
                        if (pd != null && pd.isShowing())
                            pd.hide();
                        Toast.makeText(getApplicationContext(), e.getMessage() + " ", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {

                    if (pd != null && pd.isShowing())
                        pd.hide();
                    AlertDialog.Builder adb = new AlertDialog.Builder(VerifyAccount_Activity.this);
                    adb.setTitle(R.string.failedLabel);
                    adb.setMessage(R.string.serverError);
                    adb.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    adb.show();
                }
            });
            // A max-retries value of 0 means Volley makes a single attempt, so a failure goes
            // straight to the error dialog.
            req.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(req);
        } else {
            Toast.makeText(getApplicationContext(), getText(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
        }
    }

    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable pinText) {
            // Acts only at exactly four characters. The comparison is numeric, so a typed 0042
            // matches a stored 42 here, whereas the verify button's string comparison would reject
            // it.
            if (pinText.length() == 4) {
                if (Integer.parseInt(pinText.toString()) == Integer.parseInt(pin)) {
                    VerifyNow();
                } else {
                    AlertDialog.Builder adb = new AlertDialog.Builder(VerifyAccount_Activity.this);
                    adb.setTitle(R.string.failedLabel);
                    adb.setMessage(R.string.invalidPin);
                    adb.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // The dialog is skipped if the activity is finishing, since showing a dialog
                    // for a closing window can fail with a BadTokenException.
                    if (!isFinishing()) {
                        adb.show();
                    }
                }
            }
        }
    };

    private void SendCode() {

        pd.setMessage(getText(R.string.sendingpinnow));
        pd.show();

        // Unlike VerifyNow, this does not check connectivity itself; the resend button checks
        // first, while the call from onCreate sends regardless.
        String resendURL = Config.getURL() + "opname=resendpinverification&mobnum=" + Mobnumber + "&cardno=" + cardnumber;
        StringRequest req = new StringRequest(Request.Method.GET, resendURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (pd != null && pd.isShowing())
                        pd.hide();
                    JSONObject jObj = new JSONObject(response);
                    // Both outcomes show the server's Value and restart the countdown with the
                    // resend button hidden; only a reply that is not valid JSON or lacks the
                    // Response or Value key, or a network error, leaves the button and timer as
                    // they were.
                    if (jObj.getString("Response").equals("Done")) {
                        String message = jObj.getString("Value");

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        btnresend.setEnabled(false);
                        btnresend.setFocusable(false);
                        btnresend.setVisibility(View.GONE);
                        TimerCheck();
                    } else {
                        String message = jObj.getString("Value");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        btnresend.setEnabled(false);
                        btnresend.setFocusable(false);
                        btnresend.setVisibility(View.GONE);
                        TimerCheck();
                    }
                } catch (JSONException e) {
                    if (pd != null && pd.isShowing())
                        pd.hide();
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getText(R.string.tryagain) + " ", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (pd != null && pd.isShowing())
                    pd.hide();
                Toast.makeText(getApplicationContext(), getText(R.string.tryagain) + " ", Toast.LENGTH_LONG).show();
            }
        });

        req.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(req);
    }

    private void TimerCheck() {

        // Cancelling any running countdown first keeps a single timer alive, so a resend does not
        // leave an older timer able to re-show the button early.
        if (timer != null) timer.cancel();
        // Counts 60000 ms down in 1000 ms ticks, rendering the remaining time as minutes and
        // seconds after the label.
        timer = new CountDownTimer(60000, 1000) {
            @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
            public void onTick(long millisUntilFinished) {

                countdownTV.setText(getText(R.string.resendin) + " " + new SimpleDateFormat("mm:ss").format(new Date(millisUntilFinished)));
            }

            // Only the end of the countdown makes the resend button usable again.
            public void onFinish() {
                countdownTV.setText(getText(R.string.resendnow));
                btnresend.setEnabled(true);
                btnresend.setFocusable(true);
                btnresend.setVisibility(View.VISIBLE);
            }

        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resendbtn:
                cd = new InternetDetect(getApplicationContext());
                InternetConnected = cd.isConnectingToInternet();
                if (InternetConnected) {
                    SendCode();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.noInternetConnection, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.verifybtn:
                // The verify button compares strings exactly and shows the Verifying dialog, which
                // VerifyNow then shows again with its own message.
                if (pinText.getText().length() == 4) {
                    if (pinText.getText().toString().equals(pin)) {
                        pd.setMessage(getText(R.string.Verifying));
                        pd.show();
                        VerifyNow();
                    } else {
                        // On a mismatch, a two-second timer keeps the progress dialog showing
                        // before cancelling it and showing the failure dialog; no request is made
                        // for a wrong PIN.
                        new CountDownTimer(2000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                pd.setMessage(getText(R.string.Verifying));
                                pd.show();
                            }

                            @Override
                            public void onFinish() {
                                if (pd.isShowing()) {
                                    pd.cancel();
                                }
                                AlertDialog.Builder adb = new AlertDialog.Builder(VerifyAccount_Activity.this);
                                adb.setTitle(R.string.failedLabel);
                                adb.setMessage(R.string.verificationFailed);
                                adb.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                adb.show();
                            }
                        }.start();
                    }
                } else {
                    // Any length other than four only flags the field; nothing is compared or
                    // sent.
                    pinText.setError(getText(R.string.enterfourdigits));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        edit.clear();
        finish();
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        // timer is never null here because onCreate always calls TimerCheck.
        timer.cancel();
        edit.clear();
        finish();
    }
}
