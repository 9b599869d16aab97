/*
 * Shows one multiple-choice question inside a pager and keeps its answer state in step with its
 * parent screen. When the view is built, the title text is split into plain text and bracketed
 * time markers, and the saved answer and submit flag are read back from the QuestionUtils object
 * before the option adapter is created. The page changes state mostly through app broadcasts. Each
 * one is matched against the id, page position, type and parent position this page was created
 * with, so only the intended pages react. Submitting stores a score and records wrong or corrected
 * questions, and redo clears the answer again.
 */
package com.jalriren.cet6.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.RecommendQuestionChildOptionAdapter;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.QuestionUtils;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.SentenceDataHelperUtil;
import com.jalriren.cet6.utils.SharedPreferencesUtil;
import com.jalriren.cet6.utils.StartIntentConfig;
import com.jalriren.cet6.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A page without time markers hides its horn. In test mode the title, horn and error-report button
 * are all hidden.
 */
public class RecommendQuestionChildFragment extends Fragment implements View.OnClickListener {
    private QuestionUtils questionUtil;
    private TextView titleTv;
    private ImageButton titleHorn;
    private AnimationDrawable animationDrawable;
    /**
     * Time markers taken from the title, in the order they appear. The title click plays all of
     * them, and the horn shows only when this list is non-empty.
     */
    private List<String> titleTimes = new ArrayList<>();
    private ListView listView;
    private int id;
    private int pagePosition;
    private int parentPosition;
    private String musicTitle;
    private int type;
    private String uId;
    private boolean submit;
    /**
     * Index of the chosen option. -1 means nothing is chosen, which REDO sets and checkAnswer maps
     * to a fallback entry.
     */
    private int myAnswer;
    private RecommendQuestionChildOptionAdapter adapter;
    private boolean isTest;
    /**
     * True only when at least one time marker was found in the title.
     */
    private boolean isTimeTitle;
    private TextView error;
    private String mId;
    private String pId;
    private String qId;
    private TextView parseTv;
    private boolean isVisibleToUser;
    private LinearLayout titleBg;
    private Button parseBt;
    private TextView classId;
    private TextView rateBt;
    private boolean isResume;
    private MediaPlayer mediaPlayer;
    /**
     * Composite key for the stored score. It is rebuilt in initTestView, not in getInstance.
     */
    private String cId;
    private String[] lIds;
    /**
     * Derived from pagePosition by Utils.getThreeDigits and used as part of cId and of the score
     * record.
     */
    private String tId;
    private int sType;

