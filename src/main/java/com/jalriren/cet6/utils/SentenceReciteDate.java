/*
 * A plain value object for one word in a recited sentence: its text plus two flags. The boolean
 * setters drop the is prefix, so setNewWord writes isNewWord and setShow writes isShow.
 */
package com.jalriren.cet6.utils;

/**
 * 句子复述单词数据
 */

public class SentenceReciteDate {
    private boolean isNewWord;
    private String word;
    private boolean isShow;

    public boolean isNewWord() {
        return isNewWord;
    }

    public void setNewWord(boolean newWord) {
        isNewWord = newWord;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }
}
