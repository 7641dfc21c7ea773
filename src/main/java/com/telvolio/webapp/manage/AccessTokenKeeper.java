/*
 * Persists a Weibo OAuth2 token's uid, access token, refresh token and expiry in a private
 * SharedPreferences file, and rebuilds a token object from the same four keys. The write and read
 * methods must agree on these key names. Reading before any write yields a token with empty
 * strings and zero expiry.
 */
package com.telvolio.webapp.manage;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 把微博授权的 Oauth2AccessToken 存进 / 读出 SharedPreferences（"com_weibo_sdk_android"）。
 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_UID, token.getUid());
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
        // 保存的是过期时刻（毫秒）
        editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so an
        // immediate readAccessToken already sees the new values.
        editor.apply();
    }

    /**
     * 读出保存的 token；从未保存过时各字段为空（isSessionValid() 为 false）。
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (context == null) {
            // A null context yields null rather than an empty token, so callers have to check for
            // both cases.
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
        return token;
    }
}
