/*
 * Seven platform constants; QQ, WEIXIN and SINA also identify login results.
 */
package com.telvolio.webapp.modes;

/**
 * 分享/登录平台
 */
public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, BROWSER, COPY
}
