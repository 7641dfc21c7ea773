/*
 * Runs an Alipay order by calling PayTask.payV2 on a new thread, then posts the returned map to
 * the main thread. There onResult maps resultStatus to exactly one listener call.
 */
package com.telvolio.webapp.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.telvolio.webapp.pay.BasePay;
import com.telvolio.webapp.pay.PayResultListener;

import java.util.Map;

/**
 * 支付宝支付：订单字符串在工作线程交给 PayTask.payV2，结果回到主线程按 resultStatus 通知监听：
 * 9000 成功，8000 / 6004 确认中，6001 取消，其他失败。
 */
public class ALPay extends BasePay {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ALPay(Context context) {
        super(context);
    }

    @Override
    public void pay(final String order) {
        // The context must be an Activity; the cast otherwise fails on the caller's thread before
        // any thread starts.
        final Activity activity = (Activity) mContext;
        new Thread() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                final Map<String, String> result = payTask.payV2(order, true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }
        }.start();
    }

    private void onResult(Map<String, String> result) {
        // Read at delivery time, so whatever listener is set when the result arrives receives it;
        // with none, the result is dropped.
        PayResultListener listener = mListener;
        if (listener == null) {
            return;
        }
        // A null map or missing key falls through to the failure branch, and so does any unlisted
        // code, e.g. "4000" reports 支付失败.
        String status = result == null ? null : result.get("resultStatus");
        if ("9000".equals(status)) {
            listener.payResultSuccess("支付成功");
        } else if ("8000".equals(status) || "6004".equals(status)) {
            listener.payResultLoding("支付结果确认中");
        } else if ("6001".equals(status)) {
            listener.payResultCancle("支付取消");
        } else {
            listener.payResultFild("支付失败");
        }
    }
}
