/*
 * Builds, checks and saves exercise state for listening practice on lyric-timed (LRC) audio. Most
 * exercise kinds get three routines: a builder that pairs empty correct/wrong index sets with
 * questions parsed by LrcParser, a loader that reads saved wrong questions as JSON through
 * SharedPreferencesUtil and GsonUtils, and an add/remove routine that loads that record, edits it,
 * and writes it back. Every stored record is keyed by a source string, a token and a musicId, so
 * the same three values must be passed to the loader and to the add/remove call. The remaining
 * routines fill in tIds from list positions, compare and tally answers, classify a MusicBean's
 * content into a type code, and look up explanation titles.
 */
package com.jalriren.cet6.utils;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.entity.CantoQuestionEntity;
import com.jalriren.cet6.entity.QuestionFillEntity;
import com.jalriren.cet6.entity.RecommendQuestionEntity;
import com.jalriren.cet6.entity.SentenceWordQuestionEntity;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

//保存用户做题记录
public class SentenceDataHelperUtil {

    //获取句子结构
    public static Object getSentenceObject(int type, int position, SentenceOverallUtil overallWordUtil) {
        // Type 0 reads from the word container and type 1 from the translate container; any other
        // type leaves the result null. The position goes straight to List.get, so an out-of-range
        // value throws IndexOutOfBoundsException rather than returning null.
        Object object = null;
        switch (type) {
            case 0:
                object = overallWordUtil.getWordSentenceOverallWordUtil().getSentenceQuestionUtils().get(position);
                break;
            case 1:
                object = overallWordUtil.getTranslateSentenceOverallWordUtil().getSentenceQuestionUtils().get(position);
                break;
        }
        return object;
    }

    //检测新接口是否有推荐
    public static boolean checkRecommendData(Context context, String[] unitPartIds, String[] questionTypeIds, String token, String musicId) {
        // questionTypeIds is read with the same index as unitPartIds, so it must be at least as
        // long. The loop stops at the first pair whose stored recommend URL is non-empty. An empty
        // unitPartIds array gives false.
        boolean isOk = false;
        for (int i = 0; i < unitPartIds.length; i++) {
            String recommendUrl = SharedPreferencesUtil.getRecommendUtil(context, unitPartIds[i], questionTypeIds[i], token, musicId);
            if (!TextUtils.isEmpty(recommendUrl)) {
                isOk = true;
                break;
            }
        }
        return isOk;
    }

    //听译单词处理
    public static SentenceOverallWordUtil getWordSentenceOverallWordUtil(LrcBean englishWordLrcBean, LrcBean translateWordLrcBean,
                                                                         List<SentenceWordQuestionEntity> entities) {
        // All four index sets are assigned before the questions, so initSentenceQuestions can
        // later clear and fill them without null checks.
        SentenceOverallWordUtil sentenceOverallWordUtil = new SentenceOverallWordUtil();
        //保存正确
        Set<Integer> trueAnswers = new ArraySet<>();
        sentenceOverallWordUtil.setTrueAnswer(trueAnswers);

        //保存错误答案
        Set<Integer> errorAnswers = new ArraySet<>();
        sentenceOverallWordUtil.setErrorAnswer(errorAnswers);

        //保存正确
        Set<Integer> trueAnswers2 = new ArraySet<>();
        sentenceOverallWordUtil.setTrueAnswer2(trueAnswers2);

        //保存错误答案
        Set<Integer> errorAnswers2 = new ArraySet<>();
        sentenceOverallWordUtil.setErrorAnswer2(errorAnswers2);

        // The question list comes from LrcParser, which combines the English and translation LRC
        // beans with the given entities.
        List<SentenceQuestionUtil> sentenceQuestionUtils = LrcParser.getSentenceQuestionUtils(englishWordLrcBean, translateWordLrcBean, entities);
        sentenceOverallWordUtil.setSentenceQuestionUtils(sentenceQuestionUtils);
        return sentenceOverallWordUtil;
    }

    //获取本地保存错题
    public static SentenceOverallWordUtil getErrorSentenceOverallWordUtil(Context context, String soure, String token, String musicId) {
        // Returns null in three cases: nothing is stored (null or empty string), the JSON parses
        // to null, or the parsed record has no questions. A caller can therefore treat any
        // non-null result as holding at least one saved wrong question.
        String problem = SharedPreferencesUtil.getQuestionError(context, soure, token, musicId);
        SentenceOverallWordUtil sentenceOverallWordUtil = null;
        if (TextUtils.isEmpty(problem)) {
        } else {
            sentenceOverallWordUtil = GsonUtils.stringToBean(problem, SentenceOverallWordUtil.class);
            if (sentenceOverallWordUtil == null || sentenceOverallWordUtil.getSentenceQuestionUtils().size() <= 0) {
                sentenceOverallWordUtil = null;
            }
        }
        return sentenceOverallWordUtil;
    }

