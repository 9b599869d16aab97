/*
 * Serializable holder for a single order_sn string, with a getter and setter.
 */
package com.jalriren.cet6.bean;

import java.io.Serializable;

public class OrderNum implements Serializable {

    String order_sn ;

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }
}
