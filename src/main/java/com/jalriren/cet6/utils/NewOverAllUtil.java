/*
 * Aggregates the state kept for one word list: the words, one state object per stage (read, test,
 * listen and both matching directions) and the page and position counters. It only stores
 * references. The stage objects come from NewOverAllConfig, and their getters hand out the same
 * lists and maps, so a change made through one reference is visible to every holder.
 */
package com.jalriren.cet6.utils;

import java.util.List;

public class NewOverAllUtil {

    private List<WordUtil> wordUtils;
    private NewOverAllReadUtil newOverAllReadUtil; //朗读实体类
    /**
     * Uses the read-stage type, so the test stage carries only a child-selection map and a parent
     * index.
     */
    private NewOverAllReadUtil newOverAllTestUtil; //检测实体类
    private NewOverAllListenUtil newOverAllListenUtil; //听力实体类
    private EnChMateUtil enChMateUtil;//英文选中文实体类
    /**
     * Same class as enChMateUtil. initEnChMateUtil picks the option text from its view type: 3
     * gives translations, and 4 gives the name plus the phonogram.
     */
    private EnChMateUtil chEnMateUtil;//中文选英文实体类
    private int pageCount;//总页数
    private int selectGroupPosition;//当前父项
    private int selectPosition;//当前阶段属于听力阶段的哪一步


    public List<WordUtil> getWordUtils() {
        return wordUtils;
    }

    public void setWordUtils(List<WordUtil> wordUtils) {
        this.wordUtils = wordUtils;
    }


    public NewOverAllReadUtil getNewOverAllReadUtil() {
        return newOverAllReadUtil;
    }

    public void setNewOverAllReadUtil(NewOverAllReadUtil newOverAllReadUtil) {
        this.newOverAllReadUtil = newOverAllReadUtil;
    }

    public NewOverAllReadUtil getNewOverAllTestUtil() {
        return newOverAllTestUtil;
    }

    public void setNewOverAllTestUtil(NewOverAllReadUtil newOverAllTestUtil) {
        this.newOverAllTestUtil = newOverAllTestUtil;
    }

    public NewOverAllListenUtil getNewOverAllListenUtil() {
        return newOverAllListenUtil;
    }

    public void setNewOverAllListenUtil(NewOverAllListenUtil newOverAllListenUtil) {
        this.newOverAllListenUtil = newOverAllListenUtil;
    }

    public EnChMateUtil getEnChMateUtil() {
        return enChMateUtil;
    }

    public void setEnChMateUtil(EnChMateUtil enChMateUtil) {
        this.enChMateUtil = enChMateUtil;
    }

    public EnChMateUtil getChEnMateUtil() {
        return chEnMateUtil;
    }

    public void setChEnMateUtil(EnChMateUtil chEnMateUtil) {
        this.chEnMateUtil = chEnMateUtil;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getSelectGroupPosition() {
        return selectGroupPosition;
    }

    public void setSelectGroupPosition(int selectGroupPosition) {
        this.selectGroupPosition = selectGroupPosition;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
