/*
 * Paging state built by initReciteWordUtil: pageNum pages of up to five words, and a map keyed
 * from 0 to pageNum-1 with each value starting at 0.
 */
package com.jalriren.cet6.utils;

import java.util.Map;

public class ReciteWordUtil {
    private int pageNum;//页数
    /**
     * initReciteWordUtil does not set this, so it holds the int default of 0 until a setter runs.
     */
    private int pageSelect;
    private Map<Integer, Integer> selectPosition;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSelect() {
        return pageSelect;
    }

    public void setPageSelect(int pageSelect) {
        this.pageSelect = pageSelect;
    }

    public Map<Integer, Integer> getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(Map<Integer, Integer> selectPosition) {
        this.selectPosition = selectPosition;
    }
}
