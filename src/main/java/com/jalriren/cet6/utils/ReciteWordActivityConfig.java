/*
 * Builds the per-mode state objects for a word-recitation screen from a list of WordUtil items,
 * and keeps a stored list of wrongly answered words. initReciteWordUtil splits the words into
 * pages of five. initDictationUtil sets up per-word result lists. The public
 * initDictationEnChMateUtil first matches each word to a question entity by name, then hands the
 * matches to the private overload, which builds options, correct indexes and short ids.
 * getErrorDictationEnChMateWordUtil and addOrRemoveWordUtil read and rewrite a JSON list kept
 * through SharedPreferencesUtil under type, uId and mId. getAnswer and repetitiveExclusion build
 * and check option lists for ids 3 and 4.
 */
package com.jalriren.cet6.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jalriren.cet6.entity.EnCnQuestionEntity;
import com.jalriren.cet6.entity.WordQuestionEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReciteWordActivityConfig {

    /**
     * Gives each page index from 0 to pageNum-1 a starting value of 0 in selectPosition, so
     * lookups by page index find an entry.
     */
    public static ReciteWordUtil initReciteWordUtil(List<WordUtil> wordUtils) {
        ReciteWordUtil reciteWordUtil = new ReciteWordUtil();
        Map<Integer, Integer> selectPosition = new HashMap<>();
        // The page count is the ceiling of size over five. For example, 12 words give 12 % 5 = 2,
        // so 12 / 5 + 1 = 3 pages, while 10 words give exactly 2. A null list gives 0 pages and an
        // empty map.
        int pageNUm = wordUtils != null ? wordUtils.size() % 5 == 0 ? wordUtils.size() / 5 : wordUtils.size() / 5 + 1 : 0;
        reciteWordUtil.setPageNum(pageNUm);
        //初始化点击地下步数
        for (int i = 0; i < pageNUm; i++) {
            selectPosition.put(i, 0);
        }
        reciteWordUtil.setSelectPosition(selectPosition);
        return reciteWordUtil;
    }

    /**
     * Expects a non-null list, because the loop below walks it. The three empty chip and option
     * lists are passed to Utils.initData and then stored on the result as they are.
     */
    public static DictationUtil initDictationUtil(List<WordUtil> wordUtils) {
        DictationUtil dictationUtil = new DictationUtil();
        List<List<String>> wordChips = new ArrayList<>();
        List<List<String>> copyWordChips = new ArrayList<>();
        List<List<List<String>>> wordOptionLists2 = new ArrayList<>();
        List<Boolean> isTrue = new ArrayList<>();
        Set<Integer> trueAnswer = new HashSet<>();
        Set<Integer> errorAnswer = new HashSet<>();
        List<Double> score = new ArrayList<>();
        /**
         * 初始化原始材料
         */
        Utils.initData(wordUtils, wordChips, copyWordChips, wordOptionLists2);
        for (WordUtil wordUtil : wordUtils) {
            // One false flag and one -1.0 score per word, so isTrue and score run index for index
            // with wordUtils. The answer sets start empty and the position starts at 0.
            isTrue.add(false);
            score.add(-1.0);
        }
        dictationUtil.setSelectPosition(0);
        dictationUtil.setCopyWordChips(copyWordChips);
        dictationUtil.setWordOptionLists2(wordOptionLists2);
        dictationUtil.setIsTrue(isTrue);
        dictationUtil.setWordChips(wordChips);
        dictationUtil.setTrueAnswer(trueAnswer);
        dictationUtil.setErrorAnswer(errorAnswer);
        dictationUtil.setScore(score);
        return dictationUtil;
    }

    /**
     * For each entity, the answer starts at -1 and becomes the position of the option whose first
     * element equals e.word. If several options match, the last one wins, and if none match it
     * stays -1. The answers, scores, myAnswers, isAnswerShow, tids and options lists all share the
     * entity's index.
     */
    private static DictationEnChMateUtil initDictationEnChMateUtil(List<EnCnQuestionEntity> enCnQuestionEntities, int questionType) {
        DictationEnChMateUtil dictationEnChMateUtil = new DictationEnChMateUtil();
        List<Integer> answers = new ArrayList<>();
        List<Double> score = new ArrayList<>();
        List<List<String>> options = new ArrayList<>();
        List<Integer> myAnswers = new ArrayList<>();
        List<Boolean> isAnswerShow = new ArrayList<>();
        List<String> tids = new ArrayList<>();
        Set<Integer> trueAnswer = new HashSet<>();
        Set<Integer> errorAnswer = new HashSet<>();
        int index = 0;
        for (EnCnQuestionEntity e : enCnQuestionEntities) {
            score.add(-1.0);
            myAnswers.add(-1);
            isAnswerShow.add(false);
            // Keeps the last three characters of qid. For example, "q12045" gives "045". A qid
            // shorter than three characters throws StringIndexOutOfBoundsException.
            tids.add(e.qid.substring(e.qid.length() - 3, e.qid.length()));
            List<String> opt = new ArrayList<>();
            int answer = 0;
            answers.add(-1);
            for (List<String> o : e.opt) {
                // With type 3 the option text is element 2 alone. Otherwise it is element 0, a
                // space, then element 1. For example, ["w","p","t"] gives "t" or "w p".
                if (questionType == 3) {
                    opt.add(o.get(2));
                } else {
                    opt.add(o.get(0) + " " + o.get(1));
                }
                if (o.get(0).equals(e.word)) {
                    answers.set(index, answer);
                }
                answer++;
            }
            options.add(opt);
            index++;
        }
        dictationEnChMateUtil.setSelectPosition(0);
        dictationEnChMateUtil.setAnswers(answers);
        dictationEnChMateUtil.setIsAnswerShow(isAnswerShow);
        dictationEnChMateUtil.setMyAnswers(myAnswers);
        dictationEnChMateUtil.setOptions(options);
        dictationEnChMateUtil.setErrorAnswer(errorAnswer);
        dictationEnChMateUtil.setTrueAnswer(trueAnswer);
        dictationEnChMateUtil.setScore(score);
        dictationEnChMateUtil.settId(tids);
        return dictationEnChMateUtil;
    }

    /**
     * Returns null if either list is null. For each word, it takes the first EnCnQuestionEntity,
     * across groups in list order, whose word equals getWordName(). Words with no match are
     * dropped, so the result can hold fewer items than wordUtils. The id becomes the questionType
     * that picks the option text format.
     */
    public static DictationEnChMateUtil initDictationEnChMateUtil(List<WordUtil> wordUtils, int id, List<WordQuestionEntity> wordQuestionEntities) {
        if (wordUtils == null || wordQuestionEntities == null) {
            return null;
        }
        List<EnCnQuestionEntity> enCnQuestionEntities = new ArrayList<>();
        for (WordUtil wordUtil : wordUtils) {
            EnCnQuestionEntity entity = null;
            boolean isHave = false;
            for (WordQuestionEntity wordQuestionEntity : wordQuestionEntities) {
                for (EnCnQuestionEntity enCnQuestionEntity : wordQuestionEntity.list) {
                    if (wordUtil.getWordName().equals(enCnQuestionEntity.word)) {
                        entity = enCnQuestionEntity;
                        isHave = true;
                        break;
                    }
                }
                // The inner break only leaves the entity loop, and this second break stops the
                // group loop, so the first match found is the one kept.
                if (isHave) {
                    break;
                }
            }
            if (entity != null) {
                enCnQuestionEntities.add(entity);
            }
        }
        return initDictationEnChMateUtil(enCnQuestionEntities, id);
    }

    /**
     * Returns null both when nothing usable is stored and when the JSON parses to null or an empty
     * list. Callers therefore see a list only when it has at least one word.
     */
    public static List<WordUtil> getErrorDictationEnChMateWordUtil(Context context, String type, String uId, String mId) {
        String json = SharedPreferencesUtil.getQuestionError(context, type, uId, mId);
        List<WordUtil> wordUtils = null;
        if (!TextUtils.isEmpty(json)) {
            wordUtils = GsonUtils.stringToListBean(json, WordUtil.class);
            if (wordUtils == null || !(wordUtils.size() > 0)) {
                wordUtils = null;
            }
        }
        return wordUtils;
    }

    //错误的添加或者删除
    public static void addOrRemoveWordUtil(Context context, String type, String uId, String mId, WordUtil wordUtil, boolean isAdd) {
        // Read-modify-write of the stored list, matched by getWordName(). Adding skips the write
        // when the name is already present. Removing drops only the first match and writes back
        // even when nothing matched.
        List<WordUtil> wordUtils = getErrorDictationEnChMateWordUtil(context, type, uId, mId);
        if (wordUtils == null) {
            wordUtils = new ArrayList<>();
        }
        if (isAdd) {
            for (WordUtil w : wordUtils) {
                if (w.getWordName().equals(wordUtil.getWordName())) {
                    return;
                }
            }
            wordUtils.add(wordUtil);
            SharedPreferencesUtil.setQuestionError(context, type, wordUtils, uId, mId);
        } else {
            for (int i = 0; i < wordUtils.size(); i++) {
                if (wordUtil.getWordName().equals(wordUtils.get(i).getWordName())) {
                    wordUtils.remove(i);
                    break;
                }
            }
            SharedPreferencesUtil.setQuestionError(context, type, wordUtils, uId, mId);
        }
    }

    /**
     * Returns the first index that matches, or -1. With id 3 an option must equal the translation
     * exactly. With id 4 the text " " plus the phonogram is removed before comparing to the name,
     * so "go /p/" with phonogram "/p/" becomes "go". Any other id gives -1.
     */
    private static int getAnswer(List<String> option, WordUtil wordUtil, int id) {
        for (int i = 0; i < option.size(); i++) {
            if (id == 3) {
                if (option.get(i).equals(wordUtil.getWordTranslate())) {
                    return i;
                }
            } else if (id == 4) {
                String op = option.get(i).replace(" " + wordUtil.getWordPhonogram(), "");
                String wo = wordUtil.getWordName();
                if (op.equals(wo)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Draws a random index and accepts it only if it was not drawn before and the candidate
     * differs from wordUtil. The name is compared with spaces removed and case ignored, and the
     * translation is compared trimmed. Otherwise it recurses. A drawn index stays in optionIndex
     * even when rejected, so it is not accepted later. An empty randomWordUtils throws on get(0),
     * and with no acceptable candidate left the recursion continues until the stack runs out.
     */
    private static void repetitiveExclusion(List<String> option, List<WordUtil> randomWordUtils, Set<Integer> optionIndex, int id, WordUtil wordUtil) {
        int index = (int) (Math.random() * randomWordUtils.size());
        if (optionIndex.add(index) && !wordUtil.getWordName().replace(" ", "").toLowerCase().equals(randomWordUtils.get(index).getWordName().replace(" ", "").toLowerCase()) && !wordUtil.getWordTranslate().trim().equals(randomWordUtils.get(index).getWordTranslate().trim())) {
            // Id 3 adds the translation, and id 4 adds "name phonogram" in the format getAnswer
            // strips. Any other id accepts the index but adds nothing.
            if (id == 3) {
                option.add(randomWordUtils.get(index).getWordTranslate());
            } else if (id == 4) {
                option.add(randomWordUtils.get(index).getWordName() + " " + randomWordUtils.get(index).getWordPhonogram());
            }
        } else {
            repetitiveExclusion(option, randomWordUtils, optionIndex, id, wordUtil);
        }
    }
}
