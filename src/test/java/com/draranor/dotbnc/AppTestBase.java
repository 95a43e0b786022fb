/*
 * Base class for the Robolectric tests: it starts StubServer once per test class, resets its data
 * before every test, and sets the default locale. Volley answers arrive on background threads and
 * are posted to the main looper, so waitFor idles that looper in a loop with real sleeps until a
 * condition holds or 30 seconds pass. Other helpers log the seeded member in, read the next
 * started screen while skipping intents that have no component, take the device offline, open the
 * app's preference files, and gather the visible text under a view so tests can check dialog
 * contents.
 */
package com.draranor.dotbnc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draranor.dotbnc.Activities.Welcome;
import com.draranor.dotbnc.server.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in, resets its data before each test, and waits for Volley's answers. */
public abstract class AppTestBase {

    /**
     * Static, so every test in the class works against the same server.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.startOnce();
    }

    @Before
    public void resetServer() {
        server.reset();
        // The US default locale makes locale-dependent formatting match the literal expected
        // strings.
        Locale.setDefault(Locale.US);
    }

    /** Idles the main looper until the condition holds (Volley answers arrive there). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, because Volley's network threads run in real time and
        // the looper clock does not move them.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling before each check runs any responses already posted to the main looper.
            shadowOf(getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // Sleeping gives the network threads time to answer before the next idle.
            Thread.sleep(20);
        }
    }

    /** Logs the seeded member in through Welcome and returns the intent it starts. */
    protected static Intent signIn() throws Exception {
        // Granted before the screen is built, so the app finds the permission already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        ((EditText) welcome.findViewById(R.id.login_mobile)).setText(StubServer.SEED_MOBILE);
        ((EditText) welcome.findViewById(R.id.login_password)).setText(StubServer.SEED_PASSWORD);
        welcome.findViewById(R.id.login_btn).performClick();
        waitFor("login", new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedActivity still returns it below;
                // unlike started, intents without a component are not skipped here.
                return shadowOf(welcome).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(welcome).getNextStartedActivity();
    }

    /** The next screen the activity starts, passing over permission requests. */
    protected static Intent started(final Activity activity) throws Exception {
        // A one-element array lets the lambda store the intent it found, since lambdas can only
        // capture effectively final locals.
        final Intent[] found = new Intent[1];
        waitFor("a started screen", () -> (found[0] = screen(activity)) != null);
        return found[0];
    }

    protected static Intent screen(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null) ;
        return next;
    }

    /** Takes the device off the network, as the app's connectivity checks see it. */
    protected static void offline() {
        // With no active network info, InternetDetect reports that the device is not connected.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    protected static SharedPreferences program() {
        // The same file that AppController reads member details from, so tests see what the app
        // saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("program_178", Context.MODE_PRIVATE);
    }

    protected static SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Every visible text under the view, one a line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped; the tree is walked depth first, so lines come in layout order,
        // each ending with a newline.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
