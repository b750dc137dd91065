/*
 * Lets a logged-in user start setting a payment password through SMS verification. initViews shows
 * the stored mobile number and builds the code dialog once. The get-code button sends a request
 * and opens that dialog. sendVerificationCode creates countDownButton when the server accepts a
 * send, and that field gates both automatic sending and the confirm button. Confirming passes the
 * typed code to SetPasswordActivity and closes this screen.
 */
package com.dratavik.parkingwe.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.CountDownHelper;
import com.dratavik.parkingwe.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @ 设置支付密码界面*/
public class SetPaymentActivity extends BaseActivity {
    /**
     * Built once in showVerificationDialog; later get-code clicks only show it again, so the typed
     * text survives between openings.
     */
    private Dialog verificationDialog;
    /**
     * Handed to each new CountDownHelper, so it must already be assigned when a request completes;
     * initViews builds the dialog before any click can happen.
     */
    private Button verificationButton;
    /**
     * Null until a send returns status 0. Each later accepted send replaces it with a new
     * instance.
     */
    private CountDownHelper countDownButton;


    /**
     * @Parameter 发送验证码请求
     */
    private void sendVerificationCode(String mobile) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("mobile", mobile);
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/baishijin/baishijinSetPasswordSendCodeFirst.do", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showToast(R.string.no_network);
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    int status = object.getInt("status");
                    // Only status 0 starts the countdown, yet the server message below is shown
                    // for every reply that parses.
                    if (status == 0) {
                        countDownButton = new CountDownHelper(verificationButton, "重新发送", 60, 1);
                        countDownButton.start();
                    }
                    ToastUtils.showText(object.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @Parameter 创建验证码输入框
     */
    private void showVerificationDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_verification_code, null);
        TextView hintView = (TextView) contentView.findViewById(R.id.dialog_verification_hint);
        final EditText cCodeEdit = (EditText) contentView.findViewById(R.id.dialog_verification_code);
        verificationButton = (Button) contentView.findViewById(R.id.dialog_verification_button);
        Button cancelBtn = (Button) contentView.findViewById(R.id.dialog_cancel_button);
        final Button confirmButton = (Button) contentView.findViewById(R.id.dialog_confirm_button);

        verificationDialog = new Dialog(this, R.style.CommonDialog);
        verificationDialog.setCanceledOnTouchOutside(false);
        verificationDialog.setContentView(contentView);

        String mobile = AppPrefs.getMobile();
        // Keeps the last four characters for the hint; for an 11-character number this is
        // substring(7).
        mobile = mobile.substring(mobile.length() - 4);
        String strBuilder = "输入手机尾号" +
                mobile +
                "接收的短信验证码";
        hintView.setText(strBuilder);
        cCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm is enabled only at exactly six characters; typing a seventh or deleting
                // one disables it again.
                confirmButton.setEnabled(6 == s.length());
            }
        });
        verificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend always sends, whatever the state of countDownButton.
                sendVerificationCode(AppPrefs.getMobile());
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verificationDialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The server checks the typed code when the password is submitted with it.
                if (countDownButton != null) {
                    // A non-null countDownButton means a send was accepted in this activity; the
                    // typed text goes on as the Code extra beside Flags 0.
                    Intent intent = new Intent(SetPaymentActivity.this, SetPasswordActivity.class);
                    intent.putExtra("Flags", 0);
                    intent.putExtra("Code", cCodeEdit.getText().toString());
                    // The dialog is dismissed before finish so its window is not left attached to
                    // a finishing activity.
                    verificationDialog.dismiss();
                    startActivity(intent);
                    finish();
                } else {
                    // Reached when no send has been accepted yet, for example because the first
                    // request failed or returned a non-zero status.
                    ToastUtils.showText("验证码不正确，请重试");
                }
            }
        });
    }

    /**
     * @Parameter 视图初始化
     */
    private void initViews() {
        TextView userMobileView = (TextView) findViewById(R.id.user_mobile);
        Button getCodeBtn = (Button) findViewById(R.id.get_code);

        userMobileView.setText(AppPrefs.getMobile());
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends automatically only until a send has been accepted; after that, reopening
                // relies on the dialog's resend button.
                if (countDownButton == null) {
                    sendVerificationCode(AppPrefs.getMobile());
                }
                // Shown even if the request fails, so the user can retry with resend.
                verificationDialog.show();
            }
        });
        // Runs here so verificationDialog and verificationButton exist before the get-code
        // listener or a request callback uses them.
        showVerificationDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_payment);
        setTitle(getString(R.string.set_payment_password));
        initViews();
    }
}
