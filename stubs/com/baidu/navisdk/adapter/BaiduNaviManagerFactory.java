/*
 * Stand-in for the Baidu navigation SDK (com.baidu.navisdk): hands out the route guide and voice managers. No route
 * is computed and no voice is played: the guidance page is a plain empty view that keeps its listeners, and Back
 * ends guidance (the navi listener hears onNaviGuideEnd).
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.navisdk.adapter.struct.BNGuideConfig;

public final class BaiduNaviManagerFactory {
    private static final RouteGuideManager ROUTE_GUIDE = new RouteGuideManager();
    private static final TTSManager TTS = new TTSManager();

    private BaiduNaviManagerFactory() {
    }

    public static IBNRouteGuideManager getRouteGuideManager() {
        return ROUTE_GUIDE;
    }

    public static IBNTTSManager getTTSManager() {
        return TTS;
    }

    private static final class RouteGuideManager implements IBNRouteGuideManager {
        private IBNaviListener naviListener;
        private boolean guiding;

        @Override
        public View onCreate(Activity activity, BNGuideConfig config) {
            guiding = true;
            FrameLayout view = new FrameLayout(activity);
            view.setBackgroundColor(0xFF2B3A4A);
            return view;
        }

        @Override
        public void setNaviListener(IBNaviListener listener) {
            this.naviListener = listener;
        }

        /** The plain guidance page has no controls, so the view listener never hears anything. */
        @Override
        public void setNaviViewListener(IBNaviViewListener listener) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy(boolean isNeedShowDialog) {
            guiding = false;
            naviListener = null;
        }

        @Override
        public void onBackPressed(boolean isNeedShowDialog, boolean isOnlyRouteGuide) {
            if (guiding) {
                guiding = false;
                if (naviListener != null) {
                    naviListener.onNaviGuideEnd();
                }
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }
    }

    /** No voice is played, so there is no play state to report. */
    private static final class TTSManager implements IBNTTSManager {
        @Override
        public void setOnTTSStateChangedListener(IOnTTSPlayStateChangedListener listener) {
        }

        @Override
        public void setOnTTSStateChangedHandler(Handler handler) {
        }
    }
}
