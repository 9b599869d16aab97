package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

/** Stand-in for the Umeng social SDK's shared image: a file or a drawable resource, and a thumbnail. */
public class UMImage {
    private final File file;
    private final int resId;
    private UMImage thumb;

    /**
     * Only file and resource images are made here, while the real UMImage also takes a URL, a
     * Bitmap or a byte array.
     */
    public UMImage(Context context, File file) {
        this.file = file;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.file = null;
        this.resId = resId;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public File getFile() {
        return file;
    }

    public int getResId() {
        return resId;
    }

    public UMImage getThumb() {
        return thumb;
    }
}
