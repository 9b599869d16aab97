/*
 * Static wrappers over android.util.Log that pass every message through String.valueOf, so a null
 * message is logged as "null".
 */
package com.jalriren.cet6.utils;

/**
 * 日志输出, 代替 android.util.Log; truncationE 把过长的内容分段输出。
 */
public class Log {
    /** logcat 单条的长度上限以内 */
    private static final int SEGMENT = 3000;

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void truncationE(String tag, String msg) {
        String s = String.valueOf(msg);
        // The start == 0 term makes an empty message log once; a 7000-character message logs as
        // 0–3000, 3000–6000 and 6000–7000.
        for (int start = 0; start < s.length() || start == 0; start += SEGMENT) {
            android.util.Log.e(tag, s.substring(start, Math.min(s.length(), start + SEGMENT)));
        }
    }
}
