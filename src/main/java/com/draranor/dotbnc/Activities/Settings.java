/*
 * Settings screen backed by two stores: the default preferences and "program_178". The language
 * radio reflects "Locale" in the default store. Picking another language goes through
 * ChangeLanguage, which rebuilds the app from Splash. The push switch keeps "PushAllowed" in
 * "program_178" only. The feedback row swaps the scrolling list for a container that hosts the
 * FeedBack fragment on the back stack, and onBackPressed reverses that swap. The other rows open
 * AboutApp, or TermsAboutPP with a "target" extra naming the page.
 */
package com.draranor.dotbnc.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.draranor.dotbnc.Fragments.FeedBack;
import com.draranor.dotbnc.R;

/**
 * Language, push switch and the rows that open Feedback, About app and the web pages. A new
 * language is stored in both preference stores and the app restarts through Splash.
 */
public class Settings extends AppCompatActivity implements View.OnClickListener {

    /**
     * sp is the "program_178" store and dp the default store; both are opened in onCreate before
     * any listener can fire, and the listeners and ChangeLanguage write through them.
     */
    SharedPreferences sp, dp;
    ScrollView settingsList;
    FrameLayout settingsContainer;
    RadioGroup languageGroup;
    RadioButton englishRB, arabicRB;
    SwitchCompat pushSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getText(R.string.settings));

        dp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sp = getApplicationContext().getSharedPreferences("program_178", MODE_PRIVATE);

        settingsList = findViewById(R.id.settings_list);
        settingsContainer = findViewById(R.id.settings_container);
        languageGroup = findViewById(R.id.language_group);
        englishRB = findViewById(R.id.language_english);
        arabicRB = findViewById(R.id.language_arabic);
        pushSwitch = findViewById(R.id.push_switch);

        // Any stored value other than "ar" checks English, including the case where no language
        // has been saved yet.
        if (dp.getString("Locale", "").equals("ar")) {
            arabicRB.setChecked(true);
        } else {
            englishRB.setChecked(true);
        }
        // The listener is attached only after the saved language has been checked, so restoring
        // the selection does not call ChangeLanguage and restart the app in a loop.
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.language_arabic) {
                    ChangeLanguage("ar");
                } else if (checkedId == R.id.language_english) {
                    ChangeLanguage("en");
                }
            }
        });

        // When "PushAllowed" has never been written it reads as true, so push starts enabled. The
        // listener is attached afterwards, so restoring the value does not write it back.
        pushSwitch.setChecked(sp.getBoolean("PushAllowed", true));
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sp.edit().putBoolean("PushAllowed", isChecked).apply();
            }
        });

        findViewById(R.id.settings_feedback).setOnClickListener(this);
        findViewById(R.id.settings_aboutapp).setOnClickListener(this);
        findViewById(R.id.settings_about).setOnClickListener(this);
        findViewById(R.id.settings_terms).setOnClickListener(this);
        findViewById(R.id.settings_privacy).setOnClickListener(this);
        findViewById(R.id.settings_faq).setOnClickListener(this);
    }

    /**
     * apply() updates the in-memory preferences at once, so Splash already reads the new "Locale"
     * even if the disk write has not finished.
     */
    private void ChangeLanguage(String lang) {
        dp.edit().putString("Locale", lang).apply();
        sp.edit().putString("Locale", lang).apply();

        Intent restart = new Intent(Settings.this, Splash.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the current task, so no screen built
        // under the old language stays on the back stack.
        restart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(restart);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_feedback:
                // The fragment fills settings_container, so the list is hidden first.
                // addToBackStack is what lets onBackPressed detect the open form through the entry
                // count.
                settingsList.setVisibility(View.GONE);
                settingsContainer.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.settings_container, new FeedBack())
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.settings_aboutapp:
                startActivity(new Intent(Settings.this, AboutApp.class));
                break;
            case R.id.settings_about:
                startActivity(new Intent(Settings.this, TermsAboutPP.class).putExtra("target", "about"));
                break;
            case R.id.settings_terms:
                startActivity(new Intent(Settings.this, TermsAboutPP.class).putExtra("target", "terms"));
                break;
            case R.id.settings_privacy:
                startActivity(new Intent(Settings.this, TermsAboutPP.class).putExtra("target", "privacy"));
                break;
            case R.id.settings_faq:
                startActivity(new Intent(Settings.this, TermsAboutPP.class).putExtra("target", "faq"));
                break;
        }
    }

    /**
     * With the feedback form open, back returns to the settings rows.
     */
    @Override
    public void onBackPressed() {
        // Only the feedback row adds back-stack entries here, so a non-zero count means the form
        // is showing. Popping it and swapping the visibility back restores the layout that
        // onCreate set up.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            settingsContainer.setVisibility(View.GONE);
            settingsList.setVisibility(View.VISIBLE);
            setTitle(getText(R.string.settings));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar arrow takes the same path as the hardware back key: it closes the feedback
        // form when it is open and otherwise leaves the screen. Returning true marks the event as
        // handled.
        onBackPressed();
        return true;
    }
}
