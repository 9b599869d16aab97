/*
 * Holds the state of one sentence-ordering group: a position, a list of SentenceSortUtil items,
 * and four pairs of integer sets for right and wrong answers. The unnumbered pair and pairs 2 to 4
 * are separate, independent fields. Nothing in this class links a pair to a slot elsewhere, so
 * callers decide which pair they read and write. Every accessor only reads or replaces a
 * reference, and all sets start null.
 */
package com.jalriren.cet6.utils;

import java.util.List;
import java.util.Set;

public class SentenceOverallSortUtil {
    private int position;
    private List<SentenceSortUtil> sentenceSortUtils;
    private Set<Integer> trueAnswer;
    private Set<Integer> errorAnswer;
    /**
     * These numbered pairs mirror trueAnswer and errorAnswer exactly. Adding another slot means
     * adding both fields and their four accessors in the same pattern.
     */
    private Set<Integer> trueAnswer2;
    private Set<Integer> errorAnswer2;
    private Set<Integer> trueAnswer3;
    private Set<Integer> errorAnswer3;
    private Set<Integer> trueAnswer4;
    private Set<Integer> errorAnswer4;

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

    public Set<Integer> getTrueAnswer3() {
        return trueAnswer3;
    }

    public void setTrueAnswer3(Set<Integer> trueAnswer3) {
        this.trueAnswer3 = trueAnswer3;
    }

    public Set<Integer> getErrorAnswer3() {
        return errorAnswer3;
    }

    public void setErrorAnswer3(Set<Integer> errorAnswer3) {
        this.errorAnswer3 = errorAnswer3;
    }

    public Set<Integer> getTrueAnswer4() {
        return trueAnswer4;
    }

    public void setTrueAnswer4(Set<Integer> trueAnswer4) {
        this.trueAnswer4 = trueAnswer4;
    }

    public Set<Integer> getErrorAnswer4() {
        return errorAnswer4;
    }

    public void setErrorAnswer4(Set<Integer> errorAnswer4) {
        this.errorAnswer4 = errorAnswer4;
    }

    public List<SentenceSortUtil> getSentenceSortUtils() {
        return sentenceSortUtils;
    }

    public void setSentenceSortUtils(List<SentenceSortUtil> sentenceSortUtils) {
        this.sentenceSortUtils = sentenceSortUtils;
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
