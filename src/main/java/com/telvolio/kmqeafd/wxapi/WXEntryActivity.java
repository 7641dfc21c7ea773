/*
 * Receives the WeChat SDK's callbacks for this app. onCreate builds an IWXAPI from the WX_APP_ID
 * string resource, registers it and hands the launching intent to handleIntent, which calls back
 * onReq or onResp on this activity. onNewIntent does the same for an intent delivered to an
 * existing instance. onResp tells login (SendAuth) results from share (SendMessageToWX) results,
 * shows a toast for the error code, posts a login's code string on the default EventBus and then
 * closes the activity.
 */
package com.telvolio.kmqeafd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.telvolio.kmqeafd.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "wxlogindemo";
	IWXAPI mIWXAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIWXAPI = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.WX_APP_ID), false);
		mIWXAPI.registerApp(getResources().getString(R.string.WX_APP_ID));

		mIWXAPI.handleIntent(getIntent(), this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets getIntent() in onResp read the extras of this delivery
		// rather than the first launch.
		setIntent(intent);
		mIWXAPI.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {

		if (baseResp instanceof SendAuth.Resp) {
			Log.d(TAG, "onResp: " + getIntent().getExtras().get("_wxapi_sendauth_resp_url"));

			// Starting from "" means the post below always carries a non-null String, and
			// cancelled or denied logins arrive as "".
			String code = "";
			if (((SendAuth.Resp) baseResp).code != null) {
				code = ((SendAuth.Resp) baseResp).code;
			}
			Log.d(TAG, "onResp: code = " + code);
			// Only the toast text depends on errCode; every branch still reaches the EventBus
			// post.
			switch (baseResp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					Toast.makeText(this, "取消登录", Toast.LENGTH_SHORT).show();
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					Toast.makeText(this, "授权被拒绝", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(this, "返回", Toast.LENGTH_SHORT).show();
					break;
			}

			// Posted for every errCode, so a String subscriber on the default bus must check for
			// "" before using it as a code.
			EventBus.getDefault().post(code);

		} else if (baseResp instanceof SendMessageToWX.Resp) {
			switch (baseResp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(this, "返回", Toast.LENGTH_SHORT).show();
					break;
			}
		}

		// Runs for every response type, including ones matched by neither branch, so the activity
		// never stays on screen after a callback.
		finish();

	}
}
