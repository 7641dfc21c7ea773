/*
 * Holds the callbacks run when a page fails to load. run calls them in the order they were added.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面加载出错的监听列表
 */
public class PageErrorListeners {

    private final List<PageErrorListener> listeners = new ArrayList<PageErrorListener>();

    public interface PageErrorListener {
        void run(Context context, Browser browser, String url);
    }

    public void add(PageErrorListener listener) {
        listeners.add(listener);
    }

    /**
     * Runs on the thread that reports the error, and an exception in one listener skips the
     * listeners after it.
     */
    public void run(Context context, Browser browser, String url) {
        for (PageErrorListener listener : listeners) {
            listener.run(context, browser, url);
        }
    }
}
