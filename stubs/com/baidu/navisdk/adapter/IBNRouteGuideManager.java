/*
 * Stand-in for the Baidu navigation SDK (com.baidu.navisdk): the guidance page of a route guide.
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.navisdk.adapter.struct.BNGuideConfig;

public interface IBNRouteGuideManager {
    View onCreate(Activity activity, BNGuideConfig config);

    void setNaviListener(IBNaviListener listener);

    void setNaviViewListener(IBNaviViewListener listener);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy(boolean isNeedShowDialog);

    void onBackPressed(boolean isNeedShowDialog, boolean isOnlyRouteGuide);

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
