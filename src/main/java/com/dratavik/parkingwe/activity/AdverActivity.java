/*
 * Shows an ad image whose URL comes from the "ImageUrl" extra, then moves on to HomeActivity and
 * finishes. There are four ways out: the skip button, a failed image load, a 3-second timer
 * started once the image has loaded, or returning from the details page that opens when the image
 * is tapped. The detailsOpened flag stops the timer from jumping while details are open. onPause
 * clears any pending timer post and onResume posts it again, so the Handler-based timer and the
 * lifecycle methods share the autoSkipPaused state.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.location.BitmapCache;
import com.dratavik.parkingwe.util.StatusBarHelper;

/**
 * 广告界面
 *
 */
public class AdverActivity extends BaseActivity {

    /**
     * Set once the details page is opened and never cleared, so neither a queued timer post nor
     * onResume sends the user home behind the WebActivity.
     */
    private boolean detailsOpened;
    private Handler handler = null;
    /**
     * True only when onPause found a handler, which exists only after the image has loaded;
     * onResume uses it to decide whether to restart the timer.
     */
    private boolean autoSkipPaused;

    /**
     * The timer is not started here but from the load callback, so a slow download does not eat
     * into the 3 seconds the ad is shown.
     */
    private void setupAdView() {
        ImageView adImage = (ImageView) findViewById(R.id.ad_image);
        final ImageView adSkip = (ImageView) findViewById(R.id.ad_skip);

        String imageUrl = getIntent().getStringExtra("ImageUrl");
        BitmapUtils bitmapUtils = BitmapCache.getInstance(this).getBitmapUtils();
        bitmapUtils.display(adImage, imageUrl, new DefaultBitmapLoadCallBack<ImageView>() {

            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                    BitmapLoadFrom from) {
                super.onLoadCompleted(container, uri, bitmap, config, from);

                scheduleAutoSkip();
            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                super.onLoadFailed(container, uri, drawable);

                Intent intent = new Intent(AdverActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        adSkip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdverActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        adImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                String detailsUrl = getIntent().getStringExtra("DetailsUrl");
                // An empty DetailsUrl makes the tap do nothing, and the ad stays until skipped or
                // timed out.
                if (!"".equals(detailsUrl)) {
                    detailsOpened = true;

                    Intent intent = new Intent(AdverActivity.this, WebActivity.class);
                    intent.putExtra("WebFlags", 100); /* 广告详情 */
                    intent.putExtra("WebParams", getIntent().getStringExtra("DetailsUrl"));
                    // Request code 100 is matched in onActivityResult, so closing the details page
                    // always leads home.
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    /**
     * Creates the Handler lazily on first use. Each call posts a fresh 3000 ms runnable rather
     * than resuming the remaining time. For example, pausing 2 s in and resuming later still waits
     * a full 3 s.
     */
    private void scheduleAutoSkip() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!detailsOpened) {
                    Intent intent = new Intent(AdverActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 3000L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code counts, including a back press in WebActivity; only the request code is
        // checked.
        if (100 == requestCode) {
            Intent intent = new Intent(AdverActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.getInstance().setTranslucentStatusBar(this);
        StatusBarHelper.getInstance().setDarkStatusBarIfNoNav(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);
        hideTitleBar();
        setupAdView();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Drops the pending jump while the screen is not in front. onResume posts it again.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            autoSkipPaused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reposts only when a timer was cleared by onPause and details were never opened.
        // Otherwise returning from WebActivity would race onActivityResult to start HomeActivity.
        if (autoSkipPaused && !detailsOpened) {
            autoSkipPaused = false;
            scheduleAutoSkip();
        }
    }
}
