package com.SoldeLor.nl100.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ApplyPermissionsUtil;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code (or another code zxing knows) from a picture: one taken with the camera app,
 * which is asked for when the screen opens, or one picked from the gallery. The decoded text goes
 * back to the caller in the "vin" extra with RESULT_OK. A picture without a code leaves the screen
 * open for another try.
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQ_TAKE_PHOTO = 1;
    private static final int REQ_PICK_IMAGE = 2;
    private static final int REQ_CAMERA_PERMISSION = 100;
    /**
     * Pictures are scaled down until their longer side is at most this many pixels before
     * decoding, which keeps a camera photo's pixel array small and the decode quick.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * Where the camera app writes its picture.
     */
    private File mPhotoFile;

    public static void actStart(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        mTitle.tvTitle.setText(R.string.capture_title);
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_from_gallery).setOnClickListener(this);
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        mPhotoFile = new File(dir != null ? dir : getFilesDir(), "capture.jpg");
        if (savedInstanceState == null) {
            takePhoto();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                takePhoto();
                break;
            case R.id.btn_from_gallery:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startForPicture(intent, REQ_PICK_IMAGE);
                break;
        }
    }

    /**
     * Asks the camera app for a picture written to mPhotoFile; without the camera permission asks
     * for it first.
     */
    private void takePhoto() {
        if (!ApplyPermissionsUtil.checkHavePermissions(this, Manifest.permission.CAMERA)) {
            ApplyPermissionsUtil.checkRequestPermissions(this, Manifest.permission.CAMERA, REQ_CAMERA_PERMISSION);
            return;
        }
        // An old picture must not be decoded again when the camera app writes none.
        mPhotoFile.delete();
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mPhotoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startForPicture(intent, REQ_TAKE_PHOTO);
    }

    private void startForPicture(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(this, R.string.capture_no_app);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri uri = null;
        if (requestCode == REQ_TAKE_PHOTO) {
            uri = Uri.fromFile(mPhotoFile);
        } else if (requestCode == REQ_PICK_IMAGE && data != null) {
            uri = data.getData();
        }
        if (uri == null) {
            return;
        }
        Bitmap bitmap = loadBitmap(uri);
        String text = bitmap == null ? null : decode(bitmap);
        if (text == null) {
            ToastUtil.showToast(this, R.string.capture_no_code);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("vin", text));
        finish();
    }

    /**
     * Reads the picture at uri, scaled down by a power of two to at most MAX_SIDE pixels on its
     * longer side. Returns null when it cannot be read.
     */
    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            LogUtil.dt("dong", "picture not readable: " + e);
            return null;
        }
    }

    /**
     * The text of the code in the bitmap, or null when none is found.
     */
    static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
