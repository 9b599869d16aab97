/*
 * Gathers static helpers that the other screens call directly; the only shared state is a Random,
 * a Gson and the sleep-timer handler and task. User settings are plain booleans, ints and strings
 * in one SharedPreferences file. Exercise progress and error books are whole objects stored as
 * Gson JSON, each kind in its own preferences file, keyed by course id, user id and a type number
 * joined with underscores. Error-book updates read the stored object, change one list and write
 * the whole object back. The rest are stateless conversions for LRC lyric timing, answer strings,
 * numbers, views and files.
 */
package com.jalriren.cet6.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.lrc.LrcBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 公共工具: 用户设置、按课程保存的做题进度(JSON)、题型编号、时间和文字格式、视图与文件的小工具。
 */
public class Utils {

    /**
     * One Random serves every random helper below, so options, numbers and colors all draw from
     * the same sequence.
     */
    private static final Random RANDOM = new Random();
    /**
     * Shared by all the JSON progress helpers; one Gson instance can be reused for every call.
     */
    private static final Gson GSON = new Gson();

    // ---------------------------------------------------------------- 用户设置

    private static final String SP_SET = "utils_set";

    /**
     * Every user setting below goes to this single private preferences file; progress objects use
     * separate files named in their own helpers.
     */
    private static SharedPreferences set(Context context) {
        return context.getSharedPreferences(SP_SET, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        return set(context).getBoolean(key, def);
    }

    /**
     * apply changes the in-memory values at once and writes the file in the background, so a get
     * right after it already sees the new value.
     */
    private static void putBoolean(Context context, String key, boolean value) {
        set(context).edit().putBoolean(key, value).apply();
    }

    private static int getInt(Context context, String key, int def) {
        return set(context).getInt(key, def);
    }

    private static void putInt(Context context, String key, int value) {
        set(context).edit().putInt(key, value).apply();
    }

    /** 单词跟读: 是否自动朗读 */
    public static boolean getAutomaticReading(Context context) {
        return getBoolean(context, "automatic_reading", false);
    }

    public static void setAutomaticReading(Context context, boolean open) {
        putBoolean(context, "automatic_reading", open);
    }

    /** 单词评测: 是否自动评测 */
    public static boolean getAutomaticEvaluation(Context context) {
        return getBoolean(context, "automatic_evaluation", false);
    }

    public static void setAutomaticEvaluation(Context context, boolean open) {
        putBoolean(context, "automatic_evaluation", open);
    }

    /** 听写: true 急速拼写(只填元音), false 完全拼写 */
    public static boolean getRapidlyListen(Context context) {
        return getBoolean(context, "rapidly_listen", false);
    }

    public static void setRapidlyListen(Context context, boolean rapidly) {
        putBoolean(context, "rapidly_listen", rapidly);
    }

    /** 朗读次数, 进度条位置 0..2, 使用时加 1 */
    public static int getSpeakNum(Context context) {
        return getInt(context, "speak_num", 0);
    }

    public static void setSpeakNum(Context context, int num) {
        putInt(context, "speak_num", num);
    }

    /** 朗读间隔, 进度条位置 0..2, 使用时加 1 秒 */
    public static int getSpeakInterval(Context context) {
        return getInt(context, "speak_interval", 0);
    }

    public static void setSpeakInterval(Context context, int interval) {
        putInt(context, "speak_interval", interval);
    }

    /** 评测次数, 进度条位置 0..2 */
    public static int getEvaluationNum(Context context) {
        return getInt(context, "evaluation_num", 0);
    }

    public static void setEvaluationNum(Context context, int num) {
        putInt(context, "evaluation_num", num);
    }

    /** 评测间隔, 进度条位置 0..2 */
    public static int getEvaluationInterval(Context context) {
        return getInt(context, "evaluation_interval", 0);
    }

    public static void setEvaluationInterval(Context context, int interval) {
        putInt(context, "evaluation_interval", interval);
    }

    /** 评测跳过分数档 0..4, 分数线 = 档 * 10 + 50 */
    public static int getEvaluationSkip(Context context) {
        return getInt(context, "evaluation_skip", 0);
    }

    public static void setEvaluationSkip(Context context, int skip) {
        putInt(context, "evaluation_skip", skip);
    }

    /** 听句选词/选义: 难度模式 */
    public static boolean getSentenceDifficultModel(Context context) {
        return getBoolean(context, "sentence_difficult_model", false);
    }

    public static void setSentenceDifficultModel(Context context, boolean difficult) {
        putBoolean(context, "sentence_difficult_model", difficult);
    }

    /** 听句排序难度 0 边听边选, 1 听后再选, 2 听后再选重听清零 (也是 getLIds 的下标) */
    public static int getSortDifficultModel(Context context) {
        return getInt(context, "sort_difficult_model", 0);
    }

    public static void setSortDifficultModel(Context context, int model) {
        putInt(context, "sort_difficult_model", model);
    }

    /** 听写难度: true 填对前三个字母即显示整词 */
    public static boolean getDictateDifficultModel(Context context) {
        return getBoolean(context, "dictate_difficult_model", false);
    }

    public static void setDictateDifficultModel(Context context, boolean difficult) {
        putBoolean(context, "dictate_difficult_model", difficult);
    }

    public static int getDictateSpeed(Context context) {
        return getInt(context, "dictate_speed", 0);
    }

    public static void setDictateSpeed(Context context, int speed) {
        putInt(context, "dictate_speed", speed);
    }

    /** 听句重播次数 0..2 */
    public static int getPlaySentenceNum(Context context) {
        return getInt(context, "play_sentence_num", 0);
    }

    public static void setPlaySentenceNum(Context context, int num) {
        putInt(context, "play_sentence_num", num);
    }

    /** 排序/听写重播次数 0..2 */
    public static int getPlaySortNum(Context context) {
        return getInt(context, "play_sort_num", 0);
    }

    public static void setPlaySortNum(Context context, int num) {
        putInt(context, "play_sort_num", num);
    }

    /** 句子综合练习的操作提示, 选“不再提示”后为 false */
    public static boolean getSentenceTips(Context context) {
        return getBoolean(context, "sentence_tips", true);
    }

    public static void setSentenceTips(Context context, boolean show) {
        putBoolean(context, "sentence_tips", show);
    }

    /** 句子背诵模式, SentenceReciteDialog 列表的位置 */
    public static int getSentenceReciteSetModel(Context context) {
        return getInt(context, "sentence_recite_model", 0);
    }

    public static void setSentenceReciteSetModel(Context context, int model) {
        putInt(context, "sentence_recite_model", model);
    }

    /** 句子背诵是否提示 */
    public static boolean getSentenceReciteSetPrompt(Context context) {
        return getBoolean(context, "sentence_recite_prompt", true);
    }

    public static void setSentenceReciteSetPrompt(Context context, boolean show) {
        putBoolean(context, "sentence_recite_prompt", show);
    }

    /** 精读完形: 0 难(第三级), 1 中, 2 易 */
    public static int getSpotReadClozeSpeed(Context context) {
        return getInt(context, "spot_read_cloze_speed", 1);
    }

    public static void setSpotReadClozeSpeed(Context context, int speed) {
        putInt(context, "spot_read_cloze_speed", speed);
    }

    /** 精读: 是否自动朗读 */
    public static boolean getSpotReading(Context context) {
        return getBoolean(context, "spot_reading", true);
    }

    public static void setSpotReading(Context context, boolean open) {
        putBoolean(context, "spot_reading", open);
    }

    /** 精读: 是否显示句子编号 */
    public static boolean getSpotReadSentenceId(Context context) {
        return getBoolean(context, "spot_read_sentence_id", false);
    }

    public static void setSpotReadSentenceId(Context context, boolean show) {
        putBoolean(context, "spot_read_sentence_id", show);
    }

    public static int getSpotReadSpeakNum(Context context) {
        return getInt(context, "spot_read_speak_num", 0);
    }

    public static void setSpotReadSpeakNum(Context context, int num) {
        putInt(context, "spot_read_speak_num", num);
    }

    public static int getSpotReadRepeatInterval(Context context) {
        return getInt(context, "spot_read_repeat_interval", 0);
    }

    public static void setSpotReadRepeatInterval(Context context, int interval) {
        putInt(context, "spot_read_repeat_interval", interval);
    }

    public static int getSpotReadEvaluationNum(Context context) {
        return getInt(context, "spot_read_evaluation_num", 0);
    }

    public static void setSpotReadEvaluationNum(Context context, int num) {
        putInt(context, "spot_read_evaluation_num", num);
    }

    public static int getSpotReadEvaluationInterval(Context context) {
        return getInt(context, "spot_read_evaluation_interval", 0);
    }

    public static void setSpotReadEvaluationInterval(Context context, int interval) {
        putInt(context, "spot_read_evaluation_interval", interval);
    }

    public static int getSpotReadEvaluationSkip(Context context) {
        return getInt(context, "spot_read_evaluation_skip", 0);
    }

    public static void setSpotReadEvaluationSkip(Context context, int skip) {
        putInt(context, "spot_read_evaluation_skip", skip);
    }

    /** 精读字号档, SpotReadAdapter 的 typefaceSizes 下标 0..2 */
    public static int getSpotReadTypefaceSize(Context context) {
        return getInt(context, "spot_read_typeface_size", 1);
    }

    public static void setSpotReadTypefaceSize(Context context, int size) {
        putInt(context, "spot_read_typeface_size", size);
    }

    /** 精读上次播放到的句子 */
    public static int getSpotReadPlayPosition(Context context, String mId, String uId) {
        // The key joins course and user ids, so each course and user pair remembers its own
        // sentence; a null id is concatenated as the text "null".
        return getInt(context, "spot_read_play_position_" + mId + "_" + uId, 0);
    }

    public static void setSpotReadPlayPosition(Context context, String mId, String uId, int position) {
        putInt(context, "spot_read_play_position_" + mId + "_" + uId, position);
    }

    /** 每日计划分数, type 0 单词 1 句子 2 真题 */
    public static String getDayPlanScore(Context context, int type, String uId) {
        // Scores are kept as strings with "100" as the default, and the key puts the user id
        // before the type: user "7" with type 1 gives day_plan_score_7_1.
        return set(context).getString("day_plan_score_" + uId + "_" + type, "100");
    }

    public static void setDayPlanScore(Context context, String score, int type, String uId) {
        set(context).edit().putString("day_plan_score_" + uId + "_" + type, score).apply();
    }

    /** 播放列表所属页 (1 为 VIP 课程) */
    public static int getPlayFragmentId(Context context) {
        return getInt(context, "play_fragment_id", 0);
    }

    public static void setPlayFragmentId(Context context, int fragmentId) {
        putInt(context, "play_fragment_id", fragmentId);
    }

    /** 当前播放列表, 没有时为 null */
    public static ArrayList<MusicBean> getPlayMusicBeans(Context context) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // MusicBean objects rather than generic maps; a missing key gives null through fromJson.
        return fromJson(set(context).getString("play_music_beans", null),
                new TypeToken<ArrayList<MusicBean>>() {}.getType());
    }

