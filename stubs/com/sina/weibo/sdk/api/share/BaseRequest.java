package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's request base (the Weibo share service cannot be had here).
 */
public class BaseRequest {
    public String transaction;
}
