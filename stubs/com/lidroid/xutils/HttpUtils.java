/*
 * Runs each download on a new thread, returns no handle to cancel it, and reports no start or
 * progress, only the final success or failure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Small working replacement for xUtils 2's HttpUtils (only download): a real HTTP GET through
 * HttpURLConnection on a worker thread that writes the target file; the callback runs on the main
 * Looper (onSuccess, or onFailure for a non-2xx status or an I/O error).
 */
public class HttpUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private int timeout = 15000;

    public HttpUtils() {
    }

    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(url, target, callBack);
            }
        }, "HttpUtils-download").start();
    }

    private void fetch(String url, String target, final RequestCallBack<File> callBack) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("GET");
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                fail(callBack, new HttpException("HTTP " + status + " " + connection.getResponseMessage()));
                return;
            }
            File file = new File(target);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // This ResponseInfo carries no result, whereas the library's holds the
                    // downloaded File.
                    callBack.onSuccess(new ResponseInfo<File>());
                }
            });
        } catch (Exception e) {
            fail(callBack, new HttpException(String.valueOf(e.getMessage())));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void fail(final RequestCallBack<File> callBack, final HttpException error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }
}
