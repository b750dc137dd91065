/*
 * Collects a payment password twice and submits it. The first screen, started with Flags 0, hides
 * the submit button; when the PasswordView reports a finished entry it starts a second copy with
 * Flags 1, the Code extra and that entry, then finishes. The second screen compares its entry with
 * the first and enables submit only on a match. Submitting posts the stored mobile number, the
 * code and the password to the server, and the screen closes when the reply's status is 0.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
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
import com.dratavik.parkingwe.adapter.PasswordKeypadAdapter;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.PasswordView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置/确认支付密码界面
 */
public class SetPasswordActivity extends BaseActivity {

    private PasswordView passwordView;

    /**
     * 提交设置密码信息
     */
    private void submitPassword(String mobile, String code, String password) {
        RequestParams reqParams = new RequestParams();
        reqParams.addBodyParameter("mobile", mobile);
        reqParams.addBodyParameter("code", code);
        reqParams.addBodyParameter("passWord", password);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/baishijin/baishijinSetPasswordSecond.do",
                reqParams, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String msg) {
						// Any transport failure is reported as no network.
						ToastUtils.showToast(R.string.no_network);
						LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + msg);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						try {
							JSONObject jObject = new JSONObject(responseInfo.result);
							// Status 0 closes the screen, and the server message is shown either
							// way; a reply that is not JSON or lacks these keys is only printed.
							if (jObject.getInt("status") == 0) {// 请求成功
								SetPasswordActivity.this.finish();
							}
							ToastUtils.showText(jObject.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
    }

    private void initPasswordViews() {
        // Flags 0 marks the first entry and any other value the confirmation; a missing extra
        // counts as 0.
        final int flags = getIntent().getIntExtra("Flags", 0);
        ((TextView) findViewById(R.id.set_password_textview)).setText(flags == 0 ? R.string.set_payment_password_hint
                : R.string.confirm_payment_password_hint);
        final Button submitButton = (Button) findViewById(R.id.set_password_button);
        // Hidden on the first entry, where a finished entry moves on instead of submitting.
        submitButton.setVisibility(flags == 0 ? View.GONE : View.VISIBLE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the password from the extras, which the confirmation step has already
                // matched against the second entry.
                submitPassword(AppPrefs.getMobile(), getIntent().getStringExtra("Code"),
                        getIntent().getStringExtra("Password"));
            }
        });
        passwordView = (PasswordView) findViewById(R.id.set_password_passwordview);
        passwordView.setOnFinishListener(new PasswordView.OnFinishListener() {
            @Override
            public void onFinish(String password) {
                if (flags == 0) {
                    // Passes Code and the first entry on; this screen finishes, so back does not
                    // return to it.
                    Intent intent = new Intent(SetPasswordActivity.this, SetPasswordActivity.class);
                    intent.putExtra("Flags", 1);
                    intent.putExtra("Code", getIntent().getStringExtra("Code"));
                    intent.putExtra("Password", password);
                    startActivity(intent);
                    finish();
                } else {
                    // A mismatch disables submit and warns; the delete key clears the entry for
                    // another try.
                    if (!password.equals(getIntent().getStringExtra("Password"))) {
                        submitButton.setEnabled(false);
                        ToastUtils.showText("两次输入密码不一致，请重试");
                    } else {
                        submitButton.setEnabled(true);
                    }
                }
            }
        });
        GridView gridView = (GridView) findViewById(R.id.set_password_gridview);
        gridView.setAdapter(new PasswordKeypadAdapter(this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 11：删除，10：数字0，9：空白键
                if (position == 11) {
                    // Clearing also disables submit, so an earlier match cannot be sent after the
                    // entry changes.
                    submitButton.setEnabled(false);
                    passwordView.clear();
                } else if (position == 10) {
                    passwordView.addCode("0");
                } else if (position != 9) {
                    passwordView.addCode(String.valueOf(position + 1));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        setTitle(getString(R.string.set_password));
        initPasswordViews();
    }

}
