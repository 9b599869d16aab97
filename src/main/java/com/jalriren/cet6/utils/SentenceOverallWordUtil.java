/*
 * Holds one word-question group: a position, a list of SentenceQuestionUtil items and two pairs of
 * integer sets for right and wrong answers. It has only getters and setters, each of which stores
 * or returns the reference as it is. SentenceWordComparator sorts the same SentenceQuestionUtil
 * element type, so a list can be ordered by rate or by tId before it is stored here.
 */
package com.jalriren.cet6.utils;

import java.util.List;
import java.util.Set;

/**
 * 句子中字词题类
 */

public class SentenceOverallWordUtil {
    private int position;
    private List<SentenceQuestionUtil> sentenceQuestionUtils; //字词题集合
    private Set<Integer> trueAnswer; //正确答案
    private Set<Integer> errorAnswer; //错误答案
    /**
     * A second, independent pair next to trueAnswer and errorAnswer; nothing here keeps the two
     * pairs consistent with each other.
     */
    private Set<Integer> trueAnswer2;
    private Set<Integer> errorAnswer2;

    public Set<Integer> getTrueAnswer2() {
        return trueAnswer2;
    }

    public void setTrueAnswer2(Set<Integer> trueAnswer2) {
        this.trueAnswer2 = trueAnswer2;
    }

    public Set<Integer> getErrorAnswer2() {
        return errorAnswer2;
    }

    public void setErrorAnswer2(Set<Integer> errorAnswer2) {
        this.errorAnswer2 = errorAnswer2;
    }

    public List<SentenceQuestionUtil> getSentenceQuestionUtils() {
        return sentenceQuestionUtils;
    }

    public void setSentenceQuestionUtils(List<SentenceQuestionUtil> sentenceQuestionUtils) {
        this.sentenceQuestionUtils = sentenceQuestionUtils;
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