    //添加清除本地保存错题
    public static void addOrRemoveErrorSentenceQuestionUtil(Context context, String soure, String token, SentenceQuestionUtil questionUtil,
                                                            boolean isError, String musicId) {
        // Read-modify-write on the record stored under (soure, token, musicId). Any other stored
        // kind under the same key would be overwritten by this type.
        String sentenceOverallWordUtilString = SharedPreferencesUtil.getQuestionError(context, soure, token, musicId);
        SentenceOverallWordUtil sentenceOverallWordUtil;
        // No stored record yet, so start from an empty container whose four sets and question list
        // are all ready for use.
        if (TextUtils.isEmpty(sentenceOverallWordUtilString)) {
            sentenceOverallWordUtil = new SentenceOverallWordUtil();
            //保存正确
            Set<Integer> trueAnswers = new ArraySet<>();
            sentenceOverallWordUtil.setTrueAnswer(trueAnswers);

            //保存错误答案
            Set<Integer> errorAnswers = new ArraySet<>();
            sentenceOverallWordUtil.setErrorAnswer(errorAnswers);

            //保存正确
            Set<Integer> trueAnswers2 = new ArraySet<>();
            sentenceOverallWordUtil.setTrueAnswer2(trueAnswers2);

            //保存错误答案
            Set<Integer> errorAnswers2 = new ArraySet<>();
            sentenceOverallWordUtil.setErrorAnswer2(errorAnswers2);

            List<SentenceQuestionUtil> sentenceQuestionUtils = new ArrayList<>();
            sentenceOverallWordUtil.setSentenceQuestionUtils(sentenceQuestionUtils);
        } else {
            // If the stored text does not parse, the result is null and the block below skips the
            // write entirely.
            sentenceOverallWordUtil = GsonUtils.stringToBean(sentenceOverallWordUtilString, SentenceOverallWordUtil.class);
        }
        if (sentenceOverallWordUtil != null) {
            if (isError) {
                // Duplicates are found by sentenceId with equals, so every stored and incoming
                // question needs a non-null sentenceId.
                boolean isHave = false;
                for (SentenceQuestionUtil sentenceQuestionUtil : sentenceOverallWordUtil.getSentenceQuestionUtils()) {
                    if (sentenceQuestionUtil.getSentenceId().equals(questionUtil.getSentenceId())) {
                        isHave = true;
                        break;
                    }
                }
                // If the sentence is already saved, the method returns before any write, so the
                // stored record stays byte-for-byte unchanged.
                if (!isHave) {
                    // Builds a new question rather than storing the caller's object. Content and
                    // timing fields are carried over, but both user-answer lists start empty, so a
                    // saved wrong question replays unanswered.
                    SentenceQuestionUtil util = new SentenceQuestionUtil();
                    util.setAnswers(questionUtil.getAnswers());
                    util.setCnContent(questionUtil.getCnContent());
                    util.setEnContent(questionUtil.getEnContent());
                    util.setEndTime(questionUtil.getEndTime());
                    util.setOptions(questionUtil.getOptions());
                    util.setRate(questionUtil.getRate());
                    util.setSentenceId(questionUtil.getSentenceId());
                    util.setStartTime(questionUtil.getStartTime());
                    util.settId(questionUtil.gettId());
                    util.setUserAnswers(new ArrayList<Integer>());
                    util.setUserAnswers2(new ArrayList<Integer>());
                    sentenceOverallWordUtil.getSentenceQuestionUtils().add(util);
                } else {
                    //已存在则不再保存
                    return;
                }
            } else {
                // Removes only the first entry with a matching sentenceId. If none matches, the
                // unchanged record is still written back.
                for (int i = 0; i < sentenceOverallWordUtil.getSentenceQuestionUtils().size(); i++) {
                    if (sentenceOverallWordUtil.getSentenceQuestionUtils().get(i).getSentenceId().equals(questionUtil.getSentenceId())) {
                        sentenceOverallWordUtil.getSentenceQuestionUtils().remove(i);
                        break;
                    }
                }
            }
            // Both the add path and the remove path reach this write; only the duplicate case in
            // the add path returned earlier.
            SharedPreferencesUtil.setQuestionError(context, soure, sentenceOverallWordUtil, token, musicId);
        }
    }

    /**
     * 初始化排序单词
     *
     * @param typeId       题目类型
     * @param musicId      音频id
     * @param lrcBean      lrc列表
     */
    public static SentenceOverallSortUtil getSentenceSortUtil(int typeId, String musicId, LrcBean lrcBean) {
        // The sort container holds four correct/wrong pairs. They match the four submit flags,
        // user-answer lists and select-option lists that each sort sentence carries, as the copy
        // helper below shows.
        SentenceOverallSortUtil sentenceOverallSortUtil = new SentenceOverallSortUtil();

        //保存正确
        Set<Integer> trueAnswers = new ArraySet<>();
        sentenceOverallSortUtil.setTrueAnswer(trueAnswers);
        //保存错误答案
        Set<Integer> errorAnswers = new ArraySet<>();
        sentenceOverallSortUtil.setErrorAnswer(errorAnswers);
        //保存正确2
        Set<Integer> trueAnswers2 = new ArraySet<>();
        sentenceOverallSortUtil.setTrueAnswer2(trueAnswers2);
        //保存错误2答案
        Set<Integer> errorAnswers2 = new ArraySet<>();
        sentenceOverallSortUtil.setErrorAnswer2(errorAnswers2);

        //保存正确
        Set<Integer> setTrueAnswer3 = new ArraySet<>();
        sentenceOverallSortUtil.setTrueAnswer3(setTrueAnswer3);
        //保存错误答案
        Set<Integer> setErrorAnswer3 = new ArraySet<>();
        sentenceOverallSortUtil.setErrorAnswer3(setErrorAnswer3);
        //保存正确
        Set<Integer> setTrueAnswer4 = new ArraySet<>();
        sentenceOverallSortUtil.setTrueAnswer4(setTrueAnswer4);
        //保存错误答案
        Set<Integer> setErrorAnswer4 = new ArraySet<>();
        sentenceOverallSortUtil.setErrorAnswer4(setErrorAnswer4);

        // LrcParser builds the sort sentences from the LRC bean, the question typeId and the
        // musicId.
        List<SentenceSortUtil> ssus = LrcParser.getSentenceSoreUtils(lrcBean, typeId, musicId);
        sentenceOverallSortUtil.setSentenceSortUtils(ssus);
        return sentenceOverallSortUtil;
    }

    //获取排序单词本地错题
    public static SentenceOverallSortUtil getSentenceSortUtil(Context context, String soure, String token, String musicId) {
        // Follows the same null rules as the other loaders: empty text, a failed parse, or an
        // empty sentence list all give null.
        String ssuGsonString = SharedPreferencesUtil.getQuestionError(context, soure, token, musicId);
        SentenceOverallSortUtil sentenceOverallSortUtil = null;
        if (TextUtils.isEmpty(ssuGsonString)) {
        } else {
            sentenceOverallSortUtil = GsonUtils.stringToBean(ssuGsonString, SentenceOverallSortUtil.class);
            if (sentenceOverallSortUtil == null || sentenceOverallSortUtil.getSentenceSortUtils().size() <= 0) {
                sentenceOverallSortUtil = null;
            }
        }
        return sentenceOverallSortUtil;
    }

