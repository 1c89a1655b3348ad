/*
 * Reads basic device facts: the default locale's language, the available locales, the Android
 * release, model and brand from Build, the IMEI when permitted, and the last line printed by a
 * shell command. Each method is a standalone static call with no shared state.
 */
package com.SoldeLor.nl100.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class SystemOSUtil {

    private static final String TAG = "SystemOSUtil";

    public static String getSystemLanguage(){
        return Locale.getDefault().getLanguage();
    }

    public static Locale[] getSystemLanguageList(){
        return Locale.getAvailableLocales();
    }

    public static String getSystemVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel(){
        return  Build.MODEL;
    }

    public static String getDeviceBrand(){
        return  Build.BRAND;
    }

    /**
     * 获取用户设备的IMEI，没有权限时返回空字符串
     */
    public static String getIMEI(Context context) {
        // Returns an empty string when READ_PHONE_STATE is not granted and null when the telephony
        // service is unavailable, so callers must handle both.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            return tm.getDeviceId();

        }
        return null;
    }

    /**
     * 执行命令，返回标准输出的最后一行
     */
    public static String execCmd(String cmd) {
        // Starts as a single space, which is what callers get back when the command prints nothing
        // or fails to start.
        String result = " ";
        Process process = null;
        String errmsg = "";
        InputStream str ;
        BufferedReader strError;
        try {
            process = Runtime.getRuntime().exec(cmd);

            str = process.getErrorStream();
            InputStreamReader inputstreamreader_1 = new InputStreamReader(str);
            strError = new BufferedReader(inputstreamreader_1);

            str = process.getInputStream();
            InputStreamReader inputstreamreader = new InputStreamReader(str);
            BufferedReader in11 = new BufferedReader(inputstreamreader );

            String line;
            // Standard error is read to its end on its own thread while standard output is read
            // here, so a command that fills either pipe is not left waiting.
            final BufferedReader errReader = strError;
            final StringBuilder errText = new StringBuilder();
            Thread errThread = new Thread(() -> {
                try {
                    String errLine;
                    while ((errLine = errReader.readLine()) != null) {
                        errText.append(errLine).append("/n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            errThread.start();
            while ((line = in11 .readLine()) != null) {
                errmsg +=line;
                errmsg +="/n";
                // Each stdout line overwrites result, so only the last line is returned; for
                // output "a\nb" the result is "b".
                result = line;
            }
            // Waiting for the stderr reader here means its text is complete before it is logged.
            errThread.join();
            if(errText.length() > 0){
                LogUtil.i(TAG, " the str error message " + errText);
            }
            if(errmsg != ""){
                LogUtil.i(TAG, " the standard output message " + result.toString());
            }

        }catch (Throwable t) {
            // Any failure, including an interrupted join, is only printed; the method still
            // returns whatever result held at that point.
            t.printStackTrace();
        }

        return result.toString();
    }
}
