package com.dratavik.parkingwe.module.alipay;

import java.util.Map;

/**
 * The result map of PayTask.payV2; "9000" in resultStatus means paid.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
