/*
 * A plain holder for one fill-in question group: a position, a list of SentenceOverallFill items
 * and two integer sets for right and wrong answers, with no logic beyond getters and setters.
 * Setters store the caller's references directly, so a list or set changed after it is set is
 * changed here as well. Every field stays null, or 0 for position, until it is set.
 */
package com.jalriren.cet6.utils;

import java.util.List;
import java.util.Set;

public class SentenceOverallFillUtil {
    private int position;
    private List<SentenceOverallFill> sentenceOverallFills; //填空题集合
    private Set<Integer> trueAnswer; //正确答案
    private Set<Integer> errorAnswer; //错误答案

    public List<SentenceOverallFill> getSentenceOverallFills() {
        return sentenceOverallFills;
    }

    public void setSentenceOverallFills(List<SentenceOverallFill> sentenceOverallFills) {
        this.sentenceOverallFills = sentenceOverallFills;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Set<Integer> getTrueAnswer() {
        return trueAnswer;
    }

    public void setTrueAnswer(Set<Integer> trueAnswer) {
        this.trueAnswer = trueAnswer;
    }

    public Set<Integer> getErrorAnswer() {
        return errorAnswer;
    }

    public void setErrorAnswer(Set<Integer> errorAnswer) {
        this.errorAnswer = errorAnswer;
    }
}
