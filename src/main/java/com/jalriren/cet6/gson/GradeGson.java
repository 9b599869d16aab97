/*
 * Flat record of public String fields for one grade entry; every field except price starts out
 * null.
 */
package com.jalriren.cet6.gson;

public class GradeGson {
    public String id;
    public String name;
    public String description;
    public String word;
    public String course;
    public String add_time;
    public String cover;

    /**
     * Starts as "0.00" rather than null, so price keeps that value unless something assigns it.
     */
    public String price="0.00";
    public String isbuy;

    public String new_num;
    public String grade;
    public String press;
    public String group_num;
    public String diff;
    public String all;

}
