/*
 * Launch screen that prepares storage paths, then opens MainActivity after a 1.5 second delay and
 * finishes. init fills and stores the root path, creates a folder for the saved serial, and calls
 * jump. jump schedules the delayed runnable, then starts a background serial login, old-log
 * cleanup and log upload. A permission dialog and onRequestPermissionsResult ask for Bluetooth and
 * location permissions one at a time under request code 1006, and re-enter init once all needed
 * ones are granted. Back presses are ignored, and onDestroy removes the pending runnable.
 */
package com.SoldeLor.nl100.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.LoginResponse2;
import com.SoldeLor.nl100.utils.LogUploadUtil;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PermissionUtils;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.StateBarTranslucentUtils;
import com.SoldeLor.nl100.utils.StringUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends Activity {

    /**
     * Delay in milliseconds before the runnable opens MainActivity.
     */
    private static final int NEXT_PAGE_TIME_MILLS = 1500;
    /**
     * Created in init and used only to post and remove the runnable; it is null until init runs,
     * hence the check in onDestroy.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        init();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        StateBarTranslucentUtils.setStateBarTranslucent(this);
        StateBarTranslucentUtils.setStatusBarLightMode(getWindow());
    }

    /**
     * Refuse closes the activity. Authorize runs init only when CheckBlePermission returns true;
     * otherwise nothing more happens here.
     */
    private void getPermission() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.show();
        dialog.setTitleName(getString(R.string.check_permission_title));
        dialog.setHintText(getString(R.string.check_permission_tip));
        dialog.setLeftButton(R.string.refuse, v -> {
            dialog.cancel();
            finish();
        });
        dialog.setRightButton(R.string.authorize_now, v -> {
            dialog.cancel();
            if (PermissionUtils.CheckBlePermission(this)) {
                init();
            }
        });
    }

    private void init() {
        // Computed only while empty: the app's external files directory plus a fixed subfolder.
        if (TextUtils.isEmpty(FlApplication.rootPath)) {
            FlApplication.rootPath = FlApplication.sInstance.getExternalFilesDir(null) + "/NexzGroup";
        }

        // Written to preferences on every launch so other code reads the same root.
        PreferencesUtil.setExternalStoragePathPreferences(this, FlApplication.rootPath);

        // 创建当前串号对应的文件夹
        if (!StringUtils.isEmpty(PreferencesUtil.getSerPreferences(this))) {
            // The saved serial becomes ConnectServer.VCINAME. mkdir creates only the last folder,
            // so the parent returned by AppFilePath.getPath(1) must already exist.
            ConnectServer.VCINAME = PreferencesUtil.getSerPreferences(this);
            File dir = new File(AppFilePath.getPath(1) + File.separator + ConnectServer.VCINAME);
            if (!dir.exists()) {
                dir.mkdir();
            }
        }

        mHandler = new Handler();
        jump();
    }

    /**
     * Returns false if the path is missing or the check throws, and true otherwise.
     */
    public boolean fileIsExists(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each grant comes back to this handler with the same code. The checks below request the
        // next missing permission and return, so init runs only after all of them pass. For
        // example, on API 33 with SCAN granted but CONNECT missing, CONNECT is requested and the
        // next callback checks again.
        if (requestCode == 1006) {
            for (int i = 0; i < permissions.length; i++) {
                LogUtil.dt("dong", "permissions: " + permissions[i] + "  grantResults: " + grantResults[i]);
            }
            // Each request here carries a single permission, so only the first result is checked;
            // an empty or denied result shows the abort dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= 31) {
                    if (!PermissionUtils.hasPermission(this, Manifest.permission.BLUETOOTH_SCAN)) {
                        PermissionUtils.requestPermission(this, new String[]{
                                Manifest.permission.BLUETOOTH_SCAN
                        }, 1006);
                        return;
                    }
                    if (!PermissionUtils.hasPermission(this, Manifest.permission.BLUETOOTH_CONNECT)) {
                        PermissionUtils.requestPermission(this, new String[]{
                                Manifest.permission.BLUETOOTH_CONNECT
                        }, 1006);
                        return;
                    }
                    if (!PermissionUtils.hasPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE)) {
                        PermissionUtils.requestPermission(this, new String[]{
                                Manifest.permission.BLUETOOTH_ADVERTISE
                        }, 1006);
                        return;
                    }
                } else {
                    if (!PermissionUtils.hasPermission(this, Manifest.permission.BLUETOOTH)) {
                        PermissionUtils.requestPermission(this, new String[]{
                                Manifest.permission.BLUETOOTH
                        }, 1006);
                        return;
                    }
                    if (!PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        PermissionUtils.requestPermission(this, new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        }, 1006);
                        return;
                    }
                    if (!PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        PermissionUtils.requestPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION
                        }, 1006);
                        return;
                    }
                }
                init();
            } else {
                // Non-cancelable dialog whose only button closes the activity.
                final CustomDialog customDialog = new CustomDialog(this);
                customDialog.show();
                customDialog.setCancelable(false);
                customDialog.setHintText(getString(R.string.blue_scan_toast));
                customDialog.setLeftButton(R.string.str_button_abort, v -> {
                    customDialog.cancel();
                    finish();
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Removes the pending runnable so a destroyed splash cannot start MainActivity.
            mHandler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Left empty so Back cannot leave the splash before the runnable fires.
     */
    @Override
    public void onBackPressed() {
    }

    private void jump() {
        // Navigation is scheduled first; login and log cleanup run on new threads, so they do not
        // hold up the UI thread.
        mHandler.postDelayed(runnable, NEXT_PAGE_TIME_MILLS);
        serialLogin();
        deleteLogoFile();
        // Sends the log bundles that the engine listed in LogConfig.xml (at most every two hours).
        LogUploadUtil.upload(this);
    }
    /**
     * Skipped unless both a serial and a password are stored. Posts serialNum, password and
     * clientType=app to the serial login URL.
     */
    private void serialLogin(){
        String serial = PreferencesUtil.getSerPreferences(this);
        if(TextUtils.isEmpty(serial)){
            return;
        }
        String pwd = PreferencesUtil.getPassPreferences(this);
        if(TextUtils.isEmpty(pwd)){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("serialNum", serial);
                params.put("password", pwd);
                params.put("clientType","app");
                HttpClient httpClient = new HttpClient.Builder()
                        .setUrl(SdkConstants.URL_SERIAL_LOGIN)
                        .create();
                httpClient.requestPost(params);
                httpClient.setHttpListener(new HttpCallBack() {
                    @Override
                    public void onSuccess(String Response) {
                        Gson gsonLogin = new Gson();
                        LoginResponse2 user = gsonLogin.fromJson(Response, LoginResponse2.class);
                        // Any other code is ignored, and onFailure is empty, so the values saved
                        // earlier stay in place.
                        if (user.getCode() == 200) {
                            // The config string is wrapped under a Config key before saving, for
                            // example [x] becomes {"Config":[x]}. The application instance is used
                            // because it outlives this activity, which finishes after 1.5 seconds.
                            CommCache.saveConfig(FlApplication.sInstance,"{\"Config\":"+user.getData().getConfig()+"}");
                            CommCache.saveProduct(FlApplication.sInstance,user.getData().getProductCode());
                        }
                    }

                    @Override
                    public void onFailure(String Error) {
                    }
                });
            }
        }).start();

    }

    /**
     * 删除日志文件，保留最近的5个文件
     */
    private void deleteLogoFile(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs only when a serial is stored. Each subfolder under the
                // AppFilePath.getPath(23) directory keeps its five newest entries, and folders
                // with five or fewer entries are skipped.
                if (TextUtils.isEmpty(PreferencesUtil.getSerPreferences(SplashActivity.this))) { return; }
                File rootDir = new File(AppFilePath.getPath(23));
                if (!rootDir.exists() || !rootDir.isDirectory()) { return; }
                File[] listFiles = rootDir.listFiles();
                if (listFiles == null) { return; }
                for (File listFile : listFiles) {
                    if (listFile.isDirectory()) {
                        File[] serFiles = listFile.listFiles();
                        if (serFiles == null || serFiles.length <= 5) { continue; }
                        // 按照修改时间从新到旧排序
                        Arrays.sort(serFiles, new Comparator<File>() {
                            @Override
                            public int compare(File file1, File file2) {
                                // Arguments are swapped to sort newest first; for example, times
                                // 300, 100, 200 sort to 300, 200, 100.
                                return Long.compare(file2.lastModified(), file1.lastModified());
                            }
                        });
                        // Everything from index 5 on is older than the five kept entries; 8
                        // entries means the 3 oldest are deleted.
                        List<File> logsToDelete = new ArrayList<>(Arrays.asList(serFiles).subList(5, serFiles.length));
                        for (File file : logsToDelete) {
                            LogUtil.dt("dong","成功删除日志文件："+file.getName());
                            file.delete();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Opens MainActivity whether or not a token is cached, then finishes so Back from MainActivity
     * does not return here.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(CommCache.getToken(SplashActivity.this))) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            }
            else{
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            }
            finish();
        }
    };
}
