/*
 * Plain public-field holder for a word question with its options and audio URL.
 */
package com.jalriren.cet6.entity;

import java.util.List;

public class EnCnQuestionEntity {

    public String qid;
    public String translate;
    public String phonogram;
    public String word;
    public List<List<String>> opt;
    public String audio_url;

}
