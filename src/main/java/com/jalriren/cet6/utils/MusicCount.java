/*
 * Plain holder for a set of counts and product details, with one getter and setter per field and
 * no checks.
 */
package com.jalriren.cet6.utils;

public class MusicCount {
    private String course;
    private String word;
    /**
     * Every field is a String, including numeric-sounding ones such as all, new_num and group_num.
     * Callers must parse them before doing arithmetic, and an unset field reads as null rather
     * than 0.
     */
    private String all;
    private String new_num;
    private String group_num;
    private String diff;
    private String product_id;
    private String product_name;

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getAll() {
        return all;
    }

    public void setAll(String all) {
        this.all = all;
    }

    public String getNew_num() {
        return new_num;
    }

    public void setNew_num(String new_num) {
        this.new_num = new_num;
    }

    public String getGroup_num() {
        return group_num;
    }

    public void setGroup_num(String group_num) {
        this.group_num = group_num;
    }

    public String getDiff() {
        return diff;
    }

    public void setDiff(String diff) {
        this.diff = diff;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

}
