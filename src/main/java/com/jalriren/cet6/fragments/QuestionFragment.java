/*
 * Shows one multiple-choice question with four options, a "position/count" label, a redo button
 * and play buttons that replay audio clips through MusicUtil. The title may carry bracketed
 * timestamps, which are removed from the displayed text and kept so that tapping the title plays
 * that stretch of audio. Tapping an option records the choice once, highlights the correct option
 * and turns a wrong choice red. After that, isAnswer blocks further choices and makes a rebuilt
 * view show the same result again. Redo is passed to the listener supplied at creation.
 */
package com.jalriren.cet6.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.lrc.LrcPlayManager;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.QuestionUtils;
import com.jalriren.cet6.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 题目fragment
 */
public class QuestionFragment extends Fragment implements View.OnClickListener {

    //题目标题
    private TextView titleTV;
    //按钮
    private TextView option1, option2, option3, option4;
    //播放
    private TextView play1, play2, play3, play4;
    //当前位置
    private TextView positionTv;
    //重做
    private ImageButton redo;

    /**
     * Source of the title, the four option texts, the answer list and the time lists used for
     * playback.
     */
    private QuestionUtils questionUtils;
    private String myAnswer; //自己的答案
    private int position;//位置
    private OnRedoQuestionListener onRedoQuestionListener;
    /**
     * Total number of questions, used only as the denominator of the position label.
     */
    private int count;
    /**
     * True only when the title yielded at least one bracketed timestamp, which makes the title
     * tappable for playback.
     */
    private boolean isTimeTitle;
    /**
     * Set once the user has chosen; stays true so later option taps are ignored and a rebuilt view
     * restores the highlights.
     */
    private boolean isAnswer;
    /**
     * Timestamps taken from the title, in the order they appear; initPlay uses the first and the
     * last.
     */
    private List<String> titleTimes = new ArrayList<>();

    /**
     * new 一个Fragment实例
     * @param questionUtils 题目
     * @param position 位置
     * @return fragment
     */
    public static QuestionFragment getInstance(QuestionUtils questionUtils, int position, OnRedoQuestionListener onRedoQuestionListener, int count) {
        // The fields are assigned straight onto the new instance, so onViewCreated can read them
        // once the view exists.
        QuestionFragment fragment = new QuestionFragment();
        fragment.questionUtils = questionUtils;
        fragment.position = position;
        fragment.onRedoQuestionListener = onRedoQuestionListener;
        fragment.count = count;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.question_fragment, null);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        if (questionUtils != null) {
            String title = "";
            // For "A[t1]B[t2]C", splitting on "]" gives "A[t1", "B[t2" and "C". Each piece with
            // "[" adds its tail to titleTimes and its head to the title, so the title shows "ABC"
            // and titleTimes holds t1 and t2.
            String titleTimeString = questionUtils.getTitle();
            //处理时间title
            if (titleTimeString != null && titleTimeString.contains("[") && titleTimeString.contains("]")) {
                String[] titleTimeSplit = titleTimeString.split("]");
                for (int i = 0; i < titleTimeSplit.length; i++) {
                    if (titleTimeSplit[i].contains("[")) {
                        String[] titleSplit = titleTimeSplit[i].split("\\[");
                        titleTimes.add(titleSplit[1]);
                        title = title + titleSplit[0];
                    } else {
                        title = title + titleTimeSplit[i];
                    }
                }
                // Brackets were present but no timestamp was taken, so the title stays gray and is
                // not playable.
                if (titleTimes.size() == 0) {
                    isTimeTitle = false;
                    titleTV.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
                } else {
                    isTimeTitle = true;
                    titleTV.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                }
            } else {
                // No brackets at all: the raw title is shown unchanged, and isTimeTitle keeps its
                // default of false.
                titleTV.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
                title = titleTimeString;
            }

            titleTV.setText(title);
            //按钮内容
            option1.setText("A." + questionUtils.getOption().get(0));
            option2.setText("B." + questionUtils.getOption().get(1));
            option3.setText("C." + questionUtils.getOption().get(2));
            option4.setText("D." + questionUtils.getOption().get(3));
        }

        // position is zero-based, so the first question shows as "1/count".
        positionTv.setText((position + 1) + "/" + count);

