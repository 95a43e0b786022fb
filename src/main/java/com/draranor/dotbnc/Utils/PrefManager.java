/*
 * Stores the first-launch flag under its own key in a private preferences file; the editor is
 * created once and reused for each write.
 */
package com.draranor.dotbnc.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the first-launch flag in a preferences file of its own.
 */
public class PrefManager {

    private static final String PREF_NAME = "dotbnc-welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes to disk before returning; its success result is ignored.
        editor.commit();
    }
}
