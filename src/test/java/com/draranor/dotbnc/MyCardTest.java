/*
 * Tests the My card section and the ReplaceCard activity. A Volley listener records every queued
 * URL and counts open requests, and openMyCard() waits on that count so the card's PIN refresh has
 * finished before views are read. qrOf() reads the bitmap behind the barcode view and decodes it
 * with ZXing, so the test compares the encoded text with the card number rather than pixels. The
 * tests cover showing and hiding the PIN, PIN changes the server keeps or refuses, and card
 * replacement by typed or scanned number.
 */
package com.draranor.dotbnc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.draranor.dotbnc.Activities.ReplaceCard;
import com.draranor.dotbnc.app.AppController;
import com.draranor.dotbnc.server.StubServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCardTest extends AppTestBase {

    /**
     * Every URL queued through Volley, kept so tests can check which operations were sent and that
     * no PIN appears in any URL.
     */
    private final List<String> sent = new ArrayList<>();
    /**
     * Queued minus finished requests. openMyCard and the late-answer wait poll it until it is
     * zero.
     */
    private int open;
    private BaseDrawerActivity drawer;

    @Before
    public void trackRequests() {
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                sent.add(request.getUrl());
                open++;
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                open--;
            }
        });
    }

    private boolean sentAny(String opname) {
        for (String url : sent) if (url.contains("opname=" + opname)) return true;
        return false;
    }

    /** Opens the drawer from the given start intent, waits for the dashboard and its QR, then opens My card. */
    private View openMyCard(Intent start) throws Exception {
        drawer = Robolectric.buildActivity(BaseDrawerActivity.class, start).setup().get();
        // The dashboard's requests and the stored card code must both be done before My card is
        // opened, since opening it starts requests of its own.
        waitFor("dashboard and QR", () -> open == 0 && program().contains("CARDNUMBERKEY"));
        drawer.navigationView.getMenu().performIdentifierAction(R.id.nav_myCard, 0);
        // Opening My card queues a PIN refresh; waiting for zero open requests lets it finish
        // before the PIN text is checked.
        waitFor("PIN refresh", () -> open == 0);
        return drawer.findViewById(R.id.content_base_drawer);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String qrOf(View root) throws Exception {
        // The barcode view must hold a BitmapDrawable. Its pixels are copied row by row, with the
        // stride equal to the width, into the array ZXing's luminance source expects.
        Bitmap b = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.barcode)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    private Dialog pinDialog(View card, String pin) {
        card.findViewById(R.id.editPinBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pin_input)).setText(pin);
        dialog.findViewById(R.id.verifybtn).performClick();
        return dialog;
    }

    @Test
    public void myCardShowsTheCardQrAndPinAndTheServerKeepsANewPin() throws Exception {
        final View card = openMyCard(signIn());
        // The card number is shown in groups of four with a remainder alone at the end. For
        // example, 7001780099991 appears as 7001 7800 9999 1.
        assertEquals("7001 7800 0001 0", text(card, R.id.cardNoTV));
        assertEquals(StubServer.SEED_CARD, qrOf(card));
        assertEquals("* * * *", text(card, R.id.pinTV));
        card.findViewById(R.id.togglePinBtn).performClick();
        assertEquals("4 8 2 1", text(card, R.id.pinTV));
        assertEquals(drawer.getString(R.string.hidemyPin), text(card, R.id.togglePinBtn));
        card.findViewById(R.id.togglePinBtn).performClick();
        assertEquals("* * * *", text(card, R.id.pinTV));
        // The edit button is only visible while the PIN is shown: hiding the PIN hides it, and
        // showing the PIN again brings it back.
        assertEquals(View.GONE, card.findViewById(R.id.editPinBtn).getVisibility());
        card.findViewById(R.id.togglePinBtn).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.editPinBtn).getVisibility());

        // A valid PIN closes the dialog at once. The label only changes to YourCardPinIs followed
        // by the PIN after the server answers, so the test polls for it.
        Dialog dialog = pinDialog(card, "1357");
        assertFalse(dialog.isShowing());
        waitFor("new PIN", () -> text(card, R.id.pinTV).equals(drawer.getString(R.string.YourCardPinIs) + " 1357"));
        assertEquals("1357", server.member(StubServer.SEED_MOBILE).pin);
        // Neither the new PIN nor the seeded PIN may appear in any request URL, so PINs must
        // travel outside the URL.
        for (String url : sent) assertFalse(url, url.contains("1357") || url.contains(StubServer.SEED_PIN));

        card.findViewById(R.id.replaceCard).performClick();
        assertEquals(ReplaceCard.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());

        // left before the answer: the new PIN is still kept
        synchronized (server) {
            pinDialog(card, "2468");
            drawer.navigationView.getMenu().performIdentifierAction(R.id.nav_Profile, 0);
            drawer.getSupportFragmentManager().executePendingTransactions();
        }
        waitFor("the late answer", () -> open == 0);
        assertEquals("2468", program().getString("VerifyPin", ""));
    }

    @Test
    public void changePinRefusesZerosAndShortPins() throws Exception {
        View card = openMyCard(signIn());
        card.findViewById(R.id.togglePinBtn).performClick();
        for (String pin : new String[]{"0000", "123"}) {
            Dialog dialog = pinDialog(card, pin);
            assertFalse(dialog.isShowing());
            assertEquals(drawer.getString(R.string.enterfourdigits), ShadowToast.getTextOfLatestToast());
        }
        shadowOf(getMainLooper()).idle();
        assertFalse(sentAny("changepin"));
        assertEquals(StubServer.SEED_PIN, server.member(StubServer.SEED_MOBILE).pin);
        // After both refusals the PIN text is unchanged from the toggled-on form, and no changepin
        // request was queued.
        assertEquals("4 8 2 1", text(card, R.id.pinTV));
    }

    private ReplaceCard replaceFrom(View card) {
        card.findViewById(R.id.replaceCard).performClick();
        // The intent the card screen started is fed to a real ReplaceCard, so it receives the same
        // extras.
        return Robolectric.buildActivity(ReplaceCard.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
    }

    private ShadowActivity.IntentForResult scan(ReplaceCard replace) {
        replace.findViewById(R.id.qrImg).performClick();
        // Tapping the QR image starts ZXing's CaptureActivity for a result with IntentIntegrator's
        // request code. The returned record lets a test reply with a scan result.
        ShadowActivity.IntentForResult scan = shadowOf(replace).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        return scan;
    }

    @Test
    public void replaceCardWithATypedThenAScannedNumber() throws Exception {
        final ReplaceCard typed = replaceFrom(openMyCard(signIn()));
        assertEquals(StubServer.SEED_CARD, text(typed.getWindow().getDecorView(), R.id.oldCardNumber));
        ((EditText) typed.findViewById(R.id.linkcardnumber)).setText("7001780099991");
        typed.findViewById(R.id.linkcardbtn).performClick();
        waitFor("replacement", () -> shadowOf(typed).peekNextStartedActivity() != null);
        Intent back = shadowOf(typed).getNextStartedActivity();
        assertEquals(BaseDrawerActivity.class.getName(), back.getComponent().getClassName());
        // On success, ReplaceCard returns to the drawer with FLAG_ACTIVITY_CLEAR_TOP, toasts the
        // message, and stores the new number both on the server and locally.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("Your card is replaced ", ShadowToast.getTextOfLatestToast());
        assertEquals("7001780099991", server.member(StubServer.SEED_MOBILE).card);
        assertEquals("7001780099991", program().getString("CardNumber", ""));
        // The stored card code is removed after replacement, so the next openMyCard waits until a
        // code for the new number is stored.
        assertFalse(program().contains("CARDNUMBERKEY"));

        View card = openMyCard(back);
        assertEquals("7001 7800 9999 1", text(card, R.id.cardNoTV));
        assertEquals("7001780099991", qrOf(card));

        final ReplaceCard scanned = replaceFrom(card);
        // A scan result is passed back as the SCAN_RESULT extra and fills the number field, just
        // like a typed number.
        shadowOf(scanned).receiveResult(scan(scanned).intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "7001780099992"));
        assertEquals("7001780099992", text(scanned.getWindow().getDecorView(), R.id.linkcardnumber));
        scanned.findViewById(R.id.linkcardbtn).performClick();
        waitFor("replacement", () -> "7001780099992".equals(program().getString("CardNumber", "")));
        assertEquals("7001780099992", server.member(StubServer.SEED_MOBILE).card);
    }

    @Test
    public void replaceCardRefusesTwelveCharactersAndReportsACancelledScan() throws Exception {
        signIn();
        ReplaceCard replace = Robolectric.buildActivity(ReplaceCard.class, new Intent(RuntimeEnvironment.getApplication(), ReplaceCard.class)).setup().get();
        EditText number = (EditText) replace.findViewById(R.id.linkcardnumber);
        // Twelve digits is one short of the 13-digit numbers accepted above. It sets an error on
        // the field and sends nothing.
        number.setText("700178009999");
        replace.findViewById(R.id.linkcardbtn).performClick();
        assertEquals("Incomplete card number", number.getError().toString());

        // A cancelled scan only toasts. The typed text stays, and no cardreplacement request is
        // queued.
        shadowOf(replace).receiveResult(scan(replace).intent, Activity.RESULT_CANCELED, null);
        assertEquals("Scan Cancelled!", ShadowToast.getTextOfLatestToast());
        assertEquals("700178009999", number.getText().toString());
        shadowOf(getMainLooper()).idle();
        assertFalse(sentAny("cardreplacement"));
        assertEquals(StubServer.SEED_CARD, server.member(StubServer.SEED_MOBILE).card);
    }
}
