/*
 * Read-only tag list and callback name; both are null when never assigned, since there are no
 * setters.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * 推送标签设置参数
 */
public class TagPushModel {

    private List<String> tag;
    private String callbackMethod;

    public List<String> getTag() {
        return tag;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
