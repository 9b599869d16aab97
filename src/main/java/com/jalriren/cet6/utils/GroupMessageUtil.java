/*
 * Join-request record whose identity is only the uid and gid pair, since equals and hashCode
 * ignore the names, so a set or map keeps one entry per user and group.
 */
package com.jalriren.cet6.utils;

/**
 * 群消息 (api_group/request 的一项): 用户 uid 请求加入群 gid; 同一用户对同一个群的请求视为同一条
 */
public class GroupMessageUtil {
    private String uid;
    private String gid;
    private String group_name;
    private String nickname;
    private String real_name;

    public String getUid() {
        return uid;
    }

    public String getGid() {
        return gid;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getReal_name() {
        return real_name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GroupMessageUtil)) return false;
        GroupMessageUtil other = (GroupMessageUtil) o;
        // String.valueOf turns a null id into "null", so two null uids match, and a null uid also
        // matches the literal text "null".
        return String.valueOf(uid).equals(String.valueOf(other.uid)) && String.valueOf(gid).equals(String.valueOf(other.gid));
    }

    @Override
    public int hashCode() {
        // Built from the same two strings as equals, so equal requests always hash alike.
        return String.valueOf(uid).hashCode() * 31 + String.valueOf(gid).hashCode();
    }
}
