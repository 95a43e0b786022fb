/*
 * Shows up to five survey questions, each paired with a rating bar, and posts the ratings to the
 * server. onCreate reads a transaction ID and an underscore-joined question string from the
 * intent, reveals one row per question, and loads the stored mobile number. The submit button
 * checks the transaction ID, then the mobile number, then connectivity, before SendSurvey builds
 * and queues the request. Back navigation and the go-back label both go through ShowToast, which
 * closes the screen only when submitIsDone is true.
 */
package com.draranor.dotbnc.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.Config;
import com.draranor.dotbnc.Utils.ConnectionDetector;
import com.draranor.dotbnc.app.AppController;

public class Survey extends AppCompatActivity {
    TextView goBack;//gobackTV
    TextView q1,q2,q3,q4,q5;//q1,q2,q3,q4,q5

    RatingBar r1,r2,r3,r4,r5;//ratingBar1,ratingBar2,...
    Button submit;//submit_btn

    LinearLayout lq1,lq2,lq3,lq4,lq5;
    String tid = null;
    String[] questions = new String[0];
    String question;
    String mobnum;

    boolean submitIsDone = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_survey );
        goBack = findViewById( R.id.gobackTV );
        lq1 = findViewById( R.id.lq1 );
        lq2 = findViewById( R.id.lq2 );
        lq3 = findViewById( R.id.lq3 );
        lq4 = findViewById( R.id.lq4 );
        lq5 = findViewById( R.id.lq5 );

        q1 = findViewById( R.id.q1 );
        q2 = findViewById( R.id.q2 );
        q3 = findViewById( R.id.q3 );
        q4 = findViewById( R.id.q4 );
        q5 = findViewById( R.id.q5 );
        r1 = findViewById( R.id.ratingBar1 );
        r2 = findViewById( R.id.ratingBar2 );
        r3 = findViewById( R.id.ratingBar3 );
        r4 = findViewById( R.id.ratingBar4 );
        r5 = findViewById( R.id.ratingBar5 );
        submit = findViewById( R.id.submit_btn );
        if (getIntent().getExtras().containsKey( "Transaction_ID" )){
            tid = getIntent().getStringExtra( "Transaction_ID" );
            question = getIntent().getStringExtra( "Questions" );
            // Splitting is skipped for an empty string, so questions stays empty and no row is
            // shown; otherwise "Speed_Service_Price" yields three entries and rows one to three
            // are revealed.
            if (question.length() > 0)
               questions = question.split( "_" );
            Log.e( "question -> " ,question + " ");
            Log.e( "quest - quest.split -> " ,questions.length + " ");
        }
        // The loop counter is 1-based and maps to array index i-1; the i<=5 guard drops any
        // question past the fifth because only five rows exist.
        for (int i = 1; i <= questions.length; i++) {
            if (i<=5)
            switch (i) {
                case 1:
                    lq1.setVisibility( View.VISIBLE );
                    q1.setText( questions[0] );
                    break;

                case 2:
                    lq2.setVisibility( View.VISIBLE );
                    q2.setText( questions[1] );
                    break;

                case 3:
                    lq3.setVisibility( View.VISIBLE );
                    q3.setText( questions[2] );
                    break;

                case 4:
                    lq4.setVisibility( View.VISIBLE );
                    q4.setText( questions[3] );
                    break;

                case 5:
                    lq5.setVisibility( View.VISIBLE );
                    q5.setText( questions[4] );
                    break;

            }
        }

        SharedPreferences sp = getApplicationContext().getSharedPreferences( "program_178", MODE_PRIVATE );
        // The "0" default is one character long, so the submit handler's check for fewer than four
        // characters treats an absent number the same as a too-short one.
        mobnum = sp.getString("mobilenumber", "0");
        submit.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing transaction ID or a short mobile number closes the screen with a
                // message, and connectivity is checked only when both are present; without a
                // connection the screen stays open so the user can press submit again.
                if (tid == null){
                    Toast.makeText( getApplicationContext(),getText( R.string.transactionIDmissing ),Toast.LENGTH_SHORT ).show();
                    finish();
                }
                else

                    if (mobnum.length() < 4){
                        Toast.makeText( getApplicationContext(),getText( R.string.mobilenumberismissing ),Toast.LENGTH_SHORT ).show();
                        finish();
                    }else
                        if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet()){
                            SendSurvey();
                        }

                else
                        Toast.makeText( getApplicationContext(),getText( R.string.noInternetConnection ),Toast.LENGTH_SHORT ).show();
            }
        } );
        goBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowToast();
            }
        } );
    }
    public void SendSurvey(){
        // finish() only schedules the activity to close, so the URL building and request queuing
        // below still run after the thank-you toast.
        Toast.makeText( getApplicationContext(),getText( R.string.ThankyouForYourFeedback ),Toast.LENGTH_SHORT ).show();
        finish();
        SharedPreferences sp = getApplicationContext().getSharedPreferences( "program_178", MODE_PRIVATE );
        mobnum = sp.getString("mobilenumber", "0");
        new Config();
        // Ratings travel as query parameters even though the method is POST; getRating returns a
        // float, so a bar set to three and a half stars sends r1=3.5, and an untouched bar sends
        // its initial rating.
        String SURVEY_URL = Config.getURL() +"opname=SubmitSuvey&mobnum="
                + mobnum
                +"&tid="+tid
                +"&r1="+r1.getRating()
                +"&r2="+r2.getRating()
                +"&r3="+r3.getRating()
                +"&r4="+r4.getRating()
                +"&r5="+r5.getRating();
        Log.e( "Survey_URL " , SURVEY_URL);
        // Both listeners are empty, so the server's reply and any network error are ignored; the
        // user has already seen the thank-you message.
        StringRequest req = new StringRequest( Request.Method.POST, SURVEY_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        } );
        // adding request to request queue
        AppController.getInstance().addToRequestQueue( req );
    }
    @Override
    public void onBackPressed() {
        ShowToast();
    }
    /**
     * While submitIsDone is false the activity stays open and only shows the submit-first toast.
     */
    public void ShowToast(){
        if (submitIsDone)
            finish();
        else
            Toast.makeText( getApplicationContext(),getText( R.string.submitFirst ),Toast.LENGTH_SHORT ).show();


    }
}
