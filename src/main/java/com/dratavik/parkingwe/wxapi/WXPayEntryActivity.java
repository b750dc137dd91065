/*
 * Receives the pay result that the WeChat SDK delivers as an intent. onCreate and onNewIntent both
 * pass their intent to the SDK, which calls onResp back. onResp saves the result code in the
 * default preferences and closes the screen, so the result is stored before the paying screen
 * resumes.
 */
package com.dratavik.parkingwe.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dratavik.parkingwe.location.PrefsUtils;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's pay result: the errCode goes to the pref "resp_errCode" (0 = paid), which the paying screen reads on
 * resume.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // If the SDK does not recognise the intent, the activity closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest result when this activity is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.i("wxpay errCode=" + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only pay-type responses are stored; other response types just close the screen.
            PrefsUtils.putDefault("resp_errCode", resp.errCode);
        }
        // Closes for every response type.
        finish();
    }
}
