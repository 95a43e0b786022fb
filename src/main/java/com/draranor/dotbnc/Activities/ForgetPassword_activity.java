/*
 * Asks the server to send a password-reset PIN for a ten-digit mobile number. A click checks
 * connectivity and the number's length, builds a GET URL from Config.getURL() with the
 * forgotpassword operation, and queues it on the shared AppController request queue. While the
 * request is pending, the button and number field are disabled and a progress dialog shows. Every
 * outcome except a "Done" reply re-enables them, so a successful send leaves the form locked.
 */
package com.draranor.dotbnc.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.Config;
import com.draranor.dotbnc.Utils.InternetDetect;
import com.draranor.dotbnc.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword_activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Replaced in onClick with an instance built on the application context before each check, so
     * this one is never used for the connectivity test.
     */
    InternetDetect cd = new InternetDetect(this);
    boolean InternetConnected = false;
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    TextView btn_send;
    EditText mob_text;
    ProgressDialog pd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgetpassword_layout);

        btn_send = findViewById(R.id.resend_pin);
        mob_text = findViewById(R.id.mobnum);
        pd = new ProgressDialog(this);

        btn_send.setOnClickListener(this);
        sp = getApplicationContext().getSharedPreferences("program_178", Context.MODE_PRIVATE);
        edit = sp.edit();

    }

    @Override
    public void onClick(View v) {

        cd = new InternetDetect(getApplicationContext());

        // get Internet status
        InternetConnected = cd.isConnectingToInternet();

        // Only the length is checked, and it must be exactly ten characters: 9 or 11 digits show a
        // field error and nothing is sent.
        if (mob_text.length() == 10) {
            // check for Internet status
            if (InternetConnected) {

                // Disabling both views stops a second request from being queued while this one is
                // pending.
                btn_send.setEnabled(false);
                mob_text.setEnabled(false);
                // The query ends in opname=forgotpassword&mobnum=<number>, appended to whatever
                // base Config.getURL() returns.
                String FORGET_URL = Config.getURL() + "opname=forgotpassword" + "&" + "mobnum=" + mob_text.getText().toString();
                Log.d("Forget URL IS : ", FORGET_URL);
                pd.setMessage("Sending Pin now!");
                pd.show();
                StringRequest request = new StringRequest(Request.Method.GET, FORGET_URL, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);

                            String value;
                            // The reply is a JSON object whose "Response" is "Done" on success and
                            // whose "Value" holds the message shown to the user in both branches.
                            if (obj.getString("Response").equals("Done")) {

                                value = obj.getString("Value");
                                Toast.makeText(getApplicationContext(), value + " Follow instructions on message!", Toast.LENGTH_LONG).show();
                                pd.dismiss();

                            } else {
                                value = obj.getString("Value");
                                pd.dismiss();
                                Toast.makeText(getApplicationContext(), value, Toast.LENGTH_LONG).show();
                                btn_send.setEnabled(true);
                                mob_text.setEnabled(true);
                            }


                        } catch (JSONException e) {
                            // A body that is not JSON or lacks "Response" or "Value" ends here and
                            // unlocks the form for a retry.
                            e.printStackTrace();
                            btn_send.setEnabled(true);
                            mob_text.setEnabled(true);
                            Toast.makeText(getApplicationContext(), "Server Error, Try Again!", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley network or HTTP failures also close the dialog and unlock the
                        // form.
                        pd.dismiss();
                        btn_send.setEnabled(true);
                        mob_text.setEnabled(true);
                        Toast.makeText(getApplicationContext(), "TRY AGAIN!", Toast.LENGTH_LONG).show();

                    }
                });

                AppController.getInstance().addToRequestQueue(request);
            } else {

                Toast.makeText(getApplicationContext(), "Internet Required!", Toast.LENGTH_SHORT).show();

            }
        } else {

            mob_text.setError("Wrong Mobile Number");

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
