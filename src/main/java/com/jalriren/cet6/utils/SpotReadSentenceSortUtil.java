/*
 * Holds one sentence item for the sort questions: its id, its English, Chinese, word-note and
 * notes text, the answers, string options, the player's answers, submitted and correctness flags,
 * and a list of selected positions. Unlike the cloze item it has only one answer state, and its
 * selection is a list of integers rather than one int. SpotReadSentenceSortUtils reads only
 * isSubmit and isRight.
 */
package com.jalriren.cet6.utils;

import java.util.List;

public class SpotReadSentenceSortUtil {

    //原句  中文翻译  单词解析  短语模式  重点句
    private String sentenceId;
    private String enLrc;
    private String cnLrc;
    private String newWordLrc;
    private String notesLrc;

    //答案
    private List<String> answers;
    //题目选项
    private List<String> options;
    //判断是否提交过
    private boolean isSubmit;
    //判断是否正确
    private boolean isRight;
    //我的答案
    private List<String> myAnswers;

    //位置
    private List<Integer> selectOption;

    /**
     * Returns the stored list itself, so changes made by the caller change this item's state.
     */
    public List<Integer> getSelectOption() {
        return selectOption;
    }

    public void setSelectOption(List<Integer> selectOption) {
        this.selectOption = selectOption;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public List<String> getMyAnswers() {
        return myAnswers;
    }

    public void setMyAnswers(List<String> myAnswers) {
        this.myAnswers = myAnswers;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    /**
     * SpotReadSentenceSortUtils checks this before isRight, so isRight on an unsubmitted item has
     * no effect there.
     */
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

    public String getEnLrc() {
        return enLrc;
    }

    public void setEnLrc(String enLrc) {
        this.enLrc = enLrc;
    }

    public String getCnLrc() {
        return cnLrc;
    }

    public void setCnLrc(String cnLrc) {
        this.cnLrc = cnLrc;
    }

    public String getNewWordLrc() {
        return newWordLrc;
    }

    public void setNewWordLrc(String newWordLrc) {
        this.newWordLrc = newWordLrc;
    }

    public String getNotesLrc() {
        return notesLrc;
    }

    public void setNotesLrc(String notesLrc) {
        this.notesLrc = notesLrc;
    }

    public String getSentenceId() {
        return sentenceId;
    }

    public void setSentenceId(String sentenceId) {
        this.sentenceId = sentenceId;
    }
}
