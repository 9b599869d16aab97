/*
 * Raw Comparator sorting DeleteAudioUtil objects by ascending getStartTime via subtraction; other
 * element types throw ClassCastException.
 */
package com.jalriren.cet6.utils;

import java.util.Comparator;

public class DeleteAudioUtilSortComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        DeleteAudioUtil d1 = (DeleteAudioUtil) lhs;
        DeleteAudioUtil d2 = (DeleteAudioUtil) rhs;

        return d1.getStartTime() - d2.getStartTime();
    }
}
