/*
 * Runs once at startup to fetch the list of base data packages for the stored serial number, then
 * downloads and unpacks each out-of-date package in turn before opening MainActivity. initData
 * posts the request and builds basicDatas; downloadBaseData handles one index at a time, and the
 * download listener's completed callback records the installed version and calls it again with the
 * next index. When the index passes the end of the list, mInitHandler shows full progress and
 * finishes into MainActivity after a delay. CURREN_DOWNLOAD_POSITON, basicDatas and flag are
 * shared across these callbacks. Any request, unzip or download failure shows a dialog that also
 * leads to MainActivity.
 */
package com.SoldeLor.nl100.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.Person;
import com.SoldeLor.nl100.bean.PersonDao;
import com.SoldeLor.nl100.bluetooth.BLe42.LeProxy;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.db.bean.Vehicle;
import com.SoldeLor.nl100.db.service.VehicleService;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.BaseDataResponse;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.AppLanguageUtils;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.NetworkUtils;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.ResUtil;
import com.SoldeLor.nl100.utils.TimestampUtil;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitializationActivity extends Activity {
    private static final String TAG = "InitializationActivity";
    private static final int MSG_DOWNLOAD_7ZPACK = 1;
    private static final int MSG_FINISH_MYSELF = 2;

    private Context mContext;
    private BluetoothAdapter mBluetooth;
    private ProgressBar mPb;
    private TextView tv_num_download;
    /**
     * Index into basicDatas of the package being handled. It is reset to 0 in initData and moved
     * forward only after a package is skipped or unpacked, so it always matches the argument
     * passed to downloadBaseData.
     */
    private int CURREN_DOWNLOAD_POSITON = 0;
    private List<BaseDataResponse.BaseDataPackBean> basicDatas = new ArrayList<>();
    /**
     * Trimmed version of the last package whose software code contains "LINK", in any letter case.
     * It is set just before that package's download starts.
     */
    private String LinkBinVersion = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language saved in preferences, so every resource this
        // activity loads resolves in that language.
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, PreferencesUtil.getLanguagePreferences(newBase)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 110 retries the whole fetch, but only when the first requested permission
        // was granted. A denial leaves the screen as it is.
        if (requestCode == 110) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initData();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ResUtil and the language are set before setContentView, so the inflated layout already
        // uses them.
        ResUtil.init(this);
        FlApplication.sInstance.setLanguage();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_initialzation);
        mContext = this;
        mBluetooth = BluetoothAdapter.getDefaultAdapter();
        // Views must be bound before initData, because its callbacks write to mPb and
        // tv_num_download.
        initView();
        // The receiver unregisters itself on its first connectivity broadcast, so this check
        // happens at most once per launch.
        registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        initData();
    }


    private void initView() {
        mPb = findViewById(R.id.pb_initialization);
        tv_num_download = findViewById(R.id.tv_num_download);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Unregistering here is why onDestroy wraps its own unregisterReceiver in a try.
                // Android throws when a receiver is unregistered twice.
                context.unregisterReceiver(this);
                boolean flag = NetworkUtils.isNetWorkAvailable(context);
                if (!flag) {
                    final CustomDialog dialog = new CustomDialog(mContext);
                    dialog.show();
                    dialog.setHintText(getString(R.string.network_connection_hint));
                    dialog.setLeftButton(R.string.dialog_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The only action offered is to leave, through the same
                            // MSG_FINISH_MYSELF path that opens MainActivity.
                            mInitHandler.sendEmptyMessage(MSG_FINISH_MYSELF);
                        }
                    });
                }
            }
        }
    };

    /**
     * 刷新数据--下载
     */
    private void initData() {
        // AppFilePath.getPath(2) is the directory each package is unpacked into. mkdir creates
        // only the last level, so its parent must already exist.
        File file = new File(AppFilePath.getPath(2));
        if (!file.exists()) {
            file.mkdir();
        }
        String serialNumber = PreferencesUtil.getSerPreferences(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("serialNumber", serialNumber);
        // Type 0 is sent as softState 1, and any other type is sent unchanged. For example, type 2
        // sends "2".
        if (Config.VERSION_TYPE == 0) {
            params.put("softState", String.valueOf(1));
        } else {
            params.put("softState", String.valueOf(Config.VERSION_TYPE));
        }
        HttpClient client = new HttpClient.Builder()
                .setUrl(SdkConstants.URL_GET_BASE_DATA_CONFIG)
                .create();
        client.requestPost(params);
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                BaseDataResponse baseDataResponse = new Gson().fromJson(result, BaseDataResponse.class);

                LogUtil.dt("dong", "检查基础数据返回：" + result);

                if (baseDataResponse.getCode() == 200) {
                    List<BaseDataResponse.BaseDataPackBean> basicData = baseDataResponse.getData();
                    if (basicData != null && !basicData.isEmpty()) {
                        basicDatas.clear();
                        // Except for type 1, entries that share a trimmed software code are
                        // merged. An incoming entry replaces the first earlier one with the same
                        // code and a lower version. For example, A 1.0 then A 1.2 leaves only A
                        // 1.2, while A 1.2 then A 1.0 keeps both, because no removal happens when
                        // the earlier version is not lower.
                        if (Config.VERSION_TYPE != 1) {
                            for (BaseDataResponse.BaseDataPackBean baseDataPackBean : basicData) {
                                if (!basicDatas.isEmpty()) {
                                    int location = -1;
                                    for (int i = 0; i < basicDatas.size(); i++) {
                                        // Versions are compared as floats, so "1.10" is read as
                                        // 1.1 and counts as lower than "1.2".
                                        if (basicDatas.get(i).getSoftwareCode().trim().equals(baseDataPackBean.getSoftwareCode().trim()) && (Float.parseFloat(baseDataPackBean.getVersion()) > Float.parseFloat(basicDatas.get(i).getVersion()))) {
                                            location = i;
                                            break;
                                        }
                                    }
                                    if (location >= 0) {
                                        basicDatas.remove(location);
                                    }
                                }
                                basicDatas.add(baseDataPackBean);
                            }
                        } else {
                            basicDatas.addAll(basicData);
                        }
                        // The index restarts at 0 on every successful response, so a repeat call
                        // to initData, for example after a permission grant, walks the whole list
                        // again.
                        CURREN_DOWNLOAD_POSITON = 0;
                        downloadBaseData(CURREN_DOWNLOAD_POSITON);
                    } else {
                        // A 200 reply with a null or empty list gets the "no data" dialog. Any
                        // other code, and any network failure, gets the generic failure dialog.
                        showErrorDialog2();
                    }
                } else {
                    showErrorDialog();
                }
            }

            @Override
            public void onFailure(String error) {
                showErrorDialog();
            }
        });
    }

    /**
     * 下载基础数据
     */
    private void downloadBaseData(int postion) {
        // An empty list stops the chain here, so nothing is ever scheduled and the activity waits
        // for the user.
        if (basicDatas.isEmpty()) {
            return;
        }
        // Past the last index, the handler is posted after one second with the position in arg1.
        // It then sets progress to position*100/size, which is 100, and schedules the finish.
        if (postion >= basicDatas.size()) {
            //下载完成
            mInitHandler.sendMessageDelayed(mInitHandler.obtainMessage(MSG_DOWNLOAD_7ZPACK, postion, 0), 1 * 1000);
            return;
        }
        mPb.setProgress(0);
        // Marks a download as running, so onBackPressed asks before leaving. The error dialogs
        // clear it.
        flag = true;
        // Builds the counter label shown to the user. On Android the separator is "/", so the
        // third of five packages shows "3/5".
        String textSize = (CURREN_DOWNLOAD_POSITON + 1) + File.separator + basicDatas.size();
        tv_num_download.setText(textSize);
        final BaseDataResponse.BaseDataPackBean bean = basicDatas.get(postion);
        PersonDao personDao = new PersonDao(this);
        // Installed versions are stored under the key serial number plus software code. The number
        // field of a Person holds the last unpacked version.
        Person person = personDao.findByName(PreferencesUtil.getSerPreferences(this) + bean.getSoftwareCode());
        if (person != null) {
            // A package is downloaded only if the server version is strictly greater than the
            // recorded one. An equal or lower version moves straight to the next index through
            // recursion.
            if (Double.parseDouble(bean.getVersion()) > Double.parseDouble(person.getNumber())) {
                // The target file name is built from code and version. If its canonical form
                // leaves the packages directory, the chain stops with the failure dialog.
                if (!TextUtils.isEmpty(bean.getSoftwareCode()) && !TextUtils.isEmpty(bean.getVersion())
                        && !isInsideDir(AppFilePath.getPath(24), AppFilePath.getPath(24) + File.separator + bean.getSoftwareCode().trim() + "#" + bean.getVersion().trim() + ".7z")) {
                    showErrorDialog();
                    return;
                }
                // In this branch, directory creation and the download start run on a new thread.
                // The listener still drives the next step.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(bean.getSoftwareCode()) && !TextUtils.isEmpty(bean.getVersion())) {

                            String file = AppFilePath.getPath(24) + File.separator;
                            File myfile = new File(file);
                            if (!myfile.exists()) {
                                myfile.mkdir();
                            }

                            LogUtil.it(TAG, "Download Url1:" + SdkConstants.ROOT_URL_FILE + bean.getDownloadPath());
                            if (bean.getSoftwareCode().trim().toUpperCase().contains("LINK")) {
                                LinkBinVersion = bean.getVersion().trim();
                            }

                            String path = AppFilePath.getPath(24) + File.separator + bean.getSoftwareCode().trim() + "#" + bean.getVersion().trim() + ".7z";
                            // The tag and the file name both use the form code#version, which
                            // completed later splits apart. The retry count is set very high, so
                            // error is reached only after the library stops retrying.
                            FileDownloader.getImpl().create(SdkConstants.ROOT_URL_FILE + bean.getDownloadPath())
                                    .setListener(downloadListener).setPath(path).setTag(bean.getSoftwareCode().trim() + "#" + bean.getVersion().trim()).setAutoRetryTimes(10000000).start();
                        }
                    }
                }).start();
            } else {
                downloadBaseData(++CURREN_DOWNLOAD_POSITON);
            }
        } else {
            LogUtil.it(TAG, "###3###");
            LogUtil.it(TAG, "Download Url:" + SdkConstants.ROOT_URL_FILE + bean.getDownloadPath());
            File file = new File(AppFilePath.getPath(24) + File.separator);
            if (!file.exists()) {
                file.mkdir();
            }
            if (!TextUtils.isEmpty(bean.getSoftwareCode()) && !TextUtils.isEmpty(bean.getVersion())) {
                String path = AppFilePath.getPath(24) + File.separator + bean.getSoftwareCode().trim() + "#" + bean.getVersion().trim() + ".7z";
                if (!isInsideDir(AppFilePath.getPath(24), path)) {
                    showErrorDialog();
                    return;
                }
                if (bean.getSoftwareCode().trim().toUpperCase().contains("LINK")) {
                    LinkBinVersion = bean.getVersion().trim();
                }
                FileDownloader.getImpl().create(SdkConstants.ROOT_URL_FILE + bean.getDownloadPath())
                        .setListener(downloadListener).setPath(path).setTag(bean.getSoftwareCode().trim() + "#" + bean.getVersion().trim()).setAutoRetryTimes(10000000).start();
            }
        }
    }

    /**
     * Resolves both paths to canonical form and checks that the target starts with the directory
     * plus a separator. For example, dir /d with path /d/../x.7z resolves to /x.7z and returns
     * false. The added separator keeps /dx/a.7z from matching /d. An IOException returns false.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void deleteDir(String path) {
        File dir = new File(path);
        deleteDirWihtFile(dir);
    }

    /**
     * Deletes depth first: files and subdirectories go before the directory itself, because
     * File.delete only removes an empty directory. A null, missing or non-directory argument does
     * nothing.
     */
    private void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                deleteDirWihtFile(file);
            }
        }
        dir.delete();
    }

    /**
     * 数据下载解压成功
     */
    Handler mInitHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_DOWNLOAD_7ZPACK:
                    if (basicDatas.isEmpty()) {
                        break;
                    }
                    int position = msg.arg1;
                    // Progress here is the share of packages done. For example, position 2 of 4
                    // gives 50.
                    mPb.setProgress((int) (position * 100.0F / basicDatas.size()));
                    if (position < basicDatas.size()) {
                        downloadBaseData(position);
                    } else {
                        // Any MSG_FINISH_MYSELF already queued is removed first, so MainActivity
                        // is started once, 1.5 seconds after the last package.
                        mInitHandler.removeMessages(MSG_FINISH_MYSELF);
                        mInitHandler.sendEmptyMessageDelayed(MSG_FINISH_MYSELF, 1500);
                    }
                    break;
                case MSG_FINISH_MYSELF:
                    startActivity(new Intent(InitializationActivity.this, MainActivity.class));
                    InitializationActivity.this.finish();
                    break;
            }
            return false;
        }
    });

    private FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected boolean isInvalid() {
            // Once the activity is finishing, the listener is marked invalid, so later download
            // events are not delivered to it.
            return isFinishing();
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // The long multiplier keeps soFarBytes*100 from overflowing on large files. For
            // example, 512 of 2048 bytes gives 25.
            int progress = (int) (soFarBytes * 100L / totalBytes);
            mPb.setProgress(progress);
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            LogUtil.it(TAG, "下载完成:" + task.getTargetFilePath());
            // Unpacks the finished archive into the base data directory. Only a successful unpack
            // records the version and moves the chain forward. A failure stops it with the failure
            // dialog.
            if (AppFileUtil.unZipAppFile(task.getTargetFilePath(), AppFilePath.getPath(2))) {
                LogUtil.it(TAG, "解压成功:" + CURREN_DOWNLOAD_POSITON);
                PersonDao personDao = new PersonDao(InitializationActivity.this);
                final String path = task.getTargetFilePath();
                if (!TextUtils.isEmpty(path)) {
                    // The name is read back from the saved path. For example, .../ABC#1.5.7z gives
                    // fileName "ABC#1.5", then code "ABC" and version "1.5". A name that does not
                    // split into exactly two parts is skipped, but the chain still moves on.
                    int extension = path.lastIndexOf(".");
                    final int separator = path.lastIndexOf(File.separator);
                    if (extension >= 0 && separator >= 0) {
                        final String fileName = path.substring(separator + 1, extension);
                        try {
                            String[] strings = fileName.split("#");
                            if (strings != null && strings.length == 2) {
                                final String comm = strings[0];
                                final String number = strings[1];
                                // Deleting before adding leaves a single record per serial and
                                // code, holding the version just unpacked.
                                personDao.delete(PreferencesUtil.getSerPreferences(InitializationActivity.this) + comm.trim());
                                personDao.add(PreferencesUtil.getSerPreferences(InitializationActivity.this) + comm.trim(), number.trim());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                CURREN_DOWNLOAD_POSITON++;
                downloadBaseData(CURREN_DOWNLOAD_POSITON);
            } else {
                LogUtil.it(TAG, "解压失败:" + CURREN_DOWNLOAD_POSITON);
                showErrorDialog();
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // The dialog cannot be cancelled, so the user can only continue to MainActivity. The
            // remaining packages are not downloaded.
            final CustomDialog dialog = new CustomDialog(InitializationActivity.this);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setHintText(getString(R.string.download_fail));
            dialog.setCenterButton(R.string.okay, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(mContext, MainActivity.class));
                    InitializationActivity.this.finish();
                }
            });
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        }

        @Override
        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
            super.retry(task, ex, retryingTimes, soFarBytes);
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };
    /**
     * True from the start of each package until an error dialog appears. It decides whether the
     * back key asks for confirmation.
     */
    private boolean flag;

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Hands the bound service's binder to the LeProxy singleton when the connection is
            // made.
            LeProxy.getInstance().setBleService(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    private void showErrorDialog() {
        // Clearing flag lets the back key leave directly while the dialog is shown.
        flag = false;
        final CustomDialog dialog = new CustomDialog(this);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setHintText(getString(R.string.get_base_data_fail));
        dialog.setLeftButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInitHandler.sendEmptyMessage(MSG_FINISH_MYSELF);
            }
        });
    }

    private void showErrorDialog2() {
        flag = false;
        final CustomDialog dialog = new CustomDialog(this);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setHintText(getString(R.string.no_data));
        dialog.setLeftButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInitHandler.sendEmptyMessage(MSG_FINISH_MYSELF);
            }
        });
    }

    private void instVehicle(BaseDataResponse.BaseDataPackBean item) {
        String ser = PreferencesUtil.getSerPreferences(mContext);

        VehicleService vehicleService = VehicleService.instance();
        // Every vehicle stored under the serial number is deleted first, so after this call
        // exactly one vehicle row exists for that serial, holding the package version.
        List<Vehicle> vehicles = vehicleService.queryVehicleToFileName(ser);

        for (Vehicle vehicle : vehicles) {
            vehicleService.deleteVehicle(vehicle);
        }

        double filePackageVersionCurr = Double.parseDouble(item.getVersion());
        LogUtil.dt("FKFK2", "存储的基础版本号:" + filePackageVersionCurr);
        Vehicle vehicle = new Vehicle(null, ser, ser, "",
                "",
                "", "",
                filePackageVersionCurr, 0d, "", "", TimestampUtil.getNowTimestamp(), null, null, 1);
        vehicleService.insertVehicle(vehicle);
    }

    public double double2Point2(double d01) {
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(d01));
        // Scale 1 with rounding mode 4 (ROUND_HALF_UP) rounds to one decimal place. For example,
        // 2.35 becomes 2.4 and 2.34 becomes 2.3. String.valueOf makes the rounding start from the
        // printed decimal rather than the binary double.
        bigDecimal = bigDecimal.setScale(1, 4);
        return bigDecimal.doubleValue();
    }

    @Override
    protected void onStart() {
        super.onStart();
        boolean bluetoothConnection = RunEnvironmentSetting.bluetoothConnection;
    }

    @Override
    public void onBackPressed() {
        // During a download, the back key opens a dialog. Cancel keeps the download running. Force
        // quit finishes without opening MainActivity.
        if (flag) {
            final CustomDialog dialog = new CustomDialog(mContext);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setHintText(getString(R.string.basedata_in_downloading));
            dialog.setRightButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.setLeftButton(R.string.force_quit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InitializationActivity.this.finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the downloader's task data. Removing all handler messages next keeps a delayed
        // finish from starting MainActivity after this activity is gone.
        FileDownloader.getImpl().clearAllTaskData();
        mInitHandler.removeCallbacksAndMessages(null);
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Makes sure the PIC directory under path 6 exists, creating any missing parents,
            // before leaving. Errors are only printed.
            String path = AppFilePath.getPath(6) + "/PIC";
            File file = new File(path);
            boolean isFileExist = file.exists() && file.isDirectory();
            if (!isFileExist) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
