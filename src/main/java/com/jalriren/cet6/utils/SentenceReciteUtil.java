/*
 * Holds the recitation state for one position: a list of sentences, each one a list of
 * SentenceReciteDate words, plus two lists of Boolean flags. Nothing ties the lengths of the flag
 * lists to the sentence list, so code that indexes all three together must keep them the same
 * size. Entries of a List<Boolean> can also be null, unlike the slots of a boolean array.
 */
package com.jalriren.cet6.utils;

import java.util.List;

/**
 * 句子复述类
 */

public class SentenceReciteUtil {
    private int position;
    private List<List<SentenceReciteDate>> sentenceReciteDateList; //句子复述集合
    private List<Boolean> isRecites;
    private List<Boolean> isTrues;

    public List<List<SentenceReciteDate>> getSentenceReciteDateList() {
        return sentenceReciteDateList;
    }

    public void setSentenceReciteDateList(List<List<SentenceReciteDate>> sentenceReciteDateList) {
        this.sentenceReciteDateList = sentenceReciteDateList;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<Boolean> getIsTrues() {
        return isTrues;
    }

    public void setIsTrues(List<Boolean> isTrues) {
        this.isTrues = isTrues;
    }

    public List<Boolean> getIsRecites() {
        return isRecites;
    }

    public void setIsRecites(List<Boolean> isRecites) {
        this.isRecites = isRecites;
    }
}
