/*
 * Carrier for one payment request: method name, order payload and JavaScript callback name. Only
 * forwardurl has a setter, so the payload can be swapped after construction while the method and
 * callback stay fixed.
 */
package com.telvolio.webapp.modes;

/**
 * 支付参数：paytype（WEIXIN / ALIPAY），forwardurl（支付串），callbackMethod（js 回调）
 */
public class PayModel {

    private String paytype;
    private String forwardurl;
    private String callbackMethod;

    public PayModel() {
    }

    public PayModel(String paytype, String forwardurl, String callbackMethod) {
        this.paytype = paytype;
        this.forwardurl = forwardurl;
        this.callbackMethod = callbackMethod;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getForwardurl() {
        return forwardurl;
    }

    public void setForwardurl(String forwardurl) {
        this.forwardurl = forwardurl;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
