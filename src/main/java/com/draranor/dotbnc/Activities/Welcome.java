/*
 * onCreate sends an already-flagged member onward; otherwise it builds the form and obtains the
 * device id, either right away or in onRequestPermissionsResult. onClick validates the fields and
 * calls AttemptLogin, which POSTs to the "login" operation through the app-wide Volley queue. On a
 * "Done" reply the profile is saved to "program_178". A verified mobile then sets the login flag
 * and opens the drawer in a cleared task; an unverified one opens VerifyAccount_Activity. Any
 * other reply shows the server's "Value" text in a dialog.
 */
package com.draranor.dotbnc.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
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
import com.draranor.dotbnc.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Login screen. A member already logged in (the boolean stored under the ProgramID value in the
 * default preferences) goes straight to the drawer.
 */
public class Welcome extends AppCompatActivity implements View.OnClickListener {

    EditText mobile, password;
    Button login;
    TextView signup, forgetPassword;
    SharedPreferences sp, dp;
    /**
     * One editor, created in onCreate, is shared by the response handler; both its apply() and
     * commit() calls write everything put so far.
     */
    SharedPreferences.Editor edit;
    ProgressDialog pd;
    TelephonyManager telephonyManager;
    /**
     * Stays null until READ_PHONE_STATE is granted. getParams then sends it as the text "null"
     * through String.valueOf.
     */
    String deviceid;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    int READ_PHONE_STATE_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sp = getApplicationContext().getSharedPreferences("program_178", MODE_PRIVATE);
        edit = sp.edit();

        // The flag's key is the ProgramID string read from the same default store, so this check
        // only passes after a login has stored true under that id.
        if (dp.getBoolean(dp.getString("ProgramID", ""), false)) {
            Intent go = new Intent(Welcome.this, BaseDrawerActivity.class);
            go.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(go);
            finish();
            // Returning before setContentView means no views or listeners are created for a member
            // who is only passing through.
            return;
        }

        setContentView(R.layout.welcome_layout);

        mobile = findViewById(R.id.login_mobile);
        password = findViewById(R.id.login_password);
        login = findViewById(R.id.login_btn);
        signup = findViewById(R.id.signup_link);
        forgetPassword = findViewById(R.id.forgetpassword_link);
        pd = new ProgressDialog(this);

        login.setOnClickListener(this);
        signup.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);

        // When the permission must be requested, the device id is filled in later by
        // onRequestPermissionsResult. If the user denies it, the id remains null.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_PERMISSION);
        } else {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceid = telephonyManager.getDeviceId();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so the length is checked
        // before index 0 is read.
        if (requestCode == READ_PHONE_STATE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceid = telephonyManager.getDeviceId();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // Spaces are removed before the length check. For example, "050 123 4567" becomes
                // "0501234567", which is 10 characters and passes the 10 to 14 range.
                String mob = mobile.getText().toString().replace(" ", "");
                String pass = password.getText().toString();
                // All checks run before valid is tested, so the mobile and password errors can
                // both show at once.
                boolean valid = true;
                if (mob.length() == 0) {
                    mobile.setError(getText(R.string.fieldrequired));
                    valid = false;
                } else if (mob.length() < 10 || mob.length() > 14) {
                    mobile.setError(getText(R.string.incompletemobile));
                    valid = false;
                }
                if (pass.length() == 0) {
                    password.setError(getText(R.string.fieldrequired));
                    valid = false;
                }
                if (valid) {
                    AttemptLogin(mob, pass);
                }
                break;
            case R.id.signup_link:
                startActivity(new Intent(Welcome.this, SignUp.class));
                break;
            case R.id.forgetpassword_link:
                startActivity(new Intent(Welcome.this, ForgetPassword_activity.class));
                break;
        }
    }

    private void AttemptLogin(final String mob, final String pass) {
        // Without a connection only a toast is shown; no dialog opens and the button stays
        // enabled.
        if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
            Toast.makeText(getApplicationContext(), R.string.noInternetConnection, Toast.LENGTH_LONG).show();
            return;
        }

        SharedPreferences thisPreference = getApplicationContext().getSharedPreferences("my_firebase_id", MODE_PRIVATE);
        // The push token may be absent, in which case getParams sends the text "null".
        final String tokenid = thisPreference.getString("regId", null);

        String url = Config.getURL() + "opname=login";

        pd.setMessage(getText(R.string.logging_in_now));
        pd.setCancelable(false);
        pd.show();
        // The button stays disabled while the request is in flight so it cannot be sent twice.
        // Both the success and the error listener enable it again.
        login.setEnabled(false);

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                login.setEnabled(true);
                try {
                    JSONObject jObj = new JSONObject(response);
                    String success = jObj.getString("Response");
                    Log.d("SERVER RESPONSE IS ", "" + success);

                    if (success.equals("Done")) {
                        // "Profile" arrives as a JSON string and is parsed a second time. Any
                        // missing key throws JSONException, which is caught below and shown as a
                        // toast, so nothing after the failing key is saved.
                        JSONObject profile = new JSONObject(jObj.getString("Profile"));
                        edit.putString("tmobilenumber", profile.getString("MobileNumber"));
                        edit.putString("FullName", profile.getString("FullName"));
                        edit.putString("FirstName", profile.getString("FirstName"));
                        edit.putString("LastName", profile.getString("LastName"));
                        edit.putString("MemberID", profile.getString("LoyaltyCustomerID"));
                        edit.putString("Gender", "M");
                        edit.putString("Email", profile.getString("Email"));
                        edit.putString("cardType", profile.getString("CardTier"));
                        edit.putString("MaritalStatus", profile.getString("MaritalStatus"));
                        edit.putString("City", profile.getString("City"));
                        edit.putString("DOB", profile.getString("DOB"));
                        edit.putString("DeviceID", deviceid);
                        edit.putString("CardNumber", profile.getString("CardNo"));
                        edit.putString("VerifyPin", profile.getString("CardPIN"));
                        edit.apply();

                        if (profile.getString("MobileVerified").equals("1")) {
                            // This reads back "tmobilenumber", written just above. apply() has
                            // already updated the in-memory map, so the read sees the new number.
                            edit.putString("mobilenumber", sp.getString("tmobilenumber", ""));
                            // The login flag is written to both stores, but onCreate checks only
                            // the default one.
                            edit.putBoolean(dp.getString("ProgramID", ""), true);
                            edit.putString("guest", "no");
                            edit.commit();
                            dp.edit().putBoolean(dp.getString("ProgramID", ""), true).apply();

                            Intent go = new Intent(Welcome.this, BaseDrawerActivity.class);
                            go.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(go);
                            finish();
                        } else {
                            // An unverified account leaves Welcome on the stack, since finish() is
                            // not called on this path, and the login flag stays unset.
                            startActivity(new Intent(Welcome.this, VerifyAccount_Activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    } else {
                        // Every reply other than "Done" lands here, and the server's "Value" text
                        // is shown as it is.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Welcome.this);
                        alertDialog.setTitle(null);
                        alertDialog.setMessage("" + jObj.getString("Value"));
                        alertDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error - " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                login.setEnabled(true);
                Toast.makeText(getApplicationContext(), R.string.serverError, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobnum", mob);
                params.put("password", pass);
                params.put("deviceid", String.valueOf(deviceid));
                params.put("tokenid", String.valueOf(tokenid));
                return params;
            }
        };
        // Zero retries means the login POST is sent once; a failure goes straight to the error
        // listener instead of being repeated.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers both listeners on the main thread, which is why they can touch the
        // dialog and button directly.
        AppController.getInstance().addToRequestQueue(strReq);
    }
}
