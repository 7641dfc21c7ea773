/*
 * Runs third-party sign-in for QQ, WeChat and Sina Weibo behind a single login(platform, listener)
 * call, and reports outcomes through onLoginListener on the main thread. Callers get the singleton
 * with an Activity context and set up the platforms they need through the add*Platform builders.
 * QQ and Weibo report through their SDK callbacks directly. WeChat takes two steps: first the
 * request is sent; later the authorization code arrives as a String event on EventBus, and a
 * background thread exchanges it for an openid over HTTP. Every success carries status 200, the
 * platform, a user id and an extra-field map.
 */
package com.telvolio.webapp.manage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 第三方登录：QQ（Tencent.login）、微信（SendAuth 取 code，再到 wx_oauth_url 换 openid）、
 * 新浪微博（SsoHandler 授权）。结果都在主线程回调 onLoginListener。
 */
public class LoginManage {

    private static LoginManage mInstance;

    /** 微博 SSO 授权，MainActivityFixup.onActivityResult 里把结果交给它 */
    public static SsoHandler mSsoHandler;

    /** 应用自己在 EventBus 上发的字符串事件，不是微信的 code */
    private static final Set<String> APP_STRING_EVENTS =
            new HashSet<>(Arrays.asList("splashOk1", "guideOk1", "clearCache"));

    /**
     * Must be an Activity when loginQQ or loginSina runs, because both cast it; the QQ and WeChat
     * setup also read it.
     */
    private Context mContext;
    /**
     * Bound to the main looper so that results produced on the WeChat exchange thread can be
     * delivered on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Tencent mTencent;
    private IWXAPI mIWXAPI;
    /**
     * Set only by addWXPlatform, and used only to build the token-exchange URL, so WeChat setup
     * has to happen before a code arrives.
     */
    private String mWXAppId;
    private String mWXAppSecret;
    private String mSinaAppKey;

    /** 正在等微信 code 的登录，null 表示没有 */
    private onLoginListener mWXLoginListener;

    /**
     * Both methods are invoked through runOnMain, so implementations run on the main thread.
     */
    public interface onLoginListener {
        void loginSuccess(int status, SHARE_MEDIA platform, String uid, Map<String, Object> info);

        void loginError(String errorMsg);
    }

    private LoginManage(Context context) {
        mContext = context;
    }

