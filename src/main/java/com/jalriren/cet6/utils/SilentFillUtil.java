/*
 * Holds a list of SilentFill items and an int selection position, with plain getters and setters;
 * the position is not checked against the list size.
 */
package com.jalriren.cet6.utils;

import java.util.List;

public class SilentFillUtil {

    private List<SilentFill> silentFills;

    private int selectPosition;

    public List<SilentFill> getSilentFills() {
        return silentFills;
    }

    public void setSilentFills(List<SilentFill> silentFills) {
        this.silentFills = silentFills;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

}
