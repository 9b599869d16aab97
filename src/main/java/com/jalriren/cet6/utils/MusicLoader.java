/*
 * Queries MediaStore for the display names and file paths of audio, sorted by name, and returns
 * them as MusicInfo, keeping only entries whose file still exists.
 */
package com.jalriren.cet6.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机媒体库里的音频（MediaStore），文件选择器的“本机音乐”列表
 */
public class MusicLoader {

    private static MusicLoader instance;
    private final ContentResolver contentResolver;

    private MusicLoader(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public static synchronized MusicLoader instance(ContentResolver contentResolver) {
        // A new loader replaces the cached one whenever a different resolver object is passed,
        // compared by identity.
        if (instance == null || instance.contentResolver != contentResolver) {
            instance = new MusicLoader(contentResolver);
        }
        return instance;
    }

    /**
     * 媒体库中仍存在的音频文件，按显示名排序
     */
    public List<MusicInfo> getMusicList() {
        List<MusicInfo> list = new ArrayList<>();
        // The projection order fixes column 0 as the name and column 1 as the path for the loop
        // below.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA},
                null, null, MediaStore.Audio.Media.DISPLAY_NAME);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String path = cursor.getString(1);
                // Media-store rows can outlive their files, so rows with no path or a missing file
                // are skipped, and a null name falls back to the file name.
                if (path != null && new File(path).isFile()) {
                    list.add(new MusicInfo(name != null ? name : new File(path).getName(), path));
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
