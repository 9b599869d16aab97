package com.jalriren.cet6.utils.alipay.bean;

/**
 * 支付用的密钥信息（PayActivity 只声明了这一字段，未读写其内容）
 */
public class KeyEntity {
}
