/*
 * Hosts a WebView that either searches the web for a trouble code or shows a saved report. The
 * UI_TYPE extra picks the mode. TYPE_DTC builds a search URL from the DTC_HTML_ID extra, with the
 * search service chosen by CommCache.getQueryType. TYPE_REPORT loads the file in REPORT_PATH
 * through a FileProvider content URI and shows a share button. The WebView clients show the base
 * activity's progress dialog when a page starts and dismiss it when the page finishes, fails or
 * reaches full progress. SSL errors are left to the user through a dialog.
 */
package com.SoldeLor.nl100.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.SoldeLor.nl100.DiagnoseInter;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.utils.ShareUtil;

import java.io.File;

public class DTCNetWorkActivity extends BaseActivity implements DiagnoseInter {


    /* Add a WebView */
    WebView mContentWv;
    /**
     * Mode values for the UI_TYPE extra; TYPE_DTC is also the default when the extra is absent.
     */
    public static int TYPE_REPORT = 1;
    public static int TYPE_DTC = 0;

    /**
     * Intent extra keys that callers use to pass the report path, the mode and the trouble code
     * data.
     */
    public static String REPORT_PATH = "report_path";
    public static String UI_TYPE = "ui_type";
    public static String DTC_HTML_ID = "dtc_html_id";
    public static String DTC_HTML_VEHICLE = "dtc_html_vehicle";
    private String htmlPath;
    private String dtcID;
    private String dtcVehicle;

    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_dtc_web);
        /* Find the content web view */
        mContentWv = findViewById(R.id.web_dia_content);
        initWebView();
        mTitle.tvTitle.setText(RunEnvironmentSetting.menuTitle);
        // Values other than TYPE_DTC and TYPE_REPORT load nothing and leave the page blank.
        int uiType = getIntent().getIntExtra(UI_TYPE,TYPE_DTC);
        if (uiType==TYPE_DTC){
            initData();
            // Query type 0 selects the first search service and any other value the second. dtcID
            // is appended as is, so a missing extra adds the text "null".
            if (CommCache.getQueryType(this)==0){
                htmlPath = "https://www.google.com/search?q=trouble code " + dtcID;
            }else {
                htmlPath = "https://www.baidu.com/s?wd=故障码" + dtcID;
            }
            mContentWv.loadUrl(htmlPath);
        }else if (uiType==TYPE_REPORT){
            filePath = getIntent().getStringExtra(REPORT_PATH);
            htmlPath = "file://" + filePath;
            findViewById(R.id.ll_share).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtil.shareReport(DTCNetWorkActivity.this, filePath);
                }
            });
            // The file is loaded only if the path is non-empty and the file exists. Otherwise the
            // page stays blank, though the share button is still shown.
            if (!TextUtils.isEmpty(filePath)){
                File file = new File(filePath);
                if (file.exists()){
                    // getUriForFile needs this authority to match a FileProvider declared for the
                    // app, and it throws IllegalArgumentException for files outside that
                    // provider's configured paths.
                    Uri contentUri = FileProvider.getUriForFile(this,
                            "com.SoldeLor.nl100.fileprovider",
                            file);
                    mContentWv.loadUrl(contentUri.toString());

                }
            }
        }
    }

    private void initData() {
        dtcID = getIntent().getStringExtra(DTC_HTML_ID);
        dtcVehicle = getIntent().getStringExtra(DTC_HTML_VEHICLE);

    }


    private void initWebView() {
        WebSettings webSettings = mContentWv.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

        //support js
        webSettings.setJavaScriptEnabled(true);

        mContentWv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
                final CustomDialog dialog = new CustomDialog(DTCNetWorkActivity.this);
                dialog.show();
                dialog.setHintText(getString(R.string.notification_error_ssl_cert_invalid));
                dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        handler.cancel();
                    }
                });
                dialog.setRightButton(R.string.continue1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.proceed();
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The dialog is dismissed from three callbacks, so it closes whether the load
                // finishes, fails or reaches full progress.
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
        mContentWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    dismissDialog();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back stops the current load with timers paused, then resumes them when stepping back
        // through the WebView history. The activity closes only when there is no history left.
        dismissDialog();
        mContentWv.pauseTimers();
        mContentWv.stopLoading();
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
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the shared context pointing to this activity when it returns to the foreground.
        RunEnvironmentSetting.mContext = this;
    }
}
