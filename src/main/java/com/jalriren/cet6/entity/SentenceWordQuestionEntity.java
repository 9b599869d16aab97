/*
 * Plain holder for a sentence-word question with options, right answers and timing.
 */
package com.jalriren.cet6.entity;

import java.util.List;

public class SentenceWordQuestionEntity {

    public List<String> right;
    public String qid;
    public List<SentenceWordOptionEntity> opt;
    public double start;
    public double end;

}
