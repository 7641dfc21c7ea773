package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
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
 * Looper (onStart, onLoading, then onSuccess or onFailure for a non-2xx status or an I/O error).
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

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        DownloadTask task = new DownloadTask(url, target, callBack, timeout);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(task, "HttpUtils-download").start();
        return task;
    }

    private static final class DownloadTask implements Runnable, HttpHandler<File> {
        private final String url;
        private final String target;
        private final RequestCallBack<File> callBack;
        private final int timeout;
        private volatile boolean cancelled;

        DownloadTask(String url, String target, RequestCallBack<File> callBack, int timeout) {
            this.url = url;
            this.target = target;
            this.callBack = callBack;
            this.timeout = timeout;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.setRequestMethod("GET");
                final int status = connection.getResponseCode();
                if (status < 200 || status >= 300) {
                    fail(new HttpException(status, "HTTP " + status + " " + connection.getResponseMessage()));
                    return;
                }
                final long total = connection.getContentLength();
                File file = new File(target);
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                long current = 0;
                long lastReport = 0;
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (cancelled) {
                            return;
                        }
                        out.write(buffer, 0, read);
                        current += read;
                        long now = SystemClock.uptimeMillis();
                        if (now - lastReport >= 300) {
                            lastReport = now;
                            loading(total, current);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (cancelled) {
                    return;
                }
                loading(total < 0 ? current : total, current);
                final ResponseInfo<File> info = new ResponseInfo<File>(file, status);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            callBack.onSuccess(info);
                        }
                    }
                });
            } catch (Exception e) {
                fail(new HttpException(0, String.valueOf(e.getMessage())));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void loading(final long total, final long current) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        callBack.onLoading(total, current, false);
                    }
                }
            });
        }

        private void fail(final HttpException error) {
            if (cancelled) {
                return;
            }
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(error, error.getMessage());
                }
            });
        }
    }
}
