package com.telvolio.webapp.browser.listeners;

/**
 * 页面开始加载之前的监听列表（Browser 只持有它，尚无监听加入）
 */
public class PageBeforeStartListeners {
}