    //初始化排序单词
    private static SentenceOverallSortUtil getSentenceOverallSortUtil() {
        // Gives the same eight empty sets as the public builder but an empty sentence list. It is
        // the starting record when nothing is stored yet.
        SentenceOverallSortUtil sentenceOverallSortUtil = new SentenceOverallSortUtil();
        //保存正确
        Set<Integer> trueAnswers = new ArraySet<>();
        sentenceOverallSortUtil.setTrueAnswer(trueAnswers);
        //保存错误答案
        Set<Integer> errorAnswers = new ArraySet<>();
        sentenceOverallSortUtil.setErrorAnswer(errorAnswers);
        //保存正确2
        Set<Integer> trueAnswers2 = new ArraySet<>();
        sentenceOverallSortUtil.setTrueAnswer2(trueAnswers2);
        //保存错误2答案
        Set<Integer> errorAnswers2 = new ArraySet<>();
        sentenceOverallSortUtil.setErrorAnswer2(errorAnswers2);

        //保存正确
        Set<Integer> setTrueAnswer3 = new ArraySet<>();
        sentenceOverallSortUtil.setTrueAnswer3(setTrueAnswer3);
        //保存错误答案
        Set<Integer> setErrorAnswer3 = new ArraySet<>();
        sentenceOverallSortUtil.setErrorAnswer3(setErrorAnswer3);
        //保存正确
        Set<Integer> setTrueAnswer4 = new ArraySet<>();
        sentenceOverallSortUtil.setTrueAnswer4(setTrueAnswer4);
        //保存错误答案
        Set<Integer> setErrorAnswer4 = new ArraySet<>();
        sentenceOverallSortUtil.setErrorAnswer4(setErrorAnswer4);
        sentenceOverallSortUtil.setSentenceSortUtils(new ArrayList<>());
        return sentenceOverallSortUtil;
    }

    //初始化排序句子
    private static SentenceSortUtil getSentenceSortUtil(SentenceSortUtil sentenceSortUtil) {
        // Copies identity, content, total, options and timing. All four submit flags are reset to
        // false and every user-answer and select-option list is replaced with a new empty list, so
        // the stored wrong sentence starts unattempted.
        SentenceSortUtil ssu = new SentenceSortUtil();
        ssu.setSentenceId(sentenceSortUtil.getSentenceId());
        ssu.setTotal(sentenceSortUtil.getTotal());
        ssu.setAnswers(sentenceSortUtil.getAnswers());
        ssu.setIsSubmit(false);
        ssu.setSubmit2(false);
        ssu.setSubmit3(false);
        ssu.setSubmit4(false);
        ssu.setOptions(sentenceSortUtil.getOptions());
        ssu.setUserAnswers(new ArrayList<>());
        ssu.setUserAnswers2(new ArrayList<>());
        ssu.setUserAnswers3(new ArrayList<>());
        ssu.setUserAnswers4(new ArrayList<>());
        ssu.setSelectOption(new ArrayList<>());
        ssu.setSelectOption2(new ArrayList<>());
        ssu.setSelectOption3(new ArrayList<>());
        ssu.setSelectOption4(new ArrayList<>());
        ssu.setStartTime(sentenceSortUtil.getStartTime());
        ssu.setEndTime(sentenceSortUtil.getEndTime());
        ssu.settId(sentenceSortUtil.gettId());
        return ssu;
    }

    //添加清除本地保存错题
    public static void addOrRemoveSentenceSortUtil(Context context, String soure, String token, String musicId, SentenceSortUtil sentenceSortUtil,
                                                   boolean isError) {
        // With a Context first, this call resolves to the loader overload, not the builder that
        // takes typeId. A null result means nothing usable is stored.
        SentenceOverallSortUtil sentenceOverallSortUtil = SentenceDataHelperUtil.getSentenceSortUtil(context, soure, token, musicId);
        if (sentenceOverallSortUtil == null) {
            // Without a stored record, an empty container is used so the add and remove paths
            // below can run the same way.
            sentenceOverallSortUtil = getSentenceOverallSortUtil();
        }

        if (isError) {
            // Match is by sentenceId. The record is written only when a new sentence is actually
            // appended.
            boolean isHave = false;
            for (SentenceSortUtil util : sentenceOverallSortUtil.getSentenceSortUtils()) {
                if (util.getSentenceId().equals(sentenceSortUtil.getSentenceId())) {
                    isHave = true;
                    break;
                }
            }
            if (!isHave) {
                sentenceOverallSortUtil.getSentenceSortUtils().add(getSentenceSortUtil(sentenceSortUtil));
                SharedPreferencesUtil.setQuestionError(context, soure, sentenceOverallSortUtil, token, musicId);
            }
        } else {
            // Removes the first matching sentenceId and then always writes, even if nothing
            // matched.
            for (int i = 0; i < sentenceOverallSortUtil.getSentenceSortUtils().size(); i++) {
                String sId = sentenceOverallSortUtil.getSentenceSortUtils().get(i).getSentenceId();
                if (sId.equals(sentenceSortUtil.getSentenceId())) {
                    sentenceOverallSortUtil.getSentenceSortUtils().remove(i);
                    break;
                }
            }
            SharedPreferencesUtil.setQuestionError(context, soure, sentenceOverallSortUtil, token, musicId);
        }
    }

    //获取本地保存错题
    public static DictateUtil getErrorDictateUtil(Context context, String token, String soure, String musicId) {
        // Note the parameter order here, token before soure, unlike the sentence-word methods.
        // This loader tests only for null, so an empty string still goes to GsonUtils. Validity is
        // judged from the random container alone: a missing random container or an empty random
        // list gives null.
        String problem = SharedPreferencesUtil.getQuestionError(context, soure, token, musicId);
        DictateUtil dictateUtil = null;
        if (problem == null) {
        } else {
            dictateUtil = GsonUtils.stringToBean(problem, DictateUtil.class);
            if (dictateUtil == null || dictateUtil.getRandomDictate() == null ||
                    dictateUtil.getRandomDictate().getSentenceSortUtils().size() <= 0) {
                dictateUtil = null;
            }
        }
        return dictateUtil;
    }

