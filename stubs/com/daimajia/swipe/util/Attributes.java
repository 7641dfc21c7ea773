package com.daimajia.swipe.util;

/**
 * Small working replacement for AndroidSwipeLayout's Attributes: Single keeps at most one row
 * open.
 */
public class Attributes {
    public enum Mode {
        /**
         * The library also defines Multiple.
         */
        Single
    }
}
