/*
 * Holds one word entry as plain mutable properties: number, word, en_mp3 and am_mp3 strings,
 * translation, two phonograms, a submitted flag and a PcmWaveFileInfo. No logic runs here. Each
 * value is stored and returned as given, and each starts as null or false until set.
 */
package com.jalriren.cet6.utils;

import com.jalriren.cet6.wavefile.PcmWaveFileInfo;

public class Mp3Util {
    private String word_no;
    private String word;
    private String en_mp3;
    private String am_mp3;
    private String translate;
    private String en_phonogram;
    private String am_phonogram;
    /**
     * Its accessors use the boolean style isSubmit()/setSubmit(), unlike the getX/setX names of
     * the string fields.
     */
    private boolean isSubmit;
    /**
     * Reached through getmSoundFile and setmSoundFile, which keep the m prefix in their names.
     */
    private PcmWaveFileInfo mSoundFile;

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public String getWord_no() {
        return word_no;
    }

    public void setWord_no(String word_no) {
        this.word_no = word_no;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getEn_mp3() {
        return en_mp3;
    }

    public void setEn_mp3(String en_mp3) {
        this.en_mp3 = en_mp3;
    }

    public String getAm_mp3() {
        return am_mp3;
    }

    public void setAm_mp3(String am_mp3) {
        this.am_mp3 = am_mp3;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public String getEn_phonogram() {
        return en_phonogram;
    }

    public void setEn_phonogram(String en_phonogram) {
        this.en_phonogram = en_phonogram;
    }

    public String getAm_phonogram() {
        return am_phonogram;
    }

    public void setAm_phonogram(String am_phonogram) {
        this.am_phonogram = am_phonogram;
    }

    public PcmWaveFileInfo getmSoundFile() {
        return mSoundFile;
    }

    public void setmSoundFile(PcmWaveFileInfo mSoundFile) {
        this.mSoundFile = mSoundFile;
    }
}
