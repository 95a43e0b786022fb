/*
 * Exercises the settings screens under Robolectric: the push switch and language buttons in
 * Settings, the rows that open AboutApp and the TermsAboutPP web pages, and the benefits link on
 * the card screen. Each click() performs a click, runs the main looper and returns the intent of
 * the activity it started, which the test then builds itself. page() turns such an intent into the
 * page title plus the URL its WebView last loaded. Language changes are checked in both preference
 * stores, and by building Splash from the restart intent and reading the default Locale.
 */
package com.draranor.dotbnc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draranor.dotbnc.Activities.AboutApp;
import com.draranor.dotbnc.Activities.Settings;
import com.draranor.dotbnc.Activities.Splash;
import com.draranor.dotbnc.Activities.TermsAboutPP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private BaseDrawerActivity drawer() throws Exception {
        BaseDrawerActivity drawer = Robolectric.buildActivity(BaseDrawerActivity.class, signIn()).setup().get();
        // The test treats contactus_hotline appearing in the program preferences as the sign that
        // the dashboard answer has been stored.
        waitFor("dashboard", () -> program().contains("contactus_hotline"));
        return drawer;
    }

    private Intent click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        // getNextStartedActivity takes intents from a queue, so each click returns the activity it
        // started, or null if it started none.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent click(Activity screen, int id) {
        // Clicks are made from the activity's content root, so ids are looked up in its own
        // layout.
        return click(screen.findViewById(android.R.id.content), id);
    }

    private Settings settings(Intent intent) {
        return Robolectric.buildActivity(Settings.class, intent).setup().get();
    }

    private static String page(Intent intent) {
        Activity page = Robolectric.buildActivity(TermsAboutPP.class, intent).setup().get();
        return page.getTitle() + " " + shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void pushSwitchAndLanguageAreStoredAndTheAppRestartsInTheLanguage() throws Exception {
        BaseDrawerActivity drawer = drawer();
        // The settings entry sits in the navigation header, not in the menu.
        View header = ((NavigationView) drawer.findViewById(R.id.nav_view)).getHeaderView(0);
        Intent open = click(header, R.id.nav_settings);
        Settings settings = settings(open);

        SwitchCompat push = (SwitchCompat) settings.findViewById(R.id.push_switch);
        assertTrue(push.isChecked());
        push.performClick();
        // One click both unchecks the switch and stores PushAllowed as false.
        assertFalse(program().getBoolean("PushAllowed", true));

        assertTrue(((RadioButton) settings.findViewById(R.id.language_english)).isChecked());
        // Choosing Arabic writes "ar" to both preference stores and restarts at Splash in a
        // cleared new task, finishing Settings.
        Intent restart = click(settings, R.id.language_arabic);
        assertEquals("ar", defaults().getString("Locale", ""));
        assertEquals("ar", program().getString("Locale", ""));
        assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(settings.isFinishing());
        Robolectric.buildActivity(Splash.class, restart).setup();
        // 1300 ms of looper time lets Splash's delayed work run before the default locale is
        // checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals("ar", Locale.getDefault().getLanguage());

        // Reopening with the same intent shows the stored choices: push off and Arabic selected.
        settings = settings(open);
        assertFalse(((SwitchCompat) settings.findViewById(R.id.push_switch)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.language_arabic)).isChecked());
        restart = click(settings, R.id.language_english);
        assertEquals("en", defaults().getString("Locale", ""));
        assertEquals("en", program().getString("Locale", ""));
        assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void settingsRowsOpenAboutAppAndTheWebPages() {
        Settings settings = settings(new Intent(app, Settings.class));

        Intent about = click(settings, R.id.settings_aboutapp);
        Activity aboutApp = Robolectric.buildActivity(AboutApp.class, about).setup().get();
        // The AboutApp label is expected to begin with "( Version 1.0".
        assertTrue(((TextView) aboutApp.findViewById(R.id.versionTV)).getText().toString().startsWith("( Version 1.0"));

        // Each row starts TermsAboutPP with its own title and URL.
        assertEquals("About https://example.com/about",
                page(click(settings, R.id.settings_about)));
        assertEquals("Terms and Conditions https://example.com/terms",
                page(click(settings, R.id.settings_terms)));
        assertEquals("Privacy Policy https://example.com/privacy",
                page(click(settings, R.id.settings_privacy)));
        assertEquals("FAQ https://example.com/faq",
                page(click(settings, R.id.settings_faq)));
    }

    @Test
    public void cardBenefitsOpenTheirPage() throws Exception {
        BaseDrawerActivity drawer = drawer();
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_myCard, 0);
        shadowOf(getMainLooper()).idle();
        View card = drawer.getSupportFragmentManager().findFragmentById(R.id.content_base_drawer).getView();
        assertEquals("Benefits https://example.com/benefits",
                page(click(card, R.id.showBenefitsTV)));
    }
}
