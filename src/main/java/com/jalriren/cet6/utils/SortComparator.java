package com.jalriren.cet6.utils;

import com.jalriren.cet6.lrc.LrcTimeItem;

import java.util.Comparator;

/**
 * Sorts LrcTimeItem objects by their time field, earliest first.
 */
public class SortComparator implements Comparator {

/*
* int compare(Object o1, Object o2) 返回一个基本类型的整型，
* 返回负数表示：o1 小于o2，
* 返回0 表示：o1和o2相等，
* 返回正数表示：o1大于o2。
*/

    @Override
    public int compare(Object lhs, Object rhs) {
        // Any object that is not an LrcTimeItem throws a ClassCastException here.
        LrcTimeItem lhs1 = (LrcTimeItem) lhs;
        LrcTimeItem rhs1 = (LrcTimeItem) rhs;

        //按照时间排序
        return lhs1.time - rhs1.time;
    }

}
