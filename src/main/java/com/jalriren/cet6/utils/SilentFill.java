/*
 * Holds one silent dictation item: the prompt, the expected answer for each blank, the learner's
 * entries, the blank that has focus, and three independent flags for submitted, right and redo.
 * All flags start false, and selectPosition starts at 0, the first blank.
 */
package com.jalriren.cet6.utils;

import java.util.List;

/**
 * 一道默写填空: 题目、各空答案、用户所填, 以及提交/正确/重做状态。
 */
public class SilentFill {
    private String title;
    private List<String> answer;
    /**
     * Kept parallel to answer: entry i is the learner's text for blank i, so both lists must have
     * the same length.
     */
    private List<String> myAnswers; //与 answer 一一对应
    private int selectPosition; //当前所填的空
    private boolean isSubmit;
    private boolean isRight;
    /**
     * A separate flag, so an item can be marked for redo without clearing isSubmit or isRight.
     */
    private boolean isRedo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getAnswer() {
        return answer;
    }

    public void setAnswer(List<String> answer) {
        this.answer = answer;
    }

    public List<String> getMyAnswers() {
        return myAnswers;
    }

    public void setMyAnswers(List<String> myAnswers) {
        this.myAnswers = myAnswers;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean right) {
        isRight = right;
    }

    public boolean isRedo() {
        return isRedo;
    }

    public void setRedo(boolean redo) {
        isRedo = redo;
    }
}
