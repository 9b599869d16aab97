/*
 * Shows one matching question of a paged quiz. When fragmentType is 3, the prompt is the word with
 * its phonogram and the grid offers translations; otherwise the prompt is the translation and the
 * grid offers word-plus-phonogram strings. Each question's answered flag and chosen index sit in
 * lists of the shared EnChMateUtil, indexed by the page's position, so the host and this page read
 * the same state. The first tap on an option locks the question, may store a score row keyed by
 * cId, starts the horn animation and broadcasts PLAY_WORD. The host answers with PLAY_REDO to
 * reset the question or STOP_ANIM to halt the animation.
 */
package com.jalriren.cet6.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.HorizontalScreenOverAllEnCnMateFragmentAdapter;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.utils.EnChMateUtil;
import com.jalriren.cet6.utils.SyntheticAudio;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;

public class HorizontalScreenOverAllEnCnMateFragment extends Fragment implements View.OnClickListener {
    /**
     * Sent on each answer tap and each replay tap. Its extras are isSubmitPlay, which is true for
     * a right answer or a replay, and position, which is this page's index.
     */
    public static final String PLAY_WORD = "com.jalriren.cet6.fragments.HorizontalScreenOverAllEnCnMateFragment.PLAY_WORD";
    /**
     * These are the parts of the score key cId: tId is derived from position in getInstance, and
     * cId is assembled in onCreateView.
     */
    private String mId, pId, qId, lId, tId, cId;
    private int sType;
    private WordUtil wordUtil;
    private EnChMateUtil enChMateUtil;
    private int fragmentType;
    private GridView gridView;
    private HorizontalScreenOverAllEnCnMateFragmentAdapter adapter;
    /**
     * Index of this question in every EnChMateUtil list, and the value that receivers compare with
     * the pagerPosition extra.
     */
    private int position;
    private SyntheticAudio syntheticAudio;
    private TextView title;
    private TextView title2;
    private ImageButton anim;
    private AnimationDrawable animationDrawable;

    /**
     * State is held in fields, not in an arguments bundle: the host makes its pages afresh rather
     * than have the system restore them.
     */
    public static HorizontalScreenOverAllEnCnMateFragment getInstance(int fragmentType,
                                                                      int position,
                                                                      EnChMateUtil enChMateUtil,
                                                                      SyntheticAudio syntheticAudio,
                                                                      WordUtil wordUtil,
                                                                      String mId,
                                                                      String pId,
                                                                      String qId,
                                                                      String[] lId,
                                                                      int sType) {
        HorizontalScreenOverAllEnCnMateFragment fragment = new HorizontalScreenOverAllEnCnMateFragment();
        fragment.fragmentType = fragmentType;
        fragment.position = position;
        fragment.syntheticAudio = syntheticAudio;
        fragment.enChMateUtil = enChMateUtil;
        fragment.wordUtil = wordUtil;
        fragment.mId = mId;
        fragment.pId = pId;
        fragment.qId = qId;
        // Only the first element of the array is kept, so the array must hold at least one.
        fragment.lId = lId[0];
        fragment.sType = sType;
        fragment.tId = Utils.getThreeDigits(position);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    @SuppressLint("SetTextI18n")
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.horizontal_screen_overall_en_cn_mate_fragment, container, false);
        // The score key is the plain concatenation of the six parts, with sType appended as
        // decimal text; it is built here because getInstance has already set every part.
        cId = mId + pId + qId + lId + tId + sType;
        initView(view);

        registerMyReceiver();
        // The adapter receives this question's answered flag, its options and its stored choice,
        // plus the correct index from getAnswer, so a page rebuilt after answering shows the
        // earlier result.
        adapter = new HorizontalScreenOverAllEnCnMateFragmentAdapter(enChMateUtil.getIsAnswerShow().get(position),
                enChMateUtil.getOptions().get(position),
                getContext(),
                wordUtil,
                fragmentType,
                enChMateUtil.getMyAnswers().get(position),
                getAnswer());
        gridView.setAdapter(adapter);
        // Type 3 asks for the meaning, so the word and its phonogram form the prompt; any other
        // type shows the translation alone and hides the second line.
        if (fragmentType == 3) {
            title.setText(wordUtil.getWordName());
            title2.setText(wordUtil.getWordPhonogram());
            title2.setVisibility(View.VISIBLE);
        } else {
            title.setText(wordUtil.getWordTranslate());
            title2.setVisibility(View.GONE);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener's position parameter is the tapped option, so the page index is
                // read through the outer this. Once the answered flag is set, further taps do
                // nothing until PLAY_REDO clears it.
                if (!enChMateUtil.getIsAnswerShow().get(HorizontalScreenOverAllEnCnMateFragment.this.position)) {
                    enChMateUtil.getIsAnswerShow().set(HorizontalScreenOverAllEnCnMateFragment.this.position, true);
                    enChMateUtil.getMyAnswers().set(HorizontalScreenOverAllEnCnMateFragment.this.position, position);
                    adapter.initAnswer(position, true);
                    // A score row is written only when none exists for cId, so answering again
                    // after a redo never changes the stored score: the first attempt stands, at
                    // 0.2 if right or 0 if wrong.
                    ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
                    if (scoreEntity == null) {
                        scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId, lId, tId, sType, HorizontalScreenOverAllEnCnMateFragment.this.position, 0);
                        if (position == getAnswer()) {
                            scoreEntity.setScore(0.2);
                        } else {
                            scoreEntity.setScore(0);
                        }
                        ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
                    }
                    // A right answer sends isSubmitPlay true and a wrong one sends false; the
                    // animation starts in both cases.
                    if (position == getAnswer()) {
                        sendPlayWordBroadcast(true);
                    } else {
                        sendPlayWordBroadcast(false);
                    }
                    startAnim();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(myReceiver);
    }

