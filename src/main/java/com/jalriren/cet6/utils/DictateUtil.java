/*
 * Holds one dictation article's two SentenceOverallSortUtil records, one for random-order and one
 * for in-order dictation, behind plain getters and setters; both stay null until set.
 */
package com.jalriren.cet6.utils;

//保存用户每篇听写里随机听写和顺序听写的信息
public class DictateUtil {
    private SentenceOverallSortUtil randomDictate;
    private SentenceOverallSortUtil orderDictate;

    public SentenceOverallSortUtil getRandomDictate() {
        return randomDictate;
    }

    public void setRandomDictate(SentenceOverallSortUtil randomDictate) {
        this.randomDictate = randomDictate;
    }

    public SentenceOverallSortUtil getOrderDictate() {
        return orderDictate;
    }

    public void setOrderDictate(SentenceOverallSortUtil orderDictate) {
        this.orderDictate = orderDictate;
    }

}
