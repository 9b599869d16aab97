/*
 * Shows a settings sheet at the bottom of the screen, as wide as the screen, where a three-step
 * seek bar edits the cloze reading speed that Utils stores. The bar and the stored speed run in
 * opposite directions: speed 0 shows as progress 2 and speed 2 as progress 0, both when initData
 * reads the speed and when onStopTrackingTouch writes it. After each drag the dot images are
 * repainted, and a broadcast tells receivers that the setting changed. initData uses views that
 * are looked up in onCreate, so it must run after the dialog has been created, for example after
 * show().
 */
package com.jalriren.cet6.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.Utils;

public class SpotReadClozeSetDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Action of the broadcast sent after each saved change; receivers must register for this exact
     * string.
     */
    public static final String SPOT_READ_CLOZE_SET = "com.jalriren.cet6.views.SpotReadClozeSetDialog.SPOT_READ_CLOZE_SET";
    private Context context;
    private SeekBar seekBar;
    private ImageView dot1, dot2, close;

    /**
     * The context must be an Activity, because onCreate casts it to reach the window manager.
     */
    public SpotReadClozeSetDialog(Context context) {
        super(context, R.style.word_set_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.spot_read_cloze_set_dialog);
        WindowManager m = ((Activity) context).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dm);
        // Display width and zero offsets, together with bottom gravity, make the sheet span the
        // screen along its lower edge.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.x = 0;
        p.y = 0;
        p.width = dm.widthPixels;
        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(true);
        initView();
        initListener();
    }

    /**
     * Example: a stored speed of 1 gives progress 1 and a green first dot. A stored value outside
     * 0 to 2 leaves the bar where it was, but the dots are still repainted from it.
     */
    public void initData() {
        int speed = Utils.getSpotReadClozeSpeed(context);
        switch (speed) {
            case 0:
                seekBar.setProgress(2);
                break;
            case 1:
                seekBar.setProgress(1);
                break;
            case 2:
                seekBar.setProgress(0);
                break;
            default:
                break;
        }
        initDotView();
    }

    private void initView() {
        seekBar = (SeekBar) findViewById(R.id.spot_read_cloze_seek_bar);
        dot1 = (ImageView) findViewById(R.id.spot_read_cloze_speak_num_dot1);
        dot2 = (ImageView) findViewById(R.id.spot_read_cloze_speak_num_dot2);
        close = (ImageView) findViewById(R.id.spot_read_cloze_set_close);
    }

    /**
     * Progress 1 paints dot1 green and progress 2 paints both dots green. Any other value repaints
     * only dot2, in gray.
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
        seekBar.setOnSeekBarChangeListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Runs once when the finger lifts, so a drag across several steps saves one value and sends
     * one broadcast. Example: dropping the thumb at progress 0 saves speed 2.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getProgress()) {
            case 0:
                Utils.setSpotReadClozeSpeed(context, 2);
                break;
            case 1:
                Utils.setSpotReadClozeSpeed(context, 1);
                break;
            case 2:
                Utils.setSpotReadClozeSpeed(context, 0);
                break;
            default:
                break;
        }
        initDotView();
        sendWordSetBroadcast();
    }

    private void sendWordSetBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SPOT_READ_CLOZE_SET);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        // The close button is the only view that registers this listener.
        if (v == close) {
            this.dismiss();
        }
    }
}
