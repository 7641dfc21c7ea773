/*
 * Recognises special URLs that a web page in the app's browser asks to load, and turns each one
 * into a native action: share, third-party login, payment, dial, SMS, chat, cache clearing, QR
 * scanning, download management, audio playback or push tags. Each String-taking method checks
 * whether the URL carries its marker and returns whether it handled it, so a caller can try them
 * in turn. Most of them split the URL into parameters and pass a model object to an overload that
 * does the work. Results go back to the page by loading a "javascript:name('...')" URL on the
 * WebView's thread, and only when the callback name passes isCallbackName. Static state (mPay,
 * progressDialog, handler) is shared by every call, so only one payment or cache-clear dialog is
 * tracked at a time.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.activity.DownLoadManageActivity;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.modes.AudioEventMode;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.telvolio.webapp.pay.BasePay;
import com.telvolio.webapp.pay.PayResultListener;
import com.telvolio.webapp.pay.alipay.ALPay;
import com.telvolio.webapp.pay.wx.WXPay;
import com.telvolio.webapp.service.AudioPlayService;
import com.momo.zxing.activity.CaptureActivity;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Every member is static, so any Context or WebView passed in is used only for the duration of a
 * call or its pending callbacks.
 */
public class OverrideUrlUtils {

    public static boolean share(Context mContext, Browser view, String url) {
        boolean isShareUrl = url.contains(Constants.SHARE_OPERATE);
        if (isShareUrl) {
            // The map holds raw, still-encoded values here; the loop below decodes them with the
            // page's charset.
            Map<String, String> params = URLStringUtils.paramToMap(url);
            if(params !=null && !params.isEmpty()){
                // 先按 & 分开参数，再逐个解码，值里编码过的 & 和 = 不会被当成分隔符
                try {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        param.setValue(URLDecoder.decode(param.getValue(), view.charset));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String title = params.get("title");
                String content = params.get("content");
                String imageurl = params.get("imageurl");
                String targetUrl = params.get("targeturl");
                // A missing key gives a null field, so for example a URL without imageurl shares
                // with a null image.
                ShareItem shareItem = new ShareItem(title,content,imageurl,targetUrl);
                share(mContext,shareItem);
            }
        }
        // The URL counts as handled whenever it contains the share marker, even if it had no
        // parameters and nothing was shared.
        return isShareUrl;
    }

    /**
     * Returns true on every path, including when sharing is switched off or there is no network,
     * so the page never loads the share URL itself.
     */
    public static boolean share(Context mContext, ShareItem shareItem) {
            boolean isShare = mContext.getResources().getBoolean(R.bool.is_share);
            if (!isShare) {
                Utils.showToast(mContext,"你没有开通分享功能哦!");
                return true;
            }

            //1 首先判断网络状态
            int netType = Utils.isNetworkAvailable(mContext);
            // Zero from isNetworkAvailable is treated as no connection; any other value goes on to
            // sharing.
            if (netType == 0) {
                Utils.showToast(mContext,"请链接网络！");
                return true;

            }
            String QQ_APP_ID = mContext.getResources().getString(R.string.QQ_APP_ID);
            String QQ_AppSecret = mContext.getResources().getString(R.string.QQ_AppSecret);
            String WX_APP_ID = mContext.getResources().getString(R.string.WX_APP_ID);
            String WX_AppSecret = mContext.getResources().getString(R.string.WX_AppSecret);
            // The Sina key resource is read into a variable named as a secret; only its emptiness
            // is checked below.
            String SINA_APPSecret = mContext.getResources().getString(R.string.SINA_APP_KEY);

            ShareManage shareManage = ShareManage.getInstance(mContext);
            boolean hasQQ = false;
            boolean hasWEI_XIN = false;
            boolean hasSina = false;
            // A platform is registered only when all of its credentials are non-empty, and the
            // matching has-flag decides whether it appears in the share panel.
            if (!TextUtils.isEmpty(QQ_APP_ID) && !TextUtils.isEmpty(QQ_AppSecret)) {

                shareManage.addQQQZonePlatform(QQ_APP_ID, QQ_AppSecret).addQQPlatform(QQ_APP_ID,QQ_AppSecret);
                hasQQ = true;

            }
            if (!TextUtils.isEmpty(WX_APP_ID) && !TextUtils.isEmpty(WX_AppSecret)) {

                shareManage.addWXPlatform(WX_APP_ID, WX_AppSecret);
                hasWEI_XIN = true;
            }
            if (!TextUtils.isEmpty(SINA_APPSecret)) {
                shareManage.addSinaPlatform(SINA_APPSecret);
                hasSina = true;
            }
            shareManage.setShareContent(shareItem.title,
                    shareItem.content,
                    shareItem.imageurl,
                    shareItem.targetUrl);
            // With no social platform configured the panel is not shown at all, even though
            // BROWSER and COPY would need no credentials.
            if (hasQQ || hasWEI_XIN || hasSina) {

                // Absent platforms are passed as null in place of a value, and BROWSER and COPY
                // are always offered whenever the panel appears.
                shareManage.show(hasWEI_XIN ? SHARE_MEDIA.WEIXIN : null,
                        hasWEI_XIN ? SHARE_MEDIA.WEIXIN_CIRCLE : null,
                        hasQQ ? SHARE_MEDIA.QQ : null,
                        hasQQ ? SHARE_MEDIA.QZONE : null,
                        hasSina ? SHARE_MEDIA.SINA : null,
                        SHARE_MEDIA.BROWSER,
                        SHARE_MEDIA.COPY);
            }

        return true;
    }

        /**
         * Returns false only when the URL lacks the login marker; a marked URL with an empty query
         * returns true and does nothing.
         */
        public static boolean login(Context mContext, WebView view, String url) {
            boolean isLogin = true;
            String loginStr = Constants.LOGIN_OPERATE;
            if (url.contains(loginStr)) {
                // Everything after the first loginStr.length() characters is treated as the query,
                // so the marker is expected at the very start of the URL.
                String parameter =  url.substring(loginStr.length());

                String platformStr = "";
                String forwardurl = "";
                String callbackMethod = "";
                if (!TextUtils.isEmpty(parameter)) {
                     String[] params = parameter.split("&");
                     for (int i = 0; i < params.length; i ++){

                        if (params[i].startsWith("platform=")) {

                            // split("=")[1] keeps only the text between the first and second "=",
                            // then upper-cases it, so "platform=qq" gives "QQ".
                            platformStr = params[i].split("=")[1].toUpperCase();

                        } else if (params[i].contains("forwardurl=")) {

                            forwardurl = params[i].substring("forwardurl=".length()).replace("'","");
                        } else if (params[i].contains("callbackMethod=")) {

                            callbackMethod = params[i].substring("callbackMethod=".length()).replace("'","");
                        }
                    }
                    // Keys that are absent stay as empty strings, not null, so the success
                    // callback's emptiness checks decide which result path runs.
                    LoginItem loginItem = new LoginItem(platformStr,
                            forwardurl,
                            callbackMethod);
                    // The overload's return value is ignored here, so a missing-credentials false
                    // still reports the URL as handled.
                    login(mContext,view,loginItem);

                }
            } else {
                isLogin = false;
            }
            return isLogin;
        }
        /**
         * Returns false only when the chosen platform's credentials are missing; every other path
         * returns true, including when login is disabled.
         */
        public static boolean login(Context mContext, final WebView view, final LoginItem loginItem) {
            boolean isLogin = mContext.getResources().getBoolean(R.bool.is_login);
            if (!isLogin) {
                Utils.showToast(mContext,"你没有开通联合登陆功能哦!");
                return true;
            }

            String QQ_APP_ID = mContext.getResources().getString(R.string.QQ_APP_ID);
            String QQ_AppSecret = mContext.getResources().getString(R.string.QQ_AppSecret);
            String WX_APP_ID = mContext.getResources().getString(R.string.WX_APP_ID);
            String WX_AppSecret = mContext.getResources().getString(R.string.WX_AppSecret);
            String SINA_APP_KEY = mContext.getResources().getString(R.string.SINA_APP_KEY);
            // 主要就3方登陆   qq  weixin  sina
            if (loginItem.platform.equalsIgnoreCase("QQ")) {
                if (QQ_APP_ID.isEmpty() || QQ_AppSecret.isEmpty()) {
                    Utils.showToast(mContext,"请检查QQ_APP_ID或者QQ_AppSecret是否配置正确");
                    return false;
                }

                LoginManage loginManage =
                        LoginManage.getInstance(mContext).addQQPlatform(QQ_APP_ID,QQ_AppSecret);

                // A null from the platform registration stops the flow before login starts, and
                // the call still reports the URL as handled.
                if (loginManage == null) {
                    return true;
                }
            } else if (loginItem.platform.equalsIgnoreCase("WEIXIN")) {

                if (WX_APP_ID.isEmpty() || WX_AppSecret.isEmpty()) {
                    Utils.showToast(mContext,"请检查WX_APP_ID或者WX_AppSecret是否配置正确");
                    return false;
                }

                LoginManage loginManage =
                        LoginManage.getInstance(mContext).addWXPlatform(WX_APP_ID,WX_AppSecret);

                if (loginManage == null) {
                    return true;
                }
            } else {
                if (SINA_APP_KEY.isEmpty()) {
                    Utils.showToast(mContext,"请检查SINA_APP_KEY是否配置正确");
                    return false;
                }
                LoginManage loginManage = LoginManage.getInstance(mContext)
                        .addSinaPlatform(SINA_APP_KEY);

                if (loginManage == null) {
                    return true;
                }
            }

            // The listener runs after the user finishes with the third-party login, which is why
            // the WebView and LoginItem are captured as final.
            LoginManage.getInstance(mContext).login(loginItem.getPlatform(), new LoginManage.onLoginListener() {

                @Override
                public void loginSuccess(int status,
                                         SHARE_MEDIA platform,
                                         String uid, Map<String, Object> info) {
                    try {
                        String path = loginItem.forwardurl;
                        // A forward URL wins over a callback: when both are set the page is
                        // reloaded and the callback is never called.
                        if (loginItem.forwardurl != null && !TextUtils.isEmpty(loginItem.forwardurl)) {
                            StringBuilder url = new StringBuilder(path);
                            if (!path.contains("?")) {
                                url.append("?");
                            } else if (path.trim().charAt(path.length() - 1) != '&'){
                                url.append("&");
                            }
                            url.append("platform").append("=").append(platform.toString()).append("&");
                            url.append("openid").append("=").append(uid).append("&");
                            // Each info value is URL-encoded as UTF-8 but keys are appended as
                            // they are, and the built URL always ends with a trailing "&".
                            for(Map.Entry<String, Object> entry : info.entrySet()) {

                                url.append(entry.getKey()).append("=");
                                url.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8")).append("&");
                            }
                            view.loadUrl(url.toString());
                            L.d(url.toString());
                        } else if (loginItem.callbackMethod != null && !TextUtils.isEmpty(loginItem.callbackMethod)
                                && isCallbackName(loginItem.callbackMethod)) {

                            // The info map itself is changed, gaining platform and openid entries,
                            // before it is serialised to JSON.
                            info.put("platform",platform.toString());
                            info.put("openid",uid.toString());
                            Gson gson = new Gson();
                            // The JSON is escaped because it is placed inside single quotes in a
                            // javascript: URL; a quote in a nickname would otherwise end the
                            // string literal.
                            final String result = escapeJsString(gson.toJson(info));
                            L.d(result);
                            // loadUrl is posted to the view's thread because the listener may run
                            // on another thread.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.loadUrl("javascript:" + loginItem.callbackMethod + "('" + result + "')");
                                }
                            });
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void loginError(String errorMsg) {
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();

                }
            });

            return true;
        }

        /**
         * Returns true whenever the URL contains the pay marker, because the overload below
         * returns true on every path and a null model also counts as handled.
         */
        public static boolean pay(Context context, WebView view, String url) {
            boolean isPay = false;
            PayModel payModel = null;
            String payStr = "http://local/pay?";
            if (url.contains(payStr)) {
                String parameter = url.substring(payStr.length());

                String paytype = "";
                String forwardurl = "";
                String callbackMethod = "";
                if (!TextUtils.isEmpty(parameter)) {
                    // Splits from the end: callbackMethod must come last and forwardurl before it,
                    // e.g. "paytype=ALIPAY&forwardurl=X&callbackMethod=cb" gives callback "cb",
                    // then forwardurl "X", then paytype "ALIPAY".
                    String[] params3 = parameter.split("&callbackMethod=");
                    if (params3.length > 1) {
                        callbackMethod = params3[1];
                    }
                    String[] params2 = params3[0].split("&forwardurl=");
                    if (params2.length > 1) {
                        forwardurl = params2[1];
                    }

                    // Splitting "paytype=ALIPAY" on "paytype=" yields ["", "ALIPAY"], so the value
                    // is element 1.
                    String[] params = params2[0].split("paytype=");
                    if (params.length > 1) {
                        paytype = params[1];
                    }

                    // The forward URL field carries the order data, which is passed through
                    // Utils.getFromBASE64 before the payment code sees it.
                    payModel = new PayModel(paytype,
                            Utils.getFromBASE64(forwardurl),
                            callbackMethod);

                }
                isPay = payModel == null || pay(context,view,payModel);
            }

            return isPay;
        }

        /**
         * Holds the payment in progress so a result listener can be attached after it starts; each
         * call to pay clears it first, so only the latest payment is tracked.
         */
        public static BasePay mPay;
        public static boolean pay(final Context context, final WebView view, final PayModel payModel) {
            boolean isPay = context.getResources().getBoolean(R.bool.is_pay);
            if (!isPay) {
                Utils.showToast(context,"你没有开通支付功能哦!");
                return true;
            }
            //1 首先判断网络状态
            int netType = Utils.isNetworkAvailable(context);
            if (netType == 0) {
                Utils.showToast(context,"请链接网络！");
                return true;
            }

            mPay = null;
            // The pay type is matched ignoring case; with any type other than WEIXIN or ALIPAY, or
            // an empty forward URL, no payment object is created.
            if (payModel.getPaytype().equalsIgnoreCase("WEIXIN")) {
                if (!TextUtils.isEmpty(payModel.getForwardurl())) {
                    mPay = new WXPay(context);
                    try {
                        mPay.pay(payModel.getForwardurl());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Clearing mPay after a JSONException sends the flow into the failure
                        // callback below rather than attaching a listener to a payment that never
                        // started.
                        mPay = null;
                    }
                }
            } else if (payModel.getPaytype().equalsIgnoreCase("ALIPAY")) {
                if (!TextUtils.isEmpty(payModel.getForwardurl())) {
                    mPay = new ALPay(context);
                    try {
                        mPay.pay(payModel.getForwardurl());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mPay = null;
                    }

                }
            }
            // 未知的支付类型、空的或格式错误的支付数据：没有发起支付，回调页面支付失败
            if (mPay == null) {
                // Reports "0" to the page, the same value as a failed or cancelled payment.
                result("0",view,payModel);
                return true;
            }

            // Only success reports "1"; cancel, failure and the in-progress callback all report
            // "0", so the page sees just two outcomes.
            mPay.setResultListener(new PayResultListener() {
                @Override
                public void payResultSuccess(String msg) {
                    result("1",view,payModel);

                }

                @Override
                public void payResultCancle(String msg) {
                    result("0",view,payModel);
                }

                @Override
                public void payResultFild(String msg) {
                    result("0",view,payModel);
                }

                @Override
                public void payResultLoding(String msg) {
                    result("0",view,payModel);
                }
            });
            return true;
        }

    /**
     * Does nothing unless the payment model has a callback that is a plain dotted name; the
     * message is a fixed "0" or "1" and needs no escaping.
     */
    private static void result(final String msg, final WebView view, final PayModel payModel) {
        if (payModel.getCallbackMethod() != null && !TextUtils.isEmpty(payModel.getCallbackMethod())
                && isCallbackName(payModel.getCallbackMethod())) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    String url = "javascript:" + payModel.getCallbackMethod() + "('" + msg + "')";
                    view.loadUrl(url);
                }
            });

        }
    }

    /**
     * Matches "tel:" anywhere in the URL and opens the dialer with the number filled in;
     * ACTION_DIAL does not place the call itself.
     */
    public static boolean tel(Context mContext,String url) {
        String tel = "tel:";
        boolean telu = url.contains(tel);
        if (telu) {
            Uri uriTel = Uri.parse(url);
            Intent intentTel = new Intent(Intent.ACTION_DIAL, uriTel);
            mContext.startActivity(intentTel);
        }
        return telu;
    }


    /**
     * Shared by every cache clear; the check in cleanCache keeps a second dialog from being opened
     * while one is already showing.
     */
    private static ProgressDialog progressDialog;
    public static boolean cleanCache(Context mContext,String url, WebView view){
        String cleanCache = "http://local/cleanCache?";
        boolean cleanCacheBoolean = url.contains(cleanCache);
        if (cleanCacheBoolean) {

            cleanCache(mContext, view);

        }
        return cleanCacheBoolean;
    }

    /**
     * Does nothing at all when the left-menu cache-clear flag is off; otherwise it shows a
     * blocking dialog, clears on the view's thread and dismisses the dialog one second later
     * through handler.
     */
    public static void cleanCache(final Context mContext,final WebView view) {
        final boolean ifClearCache = mContext.getResources().getBoolean(R.bool.is_left_clear_cache);
        if (ifClearCache) {

            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(mContext, "正在清除...", "请稍等...", true, false);
            }

            view.post(new Runnable() {
                @Override
                public void run() {
                    // Clears the WebView's own cache first, then the app cache directory, passing
                    // the current time to Browser.clearCacheFolder.
                    view.clearCache(true);
                    Browser.clearCacheFolder(mContext,mContext.getCacheDir(), System.currentTimeMillis());
                    // The one-second delay keeps the dialog on screen briefly even when clearing
                    // finishes at once.
                    handler.sendEmptyMessageDelayed(0,1000);
                }
            });
        }

    }


    /**
     * Created when the class is first loaded, so it posts to that thread's looper; any message it
     * receives dismisses the shared progress dialog.
     */
    private static  Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
        }
    };

    /**
     * Returns false for empty or non-matching URLs; a matching URL always returns true because
     * qrcoderWithCallback does.
     */
    public static boolean qrcoder(Context context,String url) {
        String pattern = Constants.QRCODER_OPERATE;
        return !TextUtils.isEmpty(url) && url.startsWith(pattern) && qrcoderWithCallback(context);
    }

    /**
     * Starts the scanner without asking for a result and returns true whether or not scanning is
     * enabled.
     */
    public static boolean qrcoder(Context context) {
        boolean isRQCode = context.getResources().getBoolean(R.bool.is_qcode);
        if (isRQCode) {
            Intent intent = new Intent(context, CaptureActivity.class);
            context.startActivity(intent);
        } else {
            Utils.showToast(context,"您没有开通扫一扫功能哦!");
        }
        return true;
    }

    /**
     * The context must be an Activity, since the cast is made so the scan result comes back to
     * onActivityResult under QRCODE_REQUEST_CODE.
     */
    public static boolean qrcoderWithCallback(final Context context) {
        int  isQcode = ResourcesUtil.getBooleanId(context,"is_qcode");
        int  qrcodeCallbackId = ResourcesUtil.getStringId(context,"js_callback");
        // The flag and the callback string are looked up by name; a positive id is taken to mean
        // the resource exists, and both must exist and the flag be true.
        if ( isQcode > 0 && context.getResources().getBoolean(isQcode) && qrcodeCallbackId > 0) {
            Intent intent = new Intent(context, CaptureActivity.class);
            // The callback string from resources is passed to the scanner as an extra rather than
            // one taken from the page URL.
            intent.putExtra("callback",context.getString(qrcodeCallbackId));
            ((Activity)context).startActivityForResult(intent,Constants.QRCODE_REQUEST_CODE);
        } else {
            Utils.showToast(context,"您没有开通扫一扫功能哦!");
        }
        return true;
    }

    public static boolean sms(Context mContext,String url) {
        String sms = "sms:";
        boolean smsu = url.startsWith(sms);
        if (smsu) {
            // Only the recipient part is kept and the scheme changed for ACTION_SENDTO, so
            // "sms:123" becomes "smsto:123".
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + url.substring(sms.length())));
            mContext.startActivity(intent);

        }
        return smsu;
    }

    public static boolean QQChat(Context context, String url,WebView view) {
        boolean mqqChat = url.contains("mqqwpa://im/chat?");
        if (mqqChat) {
            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // resolveActivity is checked first so a device without a handler for the chat scheme
            // gets a toast instead of an ActivityNotFoundException.
            if (context.getPackageManager().resolveActivity(in, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                context.startActivity(in);
            } else {
                Toast.makeText(context, "未检测到您的手机QQ", Toast.LENGTH_LONG).show();
            }
        }
        return mqqChat;
    }

    /**
     * Matches the marker anywhere in the URL; with the download_file flag missing or false the URL
     * is handed to any app that can view it.
     */
    public static boolean openDownLoadManageActivity(Context context, String url,WebView view){
        boolean flag = true;
        String chat = "local/openDownLoadFile";
        if (url.contains(chat)) {
            int id = ResourcesUtil.getBooleanId(context,"download_file");
            if (id > 0 && context.getResources().getBoolean(id)) {
                DownLoadManageActivity.openDownLoadManageActivity(context);
            } else {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }

        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Returns false only for URLs without the audio marker or with an operator that fails the
     * pattern check; every rejection before that returns true, so the page does not load the URL.
     */
    public static boolean playAudio(Context context,String url){
        boolean flag = true;
        String pattern = Constants.AUDIO_OPERATE;
        if (!TextUtils.isEmpty(url) && url.startsWith(pattern)) {
            Map<String, String > params = URLStringUtils.paramToMap(url);
            if (params != null && !params.isEmpty()) {
                int isMusic = ResourcesUtil.getBooleanId(context,"is_music");
                boolean isSystemRingtone = false;
                ArrayList<String> musicNames = null;
                // With the is_music flag missing or false the user sees a toast and nothing plays.
                if ( isMusic > 0 && context.getResources().getBoolean(isMusic)){
                    int isSystem = ResourcesUtil.getBooleanId(context,"is_system");
                    if(isSystem > 0 ){
                        // When is_system is true the system ringtone is used, musicNames stays
                        // null and no file name is checked.
                        isSystemRingtone = context.getResources().getBoolean(isSystem);
                        if(!context.getResources().getBoolean(isSystem)){
                            int propertiRingtoneName = ResourcesUtil.getArrayStringId(context,"customer_ringtones");
                            if(propertiRingtoneName > 0){
                                String[] rawNames = context.getResources().getStringArray(propertiRingtoneName);
                                if (rawNames != null && rawNames.length >= 1) {
                                    List<String> temp = Arrays.asList(rawNames);
                                    musicNames = new ArrayList<>(temp);
                                    // Only the play operator "1" needs its musicName to be both in
                                    // customer_ringtones and a raw resource; other operators pass
                                    // no name check.
                                    if ("1".equals(params.get("operator"))){
                                        if(!musicNames.contains(params.get("musicName"))){
                                            Toast.makeText(context,"文件不存在",Toast.LENGTH_SHORT).show();
                                            return flag;
                                        }
                                        int isRawId = ResourcesUtil.getRawId(context,params.get("musicName"));
                                        if(isRawId <= 0){
                                            Toast.makeText(context,"文件不存在",Toast.LENGTH_SHORT).show();
                                            return flag;
                                        }

                                    }
                                }else{
                                    return flag;
                                }
                            }else{
                                return flag;
                            }

                        }
                    } else {
                        return flag;
                    }
                } else {
                    Toast.makeText(context,"未开通音乐播放功能哦!",Toast.LENGTH_SHORT).show();
                    return flag;
                }
                if(params!=null){
                    if(params.containsKey("operator")){
                        String operator = params.get("operator");
                        if(!TextUtils.isEmpty(operator) ){
                            // A single-digit operator goes on; an operator matching neither
                            // pattern returns false.
                            boolean match = Pattern.matches("\\d",operator);
                            if(match || Pattern.matches("[1|2|3]",operator)){
                                // 播放
                                if("1".equals(operator)){
                                    // 判断 AudioPlayService 是否在运行
                                    if(!Utils.isMyServiceRunning(context,AudioPlayService.class)){
                                        // 未播放，播放
                                        Intent audioIntent = new Intent(context,AudioPlayService.class);
                                        audioIntent.putExtra("isSystem",isSystemRingtone);
                                        // Looping is requested only by the exact string "true";
                                        // any other value leaves the extra unset.
                                        if (params.containsKey("isLooping") && "true".equals(params.get("isLooping"))) {
                                            audioIntent.putExtra("isLooping", true);
                                        }
                                        if(!isSystemRingtone){
                                            String name = params.get("musicName");
                                            audioIntent.putExtra("rawName",name);
                                            audioIntent.putExtra("musicNames",musicNames);
                                        }
                                        context.startService(audioIntent);
                                        return flag;
                                    }
                                }
                                // Every operator other than a first play reaches the running
                                // service through EventBus rather than a new Intent, so it has
                                // effect only while the service is running.
                                EventBus.getDefault().post(new AudioEventMode(operator));
                            } else {
                                return false;
                            }
                        }
                    }
                }


            }
        } else {
            flag = false;
        }

        return flag;
    }


    /**
     * Duplicate tags collapse in the HashSet before the push service receives them.
     */
    public static void setTag(final Context context, final WebView view, final TagPushModel model){
        Set<String> tag = new HashSet<>();
        for (String item: model.getTag() ){
            tag.add(item);
        }
        JPushInterface.setTags(context,tag, new TagAliasCallback() {

            @Override
            public void gotResult(int i, String s, Set<String> set) {
                // A result code of 0 from the push service is reported to the page as "0" and any
                // other code as "1", the reverse of pay, where "1" means success.
                if(i ==0){
                    setTagResult(view,model.getCallbackMethod(),"0");
                }else{
                    setTagResult(view,model.getCallbackMethod(),"1");
                }
            }
        });
    }

    /**
     * Skips the page callback when it is null or not a plain dotted name.
     */
    private static void setTagResult(final WebView view, final String callback, final String msg){
        if (callback == null || !isCallbackName(callback)) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                String url = "javascript:" + callback + "('" + msg + "')";
                view.loadUrl(url);
            }
        });
    }

    /**
     * Accepts one JavaScript identifier or several joined by dots, such as "onResult" or
     * "app.bridge.onResult"; text like "alert(1)" or a name with quotes or spaces does not match.
     */
    private static final Pattern CALLBACK_NAME =
            Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    /**
     * Leading and trailing spaces are ignored for the match, but callers still build the URL with
     * the name as given.
     */
    private static boolean isCallbackName(String name) {
        return CALLBACK_NAME.matcher(name.trim()).matches();
    }

    /**
     * Turns any string into text that can sit between single quotes in a JavaScript literal and
     * gives back the same characters when the script runs.
     */
    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // Percent is written as "\x25" so the javascript: URL cannot read it as the start
                // of a percent escape when it is loaded.
                case '%': sb.append("\\x25"); break;
                case '<': sb.append("\\x3c"); break;
                // U+2028 and U+2029 end a line in older JavaScript string literals, so they are
                // written as escapes.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
