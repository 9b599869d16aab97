/*
 * Bottom-anchored, full-width settings sheet for the sort exercise, with two seek bars: one for
 * the difficulty model and one for the play count. Each value is saved through Utils only when a
 * drag ends, after which the dot indicators and explanation text are redrawn and a broadcast with
 * action SORT_SET is sent. initData loads stored values and must be called after the dialog has
 * been shown, since views are looked up in onCreate.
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
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.Utils;

public class SortSetDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Action of the broadcast sent after either seek bar is saved.
     */
    public static final String SORT_SET = "com.jalriren.cet6.views.SortSetDialog.SORT_SET";
    private Context context;
    private Rect seekBarRect;
    private int playNum;
    private ImageView dot1;
    private ImageView dot2;
    private ImageView sortModelDot1;
    private ImageView sortModelDot2;
    private ImageView sortModelDot3;
    private ImageView close;
    private SeekBar sortModelSeekBar;
    private SeekBar seekBar;
    private int sortModel;
    /**
     * One explanation per difficulty level, indexed by the model seek bar's progress, so that
     * progress must stay within 0 to 3.
     */
    private String[] explains = {"边听边选，so easy！",
            "允许重听更正错误，just so so!",
            "允许重听无提示，good luck!",
            "允许重听，重听清除上次所选单词，需一次全选对，oh my god!"};
    private TextView explain;

    public SortSetDialog(Context context) {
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
        setContentView(R.layout.sort_set_dialog);
        // Needs an Activity context; the cast is how the screen width is obtained.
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
     * Stored values go in through setProgress; onProgressChanged is empty, so this reload saves
     * nothing and sends no broadcast.
     */
    public void initData() {
        sortModelSeekBar.setProgress(Utils.getSortDifficultModel(context));
        seekBar.setProgress(Utils.getPlaySortNum(context));
        initDotView();
    }

    private void initView() {
        sortModelDot1 = (ImageView) findViewById(R.id.sort_model_dot1);
        sortModelDot2 = (ImageView) findViewById(R.id.sort_model_dot2);
        sortModelDot3 = (ImageView) findViewById(R.id.sort_model_dot3);
        sortModelSeekBar = (SeekBar) findViewById(R.id.sort_model_seek_bar);
        seekBar = (SeekBar) findViewById(R.id.sort_num_seek_bar);
        dot1 = (ImageView) findViewById(R.id.sort_speak_num_dot1);
        dot2 = (ImageView) findViewById(R.id.sort_speak_num_dot2);
        close = (ImageView) findViewById(R.id.sort_set_close);
        explain = (TextView) findViewById(R.id.explain);
    }

    /**
     * Redraws both indicators from each seek bar's current progress; it writes nothing to storage.
     */
    private void initDotView() {
        int progress = seekBar.getProgress();
        int modelProgress = sortModelSeekBar.getProgress();
        // Play count: 1 greens dot1, 2 greens both dots, any other value only grays dot2.
        if (progress == 1) {
            dot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
        } else if (progress == 2) {
            dot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
            dot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
        } else {
            dot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
        }
        // Difficulty: each level from 1 to 3 greens that many dots; level 0 only grays
        // sortModelDot2, and the other dots keep their previous background.
        if (modelProgress == 1) {
            sortModelDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
        } else if (modelProgress == 2) {
            sortModelDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
            sortModelDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
        } else if (modelProgress == 3) {
            sortModelDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
            sortModelDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
            sortModelDot3.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
        } else {
            sortModelDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
        }
        // For example, level 2 shows the third explanation; a progress of 4 or more would index
        // past the array.
        explain.setText(explains[modelProgress]);
    }

    private void initListener() {
        sortModelSeekBar.setOnSeekBarChangeListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The parameter shadows the field, so this.seekBar is needed to tell the play-count bar
        // from the model bar by reference.
        if (seekBar == this.seekBar) {
            Utils.setPlaySortNum(context, seekBar.getProgress());
        } else if (seekBar == sortModelSeekBar) {
            Utils.setSortDifficultModel(context, seekBar.getProgress());
        }
        // Runs after whichever bar changed has been saved, so the indicators and broadcast
        // receivers see the stored values.
        initDotView();
        sendWordSetBroadcast();
    }

    private void sendWordSetBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SORT_SET);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == close) {
            dismiss();
        }
    }
}
