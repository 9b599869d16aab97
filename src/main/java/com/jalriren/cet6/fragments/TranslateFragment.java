/*
 * Shows one multiple-choice vocabulary question, with a word, its phonetic spelling and four
 * candidate translations, and speaks the word on tap or when a play broadcast names this page. The
 * host supplies the page position, word, options, DAO and speech objects through getInstance, and
 * onCreateView fills the views and finds which option is correct. The first option tapped is
 * locked in. showAnswer then highlights the correct option and either broadcasts a flip request
 * for a right answer, at most once, or marks the wrong choice red and stores the word through the
 * new-word DAO. The receiver is registered when the view is built and unregistered in onDestroy.
 */
package com.jalriren.cet6.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;

public class TranslateFragment extends Fragment implements View.OnClickListener{

    /**
     * Compared with the "position" extra of play broadcasts so that only the matching page speaks.
     */
    private int pagePosition;
    private List<String> option;
    private SynthesizerListener mSynthesizerListener;
    private SpeechSynthesizer speechSynthesizer;
    private WordUtil wordUtil;
    /**
     * -1 means nothing chosen yet. Once set to 0–3 it survives view recreation, so onCreateView
     * shows the result again.
     */
    private int myAnswerIndex = -1;
    /**
     * Index of the option equal to the word's translation, or -1 when none matches, in which case
     * no option is highlighted as correct.
     */
    private int answerIndex;
    /**
     * Limits the flip broadcast to one per fragment, even when showAnswer runs again after the
     * view is rebuilt.
     */
    private boolean answerIsShow;
    private NewWordDao newWordDao;
    public static final String TRANSLATE_FRAGMENT_FLIP = "com.jalriren.cet6.fragments.TranslateFragment.TRANSLATE_FRAGMENT_FLIP";
    private TextView questionA;
    private TextView questionB;
    private TextView questionC;
    private TextView questionD;
    private TextView wordPhonetic;
    private TextView questionName;
    private RelativeLayout speechWord;
    /**
     * 用来接收TranslateActivity发来的单词发音广播
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the action and the page must match. A missing position extra reads as 0, so
            // such an intent is handled by page 0.
            if(intent.getAction().equals("com.jalriren.cet6.NewActivity.TranslateActivity.TRANSLATE_PLAY_WORD")
                    && intent.getIntExtra("position",0) == pagePosition){
                speechSynthesizer.startSpeaking(wordUtil.getWordName(),mSynthesizerListener);
            }
        }
    };

    /**
     * Fields are set directly rather than through arguments: the host makes its pages afresh
     * rather than have the system restore them.
     */
    public static TranslateFragment getInstance(int pagePosition,
                                                NewWordDao newWordDao,
                                                WordUtil wordUtil,
                                                List<String> option,
                                                SpeechSynthesizer speechSynthesizer,
                                                SynthesizerListener mSynthesizerListener){
        TranslateFragment tf = new TranslateFragment();
        tf.option = option;
        tf.pagePosition = pagePosition;
        tf.wordUtil = wordUtil;
        tf.mSynthesizerListener = mSynthesizerListener;
        tf.speechSynthesizer = speechSynthesizer;
        tf.newWordDao = newWordDao;
        return tf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.translate_fragment,null);
        initView(view);
        registerMyReceiver();
        // Relies on option and wordUtil having been set by getInstance before the view is created.
        answerIndex = getAnswer();
        // option needs at least four entries, because get(3) throws on a shorter list.
        questionA.setText("A、"+option.get(0));
        questionB.setText("B、"+option.get(1));
        questionC.setText("C、"+option.get(2));
        questionD.setText("D、"+option.get(3));
        wordPhonetic.setText(wordUtil.getWordPhonogram());
        questionName.setText(wordUtil.getWordName());
        // Restores the colouring when the view is rebuilt after an answer. A right answer is not
        // broadcast again, but the wrong-answer branch calls insertOrReplace again.
        if(myAnswerIndex != -1) showAnswer();
        return view;
    }

    private void initView(View v) {
        questionA = (TextView) v.findViewById(R.id.question_a);
        questionB = (TextView) v.findViewById(R.id.question_b);
        questionC = (TextView) v.findViewById(R.id.question_c);
        questionD = (TextView) v.findViewById(R.id.question_d);
        wordPhonetic = (TextView) v.findViewById(R.id.word_phonetic);
        questionName = (TextView) v.findViewById(R.id.question_name);
        speechWord = (RelativeLayout) v.findViewById(R.id.speech_word);
        speechWord.setOnClickListener(this);

        questionA.setOnClickListener(this);
        questionB.setOnClickListener(this);
        questionC.setOnClickListener(this);
        questionD.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Speaking is always possible, while option taps count only while no answer has been
        // chosen.
        if(view == speechWord){
            speechSynthesizer.startSpeaking(wordUtil.getWordName(),mSynthesizerListener);
        }else{
            // Example: a first tap on C sets myAnswerIndex to 2, and every later option tap falls
            // through.
            if(myAnswerIndex == -1) {
                if (view == questionA) {
                    myAnswerIndex = 0;
                } else if (view == questionB) {
                    myAnswerIndex = 1;
                } else if (view == questionC) {
                    myAnswerIndex = 2;
                } else if (view == questionD) {
                    myAnswerIndex = 3;
                }
                showAnswer();
            }
        }
    }

    private int getAnswer(){
        int i;
        // Returns the first option equal to the translation, so duplicates resolve to the lower
        // index. Example: options [x, t, y, z] with translation t gives 1.
        for(i = 0 ; i < option.size() ; i++){
            if(option.get(i).equals(wordUtil.getWordTranslate())){
                return i;
            }
        }
        return -1;//取不到答案
    }

    private void showAnswer(){
        // The correct option is highlighted whatever was chosen. With answerIndex -1 no case
        // matches.
        switch (answerIndex){
            case 0:
                questionA.setTextColor(ContextCompat.getColor(getContext(),R.color.title_bar_bg_color));
                break;
            case 1:
                questionB.setTextColor(ContextCompat.getColor(getContext(),R.color.title_bar_bg_color));
                break;
            case 2:
                questionC.setTextColor(ContextCompat.getColor(getContext(),R.color.title_bar_bg_color));
                break;
            case 3:
                questionD.setTextColor(ContextCompat.getColor(getContext(),R.color.title_bar_bg_color));
                break;
        }
        // Example: with answerIndex 1, tapping B sends the flip broadcast, while tapping D turns D
        // red, leaves B highlighted and stores the word.
        if(myAnswerIndex == answerIndex){
            if(!answerIsShow){
                answerIsShow = true;
                sendTranslateFlipBroadcast();
            }
        } else{
            switch (myAnswerIndex){
                case 0:
                    questionA.setTextColor(ContextCompat.getColor(getContext(),R.color.red));
                    break;
                case 1:
                    questionB.setTextColor(ContextCompat.getColor(getContext(),R.color.red));
                    break;
                case 2:
                    questionC.setTextColor(ContextCompat.getColor(getContext(),R.color.red));
                    break;
                case 3:
                    questionD.setTextColor(ContextCompat.getColor(getContext(),R.color.red));
                    break;
            }
            //如果答错，则将该单词插入生词表
            newWordDao.insertOrReplace(wordUtil);
        }
    }

    private void registerMyReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.NewActivity.TranslateActivity.TRANSLATE_PLAY_WORD");
        getContext().registerReceiver(myReceiver,filter);
    }

    private void unregisterMyReceiver(){
        getContext().unregisterReceiver(myReceiver);
    }

    private void sendTranslateFlipBroadcast(){
        Intent intent = new Intent();
        intent.setAction(TRANSLATE_FRAGMENT_FLIP);
        // Carries no extras, so a listener cannot tell which page answered.
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMyReceiver();
    }
}
