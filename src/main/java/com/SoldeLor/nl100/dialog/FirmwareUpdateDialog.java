/*
 * Shows the device's current firmware version, lets the user pick a firmware file from a list and
 * flashes it to the device. On construction a worker thread queries the device through CommData,
 * parses the reply with QueryMcuVersionList and stores and displays the first version found. A row
 * click sets LinkBinPath and LinkBinVersion, which the update button reads; if that file is absent
 * or under 1024 bytes the user can clear folder 30 and fetch packages again through
 * getFirmwareVersions. Worker threads post their view changes to handler2, which also sets
 * download progress and closes the host activity's progress dialog.
 */
package com.SoldeLor.nl100.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.BaseActivity;
import com.SoldeLor.nl100.activity.SettingActivity;
import com.SoldeLor.nl100.adapter.WifiAdapter;
import com.SoldeLor.nl100.bluetooth.CommData;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.controller.ResetEcu;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.BaseDataResponse;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.FileUtils;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.SoldeLor.nl100.view.RoundProgressBar;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirmwareUpdateDialog extends Dialog implements View.OnClickListener {

    private ListView lv;
    private TextView iv_update;
    private RoundProgressBar mPb;
    private Context mContext;
    private List<WifiAdapter.WifiBean> data = new ArrayList<>();
    private WifiAdapter adapter;
    private TextView tv_current, select_verison, tv_close;
    /**
     * Message code that makes handler2 close the host activity's progress dialog; download
     * callbacks cancel it or schedule it 3 seconds ahead.
     */
    private static final int MSG_DISMISS_DIALOG = 68;
    /**
     * Index of the picked row, -1 when nothing is picked; setData resets it.
     */
    private int sposition = -1;

    /**
     * Uses the customDialog style; handler2 is built with the looper of the constructing thread,
     * so the dialog must be created on a thread that has one, normally the main thread.
     */
    public FirmwareUpdateDialog(Context context) {
        super(context, R.style.customDialog);
        mContext = context;
        setContentView(R.layout.firmware_upgrade);
        initView();
        // Field initialisers such as handler2 have already run here, although they are declared
        // lower down, so the query thread can post to it at once; the query starts on each
        // construction, before show().
        new ChaxunFireVersionThread().start();
    }

    private void initView() {
        lv = (ListView) findViewById(R.id.lv_version);
        iv_update = (TextView) findViewById(R.id.iv_update);
        mPb = (RoundProgressBar) findViewById(R.id.pb_update_activity);
        tv_current = (TextView) findViewById(R.id.tv_current_version);
        select_verison = (TextView) findViewById(R.id.select_verison);
        tv_close = (TextView) findViewById(R.id.tv_close);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible progress bar means a flash is running, so closing is refused until it
                // hides again.
                if (mPb.getVisibility() == View.VISIBLE) {
                    ToastUtil.showToast(mContext, R.string.please_wait_download_finish);
                } else {
                    dismiss();
                }
            }
        });
        tv_current.setText("V" + PreferencesUtil.getFirmwareVersion(mContext));
        findViewById(R.id.lay_select_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lv.getVisibility() == View.VISIBLE) {
                    lv.setVisibility(View.GONE);
                } else {
                    lv.setVisibility(View.VISIBLE);
                }
            }
        });
        adapter = new WifiAdapter(mContext, data);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with an empty name cannot be picked.
                if (TextUtils.isEmpty(data.get(position).name)) return;
                //辨别选中位置
                sposition = position;
                // The row's describe text is taken as the file path and its id as the version: id
                // "3.5" shows "V3.5" but stores LinkBinVersion 3, because the cast truncates; an
                // id that does not parse leaves the previous LinkBinVersion in place.
                LinkBinPath = data.get(position).describe;
                try {
                    LinkBinVersion = (int) Float.parseFloat(data.get(position).id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String n = "V" + data.get(position).id;
                select_verison.setText(n);
                adapter.setSelected(sposition);
                adapter.notifyDataSetChanged();
                lv.setVisibility(View.GONE);
            }
        });
        iv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flashing needs a Bluetooth link and a run mode other than 1.
                if (!RunEnvironmentSetting.bluetoothConnection || SettingActivity.TYPE_RUN_MODE == 1) {
                    ToastUtil.showToast(mContext, R.string.toast_no_conn_vci);
                    return;
                }
                if (TextUtils.isEmpty(LinkBinPath)) {
                    ToastUtil.showToast(mContext, R.string.please_select_a_version);
                    return;
                }
                File linkFile = new File(LinkBinPath);
                // A file under 1024 bytes is handled the same as a missing one, and the user is
                // offered a fresh download.
                if (!linkFile.exists() || linkFile.length() < 1024) {
                    final CustomDialog cdlg = new CustomDialog(mContext);
                    cdlg.show();
                    cdlg.setCancelable(false);
                    cdlg.setHintText(mContext.getString(R.string.no_find_link_file));
                    cdlg.setLeftButton(R.string.dialog_no, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cdlg.cancel();
                        }
                    });
                    cdlg.setRightButton(R.string.dialog_yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cdlg.cancel();
                            BaseActivity mActivity = (BaseActivity) mContext;
                            if (mActivity != null) {
                                // Opens the activity's progress dialog; handler2 closes it when a
                                // package unzips or a request fails.
                                mActivity.showDialog();
                            }
                            // Clears the whole folder 30 before fetching, then requests both
                            // softState "1" and "0", each on its own thread.
                            File file = new File(AppFilePath.getPath(30));
                            if (file.exists()) {
                                AppFileUtil.delFile2(file);
                            }
                            getFirmwareVersions("1");
                            getFirmwareVersions("0");
                        }
                    });
                    return;
                }
                // Showing the bar first also blocks the close button while the flash thread runs.
                mPb.setVisibility(View.VISIBLE);
                BaseActivity mActivity = (BaseActivity) mContext;
                if (mActivity == null) {
                    return;
                }
                final ResetEcu resetEcu = new ResetEcu(mActivity);
                // Copies the selection so that a row click during the flash cannot change which
                // file is copied or which version is stored.
                final String binPath = LinkBinPath;
                final int binVersion = LinkBinVersion;
                new Thread() {
                    @Override
                    public void run() {
                        // While diagnosis is running the flash is abandoned; the button was not
                        // hidden yet, so only the bar is hidden.
                        if (RunEnvironmentSetting.isStartDiagnose) {
                            LogUtil.dt("dong", "isStartDiagnose is true, back right now");
                            handler2.post(new Runnable() {
                                @Override
                                public void run() {
                                    mPb.setVisibility(View.INVISIBLE);
                                }
                            });
                            return;
                        }
                        // The reset result is only logged; the download goes ahead whatever it
                        // returns.
                        LogUtil.dt("dong", "复位结果：" + resetEcu.HardReset());
                        // handler2 is passed to ResetEcu before DownloadFromPath, so messages sent
                        // during the download can reach it.
                        resetEcu.SetHandler(handler2);
                        handler2.post(new Runnable() {
                            @Override
                            public void run() {
                                if (iv_update != null) {
                                    iv_update.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        // Runs on this worker thread and reports success as a boolean.
                        if (resetEcu.DownloadFromPath(new File(binPath))) {
                            File f1 = new File(binPath);
                            // On success the flashed file replaces Link.bin in folder 6 (made
                            // first when no base data is installed yet), and its version becomes
                            // the stored firmware version.
                            File linkpath = new File(AppFilePath.getPath(6) + "/Link.bin");
                            if (linkpath.exists()) {
                                linkpath.delete();
                            }
                            linkpath.getParentFile().mkdirs();
                            FileUtils.copyFileToDir(f1, AppFilePath.getPath(6) +
                                    "/Link.bin");
                            // Stores the truncated whole-number version, for example 3 for a row
                            // id of "3.5".
                            PreferencesUtil.setFirmwareVersion(mContext, binVersion + "");
                            //下载成功
                            handler2.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (iv_update != null) {
                                        iv_update.setVisibility(View.VISIBLE);
                                    }
                                    if (tv_current != null) {
                                        tv_current.setText("V" + PreferencesUtil.getFirmwareVersion(mContext));
                                    }
                                    ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.update_success));
                                    mPb.setProgress(0);
                                    mPb.setVisibility(View.INVISIBLE);
                                    // The dialog closes only on success; after a failure it stays
                                    // open for another try.
                                    dismiss();
                                }
                            });
                        } else {
                            //下载失败
                            handler2.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (iv_update != null) {
                                        iv_update.setVisibility(View.VISIBLE);
                                    }
                                    ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.update_failed));
                                    mPb.setProgress(0);
                                    mPb.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Replaces the list contents and clears the selection index; a null list leaves everything as
     * it was.
     */
    public void setData(List<WifiAdapter.WifiBean> wifiBeanList) {
        if (wifiBeanList == null) return;
        data.clear();
        data.addAll(wifiBeanList);
        sposition = -1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the 3-byte command 00 02 FF, waits 200 ms only when LINK_TYPE is 0, reads the reply
     * and reshapes it with arrayCopySelf. After that, byte 1 holds the entry count and entries of
     * 5 bytes start at index 2, each an id byte followed by a 4-byte little-endian version.
     * Example: entry 01 2C 01 00 00 gives id 1 and version 300. Entries with version 0 are
     * skipped, and the method returns how many were stored, or -1.
     */
    private int QueryMcuVersionList(byte[] Mlist, long[] Vlist) {
        int ret = 0;
        CommData objCommData = CommData.getInstance();
        byte[] sApp = new byte[100];
        byte[] rApp = new byte[400];

        sApp[0] = 0;
        sApp[1] = 2;
        sApp[2] = -1;
        int sLen = 3;

        objCommData.Write(sApp, sLen);

        if (Config.LINK_TYPE == 0) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        objCommData.Read(rApp, null);

        arrayCopySelf(rApp);

        // The count is a signed byte, so a value of 0x80 or above is negative, the loop does not
        // run and 0 is returned.
        int MCU_NUM = rApp[1];
        for (int i = 0, c = 0; i < MCU_NUM; i++) {
            int rLen = 2 + i * 5;
            byte id = rApp[rLen];
            int[] temp = new int[4];
            temp[0] = rApp[rLen + 1] & 0xff;
            temp[1] = rApp[rLen + 2] & 0xff;
            temp[2] = rApp[rLen + 3] & 0xff;
            temp[3] = rApp[rLen + 4] & 0xff;

            long val = PF_Get_ULONG(temp);
            if (val > 0) {
                Mlist[c] = id;
                Vlist[c] = val;
                c++;
            }
            ret = c;
            // Stops at 8 because the caller's arrays hold 8 entries.
            if (ret == 8) {
                break;
            }
            // the next entry would run past the end of the buffer
            if (rLen + 5 + 4 >= rApp.length) {
                return -1;
            }
        }
        return ret;
    }

    /**
     * Combines the bytes little-endian: src[0] is the lowest byte, so {0x2C, 0x01, 0, 0} gives
     * 0x2C + (0x01 << 8) = 300. The inputs are masked to 0..255, so four bytes fit a long without
     * sign trouble.
     */
    private long PF_Get_ULONG(int[] src) {
        long iRet = 0;
        for (int i = 0; i < src.length; i++) {
            iRet += ((long) src[i] << (i * 8));
        }
        return iRet;
    }

    /**
     * Reshapes the buffer in place in two passes. The first moves everything from the first 0xAA
     * byte to index 0 and leaves the old tail bytes behind; if there is no 0xAA the buffer is
     * unchanged. The second reads a length from bytes 2 and 3 (high byte first) and moves that
     * many bytes, starting 7 after the front, down to index 0. Example: AA xx 00 05 gives len 5,
     * so bytes 7 to 11 move to 0 to 4.
     */
    private void arrayCopySelf(byte[] array) {
        boolean isStart = false;
        for (int i = 0, c = 0; i < array.length; i++) {
            byte temp = array[i];
            if (isStart || temp == (byte) 0xAA) {
                array[c++] = temp;
                isStart = true;
            }
        }

        int len = array[2] * 256 + array[3];
        int index = 0;
        for (int i = index, c = 0; i < len; i++) {
            index = i + 7;
            // Stops at the end of the buffer when the length asks for more bytes than remain.
            if (index >= array.length) {
                break;
            }
            array[c++] = array[index];
        }
    }


    /**
     * Clears IsDiagnoseEvent, sends 00 FE 00, waits 400 ms, sends 00 01, waits 100 ms and reads up
     * to 150 bytes. If more than 8 bytes came back, it builds a string from the nibbles of bytes
     * 10 and 11. Exceptions are printed and swallowed.
     */
    private class VCIInfoGasolineThread extends Thread {

        @Override
        public void run() {
            try {
                CommData objCommData = CommData.getInstance();
                ConnectServer.IsDiagnoseEvent = 0;
                byte[] scmd = new byte[3];
                byte[] rcmd = new byte[]{(byte) 0, (byte) 1};
                scmd[0] = (byte) 0;
                scmd[1] = (byte) 0xFE;
                scmd[2] = (byte) 0;

                objCommData.Write(scmd, scmd.length);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                byte[] rtcmd = new byte[150];

                objCommData.Write(rcmd, rcmd.length);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int rlen = objCommData.Read(rtcmd, null);
                if (rlen > 8) {
                    String vin = "";
                    for (int i = 2; i < 4; i++) {
                        vin += Math.abs(rtcmd[8 + i] >> 4);
                        vin += Integer.toHexString(Math.abs(rtcmd[8 + i] & 0x0f));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears IsDiagnoseEvent, sends 00 FE 00, waits 300 ms and then runs the version query; it
     * returns at once when there is no CommData instance.
     */
    private class ChaxunFireVersionThread extends Thread {

        @Override
        public void run() {
            CommData objCommData = CommData.getInstance();
            if (objCommData == null) {
                return;
            }
            ConnectServer.IsDiagnoseEvent = 0;

            byte[] isCan = new byte[]{(byte) 0, (byte) 0xFE, (byte) 0};

            objCommData.Write(isCan, isCan.length);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            byte[] Mlist = new byte[8];
            long[] Vlist = new long[8];
            int i = QueryMcuVersionList(Mlist, Vlist);
            // Only the first entry's version is stored; a result of 0 or -1 leaves the stored
            // version as it was.
            if (i > 0) {
                // Uses the application context because this runs off the main thread, and the
                // value is read back later through mContext.
                PreferencesUtil.setFirmwareVersion(FlApplication.sInstance, Vlist[0] + "");
                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tv_current != null) {
                            tv_current.setText("V" + PreferencesUtil.getFirmwareVersion(mContext));
                        }
                    }
                });
            }
        }
    }

    /**
     * LinkBinVersion and LinkBinPath are set by a row click and read by the update button; an
     * empty path means nothing has been picked.
     */
    private int LinkBinVersion = 0;
    private String LinkBinPath = "";
    public Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 107:
                    // What 107 carries a progress percent in arg1, capped at 100 before the bar is
                    // set.
                    int ver = msg.arg1;
                    if (ver > 100) ver = 100;
                    if (mPb != null) {
                        mPb.setProgress(ver);
                    }
                    break;
                case MSG_DISMISS_DIALOG:
                    BaseActivity mActivity = (BaseActivity) mContext;
                    if (mActivity != null) {
                        mActivity.dismissDialog();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        // Both button ids just close the dialog.
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_continue:
                dismiss();
                break;
        }
    }

    /**
     * 检查更新固件和基础数据包，同时解压固件和基础数据包
     */
    private void getFirmwareVersions(String softState) {
        // Creates folder 30 if needed, then does the network work on a new thread. It posts the
        // stored serial number and softState to the base-data config URL. A 200 reply is sorted by
        // version, and up to the last five entries, newest first, are downloaded as 7z files into
        // folder 24 and unzipped into folder 30/<version>.
        String firmwarePath = AppFilePath.getPath(30);
        File file = new File(firmwarePath);
        if (!file.exists()) {
            file.mkdir();
        }
        final String finalSoftState = softState;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String softType = PreferencesUtil.getSerPreferences(mContext);
                Map<String, String> map = new HashMap<>();
                map.put("serialNumber", softType);
                map.put("softState", finalSoftState);
                // The listener is attached after requestPost, so the callbacks below assume
                // HttpClient delivers its result after this call returns.
                HttpClient httpClient = new HttpClient.Builder().setUrl(SdkConstants.URL_GET_BASE_DATA_CONFIG).create();
                httpClient.requestPost(map);
                httpClient.setHttpListener(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        BaseDataResponse baseDataResponse = new Gson().fromJson(data, BaseDataResponse.class);
                        LogUtil.dt("dong", "检查历史基础数据返回：" + data);
                        // Any other code is ignored here, with no toast and no dismissal message.
                        if (baseDataResponse.getCode() == 200) {
                            List<BaseDataResponse.BaseDataPackBean> baseDataPackList = baseDataResponse.getData();
                            if (baseDataPackList == null)
                                return;
                            if (baseDataPackList.size() > 1) {
                                // Example: versions "v2.1", "1.5", "v3.0" sort to 1.5, 2.1, 3.0,
                                // and the loop below then takes 3.0, 2.1, 1.5 in that order.
                                fileSort(baseDataPackList);
                            }
                            List<BaseDataResponse.BaseDataPackBean> baseDataPackTempList = new ArrayList<>();
                            for (int i = baseDataPackList.size() - 1, count = 0; i >= 0 && count < 5; i--, count++) {
                                baseDataPackTempList.add(baseDataPackList.get(i));
                            }
                            for (final BaseDataResponse.BaseDataPackBean bean : baseDataPackTempList) {
                                // Keeps only entries whose trimmed software code contains "LINK"
                                // in any letter case and that carry a version.
                                if (TextUtils.isEmpty(bean.getSoftwareCode())
                                        || !(bean.getSoftwareCode().trim().toUpperCase().contains("LINK")) || TextUtils.isEmpty(bean.getVersion()))
                                    continue;
                                File tempFile = new File(AppFilePath.getPath(24) +
                                        File.separator);
                                if (!tempFile.exists()) {
                                    tempFile.mkdir();
                                }
                                // The file name is code#version.7z, and the task tag is the
                                // trimmed version, which completed() uses as the unzip folder
                                // name.
                                String fileName = AppFilePath.getPath(24) +
                                        File.separator +
                                        bean.getSoftwareCode().trim() + '#' + bean.getVersion().trim() + ".7z";
                                FileDownloader.getImpl().create(SdkConstants.ROOT_URL_FILE +
                                        bean.getDownloadPath())
                                        .setListener(new FileDownloadListener() {
                                            @Override
                                            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                                // Each download that starts cancels a pending
                                                // dismissal, so the progress dialog stays up while
                                                // further packages begin.
                                                handler2.removeMessages(MSG_DISMISS_DIALOG);
                                            }

                                            @Override
                                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                            }

                                            @Override
                                            protected void completed(final BaseDownloadTask task) {
                                                // Unzips on a fresh thread so that the downloader's
                                                // callback is not held up.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        File file = new File(AppFilePath.getPath(30) +
                                                                "/" + task.getTag());
                                                        if (!file.exists()) {
                                                            file.mkdir();
                                                        }
                                                        if (AppFileUtil.unZipAppFile(task.getTargetFilePath(), AppFilePath.getPath
                                                                (30) + "/" + task.getTag())) {
                                                            LogUtil.dt("dong", "成功下载一个基础数据包：" + new Gson().toJson(bean));
                                                            // Each successful unzip schedules a dismissal 3
                                                            // seconds later; a download that starts in the
                                                            // meantime cancels it.
                                                            handler2.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 3000);
                                                        }
                                                    }
                                                }).start();
                                            }

                                            @Override
                                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                            }

                                            @Override
                                            protected void error(BaseDownloadTask task, Throwable throwable) {
                                                // A failed download shows the failure toast and
                                                // schedules a dismissal, even if other packages are
                                                // still downloading.
                                                onBaseDataFailed();
                                            }

                                            @Override
                                            protected void warn(BaseDownloadTask task) {
                                            }
                                        }).setPath(fileName).setTag(bean.getVersion().trim()).start();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        onBaseDataFailed();
                    }
                });
            }
        }).start();
    }

    /**
     * Can be called from any thread: the toast is posted to handler2, and the progress dialog is
     * closed 3 seconds later.
     */
    private void onBaseDataFailed() {
        handler2.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(mContext, R.string.update_failed);
            }
        });
        handler2.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 3000);
    }

    //冒泡排序文件
    private void fileSort(List<BaseDataResponse.BaseDataPackBean> fileList) {
        // Sorts in place by version in ascending order after lower-casing and removing every "v";
        // equal versions are not swapped. A pair that fails to parse is left as it is and the pass
        // goes on, so such entries can end up out of order.
        if (fileList == null) return;
        if (fileList.size() < 2) return;
        for (int i = 0; i < fileList.size() - 1; i++) {//最多做n-1趟排序
            for (int j = 0; j < fileList.size() - 1 - i; j++) {
                try {
                    float temp0 = Float.parseFloat(fileList.get(j).getVersion().toLowerCase().replaceAll("v", ""));
                    float temp1 = Float.parseFloat(fileList.get(j + 1).getVersion().toLowerCase().replaceAll("v", ""));
                    if (temp0 > temp1) {
                        BaseDataResponse.BaseDataPackBean file = fileList.get(j);
                        fileList.set(j, fileList.get(j + 1));
                        fileList.set(j + 1, file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
