package com.jalriren.cet6.utils.alipay.bean;

/**
 * 支付参数（PayActivity 只声明了这一字段，未读写其内容）
 */
public class PayParams {
}
