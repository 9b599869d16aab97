/*
 * Immutable pair of a display name and a path; because it is Serializable, it can be put into a
 * Bundle or an Intent extra.
 */
package com.jalriren.cet6.utils;

import java.io.Serializable;

/**
 * 文件选择器里的一首音频：显示名（带扩展名，如 a.mp3）和文件路径
 */
public class MusicInfo implements Serializable {
    private final String title;
    private final String url;

    public MusicInfo(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
