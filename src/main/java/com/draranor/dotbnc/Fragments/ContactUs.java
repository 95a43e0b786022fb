/*
 * Lets the user type a feedback message and hands it to a mail app. User details read from shared
 * preferences are prepended to the message body. The message is checked on the send button before
 * any intent is built.
 */
package com.draranor.dotbnc.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.draranor.dotbnc.R;

public class ContactUs extends Fragment {

    EditText emailInputET;
    Button sendEmailBtn;
    SharedPreferences sp;

    /**
     * The Bundle is empty, so getArguments in onCreate returns an empty, non-null bundle.
     */
    public static ContactUs newInstance() {

        Bundle args = new Bundle();

        ContactUs fragment = new ContactUs();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(getText(R.string.contactUS));

        emailInputET = view.findViewById(R.id.messageET);
        sendEmailBtn = view.findViewById(R.id.sendEmailBtn);

        // The preferences are read only when building the email. Any missing key is filled with "
        // - ".
        sp = getActivity().getApplicationContext().getSharedPreferences("program_178", Context.MODE_PRIVATE);

        sendEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length is counted after trimming. Zero asks the user to write something, 1 to 10
                // shows the short-message toast, and 11 or more sends. For example, "  thanks!  "
                // trims to 7 characters and is rejected as too short.
                int charNum = emailInputET.getText().toString().trim().length();
                if(charNum > 0)
                {
                    if(charNum > 10)
                    {
                        // The body holds a block of member, card and contact details followed by
                        // the untrimmed text as typed.
                        String body = "\n******User Information*******\n***MemberID : " + sp.getString("MemberID", " - ") + "***\n***CardType  : " + sp.getString("cardType", " - ") + "***\n***CardNum  : " + sp.getString("CardNumber", " - ") + "***\n***-------------------------------------***\n***Name   : " + sp.getString("FullName", " - ") + "***\n***Mobile :  "+ sp.getString("mobilenumber", " - ") +"***\n***Email   : " + sp.getString("Email", " - ") + "***\n******User Information*******\n\n" + emailInputET.getText().toString();

                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-support.example"});


                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.appFeedback) + " - " + sp.getString("FullName", " - "));

                        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                        // The "message/rfc822" type limits the chooser to apps that handle email
                        // messages.
                        emailIntent.setType("message/rfc822");

                        startActivity(Intent.createChooser(emailIntent, getText(R.string.sendemailvia)));
                    }
                    else
                    {
                        Toast.makeText(getActivity(), getText(R.string.shortmessage).toString(), Toast.LENGTH_SHORT).show();
                    }

                }
                else
                {
                    Toast.makeText(getActivity(), getText(R.string.writesomething).toString(), Toast.LENGTH_SHORT).show();
                }


            }
        });
    }
}
