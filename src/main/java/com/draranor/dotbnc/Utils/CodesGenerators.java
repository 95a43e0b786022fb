/*
 * Renders a string as a QR code or Codabar bitmap on a background thread and stores it as Base64
 * PNG text in SharedPreferences. The six-argument constructor supplies every input, and
 * doInBackground ignores its varargs. The call chain runs from QRGenerator to TextToImageEncode,
 * which calls encodeTobase64 to save the image. Only a fixed status string reaches the UI thread,
 * so callers read the stored preference afterwards; decodeBase64 turns that text back into a
 * Bitmap.
 */
package com.draranor.dotbnc.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.draranor.dotbnc.R;

import java.io.ByteArrayOutputStream;

public class CodesGenerators extends AsyncTask<String, Void, String> {

    Context context;
    SharedPreferences sp;
    //BarCode variables
    int QRcodeWidth, QRcodeHeight;
    String cardtype, data;
    Bitmap bitmap;

    public CodesGenerators(Context context, SharedPreferences sp,int QRcodeWidth, int QRcodeHeight,String cardtype,String data) {
        this.context = context;
        this.sp = sp;
        this.QRcodeWidth = QRcodeWidth;
        this.QRcodeHeight = QRcodeHeight;
        this.cardtype = cardtype;
        this.data = data;

    }

    /**
     * Sets only the context, leaving sp, cardtype and data null, so this form is usable for
     * decodeBase64 but not for running the task.
     */
    public CodesGenerators(Context context){

        this.context = context;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... inputData) {
        QRGenerator();
        // The returned text is fixed, so success or failure shows only in the bitmap field and the
        // stored preference.
        return "Executed";
    }

    @Override
    protected void onPostExecute(String result) {

    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    //***************BARCODE*****************
    private Bitmap QRGenerator() {



        try {
            // On a WriterException the stack trace is printed and bitmap keeps its prior value.
            bitmap = TextToImageEncode(data);

        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    Bitmap TextToImageEncode(String value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            // Any cardtype other than "bar" (case-insensitive) produces a QR code; a null cardtype
            // throws here, is caught below, and returns null without storing anything.
            if(cardtype.equalsIgnoreCase("bar")) {
                bitMatrix = new MultiFormatWriter().encode(
                        value,
                        BarcodeFormat.CODABAR,
                        QRcodeWidth,
                        QRcodeHeight,
                        null
                );
            }else{
                bitMatrix = new MultiFormatWriter().encode(
                        value,
                        BarcodeFormat.QR_CODE,
                        QRcodeWidth,
                        QRcodeHeight,
                        null
                );
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;

        }
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        for (int y = 0; y < bitMatrixHeight; y++) {
            // Pixels are row-major: in a 3-wide matrix, module (1, 2) lands at index 2*3+1 = 7.
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        context.getResources().getColor(R.color.cardColor) : context.getResources().getColor(R.color.white);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        // Saving happens as a side effect of encoding, still on the background thread, before the
        // bitmap is returned.
        encodeTobase64(bitmap);

        return bitmap;
    }

    public String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

        SharedPreferences.Editor editor = sp.edit();
        // Bar codes and QR codes go under separate keys, so generating one type leaves the other
        // intact.
        if (cardtype.equalsIgnoreCase("Bar")) {
            editor.putString("BARCARDNUMBERKEY", imageEncoded);
        } else {
            editor.putString("CARDNUMBERKEY", imageEncoded);
        }
        editor.apply();
        return imageEncoded;
    }

    public Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}
