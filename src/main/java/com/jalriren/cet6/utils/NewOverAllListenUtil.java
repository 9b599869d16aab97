/*
 * Holds the listening stage's state as per-word lists indexed by word position, plus the group
 * selection map and the current parent index. NewOverAllConfig.initNewOverAllListenUtil fills
 * every list with one entry per word. The setters keep the given references and the getters return
 * them, so a change made through a returned list is seen by every holder.
 */
package com.jalriren.cet6.utils;

import java.util.List;
import java.util.Map;

public class NewOverAllListenUtil {
    //孩子选中第几项
    private Map<Integer, Integer> childSelectGroupPosition;
    private List<List<String>> wordChips;//原始组合数据
    private List<List<String>> copyWordChips;//拷贝一份用于显示用户的答案
    private List<List<List<String>>> wordOptionLists2;//存储组合算法随机值
    private List<Boolean> isSure;//是否点过确认按钮
    private List<Boolean> isShowPrompts;//显示提示的状态
    /**
     * One chip index per word: 0 in slow mode, or in fast mode the first chip that
     * Utils.checkVowel accepts.
     */
    private List<Integer> clipPositions;//裁剪副本中哪个元音
    /**
     * One entry per word, starting at -1.0 rather than 0.
     */
    private List<Double> scores;
    private int groupPosition;//父亲列表第几项


    public Map<Integer, Integer> getChildSelectGroupPosition() {
        return childSelectGroupPosition;
    }

    public void setChildSelectGroupPosition(Map<Integer, Integer> childSelectGroupPosition) {
        this.childSelectGroupPosition = childSelectGroupPosition;
    }


    public List<List<String>> getWordChips() {
        return wordChips;
    }

    public void setWordChips(List<List<String>> wordChips) {
        this.wordChips = wordChips;
    }

    public List<List<String>> getCopyWordChips() {
        return copyWordChips;
    }

    public void setCopyWordChips(List<List<String>> copyWordChips) {
        this.copyWordChips = copyWordChips;
    }


    public List<List<List<String>>> getWordOptionLists2() {
        return wordOptionLists2;
    }

    public void setWordOptionLists2(List<List<List<String>>> wordOptionLists2) {
        this.wordOptionLists2 = wordOptionLists2;
    }

    public List<Boolean> getIsSure() {
        return isSure;
    }

    public void setIsSure(List<Boolean> isSure) {
        this.isSure = isSure;
    }

    public List<Boolean> getIsShowPrompts() {
        return isShowPrompts;
    }

    public void setIsShowPrompts(List<Boolean> isShowPrompts) {
        this.isShowPrompts = isShowPrompts;
    }

    public List<Integer> getClipPositions() {
        return clipPositions;
    }

    public void setClipPositions(List<Integer> clipPositions) {
        this.clipPositions = clipPositions;
    }

    public List<Double> getScores() {
        return scores;
    }

    public void setScores(List<Double> scores) {
        this.scores = scores;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }
}
