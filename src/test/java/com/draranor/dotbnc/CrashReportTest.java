/*
 * Hands a RuntimeException to the default uncaught handler, then follows the result from the crash
 * screen that starts, to the mail it prepares and its close button.
 */
package com.draranor.dotbnc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.draranor.dotbnc.Activities.CrashReportActivity;
import com.draranor.dotbnc.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends AppTestBase {

    @Test
    public void uncaughtExceptionOpensTheReportThatMailsTraceAndMemberDetails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Signing in stores the member whose name, mobile and card the report body must show; the
        // returned intent is not needed.
        signIn();
        // Calling the handler directly, rather than throwing, keeps the test thread alive.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("Till drawer jammed"));

        Intent crash = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashReportActivity.class.getName(), crash.getComponent().getClassName());
        // The screen is started from outside an activity, which needs FLAG_ACTIVITY_NEW_TASK. The
        // handler also kills its own process, and ShadowProcess records this instead of ending the
        // test.
        assertTrue((crash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        Activity report = Robolectric.buildActivity(CrashReportActivity.class, crash).setup().get();
        String trace = ((TextView) report.findViewById(R.id.report)).getText().toString();
        assertTrue(trace, trace.startsWith("java.lang.RuntimeException: Till drawer jammed"));
        // The exception is created in this test, so its trace names this class.
        assertTrue(trace, trace.contains("at " + getClass().getName()));

        report.findViewById(R.id.btnReport).performClick();
        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The data is a mailto URI, whose scheme-specific part is the address.
        assertEquals("reports@developer.example", mail.getData().getSchemeSpecificPart());
        StubServer.Member m = server.member(StubServer.SEED_MOBILE);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("Member Name : " + m.firstName + " " + m.lastName
                + "\nMobile Number : " + StubServer.SEED_MOBILE + "\nCard Number : " + StubServer.SEED_CARD));
        // The body repeats the trace shown on screen after the member lines.
        assertTrue(body, body.contains(trace));

        report.findViewById(R.id.btnclose).performClick();
        // The close button ends the report screen.
        assertTrue(report.isFinishing());
    }
}
