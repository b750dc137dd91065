package com.dratavik.parkingwe.module.cmbpay;

import android.app.Activity;

import cmbapi.a;
import cmbapi.b;
import cmbapi.g;

public class CmbPayManager {
    private static CmbPayManager instance;
    private static a cmbApi;

    public static CmbPayManager getInstance() {
        if (instance == null) {
            instance = new CmbPayManager();
        }
        return instance;
    }


    private void launchPay(String orderInfo) {

        g req = new g();
        req.a = orderInfo;
        req.b = "cmbmobilebank://CMBLS/FunctionJump?action=gofuncid&funcid=200013&serverid=CMBEUserPay&requesttype=post&cmb_app_trans_parms_start=here";

        req.c = "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?H5PayJsonSDK";

        req.d = "pay";

        req.e = true;

        // 发起招行支付请求
        cmbApi.b(req);


    }

    /**
     * Must run before launchPay, because launchPay uses the static handle set here.
     */
    public void pay(Activity activity, String orderInfo) {
        cmbApi = b.a(activity, "YOUR_CMB_APP_ID");

        launchPay(orderInfo);

    }

}
