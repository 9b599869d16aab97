package com.jalriren.cet6.gson;

import java.io.Serializable;

/**
 * 请求结果类
 * @param <T> maybe UserGson LiveListGson or others
 */
public class RequestResult<T> implements Serializable{
    /**
     * Callers compare with ret.equals("0"), so a missing ret throws NullPointerException instead
     * of failing softly.
     */
    public String ret;// request status, "0" -> success
    public String msg;// response msg, used when the request fails
    /**
     * data is only read after ret is "0"; on failure it may be null.
     */
    public T data;// real response msg
}
