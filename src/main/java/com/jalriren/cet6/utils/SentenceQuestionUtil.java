/*
 * Holds one word-choice sentence question. It stores the sentence and its translation, the
 * candidate words, the indexes of the correct candidates, and two independent rounds of user picks
 * with their own submit flags, where the second round is the difficult mode. score and rate both
 * start at -1, marking "not scored" and "no rate" until real values are set.
 */
package com.jalriren.cet6.utils;

import java.util.List;

/**
 * 句子字词题: 一句的选项、正确答案索引、两轮(普通/困难)的用户答案与提交状态。
 */
public class SentenceQuestionUtil {
    private String tId;
    private String sentenceId;
    private int startTime; //开始时间
    private int endTime; //结束时间
    private String enContent; //英文句子
    private String cnContent; //中文翻译
    private List<WordUtil> options; //选项
    /**
     * Positions in options; userAnswers and userAnswers2 use the same index space, so a pick is
     * checked by comparing indexes, not words.
     */
    private List<Integer> answers; //正确答案在选项中的索引
    private List<Integer> userAnswers; //用户所选索引
    /**
     * A separate list and flag for the difficult round, so finishing one round leaves the other
     * round's picks and state untouched.
     */
    private List<Integer> userAnswers2; //困难模式所选索引
    private boolean isSubmit; //是否提交答案
    private boolean isSubmit2; //困难模式是否提交
    /**
     * -1 = 未得分, 与 SentenceSortUtil 相同。
     */
    private double score = -1;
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

    public String getEnContent() {
        return enContent;
    }

    public void setEnContent(String enContent) {
        this.enContent = enContent;
    }

    public String getCnContent() {
        return cnContent;
    }

    public void setCnContent(String cnContent) {
        this.cnContent = cnContent;
    }

    public List<WordUtil> getOptions() {
        return options;
    }

    public void setOptions(List<WordUtil> options) {
        this.options = options;
    }

    public List<Integer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Integer> answers) {
        this.answers = answers;
    }

    public List<Integer> getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(List<Integer> userAnswers) {
        this.userAnswers = userAnswers;
    }

    public List<Integer> getUserAnswers2() {
        return userAnswers2;
    }

    public void setUserAnswers2(List<Integer> userAnswers2) {
        this.userAnswers2 = userAnswers2;
    }

    /**
     * This getter is named getSubmit, while the second flag uses isSubmit2. Gson reads fields, not
     * accessors, so the JSON key stays the field name either way.
     */
    public boolean getSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public boolean isSubmit2() {
        return isSubmit2;
    }

    public void setSubmit2(boolean submit2) {
        isSubmit2 = submit2;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
