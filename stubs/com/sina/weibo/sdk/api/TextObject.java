package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's text object (the Weibo share service cannot be had here).
 */
public class TextObject extends BaseMediaObject {
    public String text;
}
