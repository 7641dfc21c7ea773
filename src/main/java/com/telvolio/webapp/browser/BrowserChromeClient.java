/*
 * Handles the Chrome-side callbacks of a Browser. Title and progress updates go to the browser's
 * listener lists. File pickers opened by the page are stored in the browser's mUploadMessage or
 * mUploadCallback, and a system content chooser is started with Browser.FILECHOOSER_RESULTCODE;
 * the listener added to browser.activityResult in the constructor then delivers the chosen Uri.
 * Full-screen video is moved into a separate FrameLayout while the browser is hidden, and
 * geolocation requests are granted.
 */
package com.telvolio.webapp.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 浏览器的WebChromeClient：标题/进度事件、文件选择、全屏视频、定位授权
 */
public class BrowserChromeClient extends WebChromeClient {

    private final Browser browser;
    private FrameLayout mVideoFullView;
    private View mCustomView;
    private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;

    public BrowserChromeClient(Browser browser, FrameLayout videoFullView) {
        this.browser = browser;
        this.mVideoFullView = videoFullView;
        // 文件选择结果
        browser.activityResult.add(new ActivityResult.ActivityResultListener() {
            @Override
            public void run(int requestCode, int resultCode, Intent data) {
                // Results for other request codes are left to the other listeners registered on
                // the same ActivityResult.
                if (requestCode != Browser.FILECHOOSER_RESULTCODE) {
                    return;
                }
                // A cancelled or empty pick yields null, and null is still delivered, which tells
                // the page that no file was chosen.
                Uri result = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
                // Each callback is cleared after use so a later result cannot reach an old
                // request. The newer API receives either a one-element array or null.
                if (BrowserChromeClient.this.browser.mUploadMessage != null) {
                    BrowserChromeClient.this.browser.mUploadMessage.onReceiveValue(result);
                    BrowserChromeClient.this.browser.mUploadMessage = null;
                }
                if (BrowserChromeClient.this.browser.mUploadCallback != null) {
                    BrowserChromeClient.this.browser.mUploadCallback.onReceiveValue(
                            result == null ? null : new Uri[]{result});
                    BrowserChromeClient.this.browser.mUploadCallback = null;
                }
            }
        });
    }

    public void setVideoFullView(FrameLayout videoFullView) {
        this.mVideoFullView = videoFullView;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        browser.receivedTitleListeners.run(browser.context, browser, title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        browser.pageProgressListeners.run(browser.context, browser, newProgress);
    }

    // 文件选择（旧接口）
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        browser.mUploadMessage = uploadMsg;
        openChooser();
    }

    // 文件选择（Android 5.0+）
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        browser.mUploadCallback = filePathCallback;
        openChooser();
        // Returning true tells the WebView that the chooser is handled here and that
        // filePathCallback will be answered.
        return true;
    }

    private void openChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is offered. The cast requires the Browser's context to be an Activity.
        intent.setType("*/*");
        ((Activity) browser.context).startActivityForResult(
                Intent.createChooser(intent, "选择文件"), Browser.FILECHOOSER_RESULTCODE);
    }

    // 全屏播放视频
    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // If there is no container, or a video is already showing, the request is refused by
        // calling back at once.
        if (mVideoFullView == null || mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        mVideoFullView.addView(view);
        mVideoFullView.setVisibility(View.VISIBLE);
        // Hiding the browser leaves the screen to the full-screen container.
        browser.setVisibility(View.GONE);
    }

    // 退出全屏
    @Override
    public void onHideCustomView() {
        // Does nothing when no video is showing, so repeated hide calls are harmless.
        if (mCustomView == null) {
            return;
        }
        if (mVideoFullView != null) {
            mVideoFullView.removeView(mCustomView);
            mVideoFullView.setVisibility(View.GONE);
        }
        browser.setVisibility(View.VISIBLE);
        mCustomView = null;
        if (mCustomViewCallback != null) {
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }
    }

    // 定位授权
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        // Grants location to any origin without prompting; retain false means the grant is not
        // remembered.
        callback.invoke(origin, true, false);
    }
}
