/*
 * Runs the account screens (login, sign-up, PIN verification and forgotten password) under
 * Robolectric against StubServer, which AppTestBase resets before each test. Each test fills
 * fields and clicks buttons, then waits on the main looper until the server's answer arrives. It
 * checks the next started screen, field errors, alerts and toasts, the server's member record, and
 * what the app saved in program() preferences. Helpers return the screen they built, so tests can
 * keep checking it after the request.
 */
package com.draranor.dotbnc;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draranor.dotbnc.Activities.ForgetPassword_activity;
import com.draranor.dotbnc.Activities.SignUp;
import com.draranor.dotbnc.Activities.VerifyAccount_Activity;
import com.draranor.dotbnc.Activities.Welcome;
import com.draranor.dotbnc.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric gives each test a fresh application, so program() preferences and started-activity
 * records begin empty in every test.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity activity, int id) {
        // Null when the field has no error set.
        return ((EditText) activity.findViewById(id)).getError();
    }

    /**
     * Does not wait for the server; callers wait through started, alert or toastAfter, and logIn
     * returns the screen so they can do so.
     */
    private static Welcome logIn(String mobile, String password) {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        type(welcome, R.id.login_mobile, mobile);
        type(welcome, R.id.login_password, password);
        welcome.findViewById(R.id.login_btn).performClick();
        return welcome;
    }

    /** Texts of the latest alert, once one (not a progress dialog) shows. */
    private static String alert() throws Exception {
        // The type check passes over progress dialogs, and isShowing passes over an alert that was
        // already dismissed.
        waitFor("an alert", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return texts(dialog.getWindow().getDecorView());
    }

    /**
     * shown is the toast count before the action, so only a newer toast ends the wait;
     * toastAfter(0) waits for the test's first toast.
     */
    private static String toastAfter(final int shown) throws Exception {
        waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void logInOpensTheDrawerWithTheMembersName() throws Exception {
        // started skips permission requests and waits until the login answer makes Welcome open
        // its next screen.
        Intent next = started(logIn(StubServer.SEED_MOBILE, StubServer.SEED_PASSWORD));
        assertEquals(BaseDrawerActivity.class.getName(), next.getComponent().getClassName());
        // The drawer is built from the intent that login started, so it sees whatever login passed
        // and saved.
        BaseDrawerActivity drawer = Robolectric.buildActivity(BaseDrawerActivity.class, next).setup().get();
        TextView user = ((NavigationView) drawer.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nav_user);
        assertEquals("Omar Khalid", user.getText().toString());
        // A successful login leaves the member's mobile number saved in program() preferences.
        assertEquals(StubServer.SEED_MOBILE, program().getString("mobilenumber", ""));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        // Empty fields are caught before any request is made: both fields show the required error
        // and no dialog opens at all, not even a progress dialog.
        Welcome welcome = logIn("", "");
        assertEquals(string(R.string.fieldrequired), error(welcome, R.id.login_mobile).toString());
        assertEquals(string(R.string.fieldrequired), error(welcome, R.id.login_password).toString());
        assertNull(ShadowDialog.getLatestDialog());

        // A wrong password does reach the server; the alert carries the server's message, no
        // screen starts, and nothing is saved.
        welcome = logIn(StubServer.SEED_MOBILE, "secret2");
        assertTrue(alert().contains("Wrong mobile number or password"));
        assertNull(screen(welcome));
        assertFalse(program().contains("mobilenumber"));
    }

    @Test
    public void loggedInMemberSkipsToTheDrawer() throws Exception {
        started(logIn(StubServer.SEED_MOBILE, StubServer.SEED_PASSWORD));
        // The second Welcome is only created, not resumed, and it has already started the drawer
        // and finished, because the first login saved the member.
        Welcome welcome = Robolectric.buildActivity(Welcome.class).create().get();
        assertEquals(BaseDrawerActivity.class.getName(), screen(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    /**
     * Kept so the field-rule loop can tear down each sign-up screen before it builds the next one.
     */
    private ActivityController<SignUp> signUpScreen;

    private SignUp signUpWith(String first, String last, String email, String password, String repeat, String mobile) {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        welcome.findViewById(R.id.signup_link).performClick();
        // SignUp is built from the intent that Welcome started, so any extras that Welcome adds
        // reach it.
        Intent open = screen(welcome);
        assertEquals(SignUp.class.getName(), open.getComponent().getClassName());
        signUpScreen = Robolectric.buildActivity(SignUp.class, open).setup();
        SignUp signUp = signUpScreen.get();
        type(signUp, R.id.input_fname, first);
        type(signUp, R.id.input_lname, last);
        type(signUp, R.id.input_email, email);
        type(signUp, R.id.input_password, password);
        type(signUp, R.id.input_repassword, repeat);
        type(signUp, R.id.input_mobile, mobile);
        signUp.findViewById(R.id.register).performClick();
        // Runs work that the click posted to the main looper, so the terms dialog or the field
        // errors are in place before the caller checks.
        shadowOf(getMainLooper()).idle();
        return signUp;
    }

    private static void agreeToTerms(SignUp signUp) {
        // The terms dialog is a framework fragment tagged "dialog"; its OK button is what sends
        // the registration.
        Fragment terms = signUp.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(texts(terms.getView()).contains(string(R.string.Terms)));
        terms.getView().findViewById(R.id.dialog_ok_btn).performClick();
    }

    @Test
    public void signUpRegistersAfterTheTermsAndOpensVerification() throws Exception {
        SignUp signUp = signUpWith("Lina", "Saad", "lina@mail.example", "pa+s#1%", "pa+s#1%", "0551112222");
        agreeToTerms(signUp);
        assertEquals(VerifyAccount_Activity.class.getName(), started(signUp).getComponent().getClassName());
        StubServer.Member member = server.member("0551112222");
        assertEquals("pa+s#1%", member.password);
        assertEquals("Lina", member.firstName);
        assertEquals("lina@mail.example", member.email);
        // A new member starts unverified, and the card number the server assigned is saved on the
        // device.
        assertFalse(member.verified);
        assertEquals(member.card, program().getString("CardNumber", ""));
    }

    @Test
    public void eachFieldRuleStopsSignUp() {
        // Each row breaks one rule, in order: blank first name, blank last name, email with no dot
        // after the @, five-character password, repeat that differs, nine-digit mobile,
        // fifteen-digit mobile. Row i pairs with fields[i] and errors[i].
        String[][] forms = {
                {"", "Saad", "lina@mail.example", "pass123", "pass123", "0551112222"},
                {"Lina", "", "lina@mail.example", "pass123", "pass123", "0551112222"},
                {"Lina", "Saad", "lina@mail", "pass123", "pass123", "0551112222"},
                {"Lina", "Saad", "lina@mail.example", "pass1", "pass1", "0551112222"},
                {"Lina", "Saad", "lina@mail.example", "pass123", "pass124", "0551112222"},
                {"Lina", "Saad", "lina@mail.example", "pass123", "pass123", "055111222"},
                {"Lina", "Saad", "lina@mail.example", "pass123", "pass123", "055111222233334"}};
        int[] fields = {R.id.input_fname, R.id.input_lname, R.id.input_email, R.id.input_password,
                R.id.input_repassword, R.id.input_mobile, R.id.input_mobile};
        // A null entry means only the missing terms dialog is checked for that row, not an error
        // text.
        String[] errors = {null, null, string(R.string.envalid_email), "Minimum 6 characters!", "Missmatch!",
                "Incomplete!", "Incomplete!"};
        for (int i = 0; i < forms.length; i++) {
            String[] f = forms[i];
            SignUp signUp = signUpWith(f[0], f[1], f[2], f[3], f[4], f[5]);
            // No terms dialog means validation stopped sign-up before any request was sent.
            assertNull("form " + i, signUp.getFragmentManager().findFragmentByTag("dialog"));
            if (errors[i] != null) assertEquals(errors[i], error(signUp, fields[i]).toString());
            // its dots start turning for good half a second after it opens; the shakes move the clock
            signUpScreen.pause().stop().destroy();
        }
        // None of the seven forms registered the mobile number.
        assertNull(server.member("0551112222"));
    }

    @Test
    public void offlineSignUpUnlocksTheForm() {
        // With no active network, sign-up fails after the terms are accepted; the test then checks
        // that the form is editable again.
        offline();
        SignUp signUp = signUpWith("Lina", "Saad", "lina@mail.example", "pass123", "pass123", "0551112222");
        agreeToTerms(signUp);
        assertEquals("Connection Required", ShadowToast.getTextOfLatestToast());
        assertTrue(signUp.findViewById(R.id.register).isEnabled() && signUp.findViewById(R.id.input_password).isEnabled());
        // The progress overlay is hidden again once the offline failure is handled.
        assertEquals(View.GONE, signUp.findViewById(R.id.progressbarLayout).getVisibility());
    }

    @Test
    public void knownMobileShowsTheServerMessage() throws Exception {
        // The seeded member's mobile is already registered, so the server refuses it and its
        // message appears in an alert.
        SignUp signUp = signUpWith("Omar", "Khalid", "omar@mail.example", "pass123", "pass123", StubServer.SEED_MOBILE);
        agreeToTerms(signUp);
        assertTrue(alert().contains("This mobile number is already registered"));
        assertNull(screen(signUp));
        // The register button is enabled again, so the user can correct the form and retry.
        assertTrue(signUp.findViewById(R.id.register).isEnabled());
    }

    /**
     * Kept so a test can destroy the screen and then check what its countdown does afterwards.
     */
    private ActivityController<VerifyAccount_Activity> verifyScreen;

    /** Logs an unverified member in, which opens verification; returns that screen once its PIN was sent. */
    private VerifyAccount_Activity verification() throws Exception {
        // The member is added unverified, so a correct login leads to verification instead of the
        // drawer.
        server.addMember("0559998888", "pa+s#1%", "Sara", "Nasser", false);
        Intent next = started(logIn("0559998888", "pa+s#1%"));
        assertEquals(VerifyAccount_Activity.class.getName(), next.getComponent().getClassName());
        verifyScreen = Robolectric.buildActivity(VerifyAccount_Activity.class, next).setup();
        // Opening the screen requests a PIN, and this toast shows once the server has sent it.
        assertEquals("Your PIN was sent to 0559998888", toastAfter(0));
        return verifyScreen.get();
    }

    @Test
    public void typingTheSentPinVerifiesAndOpensTheDrawer() throws Exception {
        VerifyAccount_Activity verify = verification();
        // Only the text is set and no button is clicked, so typing the PIN alone starts the
        // verification.
        type(verify, R.id.verification_code_ET, server.member("0559998888").pin);
        assertEquals(BaseDrawerActivity.class.getName(), started(verify).getComponent().getClassName());
        assertTrue(server.member("0559998888").verified);
        assertEquals("0559998888", program().getString("mobilenumber", ""));

        // Advancing the clock past the countdown after the screen is destroyed checks that the
        // dead screen does not show the resend button.
        verifyScreen.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.GONE, verify.findViewById(R.id.resendbtn).getVisibility());
    }

    @Test
    public void aPinTheServerRefusesLeavesTheAccountUnverified() throws Exception {
        VerifyAccount_Activity verify = verification();
        String sent = server.member("0559998888").pin;
        // The server's PIN is changed after it was sent, so the app checks the PIN it received and
        // the server refuses it.
        server.member("0559998888").pin = "1357";
        type(verify, R.id.verification_code_ET, sent);
        // toastAfter(1) skips the "PIN was sent" toast and waits for the second one.
        assertEquals("Wrong PIN, the account was not activated", toastAfter(1));
        assertNull(screen(verify));
        assertFalse(program().contains("mobilenumber"));
    }

    @Test
    public void wrongPinFailsAndThePinCanBeResentAfterTheCountdown() throws Exception {
        VerifyAccount_Activity verify = verification();
        // An unknown PIN fails with an alert that holds both failure strings, and the account
        // stays unverified.
        type(verify, R.id.verification_code_ET, "0000");
        String failure = alert();
        assertTrue(failure.contains(string(R.string.failedLabel)) && failure.contains(string(R.string.invalidPin)));
        assertFalse(server.member("0559998888").verified);
        assertNull(screen(verify));

        View resend = verify.findViewById(R.id.resendbtn);
        assertEquals(View.GONE, resend.getVisibility());
        // Advancing the looper clock 61 seconds runs the countdown to its end without waiting in
        // real time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertEquals(string(R.string.resendnow), ((TextView) verify.findViewById(R.id.countdownTV)).getText().toString());
        // The count taken before the click lets the wait tell the new "PIN was sent" toast from
        // the earlier one.
        int shown = ShadowToast.shownToastCount();
        resend.performClick();
        assertEquals("Your PIN was sent to 0559998888", toastAfter(shown));
        assertEquals(View.GONE, resend.getVisibility());
    }

    /**
     * Builds ForgetPassword_activity from the intent that Welcome started, then types the mobile
     * and clicks send without waiting.
     */
    private static ForgetPassword_activity forgotPassword(String mobile) {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        welcome.findViewById(R.id.forgetpassword_link).performClick();
        Intent open = screen(welcome);
        assertEquals(ForgetPassword_activity.class.getName(), open.getComponent().getClassName());
        ForgetPassword_activity forgot = Robolectric.buildActivity(ForgetPassword_activity.class, open).setup().get();
        type(forgot, R.id.mobnum, mobile);
        forgot.findViewById(R.id.resend_pin).performClick();
        return forgot;
    }

    @Test
    public void forgotPasswordSendsForAMemberAndStaysLocked() throws Exception {
        ForgetPassword_activity forgot = forgotPassword(StubServer.SEED_MOBILE);
        // After a successful send, both the button and the mobile field stay disabled.
        assertEquals("Your password was sent to 0501234567. Follow instructions on message!", toastAfter(0));
        assertFalse(forgot.findViewById(R.id.resend_pin).isEnabled());
        assertFalse(forgot.findViewById(R.id.mobnum).isEnabled());
    }

    @Test
    public void forgotPasswordRefusesNineDigitsAndUnlocksForAnUnknownMobile() throws Exception {
        // Nine digits are refused on the device: the field shows an error, and no dialog or toast
        // appears, so no request was made.
        ForgetPassword_activity forgot = forgotPassword("050123456");
        shadowOf(getMainLooper()).idle();
        assertEquals("Wrong Mobile Number", error(forgot, R.id.mobnum).toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ShadowToast.shownToastCount());

        // A well-formed but unknown mobile reaches the server; its refusal toast shows, and the
        // controls are enabled again for another try.
        forgot = forgotPassword("0509990000");
        assertEquals("This mobile number is not registered", toastAfter(0));
        assertTrue(forgot.findViewById(R.id.resend_pin).isEnabled());
        assertTrue(forgot.findViewById(R.id.mobnum).isEnabled());
    }
}
