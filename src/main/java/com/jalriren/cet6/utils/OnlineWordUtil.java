/*
 * Holds one word's online data as plain strings: British and American phonograms, a translation
 * and one mp3 value per accent. Each setter stores its argument unchanged and each getter returns
 * it, so any field stays null until it is set.
 */
package com.jalriren.cet6.utils;

public class OnlineWordUtil {
    //英式音标
    private String en_phonogram;
    //美式音标
    private String am_phonogram;
    //翻译
    private String translate;
    //英式mp3
    private String en_mp3;
    //美式mp3
    private String am_mp3;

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

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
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
}
