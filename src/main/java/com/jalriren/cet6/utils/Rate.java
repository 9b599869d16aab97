/*
 * Pairs a question id (qid) with that question's correct rate in whole percent. The qid is
 * compared with a question's tId to attach the rate.
 */
package com.jalriren.cet6.utils;

/**
 * 一道题的正确率: qid 为题号(与题目的 tId 对应), rate 为百分比。
 */
public class Rate {
    private String qid;
    private int rate;

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
