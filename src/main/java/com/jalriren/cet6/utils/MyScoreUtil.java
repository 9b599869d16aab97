/*
 * Plain holder for twelve score strings in three groups, overall, weekly and daily, each with an
 * unsuffixed value plus three numbered ones. Every field has a getter and a setter that read or
 * write it directly, with no parsing, range check or link between fields. The numbered values are
 * never summed into the unsuffixed one here, and a field stays null until its setter runs.
 */
package com.jalriren.cet6.utils;

public class MyScoreUtil {
    //总成绩
    private String scores_all;

    //总成绩01
    private String scores_all_01;

    //总成绩02
    private String scores_all_02;

    //总成绩03
    private String scores_all_03;

    //周成绩
    private String scores_week;

    //周成绩01
    private String scores_week_01;

    //周成绩02
    private String scores_week_02;

    //周成绩03
    private String scores_week_03;

    //日成绩
    private String scores_day;

    //日成绩01
    private String scores_day_01;

    //日成绩02
    private String scores_day_02;

    //日成绩03
    private String scores_day_03;

    /**
     * Returned exactly as stored; callers that need a number must parse it and handle null or
     * non-numeric text themselves.
     */
    public String getScores_all() {
        return scores_all;
    }

    /**
     * Any string, including null or empty, is kept unchanged; the same holds for every setter
     * below.
     */
    public void setScores_all(String scores_all) {
        this.scores_all = scores_all;
    }

    public String getScores_all_01() {
        return scores_all_01;
    }

    public void setScores_all_01(String scores_all_01) {
        this.scores_all_01 = scores_all_01;
    }

    public String getScores_all_02() {
        return scores_all_02;
    }

    public void setScores_all_02(String scores_all_02) {
        this.scores_all_02 = scores_all_02;
    }

    public String getScores_all_03() {
        return scores_all_03;
    }

    public void setScores_all_03(String scores_all_03) {
        this.scores_all_03 = scores_all_03;
    }

    /**
     * The weekly group mirrors the overall one field for field; nothing in this class ties its
     * values to the daily or overall groups.
     */
    public String getScores_week() {
        return scores_week;
    }

    public void setScores_week(String scores_week) {
        this.scores_week = scores_week;
    }

    public String getScores_week_01() {
        return scores_week_01;
    }

    public void setScores_week_01(String scores_week_01) {
        this.scores_week_01 = scores_week_01;
    }

    public String getScores_week_02() {
        return scores_week_02;
    }

    public void setScores_week_02(String scores_week_02) {
        this.scores_week_02 = scores_week_02;
    }

    public String getScores_week_03() {
        return scores_week_03;
    }

    public void setScores_week_03(String scores_week_03) {
        this.scores_week_03 = scores_week_03;
    }

    public String getScores_day() {
        return scores_day;
    }

    public void setScores_day(String scores_day) {
        this.scores_day = scores_day;
    }

    public String getScores_day_01() {
        return scores_day_01;
    }

    public void setScores_day_01(String scores_day_01) {
        this.scores_day_01 = scores_day_01;
    }

    public String getScores_day_02() {
        return scores_day_02;
    }

    public void setScores_day_02(String scores_day_02) {
        this.scores_day_02 = scores_day_02;
    }

    public String getScores_day_03() {
        return scores_day_03;
    }

    public void setScores_day_03(String scores_day_03) {
        this.scores_day_03 = scores_day_03;
    }
}
