/*
 * Holds one dictation matching session as lists indexed by question, plus a current position and
 * two sets of question numbers. The lists must stay the same length, so index i gives question i's
 * id, options, correct choice, chosen choice, reveal flag and score. Nothing here keeps the sets
 * in step with the lists; callers update both as answers are checked.
 */
package com.jalriren.cet6.utils;

import java.util.List;
import java.util.Set;

/**
 * 听写英汉互选题的做题状态; 各列表按题目顺序, 两个集合存答对/答错的题号。
 */
public class DictationEnChMateUtil {
    private int selectPosition; //当前题
    /**
     * One id per question, in the same order as the other lists.
     */
    private List<String> tId;
    private List<List<String>> options; //每题选项
    /**
     * Both this list and myAnswers hold boxed Integers, so compare them with equals rather than
     * ==.
     */
    private List<Integer> answers; //正确选项
    private List<Integer> myAnswers; //所选选项
    private List<Boolean> isAnswerShow; //是否已显示答案
    private List<Double> score; //每题得分
    /**
     * Being a Set, adding the same question number twice has no extra effect.
     */
    private Set<Integer> trueAnswer; //正确答案
    private Set<Integer> errorAnswer; //错误答案

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public List<String> gettId() {
        return tId;
    }

    public void settId(List<String> tId) {
        this.tId = tId;
    }

    public List<List<String>> getOptions() {
        return options;
    }

    public void setOptions(List<List<String>> options) {
        this.options = options;
    }

    public List<Integer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Integer> answers) {
        this.answers = answers;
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

    public List<Double> getScore() {
        return score;
    }

    public void setScore(List<Double> score) {
        this.score = score;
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
