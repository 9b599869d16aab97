package com.jalriren.cet6.utils;

//教材版本（年级分类下的子分类）
public class PressUtils {
    //分类id
    public String cid;
    //分类名
    public String catname;
}
