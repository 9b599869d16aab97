/*
 * Orders SentenceQuestionUtil items by the mode fixed at construction: rate ascending, rate
 * descending, or numeric tId. Elements of any other class throw ClassCastException.
 */
package com.jalriren.cet6.utils;

import java.util.Comparator;

public class SentenceWordComparator implements Comparator{
    private int type;
    public SentenceWordComparator(int type){
        this.type=type;
    }
    @Override
    public int compare(Object lhs, Object rhs) {
        SentenceQuestionUtil clhs=(SentenceQuestionUtil)lhs;
        SentenceQuestionUtil crhs=(SentenceQuestionUtil)rhs;
        // 0: 难度升序, 1: 难度降序, 其他: 按 tId 排序
        if(type==0){
            // With rates 3 and 5 this returns -2, so the lhs item sorts first.
            return clhs.getRate()-crhs.getRate();
        }else if(type==1){
            return crhs.getRate()-clhs.getRate();
        }
        // Parsing makes the ids compare as numbers. For tId 12 and 9 it returns 3, so 9 sorts
        // first, whereas string order would put 12 first. A non-numeric tId throws
        // NumberFormatException.
        return Integer.parseInt(clhs.gettId())-Integer.parseInt(crhs.gettId());
    }
}
