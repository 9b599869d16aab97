/*
 * Reads and writes strings in one private preferences file reached through
 * MusicApplication.instance, so callers need no Context. That instance must already be set before
 * the first call, and every write uses apply().
 */
package com.jalriren.cet6.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalriren.cet6.MusicApplication;

/**
 * 不需要传 Context 的字符串存取(本地添加的文件夹路径等), 用应用实例的 SharedPreferences。
 */
public class PrefSave {
    private static final String NAME = "pref_save";

    private static SharedPreferences sp() {
        return MusicApplication.instance.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** 没有保存过时返回 null */
    public static String getString(String key) {
        return sp().getString(key, null);
    }

    public static void saveString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
