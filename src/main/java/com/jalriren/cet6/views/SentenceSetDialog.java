/*
 * Bottom-anchored, full-width settings sheet for sentence playback, with a difficult-mode toggle
 * and a seek bar for how many times a sentence is played. Each change is saved through Utils and
 * then announced with a broadcast whose action is SENTENCE_SET, so other components can reload
 * settings. onCreate only finds views and attaches listeners; the public initData must be called
 * afterwards, once the dialog has been shown, to load the saved values into the views.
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
import android.widget.ToggleButton;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.Utils;

public class SentenceSetDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Action of the broadcast sent after any saved change; receivers register for this string.
     */
    public static final String SENTENCE_SET = "com.jalriren.cet6.views.SentenceSetDialog.SENTENCE_SET";
    private ToggleButton tb;
    private SeekBar seekBar;
    private Context context;
    private Rect seekBarRect;
    private int playNum;
    private ImageView dot1;
    private ImageView dot2;
    private ImageView close;
    private boolean isDifficultModel;

    public SentenceSetDialog(Context context) {
        super(context, R.style.word_set_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sentence_set_dialog);
        // Requires an Activity context, because the cast is how the WindowManager and screen width
        // are reached.
        WindowManager wm = ((Activity) context).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = (int) dm.widthPixels;
        this.getWindow().setAttributes(lp);
        this.setCanceledOnTouchOutside(true);
        initView();
        initListener();
    }

    /**
     * Depends on views found in onCreate, so calling it before the first show() would hit null
     * fields.
     */
    public void initData() {
        isDifficultModel = Utils.getSentenceDifficultModel(context);
        // Listeners are already attached here, so if the stored value differs from the toggle's
        // current state, onCheckedChanged runs, saving the same value and broadcasting.
        tb.setChecked(isDifficultModel);
        seekBar.setProgress(Utils.getPlaySentenceNum(context));
        initDotView();
    }

    private void initView() {
        tb = (ToggleButton) findViewById(R.id.difficult_model_toggle);
        seekBar = (SeekBar) findViewById(R.id.sentence_seek_bar);
        dot1 = (ImageView) findViewById(R.id.sentence_speak_num_dot1);
        dot2 = (ImageView) findViewById(R.id.sentence_speak_num_dot2);
        close = (ImageView) findViewById(R.id.sentence_set_close);
    }

    /**
     * Marks the play count with two small dots: 1 greens dot1, 2 greens both, and any other value
     * only grays dot2, leaving dot1 as it was.
     */
    private void initDotView() {
        int progress = seekBar.getProgress();
        if (progress == 1) {
            dot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
        } else if (progress == 2) {
            dot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
            dot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
        } else {
            dot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
        }
    }

    private void initListener() {
        tb.setOnCheckedChangeListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Utils.setSentenceDifficultModel(context, isChecked);
        sendWordSetBroadcast();
        isDifficultModel = isChecked;
    }

    /**
     * Left empty so dragging and setProgress calls save nothing; the value is stored only when the
     * touch ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saves before broadcasting, so receivers read the new count.
        Utils.setPlaySentenceNum(context, seekBar.getProgress());
        initDotView();
        sendWordSetBroadcast();
    }

    private void sendWordSetBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SENTENCE_SET);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == close) {
            dismiss();
        }
    }
}