    /**
     * Values are copied straight into fields. The setters later called on questionUtil write the
     * answer and submit state back onto the object passed in here.
     */
    public static RecommendQuestionChildFragment getInstance(int id, int parentPosition, int pagePosition,
                                                             int type, String uId, String musicTitle, MediaPlayer mediaPlayer,
                                                             QuestionUtils questionUtil, String mId, String pId, String qId, String[] lIds, int sType) {
        RecommendQuestionChildFragment childFragment = new RecommendQuestionChildFragment();
        childFragment.id = id;
        childFragment.parentPosition = parentPosition;
        childFragment.pagePosition = pagePosition;
        childFragment.musicTitle = musicTitle;
        childFragment.type = type;
        childFragment.questionUtil = questionUtil;
        childFragment.pId = pId;
        childFragment.qId = qId;
        childFragment.lIds = lIds;
        childFragment.tId = Utils.getThreeDigits(pagePosition);
        childFragment.sType = sType;
        childFragment.mId = mId;
        childFragment.mediaPlayer = mediaPlayer;
        childFragment.uId = uId;
        return childFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recommend_question_child_fragment, container, false);
        // initView must come first, because the title parsing below writes to titleTv.
        initView(view);
        registerMyReceiver();
        String title = "";
        String titleTimeString = questionUtil.getTitle();
        // Title segments may carry a "[time]" marker used to play that part of the audio
        if (titleTimeString != null && titleTimeString.contains("[") && titleTimeString.contains("]")) {
            // Example: for "Q[t1] text[t2]", splitting on "]" gives "Q[t1" and " text[t2". Both
            // contain "[", so titleTimes becomes [t1, t2] and the displayed title becomes "Q
            // text". A trailing segment with no "[" is appended unchanged.
            String[] titleTimeSplit = titleTimeString.split("]");
            for (int i = 0; i < titleTimeSplit.length; i++) {
                if (titleTimeSplit[i].contains("[")) {
                    String[] titleSplit = titleTimeSplit[i].split("\\[");
                    titleTimes.add(titleSplit[1]);
                    title += titleSplit[0];
                } else {
                    title += titleTimeSplit[i];
                }
            }
            // Brackets can be present without producing any time. In that case the title keeps the
            // plain gray colour and no horn is shown.
            if (titleTimes.size() == 0) {
                isTimeTitle = false;
                titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            } else {
                isTimeTitle = true;
                titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
            }
        } else {
            titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            title = titleTimeString;
        }
        // Must run after title parsing, because initTestView reads isTimeTitle. It must also run
        // before the adapter is built, because initData loads myAnswer and submit from
        // questionUtil.
        initTest();
        // Only the first correct answer and the first time entry are given to the adapter.
        adapter = new RecommendQuestionChildOptionAdapter(getContext(),
                questionUtil.getOption(), myAnswer, questionUtil.getAnswer().get(0), submit, questionUtil.getTimes().get(0));
        listView.setAdapter(adapter);
        titleTv.setText(title);
        parseTv.setText(String.valueOf(questionUtil.getParse()));
        classId.setText(mId);
        initRate();
        return view;
    }

    private void initRate() {
        // A rate of -1 means no rate is known yet, so a placeholder "--" is shown instead of a
        // percentage.
        if (questionUtil.getRate() == -1) {
            rateBt.setText("正确率:--");
        } else {
            rateBt.setText(String.valueOf("正确率:" + questionUtil.getRate() + "%"));
        }
    }

    private void initView(View view) {
        listView = view.findViewById(R.id.recommend_question_child_fragment_list);
        titleTv = view.findViewById(R.id.recommend_question_child_fragment_title);
        error = view.findViewById(R.id.recommend_question_child_fragment_error);
        parseTv = view.findViewById(R.id.recommend_question_child_fragment_parse);
        titleHorn = view.findViewById(R.id.recommend_question_child_fragment_horn);
        titleBg = view.findViewById(R.id.recommend_question_child_fragment_title_bg);
        parseBt = view.findViewById(R.id.recommend_question_child_fragment_parse_bt);
        classId = view.findViewById(R.id.recommend_question_child_fragment_id);
        rateBt = view.findViewById(R.id.recommend_question_child_fragment_answer);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before submit, a tap only records the choice on this page and in questionUtil.
                // After submit, only a tap on the correct option does anything: it plays that
                // question's audio, animates the row and stops the title horn so only one
                // indicator runs.
                if (!submit) {
                    myAnswer = position;
                    questionUtil.setMyAnswer(myAnswer);
                    adapter.initData(myAnswer, submit);
                } else {
                    if (checkAnswer(position)) {
                        SendBroadcastUtil.sendPlayQuestionBroadcast(getContext(), questionUtil.getTimes().get(0));
                        adapter.setAnimPosition(position);
                        stopTitleHornAnim();
                    }
                }
            }
        });
        error.setOnClickListener(this);
        titleBg.setOnClickListener(this);
        parseBt.setOnClickListener(this);
    }

    private void initTest() {
        // The test-mode flag is stored per user id in shared preferences.
        isTest = SharedPreferencesUtil.getQuestionTestModel(getContext(), uId);
        initTestView();
        initParse();
    }

    private void initTestView() {
        if (isTest) {
            titleTv.setVisibility(View.GONE);
            titleHorn.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleHorn.setVisibility(View.VISIBLE);
            error.setVisibility(View.VISIBLE);
            // This overrides the VISIBLE set just above, so the horn appears only when the title
            // carries time markers.
            if (isTimeTitle) {
                titleHorn.setVisibility(View.VISIBLE);
            } else {
                titleHorn.setVisibility(View.GONE);
            }
        }
        // The fields are joined as strings, with sType appended as its decimal value, for example
        // 2 becomes "2". This reads lIds[0], so lIds must hold at least one entry.
        cId = mId + pId + qId + lIds[0] + tId + sType;
        initData();
    }

    private void initTitleHorn() {
        // The horn background is fetched once and cached. It must be an AnimationDrawable, or this
        // cast fails.
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) titleHorn.getBackground();
        }
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
            // Clears any option-row animation so the horn is the only playing indicator.
            adapter.setAnimPosition(-1);
        }

    }

    private void stopTitleHornAnim() {
        // The drawable is null until the horn has been started once. selectDrawable(0) resets the
        // image to its first frame.
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }
    }

    private void initParse() {
        if (submit) {
            // Submitting shows the parse button only when parse text exists. The text itself stays
            // hidden until the button is tapped in onClick.
            if (!TextUtils.isEmpty(questionUtil.getParse())) {
                parseBt.setVisibility(View.VISIBLE);
            }
        } else {
            parseBt.setVisibility(View.GONE);
            parseTv.setVisibility(View.GONE);
        }
    }

    private void initData() {
        if (isTest) {
            // Both modes restore the saved answer and submit flag from questionUtil, so a
            // recreated page shows its earlier state.
            myAnswer = questionUtil.getMyAnswer();
            submit = questionUtil.isSubmit();
        } else {
            myAnswer = questionUtil.getMyAnswer();
            submit = questionUtil.isSubmit();
        }
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.fragment.RecommendQuestionFragment.SURE")) {
                // Missing extras default to 0, so a sender must set all four values for the match
                // below to succeed.
                int aId = intent.getIntExtra("id", 0);
                int pPosition = intent.getIntExtra("position", 0);
                int pType = intent.getIntExtra("type", 0);
                int ppPosition = intent.getIntExtra("parentPosition", 0);
                if (aId == id && pPosition == pagePosition && pType == type && ppPosition == parentPosition) {
                    // Runs only on the first SURE. A repeated SURE on an already submitted page is
                    // ignored, so the score is not written twice.
                    if (!submit) {
                        StartIntentConfig.checkToMainShareIntent(getContext(), musicTitle, mId);
                        submit = !submit;
                        questionUtil.setSubmit(submit);
                        // Scores from questionUtil's stored answer, which the item click keeps up
                        // to date.
                        initScore();
                        SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), true);
                        adapter.initData(myAnswer, submit);
                        initParse();
                        SendBroadcastUtil.sendCheckAnswerBroadcast(getContext(), checkAnswer(myAnswer), id, type, parentPosition);
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragment.RecommendQuestionFragment.REDO")) {
                int aId = intent.getIntExtra("id", 0);
                int pPosition = intent.getIntExtra("position", 0);
                int pType = intent.getIntExtra("type", 0);
                int ppPosition = intent.getIntExtra("parentPosition", 0);
                if (aId == id && pPosition == pagePosition && pType == type && ppPosition == parentPosition) {
                    // Redo is refused in test mode. Otherwise it clears the answer to -1 and tells
                    // listeners to drop this page's result.
                    if (submit && !isTest) {
                        submit = !submit;
                        myAnswer = -1;
                        questionUtil.setSubmit(submit);
                        questionUtil.setMyAnswer(myAnswer);
                        adapter.initData(myAnswer, submit);
                        initParse();
                        SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), false);
                        SendBroadcastUtil.sendRemoveCheckAnswerBroadcast(getContext(), id, type, parentPosition);
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.utils.BroadcastActionUtil.QUESTION_TEST")) {
                // Not targeted: every page with a registered receiver re-reads the test mode and
                // its stored state.
                initTest();
            } else if (intent.getAction().equals("com.jalriren.cet6.fragment.RecommendQuestionFragment.REDO_ALL")) {
                int aId = intent.getIntExtra("id", 0);
                int pType = intent.getIntExtra("type", 0);
                int ppPosition = intent.getIntExtra("parentPosition", 0);
                // Position is not compared, so every page of the same id, type and parent
                // refreshes from questionUtil.
                if (aId == id && pType == type && ppPosition == parentPosition) {
                    initTestView();
                    adapter.initData(myAnswer, submit);
                    initParse();
                    SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), submit);
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragment.RecommendQuestionFragment.STOP")) {
                int aId = intent.getIntExtra("id", 0);
                int pPosition = intent.getIntExtra("position", 0);
                int pType = intent.getIntExtra("type", 0);
                int ppPosition = intent.getIntExtra("parentPosition", 0);
                if (aId == id && pPosition == pagePosition && pType == type && ppPosition == parentPosition) {
                    stopTitleHornAnim();
                    adapter.setAnimPosition(-1);
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.utils.BroadcastActionUtil.RATE")) {
                int aId = intent.getIntExtra("id", 0);
                int pType = intent.getIntExtra("type", 0);
                int ppPosition = intent.getIntExtra("parentPosition", 0);
                if (aId == id && pType == type && ppPosition == parentPosition) {
                    initRate();
                }
            }
        }
    };

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.fragment.RecommendQuestionFragment.SURE");
        filter.addAction("com.jalriren.cet6.fragment.RecommendQuestionFragment.REDO");
        filter.addAction("com.jalriren.cet6.fragment.RecommendQuestionFragment.REDO_ALL");
        filter.addAction("com.jalriren.cet6.fragment.RecommendQuestionFragment.STOP");
        filter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.QUESTION_TEST");
        filter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.RATE");
        // Registered on the host activity, paired with the unregister call in onDestroy.
        getActivity().registerReceiver(myReceiver, filter);
    }

    private boolean checkAnswer(int position) {
        // No answer chosen maps to the entry after the 26 letters
        if (position == -1) {
            position = 26;
        }
        // The comparison ignores case and trims the first correct answer. For example, position 1
        // is compared with the second entry of the letter array.
        return Utils.get26Letter()[position].equalsIgnoreCase(questionUtil.getAnswer().get(0).trim());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(myReceiver);
    }

    private void initScore() {
        // Only type 0 keeps a score record. Other types update the question list alone.
        if (type == 0) {
            // The record is loaded by cId, or created with a score of 0.0 when none exists yet.
            // insertOrReplace below overwrites it on every later submit.
            ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
            if (scoreEntity == null) {
                scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId, lIds[0], tId, sType, pagePosition, 0.0);
            }
            // A record without an lId is given lIds[0] before it is saved.
            if (TextUtils.isEmpty(scoreEntity.getLId())) {
                scoreEntity.setLId(lIds[0]);
            }
            int i = 26;
            if (questionUtil.getMyAnswer() != -1) {
                i = questionUtil.getMyAnswer();
            }
            // A correct answer scores 2.0. A wrong one scores 0.0 and is passed to
            // addOrRemoveQuestionUtils with true, keyed by pId joined to qId.
            if (Utils.get26Letter()[i]
                    .equalsIgnoreCase(questionUtil.getAnswer().get(0))) {
                scoreEntity.setScore(2.0);
            } else {
                scoreEntity.setScore(0.0);
                SentenceDataHelperUtil.addOrRemoveQuestionUtils(getContext(), String.valueOf(pId + qId), uId, questionUtil, true, mId);
            }
            ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
        } else {
            int i = 26;
            if (questionUtil.getMyAnswer() != -1) {
                i = questionUtil.getMyAnswer();
            }
            if (Utils.get26Letter()[i]
                    .equalsIgnoreCase(questionUtil.getAnswer().get(0))) {
                // For other types, only a correct answer is passed on, with false.
                SentenceDataHelperUtil.addOrRemoveQuestionUtils(getContext(), String.valueOf(pId + qId), uId, questionUtil, false, mId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleBg) {
            // A tap does nothing unless the title carries time markers. Otherwise it broadcasts
            // all markers for playback and starts the horn.
            if (isTimeTitle) {
                SendBroadcastUtil.sendPlayQuestionBroadcast(getContext(), titleTimes);
                initTitleHorn();
            }
        } else if (error == v) {
            // Playback is paused before the window is captured and the error screen opens.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            String lt = Utils.playTime(0, 0);
            String lesson = LrcParser.getLrcType(5);
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            // insertImage returns null when saving the screenshot fails. In that case no error
            // screen is opened.
            String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                    bitmap, null, null);
            if (path == null) {
                return;
            }
            Uri uri = Uri.parse(path);
            // The error screen receives the saved screenshot's uri, this page's mId, the lesson
            // type and the time string.
            StartIntentConfig.startToErrorImageActivity(getContext(), mId, lesson, lt, 1, uri);
        } else if (v == parseBt) {
            parseTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        // The submit state is broadcast only when the page is both visible and resumed. Whichever
        // of the two callbacks happens second sends it.
        if (isVisibleToUser && isResume) {
            SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), questionUtil.isSubmit());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumed stays true from here on, so later visibility changes alone decide when the
        // broadcast is sent.
        isResume = true;
        if (isVisibleToUser) {
            SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), questionUtil.isSubmit());
        }
    }
}
