/*
 * Group list item: gid and name can be set later, while the owner name, owner avatar and member
 * count are read-only here, and the member count is kept as text rather than a number.
 */
package com.jalriren.cet6.utils;

/**
 * 群 (api_group/list 的一项): 群号、群名、群主的名字和头像、人数
 */
public class GroupUtil {
    private String gid;
    private String name;
    private String main_name;
    private String main_face;
    private String users;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMain_name() {
        return main_name;
    }

    public String getMain_face() {
        return main_face;
    }

    /** 群成员人数 */
    public String getUsers() {
        return users;
    }
}
