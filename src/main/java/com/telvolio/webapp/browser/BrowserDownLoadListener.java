/*
 * Turns download requests, whether from the WebView or from page script, into a launch of
 * DownLoadManageActivity. The launch carries URL, MIME type, guessed file name and length extras,
 * and happens only when the boolean resource download_file exists and is true.
 */
package com.telvolio.webapp.browser;

import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.telvolio.webapp.activity.DownLoadManageActivity;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.tencent.smtt.sdk.DownloadListener;

/**
 * 浏览器下载：交给下载管理页（DownLoadManageActivity）处理
 */
public class BrowserDownLoadListener implements DownloadListener {

    private final Context context;

    public BrowserDownLoadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        openDownLoadManage(url, mimetype, URLUtil.guessFileName(url, contentDisposition, mimetype), contentLength);
    }

    /**
     * js调用下载（local_telvolio_obj.downloadFile）
     */
    public void downLoadFileByJS(String url) {
        String mimetype = null;
        // For script calls the MIME type is guessed from the URL extension; for example, a URL
        // ending in .pdf gives application/pdf. Without an extension the type stays null, and the
        // length is always passed as 0.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null && extension.length() > 0) {
            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        openDownLoadManage(url, mimetype, URLUtil.guessFileName(url, null, mimetype), 0);
    }

    private void openDownLoadManage(String url, String mimetype, String fileName, long contentLength) {
        // The flag is looked up by name. A missing resource, with an id of 0 or less, disables
        // downloads just as a false value does.
        int boolId = ResourcesUtil.getBooleanId(context, "download_file");
        if (boolId <= 0 || !context.getResources().getBoolean(boolId)) {
            return;
        }
        Intent intent = new Intent(context, DownLoadManageActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("mimetype", mimetype);
        intent.putExtra("fileName", fileName);
        intent.putExtra("contentLength", contentLength);
        context.startActivity(intent);
    }
}
