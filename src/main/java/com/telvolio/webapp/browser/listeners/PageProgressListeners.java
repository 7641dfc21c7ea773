/*
 * Holds the callbacks that receive a page's loading progress. run calls each one in the order
 * added.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面加载进度的监听列表
 */
public class PageProgressListeners {

    private final List<PageProgressListener> listeners = new ArrayList<PageProgressListener>();

    public interface PageProgressListener {
        void run(Context context, Browser browser, int newProgress);
    }

    public void add(PageProgressListener listener) {
        listeners.add(listener);
    }

    /**
     * Called from onProgressChanged with newProgress as the WebView reports it, usually several
     * times per page.
     */
    public void run(Context context, Browser browser, int newProgress) {
        for (PageProgressListener listener : listeners) {
            listener.run(context, browser, newProgress);
        }
    }
}
