/*
 * Read-only pair of a category id and its name, with getters only.
 */
package com.jalriren.cet6.utils;

//直播分类（api_live/category 的一项）
public class CategoryUtil {
    private String cid;//分类id，取直播列表时传 cid
    private String catname;//分类名

    public String getCid() {
        return cid;
    }

    public String getCatname() {
        return catname;
    }
}
