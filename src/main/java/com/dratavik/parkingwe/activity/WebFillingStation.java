/*
 * Hosts a server page in a WebView. onCreate calls setContent and then initViews, which applies
 * setUpSettings, installs the client from newChromeClient and a client that closes the screen on
 * URLs containing "finish", and then calls loadPage. Subclasses override those four hooks, and
 * setContent must set webView and progressBar before initViews runs. Back, from both the key and
 * goBack, steps through the page history before the activity finishes.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.util.AppPrefs;

/**
 * 加油站: the filling-station web page for the logged-in user. Other simple web pages extend it and override the
 * layout, the settings, the chrome client and the page.
 */
public class WebFillingStation extends BaseActivity {

    /**
     * Assigned by setContent; every later method uses it without a null check.
     */
    protected WebView webView;
    protected ProgressBar progressBar;

    /** Shows the loading progress of the page. */
    protected class ProgressClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
            // The bar hides only at 100, and any lower value shows it again.
            progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
        }
    }

    /** Sets the content view and finds webView and progressBar in it. */
    protected void setContent() {
        setContentView(R.layout.activity_web_filling_station);
        webView = (WebView) findViewById(R.id.filling_station_webview);
        progressBar = (ProgressBar) findViewById(R.id.filling_station_progress);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setUpSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    protected WebChromeClient newChromeClient() {
        return new ProgressClient();
    }

    /** Titles the screen and loads its page. */
    protected void loadPage() {
        setTitle(getString(R.string.filling_station));
        String url = AppConfig.baseUrl + "/appHtml/html/fillingStation.html?userId=" + AppPrefs.getUserId()
                + "&mobile=" + AppPrefs.getMobile();
        LogUtils.i(url);
        webView.loadUrl(url);
    }

    private void initViews() {
        setUpSettings(webView.getSettings());
        webView.setWebChromeClient(newChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL containing "finish" anywhere, query included, closes the activity instead
                // of being loaded.
                if (url.contains("finish")) {
                    finish();
                    return true;
                }
                // False lets the WebView load every other URL itself.
                return false;
            }
        });
        loadPage();
    }

    @Override
    protected void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only when the page has history; otherwise the base activity handles
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContent must run before initViews, because initViews reads webView.
        setContent();
        initViews();
    }
}
