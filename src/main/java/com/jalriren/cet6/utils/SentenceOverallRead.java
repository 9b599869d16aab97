/*
 * Holds one read-aloud sentence: the English text, its Chinese translation, its time span in the
 * lesson audio, and the word positions the learner skipped or repeated. rate starts at -1, which
 * the screens show as "--" until a real rate is set.
 */
package com.jalriren.cet6.utils;

import java.util.List;

/**
 * 一句的跟读题: 英文句子、中文翻译、时间, 以及跟读中漏读和重复的单词下标。
 */
public class SentenceOverallRead {
    private String tId;
    private String sentenceId;
    private int startTime; //开始时间
    private int endTime; //结束时间
    private String enContent; //英文句子
    private String cnContent; //中文翻译
    /**
     * leakWords and repeatWords hold word positions as Integer indexes, not the words themselves.
     */
    private List<Integer> leakWords; //漏读单词
    private List<Integer> repeatWords; //重复单词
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

    public void setLeakWords(List<Integer> leakWords) {
        this.leakWords = leakWords;
    }

    public void setRepeatWords(List<Integer> repeatWords) {
        this.repeatWords = repeatWords;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