    private void initView(View view) {
        gridView = (GridView) view.findViewById(R.id.horizontal_screen_overall_en_cn_mate_fragment_grid);
        title = (TextView) view.findViewById(R.id.horizontal_screen_overall_en_cn_mate_fragment_name);
        anim = (ImageButton) view.findViewById(R.id.horizontal_screen_overall_en_cn_mate_fragment_anim);
        title2 = (TextView) view.findViewById(R.id.horizontal_screen_overall_en_cn_mate_fragment_name_2);
        anim.setOnClickListener(this);
        title.setOnClickListener(this);
    }

    /**
     * Finds the index of the correct option by string match, or -1 when none matches. Type 3
     * compares translations exactly. Other types strip every space from both sides and compare the
     * option with name plus phonogram: with name "a b" and phonogram "x", option "ab x" reduces to
     * "abx" and matches. When the result is -1, no tap can equal it, so every answer scores 0.
     */
    private int getAnswer() {
        List<String> options = enChMateUtil.getOptions().get(position);
        int answer = -1;
        for (int i = 0; i < options.size(); i++) {
            if (fragmentType == 3) {
                if (wordUtil.getWordTranslate().equals(options.get(i))) {
                    answer = i;
                    break;
                }
            } else {
                if (options.get(i).replace(" ", "").equals(wordUtil.getWordName().replace(" ", "") + wordUtil.getWordPhonogram().replace(" ",""))) {
                    answer = i;
                    break;
                }
            }

        }
        return answer;
    }

    @Override
    public void onClick(View v) {
        if (v == anim || v == title) {
            // Replay is always allowed for type 3; for other types, where the word is one of the
            // options, it is allowed only after the question has been answered.
            if (fragmentType == 3 || enChMateUtil.getIsAnswerShow().get(position)) {
                startAnim();
                sendPlayWordBroadcast(true);
            }
        }
    }

    private void startAnim() {
        // The cast requires the button's background to be an AnimationDrawable; the drawable is
        // kept in a field so STOP_ANIM can stop it.
        animationDrawable = (AnimationDrawable) anim.getBackground();
        animationDrawable.start();
    }

    private void sendPlayWordBroadcast(boolean isSubmitPlay) {
        Intent intent = new Intent();
        intent.setAction(PLAY_WORD);
        intent.putExtra("isSubmitPlay", isSubmitPlay);
        intent.putExtra("position", position);
        getContext().sendBroadcast(intent);
    }

    private void registerMyReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.PLAY_REDO");
        myIntentFilter.addAction("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.STOP_ANIM");
        myIntentFilter.addAction("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.TO_ERROR");
        //注册广播
        getContext().registerReceiver(myReceiver, myIntentFilter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every page registers for the same actions, so each branch acts only when both
            // pagerPosition and fragmentType match this page; a missing extra reads as 0.
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.PLAY_REDO")) {
                int i = intent.getIntExtra("pagerPosition", 0);
                int fType = intent.getIntExtra("fragmentType", 0);
                if (i == HorizontalScreenOverAllEnCnMateFragment.this.position && fragmentType == fType) {
                    // Clears the stored choice to -1 and the answered flag, and tells the adapter
                    // to hide the result; the score row in the database is left as it was.
                    enChMateUtil.getMyAnswers().set(position, -1);
                    enChMateUtil.getIsAnswerShow().set(position, false);
                    adapter.initAnswer(-1, false);
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.STOP_ANIM")) {
                int i = intent.getIntExtra("pagerPosition", 0);
                int fType = intent.getIntExtra("fragmentType", 0);
                if (i == HorizontalScreenOverAllEnCnMateFragment.this.position && fType == fragmentType) {
                    if (animationDrawable != null && animationDrawable.isRunning()) {
                        animationDrawable.stop();
                        // A fresh anim_horn drawable returns the button to its resting image, and
                        // the next startAnim reads this new background.
                        anim.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.anim_horn));
                    }
                }
            }
        }
    };
}
