/*
 * Holds app-wide constants, including a preference name, contact and phone formats, social profile
 * prefixes and the API base address. It also has an email check and the request URL builder.
 */
package com.draranor.dotbnc.Utils;

import android.text.TextUtils;
import android.util.Patterns;

public class Config {
    public static final String SHARED_PREF = "my_firebase_id";
    public static final String Email_address ="support@mail.example";
    public static final String mobilenumberwhatsapp = "966";
    public static final String whatsapp = "+966";
    public static final String numberdash = "05#-###-####";
    public static final String intnumberdash = "(+966-5#-###-####)";

    public static String FBAddressComplete = "https://www.facebook.com/";
    public static String FBAddressURI = "fb://profile/";
    public static String TwitterComplete = "https://www.twitter.com/";
    public static String TwitterURI = "twitter://user?screen_name=";
    public static String InstaComplete = "https://www.instagram.com/";
    public static String InstaURI = "http://instagram.com/_u/";
    public static String SnapChatURI = "https://snapchat.com/add/";

    /**
     * The dotbnc.api system property overrides the base when set; otherwise the built-in default
     * applies.
     */
    public static final String URL_ONLY = System.getProperty("dotbnc.api", "https://api.example/api/v2.ashx?programid=");
    public static final String PREF_4_1194 = "program_158";

    public static final String PREF_4_PROG = "program_178";
    /**
     * Mutable, so getURL uses whatever program id is set at call time.
     */
    public static String PROGRAM_ID = "178";

    public static boolean isValidEmail(CharSequence target) {

        // Null or empty input returns false before the pattern is tried.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static String getURL() {
        // With PROGRAM_ID "178" the result is the base followed by "178&", ready for further query
        // parameters.
        String URL = URL_ONLY + PROGRAM_ID +"&";
        return URL;
    }

}
