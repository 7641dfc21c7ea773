/*
 * Holds the callbacks run when a page starts loading. run passes each listener the URL and favicon
 * in the order added.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;
import android.graphics.Bitmap;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面开始加载的监听列表
 */
public class PageStartedListeners {

    private final List<PageStartedListener> listeners = new ArrayList<PageStartedListener>();

    public interface PageStartedListener {
        void run(Context context, Browser browser, String url, Bitmap favicon);
    }

    public void add(PageStartedListener listener) {
        listeners.add(listener);
    }

    /**
     * Called from onPageStarted after pageUrl has been set; favicon may be null when the page has
     * none yet.
     */
    public void run(Context context, Browser browser, String url, Bitmap favicon) {
        for (PageStartedListener listener : listeners) {
            listener.run(context, browser, url, favicon);
        }
    }
}