    /**
     * A null list makes toJson return null, and putString with null removes the key, so the next
     * read returns null.
     */
    public static void setPlayMusicBeans(Context context, List<MusicBean> musicBeans) {
        set(context).edit().putString("play_music_beans", toJson(musicBeans)).apply();
    }

    /** 最后播放的课程, 没有时为 null */
    public static MusicBean getPlayLastMusicBean(Context context) {
        return fromJson(set(context).getString("play_last_music_bean", null), MusicBean.class);
    }

    public static void setPlayLastMusicBean(Context context, MusicBean musicBean) {
        set(context).edit().putString("play_last_music_bean", toJson(musicBean)).apply();
    }

    // ---------------------------------------------------------------- 睡眠定时

    private static final String[] XIU_MIAN = {"无", "10分钟", "20分钟", "30分钟", "1小时"};
    /**
     * Parallel to XIU_MIAN: the label at index i means the minutes at index i, so index 3 means 30
     * minutes and index 0 means no timer.
     */
    private static final int[] XIU_MIAN_MINUTES = {0, 10, 20, 30, 60};
    /**
     * Created lazily on the main looper so the pause runs on the UI thread whatever thread starts
     * the timer.
     */
    private static Handler sleepHandler;
    /**
     * The single pending sleep task, or null when no timer runs; each restart cancels it first.
     */
    private static Runnable sleepTask;

    /** 睡眠时间, SettingView 的选项文字 */
    public static String getXiuMian(Context context) {
        return set(context).getString("xiu_mian", XIU_MIAN[0]);
    }

    public static void setXiuMian(Context context, String time) {
        set(context).edit().putString("xiu_mian", time).apply();
    }

