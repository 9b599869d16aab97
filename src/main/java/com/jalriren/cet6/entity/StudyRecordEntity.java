/*
 * Read-only record of one answered question, with getters only, so nothing in this code sets its
 * fields. Strings left unset stay null and score stays 0.0.
 */
package com.jalriren.cet6.entity;

/**
 * 学习记录：一条做题记录（api_user/question 的 list 项）
 */
public class StudyRecordEntity {
    private String cid;// 课文（音频）id
    private String course_name;// 课文名
    private String unit_id;// 单元id
    private String unit_name;// 单元名
    private String name;// 教材名
    private String qid;// 题型：两位大类 + 两位小类，如 "0103"
    /**
     * Kept as text, so it must be parsed before any numeric comparison or arithmetic.
     */
    private String no;// 第几题，从 1 开始
    /**
     * A primitive double, so a missing value reads as 0.0 and can't be told apart from a real
     * zero.
     */
    private double score;

    public String getCid() {
        return cid;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getName() {
        return name;
    }

    public String getQid() {
        return qid;
    }

    public String getNo() {
        return no;
    }

    public double getScore() {
        return score;
    }
}