    //添加清除本地保存错题
    public static void addOrRemoveErrorDictateUtil(Context context, String token, String soure, String musicId, SentenceSortUtil sentenceSortUtil,
                                                   boolean isError) {
        // A dictation record holds two sort containers, order and random. A fresh record gets two
        // separate empty containers from the helper.
        DictateUtil dictateUtil = getErrorDictateUtil(context, token, soure, musicId);
        if (dictateUtil == null) {
            dictateUtil = new DictateUtil();
            dictateUtil.setOrderDictate(getSentenceOverallSortUtil());
            dictateUtil.setRandomDictate(getSentenceOverallSortUtil());
        }
        if (isError) {
            boolean isHave = false;
            // The duplicate check looks only at the random list; the order list is assumed to hold
            // the same sentences.
            for (SentenceSortUtil util : dictateUtil.getRandomDictate().getSentenceSortUtils()) {
                if (util.getSentenceId().equals(sentenceSortUtil.getSentenceId())) {
                    isHave = true;
                    break;
                }
            }
            if (!isHave) {
                // Each list gets its own copy from a separate helper call, and both are appended
                // together. This keeps the two lists the same length and index-aligned.
                dictateUtil.getRandomDictate().getSentenceSortUtils().add(getSentenceSortUtil(sentenceSortUtil));
                dictateUtil.getOrderDictate().getSentenceSortUtils().add(getSentenceSortUtil(sentenceSortUtil));
                SharedPreferencesUtil.setQuestionError(context, soure, dictateUtil, token, musicId);
            }
        } else {
            // The index is found in the order list and then removed from both lists. This depends
            // on the alignment kept by the add path.
            for (int i = 0; i < dictateUtil.getOrderDictate().getSentenceSortUtils().size(); i++) {
                String sId = dictateUtil.getOrderDictate().getSentenceSortUtils().get(i).getSentenceId();
                if (sId.equals(sentenceSortUtil.getSentenceId())) {
                    dictateUtil.getOrderDictate().getSentenceSortUtils().remove(i);
                    dictateUtil.getRandomDictate().getSentenceSortUtils().remove(i);
                    break;
                }
            }
            SharedPreferencesUtil.setQuestionError(context, soure, dictateUtil, token, musicId);
        }
    }

    //获取新接口推荐
    public static RecommendQuestionEntity getRecommendQuestionEntity(List<QuestionUtils> questionUtils) {
        // Four empty index sets are attached, then tIds are filled in on the caller's list in
        // place before that same list is stored in the entity.
        RecommendQuestionEntity recommendQuestionEntity = new RecommendQuestionEntity();
        //保存正确
        Set<Integer> trueUtils = new ArraySet<>();
        recommendQuestionEntity.setTrueAnswer(trueUtils);
        //保存错误答案
        Set<Integer> errorUtils = new ArraySet<>();
        recommendQuestionEntity.setErrorAnswer(errorUtils);

        //保存正确
        Set<Integer> trueUtils2 = new ArraySet<>();
        recommendQuestionEntity.setTrueAnswer2(trueUtils2);
        //保存错误答案
        Set<Integer> errorUtils2 = new ArraySet<>();
        recommendQuestionEntity.setErrorAnswer2(errorUtils2);
        initQuestionUtilTId(questionUtils);
        recommendQuestionEntity.setQuestionUtils(questionUtils);
        return recommendQuestionEntity;
    }

    //获取本地保存错题
    public static RecommendQuestionEntity getErrorRecommendQuestionEntity(Context context, String soure, String token, String musicId) {
        // Returns null when nothing is stored, when parsing fails, or when the question list is
        // empty.
        String questionUtilsString = SharedPreferencesUtil.getQuestionError(context, soure, token, musicId);
        RecommendQuestionEntity recommendQuestionEntity = null;
        if (TextUtils.isEmpty(questionUtilsString)) {
        } else {
            recommendQuestionEntity = GsonUtils.stringToBean(questionUtilsString, RecommendQuestionEntity.class);
            if (recommendQuestionEntity == null || recommendQuestionEntity.getQuestionUtils().size() <= 0) {
                recommendQuestionEntity = null;
            }
        }
        return recommendQuestionEntity;
    }

    //添加清除本地保存错题
    public static void addOrRemoveQuestionUtils(Context context, String soure, String token, QuestionUtils questionUtils, boolean isError, String musicId) {
        // Unlike the sentence-based methods, questions here are matched by title. Two questions
        // with equal titles count as one, and every title must be non-null.
        RecommendQuestionEntity recommendQuestionEntity = getErrorRecommendQuestionEntity(context, soure, token, musicId);
        if (recommendQuestionEntity == null) {
            recommendQuestionEntity = new RecommendQuestionEntity();
            //保存正确
            Set<Integer> trueUtils = new ArraySet<>();
            recommendQuestionEntity.setTrueAnswer(trueUtils);
            //保存错误答案
            Set<Integer> errorUtils = new ArraySet<>();
            recommendQuestionEntity.setErrorAnswer(errorUtils);

            //保存正确
            Set<Integer> trueUtils2 = new ArraySet<>();
            recommendQuestionEntity.setTrueAnswer2(trueUtils2);
            //保存错误答案
            Set<Integer> errorUtils2 = new ArraySet<>();
            recommendQuestionEntity.setErrorAnswer2(errorUtils2);
            recommendQuestionEntity.setQuestionUtils(new ArrayList<>());
        }
        if (isError) {
            boolean isHave = false;
            for (QuestionUtils utils : recommendQuestionEntity.getQuestionUtils()) {
                if (utils.getTitle().equals(questionUtils.getTitle())) {
                    isHave = true;
                    break;
                }
            }
            if (!isHave) {
                // Copies answer, option, times, tId, rate, parse and title. Both myAnswer fields
                // are set to -1 instead of carrying the user's choices.
                QuestionUtils questionUtil = new QuestionUtils();
                questionUtil.setAnswer(questionUtils.getAnswer());
                questionUtil.setOption(questionUtils.getOption());
                questionUtil.setTimes(questionUtils.getTimes());
                questionUtil.settId(questionUtils.gettId());
                questionUtil.setRate(questionUtils.getRate());
                questionUtil.setParse(questionUtils.getParse());
                questionUtil.setTitle(questionUtils.getTitle());
                questionUtil.setMyAnswer(-1);
                questionUtil.setMyAnswer2(-1);
                recommendQuestionEntity.getQuestionUtils().add(questionUtil);
                SharedPreferencesUtil.setQuestionError(context, soure, recommendQuestionEntity, token, musicId);
            }
        } else {
            // Removes the first entry with an equal title, then always writes the record back.
            for (int i = 0; i < recommendQuestionEntity.getQuestionUtils().size(); i++) {
                if (recommendQuestionEntity.getQuestionUtils().get(i).getTitle().equals(questionUtils.getTitle())) {
                    recommendQuestionEntity.getQuestionUtils().remove(i);
                    break;
                }
            }
            SharedPreferencesUtil.setQuestionError(context, soure, recommendQuestionEntity, token, musicId);
        }
    }

