package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Weibo SDK's share entry: the Weibo app and share service cannot be had here.
 * isWeiboAppInstalled() answers appInstalled (false unless a test sets it); sendRequest records
 * the request (and the web-flow listener) in static fields and answers nothing. A run or test
 * answers by sending an Intent with int extra "_weibo_resp_errcode", which handleWeiboResponse turns into onResponse,
 * or by calling lastAuthListener.
 */
public final class WeiboShareSDK {

    public static volatile boolean appInstalled = false;
    public static volatile BaseRequest lastRequest;
    public static volatile WeiboAuthListener lastAuthListener;

    private WeiboShareSDK() {
    }

    /**
     * Ignores context and appKey and always returns a new handle.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new StandInApi();
    }

    private static final class StandInApi implements IWeiboShareAPI {
        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return appInstalled;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            lastRequest = request;
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
            lastRequest = request;
            lastAuthListener = listener;
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra("_weibo_resp_errcode")) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra("_weibo_resp_errcode", 0);
            handler.onResponse(response);
            return true;
        }
    }
}
