/*
 * Holds the state of one recitation screen: two word lists, a current position, and one state
 * holder per mode, which can be filled by the ReciteWordActivityConfig builders. It only stores
 * and returns references, with no checks or copying.
 */
package com.jalriren.cet6.utils;

import java.util.List;

public class ReciteWordActivityUtil {
    private List<WordUtil> wordUtils;
    private List<WordUtil> wordUtils2;
    /**
     * A plain int position, unlike the per-page map inside ReciteWordUtil.
     */
    private int selectPosition;
    private ReciteWordUtil reciteWordUtil;
    private DictationUtil dictationUtil;
    /**
     * Uses the same type as reciteWordUtil, so initReciteWordUtil can produce it as well, and it
     * pages its words the same way.
     */
    private ReciteWordUtil reciteSpeakWordUtil;
    /**
     * These three fields share one type, so each can come from initDictationEnChMateUtil. The id
     * passed there sets whether option text is element 2 alone or element 0 plus element 1.
     */
    private DictationEnChMateUtil dictationEnChMateUtil;
    private DictationEnChMateUtil dictationChEnMateUtil;
    private DictationEnChMateUtil dictationEnMateUtil;

    public List<WordUtil> getWordUtils() {
        return wordUtils;
    }

    public void setWordUtils(List<WordUtil> wordUtils) {
        this.wordUtils = wordUtils;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public ReciteWordUtil getReciteWordUtil() {
        return reciteWordUtil;
    }

    public void setReciteWordUtil(ReciteWordUtil reciteWordUtil) {
        this.reciteWordUtil = reciteWordUtil;
    }

    public DictationUtil getDictationUtil() {
        return dictationUtil;
    }

    public void setDictationUtil(DictationUtil dictationUtil) {
        this.dictationUtil = dictationUtil;
    }

    public ReciteWordUtil getReciteSpeakWordUtil() {
        return reciteSpeakWordUtil;
    }

    public void setReciteSpeakWordUtil(ReciteWordUtil reciteSpeakWordUtil) {
        this.reciteSpeakWordUtil = reciteSpeakWordUtil;
    }

    public DictationEnChMateUtil getDictationEnChMateUtil() {
        return dictationEnChMateUtil;
    }

    public void setDictationEnChMateUtil(DictationEnChMateUtil dictationEnChMateUtil) {
        this.dictationEnChMateUtil = dictationEnChMateUtil;
    }

    public DictationEnChMateUtil getDictationChEnMateUtil() {
        return dictationChEnMateUtil;
    }

    public void setDictationChEnMateUtil(DictationEnChMateUtil dictationChEnMateUtil) {
        this.dictationChEnMateUtil = dictationChEnMateUtil;
    }

    public DictationEnChMateUtil getDictationEnMateUtil() {
        return dictationEnMateUtil;
    }

    public void setDictationEnMateUtil(DictationEnChMateUtil dictationEnMateUtil) {
        this.dictationEnMateUtil = dictationEnMateUtil;
    }

    public List<WordUtil> getWordUtils2() {
        return wordUtils2;
    }

    public void setWordUtils2(List<WordUtil> wordUtils2) {
        this.wordUtils2 = wordUtils2;
    }
}
