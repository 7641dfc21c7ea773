/*
 * Receives login and share callbacks from the WeChat SDK. Both onCreate and onNewIntent hand the
 * launching intent to IWXAPI, which calls back onResp. A login response shows a toast chosen by
 * its error code and posts the auth code string on the default EventBus. A share response only
 * shows a toast. The activity finishes after handling any response.
 */
package com.telvolio.webapp.wxapi;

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

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    private static final String TAG = "wxlogindemo";
    IWXAPI mIWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same app id string is used to create the API and to register the app. The false
        // argument turns off the SDK's signature check.
        mIWXAPI = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.WX_APP_ID), false);
        mIWXAPI.registerApp(getResources().getString(R.string.WX_APP_ID));
        mIWXAPI.handleIntent(getIntent(),this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is stored first so that getIntent in onResp, which logs its extras, sees the
        // new intent rather than the one that first started the activity.
        setIntent(intent);
        mIWXAPI.handleIntent(intent,this);
    }

    /**
     * Requests from WeChat are ignored and do not finish the activity.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp){              //登录回调
            Log.d(TAG, "onResp: "+getIntent().getExtras().get("_wxapi_sendauth_resp_url"));
            // The code defaults to an empty string and is posted whatever the error code is, so
            // subscribers get a String even on denial or cancel and must check it themselves.
            String code = "";
            if (null != ((SendAuth.Resp)baseResp).code){
                code =  ((SendAuth.Resp)baseResp).code;
            }
            Log.d(TAG, "onResp: code = "+code);
            // The error code only chooses the toast text and does not affect what is posted.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(this,"授权被拒绝",Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this,"取消登录",Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(this,"授权成功",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(this,"返回",Toast.LENGTH_SHORT).show();
                    break;
            }
            /* 通过EventBus发送登录code */
            EventBus.getDefault().post(code);
        }else if (baseResp instanceof SendMessageToWX.Resp){                  //分享回调

            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(this,"分享失败",Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this,"取消分享",Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(this,"分享成功",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(this,"返回",Toast.LENGTH_SHORT).show();
                    break;

            }

        }
        // This runs for every response, including types that are neither login nor share.
        finish();
    }

}
