/*
 * Mutable pair of ints for one audio point, both 0 until set through the accessors.
 */
package com.jalriren.cet6.utils;

/**
 * 音频插入点/剪切点: chaTime 是标记位置(毫秒), time 是该点已加的静音段数减一。
 */
public class CutUtil {
    private int chaTime;
    /**
     * Example: a value of 0 means one silent segment has been added.
     */
    private int time;

    public int getChaTime() {
        return chaTime;
    }

    public void setChaTime(int chaTime) {
        this.chaTime = chaTime;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
