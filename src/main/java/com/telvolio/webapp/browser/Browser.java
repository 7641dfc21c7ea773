/*
 * A WebView subclass that sets up its settings, clients and download listener when built, and
 * gives loaded pages a JavaScript bridge object for sharing, payment, login, push registration,
 * device ID, location, downloads and host UI changes. Bridge methods are called off the UI thread,
 * so work that touches the view is handed back with post. Results go back to the page by loading a
 * javascript: URL that calls a function name the page supplied. The bridge methods that reach
 * device data, accounts, payment, push or downloads first call isSitePage, which compares pageUrl
 * with the site_origin resource. Many of the other methods check a boolean feature resource and
 * show a toast when the feature is off. Host UI requests go to the WebViewJavaScripteCallback set
 * through setJsCallback.
 */
package com.telvolio.webapp.browser;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.DownLoadManageActivity;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.browser.listeners.PageBeforeStartListeners;
import com.telvolio.webapp.browser.listeners.PageErrorListeners;
import com.telvolio.webapp.browser.listeners.PageProgressListeners;
import com.telvolio.webapp.browser.listeners.PageReadyListeners;
import com.telvolio.webapp.browser.listeners.PageStartedListeners;
import com.telvolio.webapp.browser.listeners.ReceivedTitleListeners;
import com.telvolio.webapp.ke.R;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Browser extends WebView {

    /**
     * Request code shared with the code that starts and answers a file chooser; it is public and
     * static, so it is not final and can be reassigned.
     */
    public static int FILECHOOSER_RESULTCODE = 1001;
    public static final String errorUrl = "file:///android_asset/error.html";

    /**
     * Built during field initialisation, after the WebView super constructor has run, so
     * getContext() already returns the constructor's context.
     */
    public final ActivityResult activityResult = new ActivityResult(getContext());

    public MainApplication application = null;

    public final PageBeforeStartListeners pageBeforeStartListeners = new PageBeforeStartListeners();

    public final PageStartedListeners pageStartedListeners = new PageStartedListeners();

    public final PageReadyListeners pageReadyListeners = new PageReadyListeners();

    public final PageErrorListeners pageErrorListeners = new PageErrorListeners();

    public final ReceivedTitleListeners receivedTitleListeners = new ReceivedTitleListeners();

    public final PageProgressListeners pageProgressListeners = new PageProgressListeners();

    /**
     * Both upload callbacks are public and are only declared here; the single-Uri and Uri-array
     * forms are held separately.
     */
    public ValueCallback<Uri> mUploadMessage;

    public ValueCallback<Uri[]> mUploadCallback;
    public String description = "";
    public String charset = "utf-8";
    public BrowserChromeClient browserChromeClient;
    /**
     * Vertical scroll offset from the latest onScrollChanged call, stored in pixels as the view
     * reports it.
     */
    public int top;
    public boolean isQRCodeJSCallbakc;
    /**
     * Records the URL most recently passed to the overridden loadUrl, including javascript:
     * callback URLs that this class loads itself.
     */
    private String mOriginalUrl;
    private FrameLayout mVideo_fullView;
    private LocationManager mLocationManager;
    /**
     * Callback function name from the latest getLocation call; upDateLocation reads it later when
     * a fix arrives, so a second request made before that replaces the first name.
     */
    private String callbackLocation;
    /** 当前页面的地址（onPageStarted 时记下），只有本站页面能调用设备、账号、支付和下载接口 */
    volatile String pageUrl;
    /**
     * Each constructor stores context before initBrowser runs, because the bridge methods and
     * onKeyDown read this field rather than getContext().
     */
    public Browser(Context context) {
        super(context);
        this.context = context;
        initBrowser(context, null);
    }

    public Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBrowser(context, attrs);
    }

    public Browser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initBrowser(context, attrs);

    }

    public Browser(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        this.context = context;
        initBrowser(context, attrs);

    }

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    public void setmOriginalUrl(String mOriginalUrl) {
        this.mOriginalUrl = mOriginalUrl;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        top = t;
    }

    @Override
    public void loadUrl(final String url) {
        super.loadUrl(url);
        mOriginalUrl = url;
    }

    /**
     * Loads the URL without updating mOriginalUrl, unlike the overridden loadUrl.
     */
    public void loadBaseUrl(String baseUrl) {
        super.loadUrl(baseUrl);
    }

    /**
     * 初始化控件
     *
     * @param context
     */
    public void initBrowser(final Context context, AttributeSet attrs) {
        // The cast throws ClassCastException unless the application object is a MainApplication.
        application = (MainApplication) context.getApplicationContext();
        WebSettings websettings = getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setSupportMultipleWindows(false);
        websettings.setSupportZoom(true);
        websettings.setBuiltInZoomControls(true);

        websettings.setDisplayZoomControls(false);
        // Limits the call to API level 17 and above; on those levels media may start playing
        // without a user gesture.
        if (Build.VERSION.SDK_INT > 16) {
            websettings.setMediaPlaybackRequiresUserGesture(false);
        }
        //注入js
        addJavascriptInterface(new InJavaScriptLocalObj(), "local_telvolio_obj");

        // 缓存设置
        boolean isCache = true;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.my_brower);
            // Reads index 0 of the my_brower styleable and falls back to true when the attribute
            // is absent.
            isCache = a.getBoolean(0, true);
            a.recycle();
        }
        // 缓存控制
        cacheControl(isCache);
        websettings.setAllowFileAccess(true);
        websettings.setDomStorageEnabled(true);
        websettings.setDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        // HTML5 API flags
        websettings.setAppCacheMaxSize(1024 * 1024 * 20);// 设置缓冲大小，我设的是20M
        websettings.setGeolocationDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        websettings.setGeolocationEnabled(true);
        websettings.setPluginState(WebSettings.PluginState.ON);

        // 设置优先级
        websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // View
        websettings.setLoadWithOverviewMode(true);
        websettings.setUseWideViewPort(true);

        // Replaces every occurrence of the first token in the SDK's default user agent; if the
        // token is absent, the string stays the same.
        websettings.setUserAgentString(websettings.getUserAgentString().replace("QQBrowser", "MyBrowser"));
        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        setWebViewClient(new BrowserClient(this)); // 设置client
        // mVideo_fullView is still null at this point, so the full-screen container reaches the
        // chrome client later through setVideoFullView.
        browserChromeClient = new BrowserChromeClient(this, mVideo_fullView);
        setWebChromeClient(browserChromeClient); // 设置chromeClient
        setDownloadListener(new BrowserDownLoadListener(context));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with history navigates the page back and consumes the key. When the context is a
        // MainActivityFixup, the key is also passed to the default handling, which lets that
        // activity see it too.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
            Log.d("TAG", getUrl());
            goBack();
            if (context instanceof MainActivityFixup) {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 把视频显示隐藏的控件传到BreowserChromeClient里面
     *
     * @param view
     */
    public void setVideoFullView(FrameLayout view) {
        mVideo_fullView = view;
        // Requires initBrowser to have run first, since browserChromeClient is only created there.
        browserChromeClient.setVideoFullView(view);
    }

    /**
     * 清除webview 缓存
     */
    public static int clearCacheFolder(Context context, final File dir, final long numDays) {
        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        int deletedFiles = 0;

        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(context, child, numDays);
                    }
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    public void cacheControl(boolean flag) {
        final WebSettings settings = getSettings();
        // 忽略 flag，始终启用缓存
        boolean cacheEnabled = true;
        if (cacheEnabled) {
            // Chosen once at setup: a non-zero network result means load fresh from the network,
            // while 0 means serve only what is cached, so a page never visited fails while
            // offline. Later connectivity changes take effect only if cacheControl is called
            // again.
            if (Utils.isNetworkAvailable(getContext()) != 0) {
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
        } else {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        settings.setAppCacheEnabled(cacheEnabled);
        settings.setDatabaseEnabled(cacheEnabled);
    }

    public Context context;

    public void setJsCallback(WebViewJavaScripteCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    /**
     * 当前页面与 site_origin 同源（协议、主机和端口相同）
     */
    private boolean isSitePage() {
        Uri site = Uri.parse(getResources().getString(com.telvolio.kmqeafd.R.string.site_origin));
        Uri page = Uri.parse(String.valueOf(pageUrl));
        return site.getScheme().equalsIgnoreCase(String.valueOf(page.getScheme()))
                && site.getEncodedAuthority().equalsIgnoreCase(String.valueOf(page.getEncodedAuthority()));
    }

    /**
     * js接口类
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void getDescription(String html) {
            L.d("====>html=" + html);
            description = html;
        }

        @JavascriptInterface
        public void getCharset(String html) {
            L.d("====>html=" + html);
            String k = "charset=";
            if (TextUtils.isEmpty(html)) {
                charset = "utf-8";
            } else {
                if (html.contains(k)) {
                    String substring = html.substring(html.indexOf(k) + k.length());
                    charset = substring;
                } else {
                    charset = html;
                }
            }
        }
        @JavascriptInterface
        public void cleanCache() {
            OverrideUrlUtils.cleanCache(context, Browser.this);
        }

        @JavascriptInterface
        public void share(String shareData) {
            final Gson gson = new Gson();
            Log.d("browserlog", "share: " + shareData);
            final ShareItem shareItem;
            try {
                shareItem = gson.fromJson(shareData, ShareItem.class);
                if (TextUtils.isEmpty(shareItem.content)) {
                    Utils.showToast(context, "分享内容不能为空！");
                    return;
                }

                if (TextUtils.isEmpty(shareItem.title)) {
                    Utils.showToast(context, "分享标题不能为空！");
                    return;
                }
                // Sharing is posted to the UI thread only after both fields pass their checks.
                post(new Runnable() {
                    @Override
                    public void run() {
                        OverrideUrlUtils.share(context, shareItem);
                    }
                });

            } catch (Exception e) {
                Utils.showToast(context, "分享数据格式错误！");
                return;
            }


        }

        @JavascriptInterface
        public void payType(String orderStrings, String payData) {
            PayModel payModel;
            if (!isSitePage()) {
                return;
            }
            try {
                if (TextUtils.isEmpty(orderStrings)) {
                    Utils.showToast(context, "支付所用串不能为空（具体生成方式请参考相关平台的技术文档！");
                    return;
                }
                Gson gson = new Gson();
                payModel = gson.fromJson(payData, PayModel.class);
                if (TextUtils.isEmpty(payModel.getPaytype())) {
                    Utils.showToast(context, "支付类型不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(payModel.getCallbackMethod())) {
                    Utils.showToast(context, "支付完成之后回调方法不能为空！");
                    return;
                }
                payModel.setForwardurl(orderStrings);
                OverrideUrlUtils.pay(context, Browser.this, payModel);
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showToast(context, "支付数据格式错误！");
                return;
            }
        }

        @JavascriptInterface
        public void login(String loginData) {
            if (!isSitePage()) {
                return;
            }
            Gson gson = new Gson();
            try {
                final LoginItem loginItem = gson.fromJson(loginData, LoginItem.class);
                if (TextUtils.isEmpty(loginItem.platform)) {
                    Utils.showToast(context, "登录平台不能为空！");
                } else if ((loginItem.forwardurl == null || loginItem.forwardurl.equals("")) && (loginItem.callbackMethod == null || loginItem.callbackMethod.equals(""))) {
                    Utils.showToast(context, "登录成功后跳转地址与登录成功后回调的js函数不能同时为空！");
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            OverrideUrlUtils.login(context, Browser.this, loginItem);
                        }
                    });
                }
            } catch (Exception e) {
                Utils.showToast(context, "登录数据格式错误！");
            }

        }

        @JavascriptInterface
        public void qrcoderWithCallback() {
            // The scanner is started only when getUserPermission returns false for the camera
            // permission.
            if (!Utils.getUserPermission(context, Manifest.permission.CAMERA)) {
                OverrideUrlUtils.qrcoderWithCallback(context);
            }
        }

        @JavascriptInterface
        public void openDownLoadFile() {
            if (!isSitePage()) {
                return;
            }
            try {
                int boolId = ResourcesUtil.getBooleanId(context, "download_file");
                // A resource ID of 0 means no boolean named download_file exists. Even when the
                // resource is found, the download manager opens only if its value is true.
                if (boolId > 0) {
                    if (context.getResources().getBoolean(boolId)) {
                        DownLoadManageActivity.openDownLoadManageActivity(context);
                    }
                }
            } catch (Resources.NotFoundException e) {
                Utils.showToast(context, "未找到下载文件！");
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void downloadFile(String url) {
            if (!isSitePage()) {
                return;
            }
            BrowserDownLoadListener browserDownLoadListener = new BrowserDownLoadListener(context);
            browserDownLoadListener.downLoadFileByJS(url);
        }

        /**
         * 判断扫描的父类中是否在JS里面使用走自己app的模式
         */
        @JavascriptInterface
        public void hasQRCodeCallback() {
            // Only ever set to true; nothing in this class clears it, so once any page calls this,
            // the flag stays set for the life of the view.
            isQRCodeJSCallbakc = true;
            if (isQRCodeJSCallbakc) {
                L.d("callback");
            }
        }

        /**
         * 获取内部版本号
         */
        @JavascriptInterface
        public String getBuild() {
            return context.getResources().getString(com.telvolio.kmqeafd.R.string.inside_version_code);
        }

        @JavascriptInterface
        public void setScreenOrientation(String screenOrientation) {
            if (context.getResources().getBoolean(com.telvolio.kmqeafd.R.bool.is_js_screen)) {
                // An empty orientation string, or a missing jsCallback, is ignored without a
                // toast.
                if (TextUtils.isEmpty(screenOrientation)) {
                } else {
                    if (jsCallback != null) {
                        jsCallback.onCreenOrientation(screenOrientation);
                    }
                }
            } else {
                Utils.showToast(context, "您没有开通此功能哦");
            }
        }

        @JavascriptInterface
        public void awakeOtherWebview(String url) {
            if (!context.getResources().getBoolean(com.telvolio.kmqeafd.R.bool.is_browser)) {
                Utils.showToast(context, "您没有开通此功能哦");
            } else {
                if (jsCallback != null) {
                    jsCallback.onAwakeOtherBrowser(url);
                }
            }
        }

        @JavascriptInterface
        public void controlNavigatorLayout(String state) {
            // Both feature resources must be true; if either is off, the request is refused with a
            // toast even when jsCallback is set.
            boolean isNav = context.getResources().getBoolean(com.telvolio.kmqeafd.R.bool.is_nav);
            boolean isJsNavigator = context.getResources().getBoolean(com.telvolio.kmqeafd.R.bool.is_js_navigator);
            if (isNav && isJsNavigator) {

                if (jsCallback != null) {
                    jsCallback.controlNavigatorLayout(state);
                }
            } else {
                Utils.showToast(context, "您没有开通此功能哦");
            }
        }

        @JavascriptInterface
        public void controlBottomTabLayout(String state) {
            if (context.getResources().getBoolean(com.telvolio.kmqeafd.R.bool.is_js_BottomTab)) {

                if (jsCallback != null) {
                    jsCallback.controlBottomTabLayout(state);
                }
            } else {
                Utils.showToast(context, "您没有开通此功能哦");
            }
        }

        @JavascriptInterface
        public void controlLeftMenuLayout(String state) {
            boolean is_res = context.getResources().getBoolean(com.telvolio.kmqeafd.R.bool.is_left_menu);
            boolean is_js = context.getResources().getBoolean(com.telvolio.kmqeafd.R.bool.is_js_LeftMenu);
            if (is_res && is_js) {
                if (jsCallback != null) {
                    jsCallback.controlLeftMenuLayout(state);
                }
            } else {
                Utils.showToast(context, "您没有开通此功能哦");
            }
        }

        @JavascriptInterface
        public void clipboardManager() {
            // getUrl is read inside the posted runnable, so the URL copied is the one current when
            // the UI thread runs it.
            post(new Runnable() {
                @Override
                public void run() {
                    Utils.clipboardManager(getContext(), getUrl());
                }
            });
        }

        @JavascriptInterface
        public void getDeviceIndentify(final String callbackMethod) {
            if (!isSitePage()) {
                return;
            }

            // Order: the site check fails silently, then a disabled feature shows a toast, then an
            // empty IMEI shows the permission toast.
            boolean isIMEI = context.getResources().getBoolean(com.telvolio.kmqeafd.R.bool.is_imei);

            if (!isIMEI) {
                Utils.showToast(context, "您没有开通此功能哦");
            } else {

                final String IMEI = Utils.getIMEI(context);

                if (TextUtils.isEmpty(IMEI)) {
                    Utils.showToast(context, "请打开允许读取设备信息权限");
                    return;
                }

                post(new Runnable() {
                    @Override
                    public void run() {
                        // callbackMethod and the IMEI are joined into script unescaped; for
                        // example, "onId" and "123" give javascript:onId('123'). This goes through
                        // the overridden loadUrl, so mOriginalUrl becomes this script URL.
                        String url = "javascript:" + callbackMethod + "('" + IMEI + "')";
                        loadUrl(url);
                    }
                });

            }
        }

        @JavascriptInterface
        public void registerPush(String alias) {
            // An empty alias or a foreign page is dropped without a toast. The JPush result code
            // and message are only logged.
            if (!TextUtils.isEmpty(alias) && isSitePage()) {
                try {
                    JPushInterface.setAlias(context, alias, new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {
                            Log.d("browser", "gotResult: " + i + "-----" + s + "----");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        @JavascriptInterface
        public void registerPushTag(String tag) {
            if (!isSitePage()) {
                return;
            }
            // After the site check, the tag_push feature flag must be on; then the tag list must
            // be non-empty and a callback method present before OverrideUrlUtils.setTag runs.
            if (!getResources().getBoolean(com.telvolio.kmqeafd.R.bool.is_tag_push)) {
                Utils.showToast(context, "您没有开通此功能！");
                return;
            } else {
                Gson gson = new Gson();
                try {
                    TagPushModel tagPushModel = gson.fromJson(tag, TagPushModel.class);
                    if (tagPushModel.getTag() == null || tagPushModel.getTag().size() == 0) {
                        Utils.showToast(context, "至少添加一个Tag");
                        return;
                    } else if (TextUtils.isEmpty(tagPushModel.getCallbackMethod())) {
                        Utils.showToast(context, "请添加回调方法");
                        return;
                    } else {
                        OverrideUrlUtils.setTag(context, Browser.this, tagPushModel);
                    }
                } catch (Exception e) {
                    Utils.showToast(context, "数据格式错误");
                    return;
                }
            }
        }

        @JavascriptInterface
        public void getLocation(String callbackMethod) {
            if (!isSitePage()) {
                return;
            }
            if (context.getResources().getBoolean(com.telvolio.kmqeafd.R.bool.is_location)) {
                // The callback name is stored before the permission check, so it stays recorded
                // even when no location request is started.
                callbackLocation = callbackMethod;
                if (!Utils.getUserPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    getLocationResult();
                }
            } else {
                Utils.showToast(context, "您没有开通此功能哦");
            }

        }
    }

    /**
     * Every call through this field is checked for null first, so page requests made before
     * setJsCallback are dropped.
     */
    private WebViewJavaScripteCallback jsCallback;

    /**
     * Implemented by the host so that page script can change its navigation bar, left menu, bottom
     * tabs and orientation, or open a URL in another browser view.
     */
    public interface WebViewJavaScripteCallback {

        void controlNavigatorLayout(String state);

        void controlLeftMenuLayout(String state);

        void controlBottomTabLayout(String state);

        void onCreenOrientation(String state);

        void onAwakeOtherBrowser(String url);

    }

    /**
     * 定位
     */
    private void getLocationResult() {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Asks the network provider for updates at most every 1000 ms and every 1000 m of
        // movement; the listener removes itself after the first fix, so each request yields at
        // most one result.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 1000.0F, locationListener);
    }

    private final LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // Removing the updates first means later fixes do not call the page's function again.
            mLocationManager.removeUpdates(this);
            upDateLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Only shows a toast; the location request stays registered.
            Utils.showToast(context, "获取位置信息失败");
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {

        }

    };

    private void upDateLocation(Location location) {
        if (location != null) {
            // Both values are sent as strings, and the key order follows the HashMap. For example,
            // cb with 31.2 and 121.5 could give
            // javascript:cb('{"Latitude":"31.2","Longitude":"121.5"}'). A null location sends
            // nothing, so the page gets no callback at all.
            Map<String, String> locationMap = new HashMap<String, String>();
            locationMap.put("Latitude", location.getLatitude() + "");
            locationMap.put("Longitude", location.getLongitude() + "");
            Gson gson = new Gson();
            final String json = gson.toJson(locationMap);
            post(new Runnable() {
                @Override
                public void run() {
                    String url = "javascript:" + callbackLocation + "('" + json + "')";
                    loadUrl(url);
                }
            });
        }
    }

}
