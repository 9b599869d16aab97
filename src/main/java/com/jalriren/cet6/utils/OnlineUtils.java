package com.jalriren.cet6.utils;

import com.jalriren.cet6.dao.MusicBean;

import java.util.ArrayList;

//在线课程模型
public class OnlineUtils {
    //条目唯一标识
    public String id;
    //单元或者课程名
    public String unit_name;
    /**
     * The entries under this unit or course; may be null if the data has none.
     */
    public ArrayList<MusicBean> course;
}
