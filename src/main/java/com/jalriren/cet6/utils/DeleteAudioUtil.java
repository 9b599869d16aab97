/*
 * Mutable pair of millisecond ints for one range. Nothing here checks that startTime is not after
 * endTime, so callers must keep that order.
 */
package com.jalriren.cet6.utils;

/**
 * 音频删除区间(毫秒): 从 startTime 到 endTime。
 */
public class DeleteAudioUtil {
    private int startTime;
    private int endTime;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
