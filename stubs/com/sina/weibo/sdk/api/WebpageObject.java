package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's web page object (the Weibo share service cannot be had here).
 */
public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
