/*
 * Integer helpers for image editing; the one shown picks a power-of-two decode sample size.
 */
package com.jalriren.cet6.views.imageedit.core.util;

/**
 * 图片编辑的数值工具
 */
public class IMGUtils {

    /**
     * 解码缩放倍数取不大于 rawSampleSize 的 2 的幂（解码器只按 2 的幂缩小），至少为 1。例如 3 得 2，5 得 4。
     */
    public static int inSampleSize(int rawSampleSize) {
        int size = 1;
        // Doubling stops before exceeding the input; an input of 8 gives 8, and 0 or a negative
        // value gives 1.
        while (size * 2 <= rawSampleSize) {
            size *= 2;
        }
        return size;
    }
}
