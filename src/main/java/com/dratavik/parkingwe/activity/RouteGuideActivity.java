/*
 * Hosts the navigation SDK's turn-by-turn guidance screen, built by its route guide manager.
 * onCreate sets up full-screen mode, lets the manager create the guidance view and registers the
 * speech, navigation and view listeners. Lifecycle, key, back, configuration, permission and
 * activity-result events are then forwarded to the manager, which is released and set to null in
 * onDestroy. When the remaining distance drops below 10 and the intent carries non-empty "floor"
 * and "number" extras, the screen hands off to SeekLaneActivity with the same extras. Otherwise it
 * closes when guidance ends.
 */
package com.dratavik.parkingwe.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNRouteGuideManager;
import com.baidu.navisdk.adapter.IBNTTSManager;
import com.baidu.navisdk.adapter.IBNaviListener;
import com.baidu.navisdk.adapter.IBNaviViewListener;
import com.baidu.navisdk.adapter.struct.BNGuideConfig;
import com.baidu.navisdk.adapter.struct.BNHighwayInfo;
import com.baidu.navisdk.adapter.struct.BNRoadCondition;
import com.baidu.navisdk.adapter.struct.BNaviInfo;
import com.baidu.navisdk.adapter.struct.BNaviLocation;
import com.baidu.navisdk.ui.routeguide.model.RGLineItem;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class RouteGuideActivity extends Activity {

    /**
     * Set in initNavi during onCreate and cleared in onDestroy. Every lifecycle forwarder below
     * dereferences it, so it must be assigned before the first of them runs.
     */
    private IBNRouteGuideManager routeGuideManager;
    View routeGuideView;
    /**
     * Stays DAY here, because onDayNightChanged leaves it untouched. It only decides whether
     * setFullScreen asks for a light status bar.
     */
    private IBNaviListener.DayNightMode dayNightMode = IBNaviListener.DayNightMode.DAY;

    private void initTts() {
        BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedListener(new IBNTTSManager.IOnTTSPlayStateChangedListener() {
            @Override
            public void onPlayStart() {
                LogUtils.i("onPlayStart");
            }

            @Override
            public void onPlayEnd(String speechId) {
                LogUtils.i("onPlayEnd");
            }

            @Override
            public void onPlayError(final int code, final String message) {
                LogUtils.e("onPlayError=" + code + ",message=" + message);
            }
        });
        // The handler overrides handleMessage with an empty body, so speech state messages are
        // received on the main thread and dropped.
        BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
            }
        });
    }

    private void initNavi() {
        // The result tells the guidance page whether the window was switched to full-screen
        // layout, which happens from API 21 up.
        boolean isSupportFullScreen = setFullScreen();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_support_full_screen", isSupportFullScreen);
        routeGuideManager = BaiduNaviManagerFactory.getRouteGuideManager();
        BNGuideConfig bnGuideConfig = new BNGuideConfig.Builder().params(bundle).build();
        //构造导航诱导页面
        View foot = routeGuideManager.onCreate(this, bnGuideConfig);
        // If the manager returns no view, no content view is set, yet the speech and navigation
        // listeners are still registered.
        if (foot != null) {
            routeGuideView = foot;
            setContentView(routeGuideView);
        }
        initTts();
        initListeners();
    }

    private void initListeners() {
        BaiduNaviManagerFactory.getRouteGuideManager().setNaviListener(new IBNaviListener() {
            @Override
            public void onLocationChange(BNaviLocation bnaviLocation) {
            }

            @Override
            public void onStartYawing(String s) {
            }

            @Override
            public void onYawingArriveViaPoint(int index) {

            }

            @Override
            public void onYawingSuccess() {

            }

            @Override
            public void onRoadNameUpdate(String s) {

            }

            @Override
            public void onRoadConditionInfoUpdate(double v, List<BNRoadCondition> list) {

            }

            @Override
            public void onSpeedUpdate(String s, boolean b) {

            }

            @Override
            public void onViaListRemainInfoUpdate(Message message) {

            }

            @Override
            public void onRemainInfoUpdate(int distance, int times) {
                // Once under 10, each further update repeats this check. Without an extras bundle,
                // nothing happens and guidance continues.
                if (distance < 10){
                    Bundle extras = getIntent().getExtras();
                    if (extras != null){
                        // Both a floor and a number are needed for the in-building step. If either
                        // is empty or missing, navigation simply continues.
                        if (TextUtils.isEmpty(extras.getString("floor"))||TextUtils.isEmpty(extras.getString("number"))){
                            return;
                        }
                        Intent intent = new Intent(RouteGuideActivity.this,SeekLaneActivity.class);
                        // The whole incoming extras bundle is copied across, and this activity
                        // finishes so that back does not return to the ended guidance.
                        intent.putExtras(getIntent().getExtras());
                        startActivity(intent);
                        finish();
                    }
                }

            }

            @Override
            public void onArrivedWayPoint(int index) {
            }

            @Override
            public void onGuideInfoUpdate(BNaviInfo bnaviInfo) {
            }

            @Override
            public void onEnlargeMapUpdate(Action action, View view, String s, int i, String s1, Bitmap bitmap) {

            }

            @Override
            public void onLaneInfoUpdate(Action action, List<RGLineItem> list) {

            }

            @Override
            public void onHighWayInfoUpdate(Action action, BNHighwayInfo bnHighwayInfo) {

            }

            @Override
            public void onFastExitWayInfoUpdate(Action action, String s, int i, String s1) {

            }

            @Override
            public void onNotificationShow(String msg) {

            }

            @Override
            public void onArriveDestination() {

            }

            @Override
            public void onMapStateChange(MapStateMode mapStateMode) {

            }

            @Override
            public void onMainSideBridgeUpdate(int i) {

            }

            @Override
            public void onHeavyTraffic() {

            }

            @Override
            public void onDayNightChanged(DayNightMode dayNightMode) {
            }

            @Override
            public void onNaviGuideEnd() {
                // Closes the screen when guidance ends. This is the only exit path other than the
                // lane hand-off above.
                finish();
            }
        });

        BaiduNaviManagerFactory.getRouteGuideManager().setNaviViewListener(new IBNaviViewListener() {
            @Override
            public void onNaviBackClick() {
            }

            @Override
            public void onNaviTurnClick() {
            }

            @Override
            public void onMapClicked(double x, double y) {

            }

            @Override
            public void onMapMoved() {
            }

            @Override
            public void onRefreshBtnClick() {
            }

            @Override
            public void onFloatViewClicked() {
            }

            @Override
            public void onFullViewButtonClick(boolean isWindowMode) {
            }

            @Override
            public void onBottomBarClick(Action action) {
            }

            @Override
            public void onNaviSettingClick() {
            }

            @Override
            public void onFullViewWindowClick(boolean isWindowMode) {
            }

            @Override
            public void onMainInfoPanCLick() {
            }

            @Override
            public void onZoomLevelChange(int level) {
            }
        });
    }

    private boolean setFullScreen() {
        boolean isSupportFullScreen = false;
        int sdkVersion = Build.VERSION.SDK_INT;
        // From API 21 the status bar colour is set and the layout extends under the status bar.
        // Below 21 nothing changes, and false is returned.
        if (sdkVersion >= 21) {
            isSupportFullScreen = true;
            Window window = getWindow();
            window.setStatusBarColor(sdkVersion < 23 ? 0x2D000000 : 0x00000000);
            if (sdkVersion >= 23) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                // The flags just set are read back and the light-status-bar flag is ORed in, so
                // the earlier fullscreen and stable flags are kept rather than replaced.
                int flag = window.getDecorView().getSystemUiVisibility();
                if (dayNightMode == IBNaviListener.DayNightMode.DAY) {
                    flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                window.getDecorView().setSystemUiVisibility(flag);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            // Required for the status bar colour set above to be drawn by the window.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        return isSupportFullScreen;
    }

    private void releaseTts() {
        // Clears the callbacks that initTts registered, so speech events no longer reach this
        // activity after it is destroyed.
        BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedListener(null);
        BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedHandler(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        routeGuideManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is handed only to the manager, and super is not called, so the activity does not
        // close on back by itself here.
        routeGuideManager.onBackPressed(false,true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        routeGuideManager.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initNavi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is destroyed before the TTS callbacks are released and the field is nulled.
        // Any forwarder running after this point would hit a null manager.
        routeGuideManager.onDestroy(false);
        releaseTts();
        routeGuideManager = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The manager gets the key first, and the default handling runs only if the manager did
        // not consume it.
        return routeGuideManager.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        routeGuideManager.onPause();
        // Keeps the screen awake only while the guidance screen is in the foreground. The flag is
        // added in onResume and cleared here.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        routeGuideManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        routeGuideManager.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        routeGuideManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        routeGuideManager.onStop();
    }

    /**
     * Empty override, so any request to change this activity's orientation has no effect.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {

    }
}
