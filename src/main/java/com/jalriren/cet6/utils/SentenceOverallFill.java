/*
 * Holds one fill-in-the-blank sentence: its prompt texts, the expected word for each blank, what
 * the learner typed, which blank has focus, and submit and right flags. answers and userAnswers
 * are parallel per blank. startTime and endTime bound the sentence within its lesson audio. rate
 * starts at -1 so the screens can tell "no rate yet" apart from a real percentage.
 */
package com.jalriren.cet6.utils;

import java.util.List;

/**
 * 一句的填空题: 题面(空为 "___")、各空答案、用户所填, 以及提交/正确状态。
 */
public class SentenceOverallFill {
    private String tId;
    private String sentenceId;
    private int startTime; //开始时间
    private int endTime; //结束时间
    private List<String> titles; //题面
    private List<String> answers; //答案
    private List<String> userAnswers; //用户所填, 与 answers 一一对应
    /**
     * Index into answers and userAnswers; it defaults to 0, the first blank.
     */
    private int selectOption; //当前所填的空
    private boolean isSubmit;
    /**
     * Starts false, so a sentence counts as not right until something sets it true.
     */
    private boolean isRight;
    /**
     * -1 = 没有正确率, 显示 "--"。
     */
    private int rate = -1;

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String getSentenceId() {
        return sentenceId;
    }

    public void setSentenceId(String sentenceId) {
        this.sentenceId = sentenceId;
    }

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

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public List<String> getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(List<String> userAnswers) {
        this.userAnswers = userAnswers;
    }

    public int getSelectOption() {
        return selectOption;
    }

    public void setSelectOption(int selectOption) {
        this.selectOption = selectOption;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean right) {
        isRight = right;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
