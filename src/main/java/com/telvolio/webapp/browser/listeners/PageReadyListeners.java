/*
 * Holds the callbacks run when a page finishes loading. run calls each one in the order added.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面加载完成的监听列表
 */
public class PageReadyListeners {

    private final List<PageReadyListener> listeners = new ArrayList<PageReadyListener>();

    public interface PageReadyListener {
        void run(Context context, Browser browser, String url);
    }

    public void add(PageReadyListener listener) {
        listeners.add(listener);
    }

    /**
     * Called from onPageFinished before the page-info script is run, so at this point listeners
     * have not yet received the description or charset.
     */
    public void run(Context context, Browser browser, String url) {
        for (PageReadyListener listener : listeners) {
            listener.run(context, browser, url);
        }
    }
}
