/*
 * Application subclass that sets up process-wide state at startup: the resource helper, storage
 * root, link type, saved login token, downloader, update helper, language and the cached vehicle
 * name. It exposes itself through the static sInstance and shares many static fields with the rest
 * of the app. The greenDAO session is built lazily: getDaoSession calls setDatabase, which also
 * starts a one-time background fill of the command database and registers lifecycle callbacks that
 * track the current Activity in mContext. Callers can also register activities in a list so that
 * they can all be finished together.
 */
package com.SoldeLor.nl100;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.SoldeLor.nl100.bean.DiagnosisInfoBean;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.db.CmdDbUtil;
import com.SoldeLor.nl100.db.GreenDaoContext;
import com.SoldeLor.nl100.db.MyOpenHelper;
import com.SoldeLor.nl100.db.PersonSQLiteOpenHelper;
import com.SoldeLor.nl100.net.response.UserInfoResponse;
import com.SoldeLor.nl100.utils.AppLanguageUtils;
import com.SoldeLor.nl100.utils.LanguageHelper;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.ResUtil;
import com.SoldeLor.nl100.utils.UpdateHelper;
import com.example.mytest.greendao.gen.DaoMaster;
import com.example.mytest.greendao.gen.DaoSession;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadLog;

import java.util.ArrayList;
import java.util.List;

public class FlApplication extends MultiDexApplication {

    /**
     * Three ints, all zero until other code writes them; being static, they are shared by every
     * screen in the process.
     */
    public static int newQuickScannScrollLocation[] = new int[3];
    public static FlApplication sInstance;
    /**
     * An empty token means logged out; onCreate reloads it from CommCache so a previous login
     * survives a restart.
     */
    public static String sToken = "";
    public static int isDaoBan;
    public static int Dia_Type = 0;
    public static boolean QiehuanURL = false;
    public static boolean isBatteryPack = false;
    public static ArrayList<Integer> binResult;
    public static boolean isProtocolChecked = false;
    public static final int productSel = 0;
    public static String rootPath = "";
    public DaoSession mDaoSession;
    public MyOpenHelper mHelper;
    private List<Activity> mActivities;
    private List<String> All;
    private List<String> mSupportedPids;
    private UserInfoResponse.DataBean mUserInfo;
    private DiagnosisInfoBean mDiagnosisInfoBean;
    private static Context mContext;

    /**
     * TextUtils.isEmpty treats null and "" alike, so either value of sToken counts as logged out.
     */
    public boolean isLogined() {
        return !TextUtils.isEmpty(sToken);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the rest of initialisation so helpers called below can already reach the
        // application statically.
        sInstance = this;
        // ResUtil serves the app's resources and files path to classes without a context.
        ResUtil.init(this);
        QiehuanURL = false;
        isBatteryPack = false;
        // For example, if the app-specific external files directory is /storage/x/files, this
        // gives /storage/x/files/NexzGroup.
        rootPath = this.getExternalFilesDir(null) + "/NexzGroup";
        Config.LINK_TYPE = PreferencesUtil.getVCILinkType(this);
        // The list exists only after onCreate, which Android runs before any Activity starts, so
        // addActivity and the other list methods depend on it.
        mActivities = new ArrayList<Activity>();
        sToken = CommCache.getToken(this);
        // FileDownloader expects this setup call from Application.onCreate before any download is
        // started.
        FileDownloader.setupOnApplicationOnCreate(this);
        UpdateHelper.init(this);
        setLanguage();
        PersonSQLiteOpenHelper dbHelper = new PersonSQLiteOpenHelper(this);
        // Opening a writable database makes the SQLiteOpenHelper run its create or upgrade step
        // now, at startup.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // 读取缓存
        String serPreferences = PreferencesUtil.getSerPreferences(this);
        // A stored vehicle name replaces Config's default only when it is non-empty; otherwise the
        // default stays.
        if (!TextUtils.isEmpty(serPreferences)) {
            Config.V_VEHICLE_NAME = serPreferences;
        }
    }

