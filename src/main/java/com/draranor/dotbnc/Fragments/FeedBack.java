/*
 * Collects a rating, chosen from three tiles, and a message, and sends them to the server as a GET
 * query through the shared Volley queue. onViewCreated preselects "Loved IT", wires the tiles to
 * onClick, which recolours them and updates feedbacktype, and wires the button. The button
 * validates the text, shows the progress dialog and queues the request. The response listener
 * reads the JSON "Value" field and toasts it. A network error shows an alert while the fragment is
 * visible. The mobile number comes from the same "program_178" preferences the contact screen
 * uses.
 */
package com.draranor.dotbnc.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.Config;
import com.draranor.dotbnc.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBack extends Fragment implements View.OnClickListener {
    LinearLayout lovedITLL, likedITLL, disptdLL;
    Button btn;
    SharedPreferences dp, sp;
    EditText feedbackET;
    /**
     * Shown just before queueing and dismissed by the listeners. Its cancel button only closes the
     * dialog; the queued request still runs.
     */
    ProgressDialog pd;
    /**
     * Label of the selected tile, copied into the request. It only ever holds one of the three
     * literals set in onViewCreated or onClick.
     */
    String feedbacktype;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.feedback_layout, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(getText(R.string.Feedback));
        btn = v.findViewById(R.id.feedbackbtn);
        lovedITLL = v.findViewById(R.id.lovedITLL);
        likedITLL = v.findViewById(R.id.likedITLL);
        disptdLL = v.findViewById(R.id.disptdLL);
        feedbackET = v.findViewById(R.id.feedbackET);
        dp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        sp = getActivity().getApplicationContext().getSharedPreferences("program_178", Context.MODE_PRIVATE);
        pd = new ProgressDialog(getActivity());
        pd.setTitle(getText(R.string.feedbacktitle));
        pd.setMessage(getText(R.string.sendingfeedback));
        pd.setCanceledOnTouchOutside(false);
        pd.setButton(DialogInterface.BUTTON_NEUTRAL, getText(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pd.dismiss();
            }
        });
        // The starting highlight must match the starting feedbacktype below, and both must stay in
        // step with the lovedITLL case in onClick.
        lovedITLL.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.lightgreen));
        likedITLL.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.transparentGrad));
        disptdLL.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.transparentGrad));
        feedbacktype = "Loved IT";
        lovedITLL.setOnClickListener(this);
        likedITLL.setOnClickListener(this);
        disptdLL.setOnClickListener(this);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only space characters are removed, and only for this emptiness check: "   "
                // becomes "" and sets the field error. The sent text keeps its spaces.
                String feedbackTody = feedbackET.getText().toString().replaceAll(" ", "");
                if (feedbackTody.length() > 0) {
                    String mobnum = sp.getString("mobilenumber", "");
                    String feedbackText = feedbackET.getText().toString();
                    // encoded so that characters like '&' or '#' in the message stay inside the parameter
                    String feedbackcomplete = Uri.encode("Feed Back Type : " + feedbacktype + ". Feed Back Message : " + feedbackText);
                    // For type "Liked IT" and message "ok", feedbacktext becomes
                    // Feed%20Back%20Type%20%3A%20Liked%20IT.%20Feed%20Back%20Message%20%3A%20ok
                    // after the Config.getURL() prefix and mobnum.
                    String url = Config.getURL() + "opname=feedback&mobnum=" + mobnum + "&feedbacktext=" + feedbackcomplete;
                    Log.e("Feeback URL is ", url);
                    StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The dismiss is skipped when the fragment is no longer visible.
                                if (isVisible()) {
                                    pd.dismiss();
                                }
                                JSONObject jsonObject = new JSONObject(response);
                                // The server reply must be a JSON object with a "Value" string;
                                // anything else lands in the JSONException branch, which shows
                                // the server error.
                                String activMSG = jsonObject.getString("Value");
                                Log.d("ACTIVATION message : ", activMSG);
                                // getActivity() is null if the response arrives after the fragment
                                // has detached, so the toast takes the button's context.
                                Toast.makeText(btn.getContext().getApplicationContext(), activMSG, Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                if (isVisible()) {
                                    pd.dismiss();
                                }
                                e.printStackTrace();
                                Toast.makeText(btn.getContext().getApplicationContext(), R.string.serverError, Toast.LENGTH_LONG).show();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pd.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(btn.getContext());
                            builder.setTitle(R.string.failedLabel);
                            builder.setMessage(R.string.serverError);
                            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            if (isVisible()) {
                                builder.show();
                            }
                        }
                    });
                    // The retry policy allows zero retries, so a failure reaches the error
                    // listener after one attempt.
                    request.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // The dialog is shown before queueing, so it is already up when either
                    // listener dismisses it.
                    pd.show();
                    // The request runs on the app-wide queue held by AppController, not one tied
                    // to this fragment.
                    AppController.getInstance().addToRequestQueue(request);
                } else {
                    feedbackET.setError(getText(R.string.writesomething));
                }
            }
        });
        // super runs only after all views and listeners are wired.
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Each case highlights exactly one tile in lightgreen, resets the other two to
        // transparentGrad and records the matching label.
        switch (v.getId()) {
            case R.id.lovedITLL:
                lovedITLL.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.lightgreen));
                likedITLL.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.transparentGrad));
                disptdLL.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.transparentGrad));
                feedbacktype = "Loved IT";
                break;
            case R.id.likedITLL:
                lovedITLL.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.transparentGrad));
                likedITLL.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.lightgreen));
                disptdLL.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.transparentGrad));
                feedbacktype = "Liked IT";
                break;
            case R.id.disptdLL:
                lovedITLL.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.transparentGrad));
                likedITLL.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.transparentGrad));
                disptdLL.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.lightgreen));
                feedbacktype = "Im Disappointed IT";
                break;
        }

    }
}
