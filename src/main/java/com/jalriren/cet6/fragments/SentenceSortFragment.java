/*
 * Runs one page of a sentence-ordering exercise: the shuffled word options from the shared
 * SentenceSortUtil are shown as tags, and each tap adds or removes a word from the user's answer
 * in tap order. When the host sends its SURE broadcast with this page's position, the fragment
 * compares the answer with the correct order and broadcasts the result. It then marks the util as
 * submitted and swaps the speech button for a lyric line in the chosen lyric type. Because the
 * options, the user's answers and the submitted flag live in SentenceSortUtil, a rebuilt view
 * restores the same picks and the same result screen.
 */
package com.jalriren.cet6.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.SentenceSortUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SentenceSortFragment extends Fragment implements View.OnClickListener {
    /**
     * Actions this fragment broadcasts to its host: LRC_TYPE carries the "lrcType" extra, PLAY
     * carries nothing, and CHECK_ANSWER carries the boolean "isTrue".
     */
    public static final String LRC_TYPE = "com.jalriren.cet6.NewActivity.SentenceSortFragment.LRC_TYPE";
    public static final String PLAY = "com.jalriren.cet6.NewActivity.SentenceSortFragment.PLAY";
    public static final String CHECK_ANSWER = "com.jalriren.cet6.NewActivity.SentenceSortFragment.CHECK_ANSWER";

    /**
     * Compared with the "position" extra of the SURE broadcast, so that only the page the host
     * names checks its answer.
     */
    private int pagePosition;
    private int startTime;
    private int endTime;
    private String musicTitle;
    /**
     * Option indices in the order they were tapped, kept parallel to
     * sentenceSortUtil.getUserAnswers(): entry i of both lists is the same option. Tapping option
     * 3 and then option 0 gives [3, 0].
     */
    private List<Integer> selectOption = new ArrayList<>();
    private TagFlowLayout tagFlowLayout;
    private TagAdapter<String> adapter;

    private TextView lrcTv;
    private SentenceSortUtil sentenceSortUtil;
    private MediaPlayer mediaPlayer;
    private TextView userAnswerTv;
    private ImageView checkAnswerBg;
    private ImageView englishWord;
    private ImageView notesWord;
    private ImageView translateWord;
    private LrcBean englishWordLrcBean;
    private LrcBean notesWordLrcBean;
    private LrcBean translateWordLrcBean;
    private RelativeLayout speechWordBg;
    private LinearLayout checkLrcBg;
    /**
     * English is the default; the value is sent unchanged as the LRC_TYPE extra.
     */
    private int lrcType = 2;//1为Notes，2为English，3为Translate

    /**
     * Fields are assigned directly on the new instance; the SentenceSortUtil passed in is shared
     * with the caller, which reads the same answers and submitted flag.
     */
    public static SentenceSortFragment getInstance(int pagePosition, MediaPlayer mediaPlayer,SentenceSortUtil sentenceSortUtil, String musicTitle, LrcBean englishWordLrcBean, LrcBean notesWordLrcBean, LrcBean translateWordLrcBean) {
        SentenceSortFragment sf = new SentenceSortFragment();
        sf.sentenceSortUtil=sentenceSortUtil;
        sf.pagePosition = pagePosition;
        sf.musicTitle = musicTitle;
        sf.mediaPlayer = mediaPlayer;
        sf.englishWordLrcBean = englishWordLrcBean;
        sf.notesWordLrcBean = notesWordLrcBean;
        sf.translateWordLrcBean = translateWordLrcBean;
        return sf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.senetence_sort_fragment, container, false);
        // Must run first: the adapter, the tag listener and setUserAnswerTv below all use the
        // views it looks up.
        initView(view);
        registerMyReceiver();
        tagFlowLayout.setAdapter(adapter = new TagAdapter<String>(sentenceSortUtil.getOptions()) {


            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.sentence_sort_fragment_grid_adapter, tagFlowLayout, false);
                TextView tv = (TextView) view.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                final Button bt = (Button) view.findViewById(R.id.sentence_sort_fragment_grid_adapter_bt);
                tv.setText(s);
                // A picked option gets a gray background and a badge with its 1-based pick order.
                // In the [3, 0] example, option 3 shows "1" and option 0 shows "2".
                if (selectOption.contains(position)) {
                    tv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.gray_shape));
                    bt.setVisibility(View.VISIBLE);
                    // The sum is computed before the string is appended, so index 0 becomes "1",
                    // not "01".
                    bt.setText(selectOption.indexOf(position) + 1 + "");
                } else {
                    tv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_shape));
                    bt.setVisibility(View.GONE);
                }
                return view;
            }

            @Override
            public boolean setSelected(int position, String s) {
                // Keeps the layout's own selected state in line with selectOption.
                return selectOption.contains(position);
            }

        });

        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // After submission, taps change nothing, so the checked answer stays fixed.
                if (!sentenceSortUtil.getIsSubmit()) {
                    if (!selectOption.contains(position)) {
                        selectOption.add(position);
                        // Appending the option text keeps the user's answers in tap order.
                        sentenceSortUtil.getUserAnswers().add(sentenceSortUtil.getOptions().get(position));
                    } else {
                        // The answer is removed by index while indexOf can still find the
                        // position; the cast on the next line makes remove drop the value, not the
                        // element at that index. With [3, 0], tapping 3 removes the first answer
                        // and leaves [0].
                        sentenceSortUtil.getUserAnswers().remove(selectOption.indexOf(position));
                        selectOption.remove((Integer) position);
                    }
                    // Rebinding every tag renumbers the badges of later picks after a removal.
                    adapter.notifyDataChanged();
                    setUserAnswerTv();
                }
                return true;
            }
        });
        // Shows answers that may already be in the util when the view is rebuilt.
        setUserAnswerTv();


        // Already submitted, so the view is rebuilt straight into the result state; this also
        // sends CHECK_ANSWER again.
        if (sentenceSortUtil.getIsSubmit()) {
            checkAnswer();
            initLrcType();
        }
        initLrcBg();
        return view;
    }

    private void setUserAnswerTv() {
        // Words are joined with a space, and a trailing space is left after the last word.
        String answer = "";
        for (String s : sentenceSortUtil.getUserAnswers()) {
            answer+= s + " ";
        }
        userAnswerTv.setText(answer);
    }

    private void checkAnswer() {
        List<String> userAnswers = sentenceSortUtil.getUserAnswers();
        List<String> answer = sentenceSortUtil.getAnswers();
        // Becomes true only when both lists have the same size and every word matches in order.
        // Answers [a, b] with user answers [b, a] fail at i = 0. Two empty lists skip the loop and
        // stay false.
        boolean isTrue = false;
        if (userAnswers.size() == answer.size()) {
            for (int i = 0; i < answer.size(); i++) {
                if (!userAnswers.get(i).equals(answer.get(i))) {
                    isTrue = false;
                    break;
                }
                isTrue = true;
            }
        }
        // The host receives the result before the icon changes; it is shown for both outcomes.
        sendCheckAnswerBroadcast(isTrue);
        if (isTrue) {
            checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
        } else {
            checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
        }
        checkAnswerBg.setVisibility(View.VISIBLE);
    }

    private void initLrcBg() {
        // Before submission only the speech button shows; after it, the lyric text and the lyric
        // type selector replace it.
        if (sentenceSortUtil.getIsSubmit()) {
            lrcTv.setVisibility(View.VISIBLE);
            speechWordBg.setVisibility(View.GONE);
            checkLrcBg.setVisibility(View.VISIBLE);
        } else {
            lrcTv.setVisibility(View.GONE);
            speechWordBg.setVisibility(View.VISIBLE);
            checkLrcBg.setVisibility(View.GONE);
        }


    }

    private void initLrcType() {
        // All three icons are reset to their unselected image, and then only the active one is
        // highlighted. An lrcType outside 1 to 3 leaves all three unselected and the text
        // unchanged.
        translateWord.setImageResource(R.drawable.ci_yi_false);
        englishWord.setImageResource(R.drawable.ci_ying_false);
        notesWord.setImageResource(R.drawable.ci_zhu_false);
        switch (lrcType) {
            case 1:
                notesWord.setImageResource(R.drawable.ci_zhu);
                // Each case takes the line of its LrcBean at the util's start time, so all three
                // types show the same sentence.
                lrcTv.setText(LrcParser.initLrcBeanItem(notesWordLrcBean, sentenceSortUtil.getStartTime()));
                break;
            case 2:
                englishWord.setImageResource(R.drawable.ci_ying);
                lrcTv.setText(LrcParser.initLrcBeanItem(englishWordLrcBean, sentenceSortUtil.getStartTime()));
                break;
            case 3:
                translateWord.setImageResource(R.drawable.ci_yi);
                lrcTv.setText(LrcParser.initLrcBeanItem(translateWordLrcBean, sentenceSortUtil.getStartTime()));
                break;
        }
    }

    private void initView(View view) {
        userAnswerTv = (TextView) view.findViewById(R.id.sentence_sort_fragment_user_answer_view);
        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.sentence_sort_fragment_tag_flow_layout);
        checkAnswerBg = (ImageView) view.findViewById(R.id.sentence_sort_fragment_check_user_answer);
        checkLrcBg = (LinearLayout) view.findViewById(R.id.sentence_sort_fragment_top_bg_below);

        englishWord = (ImageView) view.findViewById(R.id.sentence_sort_fragment_english_word);
        notesWord = (ImageView) view.findViewById(R.id.sentence_sort_fragment_notes_word);
        translateWord = (ImageView) view.findViewById(R.id.sentence_sort_fragment_translate_word);
        speechWordBg = (RelativeLayout) view.findViewById(R.id.sentence_sore_fragment_speech_word);
        lrcTv = (TextView) view.findViewById(R.id.sentence_sore_fragment_lrc);

        // Every clickable view goes to onClick, which tells them apart by identity.
        speechWordBg.setOnClickListener(this);
        englishWord.setOnClickListener(this);
        notesWord.setOnClickListener(this);
        translateWord.setOnClickListener(this);
    }


    //注册广播，接收来自activity的提交答案通知
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceSortActivity.SURE");
        // Registered on the host context, so the receiver stays live until onDestroy unregisters
        // it.
        getContext().registerReceiver(myReceiver, filter);
    }

    private void unregisterMyReceiver() {
        getContext().unregisterReceiver(myReceiver);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceSortActivity.SURE")) {
                // A broadcast without the extra counts as position 0.
                int position = intent.getIntExtra("position", 0);
                if (pagePosition == position) {
                    // The check runs first, then the submitted flag blocks further taps, and then
                    // the lyric view is shown.
                    checkAnswer();
                    sentenceSortUtil.setIsSubmit(true);
                    initLrcBg();
                    initLrcType();
                }
            }


        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView.
        unregisterMyReceiver();
    }

    @Override
    public void onClick(View view) {
        if (view == speechWordBg) {
            // Only asks the host to play; this fragment does not use mediaPlayer directly.
            sendPlayBroadcast();
        } else if (view == englishWord) {
            // Each type button acts only when the type changes, so tapping the active one neither
            // redraws nor broadcasts.
            if (lrcType != 2) {
                lrcType = 2;
                initLrcType();
                sendLrcTypeBroadcast();
            }
        } else if (view == notesWord) {
            if (lrcType != 1) {
                lrcType = 1;
                initLrcType();
                sendLrcTypeBroadcast();
            }
        } else if (view == translateWord) {
            if (lrcType != 3) {
                lrcType = 3;
                initLrcType();
                sendLrcTypeBroadcast();
            }
        }
    }

    private void sendLrcTypeBroadcast() {
        Intent intent = new Intent();
        intent.setAction(LRC_TYPE);
        intent.putExtra("lrcType", lrcType);
        // Sent as a normal broadcast on the context, so any receiver registered for LRC_TYPE gets
        // the new type.
        getContext().sendBroadcast(intent);
    }

    private void sendPlayBroadcast() {
        Intent intent = new Intent();
        intent.setAction(PLAY);
        getContext().sendBroadcast(intent);
    }

    private void sendCheckAnswerBroadcast(boolean isTrue) {
        Intent intent = new Intent();
        intent.setAction(CHECK_ANSWER);
        // The host receives the same boolean that decides the icon in checkAnswer.
        intent.putExtra("isTrue", isTrue);
        getContext().sendBroadcast(intent);
    }
}
