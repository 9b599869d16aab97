/*
 * Holds one sentence item used by SpotReadSentenceWordUtils: its id, its English, Chinese,
 * word-note and notes text, titles, answers, a list of OptionUtil options, the player's answers,
 * and submitted and correctness flags. Unlike the cloze item, it has one answer state and no
 * selected position.
 */
package com.jalriren.cet6.utils;

import java.util.List;

public class SpotReadSentenceWordUtil {
    //原句  中文翻译  单词解析  短语模式  重点句
    private String sentenceId;
    private String enLrc;
    private String cnLrc;
    private String newWordLrc;
    private String notesLrc;

    //标题
    private List<String> titles;
    //答案
    private List<String> answers;
    //题目选项
    private List<OptionUtil> optionUtils;
    //判断是否提交过
    private boolean isSubmit;
    //判断是否正确
    private boolean isRight;
    //我的答案
    private List<String> myAnswers;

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

    public List<String> getMyAnswers() {
        return myAnswers;
    }

    public void setMyAnswers(List<String> myAnswers) {
        this.myAnswers = myAnswers;
    }

    /**
     * SpotReadSentenceWordUtils counts an item only when this is true, so isRight alone does not
     * put it in either set.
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

    /**
     * These options are OptionUtil objects, unlike the plain string options of the sort item.
     */
    public List<OptionUtil> getOptionUtils() {
        return optionUtils;
    }

    public void setOptionUtils(List<OptionUtil> optionUtils) {
        this.optionUtils = optionUtils;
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
