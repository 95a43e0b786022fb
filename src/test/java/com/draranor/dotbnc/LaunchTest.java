/*
 * Launch tests for the splash screen: the next activity must be started after more than 1000 ms
 * and by 1300 ms, and it must be Welcome. The default locale ends up English unless a saved
 * "Locale" value of "ar" is applied.
 */
package com.draranor.dotbnc;

import android.app.Activity;
import android.content.Intent;

import com.draranor.dotbnc.Activities.Splash;
import com.draranor.dotbnc.Activities.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    private Intent launch() {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Idling 1000 ms first and checking that nothing has started yet bounds the splash delay
        // from below. The further 300 ms bounds it from above.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensWelcomeInEnglishAfterAMoment() {
        // French is set beforehand, so the English result shows that the splash replaced the
        // locale rather than keeping it.
        Locale.setDefault(Locale.FRENCH);
        Intent next = launch();
        assertEquals(Welcome.class.getName(), next.getComponent().getClassName());
        assertEquals("en", Locale.getDefault().getLanguage());
    }

    @Test
    public void savedArabicLocaleIsApplied() {
        defaults().edit().putString("Locale", "ar").commit();
        launch();
        assertEquals("ar", Locale.getDefault().getLanguage());
    }
}
