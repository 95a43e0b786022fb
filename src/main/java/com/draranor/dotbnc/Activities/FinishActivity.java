/*
 * An activity that calls finish() from its own constructor.
 */
package com.draranor.dotbnc.Activities;

import android.support.v7.app.AppCompatActivity;

public class FinishActivity extends AppCompatActivity {

    public FinishActivity() {
        finish();
    }
}
