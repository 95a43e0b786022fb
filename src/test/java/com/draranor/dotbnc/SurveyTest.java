/*
 * Robolectric tests of the survey screen, opened the way a tapped survey notification opens it:
 * the drawer activity is started with link extras and the Survey it starts is then built from that
 * recorded intent. One test signs in, rates three questions, submits, and checks the toast, that
 * the screen finishes and the form the server receives. The others check the toasts when the
 * transaction or mobile number is missing, that a recreated drawer starts no second Survey, and
 * that leaving before submitting only warns. signIn, texts, waitFor and server are inherited from
 * AppTestBase.
 */
package com.draranor.dotbnc;

import android.content.Intent;
import android.widget.RatingBar;

import com.draranor.dotbnc.Activities.Survey;
import com.draranor.dotbnc.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest extends AppTestBase {

    /**
     * Kept so a test can recreate the same drawer that handled the link.
     */
    private ActivityController<BaseDrawerActivity> drawer;

    /** The drawer's survey link, as a tapped survey notification opens it, and the Survey it starts. */
    private Survey fromLink() {
        // The questions travel as one underscore-joined string, so these three names should fill
        // three question rows, with "90018" as the transaction the answers belong to.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), BaseDrawerActivity.class)
                .putExtra("targetActivity", "Survey").putExtra("transactionID", "90018")
                .putExtra("questions", "Food quality_Service speed_Cleanliness").putExtra("topString", "Rate your visit");
        drawer = Robolectric.buildActivity(BaseDrawerActivity.class, link).setup();
        // Builds the Survey from the intent the drawer was recorded as starting, so the extras
        // checked later are the ones the drawer passed on.
        return Robolectric.buildActivity(Survey.class, NotificationsTest.started(Survey.class)).setup().get();
    }

    /**
     * Sets the stars straight on the RatingBar whose view id is bar, as if the user had rated it.
     */
    private static void rate(Survey survey, int bar, int stars) {
        ((RatingBar) survey.findViewById(bar)).setRating(stars);
    }

    @Test
    public void questionsShownRatingsSubmittedAndThanked() throws Exception {
        signIn();
        Survey survey = fromLink();
        String shown = texts(survey.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Food quality\n") && shown.contains("Service speed\n") && shown.contains("Cleanliness\n"));
        // With three questions only rows one to three are visible; rows four and five stay hidden.
        assertTrue(survey.findViewById(R.id.lq3).isShown());
        assertFalse(survey.findViewById(R.id.lq4).isShown());
        assertFalse(survey.findViewById(R.id.lq5).isShown());

        rate(survey, R.id.ratingBar1, 4);
        rate(survey, R.id.ratingBar2, 5);
        rate(survey, R.id.ratingBar3, 2);
        // The thanks toast and finishing happen at once on the click, while the upload happens
        // later, which is why the next step polls.
        survey.findViewById(R.id.submit_btn).performClick();
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(survey.isFinishing());
        // Polls until the server has recorded exactly one survey form.
        waitFor("survey", () -> server.surveys().size() == 1);
        Map<String, String> sent = server.surveys().get(0);
        // mobnum must be the signed-in seeded member's number and tid the link's transaction ID.
        assertEquals(StubServer.SEED_MOBILE, sent.get("mobnum"));
        assertEquals("90018", sent.get("tid"));
        // Ratings arrive as float text (a RatingBar rating, such as "4.0"), so they are parsed and
        // compared with zero delta; the unused fourth question is sent as 0.
        assertEquals(4, Float.parseFloat(sent.get("r1")), 0);
        assertEquals(5, Float.parseFloat(sent.get("r2")), 0);
        assertEquals(2, Float.parseFloat(sent.get("r3")), 0);
        assertEquals(0, Float.parseFloat(sent.get("r4")), 0);
    }

    @Test
    public void withoutTransactionOrMobileItClosesWithAToast() {
        // Started directly, without sign-in and with no transaction extra, so the submit click
        // must stop at the first missing value.
        Survey survey = Robolectric.buildActivity(Survey.class, new Intent(RuntimeEnvironment.getApplication(), Survey.class)
                .putExtra("Questions", "Food quality")).setup().get();
        survey.findViewById(R.id.submit_btn).performClick();
        assertEquals("Transaction ID is missing", ShadowToast.getTextOfLatestToast());
        assertTrue(survey.isFinishing());

        // Now a transaction is given but there is still no signed-in number, so the second check
        // fails instead.
        survey = Robolectric.buildActivity(Survey.class, new Intent(RuntimeEnvironment.getApplication(), Survey.class)
                .putExtra("Transaction_ID", "90018").putExtra("Questions", "Food quality")).setup().get();
        survey.findViewById(R.id.submit_btn).performClick();
        assertEquals("Mobile number is missing", ShadowToast.getTextOfLatestToast());
        assertTrue(survey.isFinishing());
        // Runs anything posted to the main looper before asserting that neither failed submit
        // reached the server.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, server.surveys().size());
    }

    @Test
    public void aRecreatedDrawerDoesNotOpenTheSurveyAgain() throws Exception {
        signIn();
        fromLink();
        // After recreation, the assertion is that no Survey start was recorded.
        drawer.recreate();
        shadowOf(getMainLooper()).idle();
        assertNull(NotificationsTest.started(Survey.class));
    }

    @Test
    public void backBeforeSubmittingOnlyWarns() throws Exception {
        signIn();
        Survey survey = fromLink();
        // System back before submitting must only show the warning and leave the screen open.
        survey.onBackPressed();
        assertEquals("Please submit the survey first", ShadowToast.getTextOfLatestToast());
        assertFalse(survey.isFinishing());
        // Cleared so the next assertion sees a toast from the go-back link and not the one left
        // over from the back press.
        ShadowToast.reset();
        survey.findViewById(R.id.gobackTV).performClick();
        assertEquals("Please submit the survey first", ShadowToast.getTextOfLatestToast());
        assertFalse(survey.isFinishing());
    }
}
