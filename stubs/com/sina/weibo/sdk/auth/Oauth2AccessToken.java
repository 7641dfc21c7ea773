package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the Weibo SDK's access token value (the Weibo sign-in service cannot be had here).
 * It only holds and parses what a run or test hands back; no token is ever issued here.
 */
public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private long expiresTime;

    public Oauth2AccessToken() {
    }

    /** Reads "uid", "access_token", "expires_in" (seconds from now) and "refresh_token". */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.setUid(bundle.getString("uid", ""));
        accessToken.setToken(bundle.getString("access_token", ""));
        accessToken.setRefreshToken(bundle.getString("refresh_token", ""));
        long seconds = 0;
        String expiresIn = bundle.getString("expires_in");
        if (expiresIn != null) {
            try {
                seconds = Long.parseLong(expiresIn.trim());
            } catch (NumberFormatException e) {
                // leaves expiresTime at 0
            }
        } else {
            seconds = bundle.getLong("expires_in", 0L);
        }
        if (seconds > 0) {
            accessToken.setExpiresTime(System.currentTimeMillis() + seconds * 1000L);
        }
        return accessToken;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