    //根据接口是否返回tid进行补充
    public static void initSentenceQuestionUtilTId(List<SentenceQuestionUtil> questionUtils) {
        // Only the first element's tId is checked. If it is non-empty, nothing is changed even
        // when later tIds are empty. Otherwise every element is overwritten with
        // Utils.getThreeDigits(i), so numbering follows list order from index 0. A null or empty
        // list is left alone.
        if (questionUtils != null && questionUtils.size() > 0) {
            if (TextUtils.isEmpty(questionUtils.get(0).gettId())) {
                for (int i = 0; i < questionUtils.size(); i++) {
                    questionUtils.get(i).settId(Utils.getThreeDigits(i));
                }
            }
        }
    }

    //根据接口是否返回tid进行补充
    public static void initDictateUtilTid(DictateUtil dictateUtil) {
        // Applies the first-element rule to the order and random lists separately, so each list is
        // numbered from its own index 0.
        if (dictateUtil != null && dictateUtil.getRandomDictate() != null) {
            initSortUtilTId(dictateUtil.getOrderDictate().getSentenceSortUtils());
            initSortUtilTId(dictateUtil.getRandomDictate().getSentenceSortUtils());
        }
    }

    //根据接口是否返回tid进行补充
    public static void initFillUtilTId(List<SentenceOverallFill> sentenceOverallFills) {
        // Uses the same first-element rule for fill sentences: an empty first tId renumbers the
        // whole list by position.
        if (sentenceOverallFills != null && sentenceOverallFills.size() > 0) {
            if (TextUtils.isEmpty(sentenceOverallFills.get(0).gettId())) {
                for (int i = 0; i < sentenceOverallFills.size(); i++) {
                    sentenceOverallFills.get(i).settId(Utils.getThreeDigits(i));
                }
            }
        }
    }

    //根据接口是否返回tid进行补充
    public static void initReadUtilTId(List<SentenceOverallRead> sentenceOverallReads) {
        // Uses the same first-element rule for read sentences.
        if (sentenceOverallReads != null && sentenceOverallReads.size() > 0) {
            if (TextUtils.isEmpty(sentenceOverallReads.get(0).gettId())) {
                for (int i = 0; i < sentenceOverallReads.size(); i++) {
                    sentenceOverallReads.get(i).settId(Utils.getThreeDigits(i));
                }
            }
        }
    }

    //根据接口是否返回tid进行补充
    public static void initSortUtilTId(List<SentenceSortUtil> sentenceSortUtils) {
        // Uses the same first-element rule for sort sentences; the dictation method above calls
        // this once for each of its lists.
        if (sentenceSortUtils != null && sentenceSortUtils.size() > 0) {
            if (TextUtils.isEmpty(sentenceSortUtils.get(0).gettId())) {
                for (int i = 0; i < sentenceSortUtils.size(); i++) {
                    sentenceSortUtils.get(i).settId(Utils.getThreeDigits(i));
                }
            }
        }
    }

    //根据接口是否返回tid进行补充
    public static void initQuestionUtilTId(List<QuestionUtils> questionUtils) {
        // Uses the same first-element rule for recommend questions; getRecommendQuestionEntity
        // calls it before storing the list.
        if (questionUtils != null && questionUtils.size() > 0) {
            if (TextUtils.isEmpty(questionUtils.get(0).gettId())) {
                for (int i = 0; i < questionUtils.size(); i++) {
                    questionUtils.get(i).settId(Utils.getThreeDigits(i));
                }
            }
        }
    }

    //验证句子答案
    public static boolean checkSentenceQuestionAnswer(List<Integer> answers, List<Integer> userAnswers) {
        // Answers are compared in order, not as sets. For example, answers [2,0,1] with user
        // answers [2,0,1] gives true, while [2,1,0] gives false at index 1. Two empty lists count
        // as correct, and lists of different lengths are always wrong.
        boolean isSure = false;
        if (answers.size() == 0 && userAnswers.size() == 0) {
            isSure = true;
        } else if (answers.size() == userAnswers.size()) {
            for (int i = 0; i < answers.size(); i++) {
                if (answers.get(i) != userAnswers.get(i)) {
                    isSure = false;
                    break;
                } else {
                    isSure = true;
                }
            }
        } else {
            isSure = false;
        }
        return isSure;
    }

