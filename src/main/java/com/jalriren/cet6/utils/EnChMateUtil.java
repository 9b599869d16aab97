/*
 * Holds English-Chinese matching progress as lists indexed by word, plus a current group and a map
 * from group to its selected child page. The sentinels -1 for no choice and -1.0 for no score mean
 * callers fill the lists with them before any answer is given.
 */
package com.jalriren.cet6.utils;

import java.util.List;
import java.util.Map;

/**
 * 英汉互选题的做题状态; 各列表按单词顺序, 下标 i 对应第 i 个单词。
 */
public class EnChMateUtil {
    private int groupPosition;
    /**
     * Keys are group positions; a group missing from the map makes get return null, which throws
     * if unboxed to int.
     */
    private Map<Integer, Integer> childSelectGroupPosition; //每组选中的子页
    private List<List<String>> options; //每题四个选项
    /**
     * Boxed Integers, so compare with equals rather than ==.
     */
    private List<Integer> myAnswers; //所选选项, -1 未选
    private List<Boolean> isAnswerShow; //是否已显示答案
    private List<Double> scores; //每题得分, -1.0 未得分

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public Map<Integer, Integer> getChildSelectGroupPosition() {
        return childSelectGroupPosition;
    }

    public void setChildSelectGroupPosition(Map<Integer, Integer> childSelectGroupPosition) {
        this.childSelectGroupPosition = childSelectGroupPosition;
    }

    public List<List<String>> getOptions() {
        return options;
    }

    public void setOptions(List<List<String>> options) {
        this.options = options;
    }

    public List<Integer> getMyAnswers() {
        return myAnswers;
    }

    public void setMyAnswers(List<Integer> myAnswers) {
        this.myAnswers = myAnswers;
    }

    public List<Boolean> getIsAnswerShow() {
        return isAnswerShow;
    }

    public void setIsAnswerShow(List<Boolean> isAnswerShow) {
        this.isAnswerShow = isAnswerShow;
    }

    public List<Double> getScores() {
        return scores;
    }

    public void setScores(List<Double> scores) {
        this.scores = scores;
    }
}