    /**
     * 单例；每次调用都换成传入的（Activity）context，登录界面要用它。
     */
    public static synchronized LoginManage getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LoginManage(context);
        } else if (context != null) {
            mInstance.mContext = context;
        }
        return mInstance;
    }

    public LoginManage addQQPlatform(String qq_app_id, String qq_AppSecret) {
        // The SDK instance receives the application context rather than the current Activity.
        mTencent = Tencent.createInstance(qq_app_id, mContext.getApplicationContext());
        return this;
    }

    public LoginManage addWXPlatform(String wx_app_id, String wx_AppSecret) {
        mWXAppId = wx_app_id;
        mWXAppSecret = wx_AppSecret;
        mIWXAPI = WXAPIFactory.createWXAPI(mContext, wx_app_id, true);
        // Registers the app id with the WeChat SDK on the instance that loginWX later uses for
        // sendReq.
        mIWXAPI.registerApp(wx_app_id);
        return this;
    }

    public LoginManage addSinaPlatform(String sinaAppKey) {
        mSinaAppKey = sinaAppKey;
        return this;
    }

    /**
     * platform："QQ"、"WEIXIN"，其他都按新浪微博处理。
     */
    public void login(String platform, final onLoginListener listener) {
        // Matching ignores case, so "qq" or "Weixin" also work; null or any other string, e.g.
        // "SINA" or "", goes to Weibo.
        if ("QQ".equalsIgnoreCase(platform)) {
            loginQQ(listener);
        } else if ("WEIXIN".equalsIgnoreCase(platform)) {
            loginWX(listener);
        } else {
            loginSina(listener);
        }
    }

    private void loginQQ(final onLoginListener listener) {
        // Throws ClassCastException if the current context is not an Activity.
        mTencent.login((Activity) mContext, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                try {
                    // The SDK result may be a JSONObject or something whose string form is JSON; a
                    // non-JSON string ends in the JSONException branch.
                    JSONObject json = response instanceof JSONObject
                            ? (JSONObject) response : new JSONObject(String.valueOf(response));
                    String openid = json.optString("openid");
                    if (TextUtils.isEmpty(openid)) {
                        error(listener, "QQ登录失败");
                        return;
                    }
                    // The openid becomes the uid and is left out of info; every other response key
                    // is passed along.
                    success(listener, SHARE_MEDIA.QQ, openid, toInfo(json, "openid"));
                } catch (JSONException e) {
                    error(listener, "QQ登录失败");
                }
            }

            @Override
            public void onError(UiError uiError) {
                error(listener, uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                error(listener, "取消登录");
            }
        });
    }

    private void loginWX(final onLoginListener listener) {
        // Only one WeChat login can wait at a time; a second call replaces this listener, so the
        // earlier caller is never answered.
        mWXLoginListener = listener;
        // The guard is needed because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        // A false return means the request was not sent, so the pending listener and the
        // subscription are undone before the error is reported.
        if (!mIWXAPI.sendReq(req)) {
            mWXLoginListener = null;
            EventBus.getDefault().unregister(this);
            error(listener, "微信登录失败");
        }
    }

    /**
     * WXEntryActivity 把微信授权的 code 发到 EventBus（失败或取消时是空串）。
     * 只在等微信登录时处理。
     */
    public void onEventMainThread(String code) {
        // Copied to a local so the exchange thread keeps the listener after the field is cleared
        // below.
        final onLoginListener listener = mWXLoginListener;
        // Every String posted on the default bus reaches this method, so app-internal strings are
        // ignored, and so is any event that comes while no WeChat login is pending.
        if (listener == null || APP_STRING_EVENTS.contains(code)) {
            return;
        }
        // Cleared and unsubscribed before any outcome, so one code completes at most one login.
        mWXLoginListener = null;
        EventBus.getDefault().unregister(this);
        if (TextUtils.isEmpty(code)) {
            error(listener, "微信登录失败");
            return;
        }
        final String url;
        try {
            // Each value is URL-encoded; e.g. a code containing '+' becomes %2B, so it survives in
            // the query string.
            url = mContext.getString(R.string.wx_oauth_url)
                    + "?appid=" + URLEncoder.encode(mWXAppId, "UTF-8")
                    + "&secret=" + URLEncoder.encode(mWXAppSecret, "UTF-8")
                    + "&code=" + URLEncoder.encode(code, "UTF-8")
                    + "&grant_type=authorization_code";
        } catch (UnsupportedEncodingException e) {
            error(listener, "微信登录失败");
            return;
        }
        // The HTTP exchange runs off the main thread; success and error hop back through mHandler.
        new Thread() {
            @Override
            public void run() {
                try {
                    // httpGet also returns error-status bodies, so a JSON error reply is parsed
                    // here and falls into the errmsg branch.
                    JSONObject json = new JSONObject(httpGet(url));
                    String openid = json.optString("openid");
                    if (!TextUtils.isEmpty(openid)) {
                        success(listener, SHARE_MEDIA.WEIXIN, openid, toInfo(json, "openid"));
                    } else {
                        String errmsg = json.optString("errmsg");
                        // E.g. a reply with no openid and errmsg "invalid code" reports
                        // 微信登录失败：invalid code.
                        error(listener, TextUtils.isEmpty(errmsg) ? "微信登录失败" : "微信登录失败：" + errmsg);
                    }
                } catch (IOException e) {
                    error(listener, "微信登录失败");
                } catch (JSONException e) {
                    error(listener, "微信登录失败");
                }
            }
        }.start();
    }

    private void loginSina(final onLoginListener listener) {
        AuthInfo authInfo = new AuthInfo(mContext, mSinaAppKey,
                mContext.getString(R.string.sina_redirect_url), "all");
        // Kept in the static field so the hosting Activity can forward its activity result; it is
        // replaced on each Weibo login.
        mSsoHandler = new SsoHandler((Activity) mContext, authInfo);
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                // Only a token that parses and is still valid gets saved and reported; info then
                // holds just the access token.
                if (token != null && token.isSessionValid()) {
                    AccessTokenKeeper.writeAccessToken(mContext, token);
                    Map<String, Object> info = new HashMap<>();
                    info.put("access_token", token.getToken());
                    success(listener, SHARE_MEDIA.SINA, token.getUid(), info);
                } else {
                    error(listener, "微博登录失败");
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                error(listener, e.getMessage());
            }

            @Override
            public void onCancel() {
                error(listener, "取消登录");
            }
        });
    }

    /** JSON 里除 skipKey 外的每一项；嵌套对象/数组转成字符串，null 变成空串 */
    private static Map<String, Object> toInfo(JSONObject json, String skipKey) {
        Map<String, Object> info = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals(skipKey)) {
                continue;
            }
            // E.g. {"openid":"A","nick":"n","meta":{"x":1},"sex":null} with skipKey "openid" gives
            // nick→"n", meta→"{\"x\":1}", sex→"".
            Object value = json.opt(key);
            if (value == null || value == JSONObject.NULL) {
                value = "";
            } else if (value instanceof JSONObject || value instanceof JSONArray) {
                value = value.toString();
            }
            info.put(key, value);
        }
        return info;
    }

    /**
     * Returns the whole body decoded as UTF-8 for any status, reading the error stream when the
     * status is 400 or above. It throws IOException when the connection fails or when no body
     * stream exists.
     */
    private static String httpGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A limit of 15 seconds each for connecting and for reading bounds how long the
            // exchange thread can wait.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return new String(out.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // The stream and the connection are both released, even when reading throws.
            conn.disconnect();
        }
    }

    /**
     * Status 200 is fixed here; no caller can report another code.
     */
    private void success(final onLoginListener listener, final SHARE_MEDIA platform,
                         final String uid, final Map<String, Object> info) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.loginSuccess(200, platform, uid, info);
            }
        });
    }

    private void error(final onLoginListener listener, final String errorMsg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.loginError(errorMsg);
            }
        });
    }

    /**
     * Runs inline when already on the main thread, so SDK callbacks made there reach the listener
     * synchronously; otherwise it posts to the main looper.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
}
