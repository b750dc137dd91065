/*
 * Base class for the app's plain activities. It wraps each screen in a shared layout holding a
 * title bar, a content area and a loading overlay, and normally locks the screen to portrait.
 * Layouts that subclasses pass to setContentView go inside the content area, and ViewUtils then
 * injects the subclass's annotated fields and click handlers. onCreate checks
 * PWApplication.appState first and, when it is -1, sends the user back to the splash screen.
 * onResume applies the keep-screen-on preference, and analytics page tracking runs only while the
 * first_install preference is true.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.application.PWApplication;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.StatusBarHelper;

@SuppressLint("Registered")
public class BaseActivity extends Activity {

    protected RelativeLayout titleBar;
    protected TextView titleText;
    protected ImageView titleLeftImage;
    protected TextView titleRightText;
    protected ImageView titleRightImage;
    protected RelativeLayout titleLeft;
    protected RelativeLayout titleRight;
    protected RelativeLayout contentLayout;
    protected RelativeLayout loadingAnimation;
    protected View titleLine;

    /**
     * Only the left area has an action, goBack. The right area is given this listener as well, but
     * its clicks fall to default and do nothing.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.base_title_left:
                    goBack();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The two flags clear the whole task, so no earlier activity stays behind the splash screen.
     */
    private void goToSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Needs activity_base to be the content view already. Every later title and content call
     * depends on the fields set here and meets null ones if this has not run.
     */
    private void initViews() {
        titleBar = (RelativeLayout) findViewById(R.id.base_titlebar);
        titleText = (TextView) titleBar.findViewById(R.id.title_text);
        titleLeftImage = (ImageView) titleBar.findViewById(R.id.title_left_image);
        titleRightText = (TextView) titleBar.findViewById(R.id.title_right_text);
        titleRightImage = (ImageView) titleBar.findViewById(R.id.title_right_image);
        titleLeft = (RelativeLayout) titleBar.findViewById(R.id.base_title_left);
        titleLeft.setOnClickListener(titleClickListener);
        titleRight = (RelativeLayout) titleBar.findViewById(R.id.base_title_right);
        titleRight.setOnClickListener(titleClickListener);

        contentLayout = (RelativeLayout) findViewById(R.id.base_content);
        loadingAnimation = (RelativeLayout) findViewById(R.id.base_loading_animation);

        titleLine = findViewById(R.id.base_title_line);
    }

    protected void hideTitleLine() {
        titleLine.setVisibility(View.GONE);
    }

    protected void hideTitleLeft() {
        titleLeft.setVisibility(View.GONE);
    }

    protected void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    /**
     * Calls super.setContentView because this class's own overrides add into contentLayout, which
     * does not exist until initViews runs.
     */
    protected void initLayout() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatusBarHelper.getInstance().setDarkStatusBarIfNoNav(this);
        super.setContentView(R.layout.activity_base);
        initViews();
    }

    protected ImageView showTitleRightImage(int resID) {
        titleRightImage.setImageResource(resID);
        titleRightImage.setVisibility(View.VISIBLE);
        return titleRightImage;
    }

    protected ImageView setTitleRightImageVisibility(int visibility) {
        titleRightImage.setVisibility(visibility);
        return titleRightImage;
    }

    protected TextView setTitleRightText(String text) {
        titleRightText.setText(text);
        titleRightText.setVisibility(View.VISIBLE);
        return titleRightText;
    }

    /**
     * An overload, not an override of Activity.setTitle(CharSequence). A String argument selects
     * this method, which writes into the custom title text rather than the window title.
     */
    protected void setTitle(String title) {
        titleText.setText(title);
    }

    protected void setTitleBarStyle() {
        titleBar.setBackgroundResource(R.color.black);
        titleText.setTextColor(getResources().getColor(R.color.white));
        titleLeftImage.setImageResource(R.mipmap.fanhui_icon);
        hideTitleLine();
    }

    protected void setLoadingVisible(boolean visible) {
        loadingAnimation.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Subclasses can override this to change what the title bar's left area does.
     */
    protected void goBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When appState is -1, the activity restarts from the splash screen. Only the base layout
        // is set, so the subclass's onCreate can still finish.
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
        // The preference defaults to false, so no analytics calls are made until it is set.
        // onPageEnd here pairs with onPageStart in onResume under the same check.
        if (PrefsUtils.getDefaultPrefs().getBoolean("first_install", false)) {
            MobclickAgent.onPageEnd(getClass().getName());
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.d("------>onRestoreInstanceState()-" + getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keep-screen-on defaults to true. setFlags changes only the bits in its mask, which is
        // KEEP_SCREEN_ON here, so the else branch clears that flag and leaves
        // ALLOW_LOCK_WHILE_SCREEN_ON unset.
        if (PrefsUtils.getBoolean("isKeepScreenOn", true)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (PrefsUtils.getDefaultPrefs().getBoolean("first_install", false)) {
            MobclickAgent.onPageStart(getClass().getName());
            MobclickAgent.onResume(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout root's own layout params, which is why the
        // view is added with MATCH_PARENT further down.
        View view = View.inflate(this, layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // contentLayout exists only after super.onCreate has run, so subclasses must call this
        // after it. Injection runs after the view is added so that @ViewInject fields resolve
        // against the new layout; BalanceTransactionsActivity uses pager straight afterwards.
        contentLayout.addView(view, params);
        ViewUtils.inject(this);
    }

}
