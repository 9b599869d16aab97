/*
 * Wraps the list of cloze sentence items with the selected page and reports which list indexes
 * were answered right or wrong. Both queries call Utils.getSpotReadClozeSpeed to decide which of
 * the three answer states in each item to test, and they collect indexes into a new HashSet. A
 * null list gives an empty set, and an item not yet submitted in the chosen state appears in
 * neither set.
 */
package com.jalriren.cet6.utils;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpotReadSentenceClozeUtils {

    private int selectPager;

    private List<SpotReadSentenceClozeUtil> spotReadSentenceClozeUtilList;

    public int getSelectPager() {
        return selectPager;
    }

    public void setSelectPager(int selectPager) {
        this.selectPager = selectPager;
    }

    public List<SpotReadSentenceClozeUtil> getSpotReadSentenceClozeUtilList() {
        return spotReadSentenceClozeUtilList;
    }

    public void setSpotReadSentenceClozeUtilList(List<SpotReadSentenceClozeUtil> spotReadSentenceClozeUtilList) {
        this.spotReadSentenceClozeUtilList = spotReadSentenceClozeUtilList;
    }

    public Set<Integer> getTrues(Context context) {
        Set<Integer> isTrues = new HashSet<>();
        if (spotReadSentenceClozeUtilList != null) {
            for (int i = 0; i < spotReadSentenceClozeUtilList.size(); i++) {
                SpotReadSentenceClozeUtil s = spotReadSentenceClozeUtilList.get(i);
                // The setting is read again for every item. Speed 0 checks state two, 1 checks
                // state one and any other value checks state three; e.g. speed 2 with item 3
                // submitted and right in state three adds 3.
                if (Utils.getSpotReadClozeSpeed(context) == 0) {
                    if (s.isSubmit2() && s.isRight2()) {
                        isTrues.add(i);
                    }
                } else if (Utils.getSpotReadClozeSpeed(context) == 1) {
                    if (s.isSubmit() && s.isRight()) {
                        isTrues.add(i);
                    }
                } else {
                    if (s.isSubmit3() && s.isRight3()) {
                        isTrues.add(i);
                    }
                }
            }
        }
        return isTrues;
    }

    public Set<Integer> getFalses(Context context) {
        // Uses the same branching as getTrues with the correctness test inverted, so for an
        // unchanged speed setting the two sets never share an index.
        Set<Integer> isTrues = new HashSet<>();
        if (spotReadSentenceClozeUtilList != null) {
            for (int i = 0; i < spotReadSentenceClozeUtilList.size(); i++) {
                SpotReadSentenceClozeUtil s = spotReadSentenceClozeUtilList.get(i);
                if (Utils.getSpotReadClozeSpeed(context) == 0) {
                    if (s.isSubmit2() && !s.isRight2()) {
                        isTrues.add(i);
                    }
                } else if (Utils.getSpotReadClozeSpeed(context) == 1) {
                    if (s.isSubmit() && !s.isRight()) {
                        isTrues.add(i);
                    }
                } else {
                    if (s.isSubmit3() && !s.isRight3()) {
                        isTrues.add(i);
                    }
                }
            }
        }
        return isTrues;
    }
}
