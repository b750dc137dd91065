/*
 * Gates a password-reset request behind a picture code: a random code is drawn in the verify view,
 * and the code button is enabled only while the typed text matches it. Tapping the button opens a
 * confirm dialog that shows the bound mobile number with its middle masked. Choosing confirm posts
 * that number to the server, and a status of 0 moves on to ResetPasswordActivity and closes this
 * screen. checkCodes is shared state that each refresh replaces, and both the text watcher and the
 * picture tap compare against its current value, so refreshCheckCode must run before any
 * comparison.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.RandomUtils;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.PasswordInputView;
import com.dratavik.parkingwe.view.VerifyView;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphicCodeActivity extends BaseActivity {
    @ViewInject(R.id.verify_view)
    private VerifyView verifyView;
    @ViewInject(R.id.input_view)
    private PasswordInputView passwordInput;
    @ViewInject(R.id.button_code)
    private Button codeButton;
    /**
     * Holds the code currently drawn in the verify view; it stays null until initListeners first
     * calls refreshCheckCode.
     */
    private String[] checkCodes = null;

    /**
     * Sends the saved mobile number to the registration auth-code endpoint. A network failure
     * shows the no-network toast and logs the exception code. The server's message is toasted for
     * every reply that parses, whatever its status.
     */
    private void requestAuthCode() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("mobile", AppPrefs.getMobile());
        params.addQueryStringParameter("signCode", "YOUR_SIGN_CODE");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/user/appAuthenticationCodeRegistrationFirst", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.showToast(R.string.no_network);
                LogUtils.e("request_failure=" + arg0.getExceptionCode() + ";" + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LogUtils.i(arg0.result);
                JSONObject json = null;
                try {
                    json = new JSONObject(arg0.result);
                    // Status 0 forwards to ResetPasswordActivity with Flag 0 and passes on this
                    // screen's ActFlags extra (0 if absent), then finishes so that back does not
                    // return here.
                    if ((json.getInt("status")) == 0) {
                        Intent intent = new Intent(GraphicCodeActivity.this, ResetPasswordActivity.class);
                        intent.putExtra("Flag", 0);
                        intent.putExtra("ActFlags", getIntent().getIntExtra("ActFlags", 0));
                        startActivity(intent);
                        finish();
                    }
                    ToastUtils.showText(json.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showResetConfirmDialog() {
        CommonDialog dialog = new CommonDialog(this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 1 is the second bottom button, 确认 (confirm); position 0, cancel, does
                // nothing in this listener.
                switch (position) {
                    case 1:
                        requestAuthCode();
                        break;
                }
            }
        });
        dialog.setTitleLayoutGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.setTitleText("重置交易密码", 0);
        dialog.hideTitleLine();
        // Masks the middle of the number, so 13812345678 becomes 138****5678. The two substrings
        // need the saved number to be at least seven characters long.
        dialog.setBodyText("短信验证码将发送到已绑定手机\n" + AppPrefs.getMobile().substring(0, 3) + "****" + AppPrefs.getMobile().substring(7), R.color.color_808080);
        dialog.setBodyPadding(0,50,0,80);
        dialog.addBottomButtons(new String[]{"取消", "确认"}, new int[]{R.color.color_808080, R.color.orange_light});
        // An outside touch does not dismiss the dialog.
        dialog.setCancelOnTouchOutside(false);
        dialog.show();
    }

    private void initListeners() {
        // Draws the first code before any listener can compare against checkCodes.
        refreshCheckCode();
        verifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshCheckCode();
                codeButton.setEnabled(RandomUtils.matchesCode(passwordInput.getText().toString(), checkCodes));
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This is checked again on every edit. Tapping the picture for a new code also
                // checks the button again against the current text.
                boolean matched = RandomUtils.matchesCode(s.toString(), checkCodes);
                codeButton.setEnabled(matched);
            }
        });
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetConfirmDialog();
            }
        });
    }

    /**
     * 刷新数字验证码
     */
    private void refreshCheckCode() {
        // Replaces the shared code first, then hands the same array to the view and redraws it, so
        // the picture and the comparison use one value.
        checkCodes = RandomUtils.generateCode();
        verifyView.setCheckNum(checkCodes);
        verifyView.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graphic_code);
        setTitle("输入图形验证码");
        // initListeners uses the verify view, the input and the button, so it runs only after the
        // layout is set.
        initListeners();
    }
}
