/*
 * Base for payment methods: it keeps the construction Context and one result listener. Subclasses
 * implement pay(order) and report through mListener, which has to be set before pay for any result
 * to be delivered.
 */
package com.telvolio.webapp.pay;

import android.content.Context;

import org.json.JSONException;

/**
 * 支付方式的基类：pay(订单) 发起支付，结果交给 PayResultListener。
 */
public abstract class BasePay {

    protected Context mContext;
    protected PayResultListener mListener;

    public BasePay(Context context) {
        mContext = context;
    }

    public abstract void pay(String order) throws JSONException;

    public void setResultListener(PayResultListener listener) {
        mListener = listener;
    }

    public PayResultListener getResultListener() {
        return mListener;
    }
}
