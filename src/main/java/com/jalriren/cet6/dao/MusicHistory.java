/*
 * Playback-progress record pairing an audio id with a seek position. seek is boxed, so null means
 * no position was saved.
 */
package com.jalriren.cet6.dao;

/**
 * 用于保存音乐播放过程中保存进度的实体类
 */
public class MusicHistory {

    private String mid;

    private Integer seek;


    public MusicHistory() {
    }

    public MusicHistory(String mid) {
        this.mid = mid;
    }

    public MusicHistory(String mid, Integer seek) {
        this.mid = mid;
        this.seek = seek;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public Integer getSeek() {
        return seek;
    }

    public void setSeek(Integer seek) {
        this.seek = seek;
    }
}
