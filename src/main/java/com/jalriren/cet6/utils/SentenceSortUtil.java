/*
 * State for one sentence-ordering question: ids, total and current score, a difficulty rate,
 * timing bounds, the correct answers, the shuffled options and four parallel attempt slots. The
 * unnumbered slot and slots 2 to 4 each have their own user-answer list, submitted flag and
 * selected-option list. The class does not link one slot to another, so callers choose which slot
 * to update. Apart from score and rate, every field starts at Java's default of null, 0 or false,
 * and setters store list references as they are passed in.
 */
package com.jalriren.cet6.utils;

import java.util.List;

public class SentenceSortUtil {

    private String tId;
    private double total;
    /**
     * A start value of -1 differs from any score of 0 or more, so a score that was never set can
     * be told apart from a real 0.
     */
    private double score=-1; //当前分数
    /**
     * rate also stays at -1 until setRate is called.
     */
    private int rate =-1;
    private int startTime; //开始时间
    private int endTime; //结束时间
    private List<String> answers; //答案集合
    private List<String> userAnswers; //用户填写的语句集合
    private List<String> userAnswers2;
    private List<String> userAnswers3;
    private List<String> userAnswers4;
    private List<String> options; //乱序选项集合
    private boolean isSubmit; //是否提交答案
    private boolean isSubmit2;
    private boolean isSubmit3;
    private boolean isSubmit4;
    /**
     * Selected options are stored as Integer entries, while answers and options are String lists.
     */
    private List<Integer> selectOption; //已选选项
    private List<Integer> selectOption2;
    private List<Integer> selectOption3;
    private List<Integer> selectOption4;
    /**
     * sentenceId is a separate field from tId; each has its own setter, and the two can differ.
     */
    private String sentenceId;

    public boolean isSubmit2() {
        return isSubmit2;
    }

    public void setSubmit2(boolean submit2) {
        isSubmit2 = submit2;
    }

    public List<Integer> getSelectOption2() {
        return selectOption2;
    }

    public void setSelectOption2(List<Integer> selectOption2) {
        this.selectOption2 = selectOption2;
    }

    public boolean isSubmit3() {
        return isSubmit3;
    }

    public void setSubmit3(boolean submit3) {
        isSubmit3 = submit3;
    }

    public List<Integer> getSelectOption3() {
        return selectOption3;
    }

    public void setSelectOption3(List<Integer> selectOption3) {
        this.selectOption3 = selectOption3;
    }

    public boolean isSubmit4() {
        return isSubmit4;
    }

    public void setSubmit4(boolean submit4) {
        isSubmit4 = submit4;
    }

    public List<Integer> getSelectOption4() {
        return selectOption4;
    }

    public void setSelectOption4(List<Integer> selectOption4) {
        this.selectOption4 = selectOption4;
    }

    /**
     * The accessors are spelled gettId and settId to match the field tId.
     */
    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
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

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    /**
     * getIsSubmit pairs with both setIsSubmit and setSubmit, which write the same field. The
     * numbered slots use isSubmitN and setSubmitN instead.
     */
    public boolean getIsSubmit() {
        return isSubmit;
    }

    public void setIsSubmit(boolean submit) {
        isSubmit = submit;
    }

    public List<Integer> getSelectOption() {
        return selectOption;
    }

    public void setSelectOption(List<Integer> selectOption) {
        this.selectOption = selectOption;
    }

    /**
     * Has the same effect as setIsSubmit: either setter changes the value that getIsSubmit
     * returns.
     */
    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public String getSentenceId() {
        return sentenceId;
    }

    public void setSentenceId(String sentenceId) {
        this.sentenceId = sentenceId;
    }

    public List<String> getUserAnswers2() {
        return userAnswers2;
    }

    public void setUserAnswers2(List<String> userAnswers2) {
        this.userAnswers2 = userAnswers2;
    }

    public List<String> getUserAnswers3() {
        return userAnswers3;
    }

    public void setUserAnswers3(List<String> userAnswers3) {
        this.userAnswers3 = userAnswers3;
    }

    public List<String> getUserAnswers4() {
        return userAnswers4;
    }

    public void setUserAnswers4(List<String> userAnswers4) {
        this.userAnswers4 = userAnswers4;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
