/*
 * Holds one cloze question in two layers: the raw title, option and answer lists, and a set of
 * further fields that the caller fills and caches along with progress. Among the raw fields only
 * title and answer have setters; option has none. The setters store references, so the caller's
 * later changes to a list show through. checkType starts at 0 and isSubmit at false until set.
 */
package com.jalriren.cet6.utils;

import java.util.List;

/**
 * 完形填空题。title、option、answer 来自接口(option 每项是一组以换行分隔的选项, answer 是选项字母);
 * 其余字段由 ClozeTestActivity 解析后填入并随做题进度一起缓存。
 */
public class ClozeTestUtil {
    private String title;
    /**
     * Has no setter in this class, so it can only be filled from outside the accessors.
     */
    private List<String> option;
    private List<String> answer;

    private List<String> titles;
    /**
     * One inner list per question entry, kept separately from the raw option strings.
     */
    private List<List<String>> options;
    private List<String> myAnswers;
    /**
     * Stored as a String, not a number, so callers compare or parse it as text.
     */
    private String maxOption;
    private List<String> optionNum;
    private int checkType;
    private boolean isSubmit;

    /**
     * These five lists have independent setters and getters; nothing here ties them to option or
     * options, so the caller keeps them consistent.
     */
    private List<String> optionNouns;
    private List<String> optionVerbs;
    private List<String> optionAdjs;
    private List<String> optionAdverbs;
    private List<String> optionOthers;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getOption() {
        return option;
    }

    public List<String> getAnswer() {
        return answer;
    }

    public void setAnswer(List<String> answer) {
        this.answer = answer;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public List<List<String>> getOptions() {
        return options;
    }

    public void setOptions(List<List<String>> options) {
        this.options = options;
    }

    public List<String> getMyAnswers() {
        return myAnswers;
    }

    public void setMyAnswers(List<String> myAnswers) {
        this.myAnswers = myAnswers;
    }

    public String getMaxOption() {
        return maxOption;
    }

    public void setMaxOption(String maxOption) {
        this.maxOption = maxOption;
    }

    public List<String> getOptionNum() {
        return optionNum;
    }

    public void setOptionNum(List<String> optionNum) {
        this.optionNum = optionNum;
    }

    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public List<String> getOptionNouns() {
        return optionNouns;
    }

    public void setOptionNouns(List<String> optionNouns) {
        this.optionNouns = optionNouns;
    }

    public List<String> getOptionVerbs() {
        return optionVerbs;
    }

    public void setOptionVerbs(List<String> optionVerbs) {
        this.optionVerbs = optionVerbs;
    }

    public List<String> getOptionAdjs() {
        return optionAdjs;
    }

    public void setOptionAdjs(List<String> optionAdjs) {
        this.optionAdjs = optionAdjs;
    }

    public List<String> getOptionAdverbs() {
        return optionAdverbs;
    }

    public void setOptionAdverbs(List<String> optionAdverbs) {
        this.optionAdverbs = optionAdverbs;
    }

    public List<String> getOptionOthers() {
        return optionOthers;
    }

    public void setOptionOthers(List<String> optionOthers) {
        this.optionOthers = optionOthers;
    }
}
