/*
 * Shows a web page whose URL and title come from the launching intent. A progress bar follows
 * loading, and links keep opening inside the same WebView. Downloads are handed to whatever app
 * handles ACTION_VIEW for that URL. SSL certificate errors pause the load until the user picks
 * cancel or continue in a dialog. The back key steps through the page history before it leaves the
 * screen.
 */
package com.SoldeLor.nl100.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.dialog.CustomDialog;

public class WebViewActivity extends BaseActivity {
    private WebView mWebView;
    private ProgressBar mPb;


    /**
     * The "url" and "title" extras set here are the ones initWebView reads back, so the two key
     * names must stay in step.
     */
    public static void actStart(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initView();
    }


    private void initView() {

        mWebView = findViewById(R.id.wv);
        mPb = findViewById(R.id.pb);
        initWebView();
    }

    private void initWebView() {
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        // A missing "title" extra yields null here.
        mTitle.tvTitle.setText(title);

        WebSettings webSettings = mWebView.getSettings();

        //关闭Cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // With OVER_SCROLL_NEVER the WebView shows no edge glow or bounce at the ends of the page.
        mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden. Any lower value shows it again and moves it, so a
                // value of 40 fills the bar to 40.
                if (newProgress == 100) {
                    mPb.setVisibility(View.GONE);
                } else {
                    mPb.setVisibility(View.VISIBLE);
                    mPb.setProgress(newProgress);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }
        });


        // GameWebViewClient keeps link clicks inside this WebView and handles certificate errors.
        mWebView.setWebViewClient(new GameWebViewClient());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Wide viewport together with overview mode lays the page out at its own width and then
        // zooms out to fit the screen. Pinch zoom stays on while the on-screen zoom buttons are
        // hidden.
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        settings.setLoadWithOverviewMode(true);
        mWebView.loadUrl(url);
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The download URL is not fetched here. It goes to another app as a view intent,
                // so the result depends on what is installed.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }


    /**
     * Keeps navigation inside this WebView and asks the user before going past a bad certificate.
     */
    class GameWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true stops the system from sending the link to an
            // outside browser. Each hop is then added to this view's history, which the back-key
            // handling walks.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load stays paused until the handler gets cancel or proceed, and each of the two
            // buttons calls exactly one of them.
            CustomDialog dialog = new CustomDialog(WebViewActivity.this);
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
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first goes to the previous page. Only when there is no history left does the
        // default handling run and close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
