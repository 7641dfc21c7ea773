package com.sina.weibo.sdk.constant;

/**
 * Stand-in for the Weibo SDK's response codes (the Weibo share service cannot be had here).
 */
public final class WBConstants {

    private WBConstants() {
    }

    public interface ErrorCode {
        int ERR_OK = 0;
        int ERR_CANCEL = 1;
        int ERR_FAIL = 2;
    }
}
