/*
 * Shows web content in a WebView, in one of two modes chosen by the UI_TYPE extra. In trouble-code
 * mode it opens a Google or Baidu search for the code, chosen by CommCache.getQueryType. In report
 * mode it opens a local file through a FileProvider content URI. onCreate sets up the WebView and
 * starts the load, flagging mPendingLoad. onStart then shows the loading dialog and installs the
 * clients that dismiss it. Back presses step through the page history before leaving, and
 * onDestroy detaches the window's views before destroying the WebView.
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

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.utils.LogUtil;

import java.io.File;

public class DTCWebQueryActivity extends BaseActivity {
    WebView mContentWv;
    private String htmlPath;
    /**
     * Intent extra keys under which callers pass the code id, the vehicle, the mode and the report
     * file path.
     */
    public static String DTC_QUERY_HTML_ID = "dtc_html_id";
    public static String DTC_QUERY_HTML_VEHICLE = "dtc_html_vehicle";
    public static String UI_TYPE = "ui_type";  //dtc report
    public static String REPORT_PATH = "report_path";
    /**
     * TYPE_DTC is also the mode used when the UI_TYPE extra is missing.
     */
    public static int TYPE_DTC = 0, TYPE_REPORT = 1;
    private String dtcID, dtcVehicle;
    private String filePath;
    /**
     * True only when onCreate actually started a load. onStart clears it, so the loading dialog
     * appears once and not again on later restarts.
     */
    private boolean mPendingLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtc_query_web);
        mContentWv = findViewById(R.id.web_dtc_content);
        initWebView();

        // A mode value other than these two loads nothing and leaves the title unset.
        int uiType = getIntent().getIntExtra(UI_TYPE, TYPE_DTC);
        if (uiType == TYPE_DTC) {
            mTitle.tvTitle.setText(R.string.dtc_query);
            initData();
            //Judgment between Google and Baidu
            int type = CommCache.getQueryType(this);
            // A query type of 0 selects Google; any other value selects Baidu.
            if (type == 0) {   //Judging google
                htmlPath = "https://www.google.com/search?q=trouble code " + dtcID;
            } else {
                //Judging Baidu
                htmlPath = "https://www.baidu.com/s?wd=" + "\u6545\u969c\u7801" + dtcID;
            }
            mContentWv.loadUrl(htmlPath);
            mPendingLoad = true;
        } else if (uiType == TYPE_REPORT) {
            mTitle.tvTitle.setText(R.string.report_pdf_title);
            filePath = getIntent().getStringExtra(REPORT_PATH);
            htmlPath = "file://" + filePath;
            // If the path is empty or the file is missing, nothing loads and mPendingLoad stays
            // false, so onStart shows no dialog.
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    // The authority string has to match a FileProvider declared for the app, and
                    // the file has to lie under one of that provider's configured paths, or
                    // getUriForFile throws.
                    Uri fileUri = FileProvider.getUriForFile(DTCWebQueryActivity.this, "com.SoldeLor.nl100.fileprovider", file);
                    mContentWv.loadUrl(String.valueOf(fileUri));
                    mPendingLoad = true;
                }
            }
        }

    }

    private void initData() {
        dtcID = getIntent().getStringExtra(DTC_QUERY_HTML_ID);
        dtcVehicle = getIntent().getStringExtra(DTC_QUERY_HTML_VEHICLE);
    }

    private void initWebView() {
        WebSettings webSettings = mContentWv.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
    }

    /**
     * 特别注意：Webview只捕捉handler.cancel()和handler.proceed()事件，如果你依旧不做处理就会显示空白页面
     */
    @Override
    protected void onStart() {
        // Runs after onCreate has already called loadUrl. The clients are installed here and
        // replaced on every restart; the loading dialog is shown only for the load begun in onCreate.
        super.onStart();
        if (mPendingLoad) {
            mPendingLoad = false;
            showDialog();
        }
        //SSL 证书出错时，取消加载并提示用户
        mContentWv.setWebViewClient(new WebViewClient() {
           @Override
           public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
               // The load is abandoned here. The notice dialog offers only a button that closes
               // it, and the activity stays open.
               handler.cancel();
               dismissDialog();
               final CustomDialog dialog = new CustomDialog(DTCWebQueryActivity.this);
               dialog.show();
               dialog.setHintText(getString(R.string.notification_error_ssl_cert_invalid));

               dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          dialog.dismiss();
                       }
                   });
             }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.d("kevin: onPageStarted");
          }
          @Override
          public void onPageFinished(WebView view, String url) {
              super.onPageFinished(view, url);
              LogUtil.d("kevin: onPageFinished");
              // dismissDialog is called from several callbacks here: page finished, error, full
              // progress and SSL error. It can therefore run more than once for one load.
              dismissDialog();
          }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.d("kevin: onReceivedError");
                dismissDialog();
            }
       });

        mContentWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    // Progress of 100 dismisses the dialog even if onPageFinished has not fired
                    // yet.
                    dismissDialog();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        dismissDialog();
        // pauseTimers acts on all WebViews in the process. Both branches below call resumeTimers,
        // so the pause never lasts past this method.
        mContentWv.pauseTimers();
        mContentWv.stopLoading();
        // While the WebView has page history, back only steps through it; the activity finishes
        // only when the history is used up.
        if (mContentWv.canGoBack()) {
            mContentWv.resumeTimers();
            mContentWv.goBack();
        } else {
            mContentWv.resumeTimers();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        //在 super.onDestroy() 之前删除窗口中的所有 view
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        // The WebView is destroyed after it has been detached from the window by removeAllViews
        // above.
        mContentWv.destroy();
        super.onDestroy();
    }
}
