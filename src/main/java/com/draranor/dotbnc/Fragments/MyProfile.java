/*
 * Inflates the profile layout in onCreateView, then fills each TextView in onViewCreated from
 * "program_178". Those values are written by the login in Welcome. Any key never written shows as
 * empty text. The mobile field reads "mobilenumber", which login stores only once the mobile
 * number is verified, so an unverified account shows no number.
 */
package com.draranor.dotbnc.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draranor.dotbnc.R;

/**
 * Shows the member profile stored in "program_178" at sign-up or login.
 */
public class MyProfile extends Fragment {

    SharedPreferences sp;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.myprofile_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getText(R.string.my_profile));
        // The store is opened through the application context, the same way the activities open
        // it, so the same file is read.
        sp = getActivity().getApplicationContext().getSharedPreferences("program_178", Context.MODE_PRIVATE);

        ((TextView) view.findViewById(R.id.profile_name)).setText(sp.getString("FullName", ""));
        ((TextView) view.findViewById(R.id.profile_mobile)).setText(sp.getString("mobilenumber", ""));
        ((TextView) view.findViewById(R.id.profile_email)).setText(sp.getString("Email", ""));
        ((TextView) view.findViewById(R.id.profile_cardnumber)).setText(sp.getString("CardNumber", ""));
        ((TextView) view.findViewById(R.id.profile_tier)).setText(sp.getString("cardType", ""));
        ((TextView) view.findViewById(R.id.profile_dob)).setText(sp.getString("DOB", ""));
        ((TextView) view.findViewById(R.id.profile_city)).setText(sp.getString("City", ""));
        ((TextView) view.findViewById(R.id.profile_gender)).setText(sp.getString("Gender", ""));
        ((TextView) view.findViewById(R.id.profile_marital)).setText(sp.getString("MaritalStatus", ""));
    }
}
