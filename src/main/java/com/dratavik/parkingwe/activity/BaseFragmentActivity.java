/*
 * Gives activities that host support-library fragments the same base-screen setup as BaseActivity,
 * with a smaller title bar that keeps only the left and right click areas. It removes saved
 * fragment state before restoring, so the system does not recreate fragments. A click on the right
 * area goes to an overridable hook. Analytics is called on every resume and pause, with no
 * preference check.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.application.PWApplication;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.StatusBarHelper;

@SuppressLint("Registered")
public class BaseFragmentActivity extends FragmentActivity {

    protected RelativeLayout titleBar;
    protected RelativeLayout titleLeft;
    protected RelativeLayout titleRight;
    protected RelativeLayout contentLayout;

    /**
     * The left area calls goBack and the right area calls onTitleRightClick, and subclasses can
     * override both.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.base_title_left:
                    goBack();
                    break;
                case R.id.base_title_right:
                    onTitleRightClick();
                    break;
            }
        }
    };

    /**
     * Public, unlike BaseActivity's private goToSplash. The two flags clear the whole task before
     * the splash screen opens.
     */
    public void goToSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void initViews() {
        titleBar = (RelativeLayout) findViewById(R.id.base_titlebar);
        titleLeft = (RelativeLayout) titleBar.findViewById(R.id.base_title_left);
        titleLeft.setOnClickListener(clickListener);
        titleRight = (RelativeLayout) titleBar.findViewById(R.id.base_title_right);
        titleRight.setOnClickListener(clickListener);

        contentLayout = (RelativeLayout) findViewById(R.id.base_content);
    }

    protected void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    protected void initLayout() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatusBarHelper.getInstance().setDarkStatusBarIfNoNav(this);
        super.setContentView(R.layout.activity_base);
        initViews();
    }

    /**
     * Empty by default; a subclass overrides it to react to the title bar's right area.
     */
    protected void onTitleRightClick() {
    }

    protected void goBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This has to happen before super.onCreate, because FragmentActivity restores fragments
        // from this key during that call.
        if (savedInstanceState != null) {
            //不恢复系统保存的Fragment
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        // Only the base layout is set before going back to the splash screen, so the subclass's
        // onCreate can still finish.
        if (PWApplication.appState == -1) {
            super.setContentView(R.layout.activity_base);
            initViews();
            goToSplash();
        } else {
            initLayout();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtils.d("------>onLowMemory()-" + getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, with no first_install check and no onPageEnd, unlike BaseActivity.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.d("------>onRestoreInstanceState()-" + getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same keep-screen-on handling as BaseActivity: the else branch only clears
        // KEEP_SCREEN_ON.
        if (PrefsUtils.getBoolean("isKeepScreenOn", true)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Runs on every resume, with no first_install check and no onPageStart.
        MobclickAgent.onResume(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = View.inflate(this, layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        // Added without layout params, so the view gets contentLayout's default params rather than
        // the MATCH_PARENT that BaseActivity passes.
        contentLayout.addView(view);
        ViewUtils.inject(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentLayout.addView(view, params);
        ViewUtils.inject(this);
    }
}
