/*
 * Holds one sentence item for the cloze questions: its id, its English, Chinese, word-note and
 * notes text, shared titles and answers, and three separate answer states. State one uses plain
 * string options; states two and three use OptionUtil options. Each state has its own submitted
 * flag, correctness flag, selected position and answer list. SpotReadSentenceClozeUtils chooses
 * which state to read from Utils.getSpotReadClozeSpeed: 0 reads state two, 1 reads state one, and
 * any other value reads state three. Setters assign the given references directly, with no checks.
 */
package com.jalriren.cet6.utils;

import java.util.List;

public class SpotReadSentenceClozeUtil {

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
    private List<List<String>> options;
    //判断是否提交过
    private boolean isSubmit;
    //判断是否正确
    private boolean isRight;
    //我的答案
    private List<String> myAnswers;

    //位置
    private int selectOption;

    //题目选项
    private List<List<OptionUtil>> options2;
    //判断是否提交过
    private boolean isSubmit2;
    //判断是否正确
    private boolean isRight2;
    //我的答案
    private List<String> myAnswers2;

    //位置
    private int selectOption2;

    //我的答案
    private List<String> myAnswers3;

    //题目选项
    private List<List<OptionUtil>> options3;
    //判断是否提交过
    private boolean isSubmit3;
    //判断是否正确
    private boolean isRight3;

    //位置
    private int selectOption3;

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

    public List<List<String>> getOptions() {
        return options;
    }

    public void setOptions(List<List<String>> options) {
        this.options = options;
    }

    /**
     * State one; the cloze wrapper reads it only when the speed setting is 1.
     */
    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    /**
     * This only counts when isSubmit is also true, since the wrapper tests both flags together.
     */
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

    /**
     * The position for state one; nothing here keeps it within the bounds of options.
     */
    public int getSelectOption() {
        return selectOption;
    }

    public void setSelectOption(int selectOption) {
        this.selectOption = selectOption;
    }

    public List<String> getMyAnswers2() {
        return myAnswers2;
    }

    public void setMyAnswers2(List<String> myAnswers2) {
        this.myAnswers2 = myAnswers2;
    }

    public List<List<OptionUtil>> getOptions2() {
        return options2;
    }

    public void setOptions2(List<List<OptionUtil>> options2) {
        this.options2 = options2;
    }

    /**
     * State two; the cloze wrapper reads it when the speed setting is 0.
     */
    public boolean isSubmit2() {
        return isSubmit2;
    }

    public void setSubmit2(boolean submit2) {
        isSubmit2 = submit2;
    }

    public boolean isRight2() {
        return isRight2;
    }

    public void setRight2(boolean right2) {
        isRight2 = right2;
    }

    public int getSelectOption2() {
        return selectOption2;
    }

    public void setSelectOption2(int selectOption2) {
        this.selectOption2 = selectOption2;
    }

    public List<String> getMyAnswers3() {
        return myAnswers3;
    }

    public void setMyAnswers3(List<String> myAnswers3) {
        this.myAnswers3 = myAnswers3;
    }

    public List<List<OptionUtil>> getOptions3() {
        return options3;
    }

    public void setOptions3(List<List<OptionUtil>> options3) {
        this.options3 = options3;
    }

    /**
     * State three; the cloze wrapper reads it for any speed setting other than 0 or 1.
     */
    public boolean isSubmit3() {
        return isSubmit3;
    }

    public void setSubmit3(boolean submit3) {
        isSubmit3 = submit3;
    }

    public boolean isRight3() {
        return isRight3;
    }

    public void setRight3(boolean right3) {
        isRight3 = right3;
    }

    public int getSelectOption3() {
        return selectOption3;
    }

    public void setSelectOption3(int selectOption3) {

        this.selectOption3 = selectOption3;
    }

}
