/*
 * Plain holder for a named question group and its word-question list.
 */
package com.jalriren.cet6.entity;

import java.util.List;

public class WordQuestionEntity {

    public String name;
    public int diff;
    public int num;
    public List<EnCnQuestionEntity> list;

}
