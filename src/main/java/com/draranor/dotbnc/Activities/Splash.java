/*
 * Shows a splash screen, labelled "( Developer Mode )" when the app is built debuggable. After 1.2
 * seconds it applies the saved language and opens Welcome. The "Locale" value in the
 * default preferences picks Arabic only when it is exactly "ar". Any other value, including none,
 * falls back to English.
 */
package com.draranor.dotbnc.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.draranor.dotbnc.R;

import java.util.Locale;

public class Splash extends AppCompatActivity {

    TextView ver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        boolean DEBUG = 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);

        ver = findViewById(R.id.versiontv);

        if (DEBUG) ver.setText("( Developer Mode )");

        // The Handler is created on the main thread, so run() executes on it after 1200 ms, even
        // if the splash was closed in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String tempLang = preferences.getString("Locale", "");

                if (tempLang.equals("ar")) setLocale("ar");
                else setLocale("en");
            }
        }, 1200);
    }

    /**
     * Sets the default locale and the base context's resource configuration before starting
     * Welcome, so that screen loads strings in the chosen language. finish() removes the
     * splash from the back stack.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        Intent refresh = new Intent(this, Welcome.class);
        startActivity(refresh);
        finish();
    }
}
