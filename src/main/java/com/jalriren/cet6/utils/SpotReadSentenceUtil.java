/*
 * Groups four question holders with an int selectType: two SpotReadSentenceWordUtils instances
 * (word and En), a sort holder and a cloze holder. Nothing here ties selectType to any holder, and
 * each holder is null until it is set.
 */
package com.jalriren.cet6.utils;

public class SpotReadSentenceUtil {
    /**
     * A plain int with no range check.
     */
    private int selectType;

    private SpotReadSentenceWordUtils spotReadSentenceWordUtils;
    /**
     * This has the same type as the word holder, so it uses the same right/wrong tracking but
     * keeps its own list and page.
     */
    private SpotReadSentenceWordUtils spotReadSentenceEnUtils;
    private SpotReadSentenceSortUtils spotReadSentenceSortUtils;
    private SpotReadSentenceClozeUtils spotReadSentenceClozeUtils;

    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public SpotReadSentenceWordUtils getSpotReadSentenceWordUtils() {
        return spotReadSentenceWordUtils;
    }

    public void setSpotReadSentenceWordUtils(SpotReadSentenceWordUtils spotReadSentenceWordUtils) {
        this.spotReadSentenceWordUtils = spotReadSentenceWordUtils;
    }

    public SpotReadSentenceWordUtils getSpotReadSentenceEnUtils() {
        return spotReadSentenceEnUtils;
    }

    public void setSpotReadSentenceEnUtils(SpotReadSentenceWordUtils spotReadSentenceEnUtils) {
        this.spotReadSentenceEnUtils = spotReadSentenceEnUtils;
    }

    public SpotReadSentenceSortUtils getSpotReadSentenceSortUtils() {
        return spotReadSentenceSortUtils;
    }

    public void setSpotReadSentenceSortUtils(SpotReadSentenceSortUtils spotReadSentenceSortUtils) {
        this.spotReadSentenceSortUtils = spotReadSentenceSortUtils;
    }

    public SpotReadSentenceClozeUtils getSpotReadSentenceClozeUtils() {
        return spotReadSentenceClozeUtils;
    }

    public void setSpotReadSentenceClozeUtils(SpotReadSentenceClozeUtils spotReadSentenceClozeUtils) {
        this.spotReadSentenceClozeUtils = spotReadSentenceClozeUtils;
    }
}
