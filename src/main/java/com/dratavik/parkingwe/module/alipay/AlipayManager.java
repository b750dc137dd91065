/*
 * Lazily created singleton that runs an Alipay payV2 call on a new thread and posts the returned
 * result map to the caller's Handler.
 */
package com.dratavik.parkingwe.module.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AlipayManager {
    private static AlipayManager instance;
    public static AlipayManager getInstance() {
        if(instance == null) {
            instance = new AlipayManager();
        }
        return instance;
    }

    public void pay(final Activity activity, final String orderInfo, final Handler handler) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // Runs on the worker thread, so the Handler is what brings the result back to the
                // thread that owns it.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                // Receivers tell this payment result apart by what = 1, with the Map<String,
                // String> in obj.
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
