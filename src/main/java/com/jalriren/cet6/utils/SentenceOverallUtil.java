/*
 * Groups, for one sentence position, the per-exercise state objects: a dictation object, the
 * fill-in and reading-choice holders, two sentence-ordering holders and two word-choice holders.
 * It does no work itself. Callers fetch a holder by its getter, update that holder's own lists and
 * answer sets, and store a replacement by its setter. Every field starts null, so code that reads
 * a holder that was never set must handle null.
 */
package com.jalriren.cet6.utils;

/**
 * 句子整体类
 */

public class SentenceOverallUtil {
    private int position;

    private DictateUtil dictateUtil; //听写

    private SentenceOverallFillUtil sentenceOverallFillUtil; //填空题

    private SentenceOverallReadUtil sentenceOverallReadUtil; //阅读选择题

    private SentenceOverallSortUtil enSentenceOverallSortUtil; //英文句子排序

    /**
     * Both ordering fields share the SentenceOverallSortUtil type, so the compiler cannot catch
     * the two being swapped; the En and Cn accessors are the only thing that keeps them apart.
     */
    private SentenceOverallSortUtil cnSentenceOverallSortUtil; //中文句子排序

    private SentenceOverallWordUtil translateSentenceOverallWordUtil;//翻译选择题

    /**
     * The translate and word fields also share one type, SentenceOverallWordUtil, and are told
     * apart only by their accessor names.
     */
    private SentenceOverallWordUtil wordSentenceOverallWordUtil;//单词选择题

    public SentenceOverallWordUtil getWordSentenceOverallWordUtil() {
        return wordSentenceOverallWordUtil;
    }

    public void setWordSentenceOverallWordUtil(SentenceOverallWordUtil wordSentenceOverallWordUtil) {
        this.wordSentenceOverallWordUtil = wordSentenceOverallWordUtil;
    }

    public SentenceOverallWordUtil getTranslateSentenceOverallWordUtil() {
        return translateSentenceOverallWordUtil;
    }

    public void setTranslateSentenceOverallWordUtil(SentenceOverallWordUtil translateSentenceOverallWordUtil) {
        this.translateSentenceOverallWordUtil = translateSentenceOverallWordUtil;
    }

    public SentenceOverallSortUtil getEnSentenceOverallSortUtil() {
        return enSentenceOverallSortUtil;
    }

    public void setEnSentenceOverallSortUtil(SentenceOverallSortUtil enSentenceOverallSortUtil) {
        this.enSentenceOverallSortUtil = enSentenceOverallSortUtil;
    }

    public SentenceOverallSortUtil getCnSentenceOverallSortUtil() {
        return cnSentenceOverallSortUtil;
    }

    public void setCnSentenceOverallSortUtil(SentenceOverallSortUtil cnSentenceOverallSortUtil) {
        this.cnSentenceOverallSortUtil = cnSentenceOverallSortUtil;
    }

    /**
     * The accessor names say Dictation while the field is named dictateUtil. Code that maps by
     * field name sees dictateUtil, and bean-style code sees dictationUtil.
     */
    public DictateUtil getDictationUtil() {
        return dictateUtil;
    }

    public void setDictationUtil(DictateUtil dictationUtil) {
        this.dictateUtil = dictationUtil;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public SentenceOverallFillUtil getSentenceOverallFillUtil() {
        return sentenceOverallFillUtil;
    }

    public void setSentenceOverallFillUtil(SentenceOverallFillUtil sentenceOverallFillUtil) {
        this.sentenceOverallFillUtil = sentenceOverallFillUtil;
    }

    public SentenceOverallReadUtil getSentenceOverallReadUtil() {
        return sentenceOverallReadUtil;
    }

    public void setSentenceOverallReadUtil(SentenceOverallReadUtil sentenceOverallReadUtil) {
        this.sentenceOverallReadUtil = sentenceOverallReadUtil;
    }
}
