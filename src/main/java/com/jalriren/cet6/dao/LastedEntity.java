/*
 * Holds one LASTED_ENTITY row: a Long id that stays null until the DAO writes the generated row id
 * back after insert, and a mid string.
 */
package com.jalriren.cet6.dao;

/**
 * 最近播放的一条记录: mid is the music id; the auto id gives the order of play.
 */
public class LastedEntity {

    private Long id;
    private String mid;

    public LastedEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
