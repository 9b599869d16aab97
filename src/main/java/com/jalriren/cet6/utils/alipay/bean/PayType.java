/*
 * Renaming or adding a constant changes the payid value the server receives.
 */
package com.jalriren.cet6.utils.alipay.bean;

/**
 * 支付方式；名称即下单时传给服务器的 payid
 */
public enum PayType {
    alipay,
    weixinpay
}
