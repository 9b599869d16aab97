/*
 * Shows one multiple-choice question page: a numbered title, an option list from
 * ChoiceQuestionFragmentAdapter, and a pair of star buttons that flip between the collected and
 * uncollected state using two animator sets from the host. The first tap on an option marks the
 * shared QuestionUtils as submitted. It then compares the lowercased pick with the first listed
 * answer, plays the matching sound from the start and broadcasts the result under QUESTION_SUBMIT.
 * The submit flag lives on QuestionUtils, while the pick lives in this fragment. So when the view
 * is rebuilt, onCreateView redraws the answer through adapter.initMyAnswer. The media players and
 * animator sets come from the host and are only used here, not released.
 */
package com.jalriren.cet6.fragments;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.ChoiceQuestionFragmentAdapter;
import com.jalriren.cet6.utils.QuestionUtils;

public class ChoiceQuestionFragment extends Fragment implements View.OnClickListener{
    private QuestionUtils questionUtils;
    /**
     * Zero-based question index; the title shows it plus one.
     */
    private int position;
    private String myAnswer;//我的答案
    private ChoiceQuestionFragmentAdapter adapter;
    private ListView listView;
    private TextView title;
    private AnimatorSet mRightOutSet;
    private AnimatorSet mLeftInSet;
    private ImageButton collectionFalse;
    private ImageButton collectionTrue;
    private boolean isCollection;//是否收藏
    /**
     * Action of the broadcast sent after each answer; its boolean extra "isTrue" says whether the
     * pick matched.
     */
    public static String QUESTION_SUBMIT="com.jalriren.cet6.fragments.ChoiceQuestionFragment.QUESTION_SUBMIT";
    private MediaPlayer trueMediaPlayer;
    private MediaPlayer falseMediaPlayer;
    /**
     * Everything is passed as fields rather than through arguments: the host makes its pages
     * afresh rather than have the system restore them.
     */
    public static ChoiceQuestionFragment getInstance(QuestionUtils questionUtils, int position
            , AnimatorSet  mRightOutSet, AnimatorSet mLeftInSet
            , MediaPlayer trueMediaPlayer, MediaPlayer falseMediaPlayer){
        ChoiceQuestionFragment choiceQuestionFragment = new ChoiceQuestionFragment();
        choiceQuestionFragment.questionUtils=questionUtils;
        choiceQuestionFragment.position=position;
        choiceQuestionFragment.mRightOutSet=mRightOutSet;
        choiceQuestionFragment.mLeftInSet=mLeftInSet;
        choiceQuestionFragment.trueMediaPlayer=trueMediaPlayer;
        choiceQuestionFragment.falseMediaPlayer=falseMediaPlayer;
        return choiceQuestionFragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.choice_question_fragment, container, false);
        initView(view);
        adapter=new ChoiceQuestionFragmentAdapter(questionUtils,getActivity());
        listView.setAdapter(adapter);

        // For example, position 4 with the title "Choose the word" renders as "5.Choose the word".
        title.setText((position+1)+"."+questionUtils.getTitle());

        // isCollection is false on every new instance and only changes in flipCard, so a fresh
        // page shows the empty star.
        if (isCollection){
            collectionTrue.setVisibility(View.VISIBLE);
            collectionFalse.setVisibility(View.GONE);
        }else {
            collectionTrue.setVisibility(View.GONE);
            collectionFalse.setVisibility(View.VISIBLE);
        }
        // A rebuilt view would otherwise lose the highlighted answer; myAnswer survives in this
        // fragment's field.
        if (questionUtils.isSubmit()){
            adapter.initMyAnswer(myAnswer);
        }
        return view;
    }
    private void initView(View view) {
        listView= (ListView) view.findViewById(R.id.choice_question_fragment_list);
        title= (TextView) view.findViewById(R.id.choice_question_fragment_title);
        collectionFalse= (ImageButton) view.findViewById(R.id.practice_word_test_collection_false);
        collectionTrue= (ImageButton) view.findViewById(R.id.practice_word_test_collection_true);
        collectionFalse.setOnClickListener(this);
        collectionTrue.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Only the first tap counts: the submit flag is set before anything else, so later
                // taps fall through.
                if (!questionUtils.isSubmit()){
                    questionUtils.setSubmit(true);
                    // Lowercased because the correct answer is lowercased too, making the
                    // comparison case-insensitive.
                    myAnswer=((String)adapter.getItem(i)).toLowerCase();
                    // Both players are paused first so an earlier sound doesn't overlap; seekTo(0)
                    // below then replays the chosen one from its start.
                    if (trueMediaPlayer.isPlaying()){
                        trueMediaPlayer.pause();
                    }
                    if (falseMediaPlayer.isPlaying()){
                        falseMediaPlayer.pause();
                    }
                    boolean isTrue=false;
                    // Only the first entry of getAnswer() counts as correct; any further entries
                    // are not consulted here.
                    if (myAnswer.equals(questionUtils.getAnswer().get(0).toLowerCase())){
                        isTrue=true;
                        trueMediaPlayer.seekTo(0);
                        trueMediaPlayer.start();
                    }else {
                        falseMediaPlayer.seekTo(0);
                        falseMediaPlayer.start();
                    }
                    sendPlayPositionBroadcast(isTrue);
                    adapter.initMyAnswer(myAnswer);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The non-short-circuit | on two booleans gives the same result as || here.
        if (v==collectionFalse|v==collectionTrue){
            flipCard();
        }
    }
    /**
     * Both stars are made visible so each animator has a shown target; the out set runs on the
     * current star and the in set on the other, then the flag toggles. Neither button is set back
     * to GONE, so the end look depends on the animations.
     */
    public void flipCard(){
        collectionFalse.setVisibility(View.VISIBLE);
        collectionTrue.setVisibility(View.VISIBLE);
        if (isCollection==false){
            mRightOutSet.setTarget(collectionFalse);
            mLeftInSet.setTarget(collectionTrue);
            mRightOutSet.start();
            mLeftInSet.start();
            isCollection=true;
        }else {
            mRightOutSet.setTarget(collectionTrue);
            mLeftInSet.setTarget(collectionFalse);
            mRightOutSet.start();
            mLeftInSet.start();
            isCollection=false;
        }
    }

    /**
     * 通知答题结果
     */
    private void sendPlayPositionBroadcast(boolean isTrue){
        // Implicit broadcast with no component set; any receiver registered for QUESTION_SUBMIT
        // gets it.
        Intent intent=new Intent();
        intent.setAction(QUESTION_SUBMIT);
        intent.putExtra("isTrue",isTrue);
        getContext().sendBroadcast(intent);
    }
}
