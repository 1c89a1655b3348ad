/*
 * Reads app and device facts for display: package version and label, whether another package is
 * installed, external storage size, default display size and whether the screen counts as large.
 * The size methods refresh the static storage state and StatFs on every call, so each result
 * reflects the moment of the call. Storage is reported in decimal units.
 */
package com.SoldeLor.nl100.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.SoldeLor.nl100.R;

public class AppPropertyUtil {

  // APP基本信息
  private static String sdcard = Environment.getExternalStorageState();
  private static StatFs statFs;
  /**
   * The mounted-state constant that each storage check compares the current state against.
   */
  private static String state = Environment.MEDIA_MOUNTED;

  /**
   * Logs and returns null when the lookup throws.
   */
  private static PackageInfo getPackageInfo(Context context) {
    PackageInfo pi = null;
    try {
      PackageManager pm = context.getPackageManager();
      pi = pm.getPackageInfo(context.getPackageName(), 0);
    } catch (Exception e) {
      LogUtil.dt("VersionInfo", "Exception");
    }
    return pi;
  }

  /**
   * 获取APP版本名称
   */
  public static String getVersionName(Context context) {
    String versionName = "";
    versionName = getPackageInfo(context).versionName;
    // A null or empty versionName is returned as "".
    if (!TextUtils.isEmpty(versionName)) {
      return versionName;
    } else {
      return "";
    }
  }

  public static int getVersionCode(Context context) {
    return getPackageInfo(context).versionCode;
  }

  public static String getApplicationName(Context context) {
    PackageManager packageManager = null;
    ApplicationInfo applicationInfo = null;
    try {
      packageManager = context.getPackageManager();
      // On NameNotFoundException the label is looked up with a null ApplicationInfo.
      applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      applicationInfo = null;
    }
    String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
    return applicationName;
  }

  /**
   * 检测应用是否安装
   */
  public static boolean appIsExist(Context context, String packageName) {
    String str;
    // True only when the package manager finds packageName and reports a non-empty name; a missing
    // package throws NameNotFoundException and yields false.
    try {
      PackageManager packageManager = context.getPackageManager();
      str = packageManager.getPackageInfo(packageName, 0).packageName;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
    return !TextUtils.isEmpty(str);
  }

  /*****************
   * SD卡信息
   **********************/
  public static String getTotalSize(Context context) {
    // Re-reads the state on every call, so an unmount between calls is noticed.
    sdcard = Environment.getExternalStorageState();
    if (sdcard.equals(state)) {
      statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
      long blockSize = statFs.getBlockSize();
      long totalBlocks = statFs.getBlockCount();
      // Block size times block count in long, e.g. 4096 × 15,625,000 = 64,000,000,000 bytes.
      long size = (blockSize * totalBlocks);
      // 用于显示进位
      long totalMByte = (size / 1000 / 1000);
      if (totalMByte >= 1000) {
        // The megabyte step is integer division, so gigabytes keep whole megabytes only:
        // 1,234,567,890 bytes gives "1.234GB".
        double totalGByte = (size / 1000 / 1000) / 1000.0;
        return String.valueOf(totalGByte) + "GB";
      } else {
        return String.valueOf(totalMByte) + "MB";
      }
    } else {
      // When storage is not mounted, the localized sd_state text is returned in place of a size.
      return context.getString(R.string.sd_state);
    }
  }

  public static String getAvailableSize(Context context) {
    sdcard = Environment.getExternalStorageState();
    if (sdcard.equals(state)) {
      statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
      long blockSize = statFs.getBlockSize();
      long availableBlocks = statFs.getAvailableBlocks();
      // Counts only blocks available to the app; rounding and units then follow getTotalSize
      // exactly.
      long size = (blockSize * availableBlocks);
      // 用于显示进位
      long availMByte = (size / 1000 / 1000);
      if (availMByte >= 1000) {
        double availGByte = (size / 1000 / 1000) / 1000.0;
        return String.valueOf(availGByte) + "GB";
      } else {
        return String.valueOf(availMByte) + "MB";
      }
    } else {
      return context.getString(R.string.sd_state);
    }
  }

  /**
   * 获取默认显示屏
   */
  private static Display getWindowManager(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // Both dimension getters read this default display, in pixels.
    Display display = wm.getDefaultDisplay();
    return display;
  }

  public static int getPropertyHeight(Context context) {
    return getWindowManager(context).getHeight();
  }

  public static int getPropertyWidth(Context context) {
    return getWindowManager(context).getWidth();
  }

  public static boolean isPad(Context context) {
    // The size classes are ordered values under SCREENLAYOUT_SIZE_MASK, so large and xlarge both
    // pass while normal (2) is below large (3).
    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE;
  }
}