    //记录答题记录
    public static void initSentenceQuestions(SentenceOverallWordUtil sentenceOverallWordUtil, List<SentenceQuestionUtil> questionUtils, boolean isSecond) {
        // Clears only the chosen round's pair of sets and rebuilds them: isSecond selects the
        // second-round flag, answers and sets. The sets hold positions in questionUtils, not
        // sentenceIds, so they are only meaningful against this same list order. Unsubmitted
        // questions end up in neither set.
        if (isSecond) {
            sentenceOverallWordUtil.getErrorAnswer2().clear();
            sentenceOverallWordUtil.getTrueAnswer2().clear();
        } else {
            sentenceOverallWordUtil.getErrorAnswer().clear();
            sentenceOverallWordUtil.getTrueAnswer().clear();
        }

        for (int i = 0; i < questionUtils.size(); i++) {
            SentenceQuestionUtil util = questionUtils.get(i);
            if (isSecond) {
                if (util.isSubmit2()) {
                    if (checkSentenceQuestionAnswer(util.getAnswers(), util.getUserAnswers2())) {
                        sentenceOverallWordUtil.getTrueAnswer2().add(i);
                    } else {
                        sentenceOverallWordUtil.getErrorAnswer2().add(i);
                    }
                }
            } else {
                if (util.getSubmit()) {
                    if (checkSentenceQuestionAnswer(util.getAnswers(), util.getUserAnswers())) {
                        sentenceOverallWordUtil.getTrueAnswer().add(i);
                    } else {
                        sentenceOverallWordUtil.getErrorAnswer().add(i);
                    }
                }
            }
        }
    }

    //获取问题类型
    public static int getQuestionType(MusicBean musicBean) {
        // Each of the eight combinations of the three flags maps to a type from 0 to 7, so the
        // starting value -1 is never returned.
        int type = -1;
        //是否有句子
        boolean isSentence = musicBean.has_course == 0 ? false : true;
        //是否有声音
        boolean isMusic = TextUtils.isEmpty(musicBean.getFileurl()) ? false : true;
        //是否有问题
        boolean isQuestion = false;
        if (TextUtils.isEmpty(musicBean.getQuestion_type())) {
            isQuestion = false;
        } else {
            // A question_type containing "7" anywhere counts as having no question. For example,
            // both "7" and "17" give false.
            isQuestion = musicBean.getQuestion_type().contains("7") ? false : true;
        }
        // Example: has_course 1, a non-empty fileurl and question_type "12" make all three flags
        // true, which gives type 0.
        if (isSentence && isMusic && isQuestion) {
            //有字幕、音频、问题
            type = 0;
        } else if (isMusic && isSentence && !isQuestion) {
            //有字幕、音频、无问题
            type = 1;
        } else if (!isMusic && isSentence && isQuestion) {
            //有字幕、问题、无音频
            type = 2;
        } else if (!isSentence && !isMusic && isQuestion) {
            //无字幕音频、有问题
            type = 3;
        } else if (isMusic && isQuestion && !isSentence) {
            //有音频、问题、无字幕
            type = 4;
        } else if (!isQuestion && !isSentence && isMusic) {
            //有音频、无字幕、问题
            type = 5;
        } else if (isSentence && !isMusic && !isQuestion) {
            //单字幕
            type = 6;
        } else if (!isSentence && !isMusic && !isQuestion) {
            //无
            type = 7;
        }
        return type;
    }

    //获取
    public static SentenceOverallFillUtil getSentenceOverallFillUtil(LrcBean tempLrcBean, String musicId) {
        // Fill exercises keep only a single correct/wrong pair of index sets. Their sentences come
        // from LrcParser using the LRC bean and musicId.
        SentenceOverallFillUtil sentenceOverallFillUtil = new SentenceOverallFillUtil();
        //保存正确答案
        Set<Integer> trueAnswers = new ArraySet<>();
        sentenceOverallFillUtil.setTrueAnswer(trueAnswers);

        //保存错误答案
        Set<Integer> errorAnswers = new ArraySet<>();
        sentenceOverallFillUtil.setErrorAnswer(errorAnswers);

        sentenceOverallFillUtil.setSentenceOverallFills(LrcParser.getSentenceOverallFill(tempLrcBean, musicId));
        return sentenceOverallFillUtil;
    }

    //获取本地错题
    public static SentenceOverallFillUtil getErrorSentenceOverallFillUtil(Context context, String token, String source, String musicId) {
        // Takes token before source. Returns null for empty text, a failed parse, or an empty fill
        // list.
        String content = SharedPreferencesUtil.getQuestionError(context, source, token, musicId);
        SentenceOverallFillUtil sentenceOverallFillUtil = null;
        if (TextUtils.isEmpty(content)) {
        } else {
            sentenceOverallFillUtil = GsonUtils.stringToBean(content, SentenceOverallFillUtil.class);
            if (sentenceOverallFillUtil == null || sentenceOverallFillUtil.getSentenceOverallFills().size() <= 0) {
                sentenceOverallFillUtil = null;
            }
        }
        return sentenceOverallFillUtil;
    }

    //添加清除本地错题
    public static void addOrRemoveSentenceOverallFillUtil(Context context, String token, String source, String musicId, SentenceOverallFill sentenceOverallFill, boolean isError) {
        // Uses the same load, add-or-remove and write cycle as the other kinds, keyed by
        // sentenceId.
        SentenceOverallFillUtil sentenceOverallFillUtil = getErrorSentenceOverallFillUtil(context, token, source, musicId);
        if (sentenceOverallFillUtil == null) {
            sentenceOverallFillUtil = new SentenceOverallFillUtil();
            //保存正确答案
            Set<Integer> trueAnswers = new ArraySet<>();
            sentenceOverallFillUtil.setTrueAnswer(trueAnswers);
            //保存错误答案
            Set<Integer> errorAnswers = new ArraySet<>();
            sentenceOverallFillUtil.setErrorAnswer(errorAnswers);
            sentenceOverallFillUtil.setSentenceOverallFills(new ArrayList<>());
        }
        if (isError) {
            boolean isHave = false;
            for (SentenceOverallFill fill : sentenceOverallFillUtil.getSentenceOverallFills()) {
                if (fill.getSentenceId().equals(sentenceOverallFill.getSentenceId())) {
                    isHave = true;
                    break;
                }
            }
            if (!isHave) {
                // Unlike the other copies, the caller's user answers are carried into the saved
                // fill sentence rather than reset.
                SentenceOverallFill overallFill = new SentenceOverallFill();
                overallFill.setSentenceId(sentenceOverallFill.getSentenceId());
                overallFill.setStartTime(sentenceOverallFill.getStartTime());
                overallFill.setEndTime(sentenceOverallFill.getEndTime());
                overallFill.setAnswers(sentenceOverallFill.getAnswers());
                overallFill.setTitles(sentenceOverallFill.getTitles());
                overallFill.setUserAnswers(sentenceOverallFill.getUserAnswers());
                overallFill.settId(sentenceOverallFill.gettId());
                sentenceOverallFillUtil.getSentenceOverallFills().add(overallFill);
                SharedPreferencesUtil.setQuestionError(context, source, sentenceOverallFillUtil, token, musicId);
            }
        } else {
            // Compares the incoming sentenceId against each stored one, removes the first match,
            // and then always writes.
            for (int i = 0; i < sentenceOverallFillUtil.getSentenceOverallFills().size(); i++) {
                String sId = sentenceOverallFill.getSentenceId();
                if (sId.equals(sentenceOverallFillUtil.getSentenceOverallFills().get(i).getSentenceId())) {
                    sentenceOverallFillUtil.getSentenceOverallFills().remove(i);
                    break;
                }
            }
            SharedPreferencesUtil.setQuestionError(context, source, sentenceOverallFillUtil, token, musicId);
        }
    }