        // When the view is rebuilt after an answer, the same colors are applied again from the
        // stored myAnswer.
        if (isAnswer) {
            showAnswer();
            checkAnswer();
        }
    }

    private void initView(View view) {
        titleTV = view.findViewById(R.id.question_title);
        option1 = view.findViewById(R.id.question_option1);
        option2 = view.findViewById(R.id.question_option2);
        option3 = view.findViewById(R.id.question_option3);
        option4 = view.findViewById(R.id.question_option4);
        positionTv = view.findViewById(R.id.question_position);
        play1  = view.findViewById(R.id.question_option1_play);
        play2  = view.findViewById(R.id.question_option2_play);
        play3  = view.findViewById(R.id.question_option3_play);
        play4  = view.findViewById(R.id.question_option4_play);
        redo = view.findViewById(R.id.question_redo);

        option1.setOnClickListener(this);
        option2.setOnClickListener(this);
        option3.setOnClickListener(this);
        option4.setOnClickListener(this);

        play1.setOnClickListener(this);
        play2.setOnClickListener(this);
        play4.setOnClickListener(this);
        play3.setOnClickListener(this);
        redo.setOnClickListener(this);
        titleTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Options map to choices 1 to 4. Play buttons pass the first time list from questionUtils.
        // The title plays only when isTimeTitle is set.
        if (view == option1) {
            initAnswer(1);
        } else if(view == option2) {
            initAnswer(2);
        } else if(view == option3) {
            initAnswer(3);
        } else if (view == option4) {
            initAnswer(4);
        } else if (view == play1) {
            initPlay(questionUtils.getTimes().get(0));
        } else if (view == play2) {
            initPlay(questionUtils.getTimes().get(0));
        } else if (view == play3) {
            initPlay(questionUtils.getTimes().get(0));
        } else if (view == play4) {
            initPlay(questionUtils.getTimes().get(0));
        } else if (view == redo) {
            onRedoQuestionListener.onRedo();
        } else if (view == titleTV && isTimeTitle) {
            initPlay(titleTimes);
        }
    }


    /**
     * 播放音乐
     * @param times 播放time
     */
    private void initPlay(List<String> times) {
        // Start time comes from the first timestamp. The end comes from Utils.getLrcEndTime, given
        // the current lyric data and the last timestamp, so a one-item list uses the same stamp
        // for both.
        int startTime = LrcParser.convertTime(times.get(0));
        int endTime = Utils.getLrcEndTime(LrcPlayManager.getInstance().getLrcBean(), LrcParser.convertTime(times.get(times.size() -1)));
        MusicUtil.setFillQuestionPlay(getContext(), startTime, endTime);
    }

    /**
     * 自己点击选项
     * @param choice 选项序号
     */
    private void initAnswer(int choice) {
        // Only the first choice counts; once isAnswer is true, later taps do nothing.
        if (!isAnswer) {
            //点击了文字选项
            switch (choice) {
                case 1:
                    myAnswer = "a";
                    break;
                case 2:
                    myAnswer = "b";
                    break;
                case 3:
                    myAnswer = "c";
                    break;
                case 4:
                    myAnswer = "d";
                    break;
            }
            // showAnswer runs first to mark the correct option, then checkAnswer can paint a wrong
            // choice red over its own option.
            showAnswer();
            checkAnswer();
        }
    }

    /**
     * 显示答案
     */
    private void showAnswer() {
        // Only the first answer entry is used, lower-cased to match the "a" to "d" codes stored in
        // myAnswer.
        String answer = questionUtils.getAnswer().get(0).toLowerCase();
        switch (answer) {
            case "a":
                //正确答案为A
                option1.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                // The play button beside the correct option appears only when the first time list
                // is non-empty.
                if (questionUtils.getTimes().get(0).size() > 0) {
                    play1.setVisibility(View.VISIBLE);
                }
                break;
            case "b":
                //正确答案为B
                option2.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                if (questionUtils.getTimes().get(0).size() > 0) {
                    play2.setVisibility(View.VISIBLE);
                }
                break;
            case "c":
                //正确答案为C
                option3.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                if (questionUtils.getTimes().get(0).size() > 0) {
                    play3.setVisibility(View.VISIBLE);
                }
                break;
            case "d":
                //正确答案为D
                option4.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                if (questionUtils.getTimes().get(0).size() > 0) {
                    play4.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 检查答案
     */
    private void checkAnswer() {
        // Both branches end with isAnswer true; only a wrong choice changes any color here.
        String answer = questionUtils.getAnswer().get(0).toLowerCase();
        if (myAnswer.equals(answer)) {
            //选择正确答案
            if (!isAnswer) {
                isAnswer = true;
            }
        } else {
            // The wrong option turns red, while the correct one keeps the highlight set by
            // showAnswer.
            isAnswer = true;
            //选择错误答案
            switch (myAnswer) {
                case "a":
                    //错选了A
                    option1.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    break;
                case "b":
                    //错选了B
                    option2.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    break;
                case "c":
                    //错选了C
                    option3.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    break;
                case "d":
                    //错选了D
                    option4.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    break;
            }
        }
    }



    /**
     * 重做某一topic
     */
    public interface OnRedoQuestionListener {
        /**
         * Called when the redo button is tapped; what redo does is left to the implementer.
         */
        void onRedo();
    }
}
