/*
 * Keeps two per-user records in two separate private preference files, both keyed by the user id:
 * a count of submitted questions and a share-date string. Callers read the count, change it and
 * write it back themselves; nothing here increments a count or compares dates.
 */
package com.jalriren.cet6.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 每个用户提交题目的次数和最近一次分享的日期(满一定次数后邀请分享), 按用户 id 存在 SharedPreferences 里。
 */
public class QuestionConfig {

    /**
     * 保存用户提交题目的次数
     */
    public static void setQuesSubmitNum(Context context, int num, String uId) {
        SharedPreferences sp = context.getSharedPreferences("sp_question_submit_num", Context.MODE_PRIVATE);
        sp.edit().putInt(uId, num).apply();
    }

    /**
     * 获取用户提交题目的次数, 没有时为 0
     */
    public static int getQuesSubmitNum(Context context, String uId) {
        SharedPreferences sp = context.getSharedPreferences("sp_question_submit_num", Context.MODE_PRIVATE);
        return sp.getInt(uId, 0);
    }

    /**
     * 保存用户分享的日期(yyyy-MM-dd)
     */
    public static void setQuesSubmitData(Context context, String data, String uId) {
        SharedPreferences sp = context.getSharedPreferences("sp_question_submit_data", Context.MODE_PRIVATE);
        // The date is stored exactly as given, in the same yyyy-MM-dd form that
        // Utils.getSystemTime(1) produces, so the two strings can be compared with equals.
        sp.edit().putString(uId, data).apply();
    }

    /**
     * 获取用户分享的日期, 没有时为空串
     */
    public static String getQuesSubmitData(Context context, String uId) {
        SharedPreferences sp = context.getSharedPreferences("sp_question_submit_data", Context.MODE_PRIVATE);
        return sp.getString(uId, "");
    }
}
