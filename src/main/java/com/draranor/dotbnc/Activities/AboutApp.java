/*
 * Shows the installed app's version name in a text view, adding a developer-mode marker when the
 * app runs as a debuggable build.
 */
package com.draranor.dotbnc.Activities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.draranor.dotbnc.R;

public class AboutApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_app);

        TextView versionTV = findViewById(R.id.versionTV);
        // This fallback is shown if the package lookup throws, so the label always has a version
        // string.
        String myVersionName = "0.0.0"; // initialize String
        try {
            myVersionName = ""
                    + getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Tests the FLAG_DEBUGGABLE bit of the application flags; e.g. version "1.2" on a
        // debuggable build yields "( Version 1.2 ( Developer Mode ) )".
        boolean isDebug = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        versionTV.setText("( Version " + myVersionName + ((isDebug) ? " ( Developer Mode )" : "") + " )");
    }
}
