/*
 * Mutable holder for a login request's platform, forward URL and callback name; the fields are
 * public, and the no-arg constructor leaves them null.
 */
package com.telvolio.webapp.modes;

/**
 * 第三方登录参数（js 传入的 json 字段同名）
 */
public class LoginItem {

    public String platform;
    public String forwardurl;
    public String callbackMethod;

    public LoginItem() {
    }

    public LoginItem(String platform, String forwardurl, String callbackMethod) {
        this.platform = platform;
        this.forwardurl = forwardurl;
        this.callbackMethod = callbackMethod;
    }

    public String getPlatform() {
        return platform;
    }
}
