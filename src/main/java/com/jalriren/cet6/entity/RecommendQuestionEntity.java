/*
 * Holds answer-tracking state for two groups side by side, each made of a position and two sets of
 * integers held as true and error answers, plus a list of QuestionUtils. The class has only
 * getters and setters. Setters store the given set or list reference without copying, so later
 * changes made by the caller show through here.
 */
package com.jalriren.cet6.entity;

import com.jalriren.cet6.utils.QuestionUtils;

import java.util.List;
import java.util.Set;

public class RecommendQuestionEntity {

    private int position;
    private Set<Integer> trueAnswer;
    private Set<Integer> errorAnswer;

    /**
     * The second group mirrors the first field for field; the accessors ending in 2 read and write
     * only this group.
     */
    private int position2;
    private Set<Integer> trueAnswer2;
    private Set<Integer> errorAnswer2;
    private List<QuestionUtils> questionUtils;

    public List<QuestionUtils> getQuestionUtils() {
        return questionUtils;
    }

    public void setQuestionUtils(List<QuestionUtils> questionUtils) {
        this.questionUtils = questionUtils;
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

    public int getPosition2() {
        return position2;
    }

    public void setPosition2(int position2) {
        this.position2 = position2;
    }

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
}
