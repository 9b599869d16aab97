/*
 * Shows a full-width bottom dialog for adjusting reading and evaluation settings, with sliders
 * whose values are echoed as rows of small dots, plus a spelling-mode switch. onCreate inflates
 * the layout, hides sections according to wordType and draws every slider in its closed look,
 * because the open flags are still false at that point. The public initData then loads stored
 * values through Utils, and it needs the views, so it must run after onCreate. From then on, each
 * toggle flip or slider release is written back through Utils and announced with a WORD_SET
 * broadcast. The affected section is then redrawn from the shared open flags and slider progress.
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
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.Utils;

/**
 * The dialog is its own listener for the three toggles, the five sliders and the close icon, and
 * each handler tells the sources apart by comparing the event source by reference against its view
 * fields.
 */
public class WordSetDialog extends Dialog implements CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Action of the broadcast sent after every setting change. The Intent carries no extras, so
     * receivers have to read the new values back through Utils themselves.
     */
    public final static String WORD_SET = "com.jalriren.cet6.views.WordSetDialog.WORD_SET";

    /**
     * Used for resources and Utils storage, and cast to Activity in onCreate to reach the window
     * manager, so it must be an Activity or onCreate throws ClassCastException.
     */
    private Context context;
    /**
     * Read only in initView: 0 shows the reading section, 1 the evaluation section, and -1 both
     * plus the three toggle rows. Any other value matches no branch and leaves the layout's own
     * visibility untouched.
     */
    private int wordType = 0;
    private ImageView close;
    /**
     * Toggles for reading, evaluation and spelling mode. Their rows are visible only when wordType
     * is -1, so in other modes the stored on/off state can only be changed elsewhere.
     */
    private ToggleButton readToggleBt;
    private ToggleButton evaluateToggleBt;
    private ToggleButton rapidlyToggleBt;
    private TextView rapidlyTv;
    private TextView speakNumTv;
    private TextView speakIntervalTv;
    private TextView evaluateNumTv;
    private TextView evaluateIntervalTv;
    private TextView evaluateSkipTv;

    /**
     * seekBar1 and seekBar2 drive the reading count and interval, and seekBar3 to seekBar5 the
     * evaluation count, interval and skip. initDotView addresses them as ids 0 to 4 in that order.
     */
    private SeekBar seekBar1;
    private SeekBar seekBar2;
    private SeekBar seekBar3;
    private SeekBar seekBar4;
    private SeekBar seekBar5;

    /**
     * Small indicator images beside the sliders; initDotView turns the first N of a row green to
     * mirror the matching slider's progress.
     */
    private ImageView speakNumDot1;
    private ImageView speakIntervalDot1;
    private ImageView speakNumDot2;
    private ImageView speakIntervalDot2;

    private ImageView evaluateNumDot1;
    private ImageView evaluateNumDot2;
    private ImageView evaluateIntervalDot1;
    private ImageView evaluateIntervalDot2;
    private ImageView evaluateSkipDot1;
    private ImageView evaluateSkipDot2;
    private ImageView evaluateSkipDot3;
    private ImageView evaluateSkipDot4;

    private Drawable seekBarGreenDra;
    private Drawable seekBarGrayDra;

    /**
     * Section containers whose visibility initView sets from wordType.
     */
    private LinearLayout speakBg;
    private LinearLayout evaluateBg;

    /**
     * Mirror the stored on/off settings that the render methods read. They start false, so the
     * first render in onCreate is the closed look until initData or a toggle sets them.
     */
    private boolean speakIsOpen;
    private boolean evaluateIsOpen;
    private boolean rapidlyIsOpen;

    /**
     * Bounds of each slider's progress drawable, captured just before the drawable is replaced so
     * the replacement can be given the same bounds.
     */
    private Rect seekBarRect1;
    private Rect seekBarRect2;
    private Rect seekBarRect3;
    private Rect seekBarRect4;
    private Rect seekBarRect5;

    /**wordType=0 只显示朗读设置，wordType=1 只显示测评设置，
     *wordType=-1 显示全部设置及开关
     * */
    public WordSetDialog(Context context, int wordType) {
        // The dialog style resource is the theme; both arguments are only stored here and used
        // once onCreate runs.
        super(context, R.style.word_set_dialog);
        this.context = context;
        this.wordType = wordType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bottom gravity plus the full-width attributes below make the dialog sit along the bottom
        // edge like a sheet.
        Window window = getWindow();
        //显示在底部
        window.setGravity(Gravity.BOTTOM);
        //设置进出动画
        window.setWindowAnimations(R.style.bottom_menu_animation);
        //除去标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request above has to precede this call, since window features cannot be
        // requested once content has been set.
        setContentView(R.layout.word_set_dialog);

        // The dialog window is forced to the display's full pixel width, and x and y of 0 keep it
        // flush with the bottom edge without an offset.
        WindowManager windowManager = ((Activity)context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = dm.widthPixels;
        getWindow().setAttributes(lp);
        //点击外面取消
        setCanceledOnTouchOutside(true);
        // Views are looked up first because every later step reads them, then both sections are
        // drawn (closed, since the flags are still false), and listeners are attached last; stored
        // values are not loaded here but by initData.
        initView();
        initSpeakData();
        initEvaluateData();
        initListener();
    }

    /**
     * Loads every stored setting into the controls. When setChecked changes a toggle's state,
     * onCheckedChanged fires, writes the same value back, broadcasts and redraws that section. The
     * setProgress calls neither save nor broadcast, because saving happens only in
     * onStopTrackingTouch.
     */
    public void initData() {
        speakIsOpen = Utils.getAutomaticReading(context);
        readToggleBt.setChecked(speakIsOpen);
        int speakNum = Utils.getSpeakNum(context);
        seekBar1.setProgress(speakNum);
        int speakInterval = Utils.getSpeakInterval(context);
        seekBar2.setProgress(speakInterval);
        evaluateIsOpen = Utils.getAutomaticEvaluation(context);
        evaluateToggleBt.setChecked(evaluateIsOpen);
        rapidlyIsOpen = Utils.getRapidlyListen(context);
        rapidlyToggleBt.setChecked(rapidlyIsOpen);
        // Called directly because setChecked does not notify the listener when the toggle already
        // has that state, so the label would otherwise stay unset.
        initRapidly(rapidlyIsOpen);
        int evaluateNum = Utils.getEvaluationNum(context);
        seekBar3.setProgress(evaluateNum);
        int evaluateInterval = Utils.getEvaluationInterval(context);
        seekBar4.setProgress(evaluateInterval);
        int evaluateSkip = Utils.getEvaluationSkip(context);
        seekBar5.setProgress(evaluateSkip);
        // All dot rows are redrawn last, because any redraw triggered by setChecked above ran
        // before the slider progress values had been loaded.
        initDotView(0);
        initDotView(1);
        initDotView(2);
        initDotView(3);
        initDotView(4);
    }

    /**
     * Finds every view by id and applies the wordType visibility rules; must run before any other
     * method here touches a view field.
     */
    private void initView() {
        close = (ImageView) findViewById(R.id.word_set_close);
        readToggleBt = (ToggleButton) findViewById(R.id.word_set_toggle_bt1);
        evaluateToggleBt = (ToggleButton) findViewById(R.id.word_set_toggle_bt2);
        rapidlyToggleBt = (ToggleButton) findViewById(R.id.word_set_toggle_bt3);
        speakNumTv = (TextView) findViewById(R.id.speak_num);
        speakIntervalTv = (TextView) findViewById(R.id.speak_interval);
        evaluateNumTv = (TextView) findViewById(R.id.evaluate_num);
        evaluateIntervalTv = (TextView) findViewById(R.id.evaluate_interval);
        evaluateSkipTv = (TextView) findViewById(R.id.evaluate_skip);
        rapidlyTv = (TextView) findViewById(R.id.word_set_rapidly);
        seekBar1 = (SeekBar) findViewById(R.id.seek_bar1);
        seekBar2 = (SeekBar) findViewById(R.id.seek_bar2);
        seekBar3 = (SeekBar) findViewById(R.id.seek_bar3);
        seekBar4 = (SeekBar) findViewById(R.id.seek_bar4);
        seekBar5 = (SeekBar) findViewById(R.id.seek_bar5);
        speakNumDot1 = (ImageView) findViewById(R.id.speak_num_dot1);
        speakIntervalDot1 = (ImageView) findViewById(R.id.speak_interval_dot1);
        speakNumDot2 = (ImageView) findViewById(R.id.speak_num_dot2);
        speakIntervalDot2 = (ImageView) findViewById(R.id.speak_interval_dot2);
        evaluateNumDot1 = (ImageView) findViewById(R.id.evaluate_num_dot1);
        evaluateNumDot2 = (ImageView) findViewById(R.id.evaluate_num_dot2);
        evaluateIntervalDot1 = (ImageView) findViewById(R.id.evaluate_interval_dot1);
        evaluateIntervalDot2 = (ImageView) findViewById(R.id.evaluate_interval_dot2);
        evaluateSkipDot1 = (ImageView) findViewById(R.id.evaluate_skip_dot1);
        evaluateSkipDot2 = (ImageView) findViewById(R.id.evaluate_skip_dot2);
        evaluateSkipDot3 = (ImageView) findViewById(R.id.evaluate_skip_dot3);
        evaluateSkipDot4 = (ImageView) findViewById(R.id.evaluate_skip_dot4);
        speakBg = (LinearLayout) findViewById(R.id.word_set_speak_bg);
        evaluateBg = (LinearLayout) findViewById(R.id.word_set_evaluate_bg);
        // Row containers for the three toggles, kept local because only their visibility is set.
        RelativeLayout bt1Bg = (RelativeLayout) findViewById(R.id.word_set_toggle_bt1_bg);
        RelativeLayout bt2Bg = (RelativeLayout) findViewById(R.id.word_set_toggle_bt2_bg);
        RelativeLayout bt3Bg = (RelativeLayout) findViewById(R.id.word_set_toggle_bt3_bg);
        // For example, wordType 1 hides the reading section and all toggle rows, leaving only the
        // evaluation sliders.
        if (wordType == 0) {
            speakBg.setVisibility(View.VISIBLE);
            evaluateBg.setVisibility(View.GONE);
            bt1Bg.setVisibility(View.GONE);
            bt2Bg.setVisibility(View.GONE);
            bt3Bg.setVisibility(View.GONE);
        } else if (wordType == 1){
            speakBg.setVisibility(View.GONE);
            evaluateBg.setVisibility(View.VISIBLE);
            bt1Bg.setVisibility(View.GONE);
            bt2Bg.setVisibility(View.GONE);
            bt3Bg.setVisibility(View.GONE);
        } else if (wordType == -1){
            speakBg.setVisibility(View.VISIBLE);
            evaluateBg.setVisibility(View.VISIBLE);
            bt1Bg.setVisibility(View.VISIBLE);
            bt2Bg.setVisibility(View.VISIBLE);
            bt3Bg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws both reading sliders from speakIsOpen. When open, they get green thumbs, the normal
     * track, the active text color and are enabled. When closed, they get gray thumbs, a gray
     * track, dim text and are disabled, so the user cannot drag them and onStopTrackingTouch never
     * saves a value for them.
     */
    private void initSpeakData() {
        // Bounds are read before setProgressDrawable swaps in a new drawable object, and they are
        // put back onto that new drawable at the end of this method.
        seekBarRect1 = seekBar1.getProgressDrawable().getBounds();
        seekBarRect2 = seekBar2.getProgressDrawable().getBounds();

        if (speakIsOpen){
            seekBar1.setThumb(ContextCompat.getDrawable(context, R.drawable.
                    word_set_seekbar_thumb_green_big));
            seekBar2.setThumb(ContextCompat.getDrawable(context, R.drawable.
                    word_set_seekbar_thumb_green_big));

            seekBar1.setProgressDrawable(ContextCompat.getDrawable(context,
                    R.drawable.word_set_seekbar_bg));
            seekBar2.setProgressDrawable(ContextCompat.getDrawable(context,
                    R.drawable.word_set_seekbar_bg));

            speakNumTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
            speakIntervalTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));

            // Enabling is what lets the user drag the slider again once the section is switched
            // on.
            seekBar1.setEnabled(true);
            seekBar2.setEnabled(true);
        } else {
            seekBar1.setThumb(ContextCompat.getDrawable(context, R.drawable.
                    word_set_seekbar_thumb_gray_big));
            seekBar2.setThumb(ContextCompat.getDrawable(context, R.drawable.
                    word_set_seekbar_thumb_gray_big));

            seekBar1.setProgressDrawable(ContextCompat.getDrawable(context,
                    R.drawable.word_set_seekbar_gray_bg));
            seekBar2.setProgressDrawable(ContextCompat.getDrawable(context,
                    R.drawable.word_set_seekbar_gray_bg));

            speakNumTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
            speakIntervalTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));

            seekBar2.setEnabled(false);
            seekBar1.setEnabled(false);
        }

        // Dots follow the open flag too, so a closed section shows all its dots gray whatever the
        // progress.
        initDotView(0);
        initDotView(1);
        //恢复替换前进度条的范围
        seekBar1.getProgressDrawable().setBounds(seekBarRect1);
        seekBar2.getProgressDrawable().setBounds(seekBarRect2);
    }

    /**
     * viewId 0 to 4 selects the dot row for seekBar1 to seekBar5; any other id does nothing. For
     * the count and interval rows, progress 1 gives one green dot, progress 2 gives two, and any
     * other value, including 0, leaves both gray. Each call loads fresh drawables from resources.
     */
    private void initDotView(int viewId) {
        if (viewId == 0) {
            if (speakIsOpen){
                // For example, count progress 1 with reading open gives a green first dot and a
                // gray second dot.
                int num = seekBar1.getProgress();
                if (num == 1) {
                    speakNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                    speakNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                } else if (num == 2) {
                    speakNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                    speakNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                } else {
                    speakNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                    speakNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                }
            } else {
                speakNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.
                        word_set_seekbar_thumb_gray_small));
                speakNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.
                        word_set_seekbar_thumb_gray_small));
            }
        } else if (viewId == 1) {
            if (speakIsOpen){
                // Same rule as the count row: 1 gives one green dot, 2 gives both, anything else
                // gives none.
                int interval = seekBar2.getProgress();
                if (interval == 1) {
                    speakIntervalDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                    speakIntervalDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                } else if (interval == 2) {
                    speakIntervalDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                    speakIntervalDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                } else {
                    speakIntervalDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                    speakIntervalDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                }
            } else {
                speakIntervalDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.
                        word_set_seekbar_thumb_gray_small));
                speakIntervalDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.
                        word_set_seekbar_thumb_gray_small));
            }
        } else if (viewId == 2) {
            if (evaluateIsOpen) {
                // Evaluation count row, gated on evaluateIsOpen instead of speakIsOpen but
                // otherwise identical to the reading rows.
                int num = seekBar3.getProgress();
                if (num == 1) {
                    evaluateNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                    evaluateNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                } else if (num == 2) {
                    evaluateNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                    evaluateNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                } else {
                    evaluateNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                    evaluateNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                }
            } else {
                evaluateNumDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.
                        word_set_seekbar_thumb_gray_small));
                evaluateNumDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.
                        word_set_seekbar_thumb_gray_small));
            }
        } else if (viewId == 3) {
            if (evaluateIsOpen){
                // Evaluation interval row; progress 2 with evaluation open turns both dots green.
                int interval = seekBar4.getProgress();
                if (interval == 1) {
                    evaluateIntervalDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                    evaluateIntervalDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                } else if (interval == 2) {
                    evaluateIntervalDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                    evaluateIntervalDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                } else {
                    evaluateIntervalDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                    evaluateIntervalDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                }
            } else {
                evaluateIntervalDot1.setBackground(ContextCompat.getDrawable(context, R.drawable.
                        word_set_seekbar_thumb_gray_small));
                evaluateIntervalDot2.setBackground(ContextCompat.getDrawable(context, R.drawable.
                        word_set_seekbar_thumb_gray_small));
            }
        } else if (viewId == 4) {
            // The skip row has four dots set as image drawables rather than backgrounds, unlike
            // the other rows.
            if (evaluateIsOpen){
                // Progress 1 to 4 turns that many dots green from the left; for example, 3 gives
                // green, green, green, gray. Any other value, including 0, leaves all four gray.
                int skip = seekBar5.getProgress();
                if (skip == 1) {
                    evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                    evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                } else if (skip == 2) {
                    evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                    evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                    evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                } else if (skip == 3) {
                    evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                    evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                    evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                    evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                } else if (skip == 4) {
                    evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                    evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                    evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                    evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_green_small));
                } else {
                    evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                    evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                            word_set_seekbar_thumb_gray_small));
                }
            } else {
                evaluateSkipDot1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                        word_set_seekbar_thumb_gray_small));
                evaluateSkipDot2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                        word_set_seekbar_thumb_gray_small));
                evaluateSkipDot3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                        word_set_seekbar_thumb_gray_small));
                evaluateSkipDot4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.
                        word_set_seekbar_thumb_gray_small));
            }
        }
    }

    /**
     * Same steps as initSpeakData for the three evaluation sliders, keyed on evaluateIsOpen: save
     * bounds, swap the look, set text color and enabled state, redraw dots, restore bounds.
     */
    private void initEvaluateData() {
        seekBarRect3 = seekBar3.getProgressDrawable().getBounds();
        seekBarRect4 = seekBar4.getProgressDrawable().getBounds();
        seekBarRect5 = seekBar5.getProgressDrawable().getBounds();

        if (evaluateIsOpen){
            seekBar3.setThumb(ContextCompat.getDrawable(context, R.drawable.
                    word_set_seekbar_thumb_green_big));
            seekBar4.setThumb(ContextCompat.getDrawable(context, R.drawable.
                    word_set_seekbar_thumb_green_big));
            seekBar5.setThumb(ContextCompat.getDrawable(context, R.drawable.
                    word_set_seekbar_thumb_green_big));

            seekBar3.setProgressDrawable(ContextCompat.getDrawable(context,
                    R.drawable.word_set_seekbar_bg));
            seekBar4.setProgressDrawable(ContextCompat.getDrawable(context,
                    R.drawable.word_set_seekbar_bg));
            seekBar5.setProgressDrawable(ContextCompat.getDrawable(context,
                    R.drawable.word_set_seekbar_bg));

            evaluateNumTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
            evaluateIntervalTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
            evaluateSkipTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));

            // Enabling here is what makes the evaluation sliders respond to touch again after the
            // toggle turns the section on.
            seekBar3.setEnabled(true);
            seekBar4.setEnabled(true);
            seekBar5.setEnabled(true);
        } else {
            seekBar3.setThumb(ContextCompat.getDrawable(context, R.drawable.
                    word_set_seekbar_thumb_gray_big));
            seekBar4.setThumb(ContextCompat.getDrawable(context, R.drawable.
                    word_set_seekbar_thumb_gray_big));
            seekBar5.setThumb(ContextCompat.getDrawable(context, R.drawable.
                    word_set_seekbar_thumb_gray_big));

            seekBar3.setProgressDrawable(ContextCompat.getDrawable(context,
                    R.drawable.word_set_seekbar_gray_bg));
            seekBar4.setProgressDrawable(ContextCompat.getDrawable(context,
                    R.drawable.word_set_seekbar_gray_bg));
            seekBar5.setProgressDrawable(ContextCompat.getDrawable(context,
                    R.drawable.word_set_seekbar_gray_bg));

            evaluateNumTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
            evaluateIntervalTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
            evaluateSkipTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));

            seekBar3.setEnabled(false);
            seekBar4.setEnabled(false);
            seekBar5.setEnabled(false);
        }

        // Redraws the three evaluation dot rows so they gray out or take their colors back
        // together with the sliders.
        initDotView(2);
        initDotView(3);
        initDotView(4);
        //恢复替换前进度条的范围
        seekBar3.getProgressDrawable().setBounds(seekBarRect3);
        seekBar4.getProgressDrawable().setBounds(seekBarRect4);
        seekBar5.getProgressDrawable().setBounds(seekBarRect5);
    }

    /**
     * Every toggle, slider and close icon routes to this instance. Registration order does not
     * matter, since each handler picks its branch by source reference.
     */
    private void initListener() {
        readToggleBt.setOnCheckedChangeListener(this);
        evaluateToggleBt.setOnCheckedChangeListener(this);
        rapidlyToggleBt.setOnCheckedChangeListener(this);
        seekBar1.setOnSeekBarChangeListener(this);
        seekBar2.setOnSeekBarChangeListener(this);
        seekBar4.setOnSeekBarChangeListener(this);
        seekBar3.setOnSeekBarChangeListener(this);
        seekBar5.setOnSeekBarChangeListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each branch saves first and broadcasts second, so receivers reading through Utils
        // already see the new value. The flag is set before the redraw because initSpeakData and
        // initEvaluateData read the field, not the isChecked argument.
        if (compoundButton == readToggleBt) {
            Utils.setAutomaticReading(context, isChecked);
            //改变之后发送设置广播
            sendWordSetBroadcast();
            // This redraw also re-enables or disables the reading sliders, which controls whether
            // they can be dragged and saved.
            speakIsOpen = isChecked;
            initSpeakData();
        } else if (compoundButton == evaluateToggleBt) {
            Utils.setAutomaticEvaluation(context, isChecked);
            //改变之后发送设置广播
            sendWordSetBroadcast();
            // Updates the flag before initEvaluateData so the three evaluation sliders pick the
            // right look and enabled state.
            evaluateIsOpen = isChecked;
            initEvaluateData();
        } else if (compoundButton == rapidlyToggleBt) {
            // The spelling-mode toggle only changes the label text; no slider or dot row depends
            // on it.
            Utils.setRapidlyListen(context, isChecked);
            //改变之后发送设置广播
            sendWordSetBroadcast();
            rapidlyIsOpen = isChecked;
            initRapidly(isChecked);
        }
    }

    /**
     * Sets the spelling-mode label to the quick-spelling text when on and the full-spelling text
     * when off.
     */
    private void initRapidly(boolean isChecked) {
        if (isChecked) {
            rapidlyTv.setText("急速拼写");
        } else {
            rapidlyTv.setText("完全拼写");
        }
    }

    /**
     * Left empty, so nothing is saved while dragging, and programmatic setProgress calls such as
     * those in initData are neither saved nor broadcast.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

    }

    /**
     * Left empty; touch start has no effect.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Saves only when the finger lifts, so one drag produces exactly one write and one broadcast.
     * Each branch stores the slider's progress through the matching Utils setter, redraws its dot
     * row and then broadcasts. The order of the save and the redraw does not matter, since
     * initDotView reads the slider itself rather than the stored value.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == seekBar1) {
            // Reading count: for example, releasing at progress 2 stores 2 and turns both count
            // dots green.
            Utils.setSpeakNum(context, seekBar1.getProgress());
            initDotView(0);
            sendWordSetBroadcast();
        } else if (seekBar == seekBar2) {
            // Reading interval: the dots are redrawn from the slider, then the progress is stored.
            initDotView(1);
            Utils.setSpeakInterval(context, seekBar2.getProgress());
            sendWordSetBroadcast();
        } else if (seekBar == seekBar3) {
            // Evaluation count, using the same two-dot rule as the reading rows.
            initDotView(2);
            Utils.setEvaluationNum(context, seekBar3.getProgress());
            sendWordSetBroadcast();
        } else if (seekBar == seekBar4) {
            // Evaluation interval, using the same two-dot rule.
            initDotView(3);
            Utils.setEvaluationInterval(context, seekBar4.getProgress());
            sendWordSetBroadcast();
        } else if (seekBar == seekBar5) {
            // Evaluation skip, which drives the four-dot row.
            initDotView(4);
            Utils.setEvaluationSkip(context, seekBar5.getProgress());
            sendWordSetBroadcast();
        }
    }

    /**
     * Builds a new Intent with only the WORD_SET action and no extras and sends it through the
     * dialog's own context, so receivers learn that something changed but not which setting.
     */
    private void sendWordSetBroadcast() {
        Intent mIntent = new Intent();
        mIntent.setAction(WORD_SET);
        getContext().sendBroadcast(mIntent);
    }

    /**
     * Only the close icon is handled here; touching outside also cancels, because of
     * setCanceledOnTouchOutside in onCreate.
     */
    @Override
    public void onClick(View view) {
        if (view == close) {
            dismiss();
        }
    }
}
