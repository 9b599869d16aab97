/*
 * Read-only feedback entry with getters only. Its id, time text and content stay null unless
 * filled from outside.
 */
package com.jalriren.cet6.gson;

/**
 * 一条歌词纠错反馈（api_product/errorlist、api_product/error 的 list 项）
 */
public class UserFedBackGson {
    private String id;
    private String times;// 反馈的歌词行时间，如 "00:12.30"
    private String content;

    public String getId() {
        return id;
    }

    public String getTimes() {
        return times;
    }

    public String getContent() {
        return content;
    }
}
