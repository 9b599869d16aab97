package com.jalriren.cet6.views.imageedit.core;

/**
 * Editing modes; NONE means no drawing mode is active.
 */
public enum IMGMode {
    NONE,   //非绘图模式
    DOODLE,  //绘制模式
    MOSAIC, //马赛克模式
    CLIP,  //剪切模式
    ARROW, //箭头模式
    RECT,  //矩形模式
    TEXT   //文字绘制模式
}
