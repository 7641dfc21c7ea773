package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's share message (the WeChat service cannot be had here).
 */
public final class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
