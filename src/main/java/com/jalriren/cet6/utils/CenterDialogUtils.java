/*
 * Centered dialog that inflates a caller-chosen layout, sizes its width in fifths of the screen
 * width, and sends clicks on the listed view ids to one OnCenterItemClickListener. The
 * constructors only store their arguments; all view lookup and window setup happens in onCreate,
 * when the dialog is first shown. The EditTexts named in textItems are collected there, so getText
 * and setText reach them by their position in that array. The cancel flags and the click listener
 * must be set before the first show and the first click.
 */
package com.jalriren.cet6.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriren.cet6.R;

import java.util.ArrayList;

public class CenterDialogUtils extends Dialog implements View.OnClickListener {
    private ArrayList<EditText> editTexts = new ArrayList<>();
    /**
     * Both default to true and are read only in onCreate, so setMyCancelable changes behaviour
     * only if called before the dialog is first shown.
     */
    private boolean cancelable = true, touch = true;
    private Context context;
    /**
     * width counts fifths of the display width, not pixels.
     */
    private int layoutResID, width;
    private int[] listenedItems;
    private int[] textItems;
    private OnCenterItemClickListener listener;
    private String titleName;
    private int titleNameRes;

    public CenterDialogUtils(Context context, int layoutResID, int[] listenedItems, int width) {
        // The two shorter constructors fix the theme to R.style.dialog_custom; the longer ones
        // take it as the style argument.
        super(context, R.style.dialog_custom);
        this.context = context;
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
        this.width = width;
    }

    public CenterDialogUtils(Context context, int layoutResID, int[] listenedItems, int[] textItems, int width) {
        super(context, R.style.dialog_custom);
        this.context = context;
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
        this.textItems = textItems;
        this.width = width;
    }

    public CenterDialogUtils(Context context, int layoutResID, int[] listenedItems, int[] textItems, int width, int style) {
        super(context, style);
        this.context = context;
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
        this.textItems = textItems;
        this.width = width;
    }

    public CenterDialogUtils(Context context, int layoutResID, int[] listenedItems, int[] textItems, int width, int style, int titleNameRes, String titleName) {
        super(context, style);
        this.context = context;
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
        this.textItems = textItems;
        this.width = width;
        this.titleNameRes = titleNameRes;
        this.titleName = titleName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        setContentView(layoutResID);
        // The context is cast to Activity here, so passing any other Context type throws
        // ClassCastException when the dialog is shown.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // For example, width 4 on a 1080-pixel-wide display gives 1080 * 4 / 5 = 864; integer math
        // truncates, and width 5 fills the screen.
        lp.width = display.getWidth() * width / 5;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(touch);
        setCancelable(cancelable);
        // The title is applied only when titleName is non-empty, and titleNameRes must then name a
        // TextView in the inflated layout.
        if (!TextUtils.isEmpty(titleName)) {
            TextView titleNameTv = (TextView) findViewById(titleNameRes);
            titleNameTv.setText(titleName);
        }
        // listenedItems is looped over directly, so it must be an array (it may be empty).
        for (int id : listenedItems) {
            findViewById(id).setOnClickListener(this);
        }
        if (textItems != null) {
            for (int id : textItems) {
                // Order is kept, so index 0 in getText and setText is the first id in textItems.
                EditText editText = (EditText) findViewById(id);
                editTexts.add(editText);
            }
        }
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Every listened view goes to the same callback, which tells them apart by the view passed
        // in.
        listener.OnCenterItemClick(this, v);
    }

    public String getText(int index) {
        // Returns null when no text fields were given; otherwise the index must be within
        // textItems.
        String text = null;
        if (editTexts.size() > 0)
            text = editTexts.get(index).getText().toString();
        return text;
    }

    public void setText(int index, String text) {
        // Does nothing when there are no text fields, and a null text is written as an empty
        // string.
        if (editTexts.size() > 0)
            editTexts.get(index).setText(text == null ? "" : text);
    }

    public void setMyCancelable(boolean c, boolean t) {
        this.cancelable = c;
        this.touch = t;
    }

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(CenterDialogUtils dialog, View view);
    }
}
