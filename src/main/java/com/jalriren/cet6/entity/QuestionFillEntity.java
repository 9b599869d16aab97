/*
 * Holds one audio fill-in question together with the user's progress on it, with the per-blank
 * lists running in parallel. There is no logic here. Callers fill the lists, move selecePosition
 * as the user picks a blank, and flip isSubmit on submission. The list setters store the given
 * references, so later changes the caller makes to a list show through this object.
 */
package com.jalriren.cet6.entity;

import java.util.List;

/**
 * 有声填空题: 题目按空格拆成的词(titles, 空为 "___"), 每个空可接受的答案(answer)和在音频中的时间(times),
 * 用户所填(myAnswers, 与 answer 一一对应), 当前所填的空和提交状态。
 */
public class QuestionFillEntity {
    private String tId;
    private String title;
    private List<String> titles;
    /**
     * The outer index is the blank; the inner list holds every text accepted for that blank.
     */
    private List<List<String>> answer;
    /**
     * Same outer shape as answer, one inner list per blank.
     */
    private List<List<String>> times;
    /**
     * Must keep the same length as answer so index i holds the text typed into blank i.
     */
    private List<String> myAnswers;
    private String parse; //解析
    private int rate = -1; //正确率, -1 未获取
    private int selecePosition; //当前所填的空
    private boolean isSubmit;

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public List<List<String>> getAnswer() {
        return answer;
    }

    public void setAnswer(List<List<String>> answer) {
        this.answer = answer;
    }

    public List<List<String>> getTimes() {
        return times;
    }

    public void setTimes(List<List<String>> times) {
        this.times = times;
    }

    public List<String> getMyAnswers() {
        return myAnswers;
    }

    public void setMyAnswers(List<String> myAnswers) {
        this.myAnswers = myAnswers;
    }

    public String getParse() {
        return parse;
    }

    public void setParse(String parse) {
        this.parse = parse;
    }

    public int getRate() {
        return rate;
    }

    /**
     * -1 is reserved for not yet fetched, so a real rate stored here must not be -1.
     */
    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getSelecePosition() {
        return selecePosition;
    }

    /**
     * Indexes the per-blank lists, so it must stay below their size.
     */
    public void setSelecePosition(int selecePosition) {
        this.selecePosition = selecePosition;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }
}
