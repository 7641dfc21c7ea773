/*
 * Parses the server's order JSON into a WeChat SDK PayReq and sends it. Each pay call creates a
 * new IWXAPI for the order's appid, registers that appid, and sends the request. The payment
 * result does not come back from this method.
 */
package com.telvolio.webapp.pay.wx;

import android.content.Context;

import com.telvolio.webapp.pay.BasePay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：服务端下单返回的 JSON（appid, partnerid, prepayid, noncestr, timestamp, package, sign）
 * 转成 PayReq 发给微信；结果由 WXPayEntryActivity 交给 getResultListener()。
 */
public class WXPay extends BasePay {

    /**
     * Replaced on every pay call, so it always belongs to the most recent order's appid.
     */
    private IWXAPI mIWXAPI;

    public WXPay(Context context) {
        super(context);
    }

    @Override
    public void pay(String order) throws JSONException {
        // If any of the seven keys is missing, getString throws JSONException before anything is
        // sent.
        JSONObject json = new JSONObject(order);
        PayReq req = new PayReq();
        req.appId = json.getString("appid");
        req.partnerId = json.getString("partnerid");
        req.prepayId = json.getString("prepayid");
        req.nonceStr = json.getString("noncestr");
        req.timeStamp = json.getString("timestamp");
        req.packageValue = json.getString("package");
        req.sign = json.getString("sign");

        mIWXAPI = WXAPIFactory.createWXAPI(mContext, req.appId);
        mIWXAPI.registerApp(req.appId);
        mIWXAPI.sendReq(req);
    }
}
