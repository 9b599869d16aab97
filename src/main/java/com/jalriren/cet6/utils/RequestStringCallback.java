/*
 * An abstract StringCallback from the okhttp utils library that carries an int type tag and two
 * untyped extra objects. This lets one callback class tell requests apart and carry context into
 * its response handling. Subclasses still supply the response methods.
 */
package com.jalriren.cet6.utils;

import com.zhy.http.okhttp.callback.StringCallback;

public abstract class RequestStringCallback extends StringCallback {
    /**
     * Stays at -1 when the no-argument constructor is used. It is protected, so subclasses can
     * read it without the getter.
     */
    protected int type = -1;
    private Object extend; //扩展内容第一个
    private Object extend2; //扩展内容第二个

    public RequestStringCallback() {
    }

    public RequestStringCallback(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getExtend() {
        return extend;
    }

    public Object getExtend2() {
        return extend2;
    }

    public void setExtend(Object extend) {
        this.extend = extend;
    }

    public void setExtend2(Object extend2) {
        this.extend2 = extend2;
    }
}
