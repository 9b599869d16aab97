/*
 * Holds a user's answer state for a fill-in exercise: the words chosen at each blank, a second
 * list of the same shape, the options offered at each blank, and result collections. Each field is
 * only stored and returned through its accessors, without validation or copying, so callers share
 * the same list and set instances. All collections stay null until set.
 */
package com.jalriren.cet6.utils;

import java.util.List;
import java.util.Set;

//用户选择的答案记录工具类
public class DictationUtil {
    /**
     * Defaults to 0 until set; nothing in this class links it to the lists below.
     */
    private int selectPosition;

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    private List<List<String>> wordChips;//记录用户在填空处的选择
    private List<List<String>> copyWordChips;
    /**
     * One level deeper than wordChips: a list of option strings for each entry of each inner list.
     */
    private List<List<List<String>>> wordOptionLists2;//记录填空处所对应的选项

    private List<Boolean> isTrue;
    /**
     * Being sets, these keep an Integer recorded twice only once.
     */
    private Set<Integer> trueAnswer;
    private Set<Integer> errorAnswer;
    private List<Double> score;

    public List<List<String>> getWordChips() {
        return wordChips;
    }

    public void setWordChips(List<List<String>> wordChips) {
        this.wordChips = wordChips;
    }

    public List<List<String>> getCopyWordChips() {
        return copyWordChips;
    }

    public void setCopyWordChips(List<List<String>> copyWordChips) {
        this.copyWordChips = copyWordChips;
    }

    public List<List<List<String>>> getWordOptionLists2() {
        return wordOptionLists2;
    }

    public void setWordOptionLists2(List<List<List<String>>> wordOptionLists2) {
        this.wordOptionLists2 = wordOptionLists2;
    }

    public List<Boolean> getIsTrue() {
        return isTrue;
    }

    public void setIsTrue(List<Boolean> isTrue) {
        this.isTrue = isTrue;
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

    public List<Double> getScore() {
        return score;
    }

    public void setScore(List<Double> score) {
        this.score = score;
    }
}
