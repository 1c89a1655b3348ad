/*
 * Finds and starts other installed apps, and checks whether a package is installed or a named
 * service is running, through PackageManager and ActivityManager queries. openPackage combines two
 * lookups: a context for the target package and a launcher intent aimed at that package's launcher
 * activity. It starts the app only when both lookups succeed and reports the outcome as a boolean.
 */
package com.SoldeLor.nl100.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

public class StartOtherAppUtil {

    /**
     * 通过包名获取此APP的启动activity对应的intent
     *
     * @param pkg    包名
     */
    public static Intent getAppOpenIntentByPackageName(Context context, String pkg){
        PackageManager mPackageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // NEW_TASK lets the intent be started from a context that is not an activity, such as the
        // package context used by openPackage.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                |Intent.FLAG_ACTIVITY_NEW_TASK);

        //通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = mPackageManager
                .queryIntentActivities(mainIntent, PackageManager.GET_ACTIVITIES);

        ResolveInfo resolveinfo = null;
        String className = null;
        // Takes the first launcher activity whose package name matches pkg exactly. If the package
        // has several launcher activities, the later ones are ignored.
        for(int i=0;i<resolveinfoList.size();i++){
            resolveinfo = resolveinfoList.get(i);
            if(resolveinfo.activityInfo.packageName.equals(pkg)){

                // 得到该应用程序的启动Activity
                className = resolveinfo.activityInfo.name;
                break;
            }
        }
        // A null result means the query found no launcher activity for pkg.
        if (TextUtils.isEmpty(className)){
            return null;
        }
        ComponentName cn = new ComponentName(pkg, className);
        mainIntent.setComponent(cn);

        return mainIntent;
    }


    public static Context getPackageContext(Context mContext, String targetPackage) {
        Context pvContext = null;

        {
            // The app's own package needs no new context, so the given one is returned.
            if(mContext.getPackageName().equals(targetPackage)) {
                pvContext = mContext;
            } else {
                try {
                    // If the package is not installed, the stack trace is printed and null is
                    // returned. openPackage then returns false.
                    pvContext = mContext.createPackageContext(targetPackage
                            ,Context.CONTEXT_INCLUDE_CODE |
                                    Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return pvContext;
    }

    public static boolean openPackage(Context mContext, String packageName) {
        Context pvContext = getPackageContext(mContext, packageName);
        Intent intent = getAppOpenIntentByPackageName(mContext, packageName);

        if(pvContext != null && intent != null) {
            pvContext.startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * 检测安装包
     */
    public static boolean isHaveApp(Context context, String packageName) {

        PackageManager pm = context.getPackageManager();
        // 获取系统中安装的所有软件信息
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        // The comparison ignores case, so com.Example.App matches an installed com.example.app.
        for (int i = 0; i < installedPackages.size(); i++) {
            if (installedPackages.get(i).packageName
                    .equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    /**
     * 判断服务是否开启
     */
    public static boolean isServiceRunning(Context context, String ServiceName) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services returned are checked. The match needs the exact fully
        // qualified class name.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(30);
        int len = runningService.size();
        if (len <= 0)
            return false;
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(ServiceName))
                return true;
        }
        return false;
    }

}
