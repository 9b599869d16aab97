/*
 * Plain data holder for one vocabulary word: its spelling, phonetic notation, translation, an mId
 * string and an int flag for audio. The full constructor sets every field at once. The no-argument
 * constructor leaves the strings null and ismp3 at 0, to be filled through the setters.
 */
package com.jalriren.cet6.utils;

/**
 * 生词工具
 */

public class WordUtil {
    private String wordName;
    private String wordPhonogram;
    private String wordTranslate;
    private String mId;
    private int ismp3;//是否有mp3

    /**
     * Stores the arguments as given, with no null or range checks.
     */
    public WordUtil(String wordName, String wordPhonogram,String wordTranslate,String mId,int ismp3) {
        this.wordName = wordName;
        this.wordPhonogram = wordPhonogram;
        this.wordTranslate=wordTranslate;
        this.mId=mId;
        this.ismp3=ismp3;
    }

    public WordUtil() {
    }

    public String getWordName() {
        return wordName;
    }

    public void setWordName(String wordName) {
        this.wordName = wordName;
    }

    public String getWordPhonogram() {
        return wordPhonogram;
    }

    public void setWordPhonogram(String wordPhonogram) {
        this.wordPhonogram = wordPhonogram;
    }

    public String getWordTranslate() {
        return wordTranslate;
    }

    public void setWordTranslate(String wordTranslate) {
        this.wordTranslate = wordTranslate;
    }

    public String getMId() {
        return mId;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }

    public int getIsmp3() {
        return ismp3;
    }

    public void setIsmp3(int ismp3) {
        this.ismp3 = ismp3;
    }
}
