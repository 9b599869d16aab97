/*
 * Filled by XmlResultParser from a syll tag's attributes; missing numbers stay 0 and content may
 * be null.
 */
package com.jalriren.cet6.utils.result.entity;

/**
 * Syllable entry inside a Word; field names match the result keys.
 */
public class Syll {
    public int beg_pos;
    public String content;
    public int dp_message;
    public int end_pos;
    public int time_len;

    public Syll() {
    }
}
