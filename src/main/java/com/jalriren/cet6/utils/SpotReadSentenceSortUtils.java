/*
 * Wraps the list of sort sentence items with the selected page and reports the indexes of
 * submitted items that were answered right (getTrues) or wrong (getFalses). Each call builds a new
 * HashSet of list indexes. A null list gives an empty set, and unsubmitted items appear in neither
 * set.
 */
package com.jalriren.cet6.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpotReadSentenceSortUtils {

    private int selectPager;

    private List<SpotReadSentenceSortUtil> spotReadSentenceSortUtils;

    public int getSelectPager() {
        return selectPager;
    }

    public void setSelectPager(int selectPager) {
        this.selectPager = selectPager;
    }

    public List<SpotReadSentenceSortUtil> getSpotReadSentenceSortUtils() {
        return spotReadSentenceSortUtils;
    }

    public void setSpotReadSentenceSortUtils(List<SpotReadSentenceSortUtil> spotReadSentenceSortUtils) {
        this.spotReadSentenceSortUtils = spotReadSentenceSortUtils;
    }

    public Set<Integer> getTrues() {
        Set<Integer> isTrues = new HashSet<>();
        if (spotReadSentenceSortUtils != null) {
            for (int i = 0; i < spotReadSentenceSortUtils.size(); i++) {
                SpotReadSentenceSortUtil s = spotReadSentenceSortUtils.get(i);
                // i is the position in the list; e.g. items [submitted and right, unsubmitted,
                // submitted and right] give {0, 2}.
                if (s.isSubmit() && s.isRight()) {
                    isTrues.add(i);
                }
            }
        }
        return isTrues;
    }

    public Set<Integer> getFalses() {
        Set<Integer> isTrues = new HashSet<>();
        if (spotReadSentenceSortUtils != null) {
            for (int i = 0; i < spotReadSentenceSortUtils.size(); i++) {
                SpotReadSentenceSortUtil s = spotReadSentenceSortUtils.get(i);
                // The correctness test is negated, so together with getTrues this splits the
                // submitted items into two disjoint sets.
                if (s.isSubmit() && !s.isRight()) {
                    isTrues.add(i);
                }
            }
        }
        return isTrues;
    }
}
