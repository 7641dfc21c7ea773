/*
 * Holds the callbacks that receive a page's title. run calls each one in the order added.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到页面标题的监听列表
 */
public class ReceivedTitleListeners {

    private final List<ReceivedTitleListener> listeners = new ArrayList<ReceivedTitleListener>();

    public interface ReceivedTitleListener {
        void run(Context context, Browser browser, String title);
    }

    public void add(ReceivedTitleListener listener) {
        listeners.add(listener);
    }

    /**
     * Called from onReceivedTitle, which may fire more than once per page, so listeners should
     * expect repeated titles.
     */
    public void run(Context context, Browser browser, String title) {
        for (ReceivedTitleListener listener : listeners) {
            listener.run(context, browser, title);
        }
    }
}
