/*
 * Drives the login screen's scanner button through CaptureActivity under Robolectric. The capture
 * screen's camera request is answered by takePicture, which writes a bitmap to a file and returns
 * RESULT_OK. A blank white picture must leave the screen open and show the no-code toast. A QR
 * bitmap built by qrCode must finish the screen, and its result, handed back to the login screen
 * under the scanner's request, fills the account and password fields.
 */
package com.SoldeLor.nl100.account;

import static com.SoldeLor.nl100.account.Ui.tap;
import static com.SoldeLor.nl100.account.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.CaptureActivity;
import com.SoldeLor.nl100.activity.LoginActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Scanning the credentials from the login screen: the camera app's picture is read for its QR
 * code, and the text fills the account and password fields.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    /**
     * Robolectric's application context; takePicture writes the picture into its external pictures
     * folder.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Plays the camera app: writes the picture where it was asked to and answers OK. */
    private void takePicture(Activity capture, Bitmap picture) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        // Fails unless the pending request is an image capture, so any other started activity is
        // caught here.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picture goes to capture.jpg in the app's external pictures folder, though the bytes
        // written below are PNG.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "capture.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect on the bytes.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The answer carries no data, so the picture reaches the capture screen only through the
        // written file.
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /**
     * Renders text as a 300 by 300 black-on-white QR bitmap, one pixel per BitMatrix cell, because
     * the matrix is encoded at the bitmap's own size.
     */
    private static Bitmap qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void scannedCodeFillsCredentials() throws Exception {
        // The camera permission is granted before anything starts, so no permission request stands
        // between the scanner tap and the capture screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        tap(login, R.id.id_iv_scanner);
        // The scanner tap must start the capture screen for a result under LoginActivity.REQ_CODE;
        // this intent is used both to build CaptureActivity and to route its result back.
        ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginActivity.REQ_CODE, scan.requestCode);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();

        // A plain white picture holds no QR code, so the capture screen shows capture_no_code and
        // stays open for another try.
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        takePicture(capture, blank);
        assertEquals(app.getString(R.string.capture_no_code), ShadowToast.getTextOfLatestToast());
        assertFalse(capture.isFinishing());

        // Tapping the photo button again issues a fresh camera request for takePicture to answer.
        tap(capture, R.id.btn_take_photo);
        takePicture(capture, qrCode("nb10000011sn000011"));
        assertTrue(capture.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself, so the capture
        // screen's result code and intent are handed to the login screen here; the scanned text
        // ends up split into account nb10000011 and password sn000011.
        shadowOf(login).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("nb10000011", text(login, R.id.et_account));
        assertEquals("sn000011", text(login, R.id.tv_password));
    }
}
