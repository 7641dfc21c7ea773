package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's response handler (the Weibo share service cannot be had here).
 */
public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