    /**
     * 重新开始睡眠计时: 设定时间后暂停播放; “无”则不计时。每次播放控制都会重新计时。
     */
    public static void startMusicTime(Context context) {
        // The delayed task keeps only the application context, so no activity is held for up to an
        // hour.
        final Context app = context.getApplicationContext();
        if (sleepHandler == null) {
            sleepHandler = new Handler(Looper.getMainLooper());
        }
        // Cancelling the earlier task first makes each call restart the countdown instead of
        // adding a second timer.
        if (sleepTask != null) {
            sleepHandler.removeCallbacks(sleepTask);
            sleepTask = null;
        }
        int minutes = 0;
        String time = getXiuMian(app);
        // The stored label is matched against the list; a label that matches none leaves minutes
        // at 0, and no timer is set.
        for (int i = 0; i < XIU_MIAN.length; i++) {
            if (XIU_MIAN[i].equals(time)) {
                minutes = XIU_MIAN_MINUTES[i];
            }
        }
        if (minutes <= 0) {
            return;
        }
        sleepTask = new Runnable() {
            @Override
            public void run() {
                // Cleared before pausing so the task counts as finished; a task found non-null
                // afterwards was scheduled during pausePlay and is cancelled below.
                sleepTask = null;
                MusicUtil.pausePlay(app, getPlayLastMusicBean(app));
                // 暂停本身又会重新计时, 到点只停一次
                if (sleepTask != null) {
                    sleepHandler.removeCallbacks(sleepTask);
                    sleepTask = null;
                }
            }
        };
        // The long literal makes the product a long; 60 minutes gives 3,600,000 ms.
        sleepHandler.postDelayed(sleepTask, minutes * 60 * 1000L);
    }

    // ---------------------------------------------------------------- 按课程保存的做题进度

    private static <T> T fromJson(String json, Type type) {
        // Missing or empty text gives null without reaching Gson; malformed JSON still throws
        // Gson's JsonSyntaxException to the caller.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GSON.fromJson(json, type);
    }

    private static String toJson(Object object) {
        return object == null ? null : GSON.toJson(object);
    }

