/*
 * Plain holder for one fast-reading article's cloze state: a list of SpotReadSentenceClozeUtil
 * records and the selected ViewPager position, stored and returned as given without copying or
 * checks.
 */
package com.jalriren.cet6.utils;

import java.util.List;

//保存用户每篇快速阅读中完型做题的信息
public class CustomClozeUtil {
    private List<SpotReadSentenceClozeUtil> spotReadSentenceClozeUtils;
    private int selectViewPager;//若用户切换不同viewPager，保存他切换到的viewPager的位置

    public List<SpotReadSentenceClozeUtil> getSpotReadSentenceClozeUtils() {
        return spotReadSentenceClozeUtils;
    }

    public void setSpotReadSentenceClozeUtils(List<SpotReadSentenceClozeUtil> spotReadSentenceClozeUtils) {
        this.spotReadSentenceClozeUtils = spotReadSentenceClozeUtils;
    }


    public int getSelectViewPager() {
        return selectViewPager;
    }

    public void setSelectViewPager(int selectViewPager) {
        this.selectViewPager = selectViewPager;
    }

}
