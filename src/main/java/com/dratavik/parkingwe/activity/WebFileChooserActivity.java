/*
 * Extends the web page activity so its page can pick an image: setContent swaps in its own layout,
 * setUpSettings adds file access, and the chrome client answers a file request by opening a
 * content chooser. The page's callback waits in filePathCallback until onActivityResult hands it
 * the picked URI, or null when nothing was picked, and then clears it. loadPage loads the feedback
 * page only when the WebFlags extra is 3.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.util.AppPrefs;

/**
 * Web page that may ask for files (WebFlags 3: the feedback page, where the user attaches pictures).
 */
public class WebFileChooserActivity extends WebFillingStation {

    /**
     * Request code that ties the chooser launch to its result in onActivityResult.
     */
    private static final int REQUEST_FILE = 1;

    /**
     * Pending page callback, set when a chooser opens and cleared once its result is delivered.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_web_file_chooser);
        webView = (WebView) findViewById(R.id.file_chooser_webview);
        progressBar = (ProgressBar) findViewById(R.id.file_chooser_progress);
    }

    @Override
    protected void setUpSettings(WebSettings settings) {
        super.setUpSettings(settings);
        settings.setAllowFileAccess(true);
    }

    @Override
    protected WebChromeClient newChromeClient() {
        return new ProgressClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A chooser still open gets no files, so the page can ask again.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_photo)), REQUEST_FILE);
                // Returning true tells the WebView that the callback will be answered later, from
                // onActivityResult.
                return true;
            }
        };
    }

    @Override
    protected void loadPage() {
        // Stays null for any other WebFlags value, including the -1 default when the extra is
        // absent, so no page is loaded then.
        String url = null;
        if (getIntent().getIntExtra("WebFlags", -1) == 3) {
            setTitle(getString(R.string.feedback));
            url = AppConfig.baseUrl + "/appHtml/html/feedback.html?userId=" + AppPrefs.getUserId()
                    + "&mobile=" + AppPrefs.getMobile();
        }
        LogUtils.i(url);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE && filePathCallback != null) {
            Uri[] result = null;
            // Only a successful result that carries a data URI yields a one-element array; a
            // cancelled chooser passes null.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
            filePathCallback.onReceiveValue(result);
            // Cleared so that a later REQUEST_FILE result does not reach a callback that was
            // already answered.
            filePathCallback = null;
        }
    }
}
