/*
 * Mutable holder for one edited subtitle line; callers set all three values directly, and nothing
 * here checks num against errorCount.
 */
package com.jalriren.cet6.utils;

/**
 * 用户编辑字幕的一行：内容、该行被报错的次数（num）和这份字幕的报错总数（errorCount）
 */
public class LrcEditUtil {
    private String content;
    private int num;
    private int errorCount;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }
}
