package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's share message (the Weibo share service cannot be had here).
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
