/*
 * Receives WeChat SDK callbacks for this app. onCreate and onNewIntent hand the launching intent
 * to an IWXAPI built from the WX_APP_ID string resource, and that API calls back onReq or onResp.
 * onResp reports a pay response through the listener of the shared OverrideUrlUtils.mPay and then
 * closes the activity.
 */
package com.telvolio.kmqeafd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.pay.BasePay;
import com.telvolio.webapp.pay.PayResultListener;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives the WeChat pay result and hands it to the listener of OverrideUrlUtils.mPay
 * (0 success, -2 cancelled, anything else failed), then finishes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	IWXAPI mIWXAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIWXAPI = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.WX_APP_ID), false);
		mIWXAPI.registerApp(getResources().getString(R.string.WX_APP_ID));

		// Nothing to handle: close instead of leaving an empty screen.
		if (!mIWXAPI.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery when this activity instance
		// is reused for a later result.
		setIntent(intent);
		if (!mIWXAPI.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			BasePay pay = OverrideUrlUtils.mPay;
			// mPay or its listener may be absent when no payment is pending; the result is then
			// dropped, but the activity still finishes.
			PayResultListener listener = pay == null ? null : pay.getResultListener();
			if (listener != null) {
				switch (baseResp.errCode) {
					case BaseResp.ErrCode.ERR_OK:
						listener.payResultSuccess("支付成功");
						break;
					case BaseResp.ErrCode.ERR_USER_CANCEL:
						listener.payResultCancle("支付取消");
						break;
					default:
						// TextUtils.isEmpty covers both null and "", so the listener never gets an
						// empty failure text.
						listener.payResultFild(TextUtils.isEmpty(baseResp.errStr) ? "支付失败" : baseResp.errStr);
						break;
				}
			}
		}
		// finish runs for every response type, not only pay, so the screen never stays open.
		finish();
	}
}
