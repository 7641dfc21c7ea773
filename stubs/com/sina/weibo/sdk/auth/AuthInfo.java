package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's app authorization info (the Weibo sign-in service cannot be had here).
 */
public class AuthInfo {

    /**
     * Keeps none of its arguments, unlike the Weibo SDK's AuthInfo, which holds them.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
