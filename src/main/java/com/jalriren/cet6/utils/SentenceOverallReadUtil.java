/*
 * A plain holder for one reading-choice group: a position, a list of SentenceOverallRead items and
 * two integer sets for right and wrong answers. Getters return the stored references and setters
 * replace them, without copying. Because the answers are Sets, adding the same integer twice keeps
 * a single entry, and both sets are null until they are set.
 */
package com.jalriren.cet6.utils;

import java.util.List;
import java.util.Set;

public class SentenceOverallReadUtil {
    private int position;
    private List<SentenceOverallRead> sentenceOverallReads; //阅读选择题集合
    private Set<Integer> trueAnswer; //正确答案
    private Set<Integer> errorAnswer; //错误答案

    public List<SentenceOverallRead> getSentenceOverallReads() {
        return sentenceOverallReads;
    }

    public void setSentenceOverallReads(List<SentenceOverallRead> sentenceOverallReads) {
        this.sentenceOverallReads = sentenceOverallReads;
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
