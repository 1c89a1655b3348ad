package com.SoldeLor.nl100.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.SplashActivity;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.UpdateListResponse;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * The app's self-update check. At start it asks the server for the app's release list in the
 * background; when the newest release is newer than the installed version, the next screen the
 * user sees offers it (update now opens its download link, update later closes the offer).
 * Nothing here waits: a failed or slow check changes nothing.
 */
public class UpdateHelper {

    private static final String TAG = "UpdateHelper";

    /**
     * The release to offer, kept until a screen can show it. Main thread only.
     */
    private static UpdateListResponse.UpdateData sPending;
    /**
     * The screen in front, or null. Main thread only.
     */
    private static Activity sResumed;
    private static boolean sStarted;

    public static void init(Context context) {
        if (sStarted) {
            return;
        }
        sStarted = true;
        final Context app = context.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new Tracker());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                check(app);
            }
        }, TAG).start();
    }

    private static void check(final Context context) {
        HttpClient client = new HttpClient.Builder()
                .setUrl(SdkConstants.URL_UPDATE_List)
                .create();
        client.requestGet(new HashMap<String, String>());
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                final UpdateListResponse.UpdateData newest = getNewer(context, data);
                if (newest == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sPending = newest;
                        offer();
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                LogUtil.d(TAG, "no update check: " + errorMsg);
            }
        });
    }

    /**
     * The newest release of the reply when its version is above the installed versionName, both
     * read as numbers as UpdateListResponse.SortByBig does; otherwise null.
     */
    private static UpdateListResponse.UpdateData getNewer(Context context, String json) {
        try {
            UpdateListResponse response = new Gson().fromJson(json, UpdateListResponse.class);
            if (response == null || response.getCode() != 200 || response.getData() == null
                    || response.getData().isEmpty()) {
                return null;
            }
            response.SortByBig();
            UpdateListResponse.UpdateData newest = response.getData().get(0);
            double current = Double.parseDouble(AppPropertyUtil.getVersionName(context));
            if (Double.parseDouble(newest.getVersions()) > current) {
                return newest;
            }
        } catch (RuntimeException e) {
            // An unreadable reply or version offers nothing.
            LogUtil.d(TAG, "update reply not usable: " + e);
        }
        return null;
    }

    /**
     * Shows the pending offer on the screen in front, once.
     */
    private static void offer() {
        final Activity activity = sResumed;
        final UpdateListResponse.UpdateData update = sPending;
        if (activity == null || update == null || activity.isFinishing()) {
            return;
        }
        sPending = null;
        String language = AppFilePath.getPath(0);
        String desc = ("CN".equals(language) || "TW".equals(language)) ? update.getUpgradeDesc() : update.getUpgradeDescEn();
        String text = activity.getString(R.string.utils_new_version, update.getVersions());
        if (!TextUtils.isEmpty(desc)) {
            text = text + "\n" + desc;
        }
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.show();
        dialog.setHintText(text);
        dialog.setLeftButton(R.string.update_later, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(R.string.update_now, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String path = update.getPath();
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                String url = path.startsWith("http") ? path : SdkConstants.ROOT_URL_FILE + path;
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    /**
     * Follows the screen in front. The splash screen is left out, since it closes by itself.
     */
    private static class Tracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof SplashActivity) {
                return;
            }
            sResumed = activity;
            offer();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (sResumed == activity) {
                sResumed = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
