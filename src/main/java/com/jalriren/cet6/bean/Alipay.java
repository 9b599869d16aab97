/*
 * Serializable holder for a single string field, pay, with a getter and setter.
 */
package com.jalriren.cet6.bean;

import java.io.Serializable;

/**
 * 阿里支付实体类
 */

public class Alipay implements Serializable {

    String pay ;

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }
}
