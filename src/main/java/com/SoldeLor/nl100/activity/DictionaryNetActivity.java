/*
 * Opens an online translation page in a WebView. A CommCache query type of 0 loads the Google
 * Translate page, and any other value loads the Baidu one. The WebViewClient set in onStart shows
 * the base class's loading dialog while a page loads and dismisses it when the page finishes or an
 * error comes. On an SSL error it asks the user in a CustomDialog whether to cancel or proceed.
 * Back steps through the WebView history before leaving the screen.
 */
package com.SoldeLor.nl100.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.dialog.CustomDialog;

public class DictionaryNetActivity extends BaseActivity{

    WebView mContentWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.isMainActivity = false;
        setContentView(R.layout.activity_dictionary_home);
        mContentWv=(WebView)findViewById(R.id.web_dic_content);
        mTitle.tvTitle.setText(R.string.dictionary);
        initWebView();
        if (CommCache.getQueryType(this) == 0)
            mContentWv.loadUrl("https://translate.google.com/#auto/en");
        else
            mContentWv.loadUrl("http://fanyi.baidu.com/translate");//baidu

    }

    private void initWebView(){
        WebSettings webSettings= mContentWv.getSettings();
        /* zoom control buttons*/
        webSettings.setBuiltInZoomControls(true);
        // Lets pages zoom out so their content fits the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart, so each return to the foreground installs a fresh client.
        mContentWv.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                CustomDialog dialog = new CustomDialog(DictionaryNetActivity.this);
                dialog.show();
                dialog.setHintText(DictionaryNetActivity.this.getString(R.string.notification_error_ssl_cert_invalid));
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
                showDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dismissDialog();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                dismissDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Dismissing and stopping come first, so a pending load does not reopen the dialog during
        // the back navigation.
        dismissDialog();
        mContentWv.stopLoading();
        if(mContentWv.canGoBack()){
            mContentWv.goBack();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        ((ViewGroup)getWindow().getDecorView()).removeAllViews();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeTimers acts on all WebViews in the process. onPause does not pause them in this
        // code.
        mContentWv.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
