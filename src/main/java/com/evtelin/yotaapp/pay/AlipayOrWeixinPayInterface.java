/*
 * Callback contract a payment flow uses to report success, or cancellation and failure.
 */
package com.evtelin.yotaapp.pay;

public interface AlipayOrWeixinPayInterface {

    /**
     * 当支付成功时调用
     */
    public void PaySucessCall();

    /**
     * 当取消或者支付失败时调用
     */
    public void PayFailCall();

}
