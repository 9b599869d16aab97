/*
 * Read-only live list item in which every field, including state and participant count, is text,
 * so callers compare states as strings such as "0" and "1"; getTags returns the stored list
 * itself, so a change made through it changes this item.
 */
package com.jalriren.cet6.utils;

import java.util.List;

//直播列表的一项（api_live/list）
public class LiveUtil {
    private String lid;//直播id，取详情时传 id
    private String title;//标题
    private String thumb;//封面
    private String face;//主讲老师头像
    private String realname;//主讲老师名字
    private String state;//0 即将开始 1 直播中 其他 已结束
    private String views;//参与人数
    private List<String> tags;//标签

    public String getLid() {
        return lid;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getFace() {
        return face;
    }

    public String getRealname() {
        return realname;
    }

    public String getState() {
        return state;
    }

    public String getViews() {
        return views;
    }

    public List<String> getTags() {
        return tags;
    }
}
