/*
 * Runs a three-step wallet transaction-password flow by relaunching itself with a "Flag" extra.
 * Step 0 takes an SMS code and checks it with the server, step 1 takes the new password, and step
 * 2 asks for it again. Each step finishes itself and passes Flag, SetFlag, ActFlags, Code and,
 * after step 1, Password forward as intent extras, so the flow's state lives in intents rather
 * than in fields. A numeric keypad grid feeds digits into the PasswordView, whose finish callback
 * drives each step. On the confirm step, submit either sets a first password or updates an
 * existing one, depending on the stored "wallet_flag".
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.adapter.PasswordKeypadAdapter;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.PasswordView;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {
    @ViewInject(R.id.set_title)                 private TextView titleView;
    @ViewInject(R.id.set_tip)                   private TextView tipView;
    @ViewInject(R.id.set_errors)                private TextView errorView;
    @ViewInject(R.id.set_password_passwordview) private PasswordView passwordView;
    @ViewInject(R.id.set_button)                private Button submitButton;

    /**
     * Copied from the SetFlag extra in initView and passed on unchanged to the next step and,
     * after a first-time set, to OpenSuccessfulActivity as ActivityFlags.
     */
    private int setFlag = 0;
    /**验证手机验证码*/
    private void checkVerifyCode(final String code){
        // Checks the code against the stored mobile number; on status 0 it opens step 1 carrying
        // the code, which the update call needs later, and finishes this step.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("mobile", AppPrefs.getMobile());
        params.addQueryStringParameter("code", code);
        http.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath+"/walletBalance/checkVifcode", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showToast(R.string.no_network);
                LogUtils.e("request_failure="+e.getExceptionCode()+";"+s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsb = new JSONObject(responseInfo.result);
                    if(jsb.getInt("status") == 0){
                        Intent intent = new Intent(ResetPasswordActivity.this,ResetPasswordActivity.class);
                        intent.putExtra("Flag",1);
                        intent.putExtra("SetFlag",setFlag);
                        intent.putExtra("ActFlags",getIntent().getIntExtra("ActFlags",0));
                        intent.putExtra("Code",code);
                        startActivity(intent);
                        finish();
                    }
                    // The server message is shown for every reply that parses, success included.
                    ToastUtils.showText(jsb.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView(){
        setFlag = getIntent().getIntExtra("SetFlag",0);
        final int flag = getIntent().getIntExtra("Flag",-1);
        // setPayPassword stores "1" here on success; titles, texts and the submit branch all
        // compare this value with 1 or 0.
        final int parseInt = Integer.parseInt(PrefsUtils.getString("wallet_flag",""));
        String title = "重置交易密码";

        // An unknown Flag blanks the title; step 1 keeps the reset title when a password already
        // exists, and step 2 picks its wording the same way.
        switch (flag){
            case 0:break;
            case 1: if(1 != parseInt) title = "设置交易密码";break;
            case 2: title = 1 == parseInt ?
                    "确认新的交易密码" :
                    "确认交易密码";break;
            default:title = "";break;
        }
        setTitle(title);
        titleView.setText(flag == 0 ? "请输入手机验证码" :
                1 == flag ? (1 == parseInt ? "请输入新交易密码" : "请设置交易密码") :
                        2 == flag ? (1 == parseInt ? "请再次确认新的交易密码" : "请再次确认交易密码") : "");
        tipView.setText(flag == 0 ? "短信接收默认为注册手机号码" :
                1 == flag ? (1 == parseInt ? "为了您的资金安全，请设置新的交易密码" : "为了您的资金安全，请设置交易密码") : "");
        // Submit is shown only on the confirm step.
        submitButton.setVisibility(2 == flag ? View.VISIBLE : View.GONE);
        // Only step 0, the SMS code entry, passes true to setPlainCode.
        passwordView.setPlainCode(flag == 0);
        passwordView.setOnFinishListener(new PasswordView.OnFinishListener() {
            @Override
            public void onFinish(String code) {
                // Step 0 goes to the server, step 1 moves to confirmation, and any other flag
                // compares the entry with the first one.
                if(flag == 0){
                    checkVerifyCode(code);
                }else if(1 == flag){
                    Intent intent = new Intent(ResetPasswordActivity.this, ResetPasswordActivity.class);
                    intent.putExtra("Flag", 2);
                    intent.putExtra("SetFlag", setFlag);
                    intent.putExtra("ActFlags",getIntent().getIntExtra("ActFlags",0));
                    // The SMS code from step 0 is carried through so that updatePayPassword can
                    // send it.
                    intent.putExtra("Code",getIntent().getStringExtra("Code"));
                    intent.putExtra("Password", code);
                    startActivity(intent);
                    finish();
                }else{
                    // A mismatch only shows the error and leaves submit as it was; a match hides
                    // the error with INVISIBLE, which keeps its space, and enables submit.
                    if(!code.equals(getIntent().getStringExtra("Password"))){
                        errorView.setVisibility(View.VISIBLE);
                    }else{
                        errorView.setVisibility(View.INVISIBLE);
                        submitButton.setEnabled(true);
                    }
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A wallet_flag of 0 takes the first-time path; any other value takes the update
                // path, which also sends the SMS code and first writes wallet_reset_flag as "0".
                if(parseInt == 0){//未设置
                    setPayPassword(getIntent().getStringExtra("Password"));
                }else{//已设置重置密码
                    PrefsUtils.putDefault("wallet_reset_flag","0");
                    updatePayPassword(getIntent().getStringExtra("Password"),
                            getIntent().getStringExtra("Code"));
                }
            }
        });

        GridView gridView = (GridView) findViewById(R.id.set_password_gridview);
        PasswordKeypadAdapter keypadAdapter = new PasswordKeypadAdapter(this);
        gridView.setAdapter(keypadAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Keypad positions 0–8 map to digits 1–9 (position 4 adds "5"), 9 is blank, 10
                // adds "0" and 11 deletes; deleting disables submit, so a changed entry must be
                // completed and matched again.
                if (position == 11) {
                    submitButton.setEnabled(false);
                    passwordView.deleteLast();
                } else if (position == 10) {
                    passwordView.addCode("0");
                } else if (position == 9) {   //do nothing
                } else {
                    int code = position + 1;
                    passwordView.addCode(String.valueOf(code));
                }
            }
        });
    }

    /**设置支付密码*/
    private void setPayPassword(String password){
        // Sends userId in the query and the password in the body. On status 0 it stores
        // wallet_flag "1" so that later visits take the update path, then opens
        // OpenSuccessfulActivity with Flags 2; a non-zero status shows nothing.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId",AppPrefs.getUserId());
        params.addBodyParameter("password",password);
        http.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath+"/walletBalance/setPayPassword", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showToast(R.string.no_network);
                LogUtils.e("request_failure="+e.getExceptionCode()+";"+s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsb = new JSONObject(responseInfo.result);
                    if(jsb.getInt("status") == 0){
                        PrefsUtils.putDefault("wallet_flag","1");
                        Intent intent = new Intent(ResetPasswordActivity.this,OpenSuccessfulActivity.class);
                        intent.putExtra("Flags",2);
                        intent.putExtra("ActivityFlags",setFlag);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updatePayPassword(String password,String code){
        // Sends the password in the body with userId, mobile and code in the query. On status 0,
        // wallet_reset_flag becomes "1" unless ActFlags is 1, in which case the "0" written on the
        // submit click stays; then the screen finishes.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId",AppPrefs.getUserId());
        params.addBodyParameter("password",password);
        params.addQueryStringParameter("mobile",AppPrefs.getMobile());
        params.addQueryStringParameter("code",code);
        http.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath+"/walletBalance/updatePayPassword", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showToast(R.string.no_network);
                LogUtils.e("request_failure="+e.getExceptionCode()+";"+s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsb = new JSONObject(responseInfo.result);
                    if(jsb.getInt("status") == 0){
                        if(1 == getIntent().getIntExtra("ActFlags",0)){

                        }else{
                            PrefsUtils.putDefault("wallet_reset_flag","1");
                        }
                        finish();
                    }
                    // As in checkVerifyCode, the server message is shown for every reply that
                    // parses.
                    ToastUtils.showText(jsb.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView uses the view fields and
        // findViewById.
        setContentView(R.layout.activity_reset_password);
        initView();
    }
}
