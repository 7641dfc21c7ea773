package com.daimajia.swipe;

/**
 * Small working replacement for AndroidSwipeLayout's SimpleSwipeListener: a SwipeListener with
 * empty bodies to override as needed.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onStartOpen(SwipeLayout layout) {
    }

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
