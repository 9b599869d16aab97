/*
 * Walks the user directory from MusicUtil depth-first in sorted order, collects every file
 * MusicUtil accepts as audio, and skips any folder named in WORK_DIRS at any depth.
 */
package com.jalriren.cet6.utils;

import android.content.ContentResolver;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本应用目录（yc_cet6）里做出来的课程音频：截断、插入、删除、剪辑等结果，供上传成课程。
 * 跳过下载缓存、字幕、录音、波形等工作目录。
 */
public class LessionMusicLoader {

    private static final List<String> WORK_DIRS = Arrays.asList("lrc", "down", "apk", "Record", "silent", "iflytek", "temp", "wav");

    private static LessionMusicLoader instance;

    /**
     * Both arguments are ignored because the loader keeps no resolver or context, and the first
     * instance is returned from then on.
     */
    public static synchronized LessionMusicLoader instance(ContentResolver contentResolver, Context context) {
        if (instance == null) {
            instance = new LessionMusicLoader();
        }
        return instance;
    }

    public List<MusicInfo> getMusicList() {
        List<MusicInfo> list = new ArrayList<>();
        String userDir = MusicUtil.getUserDir();
        if (userDir != null) {
            collect(new File(userDir), list);
        }
        return list;
    }

    private void collect(File dir, List<MusicInfo> list) {
        File[] files = dir.listFiles();
        // listFiles gives null for unreadable folders or for paths that are not folders, so such a
        // branch adds nothing.
        if (files == null) {
            return;
        }
        // Sorting by pathname keeps the result order stable from one call to the next.
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                if (!WORK_DIRS.contains(f.getName())) {
                    collect(f, list);
                }
            } else if (MusicUtil.isMusic(f)) {
                list.add(new MusicInfo(f.getName(), f.getAbsolutePath()));
            }
        }
    }
}
