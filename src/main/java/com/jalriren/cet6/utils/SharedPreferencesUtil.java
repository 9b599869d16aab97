/*
 * Static helpers that keep per-user learning state in Android SharedPreferences. Each
 * setter/getter pair uses its own named preference file and builds a key from the caller's ids.
 * Writes use apply(), which updates the in-memory values at once and saves to disk in the
 * background, so a get right after a set sees the new value. Plain getters return a fixed default
 * when nothing is stored: an empty string, null, false, true or -1, depending on the method.
 * List-valued entries are held as JSON text made by GsonUtils, and setStudyRecords reads, merges
 * and rewrites that JSON in one call.
 */
package com.jalriren.cet6.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalriren.cet6.dao.MusicBean;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesUtil {

    /**
     * 保存用户学习课程id
     */
    public static void setUserStartClassId(Context context, String userId, String cId) {
        // The key is the user id alone, so each user keeps one course id and a later call
        // overwrites it.
        SharedPreferences sp = context.getSharedPreferences("sp_user_start_class", Context.MODE_PRIVATE);
        sp.edit().putString(userId, cId).apply();
    }

    /**
     * 获取用户学习课程id
     */
    public static String getUserStartClassId(Context context, String userId) {
        SharedPreferences sp = context.getSharedPreferences("sp_user_start_class", Context.MODE_PRIVATE);
        // An empty string, not null, means no course has been saved for this user.
        return sp.getString(userId, "");
    }

    /**
     * 保存用户学习课程音频id
     */
    public static void setUserStartClassMp3Id(Context context, String userId, String cId) {
        // This uses a different file from the course id above but the same user-id key, so the two
        // values are set and read independently.
        SharedPreferences sp = context.getSharedPreferences("sp_user_start_class_mp3", Context.MODE_PRIVATE);
        sp.edit().putString(userId, cId).apply();
    }

    /**
     * 获取用户学习课程音频id
     */
    public static String getUserStartClassMp3Id(Context context, String userId) {
        SharedPreferences sp = context.getSharedPreferences("sp_user_start_class_mp3", Context.MODE_PRIVATE);
        return sp.getString(userId, "");
    }

    /**
     * 保存缓存课程名称
     */
    public static void setUserStartClassMp3Name(Context context, String name) {
        // The file and key are both fixed, so this holds one name for the whole app, not one per
        // user; the last write wins.
        SharedPreferences sp = context.getSharedPreferences("sp_user_start_class_mp3_name", Context.MODE_PRIVATE);
        sp.edit().putString("sp_user_start_class_mp3", name).apply();
    }

    /**
     * 获取缓存课程名称
     */
    public static String getUserStartClassMp3Name(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_user_start_class_mp3_name", Context.MODE_PRIVATE);
        return sp.getString("sp_user_start_class_mp3", "");
    }

    /**
     * 保存推荐的实体
     */
    public static void setRecommendUtil(Context context, String pId, String qId, String uId, String mId, String utilJson) {
        SharedPreferences sp = context.getSharedPreferences("sp_recommend_class", Context.MODE_PRIVATE);
        // The four ids are joined directly into one key, and utilJson is stored exactly as given.
        sp.edit().putString(pId + qId + uId + mId, utilJson).apply();
    }

    /**
     * 获取推荐的实体
     */
    public static String getRecommendUtil(Context context, String pId, String qId, String uId, String mId) {
        SharedPreferences sp = context.getSharedPreferences("sp_recommend_class", Context.MODE_PRIVATE);
        // Returns null rather than an empty string when nothing is cached, so callers must check
        // for null before parsing.
        return sp.getString(pId + qId + uId + mId, null);
    }

    /**
     * 设置是否为题目模式
     */
    public static void setQuestionTestModel(Context mContext, String uId, boolean isTest) {
        SharedPreferences sp = mContext.getSharedPreferences("sp_sentence_set_question_test_model", Context.MODE_PRIVATE);
        // Keyed by user id only; the getter defaults to false, so a user who never set it is not
        // in test mode.
        sp.edit().putBoolean(uId, isTest).apply();
    }

    /**
     * 获取是否为题目模式
     */
    public static boolean getQuestionTestModel(Context mContext, String uId) {
        SharedPreferences sp = mContext.getSharedPreferences("sp_sentence_set_question_test_model", Context.MODE_PRIVATE);
        return sp.getBoolean(uId, false);
    }

    /**
     * 设置做题提示
     */
    public static void setTips(Context context, boolean isShow, String uId, String type) {
        SharedPreferences sp = context.getSharedPreferences("sentence_tips", Context.MODE_PRIVATE);
        // The key is type followed by uId with no separator, e.g. type "word" and uId "42" give
        // "word42"; String.valueOf on a String returns the same text.
        sp.edit().putBoolean(String.valueOf(type + uId), isShow).apply();
    }

    /**
     * 获取做题提示
     */
    public static boolean getTips(Context context, String uId, String type) {
        SharedPreferences sp = context.getSharedPreferences("sentence_tips", Context.MODE_PRIVATE);
        // Defaults to true, so a tip shows until setTips stores false for this type and user.
        return sp.getBoolean(String.valueOf(type + uId), true);
    }

    /**
     * 获取学习记录
     */
    private static List<OnlineUtils> getStudyRecords(Context context, String uId, String cId) {
        // Reads the same file and "uId_cId" key that setStudyRecords writes.
        SharedPreferences sp = context.getSharedPreferences("sp_study_record", Context.MODE_PRIVATE);
        String data = sp.getString(uId + "_" + cId, "");
        // When nothing is stored the empty string goes to GsonUtils; the caller below treats a
        // null result as an empty list.
        return GsonUtils.stringToListBean(data, OnlineUtils.class);
    }

    /**
     * 保存学习记录，同一单元下的课程不重复添加
     */
    public static void setStudyRecords(Context context, String uId, String cId, OnlineUtils onlineUtil, MusicBean musicBean) {
        // Read-modify-write: loads the whole stored list, merges in one course, then writes the
        // whole list back.
        List<OnlineUtils> onlineUtils = getStudyRecords(context, uId, cId);
        if (onlineUtils == null) {
            onlineUtils = new ArrayList<>();
        }
        boolean inOnlineUtils = false;
        // Matches units by id; o.id must be non-null or equals throws.
        for (OnlineUtils o : onlineUtils) {
            if (o.id.equals(onlineUtil.id)) {
                inOnlineUtils = true;
                boolean inMusicBean = false;
                if (o.course != null) {
                    // Courses are deduplicated by MusicBean id, so saving the same lesson twice
                    // leaves one entry.
                    for (MusicBean m : o.course) {
                        if (m.getId().equals(musicBean.getId())) {
                            inMusicBean = true;
                            break;
                        }
                    }
                } else {
                    // A stored unit with no course list gets an empty one, so the add below has a
                    // list to go into.
                    o.course = new ArrayList<MusicBean>();
                }
                if (!inMusicBean) {
                    o.course.add(musicBean);
                }
                // Stops at the first match; units stay unique by id because a new unit is added
                // only when no match is found.
                break;
            }
        }
        if (!inOnlineUtils) {
            // The new unit copies id and unit_name from onlineUtil and starts with this one
            // course.
            OnlineUtils o = new OnlineUtils();
            o.id = onlineUtil.id;
            o.unit_name = onlineUtil.unit_name;
            o.course = new ArrayList<>();
            o.course.add(musicBean);
            onlineUtils.add(o);
        }
        SharedPreferences sp = context.getSharedPreferences("sp_study_record", Context.MODE_PRIVATE);
        // The merged list replaces the previous JSON under the same "uId_cId" key.
        sp.edit().putString(uId + "_" + cId, GsonUtils.objectToString(onlineUtils)).apply();
    }

    /**
     * 保存推荐词汇排序方式
     */
    public static void setRecommendSortModel(Context context, String pId, String qId, String uId, int type) {
        SharedPreferences sp = context.getSharedPreferences("SP_RECOMMEND_SORT", Context.MODE_PRIVATE);
        // The key is "uId_pId_qId" with underscores, which is a different order and format from
        // the key in setRecommendUtil.
        sp.edit().putInt(uId + "_" + pId + "_" + qId, type).apply();
    }

    /**
     * 获取推荐词汇排序方式
     */
    public static int getRecommendSortModel(Context context, String pId, String qId, String uId) {
        SharedPreferences sp = context.getSharedPreferences("SP_RECOMMEND_SORT", Context.MODE_PRIVATE);
        // -1 means no sort mode has been saved.
        return sp.getInt(uId + "_" + pId + "_" + qId, -1);
    }

    /**
     * 设置推荐词汇的缓存list
     */
    public static void setRecommendWordUtils(Context context, String uId, String mId, List<WordUtil> wordUtils) {
        SharedPreferences sp = context.getSharedPreferences("sp_recommend_word_util", Context.MODE_PRIVATE);
        // The whole list becomes one JSON string, so each save replaces the earlier list for this
        // user and mId.
        String s = GsonUtils.objectToString(wordUtils);
        sp.edit().putString(uId + "_" + mId, s).apply();
    }

    /**
     * 获取推荐词汇的缓存list
     */
    public static List<WordUtil> getRecommendWordUtils(Context context, String mId, String uId) {
        SharedPreferences sp = context.getSharedPreferences("sp_recommend_word_util", Context.MODE_PRIVATE);
        // The parameter order is (mId, uId), the reverse of the setter, but the key is still
        // "uId_mId", so both address the same entry when the arguments are passed correctly.
        String s = sp.getString(uId + "_" + mId, "");
        return GsonUtils.stringToListBean(s, WordUtil.class);
    }

    /**
     * 保存播放器设置
     */
    public static void setPlayerSet(Context context, int setType, String uId) {
        SharedPreferences sp = context.getSharedPreferences("sp_player_music_set", Context.MODE_PRIVATE);
        // Keyed by user id alone, so each user has one player setting.
        sp.edit().putInt(uId, setType).apply();
    }

    /**
     * 获取播放器设置，无数据时为 -1
     */
    public static int getPlayerSet(Context context, String uId) {
        SharedPreferences sp = context.getSharedPreferences("sp_player_music_set", Context.MODE_PRIVATE);
        return sp.getInt(uId, -1);
    }

    /**
     * 设置答错的题的缓存list
     */
    public static void setQuestionError(Context context, String type, Object object, String uId, String mId) {
        SharedPreferences sp = context.getSharedPreferences("sp_question_error", Context.MODE_PRIVATE);
        // The key is "uId_type_mId"; any object is serialized, and the getter returns the raw JSON
        // so the caller decides what type to parse it into.
        sp.edit().putString(String.valueOf(uId + "_" + type + "_" + mId), GsonUtils.objectToString(object)).apply();
    }

    /**
     * 获取答错的题的缓存list
     */
    public static String getQuestionError(Context context, String type, String uId, String mId) {
        SharedPreferences sp = context.getSharedPreferences("sp_question_error", Context.MODE_PRIVATE);
        // Returns null when nothing has been stored under this key.
        String s = sp.getString(String.valueOf(uId + "_" + type + "_" + mId), null);
        return s;
    }

}