    //对外接口段落跟读
    public static SentenceOverallReadUtil getSentenceOverallReadUtil(LrcBean englishWordLrcBean, LrcBean translateWordLrcBean, String musicId) {
        // The read exercise pairs English and translation LRC beans through LrcParser and keeps
        // one correct/wrong pair of index sets.
        SentenceOverallReadUtil sentenceOverallReadUtil = new SentenceOverallReadUtil();
        //保存正确
        Set<Integer> trueAnswers = new ArraySet<>();
        sentenceOverallReadUtil.setTrueAnswer(trueAnswers);

        //保存错误答案
        Set<Integer> errorAnswers = new ArraySet<>();
        sentenceOverallReadUtil.setErrorAnswer(errorAnswers);

        List<SentenceOverallRead> overallReads = LrcParser.getSentenceOverallReadUtils(englishWordLrcBean, translateWordLrcBean, musicId);
        sentenceOverallReadUtil.setSentenceOverallReads(overallReads);
        return sentenceOverallReadUtil;
    }

    //获取本地保存的句子段落跟读
    public static SentenceOverallReadUtil getErrorSentenceOverallReadUtil(Context context, String token, String source, String musicId) {
        // Returns null for empty text, a failed parse, or an empty read list.
        String content = SharedPreferencesUtil.getQuestionError(context, source, token, musicId);
        SentenceOverallReadUtil sentenceOverallReadUtil = null;
        if (TextUtils.isEmpty(content)) {
        } else {
            sentenceOverallReadUtil = GsonUtils.stringToBean(content, SentenceOverallReadUtil.class);
            if (sentenceOverallReadUtil == null || sentenceOverallReadUtil.getSentenceOverallReads().size() <= 0) {
                sentenceOverallReadUtil = null;
            }
        }
        return sentenceOverallReadUtil;
    }

    //添加清除本地保存的句子段落跟读
    public static void addOrRemoveErrorSentenceOverallReadUtil(Context context, String token, String source, String musicId, SentenceOverallRead read, boolean isError) {
        // Without a stored record, an empty read container is used so both branches below can run.
        SentenceOverallReadUtil sentenceOverallReadUtil = getErrorSentenceOverallReadUtil(context, token, source, musicId);
        if (sentenceOverallReadUtil == null) {
            sentenceOverallReadUtil = new SentenceOverallReadUtil();
            //保存正确
            Set<Integer> trueAnswers = new ArraySet<>();
            sentenceOverallReadUtil.setTrueAnswer(trueAnswers);
            //保存错误答案
            Set<Integer> errorAnswers = new ArraySet<>();
            sentenceOverallReadUtil.setErrorAnswer(errorAnswers);
            sentenceOverallReadUtil.setSentenceOverallReads(new ArrayList<>());
        }
        if (isError) {
            boolean isHave = false;
            for (SentenceOverallRead read1 : sentenceOverallReadUtil.getSentenceOverallReads()) {
                if (read1.getSentenceId().equals(read.getSentenceId())) {
                    isHave = true;
                    break;
                }
            }
            if (!isHave) {
                // Copies timing and both texts. leakWords and repeatWords start as empty lists, so
                // the saved sentence carries no earlier reading result.
                SentenceOverallRead read1 = new SentenceOverallRead();
                read1.setSentenceId(read.getSentenceId());
                read1.setStartTime(read.getStartTime());
                read1.setEndTime(read.getEndTime());
                read1.setEnContent(read.getEnContent());
                read1.setCnContent(read.getCnContent());
                read1.setLeakWords(new ArrayList<>());
                read1.setRepeatWords(new ArrayList<>());
                read1.settId(read.gettId());
                sentenceOverallReadUtil.getSentenceOverallReads().add(read1);
                SharedPreferencesUtil.setQuestionError(context, source, sentenceOverallReadUtil, token, musicId);
            }
        } else {
            // Removes the first read sentence with the same sentenceId, then always writes.
            for (int i = 0; i < sentenceOverallReadUtil.getSentenceOverallReads().size(); i++) {
                String sId = read.getSentenceId();
                if (sId.equals(sentenceOverallReadUtil.getSentenceOverallReads().get(i).getSentenceId())) {
                    sentenceOverallReadUtil.getSentenceOverallReads().remove(i);
                    break;
                }
            }
            SharedPreferencesUtil.setQuestionError(context, source, sentenceOverallReadUtil, token, musicId);
        }
    }

