package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's share response (the Weibo share service cannot be had here).
 */
public class BaseResponse {
    public int errCode;
}
