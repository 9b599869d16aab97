/*
 * A KeyboardView subclass that switches off the key-press preview in both XML constructors. It
 * switches it off again each time a keyboard is set, so the preview stays off after a keyboard
 * swap.
 */
package com.jalriren.cet6.views;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * 应用自己的键盘视图（PopupKeyboardUtil 弹出的就是它）：不弹按键预览，大写状态下字母键显示大写。
 */
public class SKeyboardView extends KeyboardView {

    public SKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPreviewEnabled(false);
    }

    public SKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPreviewEnabled(false);
    }

    /**
     * The preview flag is re-applied after the super call, so it stays off whatever state the new
     * keyboard leaves behind.
     */
    @Override
    public void setKeyboard(Keyboard keyboard) {
        super.setKeyboard(keyboard);
        setPreviewEnabled(false);
    }
}
