/*
 * Raw Comparator sorting CutUtil objects by ascending getChaTime via subtraction; other element
 * types throw ClassCastException.
 */
package com.jalriren.cet6.utils;

import java.util.Comparator;

//CutUtil的比较策略类，根据chaTime进行升序排序
public class CutUtilSortComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        CutUtil d1 = (CutUtil) lhs;
        CutUtil d2 = (CutUtil) rhs;
        return d1.getChaTime() - d2.getChaTime();
    }
}
