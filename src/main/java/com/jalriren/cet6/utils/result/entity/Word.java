/*
 * Public-field holder for a word's text, bounds, indices, symbol, timing, total score, a
 * dp_message code and its Syll list.
 */
package com.jalriren.cet6.utils.result.entity;

import java.util.ArrayList;

public class Word {
    public int beg_pos;
    public String content;
    public int dp_message;
    public int end_pos;
    public int global_index;
    public int index;
    public ArrayList<Syll> sylls;
    public String symbol;
    public int time_len;
    public float total_score;

    public Word() {
    }
}
