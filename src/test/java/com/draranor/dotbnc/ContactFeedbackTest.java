/*
 * Checks the Contact Us section, the email form behind its dashboard shortcut, and the feedback
 * form under Settings against the test server. Contact values come from the preferences behind
 * program(), which drawer() waits to be filled. Each click is followed by idling the main looper
 * and reading the next started intent from the application shadow. The feedback tests then inspect
 * what the server recorded, including when the screen is left before the reply arrives.
 */
package com.draranor.dotbnc;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.draranor.dotbnc.Activities.Settings;
import com.draranor.dotbnc.Activities.TermsAboutPP;
import com.draranor.dotbnc.Fragments.FeedBack;
import com.draranor.dotbnc.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactFeedbackTest extends AppTestBase {

    /**
     * The application whose shadow collects the intents that next() reads back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private BaseDrawerActivity drawer() throws Exception {
        BaseDrawerActivity drawer = Robolectric.buildActivity(BaseDrawerActivity.class, signIn()).setup().get();
        // Waiting until program() holds contactus_hotline ensures the dashboard answer has been
        // stored before any contact view reads it.
        waitFor("dashboard", () -> program().contains("contactus_hotline"));
        return drawer;
    }

    private static View section(BaseDrawerActivity drawer) {
        // Idling runs pending fragment transactions, so the returned view belongs to the section
        // just selected rather than the previous one.
        shadowOf(getMainLooper()).idle();
        Fragment f = drawer.getSupportFragmentManager().findFragmentById(R.id.content_base_drawer);
        return f.getView();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Returns null when the click starts nothing, which the tests use to show that an action was
     * refused.
     */
    private Intent click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        return next();
    }

    private String page(Intent intent) {
        Activity page = Robolectric.buildActivity(TermsAboutPP.class, intent).setup().get();
        // Joins the page title and the last URL loaded into its WebView with one space between
        // them.
        return page.getTitle() + " " + shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void contactUsShowsTheDashboardContactsAndOpensEach() throws Exception {
        // drawer() returns only after the dashboard values are stored. The twitter value is
        // overwritten after that, so the section built next sees the overwritten value.
        BaseDrawerActivity drawer = drawer();
        // the server's word for a network that is not configured
        program().edit().putString("contactus_twitter", "app.contactus.twitter").commit();
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        View v = section(drawer);

        assertEquals("Contact Us", drawer.getTitle().toString());
        // Labels and values alternate line by line: the hotline label, its number, then the
        // WhatsApp label and its number.
        assertTrue(texts(v).contains("Hotline\n920000178\nWhatsApp\n966500000178\n"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.fb_img).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.insta_img).getVisibility());
        // The twitter icon is hidden for the overwritten value, while the other two stay visible.
        assertEquals(View.GONE, v.findViewById(R.id.twitter_img).getVisibility());

        // Each social icon starts a view intent on a profile address built from the same handle.
        assertEquals("fb://profile/rewardsclub", click(v, R.id.fb_img).getDataString());
        assertEquals("http://instagram.com/_u/rewardsclub", click(v, R.id.insta_img).getDataString());
        Intent snapchat = click(v, R.id.snapchat_img);
        assertEquals(Intent.ACTION_VIEW, snapchat.getAction());
        assertEquals("https://snapchat.com/add/rewardsclub", snapchat.getDataString());

        // While no app can launch for the WhatsApp package, the click starts nothing and a toast
        // explains why.
        assertNull(click(v, R.id.wa_img));
        assertEquals("Please install WhatsApp", ShadowToast.getTextOfLatestToast());
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.Main";
        // Registering a launcher activity for that package makes the package manager report it as
        // present, so the same click now starts a send intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp"), whatsapp);
        Intent chat = click(v, R.id.wa_img);
        assertEquals(Intent.ACTION_SEND, chat.getAction());
        assertEquals("com.whatsapp", chat.getPackage());
        // The jid extra is the WhatsApp number followed by @s.whatsapp.net.
        assertEquals("966500000178@s.whatsapp.net", chat.getStringExtra("jid"));

        // The mail icon starts a chooser, and the email intent itself travels inside it as
        // EXTRA_INTENT.
        Intent mail = click(v, R.id.ea_img).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"care@rewards.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The FAQ and website icons open TermsAboutPP, and page() reports the title used and the
        // URL loaded.
        assertEquals("FAQ https://www.rewards.example/faq", page(click(v, R.id.faq_img)));
        assertEquals("Loyalty Card https://www.rewards.example", page(click(v, R.id.website_img)));
    }

    @Test
    public void emailFromTheDashboardShortcutCarriesMemberDetailsAndShortMessagesAreRefused() throws Exception {
        BaseDrawerActivity drawer = drawer();
        View v = section(drawer);
        // The shortcut swaps the content fragment, so the section view is read again afterwards.
        v.findViewById(R.id.contactUs).performClick();
        v = section(drawer);
        EditText message = (EditText) v.findViewById(R.id.messageET);

        // Whitespace alone counts as an empty message. Exactly 10 has ten characters and is still
        // refused, so an accepted message must be longer.
        message.setText("   ");
        assertNull(click(v, R.id.sendEmailBtn));
        assertEquals("Please write something", ShadowToast.getTextOfLatestToast());
        message.setText("Exactly 10");
        assertNull(click(v, R.id.sendEmailBtn));
        assertEquals("Message is too short", ShadowToast.getTextOfLatestToast());

        message.setText("The card reader at Olaya was down today");
        // This 39-character message passes both checks and starts the chooser.
        Intent chooser = click(v, R.id.sendEmailBtn);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        StubServer.Member m = server.member(StubServer.SEED_MOBILE);
        String name = m.firstName + " " + m.lastName;
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"care@rewards.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("App Feedback - " + name, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The spacing around each colon differs from label to label, and the body must match each
        // one exactly.
        for (String part : Arrays.asList("CardNum  : " + StubServer.SEED_CARD, "Name   : " + name,
                "Mobile :  " + StubServer.SEED_MOBILE, "Email   : " + m.email, "The card reader at Olaya was down today")) {
            assertTrue(part, body.contains(part));
        }
    }

    @Test
    public void feedbackFromSettingsReachesTheServerAndItsReplyShows() throws Exception {
        BaseDrawerActivity drawer = drawer();
        View header = ((NavigationView) drawer.findViewById(R.id.nav_view)).getHeaderView(0);
        // The settings button in the navigation header starts the Settings activity, and its
        // intent is then built by hand.
        Settings settings = Robolectric.buildActivity(Settings.class, click(header, R.id.nav_settings)).setup().get();
        settings.findViewById(R.id.settings_feedback).performClick();
        shadowOf(getMainLooper()).idle();
        // Opening feedback shows the fragment container, hides the settings list and switches the
        // title.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_container).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.settings_list).getVisibility());
        assertEquals("Feedback", settings.getTitle().toString());

        // Selecting the liked option sets the type that is recorded with the message.
        settings.findViewById(R.id.likedITLL).performClick();
        ((EditText) settings.findViewById(R.id.feedbackET)).setText("Great coffee & quick service");
        settings.findViewById(R.id.feedbackbtn).performClick();
        // The toast appears only after the server answers, so the test waits on a condition
        // instead of a single idle.
        waitFor("feedback reply", () -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps one line per feedback: the member's mobile, then the type and the
        // message in this fixed format.
        assertEquals(Collections.singletonList(StubServer.SEED_MOBILE
                + ": Feed Back Type : Liked IT. Feed Back Message : Great coffee & quick service"), server.feedback());
    }

    @Test
    public void leavingFeedbackBeforeTheAnswerOrTheErrorIsSafe() throws Exception {
        // Runs once with the server answering and once with it down.
        for (boolean down : new boolean[]{false, true}) {
            server.down = down;
            Settings settings = Robolectric.buildActivity(Settings.class, new Intent(app, Settings.class)).setup().get();
            settings.findViewById(R.id.settings_feedback).performClick();
            shadowOf(getMainLooper()).idle();
            ((EditText) settings.findViewById(R.id.feedbackET)).setText("Great coffee");
            settings.findViewById(R.id.feedbackbtn).performClick();
            // The progress dialog is captured before back is pressed, so its state can still be
            // checked after the screen changes.
            final Dialog progress = ShadowDialog.getLatestDialog();
            // Back, followed by executePendingTransactions, removes the feedback fragment before
            // the answer or the error comes in.
            settings.onBackPressed();
            settings.getSupportFragmentManager().executePendingTransactions();
            // the reply shows its toast; the error only closes the progress dialog
            waitFor("the late answer", () -> down ? !progress.isShowing() : ShadowToast.shownToastCount() > 0);
        }
        // One record in total: the round with the server down adds none.
        assertEquals(1, server.feedback().size());
    }

    @Test
    public void emptyFeedbackShowsTheFieldError() throws Exception {
        Settings settings = Robolectric.buildActivity(Settings.class, new Intent(app, Settings.class)).setup().get();
        settings.findViewById(R.id.settings_feedback).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.settings_container) instanceof FeedBack);
        EditText message = (EditText) settings.findViewById(R.id.feedbackET);
        message.setText("   ");
        settings.findViewById(R.id.feedbackbtn).performClick();
        // The 300 ms real sleep gives any background send time to reach the server before the test
        // checks that nothing was recorded.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        // The refusal appears as an error on the field itself rather than as a toast.
        assertEquals("Please write something", message.getError().toString());
        assertTrue(server.feedback().isEmpty());
    }
}
