/*
 * Bean with two text fields, a question's title and its answer, set and read only through its
 * accessors.
 */
package com.jalriren.cet6.entity;

/**
 * 粤语题: 题目及其答案(取自课程题目的第一题)。
 */
public class CantoQuestionEntity {
    private String title;
    private String answer;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
