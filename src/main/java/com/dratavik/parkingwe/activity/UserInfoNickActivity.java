/*
 * Lets the user edit the nickname and saves it straight to the server. The field is prefilled from
 * the "nickName" extra unless that extra is the info_no_set placeholder. Commit POSTs userId and
 * userName to updateUserPersonalInfo. On status 0 the screen returns result code 1001 with the
 * text in "ediName" and finishes, which UserInfoActivity reads under its request code 101.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.dratavik.parkingwe.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：个人信息修改用户昵称
 */
public class UserInfoNickActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.user_nick_name)
    EditText nickEdit;

    @ViewInject(R.id.nick_name_commit)
    Button commitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_nick);
        String nickName = getIntent().getStringExtra("nickName");
        // The placeholder is not copied into the field, so an unset name starts from an empty edit
        // box.
        if (!getResources().getString(R.string.info_no_set).equals(nickName))
            nickEdit.setText(nickName);
        setTitle(getResources().getString(R.string.info_name));
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.nick_name_commit){
            updateNickName(nickEdit.getText().toString());
        }
    }

    private void updateNickName(String nickName) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId",AppPrefs.getUserId());
        // Typing the placeholder text itself is sent as an empty userName.
        if (!getResources().getString(R.string.info_no_set).equals(nickName)) {
            params.addQueryStringParameter("userName", nickName);
        } else {
            params.addQueryStringParameter("userName", "");
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/user/updateUserPersonalInfo", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String msg) {
                ToastUtils.showText(getResources().getString(R.string.net_error));
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The result is set only on success; on any other status or a network failure
                    // the screen stays open and the caller's label is unchanged.
                    if (jsonObject.getInt("status") == 0) {
                        ToastUtils.showText("个人信息保存成功");
                        Intent intent = new Intent();
                        // Carries the text exactly as typed, even when empty; the caller shows the
                        // placeholder for an empty name.
                        intent.putExtra("ediName",nickName);
                        setResult(1001,intent);
                        finish();
                    } else {
                        ToastUtils.showText("保存失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
