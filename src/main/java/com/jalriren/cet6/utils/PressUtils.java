package com.jalriren.cet6.utils;

/**
 * 分类下的子分类 (PressGson.child 的一项)
 */
public class PressUtils {
    public String cid;
    public String catname;
}
