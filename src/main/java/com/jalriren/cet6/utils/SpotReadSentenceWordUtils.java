/*
 * Wraps a list of word sentence items with the selected page and returns, as new HashSets of list
 * indexes, the submitted items answered right (getTrues) or wrong (getFalses). A null list gives
 * empty sets. SpotReadSentenceUtil uses this type for both its word and En holders.
 */
package com.jalriren.cet6.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpotReadSentenceWordUtils {

    private int selectPage;

    private List<SpotReadSentenceWordUtil> spotReadSentenceWordUtils;

    public int getSelectPage() {
        return selectPage;
    }

    public void setSelectPage(int selectPage) {
        this.selectPage = selectPage;
    }

    public List<SpotReadSentenceWordUtil> getSpotReadSentenceWordUtils() {
        return spotReadSentenceWordUtils;
    }

    public void setSpotReadSentenceWordUtils(List<SpotReadSentenceWordUtil> spotReadSentenceWordUtils) {
        this.spotReadSentenceWordUtils = spotReadSentenceWordUtils;
    }

    public Set<Integer> getTrues() {
        Set<Integer> isTrues = new HashSet<>();
        if (spotReadSentenceWordUtils != null) {
            for (int i = 0; i < spotReadSentenceWordUtils.size(); i++) {
                SpotReadSentenceWordUtil s = spotReadSentenceWordUtils.get(i);
                // E.g. with three items where only index 1 is submitted and right, the result is
                // {1}; an unsubmitted item is skipped whatever isRight holds.
                if (s.isSubmit() && s.isRight()) {
                    isTrues.add(i);
                }
            }
        }
        return isTrues;
    }

    public Set<Integer> getFalses() {
        Set<Integer> isTrues = new HashSet<>();
        if (spotReadSentenceWordUtils != null) {
            for (int i = 0; i < spotReadSentenceWordUtils.size(); i++) {
                SpotReadSentenceWordUtil s = spotReadSentenceWordUtils.get(i);
                if (s.isSubmit() && !s.isRight()) {
                    isTrues.add(i);
                }
            }
        }
        return isTrues;
    }
}
