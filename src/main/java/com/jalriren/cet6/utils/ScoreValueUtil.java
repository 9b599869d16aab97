/*
 * Fixed point values, as doubles, for each kind of exercise, with DEFAULT at 0. Values such as 0.2
 * have no exact binary form, so sums of them can drift slightly, and totals are best compared with
 * a tolerance.
 */
package com.jalriren.cet6.utils;

public class ScoreValueUtil {
    public static final double SENTENCE_EN = 1;
    /**
     * The DIF variants are worth 1.5, against 1 for the base sentence values.
     */
    public static final double SENTENCE_EN_DIF = 1.5;
    public static final double SENTENCE_CH = 1;
    public static final double SENTENCE_CH_DIF = 1.5;
    public static final double WORD_EN = 0.2;
    public static final double WORD_CH = 0.2;
    public static final double DEFAULT = 0;
    /**
     * Four sort tiers rising from 0.5 to 2 in steps of 0.5. The CH set repeats the same four
     * values.
     */
    public static final double SENTENCE_SORT1 = 0.5, SENTENCE_SORT2 = 1, SENTENCE_SORT3 = 1.5, SENTENCE_SORT4 = 2, SENTENCE_SORT_CH1 = 0.5, SENTENCE_SORT_CH2 = 1, SENTENCE_SORT_CH3 = 1.5, SENTENCE_SORT_CH4 = 2;
    public static final double SENTENCE_DICTATION_ = 0.2;
    /**
     * The ALL value is twice the single dictation value: 0.4 against 0.2.
     */
    public static final double SENTENCE_DICTATION_ALL = 0.4;
    public static final double SENTENCE_READ = 0.1;
    public static final double WORD_ALL_LISTEN = 0.5;
    public static final double WORD_RAPIDLY_LISTEN = 0.4;
    public static final double QUESTION_READ = 1;
    public static final double QUESTION_CLOZE_TEST = 1;
    public static final double QUESTION_SCORE = 2;
    public static final double QUESTION_FILL = 0.2;
    public static final double SENTENCE_FILL = 0.6;
    public static final double SILENT_FILL_SCORE = 1;
    /**
     * The SILENT group ranges from 0.3 for NEW_WORD to 1 for EN and SORT.
     */
    public static final double SENTENCE_SILENT_EN = 1;
    public static final double SENTENCE_SILENT_SORT = 1;
    public static final double SENTENCE_SILENT_WORD = 0.5;
    public static final double SENTENCE_SILENT_NEW_WORD = 0.3;
    public static final double SENTENCE_SILENT_GRAMMAR = 0.5;
    public static final double SENTENCE_SILENT_ALL = 0.6;

}
