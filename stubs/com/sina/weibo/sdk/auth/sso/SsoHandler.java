package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK's SSO sign-in handler: the Weibo app and sign-in service cannot be
 * had here. authorize() records the listener (lastListener) and answers nothing. A run or test
 * answers by calling lastListener, or by delivering an activity result with request code
 * REQUEST_CODE_SSO_AUTH that reaches authorizeCallBack: RESULT_OK with extras ("uid",
 * "access_token", "expires_in", ...) → onComplete, an "error" extra → onWeiboException,
 * RESULT_CANCELED → onCancel.
 */
public class SsoHandler {

    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    public static volatile WeiboAuthListener lastListener;

    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /**
     * Opens nothing; the Weibo SDK starts the Weibo app or a web sign-in here.
     */
    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        lastListener = listener;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            String error = data.getStringExtra("error");
            if (error != null) {
                listener.onWeiboException(new WeiboException(error));
            } else {
                listener.onComplete(extras == null ? new Bundle() : extras);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        }
    }
}
