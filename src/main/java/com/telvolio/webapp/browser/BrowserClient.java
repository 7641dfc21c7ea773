/*
 * Handles page navigation events for a Browser. shouldOverrideUrlLoading offers each URL to a
 * chain of OverrideUrlUtils handlers. When a page starts, the client records its URL and notifies
 * listeners. When a page finishes, it notifies listeners and runs a script that reports the meta
 * description and charset to the page object local_telvolio_obj. Main-frame errors notify
 * listeners and load Browser.errorUrl.
 */
package com.telvolio.webapp.browser;

import android.content.Context;
import android.graphics.Bitmap;

import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 浏览器的WebViewClient：拦截本地协议url，分发页面开始/完成/出错事件
 */
public class BrowserClient extends WebViewClient {

    /**
     * 页面加载完成后把meta description和页面编码交给 local_telvolio_obj
     */
    private static final String PAGE_INFO_JS = "(function(){"
            + "var d='';var ms=document.getElementsByTagName('meta');"
            + "for(var i=0;i<ms.length;i++){var n=ms[i].getAttribute('name');"
            + "if(n&&n.toLowerCase()=='description'){d=ms[i].getAttribute('content')||'';break;}}"
            + "if(window.local_telvolio_obj){"
            + "window.local_telvolio_obj.getDescription(d);"
            + "window.local_telvolio_obj.getCharset(document.characterSet||document.charset||'');}"
            + "})()";

    private final Browser browser;

    public BrowserClient(Browser browser) {
        this.browser = browser;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The handlers run in this order and || stops at the first that returns true, so an
        // earlier handler wins when a URL matches more than one. Returning false lets the WebView
        // load the URL itself.
        Context ctx = browser.context;
        // 依次交给各个本地协议处理，有一个处理了就不再加载
        if (OverrideUrlUtils.share(ctx, browser, url)
                || OverrideUrlUtils.login(ctx, view, url)
                || OverrideUrlUtils.pay(ctx, view, url)
                || OverrideUrlUtils.tel(ctx, url)
                || OverrideUrlUtils.sms(ctx, url)
                || OverrideUrlUtils.cleanCache(ctx, url, view)
                || OverrideUrlUtils.qrcoder(ctx, url)
                || OverrideUrlUtils.QQChat(ctx, url, view)
                || OverrideUrlUtils.openDownLoadManageActivity(ctx, url, view)
                || OverrideUrlUtils.playAudio(ctx, url)) {
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // pageUrl is set before the listeners run so they can read the new URL.
        browser.pageUrl = url;
        browser.pageStartedListeners.run(browser.context, browser, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        browser.pageReadyListeners.run(browser.context, browser, url);
        // The script runs after the listeners, and it does nothing when local_telvolio_obj is not
        // defined on the page.
        browser.evaluateJavascript(PAGE_INFO_JS, null);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        pageError(view, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures count; failed subresources such as images are ignored.
        if (request != null && request.isForMainFrame()) {
            pageError(view, request.getUrl() == null ? null : request.getUrl().toString());
        }
    }

    private void pageError(WebView view, String failingUrl) {
        browser.pageErrorListeners.run(browser.context, browser, failingUrl);
        // 错误页本身出错时不再重复加载
        if (!Browser.errorUrl.equals(failingUrl)) {
            browser.loadBaseUrl(Browser.errorUrl);
        }
    }
}
