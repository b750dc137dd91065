/*
 * Runs phone-number sign-in in two server steps: first it requests a verification code for the
 * typed number, then it submits the number and code to log in. Two text watchers gate the buttons,
 * and one click listener sends each tap to the matching action. A layout listener hides the logo
 * while the soft keyboard takes up screen space. The code request must succeed before the
 * countdown locks the phone field. A successful login stores the returned user fields in
 * preferences and closes the screen.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.bean.UserAppuserInfo;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.dratavik.parkingwe.util.SpanUtils;
import com.dratavik.parkingwe.util.CountDownHelper;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.util.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private LinearLayout loginLogo;
    private EditText phoneInput;
    private ImageView clearPhoneButton;
    private EditText codeInput;
    private ImageView clearCodeButton;
    private Button getCodeButton;
    private Button loginButton;
    private CheckBox agreeCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(getString(R.string.verification_phone));
        hideTitleLine();
        initViews();
    }

    /**
     * Wires the views to the shared watchers and click listener, and builds the clickable
     * agreement line under the login button.
     */
    private void initViews() {
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        loginLogo = (LinearLayout) findViewById(R.id.login_logo);
        phoneInput = (EditText) findViewById(R.id.sign_name);
        phoneInput.addTextChangedListener(phoneWatcher);
        clearPhoneButton = (ImageView) findViewById(R.id.delete_name);
        clearPhoneButton.setOnClickListener(clickListener);
        codeInput = (EditText) findViewById(R.id.sign_code);
        codeInput.addTextChangedListener(codeWatcher);
        clearCodeButton = (ImageView) findViewById(R.id.delete_code);
        clearCodeButton.setOnClickListener(clickListener);
        getCodeButton = (Button) findViewById(R.id.get_code);
        getCodeButton.setOnClickListener(clickListener);
        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(clickListener);

        // 添加协议与政策
        loginButton = (Button) findViewById(R.id.login_button);
        agreeCheckBox = (CheckBox) findViewById(R.id.agree_rules);
        // The agreement text is 26 characters: 0–1 are 同意, 2–12 the first bracketed title, and
        // 13–25 the second, so the span ranges 2–13 and 13–25 each cover one title with its
        // brackets.
        TextView usersRules = (TextView) findViewById(R.id.user_rules);
        // 按住字段进行断句
        SpannableString spannableString = SpanUtils.clickSpan(
                "同意《停车百事通用户协议》" +
                        "《停车百事通用户隐私政策》",
                2, 13, new ClickableSpan() {
                    public void onClick(View view) {
                        // Ignores repeated taps so one quick double tap does not open the web page
                        // twice.
                        if (!RapidClickChecker.isRapidClick()) {
                            Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                            // The two links open the same WebActivity and differ only in this flag
                            // value (95 here, 96 for the second link).
                            intent.putExtra("WebFlags", 95);
                            startActivity(intent);
                        }
                    }

                    public void updateDrawState(TextPaint textPaint) {
                        // Draws the link text in a fully opaque colour with no underline, instead
                        // of the default link style.
                        textPaint.setColor(0xffffa726);
                        textPaint.setUnderlineText(false);
                    }
                });
        // The second span is attached directly with exclusive bounds, so text inserted at either
        // edge would not join the link.
        spannableString.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                if (!RapidClickChecker.isRapidClick()) {
                    Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                    intent.putExtra("WebFlags", 96);
                    startActivity(intent);
                }
            }

            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xffffa726);
                ds.setUnderlineText(false);
            }
        }, 13, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        usersRules.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to its ClickableSpans.
        usersRules.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a tapped link from painting a coloured background.
        usersRules.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Estimates the keyboard height on each layout pass as the rise in hidden screen height above
     * the smallest value seen so far.
     */
    ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Starts at MAX_VALUE so the first layout pass sets the baseline; later passes can only
        // lower it.
        private int baseDifference = Integer.MAX_VALUE;

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            //获取当前界面可视部分
            LoginActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            //获取屏幕的高度
            int screenHeight = LoginActivity.this.getWindow().getDecorView().getRootView().getHeight();
            // Height of the root view not inside the visible frame, e.g. 1920 − 1848 = 72 for
            // system bars alone.
            int visibleDifference = screenHeight - (r.bottom - r.top);
            // 记录键盘未弹出时状态栏与导航栏占用的高度
            baseDifference = Math.min(baseDifference, visibleDifference);
            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
            int heightDifference = visibleDifference - baseDifference;
            // With a 72 baseline and a keyboard making the difference 872, heightDifference is
            // 800, so the logo is hidden; small changes under 100 pixels do not count as a
            // keyboard.
            if (heightDifference > 100) {
                loginLogo.setVisibility(View.GONE);
            } else {
                // A difference of exactly 100 matches neither branch and leaves the logo as it is.
                if (heightDifference < 100) {
                    loginLogo.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            clearPhoneButton.setVisibility(phoneInput.length() > 0 ? View.VISIBLE : View.GONE);
            // The code button is enabled only when the phone field holds exactly 11 characters.
            getCodeButton.setEnabled(phoneInput.length() == 11);
            // Both watchers apply the same login rule, because an edit to either field can change
            // it: an 11-character phone and a non-empty code.
            if (phoneInput.length() == 11 && codeInput.length() > 0) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            clearCodeButton.setVisibility(codeInput.length() > 0 ? View.VISIBLE : View.GONE);
            // Repeats the phone watcher's login rule so that typing or clearing the code updates
            // the button too.
            if (phoneInput.length() == 11 && codeInput.length() > 0) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete_name:
                    // Setting empty text fires phoneWatcher, which hides this clear button and
                    // disables login.
                    phoneInput.setText("");
                    getCodeButton.setEnabled(false);
                    break;
                case R.id.delete_code:
                    codeInput.setText("");
                    break;
                case R.id.get_code:// 发送验证码
                    // Sends the trimmed phone number; the button can only be tapped while it is
                    // enabled, which the phone watcher allows at 11 characters.
                    sendVerifyCode(phoneInput.getText().toString().trim());
                    break;
                case R.id.login_button:
                    // Login is refused with a centred toast until the agreement box is ticked; no
                    // request is sent.
                    if (!agreeCheckBox.isChecked()) {
                        ToastUtils.showCentered("请先阅读并同意相关协议与政策", Toast.LENGTH_SHORT);
                        break;
                    }
                    // 发送请求进行登录
                    requestLogin(
                            phoneInput.getText().toString().trim(),
                            codeInput.getText().toString().trim(),
                            AppPrefs.getLocationCity(),
                            "1");
                    break;
                default:
                    break;
            }
        }
    };

    // 发送验证码
    private void sendVerifyCode(String phoneNumber) {
        // Step one sends the mobile number and a signCode, the MD5 of a fixed prefix followed by
        // the number.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("mobile", phoneNumber);
        params.addQueryStringParameter("signCode", Md5Util.md5("YOUR_SIGN_SALT" + phoneNumber));

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/user/appAuthenticationCodeRegistrationFirst.do", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed code request is only logged, so the user gets no toast.
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int responseStatus = jsonObject.getInt("status");
                    // Status 0 means the code was sent: the phone field is locked so the number
                    // cannot change while the code is pending.
                    if (responseStatus == 0) {
                        clearPhoneButton.setVisibility(View.GONE);
                        phoneInput.setFocusable(false);
                        phoneInput.setFocusableInTouchMode(false);
                        // CountDownHelper drives getCodeButton with the label 重新发送 and the values
                        // 60 and 1; its finish listener unlocks the phone field and restores the
                        // clear button.
                        CountDownHelper countDownHelper = new CountDownHelper(getCodeButton, "重新发送", 60, 1);
                        countDownHelper.setFinishListener(new CountDownHelper.OnFinishListener() {
                            @Override
                            public void finish() {
                                clearPhoneButton.setVisibility(View.VISIBLE);
                                phoneInput.setFocusableInTouchMode(true);
                                phoneInput.setFocusable(true);
                                phoneInput.requestFocus();
                            }
                        });
                        countDownHelper.start();
                    }
                    // The server message is toasted for every parsed reply, whether or not it
                    // succeeded.
                    ToastUtils.showText(jsonObject.getString("message"));
                } catch (JSONException e) {
                    // Malformed JSON, or a missing status or message, is only printed; the UI
                    // stays unchanged.
                    e.printStackTrace();
                }
            }
        });
    }

    // 请求登录
    private void requestLogin(String phoneNumber, String code, String cityID, String requestType) {
        // Step two sends the mobile number, code, city from AppPrefs and the request type passed
        // in by the caller.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("mobile", phoneNumber);
        params.addQueryStringParameter("code", code);
        params.addQueryStringParameter("city", cityID);
        params.addQueryStringParameter("type", requestType);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/user/appAuthenticationCodeRegistrationSecond.do", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                // Unlike the code request, a failed login also shows a network-error toast.
                ToastUtils.showText("网络异常，请稍后重试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int responseStatus = jsonObject.getInt("status");
                    // On status 0 the nested userAppuserInfo object is turned back into a JSON
                    // string and parsed with Gson into UserAppuserInfo.
                    if (responseStatus == 0) {
                        String userAppuserInfoJson = jsonObject.get("userAppuserInfo").toString();
                        Gson gson = new Gson();
                        // 用户信息Object
                        UserAppuserInfo userAppuserInfoBean = gson.fromJson(userAppuserInfoJson, new TypeToken<UserAppuserInfo>() {
                        }.getType());
                        // 用户id
                        PrefsUtils.putDefault("userID", userAppuserInfoBean.getAppuserInfoId().toString());
                        // 用户手机号
                        PrefsUtils.putDefault("mobile", userAppuserInfoBean.getAppuserInfoPhone());
                        // 用户登录状态
                        PrefsUtils.putDefault("isLogin", true);
                        // 用户停车币
                        PrefsUtils.putDefault("integralSum", userAppuserInfoBean.getAppuserInfoSurpulsBalance());
                        // 用户极光ID
                        PrefsUtils.putDefault("pushAlias", userAppuserInfoBean.getAppuserInfoLightid());

                        // 判断是否是贷款审核
                        if ("applyLoan".equals(getIntent().getAction())) {
                            // Records the flag only when this screen was started with the
                            // applyLoan action.
                            PrefsUtils.putDefault("loan_apply", true);
                        }

                        // Finishing the activity returns the user to the previous screen; the
                        // toast below is still shown afterwards.
                        LoginActivity.this.finish();
                    }
                    // Shown for both success and server-side rejection, so a wrong code reaches
                    // the user as the server's message.
                    ToastUtils.showText(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
