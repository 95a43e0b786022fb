/*
 * Runs a sign-up screen that checks the user's entries one field at a time and shows a terms
 * dialog before anything is sent. On acceptance it posts a registration form with Volley and saves
 * the returned profile. The flow is onClick validation, then the GeneralDialogFragment, then
 * onOkClicked, which fills url and params and locks the inputs, then AttemptRegister. The response
 * handler writes the profile through the editor edit into the sp preferences file, clears local
 * tables, closes this screen and opens either the drawer or the account verification screen. A
 * device ID is read once READ_PHONE_STATE is granted; it is sent with the form and saved with the
 * profile.
 */
package com.draranor.dotbnc.Activities;

import android.Manifest;
import android.app.Activity;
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
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.draranor.dotbnc.SQLDB.DBHelper;
import com.draranor.dotbnc.Utils.CodesGenerators;
import com.draranor.dotbnc.Utils.Config;
import com.draranor.dotbnc.Utils.ConnectionDetector;
import com.draranor.dotbnc.Utils.GeneralDialogFragment;
import com.draranor.dotbnc.app.AppController;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

    public class SignUp extends Activity implements View.OnClickListener, GeneralDialogFragment.OnDialogFragmentClickListener {

	Button register;
	ImageView brandlogo, background;
	EditText email, password, repassword, fname, lname, mobile;
		/**
		 * Stays null until onOkClicked builds it, so AttemptRegister is only meaningful after the
		 * terms dialog has been accepted.
		 */
		String url = null;
		/**
		 * One map is reused for every attempt; onOkClicked overwrites the same keys each time, so
		 * no stale entries build up.
		 */
		Map<String, String> params = new HashMap<>();
	    ConnectionDetector cd;
	    DilatingDotsProgressBar progress ;
	SharedPreferences sp, dp;
	    SharedPreferences.Editor edit;
	    LinearLayout progressBar_layout;
        TelephonyManager telephonyManager;
        /**
         * Stays null if the phone-state permission is not granted, and String.valueOf then sends
         * the literal text "null" as the deviceid parameter.
         */
        String deviceid;



    /**
     * Request code that ties the asynchronous permission result back to this screen's phone-state
     * request.
     */
    int READ_PHONE_STATE_PERMISSION = 1;
    int CAMERA_PERMISSION = 2;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// CONNECTING THIS ACTIVITY WITH THE LAYOUT

	setContentView(R.layout.signup_layout_new);

	// Views must be bound here before the listener is attached below and before any validation
	// reads them.
	initialize();
	dp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	// sp (through edit) holds the saved profile and login flags, while dp, the default
	// preferences, supplies the ProgramID key used after a verified sign-up.
	sp = getApplicationContext().getSharedPreferences("program_178", MODE_PRIVATE);
	    edit = sp.edit();

	
	setTitle(getString(R.string.signup));


	
	register.setOnClickListener(SignUp.this);

        // If the permission is missing, the request is asynchronous and the device ID is read
        // later in onRequestPermissionsResult; otherwise it is read right away.
        if ( ContextCompat.checkSelfPermission( this, android.Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED ) {

            ActivityCompat.requestPermissions( this, new String[]{android.Manifest.permission.READ_PHONE_STATE},READ_PHONE_STATE_PERMISSION);
        }else {
            telephonyManager=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceid = telephonyManager.getDeviceId();
        }

        ContextCompat.checkSelfPermission( this, android.Manifest.permission.CAMERA );




	}
	    @Override
	public void onRequestPermissionsResult ( int requestCode, @NonNull  String[] permissions, @NonNull int[] grantResults){
	        super.onRequestPermissionsResult ( requestCode, permissions, grantResults );
	        // An interrupted permission request delivers empty arrays, so the length check keeps
	        // grantResults[0] from throwing.
	        if(requestCode == READ_PHONE_STATE_PERMISSION&&permissions.length>0){
	            if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    telephonyManager=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    // Rechecks the grant before getDeviceId; if it is somehow still missing,
                    // deviceid is left unset.
                    if ( ActivityCompat.checkSelfPermission ( this, Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED ) {
                        return;
                    }
                    deviceid = telephonyManager.getDeviceId();

                }
                else
                {
                    // On denial the user can ask again, which re-enters this callback, or cancel,
                    // which closes the screen so sign-up cannot go on without the permission.
                    AlertDialog.Builder alerdialog = new AlertDialog.Builder ( SignUp.this );
                    alerdialog.setTitle ( getText ( R.string.Persmission_Required ) );
                    // The empty-string prefix turns the CharSequence resource into a String for
                    // the message.
                    alerdialog.setMessage ( "" +getText ( R.string.Permission_is_required ) );

                    alerdialog.setNeutralButton ( getText ( R.string.grant_permission ), new DialogInterface.OnClickListener () {
                        @Override
                        public void onClick ( DialogInterface dialogInterface, int i ) {

                            if ( ContextCompat.checkSelfPermission( SignUp.this, android.Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED ) {

                                ActivityCompat.requestPermissions( SignUp.this, new String[]{android.Manifest.permission.READ_PHONE_STATE},READ_PHONE_STATE_PERMISSION);
                            }else {
                                telephonyManager=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                deviceid = telephonyManager.getDeviceId();
                            }

                            ContextCompat.checkSelfPermission( SignUp.this, android.Manifest.permission.CAMERA );




                        }
                    } );
                    alerdialog.setNegativeButton ( getText ( R.string.cancel ), new DialogInterface.OnClickListener () {
                        @Override
                        public void onClick ( DialogInterface dialogInterface, int i ) {

                       // Cancelling ends the activity instead of letting registration continue
                       // with no device ID.
                       finish();

                        }
                    } );
                    alerdialog.show();
                }
            }
        }
	/**
	 * Binds every view used by validation and the request; the dots animation is started once
	 * here, and later only its container's visibility is switched.
	 */
	private void initialize() {

		email = findViewById(R.id.input_email);
		password = findViewById(R.id.input_password);
		repassword = findViewById(R.id.input_repassword);
		fname = findViewById(R.id.input_fname);
		lname = findViewById(R.id.input_lname);
		mobile = findViewById(R.id.input_mobile);
		register = findViewById(R.id.register);
		brandlogo = findViewById(R.id.brandlogo);
		progressBar_layout = findViewById(R.id.progressbarLayout);
		progress = findViewById(R.id.progress);
		progress.show();
		background = findViewById(R.id.background);

	}


	@Override
	public void onClick(View v) {
	// The checks are nested, so only the first failing field gets feedback, and every field
	// rejects '&'. For example, password "abc12" fails the length test because 5 <= 5, while
	// "abc123" passes.
	switch (v.getId())
	{
	case R.id.register:
            if(fname.getText().toString().length()<=0||fname.getText().toString().contains("&"))
            {
                Animation shake = AnimationUtils.loadAnimation(SignUp.this,R.anim.shake);
                fname.startAnimation(shake);
            }
            else {
                if(lname.getText().toString().length()<=0||lname.getText().toString().contains("&"))
                {
                    Animation shake = AnimationUtils.loadAnimation(SignUp.this,R.anim.shake);
                    lname.startAnimation(shake);
                }
                else {
                    // The email field shows an error text rather than the shake animation used by
                    // the other fields.
                    if(!Config.isValidEmail(email.getText().toString())||email.getText().toString().contains("&"))
                    {
                        email.setError(getText(R.string.envalid_email));
                    }
                    else {
                        if(password.getText().toString().length()<=5||password.getText().toString().contains("&"))
                        {
                            Animation shake = AnimationUtils.loadAnimation(SignUp.this,R.anim.shake);
                            password.startAnimation(shake);
                            password.setError("Minimum 6 characters!");
                        }
                        else {
                            if(!repassword.getText().toString().equals(password.getText().toString())||repassword.getText().toString().contains("&"))
                            {
                                Animation shake = AnimationUtils.loadAnimation(SignUp.this,R.anim.shake);
                                repassword.startAnimation(shake);
                                repassword.setError("Missmatch!");
                            }
                            else {
                                // Accepts 10 to 14 characters inclusive: "0123456789" passes, a
                                // 15-character entry fails.
                                if(mobile.getText().toString().length()<10||mobile.getText().toString().length()>14||mobile.getText().toString().contains("&"))
                                {
                                    Animation shake = AnimationUtils.loadAnimation(SignUp.this,R.anim.shake);
                                    mobile.startAnimation(shake);
                                    mobile.setError("Incomplete!");
                                } else {
                                    // Registration continues only from this dialog; making it
                                    // non-cancelable leaves its buttons, routed to onOkClicked or
                                    // onCancelClicked, as the only way out.
                                    GeneralDialogFragment newFragment = GeneralDialogFragment.newInstance(
                                            "SignUp",getText(R.string.Terms).toString(), getText(R.string.agreeterms).toString(), getText(R.string.termswebview).toString());
                                    newFragment.show(getFragmentManager(), "dialog");
                                    newFragment.setCancelable(false);



                                }

                            }

                        }

                    }

                }

            }



	    break;
	case R.id.scancardimg:
	    ScanQR();
	    break;
	}
	}

    /**
     * Precondition: url and params were filled by onOkClicked. It shows progress and disables the
     * button, and every outcome below hides the progress and re-enables input, except a successful
     * sign-up, which leaves the screen.
     */
    void AttemptRegister() {

	progressBar_layout.setVisibility(View.VISIBLE);
	register.setEnabled(false);
	cd = new ConnectionDetector(getApplicationContext());
	boolean isInternetPresent = cd.isConnectingToInternet();
	if (isInternetPresent) {

	    StringRequest strReq = new StringRequest(Request.Method.POST,
		    url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
			    progressBar_layout.setVisibility(View.GONE);
			    register.setEnabled(true);

			    try {
				// Expects a JSON object with "Value" (the message) and "Response" (the status); a
				// missing key throws JSONException and falls to the catch block.
				JSONObject jObj = new JSONObject(response);
				String error_message = jObj.getString("Value");
				final String success = jObj.getString("Response");
				Log.d("SERVER RESPONSE IS ", ""+success);



				
				// Only the exact status "Done" counts as success; any other value is treated as a
				// rejection and shows the server's message.
				if (success.equals("Done")) {
				    // Local notification and promo-code data are cleared before the new profile is
				    // stored.
				    new DBHelper(getApplicationContext()).deleteAllNotification();
				    Log.d("Success == 1", "Signup SUCESS Setup Profile NOW");

                    // "Profile" arrives as a JSON-encoded string inside the response, so it is
                    // parsed a second time.
                    JSONObject profile = new JSONObject(jObj.getString("Profile"));
                    // The number is kept under "tmobilenumber" and copied to "mobilenumber" only
                    // when the server reports the mobile number as verified.
                    edit.putString("tmobilenumber", profile.getString("MobileNumber"));
                    edit.putString("FullName", profile.getString("FullName"));
                    edit.putString("FirstName", profile.getString("FirstName"));
                    edit.putString("LastName", profile.getString("LastName"));
                    edit.putString("MemberID", profile.getString("LoyaltyCustomerID"));
                    edit.putString("Gender", "M"
                    );
                    edit.putString("Email", profile.getString("Email"));
                    edit.putString("cardType", profile.getString("CardTier"));
                    edit.putString("MaritalStatus", profile.getString("MaritalStatus"));
                    edit.putString("City", profile.getString("City"));
                    edit.putString("DOB", profile.getString("DOB"));
                    edit.putString("DeviceID",deviceid);
                    edit.putString("CardNumber", profile.getString("CardNo"));
                    edit.putString("VerifyPin", profile.getString("CardPIN"));
                    edit.putString("guest", "no");
                    // apply updates the in-memory preferences at once, so the later read of
                    // "tmobilenumber" from sp sees this value even before the disk write finishes.
                    edit.apply();
                    new DBHelper(getApplicationContext()).deleteAllTableRecords("Notifications");
                    new DBHelper(getApplicationContext()).deleteAllTableRecords("promoCodes");
                    String mobileVerified = profile.getString("MobileVerified");
                    // Finishing first takes the sign-up screen off the back stack; the intents
                    // below still start normally afterwards.
                    finish();
                    // Only "1" counts as verified; an empty or any other value sends the user to
                    // VerifyAccount_Activity.
                    if (mobileVerified.length() > 0) {
                        if (mobileVerified.equals("1")) {
                            dp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            sp = getApplicationContext().getSharedPreferences("program_178", MODE_PRIVATE);
                            edit.putString("mobilenumber", sp.getString("tmobilenumber", ""));
                            // A flag keyed by the ProgramID text from the default preferences is
                            // set true in both the profile file and the default preferences.
                            edit.putBoolean(dp.getString("ProgramID", ""), true);
                            edit.putString("guest", "no");
                            edit.commit();
                            dp.edit().putBoolean(dp.getString("ProgramID", ""), true).apply();
                            // Started with the saved mobile number as input, falling back to "0"
                            // if none is stored.
                            new CodesGenerators ( getApplicationContext (), sp, 900,250, "BAR",sp.getString("mobilenumber","0") ).execute ();
                            Intent go=new Intent(SignUp.this, BaseDrawerActivity.class);
                            // NEW_TASK with CLEAR_TASK makes the drawer the only activity left in
                            // the task.
                            go.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(go);
                        } else {
                            startActivity(new Intent(SignUp.this, VerifyAccount_Activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    } else {
                        startActivity(new Intent(SignUp.this, VerifyAccount_Activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
				
				} else 
				{
				    // Rejection path: the inputs are unlocked and the server's "Value" text is
				    // shown in a dismissible dialog.
				    EnableViews();
				    Log.d("Success == 0", ""+error_message);
				    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						   SignUp.this);
				    alertDialog.setTitle(null);
				    alertDialog.setMessage(""+error_message);
				    alertDialog.setNeutralButton("OK",
					    new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
							int which) {
						    dialog.cancel();
						}
					    });
				    alertDialog.show();

				}

			    } catch (JSONException e) {
				// Malformed or incomplete JSON shows the parser's message and unlocks the form so
				// the user can try again.
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
					"Error - "+e.getMessage(), Toast.LENGTH_LONG).show();
				 EnableViews();
			    }

			}
		    }, new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
		    // Network or HTTP failures end here; the progress is hidden and the fields are
		    // re-enabled for another attempt.
		    progressBar_layout.setVisibility(View.GONE);
		    register.setEnabled(true);
		    Toast.makeText(getApplicationContext(),
			    "Server down!", Toast.LENGTH_LONG).show();

		    EnableViews();
		}
	    }) {
		// Supplies the shared params map as the POST form body.
		@Override
		protected Map<String, String> getParams() {
		    return params;
		}
	    };
	    // Sets a zero initial timeout and zero retries, so the request is sent exactly once.
	    strReq.setRetryPolicy(new DefaultRetryPolicy(
		    0,
		    0,
		    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	    AppController.getInstance().addToRequestQueue(strReq);
	} else {
	    Toast.makeText(getApplicationContext(), "Connection Required",
		    Toast.LENGTH_LONG).show();
	    progressBar_layout.setVisibility(View.GONE);
	    EnableViews();
	}
	
    }

	/**
	 * Launches a ZXing scan for any barcode format on camera 0, with no beep and no saved image;
	 * the result comes back in onActivityResult.
	 */
	private void ScanQR() {
		
		IntentIntegrator scanIntegrator = new IntentIntegrator(SignUp.this);
	    scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
	    scanIntegrator.setPrompt("Scan");
	    scanIntegrator.setCameraId(0);
	    scanIntegrator.setBeepEnabled(false);
	    scanIntegrator.setBarcodeImageEnabled(false);
	    scanIntegrator.initiateScan();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	      // parseActivityResult returns null for results that did not come from the scanner, and
	      // those are passed to super.
	      IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
	      if (scanningResult != null) { 
	    	  // Null contents means the user backed out of the scan; otherwise the decoded text is
	    	  // only shown as a toast.
	    	  if(scanningResult.getContents()==null)
	    	  {
	    		  Toast.makeText(getApplicationContext(), "Scan Cancelled!", Toast.LENGTH_SHORT).show();
	    	  }
	    	  else
	    	  {
	    		  Toast.makeText(getApplicationContext(), scanningResult.getContents(), Toast.LENGTH_LONG).show();
	    	  }
	      }else
	      {
	      super.onActivityResult(requestCode, resultCode, intent);
	      }
	}
	/**
	 * Counterpart of DisableViews, called on every failure path so the form can be edited again.
	 */
	private void EnableViews() {
		email.setEnabled(true);
		password.setEnabled(true);
		repassword.setEnabled(true);
		fname.setEnabled(true);
		lname.setEnabled(true);
		mobile.setEnabled(true);
		
		register.setEnabled(true);
	}
	private void DisableViews()
	{
		email.setEnabled(false);
		password.setEnabled(false);
		repassword.setEnabled(false);
		fname.setEnabled(false);
		lname.setEnabled(false);
		mobile.setEnabled(false);
		register.setEnabled(false);
	}

	@Override
	public void onOkClicked(GeneralDialogFragment dialog) {

        // Spaces are removed from the names, email and password but not from the mobile number, so
        // "Mary Ann" is sent as "MaryAnn".
        String FirstName=fname.getText().toString();
        String LastName=lname.getText().toString();
        String Email= email.getText().toString();
        String Password= password.getText().toString();

        FirstName = FirstName.replace(" ","");
        LastName = LastName.replace(" ","");
        Email = Email.replace(" ","");
        Password = Password.replace(" ","");

        SharedPreferences thisPreference;
        // The token is read from the "my_firebase_id" preferences under "regId"; if it is absent,
        // String.valueOf sends "null".
        thisPreference = getApplicationContext().getSharedPreferences("my_firebase_id", MODE_PRIVATE);
        String tokenid=thisPreference.getString("regId",null);


        // The registration operation is selected through a query string appended to the base URL,
        // and the card number is always sent as "0".
        url = Config.getURL() + "opname=registration";
        params.put("mobnum", mobile.getText().toString());
        params.put("email", Email);
        params.put("cardno", "0");
        params.put("fname", FirstName);
        params.put("lname", LastName);
        params.put("password", Password);
        params.put("deviceid", String.valueOf(deviceid));
        params.put("tokenid", String.valueOf(tokenid));

        // The fields are locked before the dialog closes and the request starts, so they cannot be
        // edited while it is pending.
        DisableViews();
        dialog.dismiss();
        AttemptRegister();



	}

	@Override
	public void onCancelClicked(GeneralDialogFragment dialog) {
	  dialog.dismiss();
	}

	/**
	 * Required by the dialog listener interface; it does nothing here.
	 */
	@Override
	public void onClosedClicked(GeneralDialogFragment dialog) {
	
	}

	/**
	 * Also an interface method that this screen leaves empty.
	 */
	@Override
	public void onRedeemClicked(GeneralDialogFragment dialog, String value, int index, Button button) {

	}
}