    //获取问题填空
    public static QuestionFillEntity getQuestionFillEntity(List<QuestionUtils> utils) {
        // Only the first question is used. Each raw answer may hold alternatives separated by "/"
        // and trailing bracketed times. For example, "go/went[1.0][2.5]" gives answers
        // ["go","went"] and times ["1.0","2.5"], because split("]") drops the trailing empty piece
        // and each "[" is then removed. A raw answer without brackets gets a single empty time.
        QuestionFillEntity result = null;
        if (utils != null && utils.size() > 0) {
            QuestionUtils question = utils.get(0);
            result = new QuestionFillEntity();
            List<List<String>> listAnswers = new ArrayList<>();
            List<List<String>> listTimes = new ArrayList<>();
            List<String> myAnswers = new ArrayList<>();

            for (String a : question.getAnswer()) {
                String realAnswer = "";
                List<String> answer = new ArrayList<>();
                List<String> times = new ArrayList<>();
                // Adds one empty answer slot per raw answer, so myAnswers always has the same
                // length as the answer and time lists.
                myAnswers.add("");
                // Both brackets must be present. The answer text is everything before the first
                // "[", and the rest is treated as the time list.
                if (a.contains("[") && a.contains("]")) {
                    realAnswer = a.substring(0, a.indexOf("["));
                    String timeString = a.substring(a.indexOf("["), a.length());
                    String[] timeList = timeString.split("]");

                    for (String t : timeList) {
                        times.add(t.replace("[", ""));
                    }
                } else {
                    realAnswer = a;
                    times.add("");
                }
                if (realAnswer.contains("/")) {
                    String[] as = realAnswer.split("/");
                    answer.addAll(Arrays.asList(as));
                } else {
                    answer.add(realAnswer);
                }
                listAnswers.add(answer);
                listTimes.add(times);
            }
            // The title is split on single spaces, so two spaces in a row produce an empty word in
            // titles.
            String[] titleSplit = question.getTitle().split(" ");
            List<String> titles = new ArrayList<>();
            titles.addAll(Arrays.asList(titleSplit));
            result.setParse(question.getParse());
            // The tId is fixed here rather than taken from the question, because this entity
            // always holds exactly one question.
            result.settId("001");
            result.setTitle(question.getTitle());
            result.setAnswer(listAnswers);
            result.setTimes(listTimes);
            result.setTitles(titles);
            result.setMyAnswers(myAnswers);
        }
        return result;
    }

    //获取粤语
    public static CantoQuestionEntity getCantoQuestionEntity(List<QuestionUtils> utils) {
        // Takes the title and only the first answer of the first question. A question with an
        // empty answer list would throw on get(0).
        CantoQuestionEntity result = null;
        if (utils != null && utils.size() > 0) {
            result = new CantoQuestionEntity();
            result.setTitle(utils.get(0).getTitle());
            result.setAnswer(utils.get(0).getAnswer().get(0));
        }
        return result;
    }

    //获取本地问题填空
    public static QuestionFillEntity getErrorQuestionFillEntity(Context context, String token, String url, String musicId) {
        // Unlike the other loaders, there is no content check here: any non-null parse result is
        // returned as is.
        String context1 = SharedPreferencesUtil.getQuestionError(context, url, token, musicId);
        QuestionFillEntity utils = null;
        if (TextUtils.isEmpty(context1)) {
        } else {
            utils = GsonUtils.stringToBean(context1, QuestionFillEntity.class);
            if (utils == null) {
                utils = null;
            }
        }
        return utils;
    }

    //添加本地保存错题
    public static void addOrRemoveQuestionFillUtil(Context context, String token, String source, String musicId, QuestionFillEntity questionFillEntity, boolean isError) {
        // A fill entity is stored as one question, not as a list. On error, a stored entity is
        // written back unchanged; when none is stored, a copy of the given one is saved with every
        // answer slot blank. When not an error, null is passed to setQuestionError for this key.
        QuestionFillEntity fillEntity = getErrorQuestionFillEntity(context, token, source, musicId);
        if (isError) {
            if (fillEntity == null) {
                fillEntity = new QuestionFillEntity();
                fillEntity.setParse(questionFillEntity.getParse());
                fillEntity.settId(questionFillEntity.gettId());
                fillEntity.setTitle(questionFillEntity.getTitle());
                fillEntity.setAnswer(questionFillEntity.getAnswer());
                fillEntity.setTimes(questionFillEntity.getTimes());
                fillEntity.setTitles(questionFillEntity.getTitles());
                fillEntity.setRate(questionFillEntity.getRate());
                List<String> myAnswers = new ArrayList<>();
                // The blank slots match the count of the given myAnswers, keeping them aligned
                // with the answer list built in getQuestionFillEntity.
                for (int i = 0; i < questionFillEntity.getMyAnswers().size(); i++) {
                    myAnswers.add("");
                }
                fillEntity.setMyAnswers(myAnswers);
            }
        } else {
            fillEntity = null;
        }
        SharedPreferencesUtil.setQuestionError(context, source, fillEntity, token, musicId);
    }

    /**
     * The key is mid and type joined as strings. For example, mid "02" with type "05" looks up
     * "0205". Any key not in the table returns null. The map is rebuilt on every call.
     */
    public static String getExplain(String mid, String type) {
        Map<String, String> typeHashMap = new ArrayMap<>();
        typeHashMap.put("0101", "拼写说明");
        typeHashMap.put("0102", "英汉");
        typeHashMap.put("0103", "汉英");
        typeHashMap.put("0104", "听义");
        typeHashMap.put("0105", "单词评测说明");
        typeHashMap.put("0201", "听句选词说明");
        typeHashMap.put("0202", "听句选义说明");
        typeHashMap.put("0203", "听句排序说明");
        typeHashMap.put("0204", "翻译");
        typeHashMap.put("0205", "听写说明");
        typeHashMap.put("0211", "听句填空说明");
        typeHashMap.put("0206", "全篇");
        typeHashMap.put("0207", "填空");
        typeHashMap.put("0208", "选词");
        typeHashMap.put("0209", "选义");
        typeHashMap.put("0210", "排序");
        typeHashMap.put("0212", "句子评测说明");
        typeHashMap.put("0301", "题");
        typeHashMap.put("0302", "有声");
        typeHashMap.put("0303", "无声");
        typeHashMap.put("0304", "完型填空");
        typeHashMap.put("0305", "阅读理解");
        typeHashMap.put("-101", "原文说明");
        typeHashMap.put("-102", "学习流程说明");
        return typeHashMap.get(mid + type);
    }
}
