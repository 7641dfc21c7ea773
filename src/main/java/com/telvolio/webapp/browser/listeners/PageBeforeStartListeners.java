package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面开始加载之前的监听列表，监听返回true表示该url已被处理
 */
public class PageBeforeStartListeners {

    private final List<PageBeforeStartListener> listeners = new ArrayList<PageBeforeStartListener>();

    public interface PageBeforeStartListener {
        boolean run(Context context, Browser browser, String url);
    }

    public void add(PageBeforeStartListener listener) {
        listeners.add(listener);
    }

    /**
     * @return true 只要有一个监听处理了该url
     */
    public boolean run(Context context, Browser browser, String url) {
        boolean handled = false;
        for (PageBeforeStartListener listener : listeners) {
            if (listener.run(context, browser, url)) {
                handled = true;
            }
        }
        return handled;
    }
}
