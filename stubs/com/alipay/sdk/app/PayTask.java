// Stand-in for the Alipay SDK (billing): no Alipay here, so every payment ends as cancelled by the user
// (resultStatus "6001"), never paid. Only tests may set `paid`, which answers "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTask {
    /** Test switch; false (unpaid) unless a test sets it. */
    public static boolean paid = false;

    private static final List<String> orders = new ArrayList<String>();

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        synchronized (orders) {
            orders.add(orderInfo);
        }
        Map<String, String> result = new HashMap<String, String>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
        }
        return result;
    }

    /** The order strings handed to payV2, oldest first. */
    public static List<String> getOrders() {
        synchronized (orders) {
            return new ArrayList<String>(orders);
        }
    }
}
