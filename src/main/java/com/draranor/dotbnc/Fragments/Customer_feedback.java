/*
 * Runs a contact screen. onViewCreated binds the contact icons and a message box and reads contact
 * settings from the "program_178" preferences. It hides each icon whose setting is empty or equals
 * a placeholder literal, and shows the hotline and chat numbers. Icon taps go to this fragment's
 * onClick, which launches an installed app, opens a page in TermsAboutPP, calls openWhatsApp or
 * openSocialNetwork, or builds an email chooser. The send button puts the stored member profile in
 * front of the typed message and offers it to email apps. Every handler reads sp, so onViewCreated
 * must run before any click.
 */
package com.draranor.dotbnc.Fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.medialablk.easygifview.EasyGifView;
import com.draranor.dotbnc.Activities.TermsAboutPP;
import com.draranor.dotbnc.BaseDrawerActivity;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.Config;
import com.draranor.dotbnc.Utils.InternetDetect;

public class Customer_feedback extends Fragment implements View.OnClickListener {
    TextView mobnumTV,mobnumTVDash;
    LinearLayout nosurveyLayout, noInternetLayout, errorLayout, survey_list_layout;
    EasyGifView easyGifView;
    RelativeLayout loading_gif_layout;
    /**
     * Opened in onViewCreated; the click handlers and openSocialNetwork read contact values from
     * it, so they depend on onViewCreated having run first.
     */
    SharedPreferences sp;
    InternetDetect cd;
    String url;
    ImageView wa_img, tg_img, faq_img, snapchat_img, web_img, ea_img;
    ImageView insta_img, fb_img, twitter_img;
    EditText emailInputET;
    Button sendEmailBtn;
    String FG_URL, FG_BH_URL, SH_URL, P_URL, CFK_URL;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_customer_feedback, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getText(R.string.contactUS));
        mobnumTV = view.findViewById(R.id.mobnumTV);
        mobnumTVDash = view.findViewById(R.id.mobnumTVDash);
        noInternetLayout = view.findViewById(R.id.noInternetLayout);
        wa_img = view.findViewById(R.id.wa_img);
        tg_img = view.findViewById(R.id.tg_img);
        snapchat_img = view.findViewById(R.id.snapchat_img);
        ea_img = view.findViewById(R.id.ea_img);
        faq_img = view.findViewById(R.id.faq_img);
        web_img = view.findViewById(R.id.website_img);

        wa_img.setOnClickListener(this);
        tg_img.setOnClickListener(this);
        faq_img.setOnClickListener(this);
        snapchat_img.setOnClickListener(this);
        web_img.setOnClickListener(this);
        ea_img.setOnClickListener(this);
        cd = new InternetDetect(getActivity().getApplicationContext());

        fb_img = view.findViewById(R.id.fb_img);
        insta_img = view.findViewById(R.id.insta_img);
        twitter_img = view.findViewById(R.id.twitter_img);
        emailInputET = view.findViewById(R.id.messageET);
        sendEmailBtn = view.findViewById(R.id.sendEmailBtn);
        // The same "program_178" file FeedBack reads the mobile number from, so both screens see
        // one profile store.
        sp = getActivity().getApplicationContext().getSharedPreferences("program_178", Context.MODE_PRIVATE);

        fb_img.setOnClickListener(this);
        insta_img.setOnClickListener(this);
        twitter_img.setOnClickListener(this);
        sendEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length is taken after trimming, so leading and trailing whitespace never
                // counts toward the limits below.
                int length = emailInputET.getText().toString().trim().length();
                if (length > 0) {
                    // The trimmed text must be longer than 10 characters: "  hi there  " trims to
                    // 8 and shows the shortmessage toast, while an 11-character message is sent.
                    if (length > 10) {
                        // Builds a profile header from the stored member fields; any missing key
                        // prints " - " in its place.
                        String cfb = "\n******User Information*******\n***MemberID : " + sp.getString("MemberID", " - ") + "***\n***CardType  : " + sp.getString("cardType", " - ") + "***\n***CardNum  : " + sp.getString("CardNumber", " - ") + "***\n***-------------------------------------***\n***Name   : " + sp.getString("FullName", " - ") + "***\n***Mobile :  " + sp.getString("mobilenumber", " - ") + "***\n***Email   : " + sp.getString("Email", " - ") + "***\n******User Information*******\n\n";
                        // The untrimmed original text is appended, so the user's spacing is kept
                        // in the email body.
                        cfb = cfb + emailInputET.getText().toString();
                        // The recipient comes from contactus_email, with a built-in default when
                        // that key is absent.
                        String email = sp.getString("contactus_email", "support@contact.example");
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                        intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.appFeedback) + " - " + sp.getString("FullName", " - "));
                        intent.putExtra(Intent.EXTRA_TEXT, cfb);
                        // The "message/rfc822" type narrows the chooser to apps that handle email
                        // rather than any text sharer.
                        intent.setType("message/rfc822");
                        // createChooser forces the picker to appear every time, even if the user
                        // has a default app.
                        startActivity(Intent.createChooser(intent, getText(R.string.sendemailvia)));
                    } else {
                        Toast.makeText(getActivity(), getText(R.string.shortmessage).toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getText(R.string.writesomething).toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // show the back button when opened from the dashboard
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("from")) {
            String from = arguments.getString("from");
            // The match ignores case. The cast requires that a host opened with "dash" is a
            // BaseDrawerActivity.
            if (from.equalsIgnoreCase("dash")) {
                ((BaseDrawerActivity) getActivity()).ShowBackButton(true);
            }
        }
        // Shows the literal "+966" default when the hotline key is unset.
        mobnumTV.setText(sp.getString("contactus_hotline", "+966"));
        mobnumTVDash.setText(sp.getString("contactus_whatsapp", "+966"));
        // Unlike the display line above, the default here is empty, so a missing key hides wa_img
        // below.
        final String WATTSAPP = sp.getString("contactus_whatsapp", "");
        final String INSTAGRAM = sp.getString("contactus_instagram", "");
        final String FACEBOOK = sp.getString("contactus_facebook", "");
        final String TWITTER = sp.getString("contactus_twitter", "");
        /**
         * Don't show social links if not enabled !
         */
        if (WATTSAPP.equalsIgnoreCase("app.contactus.wattsapp") || WATTSAPP.length() == 0) {
            wa_img.setVisibility(View.GONE);
        }
        if (INSTAGRAM.equalsIgnoreCase("app.contactus.instagram") || INSTAGRAM.length() == 0) {
            insta_img.setVisibility(View.GONE);
        }
        if (FACEBOOK.equalsIgnoreCase("app.contactus.facebook") || FACEBOOK.length() == 0) {
            fb_img.setVisibility(View.GONE);
        }
        if (TWITTER.equalsIgnoreCase("app.contactus.twitter") || TWITTER.length() == 0) {
            twitter_img.setVisibility(View.GONE);
        }
        // The same hide rule follows for the last three. Each comparison ignores case, so
        // "APP.CONTACTUS.FAQ" also hides its icon.
        final String SNAPCHAT = sp.getString("contactus_snapchat", "");
        if (SNAPCHAT.equalsIgnoreCase("app.contactus.snapchat") || SNAPCHAT.length() == 0) {
            snapchat_img.setVisibility(View.GONE);
        }
        final String FAQ = sp.getString("contactus_faq", "");
        if (FAQ.equalsIgnoreCase("app.contactus.faq") || FAQ.length() == 0) {
            faq_img.setVisibility(View.GONE);
        }
        final String WEBSITE = sp.getString("contactus_website", "");
        if (WEBSITE.equalsIgnoreCase("app.contactus.website") || WEBSITE.length() == 0) {
            web_img.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the ids registered in onViewCreated reach this switch. The send button has its own
        // listener.
        switch (v.getId()) {
            case R.id.wa_img:
                // This default differs from the empty default used in onViewCreated, so an unset
                // key still reaches the branch at 160.
                String whatsapp = sp.getString("contactus_whatsapp", "+966");
                PackageManager packageManager = getActivity().getPackageManager();
                // getLaunchIntentForPackage returns null when the package is not installed, which
                // selects the toast branch.
                Intent i = packageManager.getLaunchIntentForPackage("com.whatsapp");
                if (i != null) {
                    // A default "+966" or "#" value only opens the app's home screen. Any other
                    // value is passed to openWhatsApp as the chat target.
                    if (whatsapp.equalsIgnoreCase("+966") || whatsapp.equalsIgnoreCase("#")) {
                        startActivity(i);
                    } else {
                        openWhatsApp(whatsapp);
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getText(R.string.installWA), Toast.LENGTH_SHORT).show();
                }
                break;



            case R.id.fb_img:
                // An application context is passed, which is why openSocialNetwork adds
                // FLAG_ACTIVITY_NEW_TASK to every start. Android requires that flag outside an
                // activity context.
                openSocialNetwork(getActivity().getApplicationContext(), "fb");
                break;
            case R.id.insta_img:
                openSocialNetwork(getActivity().getApplicationContext(), "ig");
                break;
            case R.id.twitter_img:
                openSocialNetwork(getActivity().getApplicationContext(), "tw");
                break;
            case R.id.snapchat_img:
                openSocialNetwork(getActivity().getApplicationContext(), "sc");
                break;
            case R.id.faq_img:
                String faq = sp.getString("contactus_faq", "");
                // TermsAboutPP receives target "webview", a title and the url. The url is whatever
                // contactus_faq holds.
                startActivity(new Intent(getActivity(), TermsAboutPP.class).putExtra("target", "webview").putExtra("title", getString(R.string.faq)).putExtra("url", faq));
                break;
            case R.id.tg_img:
                PackageManager packageManager1 = getActivity().getPackageManager();
                // No contact value is read here. The app is only launched, or a toast asks the
                // user to install it.
                Intent telegramIntent = packageManager1.getLaunchIntentForPackage("org.telegram.messenger");
                if (telegramIntent != null) {
                    startActivity(telegramIntent);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getText(R.string.installTG), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.website_img:
                String website = sp.getString("contactus_website", "");
                // Same webview route as the FAQ, titled with the app name.
                startActivity(new Intent(getActivity(), TermsAboutPP.class).putExtra("target", "webview").putExtra("title", getString(R.string.app_name)).putExtra("url", website));
                break;
            case R.id.ea_img:
                Intent email = new Intent(Intent.ACTION_SEND);
                String emailTO = sp.getString("contactus_email", "support@contact.example");
                // The same "message/rfc822" type as the send button, so the chooser offers email apps.
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTO});
                // Fixed subject and body literals are used here, unlike the send button, which
                // builds its body from the profile.
                email.putExtra(Intent.EXTRA_SUBJECT, "App - Feedback");
                email.putExtra(Intent.EXTRA_TEXT, "Your Feedback here...!");
                // Started through the Application context, so FLAG_ACTIVITY_NEW_TASK is needed for
                // the launch to be allowed.
                getActivity().getApplication().startActivity(Intent.createChooser(email, getText(R.string.sendemail)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
        }
    }


    /**
     * Targets an explicit conversation component with ACTION_SEND and a "jid" extra made of the
     * number plus a fixed suffix. Any exception, including a missing activity, ends in a toast
     * instead of a crash.
     */
    public void openWhatsApp(String smsNumber) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_MAIN);
            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            // This replaces the ACTION_MAIN given to the constructor, so the intent actually sent
            // is ACTION_SEND.
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra("jid", smsNumber + "@s.whatsapp.net");
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } catch (Exception e) {
            Toast.makeText(getContext(), "Error/n" + e.toString(), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * For each type, it builds an ACTION_VIEW on a Config prefix plus the stored handle. If that
     * start throws, for example because no app handles the URI, it retries with a second Config
     * prefix. An unknown type does nothing.
     */
    public void openSocialNetwork(Context context, String type) {
        Intent intent;
        switch (type) {
            case "fb":
                String fb = sp.getString("contactus_facebook", "");
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.FBAddressURI + fb));
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.FBAddressComplete + fb));
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case "ig":
                String ig = sp.getString("contactus_instagram", "");
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.InstaURI + ig));
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.InstaComplete + ig));
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case "tw":
                String twitter = sp.getString("contactus_twitter", "");
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.TwitterURI + twitter));
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.TwitterComplete + twitter));
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case "sc":
                String snapchat = sp.getString("contactus_snapchat", "");
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.SnapChatURI + snapchat));
                    // The first attempt pins the package. The fallback uses the same URI without a
                    // package, so any handler can take it.
                    context.startActivity(intent.setPackage("com.snapchat.android").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.SnapChatURI + snapchat));
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
        }
    }
}