    /**
     * The preferences file name picks the kind of progress, and the key picks course, user and
     * type within it.
     */
    private static <T> T getState(Context context, String name, String key, Type type) {
        return fromJson(context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null), type);
    }

    /** null 表示清除 */
    private static void setState(Context context, String name, String key, Object object) {
        // A null object removes the key, so the matching getter returns null afterwards, which
        // callers read as no saved progress.
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        if (object == null) {
            editor.remove(key);
        } else {
            editor.putString(key, GSON.toJson(object));
        }
        editor.apply();
    }

    /** 句子综合练习进度, type 0 横屏 1 竖屏 */
    public static SentenceOverallUtil getSentenceOverallUtil(Context context, String mId, int type) {
        return getState(context, "sentence_overall_util", mId + "_" + type, SentenceOverallUtil.class);
    }

    public static void setSentenceOverallUtil(Context context, SentenceOverallUtil util, String mId, int type) {
        setState(context, "sentence_overall_util", mId + "_" + type, util);
    }

    /** 句子错题本; 没有收过错题时为 null */
    public static SentenceOverallUtil getSentenceOverallUtilError(Context context, String mId) {
        return getState(context, "sentence_overall_util_error", mId, SentenceOverallUtil.class);
    }

    /**
     * 把一道题加进错题本, 已在其中则不重复。id 是题型: 0 选词, 1 选义 (SentenceQuestionUtil, 按英文句子认),
     * 2 英文排序, 3 中文排序, 4 听写 (SentenceSortUtil, 按答案认)。
     */
    public static void setSentenceOverallUtilError(Context context, int id, String mId, Object object) {
        // Reads the whole error book, changes one list and saves all of it; nothing is written
        // when the question is already there or the id is unknown.
        if (object == null) {
            return;
        }
        SentenceOverallUtil error = getSentenceOverallUtilError(context, mId);
        if (error == null) {
            // A fresh error book has every list and answer set created, so getErrorList below can
            // reach its list without null checks.
            error = newSentenceOverallUtilError();
        }
        List list = getErrorList(error, id);
        if (list == null) {
            return;
        }
        // Example: adding a choose-word question whose English sentence is already stored finds
        // its index, so the book stays unchanged and unsaved.
        if (indexOfError(list, object) == -1) {
            list.add(object);
            setState(context, "sentence_overall_util_error", mId, error);
        }
    }

    /** 从错题本中去掉这道题 */
    public static void removeSentenceOverallUtilError(Context context, int id, String mId, Object object) {
        SentenceOverallUtil error = getSentenceOverallUtilError(context, mId);
        // With no stored book there is nothing to remove, and no empty book is created.
        if (error == null || object == null) {
            return;
        }
        List list = getErrorList(error, id);
        if (list == null) {
            return;
        }
        int index = indexOfError(list, object);
        if (index != -1) {
            list.remove(index);
            setState(context, "sentence_overall_util_error", mId, error);
        }
    }

    /**
     * Builds an error book whose word and sort parts all carry empty lists and answer sets; the
     * dictation part gets both a random and an ordered list, though errors are only added to the
     * random one.
     */
    private static SentenceOverallUtil newSentenceOverallUtilError() {
        SentenceOverallUtil util = new SentenceOverallUtil();
        util.setWordSentenceOverallWordUtil(newSentenceOverallWordUtil());
        util.setTranslateSentenceOverallWordUtil(newSentenceOverallWordUtil());
        util.setEnSentenceOverallSortUtil(newSentenceOverallSortUtil());
        util.setCnSentenceOverallSortUtil(newSentenceOverallSortUtil());
        DictateUtil dictateUtil = new DictateUtil();
        dictateUtil.setRandomDictate(newSentenceOverallSortUtil());
        dictateUtil.setOrderDictate(newSentenceOverallSortUtil());
        util.setDictationUtil(dictateUtil);
        return util;
    }

    private static SentenceOverallWordUtil newSentenceOverallWordUtil() {
        SentenceOverallWordUtil util = new SentenceOverallWordUtil();
        util.setSentenceQuestionUtils(new ArrayList<SentenceQuestionUtil>());
        util.setTrueAnswer(new HashSet<Integer>());
        util.setErrorAnswer(new HashSet<Integer>());
        util.setTrueAnswer2(new HashSet<Integer>());
        util.setErrorAnswer2(new HashSet<Integer>());
        return util;
    }

    private static SentenceOverallSortUtil newSentenceOverallSortUtil() {
        SentenceOverallSortUtil util = new SentenceOverallSortUtil();
        util.setSentenceSortUtils(new ArrayList<SentenceSortUtil>());
        util.setTrueAnswer(new HashSet<Integer>());
        util.setErrorAnswer(new HashSet<Integer>());
        util.setTrueAnswer2(new HashSet<Integer>());
        util.setErrorAnswer2(new HashSet<Integer>());
        util.setTrueAnswer3(new HashSet<Integer>());
        util.setErrorAnswer3(new HashSet<Integer>());
        util.setTrueAnswer4(new HashSet<Integer>());
        util.setErrorAnswer4(new HashSet<Integer>());
        return util;
    }

    /**
     * Maps the question type to the list that holds it; id 4 uses the random dictation list, and
     * any other number returns null so callers skip saving.
     */
    private static List getErrorList(SentenceOverallUtil error, int id) {
        switch (id) {
            case 0:
                return error.getWordSentenceOverallWordUtil().getSentenceQuestionUtils();
            case 1:
                return error.getTranslateSentenceOverallWordUtil().getSentenceQuestionUtils();
            case 2:
                return error.getEnSentenceOverallSortUtil().getSentenceSortUtils();
            case 3:
                return error.getCnSentenceOverallSortUtil().getSentenceSortUtils();
            case 4:
                return error.getDictationUtil().getRandomDictate().getSentenceSortUtils();
            default:
                return null;
        }
    }

    /**
     * Items of different classes never match. A question matches by equal English content, and a
     * sort item by equal answer lists, where order counts because List.equals compares element by
     * element.
     */
    private static int indexOfError(List list, Object object) {
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o instanceof SentenceQuestionUtil && object instanceof SentenceQuestionUtil) {
                if (TextUtils.equals(((SentenceQuestionUtil) o).getEnContent(), ((SentenceQuestionUtil) object).getEnContent())) {
                    return i;
                }
            } else if (o instanceof SentenceSortUtil && object instanceof SentenceSortUtil) {
                List<String> a = ((SentenceSortUtil) o).getAnswers();
                List<String> b = ((SentenceSortUtil) object).getAnswers();
                // Two sort items whose answer lists are both null count as the same item.
                if (a == null ? b == null : a.equals(b)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** 单词综合练习进度, type 0 竖屏 1 横屏 */
    public static NewOverAllUtil getNewOverAllUtil(Context context, String mId, int type) {
        return getState(context, "new_over_all_util", mId + "_" + type, NewOverAllUtil.class);
    }

    public static void setNewOverAllUtil(Context context, NewOverAllUtil util, String mId, int type) {
        setState(context, "new_over_all_util", mId + "_" + type, util);
    }

    /** 背单词进度 */
    public static ReciteWordActivityUtil getReciteWordActivityUtil(Context context, String mId) {
        return getState(context, "recite_word_activity_util", mId, ReciteWordActivityUtil.class);
    }

    public static void setReciteWordActivityUtil(Context context, ReciteWordActivityUtil util, String mId) {
        setState(context, "recite_word_activity_util", mId, util);
    }

    /** 无声填空进度, type 0 做题 1 错题 */
    public static SilentFillUtil getSilentFillUtil(Context context, String id, String uId, int type) {
        return getState(context, "silent_fill_util", id + "_" + uId + "_" + type, SilentFillUtil.class);
    }

    public static void setSilentFillUtil(Context context, SilentFillUtil util, String id, String uId, int type) {
        setState(context, "silent_fill_util", id + "_" + uId + "_" + type, util);
    }

    /** 精读句子练习进度 */
    public static SpotReadSentenceUtil getSpotReadSentenceUtil(Context context, String mId, String uId, int type) {
        return getState(context, "spot_read_sentence_util", mId + "_" + uId + "_" + type, SpotReadSentenceUtil.class);
    }

    public static void setSpotReadSentenceUtil(Context context, SpotReadSentenceUtil util, String mId, String uId, int type) {
        setState(context, "spot_read_sentence_util", mId + "_" + uId + "_" + type, util);
    }

    /** 精读句子错题; 没有收过错题时为 null */
    public static SpotReadSentenceUtil getErrorSpotReadSentenceUtil(Context context, String mId, String uId, int type) {
        return getState(context, "spot_read_sentence_util_error", mId + "_" + uId + "_" + type, SpotReadSentenceUtil.class);
    }

    /**
     * 精读句子错题的增删, 题目按 sentenceId 认。fragmentType: 0 选词, 1 选义, 2 排序, 3 完形;
     * action 0 加入(已有则不重复), 1 移除。
     */
    public static void setErrorSpotReadSentenceUtil(Context context, int fragmentType, Object util, String mId, String uId, int type, int action) {
        if (util == null) {
            return;
        }
        // Works like the sentence error book: the whole object is read, one list is changed, and
        // everything is written back only when something changed.
        SpotReadSentenceUtil error = getErrorSpotReadSentenceUtil(context, mId, uId, type);
        if (error == null) {
            // A remove request for a course and user with no stored book returns early, so no
            // empty book is written.
            if (action != 0) {
                return;
            }
            error = newSpotReadSentenceUtilError();
        }
        List list;
        switch (fragmentType) {
            // Types 0 and 1 both hold SpotReadSentenceWordUtil items but go to separate lists, so
            // the same sentence can be an error in both.
            case 0:
                list = error.getSpotReadSentenceWordUtils().getSpotReadSentenceWordUtils();
                break;
            case 1:
                list = error.getSpotReadSentenceEnUtils().getSpotReadSentenceWordUtils();
                break;
            case 2:
                list = error.getSpotReadSentenceSortUtils().getSpotReadSentenceSortUtils();
                break;
            case 3:
                list = error.getSpotReadSentenceClozeUtils().getSpotReadSentenceClozeUtilList();
                break;
            default:
                return;
        }
        // An object of any other class gives a null id, and TextUtils.equals treats two nulls as
        // equal, so it matches another item that also has no id.
        String sentenceId = spotReadSentenceId(util);
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(spotReadSentenceId(list.get(i)), sentenceId)) {
                index = i;
                break;
            }
        }
        // An item is added only when absent and removed only when present; every other case,
        // including an action other than 0 or 1, leaves the store untouched.
        if (action == 0 && index == -1) {
            list.add(util);
        } else if (action == 1 && index != -1) {
            list.remove(index);
        } else {
            return;
        }
        setState(context, "spot_read_sentence_util_error", mId + "_" + uId + "_" + type, error);
    }

    private static SpotReadSentenceUtil newSpotReadSentenceUtilError() {
        SpotReadSentenceUtil util = new SpotReadSentenceUtil();
        SpotReadSentenceWordUtils word = new SpotReadSentenceWordUtils();
        word.setSpotReadSentenceWordUtils(new ArrayList<SpotReadSentenceWordUtil>());
        util.setSpotReadSentenceWordUtils(word);
        SpotReadSentenceWordUtils en = new SpotReadSentenceWordUtils();
        en.setSpotReadSentenceWordUtils(new ArrayList<SpotReadSentenceWordUtil>());
        util.setSpotReadSentenceEnUtils(en);
        SpotReadSentenceSortUtils sort = new SpotReadSentenceSortUtils();
        sort.setSpotReadSentenceSortUtils(new ArrayList<SpotReadSentenceSortUtil>());
        util.setSpotReadSentenceSortUtils(sort);
        SpotReadSentenceClozeUtils cloze = new SpotReadSentenceClozeUtils();
        cloze.setSpotReadSentenceClozeUtilList(new ArrayList<SpotReadSentenceClozeUtil>());
        util.setSpotReadSentenceClozeUtils(cloze);
        return util;
    }

    /**
     * Returns the sentence id for the three item classes kept in the spot-read error book, and
     * null for anything else.
     */
    private static String spotReadSentenceId(Object util) {
        if (util instanceof SpotReadSentenceWordUtil) {
            return ((SpotReadSentenceWordUtil) util).getSentenceId();
        } else if (util instanceof SpotReadSentenceSortUtil) {
            return ((SpotReadSentenceSortUtil) util).getSentenceId();
        } else if (util instanceof SpotReadSentenceClozeUtil) {
            return ((SpotReadSentenceClozeUtil) util).getSentenceId();
        }
        return null;
    }

    /** 自定义完形进度 */
    public static CustomClozeUtil getCustomClozeUtil(Context context, String mId, String uId) {
        return getState(context, "custom_cloze_util", mId + "_" + uId, CustomClozeUtil.class);
    }

    public static void setCustomClozeUtil(Context context, CustomClozeUtil util, String mId, String uId) {
        setState(context, "custom_cloze_util", mId + "_" + uId, util);
    }

    /** 完形填空进度 */
    public static List<ClozeTestUtil> getClozeTestUtils(Context context, String mId, String uId) {
        // The TypeToken keeps the element type, so each list entry becomes a ClozeTestUtil.
        return getState(context, "cloze_test_util", mId + "_" + uId, new TypeToken<List<ClozeTestUtil>>() {}.getType());
    }

    public static void setClozeUtils(Context context, List<ClozeTestUtil> utils, String mId, String uId) {
        setState(context, "cloze_test_util", mId + "_" + uId, utils);
    }

    /** 句子背诵进度 */
    public static SentenceReciteUtil getSentenceReciteUtil(Context context, String mId) {
        return getState(context, "sentence_recite_util", mId, SentenceReciteUtil.class);
    }

    public static void setSentenceReciteUtil(SentenceReciteUtil util, Context context, String mId) {
        setState(context, "sentence_recite_util", mId, util);
    }

    /** 音频编辑的插入点(type 0)和剪切点(type 1) */
    public static List<CutUtil> getCutUtils(Context context, String mId, int type) {
        return getState(context, "cut_util", mId + "_" + type, new TypeToken<List<CutUtil>>() {}.getType());
    }

    public static void setCutUtils(Context context, List<CutUtil> cutUtils, String mId, int type) {
        setState(context, "cut_util", mId + "_" + type, cutUtils);
    }

    /** 音频编辑的删除区间(type 2) */
    public static List<DeleteAudioUtil> getDeleteUtils(Context context, String mId, int type) {
        return getState(context, "delete_audio_util", mId + "_" + type, new TypeToken<List<DeleteAudioUtil>>() {}.getType());
    }

    public static void setDeleteAudioUtils(Context context, List<DeleteAudioUtil> deleteAudioUtils, String mId, int type) {
        setState(context, "delete_audio_util", mId + "_" + type, deleteAudioUtils);
    }

    /** 课程生词接口的原始回复, 没有缓存时为 null */
    public static String getNewWordJson(Context context, String mId) {
        // The raw reply string is stored as given, one key per course in its own file; nothing is
        // parsed here.
        return context.getSharedPreferences("new_word_json", Context.MODE_PRIVATE).getString(mId, null);
    }

    public static void setNewWordJson(Context context, String json, String mId) {
        context.getSharedPreferences("new_word_json", Context.MODE_PRIVATE).edit().putString(mId, json).apply();
    }

    // ---------------------------------------------------------------- 题型编号

    private static final String[] P_IDS = {"01", "02", "03"};
    private static final String[] Q_IDS = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    private static final String[] L_IDS = {"1", "2", "3", "4"};
    /**
     * Keys are a part id followed by a question id: part "02" with question "03" gives "0203".
     */
    private static final Map<String, String> QUESTION_NAMES = new HashMap<>();

    static {
        QUESTION_NAMES.put("0101", "拼写");
        QUESTION_NAMES.put("0102", "英汉");
        QUESTION_NAMES.put("0103", "汉英");
        QUESTION_NAMES.put("0104", "听义");
        QUESTION_NAMES.put("0105", "跟读");
        QUESTION_NAMES.put("0106", "朗读");
        QUESTION_NAMES.put("0201", "选词");
        QUESTION_NAMES.put("0202", "选义");
        QUESTION_NAMES.put("0203", "排序");
        QUESTION_NAMES.put("0204", "翻译");
        QUESTION_NAMES.put("0205", "听写");
        QUESTION_NAMES.put("0206", "全篇");
        QUESTION_NAMES.put("0207", "填空");
        QUESTION_NAMES.put("0208", "选词");
        QUESTION_NAMES.put("0209", "选义");
        QUESTION_NAMES.put("0210", "排序");
        QUESTION_NAMES.put("0211", "填空");
        QUESTION_NAMES.put("0212", "读背");
        QUESTION_NAMES.put("0301", "选择");
        QUESTION_NAMES.put("0302", "填空");
        QUESTION_NAMES.put("0303", "无声");
        QUESTION_NAMES.put("0304", "完型填空");
        QUESTION_NAMES.put("0305", "阅读理解");
        QUESTION_NAMES.put("0306", "理解");
        QUESTION_NAMES.put("0307", "开口");
    }

    /** 部分编号: 01 词, 02 句, 03 题 */
    public static String[] getPIds() {
        // Each getter returns a copy, so callers cannot change the shared arrays.
        return P_IDS.clone();
    }

    /** 题型编号 01..12 */
    public static String[] getQIds() {
        return Q_IDS.clone();
    }

    /** 难度级别编号 */
    public static String[] getLIds() {
        return L_IDS.clone();
    }

    /** 题型名称, type 为部分编号加题型编号, 如 "0203"; 不认识的为 "" */
    public static String getQuestionName(String type) {
        String name = QUESTION_NAMES.get(type);
        // An unknown code, or null, which HashMap accepts as a key, gives "" rather than null.
        return name == null ? "" : name;
    }

    /** 选项字母 A..Z, 第 27 项 "" 代表未作答 */
    public static String[] get26Letter() {
        // Index 0 is "A" and index 25 is "Z"; a fresh array is built on every call.
        String[] letters = new String[27];
        for (int i = 0; i < 26; i++) {
            letters[i] = String.valueOf((char) ('A' + i));
        }
        letters[26] = "";
        return letters;
    }

    // ---------------------------------------------------------------- 时间

    /** 三位编号, 0 -> "000" */
    public static String getThreeDigits(int i) {
        // Wider numbers are not cut: 1234 gives "1234".
        return String.format(Locale.US, "%03d", i);
    }

    /** 四位编号, 7 -> "0007" */
    public static String getFourDigits(int i) {
        return String.format(Locale.US, "%04d", i);
    }

    /** 毫秒转 LRC 时间 "mm:ss.xx", 62500 -> "01:02.50" */
    public static String caculateTimeFormat(int time) {
        // Works on whole milliseconds. For 125,340 ms: minutes 2, seconds 125 % 60 = 5, hundredths
        // 340 / 10 = 34, giving "02:05.34". Minutes above 99 print in full.
        int minutes = time / 60000;
        int seconds = time / 1000 % 60;
        int hundredths = time % 1000 / 10;
        return String.format(Locale.US, "%02d:%02d.%02d", minutes, seconds, hundredths);
    }

    /** 毫秒转播放时间: type 1 为 "mm:ss", type 0 为 LRC 格式 "mm:ss.xx" */
    public static String playTime(int time, int type) {
        if (type == 0) {
            return caculateTimeFormat(time);
        }
        // Milliseconds are truncated to whole seconds: 125,999 ms gives "02:05".
        int seconds = time / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** type 0 "yyyyMMddHHmmss"(文件名用), 1 "yyyy-MM-dd"(按天比较用) */
    public static String getSystemTime(int type) {
        // Any type other than 1 gives the compact timestamp; the date is formatted in the device's
        // default time zone.
        String pattern = type == 1 ? "yyyy-MM-dd" : "yyyyMMddHHmmss";
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    // ---------------------------------------------------------------- 歌词

    /** 含 time 的那一行的下标; 早于第一行时为 -1 */
    private static int lrcIndex(LrcBean lrcBean, int time) {
        // Assumes items are sorted by start time: the scan keeps the last item starting at or
        // before time and stops at the first later one. With starts 0, 5000 and 9000, time 6000
        // gives 1; an empty list gives -1.
        int index = -1;
        for (int i = 0; i < lrcBean.items.size(); i++) {
            if (lrcBean.items.get(i).time <= time) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }

    /** time 所在那一行歌词的内容, 没有时为 "" */
    public static String getLrcString(LrcBean lrcBean, int time) {
        int index = lrcIndex(lrcBean, time);
        if (index == -1) {
            return "";
        }
        // A line whose content is null gives "", the same as a missing line.
        String content = lrcBean.items.get(index).content;
        return content == null ? "" : content;
    }

    /** startTime 所在行的结束时间, 即下一行的开始; 最后一行为 -1 (播到结尾) */
    public static int getLrcEndTime(LrcBean lrcBean, int startTime) {
        int index = lrcIndex(lrcBean, startTime);
        // With starts 0, 5000 and 9000: startTime 6000 gives 9000 and 9500 gives -1. A time before
        // the first line has index -1, so the first line's start is returned.
        if (index + 1 < lrcBean.items.size()) {
            return lrcBean.items.get(index + 1).time;
        }
        return -1;
    }

    /**
     * 跟读段落 {开始, 结束}: start 为 -1 时取 currentTime 所在的一行(早于第一行则第一行),
     * 否则取 start 所在行的下一行(已是最后一行则还是它)。结束为下一行的开始, 最后一行为 -1。
     */
    public static int[] getStarAndEndTime(LrcBean lrcBean, int start, int currentTime) {
        int size = lrcBean.items.size();
        if (size == 0) {
            // With no lines the segment starts at 0, and -1 means play to the end.
            return new int[]{0, -1};
        }
        int index;
        if (start == -1) {
            // Clamping to 0 makes a time before the first line pick the first line.
            index = Math.max(lrcIndex(lrcBean, currentTime), 0);
        } else {
            // With starts 0, 5000 and 9000: start 5000 picks the line at 9000, giving {9000, -1},
            // and start 9000 stays on that last line.
            index = Math.min(lrcIndex(lrcBean, start) + 1, size - 1);
        }
        int end = index + 1 < size ? lrcBean.items.get(index + 1).time : -1;
        return new int[]{lrcBean.items.get(index).time, end};
    }

    /** 去掉 UTF-8 BOM */
    public static String formatBomToString(String s) {
        // Removes every U+FEFF, not only a leading one; null passes through as null.
        return s == null ? null : s.replace("\uFEFF", "");
    }

    // ---------------------------------------------------------------- 文字

    /** HTML 转 Spanned, 换行保留为换行 */
    @SuppressWarnings("deprecation")
    public static Spanned getSpanned(String html) {
        // HTML treats line breaks as spaces, so they become <br/>. \r\n is replaced first so that
        // no stray \r is left behind.
        String s = html.replace("\r\n", "<br/>").replace("\n", "<br/>");
        // Android N and later take a flags argument; older versions only have the one-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(s);
    }

    /** 给文字加颜色, color 为不带 # 的十六进制 */
    public static String colorHtml5(String color, String text) {
        // Example: ("FF0000", "ok") gives <font color='#FF0000'>ok</font>.
        return "<font color='#" + color + "'>" + text + "</font>";
    }

    /** 只留字母、数字和空白, 用于比较单词 */
    public static String pureString(String s) {
        // Letters and digits of any script stay, so Chinese text survives; "don't!" becomes
        // "dont".
        return s.replaceAll("[^\\p{L}\\p{N}\\s]", "");
    }

    /** 答案比较和朗读用: 去掉括号里的释义、标记和标点, 小写, 去首尾空白 */
    public static String getTureAnswerString(String s) {
        if (s == null) {
            return "";
        }
        // Example: "Apple (fruit)!" loses the bracketed part, then the "!", then the trailing
        // space, and becomes "apple". Half-width and full-width brackets both count, and
        // apostrophes and hyphens are kept.
        return s.replaceAll("[(（][^)）]*[)）]", "").replaceAll("[^\\p{L}\\p{N}\\s'-]", "").trim().replaceAll("\\s+", " ").toLowerCase(Locale.US);
    }

    /** 背诵遮挡: 字母换成 x, 标点和空格保留 */
    public static String getX(String s) {
        // Only ASCII letters are masked: "It's 5." becomes "xx'x 5.".
        return s.replaceAll("[A-Za-z]", "x");
    }

    /** 选项按钮上空格显示为“空格” */
    public static String getTrueString(String s) {
        return " ".equals(s) ? "空格" : s;
    }

    /** 全是英文字母 */
    public static boolean isLetter(String s) {
        // At least one ASCII letter is required, so "" gives false; accented letters also give
        // false.
        return s != null && s.matches("[A-Za-z]+");
    }

    /** 全是数字 */
    public static boolean isNum(String s) {
        return s != null && s.matches("[0-9]+");
    }

    /** 首字母大写 */
    public static boolean isCapital(String s) {
        // Checks only the first character, and only A to Z.
        return !TextUtils.isEmpty(s) && s.charAt(0) >= 'A' && s.charAt(0) <= 'Z';
    }

    /** str 中 sub 出现的次数(不重叠), 加在 count 上 */
    public static int countStr(String str, String sub, int count) {
        // An empty sub would match at the same index forever, so count is returned unchanged.
        if (TextUtils.isEmpty(sub)) {
            return count;
        }
        int index = str.indexOf(sub);
        while (index != -1) {
            count++;
            // The search resumes after the whole match, so matches never overlap: "aaaa" with "aa"
            // counts 2, not 3.
            index = str.indexOf(sub, index + sub.length());
        }
        return count;
    }

    /**
     * 急速拼写的空位: a e i o u, 以及不在词首的 y w r。
     */
    public static boolean checkVowel(String chip, int index) {
        // Only single-character chips qualify. Example for "yearly": y at 0 is not a blank, while
        // e, a, r at 3 and y at 5 are.
        if (chip == null || chip.length() != 1) {
            return false;
        }
        char c = Character.toLowerCase(chip.charAt(0));
        if ("aeiou".indexOf(c) != -1) {
            return true;
        }
        return index > 0 && "ywr".indexOf(c) != -1;
    }

    /**
     * 听写题材料: 每个单词拆成单个字符(wordChips), 作答位一律为空串(copyWordChips),
     * 每个字符四个待选项, 含正确的一个, 大小写与它相同(wordOptionLists)。
     */
    public static void initData(List<WordUtil> wordUtils, List<List<String>> wordChips,
                                List<List<String>> copyWordChips, List<List<List<String>>> wordOptionLists) {
        if (wordUtils == null) {
            return;
        }
        for (WordUtil wordUtil : wordUtils) {
            // A null word name gives empty lists for that word, so all three output lists still
            // get one entry per word and stay aligned by index.
            String name = wordUtil.getWordName() == null ? "" : wordUtil.getWordName();
            List<String> chips = new ArrayList<>();
            List<String> copy = new ArrayList<>();
            List<List<String>> options = new ArrayList<>();
            // Every character becomes a chip, including spaces and hyphens.
            for (int i = 0; i < name.length(); i++) {
                String chip = String.valueOf(name.charAt(i));
                chips.add(chip);
                copy.add("");
                options.add(letterOptions(chip));
            }
            wordChips.add(chips);
            copyWordChips.add(copy);
            wordOptionLists.add(options);
        }
    }

    private static List<String> letterOptions(String chip) {
        // The distractors follow the chip's case: an upper-case chip gets upper-case letters, and
        // anything else gets lower-case ones.
        boolean upper = isCapital(chip);
        List<String> options = new ArrayList<>();
        // Picks three distinct random letters that differ from the chip; the alphabet has 26
        // letters, so the loop always ends.
        while (options.size() < 3) {
            String letter = String.valueOf((char) ((upper ? 'A' : 'a') + RANDOM.nextInt(26)));
            if (!letter.equals(chip) && !options.contains(letter)) {
                options.add(letter);
            }
        }
        // The correct chip goes in at a random index from 0 to 3, so it can land in any of the
        // four slots.
        options.add(RANDOM.nextInt(4), chip);
        return options;
    }

    /** 按单词名去重, 保留先出现的; 就地修改并返回同一个列表 */
    public static List<WordUtil> removeDuplicateWithOrder(List<WordUtil> wordUtils) {
        if (wordUtils == null) {
            return null;
        }
        Set<String> names = new HashSet<>();
        Iterator<WordUtil> iterator = wordUtils.iterator();
        while (iterator.hasNext()) {
            // Set.add returns false for a name already seen, so later duplicates are removed. A
            // null name counts like any other, so only the first null-named word stays. The list
            // must support removal through its iterator.
            if (!names.add(iterator.next().getWordName())) {
                iterator.remove();
            }
        }
        return wordUtils;
    }

    /** 句子背诵的单词: 按空格拆开, #...## 标出的是生词, 单词去掉标点 */
    public static List<SentenceReciteDate> getSentenceReciteDates(String content) {
        List<SentenceReciteDate> dates = new ArrayList<>();
        if (TextUtils.isEmpty(content)) {
            return dates;
        }
        boolean inNewWord = false;
        // Splitting on single spaces gives empty tokens for double spaces; these become empty
        // words and are skipped below.
        for (String token : content.replace("\r\n", " ").split(" ")) {
            // Computed before the state changes, so the tokens that open and close a marked run
            // both count as new. Example "a #big red## dog": a is not new, big and red are, dog is
            // not.
            boolean isNewWord = inNewWord || token.contains("#");
            // "##" is tested first because such a token also contains "#"; a token like "#word##"
            // opens and closes a run in one go.
            if (token.contains("##")) {
                inNewWord = false;
            } else if (token.contains("#")) {
                inNewWord = true;
            }
            String word = pureString(token).trim();
            if (!TextUtils.isEmpty(word)) {
                SentenceReciteDate date = new SentenceReciteDate();
                date.setWord(word);
                date.setNewWord(isNewWord);
                dates.add(date);
            }
        }
        return dates;
    }

    // ---------------------------------------------------------------- 数字和随机

    /** [0, n) 的随机数 */
    public static int getRandomInt(int n) {
        // n must be positive; Random.nextInt throws IllegalArgumentException otherwise.
        return RANDOM.nextInt(n);
    }

    /** [0, n) 中不在 exist 里的随机数, 并记入 exist; 都用过时不再排除 */
    public static int getRandomInt(Set<Integer> exist, int n) {
        // Example with n 4 and exist {0, 2}: the pick comes from 1 or 3 and is then added to
        // exist.
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            if (!exist.contains(i)) {
                free.add(i);
            }
        }
        if (free.isEmpty()) {
            // Once every number is used, a plain random number is returned and exist is left as it
            // is, so repeats begin.
            return RANDOM.nextInt(n);
        }
        int r = free.get(RANDOM.nextInt(free.size()));
        exist.add(r);
        return r;
    }

    /** 六位数字验证码 */
    public static String getRandom() {
        // Pads to six digits: 4213 gives "004213".
        return String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
    }

    /** "#RRGGBB" */
    public static String getRandomColor() {
        // The bound is exclusive, so the value runs from 000000 to FFFFFF.
        return String.format(Locale.US, "#%06X", RANDOM.nextInt(0x1000000));
    }

    public static double doubleSum(double a, double b) {
        // Going through Double.toString uses the decimal form, so 0.1 plus 0.2 gives 0.3 rather
        // than 0.30000000000000004.
        return new BigDecimal(Double.toString(a)).add(new BigDecimal(Double.toString(b))).doubleValue();
    }

    public static double mul(double a, int b) {
        // Uses the same decimal form: 0.1 times 3 gives 0.3.
        return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(b)).doubleValue();
    }

    /** 四舍五入到 scale 位小数 */
    public static String getRoundNum(int scale, float value) {
        // Float.toString keeps the short decimal form, so 2.675f rounds to "2.68", while the
        // float's exact binary value would round to "2.67".
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** 分数缩写: 千以上用 k, 万以上用 w, 保留一位小数 */
    public static String getKAndWNum(Float num) {
        float value = num;
        String unit = "";
        // Example: 12345 becomes 1.2345 and prints "1.2w", 1500 prints "1.5k", and 999 stays
        // "999".
        if (value >= 10000) {
            value = value / 10000;
            unit = "w";
        } else if (value >= 1000) {
            value = value / 1000;
            unit = "k";
        }
        // stripTrailingZeros drops a ".0", so 20000 gives "2w"; toPlainString avoids exponent
        // forms such as 1E+2.
        BigDecimal d = new BigDecimal(Float.toString(value)).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros();
        return d.toPlainString() + unit;
    }

    // ---------------------------------------------------------------- 视图

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds positive values to the nearest pixel: 10 dp at density 2.75 is 27.5
        // and gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 屏幕宽度(像素) */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** PopupWindow 的宽高转成测量用的 MeasureSpec */
    public static int makeDropDownMeasureSpec(int measureSpec) {
        // WRAP_CONTENT becomes UNSPECIFIED so the content picks its own size; a pixel value such
        // as 300 becomes EXACTLY 300.
        int mode = measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT
                ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }

    /** 嵌套的 ListView 按全部子项撑开高度 */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
            // height.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 40 px with 1 px dividers give 122. The list
        // view must already have layout params.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /** 列表项的显示/隐藏(隐藏时不占位置) */
    public static void setVisibility(View itemView, boolean visible) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // A hidden item gets 0 by 0 params as well as GONE, so a list row takes no space; showing
        // it again sets wrap height and full width. The view must already have layout params.
        if (visible) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            params.height = 0;
            params.width = 0;
            itemView.setVisibility(View.GONE);
        }
        itemView.setLayoutParams(params);
    }

    /** 点击输入框不弹出系统键盘 */
    public static void disableShowSoftInput(EditText editText) {
        editText.setShowSoftInputOnFocus(false);
    }

    /** 显示 toast 指定的毫秒数 */
    public static void showMyToast(final Toast toast, int duration) {
        // Shows the toast again every 3000 ms until duration has passed, while a second task
        // cancels it at duration. Example 7000: shown at 0, 3000 and 6000, cancelled at 7000.
        final Handler handler = new Handler(Looper.getMainLooper());
        final long end = System.currentTimeMillis() + duration;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() < end) {
                    toast.show();
                    handler.postDelayed(this, 3000);
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, Math.max(duration, 0));
    }

    /** 当前界面截图 */
    public static Bitmap getWindowBitmap(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out; before layout its width and height are 0, and
        // createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // ---------------------------------------------------------------- 文件

    /** Uri 对应的文件路径, 查不到时为 null */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A URI with no scheme, or with the file scheme, already holds the path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Content URIs are queried for the MediaStore data column. A provider without that
            // column or with no rows gives null, and so does any other scheme.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                // The cursor is closed whatever the query returned.
                cursor.close();
            }
        }
        return path;
    }

    /** 存成 PNG, 返回文件路径; 失败时为 null */
    public static String saveBitmap(Bitmap bitmap, String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // The mkdirs result is not checked; if the folder is still missing, opening the stream
            // throws and null is returned.
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored; an existing file with the same
            // name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 把 raw 资源复制到 dirPath/fileName */
    public static void copyFilesFromRaw(Context context, int id, String fileName, String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // try-with-resources closes both streams even when copying fails; failures are only
        // printed.
        try (InputStream in = context.getResources().openRawResource(id);
             OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 复制文件夹里的全部内容到新文件夹 */
    public static void copyFolder(String oldPath, String newPath) {
        File[] files = new File(oldPath).listFiles();
        // A path that is not a readable folder returns before anything is created.
        if (files == null) {
            return;
        }
        new File(newPath).mkdirs();
        for (File file : files) {
            File target = new File(newPath, file.getName());
            if (file.isDirectory()) {
                // Subfolders are copied by recursion, and a failed file is only printed, so the
                // remaining files are still copied.
                copyFolder(file.getPath(), target.getPath());
            } else {
                try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end; only the n bytes read are written, because the last read may
        // fill only part of the buffer.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /** 清空文件夹里的内容, 文件夹本身保留 */
    public static void deleteAllFiles(File dir) {
        File[] files = dir.listFiles();
        // A plain file or a missing path gives null here, so nothing happens.
        if (files == null) {
            return;
        }
        for (File file : files) {
            RecursionDeleteFile(file, true);
        }
    }

    /** 递归删除; deleteSelf 为 false 时只删其中的内容 */
    public static void RecursionDeleteFile(File file, boolean deleteSelf) {
        // listFiles is null for plain files, which ends the recursion. Children are deleted before
        // their folder because only an empty folder can be deleted. Delete results are not
        // checked.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                RecursionDeleteFile(child, true);
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }
}
