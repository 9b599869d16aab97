/*
 * Stores and reads the current user id and a download setting in the private "sp_music"
 * SharedPreferences file (mode 0). Writes use commit(), so they block until they are on disk.
 */
package com.jalriren.cet6.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 用户util Save current user
 */

public class UserUtil {

    /**
     * 保存用户id
     */
    public static void saveCurrentUser(Context mContext, String uid) {
        // An empty or null uid is ignored, so the previously saved id stays in place.
        if (!TextUtils.isEmpty(uid)) {
            SharedPreferences sp = mContext.getSharedPreferences("sp_music", 0);
            sp.edit().putString("sp_uid", uid).commit();
        }
    }

    /**
     * 获取用户id
     */
    public static String getCurrentUserId(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("sp_music", 0);
        // Returns an empty string when no id has been saved yet.
        String currentUid = sp.getString("sp_uid", "");
        return currentUid;
    }

    /**
     * 保存设置
     */
    public static void saveBookSetting(Context mContext, boolean isdown) {
        SharedPreferences sp = mContext.getSharedPreferences("sp_music", 0);
        sp.edit().putBoolean("sp_bookwifi", isdown).commit();
    }

    /**
     * 获取设置
     */
    public static boolean getBookSetting(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("sp_music", 0);
        // Defaults to true when the setting has never been saved.
        return sp.getBoolean("sp_bookwifi", true);
    }
}
