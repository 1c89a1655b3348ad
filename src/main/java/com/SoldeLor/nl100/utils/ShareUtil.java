package com.SoldeLor.nl100.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.SoldeLor.nl100.R;

import java.io.File;

/**
 * Shares saved reports, screenshots and screen recordings with other apps through the app's
 * FileProvider.
 */
public class ShareUtil {

    private static final String AUTHORITY = "com.SoldeLor.nl100.fileprovider";

    /**
     * The MIME type is taken from the file's extension (an .html report as text/html).
     */
    public static void shareReport(Activity activity, String path) {
        share(activity, path, null);
    }

    public static void shareImage(Activity activity, String path) {
        share(activity, path, "image/*");
    }

    public static void shareVideo(Activity activity, String path) {
        share(activity, path, "video/*");
    }

    /**
     * Opens the share chooser for the file at path. Nothing happens for an empty path or a
     * missing file.
     */
    private static void share(Activity activity, String path, String type) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (type == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type == null) {
                type = "*/*";
            }
        }
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.utils_share)));
    }
}
