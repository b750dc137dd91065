package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.DialogHelper;
import com.dratavik.parkingwe.util.SessionCleaner;
import com.dratavik.parkingwe.util.ToastUtils;

import java.util.Calendar;

/**
 * @ 设置主界面
 */
public class SettingActivity extends BaseActivity {

    /**
     * @Parameter 按钮点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            // A view reacts only if initViews registered this listener on it and its id has a case
            // here; any other id does nothing.
            switch (v.getId()) {
                case R.id.reset_password:
                    // Login is checked at click time, not when the screen is built, so logging in
                    // elsewhere and returning makes the row work without recreating this activity.
                    if (AppPrefs.isLoggedIn()) {
                        intent = new Intent(SettingActivity.this, GraphicCodeActivity.class);
                        intent.putExtra("ActFlags", 1);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                    }
                    break;
                case R.id.set_payment_password:
                    if (AppPrefs.isLoggedIn()) {
                        intent = new Intent(SettingActivity.this, SetPaymentActivity.class);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                    }
                    break;
                case R.id.about_us:
                    // The three web rows differ only in the WebFlags value passed to WebActivity.
                    intent = new Intent(SettingActivity.this, WebActivity.class);
                    intent.putExtra("WebFlags", 11);
                    startActivity(intent);
                    break;
                case R.id.user_privacy:
                    intent = new Intent(SettingActivity.this, WebActivity.class);
                    intent.putExtra("WebFlags", 96);
                    startActivity(intent);
                    break;
                case R.id.user_agree:
                    intent = new Intent(SettingActivity.this, WebActivity.class);
                    intent.putExtra("WebFlags", 95);
                    startActivity(intent);
                    break;
                case R.id.cancel_account:
                    // A new DialogHelper is made on each click, and the dialog it shows takes this
                    // activity as its context.
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showCancelAccountDialog(SettingActivity.this);
                    break;
                case R.id.login_out:
                    showLogoutDialog();
                    break;
            }
        }
    };

    /**
     * @Parameter 按钮选中改变事件
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Each switch writes straight to a PrefsUtils default under its own key; initViews
            // reads back the same keys.
            switch (compoundButton.getId()) {
                case R.id.screen_switch:
                    PrefsUtils.putDefault("isKeepScreenOn", isChecked);
                    break;
                case R.id.voice_switch:
                    PrefsUtils.putDefault("isOpenSpeech", isChecked);
                    break;
            }
        }
    };

    /**
     * @Parameter 视图初始化
     */
    private void initViews() {
        TextView resetPasswordView = (TextView) findViewById(R.id.reset_password);
        // An absent flag reads as empty, which hides the row; only the exact string "1" shows it.
        String walletFlag = PrefsUtils.getString("wallet_flag", "");
        if ("1".equals(walletFlag)) {
            resetPasswordView.setVisibility(View.VISIBLE);
        } else {
            resetPasswordView.setVisibility(View.GONE);
        }

        TextView paymentPwdView = (TextView) findViewById(R.id.set_payment_password);
        TextView versionView = (TextView) findViewById(R.id.version_name);
        TextView aboutView = (TextView) findViewById(R.id.about_us);
        TextView privacyView = (TextView) findViewById(R.id.user_privacy);
        TextView userAgreeView = (TextView) findViewById(R.id.user_agree);
        final Switch kPvScreen = (Switch) findViewById(R.id.screen_switch);
        final Switch kPvVoice = (Switch) findViewById(R.id.voice_switch);
        // The cancel_account row is held as logoutView; the login_out view gets its listener
        // directly by id further down.
        LinearLayout logoutView = (LinearLayout) findViewById(R.id.cancel_account);
        TextView copyRight = (TextView) findViewById(R.id.copy_right);

        resetPasswordView.setOnClickListener(clickListener);
        paymentPwdView.setOnClickListener(clickListener);
        try {
            // The version comes from the installed package, so versionName 2.1 is shown as V2.1.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            versionView.setText("V" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Only logged; the version label keeps its layout text.
            e.printStackTrace();
        }
        aboutView.setOnClickListener(clickListener);
        privacyView.setOnClickListener(clickListener);
        userAgreeView.setOnClickListener(clickListener);
        // The listener is attached before setChecked. If the restored value differs from the
        // switch's layout state, onCheckedChanged fires and writes that same value back. With
        // nothing stored, this can persist the default true.
        kPvScreen.setOnCheckedChangeListener(checkedChangeListener);
        kPvScreen.setChecked(PrefsUtils.getBoolean("isKeepScreenOn", true));
        kPvVoice.setOnCheckedChangeListener(checkedChangeListener);
        kPvVoice.setChecked(PrefsUtils.getBoolean("isOpenSpeech", true));
        logoutView.setOnClickListener(clickListener);
        findViewById(R.id.login_out).setOnClickListener(clickListener);
        // The end year follows the device clock each time the screen is built.
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        copyRight.setText("版权所有  Copyright @ 2013-" + year + " Parkingwe.All Rights Reserved.");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(getString(R.string.setup));
        initViews();

    }

    /*
     * @Parameter 退出登录对话框
     */
    public void showLogoutDialog() {
        // Only position 1 acts, and "确定" is the second entry of the button arrays. It shows a
        // toast, clears the login state and finishes; any other position does nothing here.
        CommonDialog cDialog = new CommonDialog(this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int p) {
                if (p == 1) {
                    ToastUtils.showText("注销成功!");
                    // Clearing comes before finish so any screen shown next already sees the user
                    // as logged out.
                    SessionCleaner.clearLoginState();
                    finish();
                }
            }
        });
        cDialog.hideTitle();
        cDialog.hideTitleLine();
        cDialog.setBodyText("确认要退出当前用户吗？", 0);
        cDialog.addBottomButtons(new String[]{"取消", "确定"}, new int[]{R.color.gray_medium, R.color.orange_light});
        cDialog.setCancelOnTouchOutside(true);
        cDialog.show();
    }
}
