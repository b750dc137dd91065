/*
 * Builds and sends a WeChat Open SDK payment request for a prepay id. getInstance creates the
 * static IWXAPI on each call, so it must run before pay or isWeChatInstalled. pay checks that the
 * app is installed, then fills a fresh PayReq with fixed ids, a random nonce and a timestamp in
 * seconds. It signs the request with MD5 and sends it.
 */
package com.dratavik.parkingwe.wxpay;

import android.util.Log;

import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dratavik.parkingwe.application.PWApplication;
import com.dratavik.parkingwe.util.Md5Util;
import com.dratavik.parkingwe.util.ToastUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微信支付
 */
public class WeChatPay {

    private static IWXAPI api;
    private static WeChatPay instance;
    private PayReq payReq;


    /**
     * Joins the pairs as name=value& in list order, appends key= and the key, then applies MD5 and
     * upper-cases the result. For example, pairs a=1 and b=2 give a=1&b=2&key=K before hashing, so
     * any change in order or values changes the sign.
     */
    private String buildSign(List<NameValuePair> signParams) {
        StringBuilder strBulider = new StringBuilder();
        for (int i = 0; i < signParams.size(); i++) {
            strBulider.append(signParams.get(i).getName());
            strBulider.append('=');
            strBulider.append(signParams.get(i).getValue());
            strBulider.append('&');
        }
        strBulider.append("key=");
        strBulider.append("YOUR_WECHAT_API_KEY");

        String sign = Md5Util.md5(strBulider.toString()).toUpperCase();
        LogUtils.e(sign);
        return sign;
    }

    // 构建发送支付请求
    private void buildPayRequest(String prepayId) {
        payReq.appId = "YOUR_WECHAT_APP_ID";
        payReq.partnerId = "YOUR_WECHAT_PARTNER_ID";
        payReq.prepayId = prepayId;
        payReq.packageValue = "Sign=WXPay";
        // The nonce is a random UUID with the hyphens removed, which leaves 32 hex characters.
        payReq.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // The timestamp is in Unix seconds, not milliseconds.
        payReq.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Pairs are added in ascending key order, and buildSign signs them in exactly this order.
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", payReq.appId));
        signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
        signParams.add(new BasicNameValuePair("package", payReq.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
        // The sign is set last, after every signed field has been filled.
        payReq.sign = buildSign(signParams);
        Log.e("signParams", signParams.toString());
        registerAndSend();
    }

    /**
     * 获得实例
     */
    public static WeChatPay getInstance() {
        // Rebuilt on every getInstance call, while the WeChatPay object itself is created only
        // once.
        api = WXAPIFactory.createWXAPI(PWApplication.getInstance().getApplicationContext(), "YOUR_WECHAT_APP_ID");
        if (instance == null) {
            instance = new WeChatPay();
        }
        return instance;
    }

    // 注册并发送支付请求
    private void registerAndSend() {
        // 注册appId
        api.registerApp("YOUR_WECHAT_APP_ID");
        // 发送支付请求
        api.sendReq(payReq);
    }

    /**
     * 判断微信是否安装
     */
    public boolean isWeChatInstalled() {
        if (!api.isWXAppInstalled()) {
            ToastUtils.showText("请先安装微信!");
            return false;
        }
        return true;
    }

    /**
     * 支付
     *
     * @param prepayId 预付id
     */
    public void pay(String prepayId) {
        if (!isWeChatInstalled()) {
            return;
        }
        // A new PayReq for each payment, so no field from an earlier request carries over.
        payReq = new PayReq();
        buildPayRequest(prepayId);
    }

}
