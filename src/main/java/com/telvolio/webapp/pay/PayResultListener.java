package com.telvolio.webapp.pay;

/**
 * 支付结果回调（在主线程调用）。
 */
public interface PayResultListener {
    /** 支付成功 */
    void payResultSuccess(String msg);

    /** 用户取消 */
    void payResultCancle(String msg);

    /** 支付失败 */
    void payResultFild(String msg);

    /** 结果确认中 */
    void payResultLoding(String msg);
}
