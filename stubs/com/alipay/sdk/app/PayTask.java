package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask: the Alipay billing service cannot be had here, so
 * nothing is ever paid. payV2 records the order string in lastOrder and answers resultStatus
 * "6001" (user cancelled) unless a test sets {@link #answer} to another status.
 */
public class PayTask {

    public static volatile String lastOrder;
    /** The resultStatus the stand-in answers; "6001" (cancelled) unless a test sets another. */
    public static volatile String answer = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Returns at once; Alipay's payV2 blocks while paying.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        lastOrder = orderInfo;
        String status = answer;
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "6001".equals(status) ? "用户取消" : "");
        return result;
    }
}
