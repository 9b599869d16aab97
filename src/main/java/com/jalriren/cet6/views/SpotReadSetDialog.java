/*
 * Shows a full-width settings sheet for spot reading, docked at the bottom of the screen. Its
 * toggles and six seek bars write each change through Utils and announce it with a broadcast. The
 * constructor reads the stored reading switch. onCreate then finds the views, styles the speak and
 * evaluation bars as enabled or grey, and attaches this object as the listener for every control.
 * initData loads the remaining stored values into the controls and must run after onCreate. Each
 * bar saves only when the user lets go of it, then recolours its row of dot markers. The
 * typeface-size bar sends its own broadcast action; every other change shares one.
 */
package com.jalriren.cet6.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.Utils;

/**
 * Acts as its own listener for toggles, bar releases and the close button, telling controls apart
 * by comparing the event source with its fields.
 */
public class SpotReadSetDialog extends Dialog
        implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Broadcast action sent after a toggle or any bar other than the typeface-size one is saved;
     * the intent carries no extras, so the new values exist only in what Utils stored.
     */
    public static final String SPOT_READ_SET = "com.jalriren.cet6.views.SpotReadSetDialog.SPOT_READ_SET";
    /**
     * Broadcast action sent only after the typeface-size bar (seekBar6) is saved, keeping size
     * changes on an action of their own.
     */
    public static final String SPOT_READ_SET_TYPEFACE_SIZE = "com.jalriren.cet6.views.SpotReadSetDialog.SPOT_READ_SET_TYPEFACE_SIZE";

    private ImageView close;
    private ToggleButton readToggleBt, evaluateToggleBt, rapidlyToggleBt;
    private TextView speakNumTv, speakIntervalTv, evaluateNumTv, evaluateIntervalTv, evaluateSkipTv;

    private ToggleButton sentenceId;

    /**
     * Whether the speak bars (seekBar1, seekBar2) are enabled; the constructor replaces the
     * default with the stored reading preference, and the reading toggle updates it.
     */
    private boolean speakIsOpen = true;
    private SeekBar seekBar1, seekBar2, seekBar3, seekBar4, seekBar5, seekBar6;
    /**
     * Progress-drawable bounds saved before a drawable swap in initSpeakData and initEvaluateData
     * and put back right after it.
     */
    private Rect seekBarRect1, seekBarRect2, seekBarRect3, seekBarRect4, seekBarRect5;

    private ImageView speakNumDot1, speakIntervalDot1, speakNumDot2, speakIntervalDot2, speakIntervalDot3, speakIntervalDot4,
            evaluateNumDot1, evaluateNumDot2, evaluateIntervalDot1, evaluateIntervalDot2,
            evaluateSkipDot1, evaluateSkipDot2, evaluateSkipDot3, evaluateSkipDot4, typefaceSizeDot2;

    private Drawable seekBarGreenDra, seekBarGrayDra;

    /**
     * Gates the evaluation bars (seekBar3 to seekBar5) and their dots; no method here changes it
     * from its initial true, so those bars are styled as enabled.
     */
    private boolean evaluateIsOpen = true;

    private boolean rapidlyIsOpen;

    /**
     * Kept from the constructor and used for resources, for Utils storage and, in onCreate, as an
     * Activity to reach the window manager.
     */
    private Context context;

    // 1 shows the extra settings row, anything else hides it
    private int spotType;

    /**
     * Reads the stored reading switch before onCreate runs, so that initSpeakData styles the speak
     * bars to match it on first show.
     */
    public SpotReadSetDialog(Context context, int spotType) {
        super(context, R.style.word_set_dialog);
        this.context = context;
        this.spotType = spotType;
        this.speakIsOpen = Utils.getSpotReading(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bottom gravity, together with x and y of 0 and the full display width set below, makes
        // the sheet span the bottom edge of the screen.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        // Window features must be requested before setContentView, which is why this call comes
        // before it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.spot_read_set_dialog);
        // This cast requires the dialog to be built with an Activity context; any other Context
        // type throws ClassCastException here.
        WindowManager wm = ((Activity) context).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = this.getWindow()
                .getAttributes();
        lp.x = 0;
        lp.y = 0;
        // Width is the display width in pixels, so the sheet fills the screen horizontally in the
        // current orientation.
        lp.width = dm.widthPixels;
        this.getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        // Views must be found first, because the two styling passes read the bars' drawables and
        // progress and the dot fields.
        initView();
        initSpeakData();
        initEvaluateData();
        initListener();
    }

    /**
     * Loads every stored value into the controls. It is public, but it must run after onCreate,
     * since the view fields stay null until initView has run there. Listeners are already attached
     * by that point.
     */
    public void initData() {
        // If the checked state actually changes, setChecked fires onCheckedChanged, which saves
        // the value and sends a broadcast. speakIsOpen holds the stored reading preference or the
        // user's later toggle, so this call saves back only the value already stored.
        readToggleBt.setChecked(speakIsOpen);
        // If the stored state differs from the current one, onCheckedChanged writes the same value
        // back and sends SPOT_READ_SET; the next line behaves the same way for sentenceId.
        rapidlyToggleBt.setChecked(Utils.getRapidlyListen(context));
        sentenceId.setChecked(Utils.getSpotReadSentenceId(context));
        // setProgress from code does not reach onStopTrackingTouch, and onProgressChanged is
        // empty, so nothing is saved or broadcast here and the dot rows are refreshed by the calls
        // below instead.
        seekBar1.setProgress(Utils.getSpotReadSpeakNum(context));
        seekBar2.setProgress(Utils.getSpotReadRepeatInterval(context));
        seekBar3.setProgress(Utils.getSpotReadEvaluationNum(context));
        seekBar4.setProgress(Utils.getSpotReadEvaluationInterval(context));
        seekBar5.setProgress(Utils.getSpotReadEvaluationSkip(context));

        seekBar6.setProgress(Utils.getSpotReadTypefaceSize(context));

        // Repaints all six dot rows from the progress just loaded; rows 0 to 4 still depend on
        // speakIsOpen and evaluateIsOpen.
        initDotView(0);
        initDotView(1);
        initDotView(2);
        initDotView(3);
        initDotView(4);
        initDotView(5);
    }

    /**
     * Binds all view fields; every other method relies on them, so this runs first in onCreate.
     */
    private void initView() {
        close = (ImageView) findViewById(R.id.spot_read_set_close);

        readToggleBt = (ToggleButton) findViewById(R.id.spot_read_set_toggle_bt1);
        evaluateToggleBt = (ToggleButton) findViewById(R.id.spot_read_set_toggle_bt2);
        rapidlyToggleBt = (ToggleButton) findViewById(R.id.spot_read_set_toggle_bt3);

        speakNumTv = (TextView) findViewById(R.id.speak_num);
        speakIntervalTv = (TextView) findViewById(R.id.speak_interval);
        evaluateNumTv = (TextView) findViewById(R.id.evaluate_num);
        evaluateIntervalTv = (TextView) findViewById(R.id.evaluate_interval);
        evaluateSkipTv = (TextView) findViewById(R.id.evaluate_skip);

        sentenceId = (ToggleButton) findViewById(R.id.spot_read_set_toggle_bt4);

        LinearLayout viewBg = (LinearLayout) findViewById(R.id.spot_read_set_view);
        if (spotType == 1){
            viewBg.setVisibility(View.VISIBLE);
        }else {
            viewBg.setVisibility(View.GONE);
        }


        seekBar1 = (SeekBar) findViewById(R.id.seek_bar1);
        seekBar2 = (SeekBar) findViewById(R.id.seek_bar2);
        seekBar3 = (SeekBar) findViewById(R.id.seek_bar3);
        seekBar4 = (SeekBar) findViewById(R.id.seek_bar4);
        seekBar5 = (SeekBar) findViewById(R.id.seek_bar5);
        seekBar6 = (SeekBar) findViewById(R.id.seek_bar6);

        speakNumDot1 = (ImageView) findViewById(R.id.speak_num_dot1);
        speakIntervalDot1 = (ImageView) findViewById(R.id.speak_interval_dot1);
        speakNumDot2 = (ImageView) findViewById(R.id.speak_num_dot2);
        speakIntervalDot2 = (ImageView) findViewById(R.id.speak_interval_dot2);
        speakIntervalDot3 = (ImageView) findViewById(R.id.speak_interval_dot3);
        speakIntervalDot4 = (ImageView) findViewById(R.id.speak_interval_dot4);
        evaluateNumDot1 = (ImageView) findViewById(R.id.evaluate_num_dot1);
        evaluateNumDot2 = (ImageView) findViewById(R.id.evaluate_num_dot2);
        evaluateIntervalDot1 = (ImageView) findViewById(R.id.evaluate_interval_dot1);
        evaluateIntervalDot2 = (ImageView) findViewById(R.id.evaluate_interval_dot2);
        evaluateSkipDot1 = (ImageView) findViewById(R.id.evaluate_skip_dot1);
        evaluateSkipDot2 = (ImageView) findViewById(R.id.evaluate_skip_dot2);
        evaluateSkipDot3 = (ImageView) findViewById(R.id.evaluate_skip_dot3);
        evaluateSkipDot4 = (ImageView) findViewById(R.id.evaluate_skip_dot4);

        typefaceSizeDot2 = (ImageView) findViewById(R.id.typeface_size_dot2);

    }

    /**
     * Styles the two speak bars and their labels green and enabled, or grey and disabled, from
     * speakIsOpen, then recolours dot rows 0 and 1. It runs from onCreate and again whenever the
     * reading toggle flips.
     */
    private void initSpeakData() {
        // Bounds are read before setProgressDrawable replaces the drawables, so they can be
        // applied to the replacements at the end of the method.
        seekBarRect1 = seekBar1.getProgressDrawable().getBounds();
        seekBarRect2 = seekBar2.getProgressDrawable().getBounds();

        if (speakIsOpen) {
            seekBar1.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_big));
            seekBar2.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_big));

            seekBar1.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_bg));
            seekBar2.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_bg));

            speakNumTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
            speakIntervalTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));

            seekBar1.setEnabled(true);
            seekBar2.setEnabled(true);
        } else {
            seekBar1.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_big));
            seekBar2.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_big));

            seekBar1.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_gray_bg));
            seekBar2.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_gray_bg));


            speakNumTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
            speakIntervalTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));

            // Disabled bars cannot be dragged, so onStopTrackingTouch cannot save them while
            // reading is off.
            seekBar2.setEnabled(false);
            seekBar1.setEnabled(false);
        }
        // The dot colours also read speakIsOpen, so they are refreshed after the styling above.
        initDotView(0);
        initDotView(1);

        // Puts the saved rectangles on the newly set drawables, so each new track takes the same
        // area as the one it replaced.
        seekBar1.getProgressDrawable().setBounds(seekBarRect1);
        seekBar2.getProgressDrawable().setBounds(seekBarRect2);
    }

    /**
     * Colours the dot markers beside the seek bar selected by dotType.
     */
    private void initDotView(int dotType) {
        // Row 0 (seekBar1): progress above 1 is clamped to 1, so any progress of 1 or more colours
        // dot 1 green. Progress 0 turns dot 2 grey and leaves dot 1 as it was. With reading off,
        // both dots turn grey.
        if (dotType == 0) {
            if (speakIsOpen) {
                int i = seekBar1.getProgress();
                if (i > 1) {
                    i = 1;
                }

                if (i == 1) {
                    speakNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                } else if (i == 2) {
                    speakNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    speakNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                } else {
                    speakNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                }

            } else {
                speakNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                speakNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
            }
        } else if (dotType == 1) {
            // Row 1 (seekBar2): progress is capped at 2. Progress 1 greens dot 1 and greys dot 3;
            // 2 or more (say 4, capped to 2) greens dots 1 and 3; 0 greys all four. Dots 2 and 4
            // change only in the 0 case and the disabled case.
            if (speakIsOpen) {
                int i = seekBar2.getProgress();
                if (i > 2) {
                    i = 2;
                }

                if (i == 1) {
                    // Rows 1 and 4 use setImageDrawable, while rows 0, 2, 3 and 5 use
                    // setBackground. A dot's image draws over its background, so a change must
                    // keep the same setter for each dot, or the old drawable stays visible.
                    speakIntervalDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    speakIntervalDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                } else if (i == 2) {
                    speakIntervalDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    speakIntervalDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                } else if (i == 3) {
                    speakIntervalDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    speakIntervalDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    speakIntervalDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    speakIntervalDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                } else if (i == 4) {
                    speakIntervalDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    speakIntervalDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    speakIntervalDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    speakIntervalDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                } else {
                    speakIntervalDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    speakIntervalDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    speakIntervalDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    speakIntervalDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                }
            } else {
                speakIntervalDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                speakIntervalDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                speakIntervalDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                speakIntervalDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
            }
        } else if (dotType == 2) {
            // Row 2 (seekBar3) has no clamp: 1 greens dot 1, 2 greens both dots, and any other
            // value greys dot 2 only.
            if (evaluateIsOpen) {
                int i = seekBar3.getProgress();

                if (i == 1) {
                    evaluateNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                } else if (i == 2) {
                    evaluateNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                } else {
                    evaluateNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                }
            } else {
                evaluateNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                evaluateNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
            }
        } else if (dotType == 3) {
            // Row 3 (seekBar4) is clamped like row 0, so progress of 1 or more greens dot 1 and
            // progress 0 greys dot 2.
            if (evaluateIsOpen) {
                int i = seekBar4.getProgress();
                if (i > 1) {
                    i = 1;
                }

                if (i == 1) {
                    evaluateIntervalDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                } else if (i == 2) {
                    evaluateIntervalDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateIntervalDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                } else {
                    evaluateIntervalDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                }

            } else {
                evaluateIntervalDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                evaluateIntervalDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
            }
        } else if (dotType == 4) {//skip
            if (evaluateIsOpen) {
                // Row 4 (seekBar5): progress 1 to 4 greens that many dots from the first and greys
                // the rest, so progress 3 gives three green dots and one grey. Any other value
                // greys all four.
                int i = seekBar5.getProgress();

                if (i == 1) {
                    evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                } else if (i == 2) {
                    evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                } else if (i == 3) {
                    evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                } else if (i == 4) {
                    evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                    evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
                } else {
                    evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                }
            } else {
                evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
                evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
            }

        } else if (dotType == 5) {//size
            // Row 5 (seekBar6) ignores both flags: only progress 2 greens its single dot, and any
            // other value greys it.
            int i = seekBar6.getProgress();

            if (i == 2) {
                typefaceSizeDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_small));
            } else {
                typefaceSizeDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_small));
            }
        }
    }

    /**
     * Does for the three evaluation bars what initSpeakData does for the speak bars, driven by
     * evaluateIsOpen, with the same save and restore of bounds around the drawable swap.
     */
    private void initEvaluateData() {
        seekBarRect3 = seekBar3.getProgressDrawable().getBounds();
        seekBarRect4 = seekBar4.getProgressDrawable().getBounds();
        seekBarRect5 = seekBar5.getProgressDrawable().getBounds();

        if (evaluateIsOpen) {
            seekBar3.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_big));
            seekBar4.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_big));
            seekBar5.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_green_big));

            seekBar3.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_bg));
            seekBar4.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_bg));
            seekBar5.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_bg));

            evaluateNumTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
            evaluateIntervalTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
            evaluateSkipTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));

            seekBar3.setEnabled(true);
            seekBar4.setEnabled(true);
            seekBar5.setEnabled(true);
        } else {
            seekBar3.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_big));
            seekBar4.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_big));
            seekBar5.setThumb(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_thumb_gray_big));

            seekBar3.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_gray_bg));
            seekBar4.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_gray_bg));
            seekBar5.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.word_set_seekbar_gray_bg));

            evaluateNumTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
            evaluateIntervalTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
            evaluateSkipTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));

            seekBar3.setEnabled(false);
            seekBar4.setEnabled(false);
            seekBar5.setEnabled(false);
        }

        // The dot colours read evaluateIsOpen, so they are refreshed after the styling above and
        // before the bounds are restored.
        initDotView(2);
        initDotView(3);
        initDotView(4);

        seekBar3.getProgressDrawable().setBounds(seekBarRect3);
        seekBar4.getProgressDrawable().setBounds(seekBarRect4);
        seekBar5.getProgressDrawable().setBounds(seekBarRect5);
    }


    /**
     * One listener serves every control, so the callbacks compare the source against each field; a
     * new control needs both a registration here and a branch there.
     */
    private void initListener() {
        readToggleBt.setOnCheckedChangeListener(this);
        evaluateToggleBt.setOnCheckedChangeListener(this);
        rapidlyToggleBt.setOnCheckedChangeListener(this);
        sentenceId.setOnCheckedChangeListener(this);

        seekBar1.setOnSeekBarChangeListener(this);
        seekBar2.setOnSeekBarChangeListener(this);
        seekBar4.setOnSeekBarChangeListener(this);
        seekBar3.setOnSeekBarChangeListener(this);
        seekBar5.setOnSeekBarChangeListener(this);
        seekBar6.setOnSeekBarChangeListener(this);
        // The close icon is the only view with a click listener, so onClick only has to handle it.
        close.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Saves and broadcasts, then updates speakIsOpen before restyling, so initSpeakData sees
        // the new value and enables or disables seekBar1 and seekBar2 to match.
        if (compoundButton == readToggleBt) {
            Utils.setSpotReading(context, b);
            sendWordSetBroadcast();
            speakIsOpen = b;
            initSpeakData();
        } else if (compoundButton == evaluateToggleBt) {
            // the evaluation toggle has no effect
        } else if (compoundButton == rapidlyToggleBt) {
            Utils.setRapidlyListen(context, b);
            sendWordSetBroadcast();
            this.rapidlyIsOpen = b;
        } else if (compoundButton == sentenceId) {
            // The sentence toggle only saves and broadcasts; nothing in the dialog's own views
            // changes with it.
            Utils.setSpotReadSentenceId(context, b);
            sendWordSetBroadcast();
        }
    }

    /**
     * Left empty, so dragging neither saves nor repaints dots; both happen once, on release, in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Runs only when a user's drag ends, not for setProgress calls from initData, so each drag
     * stores one value. The released bar has its dots recoloured from its final progress and its
     * value saved under its own Utils setter, and then a broadcast goes out.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == seekBar1) {
            // seekBar1 saves before recolouring while the other bars recolour first; the result is
            // the same because neither step reads what the other writes.
            Utils.setSpotReadSpeakNum(context, seekBar1.getProgress());
            initDotView(0);
            sendWordSetBroadcast();
        } else if (seekBar == seekBar2) {
            initDotView(1);
            Utils.setSpotReadRepeatInterval(context, seekBar2.getProgress());
            sendWordSetBroadcast();
        } else if (seekBar == seekBar3) {
            initDotView(2);
            Utils.setSpotReadEvaluationNum(context, seekBar3.getProgress());
            sendWordSetBroadcast();
        } else if (seekBar == seekBar4) {
            initDotView(3);
            Utils.setSpotReadEvaluationInterval(context, seekBar4.getProgress());
            sendWordSetBroadcast();
        } else if (seekBar == seekBar5) {
            initDotView(4);
            Utils.setSpotReadEvaluationSkip(context, seekBar5.getProgress());
            sendWordSetBroadcast();
        } else if (seekBar6 == seekBar) {
            initDotView(5);
            Utils.setSpotReadTypefaceSize(context, seekBar6.getProgress());
            sendWordSetTypefaceSizeBroadcast();
        }
    }

    /**
     * Builds a new intent on each call and sends it as an ordinary broadcast through the dialog's
     * own context.
     */
    private void sendWordSetBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SPOT_READ_SET);
        getContext().sendBroadcast(intent);
    }

    /**
     * Same as sendWordSetBroadcast, but with the typeface-size action.
     */
    private void sendWordSetTypefaceSizeBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SPOT_READ_SET_TYPEFACE_SIZE);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        // Every value was already saved as its control changed, so closing the sheet needs no save
        // step.
        if (view == close) {
            this.dismiss();
        }
    }
}