    /**
     * Reuses one helper for the database named "NexzGroup", but each call builds a fresh
     * DaoSession and registers another set of lifecycle callbacks.
     */
    public void setDatabase() {
        if (mHelper == null) {
            mHelper = new MyOpenHelper(new GreenDaoContext(), "NexzGroup", null);
        }
        SQLiteDatabase writableDatabase = mHelper.getWritableDatabase();
        //DaoMaster 是 greenDAO 的顶级对象，作为数据库对象、用于创建表和删除表，我们都会使用到它
        DaoMaster mDaoMaster = new DaoMaster(writableDatabase);
        mDaoSession = mDaoMaster.newSession();
        // The done flag is saved only after CmdDbUtil.init returns, so an interrupted fill runs
        // again on the next call; the work runs off the calling thread.
        if (!CommCache.IsDBOk(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CmdDbUtil.init();
                    CommCache.saveDBOk(getApplicationContext(), true);
                }
            }).start();
        }
        // mContext tracking starts only from this point, so activities created before the first
        // getDaoSession call are not seen.
        initLifecycle();
    }

    public DaoSession getDaoSession() {
        // The first access builds the session; later calls return the same instance.
        if (mDaoSession == null) setDatabase();
        return mDaoSession;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored app language so that a system locale or configuration change does
        // not replace the user's choice.
        onLanguageChange();
    }

    /**
     * With a stored language it is applied at once; with none, the system language is only saved
     * as the preference, not applied here.
     */
    public void setLanguage() {
        String languagePreferences = PreferencesUtil.getLanguagePreferences(this);
        if (!TextUtils.isEmpty(languagePreferences)) {
            LanguageHelper.setLanguage(this, languagePreferences);
        } else {
            languagePreferences = LanguageHelper.getSysLanguage(this);
            PreferencesUtil.setLanguagePreferences(this, languagePreferences);
        }
    }

    public List<String> getSupportedPids() {
        return mSupportedPids;
    }

    public void setSupportedPids(List<String> localPIDList) {
        mSupportedPids = localPIDList;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public List<Activity> getAllActivity() {
        return mActivities;
    }

    public void removeActivity(Activity activity) {
        // Removes only the first matching entry; an Activity that is not in the list is ignored.
        if (mActivities.contains(activity)) {
            mActivities.remove(activity);
        }
    }

    public UserInfoResponse.DataBean getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfoResponse.DataBean userInfo) {
        mUserInfo = userInfo;
    }

    /**
     * finish() only asks each Activity to close; this loop does not remove them from the list.
     */
    public void finishAllActivity() {
        for (Activity activity : mActivities) {
            activity.finish();
        }
    }

    public DiagnosisInfoBean getDiagnosisInfoBean() {
        return mDiagnosisInfoBean;
    }

    public void setDiagnosisInfoBean(DiagnosisInfoBean diagnosisInfoBean) {
        mDiagnosisInfoBean = diagnosisInfoBean;
    }

    private void onLanguageChange() {

        String languagePreferences = PreferencesUtil.getLanguagePreferences(this);
        // The stored preference is mapped through getSupportLanguage before it is applied.
        AppLanguageUtils.changeAppLanguage(this, AppLanguageUtils.getSupportLanguage(languagePreferences));
    }

    private void initLifecycle() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // An Activity embedded in a parent reports that parent, so mContext holds the
                // outermost visible Activity.
                if (activity.getParent() != null) {
                    mContext = activity.getParent();
                } else {
                    mContext = activity;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (activity.getParent() != null) {
                    mContext = activity.getParent();
                } else {
                    mContext = activity;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity.getParent() != null) {
                    mContext = activity.getParent();
                } else {
                    mContext = activity;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed Activity is the one tracked, so an Activity that
                // has already been destroyed is not kept referenced.
                if (mContext == activity) {
                    mContext = null;
                }
            }
        });
    }

    /**
     * Turns on downloader logging and sets 15-second connect and read timeouts through a custom
     * connection creator.
     */
    private void FileDownloaderInfo() {
        FileDownloadLog.NEED_LOG = true;
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000) // set read timeout.
                ))
                .commit();
        // Limits the downloader to one network thread, so downloads run one after another.
        FileDownloader.getImpl().setMaxNetworkThreadCount(1);
    }

}
