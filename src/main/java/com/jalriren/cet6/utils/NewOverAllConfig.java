/*
 * Static factories that build the starting state objects for the read, listen and word-matching
 * stages. Each factory allocates its lists and fills one entry per word with a starting value. It
 * builds a map that sets every group index from 0 to groupPositionCount - 1 to 0, then stores
 * everything in a new holder. The matching factory pads a word pool smaller than four with three
 * fixed words. For each word it draws three distinct distractors through repetitiveExclusion and
 * shuffles them in with the correct answer.
 */
package com.jalriren.cet6.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewOverAllConfig {

    /**
     * A groupPositionCount of 0 or less leaves the map empty; the other two factories build their
     * map the same way.
     */
    public static NewOverAllReadUtil initNewOverAllReadUtil(int groupPositionCount) {
        NewOverAllReadUtil newOverAllReadUtil = new NewOverAllReadUtil();
        Map<Integer, Integer> childSelectGroupPosition = new HashMap<>();
        for (int i = 0; i < groupPositionCount; i++) {
            childSelectGroupPosition.put(i, 0);
        }
        newOverAllReadUtil.setChildSelectGroupPosition(childSelectGroupPosition);
        return newOverAllReadUtil;
    }

    public static NewOverAllListenUtil initNewOverAllListenUtil(List<WordUtil> mWordUtils, int groupPositionCount, Context mContext) {
        NewOverAllListenUtil newOverAllListenUtil = new NewOverAllListenUtil();
        List<List<String>> wordChips = new ArrayList<>();
        List<List<String>> copyWordChips = new ArrayList<>();
        List<List<List<String>>> wordOptionLists2 = new ArrayList<>();
        List<Boolean> isSure = new ArrayList<>();
        List<Boolean> isShowPrompts = new ArrayList<>();
        List<Integer> clipPositions = new ArrayList<>();
        List<Double> scores = new ArrayList<>();
        boolean isRapidlyListen = Utils.getRapidlyListen(mContext);//设置的是快速还是慢速
        //初始化数据方法
        Utils.initData(mWordUtils, wordChips, copyWordChips, wordOptionLists2);
        for (int i = 0; i < mWordUtils.size(); i++) {
            // Every per-word list here gets exactly one entry per word, so all of them stay
            // index-aligned with mWordUtils; scores start at -1.0, not 0.
            isShowPrompts.add(false);
            isSure.add(false);//第i个题的点击确认的状态
            scores.add(-1.0);
            // In fast mode the clip position is the first chip index that Utils.checkVowel
            // accepts. If no chip passes, the word clips from the first chip, so clipPositions
            // keeps one entry per word.
            if (isRapidlyListen) {
                int clipPosition = 0;
                for (int j = 0; j < wordChips.get(i).size(); j++) {
                    if (Utils.checkVowel(wordChips.get(i).get(j), j)) {
                        clipPosition = j;
                        break;
                    }
                }
                clipPositions.add(clipPosition);
            } else {
                clipPositions.add(0);
            }
        }
        Map<Integer, Integer> childSelectGroupPosition = new HashMap<>();
        for (int i = 0; i < groupPositionCount; i++) {
            childSelectGroupPosition.put(i, 0);
        }
        newOverAllListenUtil.setChildSelectGroupPosition(childSelectGroupPosition);
        newOverAllListenUtil.setClipPositions(clipPositions);
        newOverAllListenUtil.setCopyWordChips(copyWordChips);
        newOverAllListenUtil.setIsShowPrompts(isShowPrompts);
        newOverAllListenUtil.setIsSure(isSure);
        newOverAllListenUtil.setWordChips(wordChips);
        newOverAllListenUtil.setWordOptionLists2(wordOptionLists2);
        newOverAllListenUtil.setScores(scores);
        return newOverAllListenUtil;
    }

    /**
     * Builds one question per word in mWordUtils. Distractors come from mAllWordsList when it is
     * given, and otherwise from mWordUtils itself.
     */
    public static EnChMateUtil initEnChMateUtil(List<WordUtil> mWordUtils, int mEnChMateViewType, int groupPositionCount, List<WordUtil> mAllWordsList) {
        EnChMateUtil enChMateUtil = new EnChMateUtil();
        Set<Integer> optionIndex = new HashSet<>();//嵌套法存储算法索引随机值
        List<List<String>> options = new ArrayList<>();
        List<Integer> my_answers = new ArrayList<>();
        List<Boolean> is_answer_shows = new ArrayList<>();
        List<Double> scores = new ArrayList<>();
        List<WordUtil> newPressGsons ;
        if (mAllWordsList != null) {
            // Three fixed words are appended to the caller's own mAllWordsList, so they remain in
            // it after this call.
            if (mAllWordsList.size() < 4) {
                WordUtil wordUtil = new WordUtil();
                wordUtil.setWordName("is");
                wordUtil.setWordTranslate("是");
                wordUtil.setWordPhonogram("[iz]");
                WordUtil wordUtil2 = new WordUtil();
                wordUtil2.setWordName("he");
                wordUtil2.setWordTranslate("他");
                wordUtil2.setWordPhonogram("[hi:]");
                WordUtil wordUtil3 = new WordUtil();
                wordUtil3.setWordName("ok");
                wordUtil3.setWordTranslate("好的");
                wordUtil3.setWordPhonogram("[.əu'kei]");
                mAllWordsList.add(wordUtil);
                mAllWordsList.add(wordUtil2);
                mAllWordsList.add(wordUtil3);
            }
            newPressGsons = mAllWordsList;
        } else {
            // With no all-words list, a list of four or more words is used as is. A shorter one is
            // copied before padding, so the caller's mWordUtils is unchanged; for example, two
            // words give a pool of five.
            if (mWordUtils == null || mWordUtils.size() >= 4) {
                newPressGsons = mWordUtils;
            } else {
                newPressGsons = new ArrayList<>();
                newPressGsons.addAll(mWordUtils);
                WordUtil wordUtil = new WordUtil();
                wordUtil.setWordName("is");
                wordUtil.setWordTranslate("是");
                wordUtil.setWordPhonogram("[iz]");
                WordUtil wordUtil2 = new WordUtil();
                wordUtil2.setWordName("he");
                wordUtil2.setWordTranslate("他");
                wordUtil2.setWordPhonogram("[hi:]");
                WordUtil wordUtil3 = new WordUtil();
                wordUtil3.setWordName("ok");
                wordUtil3.setWordTranslate("好的");
                wordUtil3.setWordPhonogram("[.əu'kei]");
                newPressGsons.add(wordUtil);
                newPressGsons.add(wordUtil2);
                newPressGsons.add(wordUtil3);
            }
        }
        // optionIndex holds the pool indices already used for the current word and is cleared
        // after each word, so one pool word can appear in many questions but only once per
        // question.
        for (int i = 0; i < mWordUtils.size(); i++) {
            List<String> option = new ArrayList<>();
            // This index blocks reuse of that pool position. It is only added when that pool
            // position holds the current word; the name check in repetitiveExclusion covers the
            // other cases.
            if (i < newPressGsons.size() && newPressGsons.get(i) == mWordUtils.get(i)) {
                optionIndex.add(i);
            }
            if (mEnChMateViewType == 3) {  //单词--英文，选中文翻译
                option.add(mWordUtils.get(i).getWordTranslate());//获取正确答案
            } else if (mEnChMateViewType == 4) { //单词--中文，选英文
                option.add(mWordUtils.get(i).getWordName() + " " + mWordUtils.get(i).getWordPhonogram());
            }
            //随机生成三个不同的索引
            for (int tree = 0; tree < 3; tree++) {
                repetitiveExclusion(option, newPressGsons, mEnChMateViewType, optionIndex, mWordUtils.get(i));
            }
            // The shuffle puts the correct answer in a random slot, and its position is not
            // recorded here.
            Collections.shuffle(option);
            options.add(option);
            optionIndex.clear();
            my_answers.add(-1);
            is_answer_shows.add(false);
            scores.add(-1.0);
        }
        Map<Integer, Integer> childSelectGroupPosition = new HashMap<>();
        for (int i = 0; i < groupPositionCount; i++) {
            childSelectGroupPosition.put(i, 0);
        }
        enChMateUtil.setChildSelectGroupPosition(childSelectGroupPosition);
        enChMateUtil.setIsAnswerShow(is_answer_shows);
        enChMateUtil.setMyAnswers(my_answers);
        enChMateUtil.setOptions(options);
        enChMateUtil.setScores(scores);
        return enChMateUtil;
    }

    /**
     * Picks a random pool index and adds that word as an option. Otherwise it calls itself again
     * until it finds an index that is not in optionIndex and whose word name differs from the
     * current word's. Set.add returns false for an index already present, so one call both tests
     * and records the index. The current word's name must not be null, since equals is called on
     * it.
     */
    private static void repetitiveExclusion(List<String> option, List<WordUtil> newPressGsons,
                                            int type, Set<Integer> optionIndex, WordUtil wordUtil) {
        //随机生成一个索引
        int randomIndex = (int) (Math.random() * newPressGsons.size());
        String ABCStr = wordUtil.getWordName();
        String ABCStr2 = newPressGsons.get(randomIndex).getWordName();
        //判断生成的随机值是否正确以及是否重复
        if (!ABCStr.equals(ABCStr2) && optionIndex.add(randomIndex)) {
            if (type == 3) { //单词--英文，选中文翻译
                option.add(newPressGsons.get(randomIndex).getWordTranslate());
            } else if (type == 4) { //单词--中文，选英文
                option.add(newPressGsons.get(randomIndex).getWordName() + " " + newPressGsons.get(randomIndex).getWordPhonogram());
            }
        } else {
            repetitiveExclusion(option, newPressGsons, type, optionIndex, wordUtil);
        }
    }

}
