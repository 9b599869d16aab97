/*
 * Public-field navigation category: id, name and the PressGson list under it.
 */
package com.jalriren.cet6.utils;

import com.jalriren.cet6.gson.PressGson;

import java.util.ArrayList;

//导航栏
public class NavUtils {
    //分类字符串
    public String id;
    //分类名
    public String nav_name;
    public ArrayList<PressGson> category;
}
