/*
 * Lists content kinds, each with a Chinese display label and a lowercase code string.
 */
package com.jalriren.cet6.utils.alipay.bean;

/**
 * 目的详细
 *
 */
public enum Objective {

    course("课程", "edu_course"),
    quiz("测评", "quiz"),
    assess("评论", "assess"),
    companyJobFair("企业招聘会信息", "company_job_fair"),
    company("企业", "company"),
    job("职位", "job"),
    article("资讯", "article");

    private String name;
    private String value;

    Objective(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the code rather than the constant name, so course prints as edu_course.
     */
    @Override
    public String toString() {
        return value;
    }
}
