/*
 * A read-only teacher record; it has no setters, so Gson fills the fields directly.
 */
package com.jalriren.cet6.utils;

/**
 * 老师 (api_user/teacher, api_user/myteacher 的一项)
 */
public class TeacherUtil {
    private String id;
    private String realname;
    private String face;

    public String getId() {
        return id;
    }

    public String getRealname() {
        return realname;
    }

    public String getFace() {
        return face;
    }
}
