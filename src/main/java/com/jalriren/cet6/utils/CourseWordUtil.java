/*
 * Read-only word record with getters only. ismp3, diff and no are ints that read 0 when unset, and
 * word carries its combined text in one string.
 */
package com.jalriren.cet6.utils;

/**
 * 课程单词：单词原文（"name [音标] 释义"）、英文注释、是否有音频、难度分组和序号
 */
public class CourseWordUtil {

    private String word;
    private String en_comment;
    private int ismp3;
    private int diff;
    private int no;

    public String getWord() {
        return word;
    }

    public String getEn_comment() {
        return en_comment;
    }

    public int getIsmp3() {
        return ismp3;
    }

    public int getDiff() {
        return diff;
    }

    public int getNo() {
        return no;
    }
}
