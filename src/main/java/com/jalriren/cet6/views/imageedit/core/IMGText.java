/*
 * Holds, without change, one piece of text to place on an image, with its ARGB colour.
 */
package com.jalriren.cet6.views.imageedit.core;

import android.text.TextUtils;

/**
 * 图片上的一段文字：内容和颜色（ARGB）
 */
public class IMGText {
    private final String text;
    private final int color;

    public IMGText(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    /**
     * True for null as well as "", following TextUtils.isEmpty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(text);
    }
}
