/*
 * Public-field holder for a sentence's text, bounds, index, timing, total score, word count and
 * its Word list.
 */
package com.jalriren.cet6.utils.result.entity;

import java.util.ArrayList;

public class Sentence {
    public int beg_pos;
    public String content;
    public int end_pos;
    public int index;
    public int time_len;
    public float total_score;
    public int word_count;
    public ArrayList<Word> words;

    public Sentence() {
    }


}
