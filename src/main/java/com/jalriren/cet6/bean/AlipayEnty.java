/*
 * Serializable wrapper that holds one Alipay object in paydata, with a getter and setter.
 */
package com.jalriren.cet6.bean;

import java.io.Serializable;

public class AlipayEnty implements Serializable {

    Alipay paydata ;

    public Alipay getPaydata() {
        return paydata;
    }

    public void setPaydata(Alipay paydata) {
        this.paydata = paydata;
    }
}
