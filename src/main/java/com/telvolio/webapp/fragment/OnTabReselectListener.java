/*
 * Declares one no-argument callback; implementers receive no tab index or other data.
 */
package com.telvolio.webapp.fragment;

/**
 * 底部菜单再次点击当前tab的回调
 */
public interface OnTabReselectListener {

    void onTabReselect();
}
