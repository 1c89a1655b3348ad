/*
 * Runs a quick scan of the connected vehicle and shows the result as an HTML report in a WebView.
 * initData starts a strict chain of OBD requests through CmdDataUtil. Each callback stores its
 * parsed value in a field and then calls the next step: VIN, calibration ID and number, five time
 * and distance readings, then stored, pending and current trouble codes, then readiness data.
 * Every step after getVin first sets the shared static OBDParameter.ReceiveNum (getIm keeps the
 * value already there) and returns early once mIsReading is false. getCodeInfo looks up found
 * codes in a bundled SQLite database before the chain resumes, and saveReport writes the HTML file
 * that setData loads.
 */
package com.SoldeLor.nl100.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.ImBean;
import com.SoldeLor.nl100.bean.SystemBean;
import com.SoldeLor.nl100.bean.TroubleCodeBean;
import com.SoldeLor.nl100.command.common.CalibrationIdObdCommand;
import com.SoldeLor.nl100.command.common.CalibrationVNumberObdCommand;
import com.SoldeLor.nl100.command.common.TimeSinceTroubleCodesClearedObdCommand;
import com.SoldeLor.nl100.command.common.TimeWithMILOnObdCommand;
import com.SoldeLor.nl100.command.common.VinObdCommand;
import com.SoldeLor.nl100.command.control.DtcNumberObdCommand;
import com.SoldeLor.nl100.command.control.TroubleCodesObdCommand;
import com.SoldeLor.nl100.command.control.TroubleCurrentCodesObdCommand;
import com.SoldeLor.nl100.command.control.TroublePendingCodesObdCommand;
import com.SoldeLor.nl100.command.distance.ClearedDistanceObdCommand;
import com.SoldeLor.nl100.command.distance.MILDistanceObdCommand;
import com.SoldeLor.nl100.command.engine.EngineRuntimeObdCommand;
import com.SoldeLor.nl100.command.linklayer.OBDParameter;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.entity.ReadDTC;
import com.SoldeLor.nl100.utils.CmdDataUtil;
import com.SoldeLor.nl100.utils.CreateReportUtil;
import com.SoldeLor.nl100.utils.FileUtils;
import com.SoldeLor.nl100.utils.ShareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VehicleReportActivity extends BaseActivity implements View.OnClickListener {
    private WebView mContentWv;
    /**
     * The reading fields start as empty strings and keep that value when a read throws, so the
     * report gets "" rather than null for any failed item.
     */
    private String mVin = "";
    private String mCalibrationId= "";
    private String mCalibrationVNumber= "";
    private String mTimeWithLightOn= "";
    private String mDistanceWithLightOn= "";
    private String mTimeSinceCodesCleared= "";
    private String mDistanceSinceCodesCleared= "";
    private String mTimeSinceEngineStart= "";
    /**
     * Trouble codes gathered across the stored, pending and current stages; getCodeInfo appends to
     * it and saveReport removes duplicates before building the report.
     */
    private List<TroubleCodeBean> mDtcList;
    /**
     * Readiness entries from DtcNumberObdCommand, passed on to the report as read.
     */
    private List<ImBean> mImList;
    private boolean mIsLightOn;
    private CmdDataUtil mUtil;
    /**
     * Gate for the request chain: getVin sets it true and onDestroy sets it false. Each later step
     * checks it at its start, so no new request is sent once the screen is destroyed.
     */
    private boolean mIsReading;
    /**
     * Full path of the generated report, used by setData and by the share button; it stays null
     * until saveReport runs.
     */
    private String filePath;
    /**
     * Name and raw resource of the trouble-code database. They are chosen together in onCreate and
     * must stay paired, because getCodeInfo passes both to FileUtils.initDatabase and then opens
     * the database by that name.
     */
    private String mDbName;
    private int mDbRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_report);
        // When getPath(0) equals "CN", the code_cn file and resource are used; any other value
        // falls back to code.bin and R.raw.code.
        boolean isCn = AppFilePath.getPath(0).equals("CN");
        mDbName = isCn ? "code_cn.bin" : "code.bin";
        mDbRes = isCn ? R.raw.code_cn : R.raw.code;
        mContentWv = findViewById(R.id.web_dia_content);
        initWebView();
        mTitle.tvTitle.setText(R.string.quick_scan);
        findViewById(R.id.iv_share).setOnClickListener(this);
        initData();
    }

    private void initData() {
        mDtcList = new ArrayList<>();
        mImList = new ArrayList<>();
        mUtil = new CmdDataUtil(this);
        // The progress dialog shown here stays up through the whole read chain; the WebView client
        // dismisses it once the report page finishes, fails or draws.
        showDialog();
        getVin();
    }

    private void getVin() {
        // VIN, calibration and trouble-code requests use ReceiveNum 255, while the five single
        // readings from getData onward use 1.
        OBDParameter.ReceiveNum = 255;
        // mIsReading is raised here, which is why getVin is the one step that does not check it.
        mIsReading = true;
        VinObdCommand obdCommand = new VinObdCommand();
        mUtil.getData(obdCommand.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String res) {
                obdCommand.setRawData(res);
                try {
                    // If parsing throws, mVin keeps its "" default and the chain still moves on,
                    // so one unreadable answer never stops the scan.
                    mVin = obdCommand.getFormattedResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getCalibrationId();
            }
        });
    }

    private void getCalibrationId() {
        OBDParameter.ReceiveNum = 255;
        if (!mIsReading) {
            return;
        }
        CalibrationIdObdCommand obdCommand = new CalibrationIdObdCommand();
        mUtil.getData(obdCommand.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String res) {
                obdCommand.setRawData(res);
                try {
                    mCalibrationId = obdCommand.getFormattedResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getCalibrationVNumber();
            }
        });
    }

    private void getCalibrationVNumber() {
        OBDParameter.ReceiveNum = 255;
        if (!mIsReading) {
            return;
        }
        CalibrationVNumberObdCommand obdCommand = new CalibrationVNumberObdCommand();
        mUtil.getData(obdCommand.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String res) {
                obdCommand.setRawData(res);
                try {
                    mCalibrationVNumber = obdCommand.getFormattedResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getData();
            }
        });
    }

    private void getData() {
        // The five readings switch ReceiveNum to 1; getConfirmCode sets it back to 255 when the
        // trouble-code stages begin.
        OBDParameter.ReceiveNum = 1;
        if (!mIsReading) {
            return;
        }
        TimeWithMILOnObdCommand cmd = new TimeWithMILOnObdCommand();
        mUtil.getData(cmd.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String res) {
                cmd.setRawData(res);
                try {
                    mTimeWithLightOn = cmd.getTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getData1();
            }
        });
    }

    private void getData1() {
        OBDParameter.ReceiveNum = 1;
        if (!mIsReading) {
            return;
        }
        MILDistanceObdCommand cmd = new MILDistanceObdCommand();
        mUtil.getData(cmd.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String res) {
                cmd.setRawData(res);
                try {
                    cmd.getFormattedResult();
                    // getFormattedResult is called first and its return value dropped. The
                    // getDistance(true) and getDistance(false) results are then joined as "first,
                    // second" in one field.
                    mDistanceWithLightOn = cmd.getDistance(true) + ", " + cmd.getDistance(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getData2();
            }
        });
    }

    private void getData2() {
        OBDParameter.ReceiveNum = 1;
        if (!mIsReading) {
            return;
        }
        TimeSinceTroubleCodesClearedObdCommand cmd = new TimeSinceTroubleCodesClearedObdCommand();
        mUtil.getData(cmd.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String res) {
                cmd.setRawData(res);
                try {
                    mTimeSinceCodesCleared = cmd.getTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getData3();
            }
        });
    }

    private void getData3() {
        OBDParameter.ReceiveNum = 1;
        if (!mIsReading) {
            return;
        }
        ClearedDistanceObdCommand cmd = new ClearedDistanceObdCommand();
        mUtil.getData(cmd.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String res) {
                cmd.setRawData(res);
                try {
                    cmd.getFormattedResult();
                    // Same joining as in getData1: both getDistance results go into one string
                    // separated by ", ".
                    mDistanceSinceCodesCleared = cmd.getDistance(true) + ", " + cmd.getDistance(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getData4();
            }
        });
    }

    private void getData4() {
        OBDParameter.ReceiveNum = 1;
        if (!mIsReading) {
            return;
        }
        EngineRuntimeObdCommand cmd = new EngineRuntimeObdCommand();
        mUtil.getData(cmd.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String res) {
                cmd.setRawData(res);
                try {
                    mTimeSinceEngineStart = cmd.getTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The first trouble-code stage starts with attempt count 0.
                getConfirmCode(0);
            }
        });
    }

    /**
     * Reads stored trouble codes, retrying while the command asks for it. num counts attempts:
     * requests are sent for num 0 through 100, so there are at most 101 tries, and a call with num
     * 101 skips straight to getPendingCode(0).
     */
    private void getConfirmCode(int num) {
        OBDParameter.ReceiveNum = 255;
        if (!mIsReading) {
            return;
        }
        if (num > 100) {
            getPendingCode(0);
            return;
        }

        TroubleCodesObdCommand obdCommand = new TroubleCodesObdCommand();
        // Only the three trouble-code stages pass the extra true argument to getData.
        mUtil.getData(obdCommand.getCommand(), true, new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String res) {
                obdCommand.setRawData(res);
                try {
                    obdCommand.getFormattedResult();
                    final List<SystemBean> codes = obdCommand.getCodes();
                    // There are three outcomes. Codes found go through getCodeInfo with type 0,
                    // and an empty reply flagged isNeedAgain is retried with num + 1. Anything
                    // else, including a parse exception, falls through to getPendingCode(0).
                    if (codes.size() > 0) {
                        // getCodeInfo fills mDtcList later, from a UI-thread callback, and then
                        // starts the next step itself.
                        getCodeInfo(codes, 0);
                        return;
                    } else if (obdCommand.isNeedAgain()) {
                        getConfirmCode(num + 1);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getPendingCode(0);
            }
        });
    }

    /**
     * Pending-code stage with the same retry limit as getConfirmCode; its codes are tagged type 1
     * and the chain then continues with getCurrentCode.
     */
    private void getPendingCode(int num) {
        OBDParameter.ReceiveNum = 255;
        if (!mIsReading) {
            return;
        }
        if (num > 100) {
            getCurrentCode(0);
            return;
        }

        TroublePendingCodesObdCommand obdCommand = new TroublePendingCodesObdCommand();
        mUtil.getData(obdCommand.getCommand(), true, new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String res) {
                obdCommand.setRawData(res);
                try {
                    obdCommand.getFormattedResult();
                    final List<SystemBean> codes = obdCommand.getCodes();
                    if (codes.size() > 0) {
                        getCodeInfo(codes, 1);
                        return;
                    } else if (obdCommand.isNeedAgain()) {
                        getPendingCode(num + 1);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getCurrentCode(0);
            }
        });
    }

    /**
     * Current-code stage with the same retry limit; its codes are tagged type 2, and after the
     * limit, with no codes or on an exception, it moves on to getIm.
     */
    private void getCurrentCode(int num) {
        OBDParameter.ReceiveNum = 255;
        if (!mIsReading) {
            return;
        }
        if (num > 100) {
            getIm();
            return;
        }
        TroubleCurrentCodesObdCommand obdCommand = new TroubleCurrentCodesObdCommand();
        mUtil.getData(obdCommand.getCommand(), true, new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String res) {
                obdCommand.setRawData(res);
                try {
                    obdCommand.getFormattedResult();
                    final List<SystemBean> codes = obdCommand.getCodes();
                    if (codes.size() > 0) {
                        getCodeInfo(codes, 2);
                        return;
                    } else if (obdCommand.isNeedAgain()) {
                        getCurrentCode(num + 1);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getIm();
            }
        });
    }

    /**
     * ReceiveNum is not set here. It keeps the 255 left by getCurrentCode, which runs just before
     * it (directly or through getCodeInfo).
     */
    private void getIm() {
        if (!mIsReading) {
            return;
        }
        DtcNumberObdCommand cmd = new DtcNumberObdCommand();
        mUtil.getData(cmd.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String res) {
                try {
                    // Unlike the other steps, setRawData sits inside the try here, so an exception
                    // from it is also caught and the report is still saved.
                    cmd.setRawData(res);
                    cmd.getFormattedResult();
                    mImList.addAll(cmd.getList());
                    // mIsLightOn is passed to the report and stays false if this read fails.
                    mIsLightOn = cmd.getMilOn();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // saveReport ends the chain and does not check mIsReading itself.
                saveReport();
            }
        });
    }

    private void saveReport() {
        // 去除重复项
        HashSet h = new HashSet(mDtcList);
        mDtcList.clear();
        mDtcList.addAll(h);

        List<ReadDTC> list = new ArrayList<>();
        for (int i = 0; i < mDtcList.size(); i++) {
            TroubleCodeBean bean = mDtcList.get(i);
            ReadDTC readDTC = new ReadDTC();
            readDTC.dtcName = bean.getCode();
            // The status text is left empty for every entry; the stage was recorded on each bean
            // through addStatus instead.
            readDTC.dtcStatus = "";
            readDTC.dtcDescribe = bean.getExplain();
            list.add(readDTC);
        }

        // createHtmlVehicleReport returns a file name, which is joined to the folder from
        // getPath(12) with the platform separator to form filePath.
        filePath = AppFilePath.getPath(12) + File.separator + CreateReportUtil.createHtmlVehicleReport(this, list, mImList, mVin, mCalibrationId, mCalibrationVNumber, mTimeWithLightOn, mDistanceWithLightOn, mTimeSinceCodesCleared, mDistanceSinceCodesCleared, mTimeSinceEngineStart, mIsLightOn);
        setData();
    }

    /**
     * Adds a description to each code from one stage and then resumes the chain. type names the
     * calling stage (0 stored, 1 pending, 2 current) and sets both the status added to each bean
     * and the next step. 0 goes to getPendingCode(0), 1 to getCurrentCode(0), and any other value
     * to getIm. The nested lists inside each SystemBean are flattened into mDtcList.
     */
    private void getCodeInfo(final List<SystemBean> codes, final int type) {
        FileUtils.initDatabase(mDbName, mDbRes, new FileUtils.Callback() {
            @Override
            public void onResult(boolean result) {
                // The database lookup and the next request both run on the UI thread through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the database could not be prepared, no codes are added to mDtcList,
                        // but the chain still continues below.
                        if (result) {
                            SQLiteDatabase database = openOrCreateDatabase(mDbName, MODE_PRIVATE, null);
                            for (int i = 0; i < codes.size(); i++) {
                                for (int j = 0; j < codes.get(i).getData().size(); j++) {
                                    TroubleCodeBean troubleCodeBean = codes.get(i).getData().get(j);
                                    troubleCodeBean.addStatus(type);
                                    // A distinct query on table CODE for the TITLE matching this
                                    // code; only the first row is read.
                                    Cursor cursor = database.query(true,
                                            "CODE",
                                            new String[]{"TITLE"},
                                            "CODE = ?",
                                            new String[]{codes.get(i).getData().get(j).getCode()}, null, null, null, null);
                                    if (cursor.moveToNext()) {
                                        String title = cursor.getString(0);
                                        troubleCodeBean.setExplain(title);
                                    } else {
                                        // A code with no matching row gets the localized unknown
                                        // text, so every bean added to mDtcList has an
                                        // explanation.
                                        troubleCodeBean.setExplain(getString(R.string.unknown));
                                    }
                                    mDtcList.add(troubleCodeBean);
                                    cursor.close();
                                }
                            }
                            database.close();
                        }
                        if (type == 0) {
                            getPendingCode(0);
                        } else if (type == 1) {
                            getCurrentCode(0);
                        } else {
                            getIm();
                        }
                    }
                });
            }
        });
    }

    /**
     * 添加数据源
     */
    private void setData() {
        // Nothing is loaded when the path is empty or the report file was not written.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                // The WebView gets a content URI from the app's FileProvider authority rather than
                // a plain file path.
                Uri uri = FileProvider.getUriForFile(this, "com.SoldeLor.nl100.fileprovider", file);
                mContentWv.loadUrl(uri.toString());
            }
        }
    }

    private void initWebView() {
        WebSettings mWebSettings = mContentWv.getSettings();
        // support zoom
        mWebSettings.setBuiltInZoomControls(true);
        // zoom out
        mWebSettings.setLoadWithOverviewMode(true);
        // 打开js
        mWebSettings.setJavaScriptEnabled(true);
        // 设置Web视图
        mContentWv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                final SslErrorHandler handler = sslErrorHandler;
                final CustomDialog dialog = new CustomDialog(VehicleReportActivity.this);
                dialog.show();
                dialog.setHintText(getString(R.string.notification_error_ssl_cert_invalid));
                dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        handler.cancel();
                    }
                });
                dialog.setRightButton(R.string.continue1, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handler.proceed();
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Page start shows the progress dialog; finish, error and a new picture each
                // dismiss it, so it closes at the first of these.
                showDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissDialog();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                dismissDialog();
            }
        });

        mContentWv.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                dismissDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        dismissDialog();
        // pauseTimers acts on all WebViews in the process, so both branches below call
        // resumeTimers before leaving.
        mContentWv.pauseTimers();
        mContentWv.stopLoading();
        // Back first steps through the WebView history and leaves the screen only when there is
        // none.
        if (mContentWv.canGoBack()) {
            mContentWv.goBack();
            mContentWv.resumeTimers();
        } else {
            mContentWv.resumeTimers();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // This stops the request chain at its next check. It also resets the shared static
        // ReceiveNum to 1, so a value of 255 set by this screen does not carry over.
        mIsReading = false;
        OBDParameter.ReceiveNum = 1;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_share:
                // filePath is null until saveReport has run.
                ShareUtil.shareReport(this, filePath);
                break;
        }
    }
}
