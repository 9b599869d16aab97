/*
 * A full-width dialog pinned to the bottom of the screen lets the user switch dictation between
 * two modes with a toggle and set a speed with a seek bar. onCreate builds the window and wires
 * the listeners. initData must be called after the dialog has been shown, because it reads the
 * stored values through Utils into views that onCreate looks up. Each change is saved through
 * Utils first and then announced with a DICTATE_SET broadcast, so receivers that reread the
 * settings see the new value. initDotView restyles the seek bar and its dot for the current mode,
 * and only the mode that is checked allows the speed to be changed.
 */
package com.jalriren.cet6.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.Utils;

/**
 * Acts as its own listener for the toggle, the seek bar and the close icon; initListener registers
 * all three.
 */
public class DictateSetDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {


    /**
     * 听写设置改变时发送的广播
     */
    public static final String DICTATE_SET = "com.jalriren.cet6.views.DictateSetDialog.DICTATE_SET";
    private Rect seekBarRect, seekBarRect1;
    private ImageView dot1, close;
    private ToggleButton tb;
    private SeekBar seekBar;
    private TextView dictateModel;
    private Context context;
    private int playNum;
    /**
     * Mirrors the toggle state; initDotView reads it to pick the colours and the enabled state.
     */
    private boolean isDifficultModel;

    public DictateSetDialog(Context context) {
        super(context, R.style.word_set_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dictate_set_dialog);
        // The cast assumes the dialog was built with an Activity context; any other context throws
        // ClassCastException here.
        WindowManager wm = ((Activity) context).getWindowManager();

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = 0;
        lp.y = 0;
        // Uses the full display width so the bottom sheet spans the screen edge to edge.
        lp.width = dm.widthPixels;

        this.getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);
        initView();
        initListener();


    }

    /**
     * setChecked fires onCheckedChanged only when the stored mode differs from the current state,
     * and that call saves the same value again and broadcasts once.
     */
    public void initData() {

        isDifficultModel = Utils.getDictateDifficultModel(context);
        tb.setChecked(isDifficultModel);
        seekBar.setProgress(Utils.getDictateSpeed(context));
        initDotView();

    }

    private void initView() {

        tb = (ToggleButton) findViewById(R.id.dictate_model_toggle);
        seekBar = (SeekBar) findViewById(R.id.dictate_seek_bar);
        dot1 = (ImageView) findViewById(R.id.dictate_speak_num_dot1);
        close = (ImageView) findViewById(R.id.dictate_set_close);
        dictateModel = (TextView) findViewById(R.id.dictate_model);


    }

    private void initDotView() {
        // Saves the current drawable bounds before the drawables are swapped, so the replacement
        // can be given the same rect at the end without waiting for another layout pass.
        seekBarRect1 = seekBar.getProgressDrawable().getBounds();

        if (isDifficultModel) {
            dictateModel.setText("顺序模式");
            seekBar.setThumb(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_big));
            seekBar.setProgressDrawable(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_bg));
            seekBar.setEnabled(true);
            // The small green dot is set only when progress is exactly 1; at any other progress
            // dot1 keeps the background it already had.
            int progress = seekBar.getProgress();
            if (progress == 1)
                dot1.setBackground( ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_green_small));

        } else {
            dictateModel.setText("随机模式");
            dot1.setBackground(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_small));
            seekBar.setThumb(ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_thumb_gray_big));
            seekBar.setProgressDrawable( ContextCompat.getDrawable(context,R.drawable.word_set_seekbar_gray_bg));
            // In the other mode the seek bar is greyed and disabled, so the speed can only be
            // changed while the toggle is checked.
            seekBar.setEnabled(false);
        }

        seekBar.getProgressDrawable().setBounds(seekBarRect1);
    }



    private void initListener() {
        tb.setOnCheckedChangeListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The value is saved before the broadcast goes out, so a receiver that reads it back gets
        // the new mode.
        Utils.setDictateDifficultModel(context, isChecked);
        sendWordSetBroadcast();
        isDifficultModel = isChecked;
        initDotView();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saves only when the touch is released rather than in onProgressChanged, so one drag
        // gives one write and one broadcast.
        Utils.setDictateSpeed(context, seekBar.getProgress());
        initDotView();
        sendWordSetBroadcast();
    }

    /**
     * The intent carries no extras, so receivers must read the current settings from Utils.
     */
    private void sendWordSetBroadcast() {
        Intent intent = new Intent();
        intent.setAction(DICTATE_SET);
        getContext().sendBroadcast(intent);

    }

    @Override
    public void onClick(View v) {
        if (v == close)
            dismiss();
    }
}
