package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base (the WeChat service cannot be had here).
 */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
