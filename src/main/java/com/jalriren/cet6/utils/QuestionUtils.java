/*
 * Holds one lesson question as Gson builds it, together with the learner's state for that
 * question. Server fields (title, option, answer, parse, rate) and screen fields (times, myAnswer,
 * myAnswer2, isSubmit) live on the same object. A single instance therefore carries a question
 * from loading through answering to submission. Because it is Serializable, the whole object,
 * answers included, can be written with Java serialization.
 */
package com.jalriren.cet6.utils;

import java.io.Serializable;
import java.util.List;

/**
 * 课程的一道题: Gson fills it from the lesson's question list ("title", "option", "answer", "parse");
 * times, the chosen answers and the submit state are kept by the question screens.
 */
public class QuestionUtils implements Serializable {

    private String tId; //题号
    private String title; //题目
    private List<String> option; //选项
    private List<String> answer; //答案
    private String parse; //解析
    /**
     * 正确率; -1 while the server has given none.
     */
    private int rate = -1;
    /**
     * One inner list per answer, holding that answer's time strings in the lesson audio.
     */
    private List<List<String>> times; //每个答案在音频中的时间
    /**
     * Both answer fields are option indexes that start at -1, meaning nothing is chosen yet. Gson
     * uses the implicit no-argument constructor, so these -1 defaults, and rate's -1, stay in
     * place when the JSON leaves a field out.
     */
    private int myAnswer = -1; //选择的答案, -1 未选
    private int myAnswer2 = -1;
    /**
     * Starts false, so a freshly loaded question is never treated as submitted.
     */
    private boolean isSubmit; //是否提交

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

    public List<String> getOption() {
        return option;
    }

    public void setOption(List<String> option) {
        this.option = option;
    }

    public List<String> getAnswer() {
        return answer;
    }

    public void setAnswer(List<String> answer) {
        this.answer = answer;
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

    public void setRate(int rate) {
        this.rate = rate;
    }

    public List<List<String>> getTimes() {
        return times;
    }

    public void setTimes(List<List<String>> times) {
        this.times = times;
    }

    public int getMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(int myAnswer) {
        this.myAnswer = myAnswer;
    }

    public void setMyAnswer2(int myAnswer2) {
        this.myAnswer2 = myAnswer2;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }
}
