/*
 * Shows a single web page in a WebView inside a dialog-styled activity. Only WebFlags 10 is
 * mapped, to the sign-in page with WebParams appended; any other flag leaves webUrl null. A link
 * containing "finish" closes the activity. The back key steps back through WebView history, but
 * closes instead when the current URL contains "finish" or equals its original URL.
 */
package com.dratavik.parkingwe.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.AppConfig;

public class WebDialogActivity extends Activity {
    
    private WebView webView;
    // Web参数
    private String webUrl;
    
    /**
     * The flag and parameters are read only here; unlike webUrl, they are not kept in fields.
     */
    private void parseParams() {
        int webFlags = getIntent().getIntExtra("WebFlags", -1);
        String webParams = getIntent().getStringExtra("WebParams");
        if (10 == webFlags) {
            webUrl = AppConfig.baseUrl + "/PepsiGold/signIn.html?" + webParams;
        }
        LogUtils.i(webUrl);
    }
    
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);// 启用javascript
        // Caching is turned off so the page is fetched fresh each time the dialog opens.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.setWebViewClient(new WebViewClient() {
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            
            @Override
            public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {
                super.onPageStarted(arg0, arg1, arg2);
            }
            
            // Any navigation URL that contains "finish" closes the dialog; every other URL loads
            // in the WebView as usual.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webUrl = url;
                if (url.contains("finish")) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        loadPage();
    }
    
    private void loadPage() {
        webView.loadUrl(webUrl);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_webview);
        parseParams();
        initWebView();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When there is no WebView history, the default key handling runs, which closes the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            if (!webView.getUrl().equals(webView.getOriginalUrl())) {
                if (webView.getUrl().contains("finish")) {
                    finish();
                } else {
                    webView.goBack();
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
