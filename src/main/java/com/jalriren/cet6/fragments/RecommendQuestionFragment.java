/*
 * Runs one listening exercise page: a ViewPager of per-question child fragments beside a ListView
 * index, all sharing one MediaPlayer whose position a Handler polls every 100 ms into the SeekBar.
 * Most control arrives as broadcasts that each instance filters by parentPagePosition, type and
 * sometimes id, so several pages can coexist and only the matching one reacts. In test mode, read
 * per uId from SharedPreferences, the seek bar is hidden and three chained CountDownTimers run: 10
 * s before playback, the track length, then 10 s more before submitView grades everything, stores
 * scores and switches test mode off. Rates fetched over HTTP are copied onto the questions and
 * announced by broadcast.
 */
package com.jalriren.cet6.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.SentenceActivityAdapter;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.entity.RecommendQuestionEntity;
import com.jalriren.cet6.https.GetRatesHttps;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.InterfaceUtil;
import com.jalriren.cet6.utils.QuestionUtils;
import com.jalriren.cet6.utils.Rate;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.SentenceDataHelperUtil;
import com.jalriren.cet6.utils.SharedPreferencesUtil;
import com.jalriren.cet6.utils.Utils;

import java.util.List;

/**
 * Implements OnRateListener so the GetRatesHttps created in onCreateView can report back through
 * onSuccess and onError.
 */
public class RecommendQuestionFragment extends Fragment implements InterfaceUtil.OnRateListener {

    /**
     * Compared with the "id" extra of CHECK_ANSWER and REMOVE_CHECK_ANSWER, and sent in every
     * outgoing broadcast so child fragments can tell which parent spoke.
     */
    private int id;
    private ViewPager viewPager;
    private ListView listView;
    /**
     * childPagePosition is the question index currently shown; parentPagePosition together with
     * type decides whether an incoming broadcast is meant for this instance.
     */
    private int childPagePosition, parentPagePosition, sType, model, type;
    /**
     * Set so the onPageSelected fired by restoring a saved page in onCreateView is ignored rather
     * than written back as a new position.
     */
    private boolean isFirst = true;
    private LrcBean lrcBean;
    private String mId, pId, qId, uId;
    private MediaPlayer mediaPlayer;
    /**
     * True while a clip chosen through PLAY_QUESTION is playing; the handler then loops between
     * startTime and endTime instead of playing straight through.
     */
    private boolean playOption;
    private int startTime;
    private RecommendQuestionEntity recommendQuestionEntity;
    private SeekBar seekBar;
    private TextView endTimeTv, startTimeTv, musicDownTimeTv;
    /**
     * Millisecond end of the current clip; 0 means no clip bound, which the handler checks before
     * comparing positions.
     */
    private int endTime;
    private String musicTitle;
    private String[] lIds;
    private CountDownTimer countDownTimer1, countDownTimer2, countDownTimer3;
    private SentenceActivityAdapter adapter;
    private boolean isTest;
    private GetRatesHttps getRatesHttps;
    /**
     * Lyric timestamps from the last PLAY_QUESTION broadcast; optionPosition is the index of the
     * next one initPlayOption will load.
     */
    private List<String> times;
    private int optionPosition;
    /**
     * Playback position saved when clip mode starts, so a later PLAY with a non-zero type can
     * return to where normal listening stopped.
     */
    private int musicTime;
    /**
     * Together these detect the user dragging past the last question, which onPageScrolled turns
     * into a score submission.
     */
    private boolean isLastPage, isDragPage;
    /**
     * Keeps that submission to one broadcast per visit; onResume sets it back to true.
     */
    private boolean canJumpPage = true;

    /**
     * Copies every argument straight into fields rather than into an arguments Bundle, so an
     * instance rebuilt by the system through the default constructor would have them all unset.
     */
    public static RecommendQuestionFragment getInstance(int id, int parentPagePosition, String uId, MediaPlayer mediaPlayer, LrcBean lrcBean, RecommendQuestionEntity recommendQuestionEntity, String musicTitle, String mId, int type,
                                                        String pId, String qId, String[] lIds, int sType, int model) {
        RecommendQuestionFragment fragment = new RecommendQuestionFragment();
        fragment.id = id;
        fragment.model = model;
        fragment.recommendQuestionEntity = recommendQuestionEntity;
        fragment.parentPagePosition = parentPagePosition;
        fragment.lrcBean = lrcBean;
        fragment.musicTitle = musicTitle;
        fragment.mediaPlayer = mediaPlayer;
        fragment.mId = mId;
        fragment.type = type;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.lIds = lIds;
        fragment.sType = sType;
        fragment.uId = uId;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recommend_question_fragment, container, false);

        // Without an entity or question list the bare layout is returned and no receiver is
        // registered; onDestroy repeats this same test before unregistering.
        if (recommendQuestionEntity == null || recommendQuestionEntity.getQuestionUtils() == null) {
            return view;
        }
        registerMyReceiver();
        initView(view);

        // Must exist before initTest runs, because initTest immediately asks it for rates.
        getRatesHttps = new GetRatesHttps();
        getRatesHttps.setOnRateListener(this);
        initTest();

        // The seek bar range is in milliseconds, matching the getCurrentPosition values the
        // handler writes into it.
        seekBar.setMax(mediaPlayer.getDuration());
        endTimeTv.setText(Utils.playTime(mediaPlayer.getDuration(), 1));

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // One child per QuestionUtils entry, so a pager position is also an index into
                // getQuestionUtils.
                return RecommendQuestionChildFragment.getInstance(id, parentPagePosition, position, type, uId, musicTitle, mediaPlayer,
                        recommendQuestionEntity.getQuestionUtils().get(position), mId, pId, qId, lIds, sType);
            }

            @Override
            public int getCount() {
                return recommendQuestionEntity.getQuestionUtils() != null ? recommendQuestionEntity.getQuestionUtils().size() : 0;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Offset pixels return to 0 while still dragging on the last page only when the
                // user pulls beyond it; this applies only outside test mode and when type is 0.
                if (isLastPage && isDragPage && (positionOffsetPixels == 0) && type == 0 && !isTest && canJumpPage) {
                    canJumpPage = false;
                    if (mediaPlayer.isPlaying()) {
                        pauseMusic();
                    }
                    SendBroadcastUtil.sendSubmitScoreBroadcast(getContext(), mId, pId + qId + "1", model, parentPagePosition);
                }
            }

            @Override
            public void onPageSelected(int position) {

                if (isFirst) {
                    isFirst = false;
                } else {
                    childPagePosition = position;
                    // Test and practice keep separate saved positions, so finishing a test does
                    // not move the practice bookmark.
                    if (isTest) {
                        recommendQuestionEntity.setPosition2(position);
                    } else {
                        recommendQuestionEntity.setPosition(position);
                    }

                    adapter.setSelectPosition(position);
                    //让已播放的显示在列表正上方，直接传position，必然会顶部
                    if ((position - 2) > 0) {
                        listView.setSelection(position - 2);
                    } else {
                        listView.setSelection(0);
                    }
                }

                // Leaving a page while a clip loops stops that clip and its polling.
                if (playOption) {
                    pauseMusic();
                    handler.removeMessages(1);
                }

                // The list adapter has one row per question, so its count also gives the pager's
                // last index.
                isLastPage = position == adapter.getCount() - 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only an active finger drag counts; settling or idle clears the flag.
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });

        // Tests always start at the first question, while practice resumes from the saved
        // position.
        if (isTest) {
            childPagePosition = 0;
        } else {
            childPagePosition = recommendQuestionEntity.getPosition();
        }

        adapter = new SentenceActivityAdapter(recommendQuestionEntity.getQuestionUtils().size(), getContext());
        listView.setAdapter(adapter);
        initAdapter();

        // The pager already shows item 0, so no onPageSelected will arrive; isFirst is cleared by
        // hand and a single-question page counts as already on its last page.
        if (childPagePosition == 0) {
            isFirst = false;
            isLastPage = recommendQuestionEntity.getQuestionUtils().size() == 1;
        } else {
            viewPager.setCurrentItem(childPagePosition);
            adapter.setSelectPosition(childPagePosition);
        }
        return view;
    }

    /**
     * Re-reads the test flag, cancels any running timers when the test is off, updates the views
     * and requests rates keyed by mId + pId + qId + lIds[0], so lIds needs at least one element.
     * Called from onCreateView and on each QUESTION_TEST broadcast.
     */
    private void initTest() {
        isTest = SharedPreferencesUtil.getQuestionTestModel(getContext(), uId);

        if (!isTest) {
            if (countDownTimer1 != null) {
                countDownTimer1.cancel();
            }
            if (countDownTimer2 != null) {
                countDownTimer2.cancel();
            }
            if (countDownTimer3 != null) {
                countDownTimer3.cancel();
            }
        }
        initTestView();
        getRatesHttps.getRates(mId, pId + qId + lIds[0]);
    }

    private void initTestView() {
        if (isTest) {
            seekBar.setVisibility(View.GONE);
            musicDownTimeTv.setVisibility(View.VISIBLE);
        }else {
            musicDownTimeTv.setVisibility(View.GONE);
            seekBar.setVisibility(View.VISIBLE);
        }
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = view.findViewById(R.id.sentence_overall_word_fragment_list_view);
        seekBar = view.findViewById(R.id.music_seek);
        endTimeTv = view.findViewById(R.id.music_end_time);
        startTimeTv = view.findViewById(R.id.music_start_time);
        musicDownTimeTv = view.findViewById(R.id.music_down_time);

        // Tapping a row moves the pager, whose onPageSelected then saves the new position and
        // scrolls the list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectPosition(position);
                viewPager.setCurrentItem(position);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A manual seek ends clip mode and clears both bounds, so the handler stops
                // jumping back to startTime.
                mediaPlayer.seekTo(seekBar.getProgress());
                playOption = false;
                startTime = 0;
                endTime = 0;
            }
        });
    }

    /**
     * Test mode shows the second pair of answer lists and practice the first, so results of the
     * two modes are kept apart.
     */
    private void initAdapter() {
        if (isTest) {
            adapter.initAnswer(recommendQuestionEntity.getTrueAnswer2(), recommendQuestionEntity.getErrorAnswer2());
        } else {
            adapter.initAnswer(recommendQuestionEntity.getTrueAnswer(), recommendQuestionEntity.getErrorAnswer());
        }

    }

    private void registerMyReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY");
        mFilter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SURE");
        mFilter.addAction("com.jalriren.cet6.fragments.SentenceOverallWordChildFragment.CHECK_ANSWER");
        mFilter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.REMOVE_CHECK_ANSWER");
        mFilter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.PLAY_QUESTION");
        mFilter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.REDO");
        mFilter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.STOP");
        mFilter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.QUESTION_TEST");
        getActivity().registerReceiver(myReceiver, mFilter);
    }

    /**
     * Every branch compares the action string with equals on getAction, and most of them ignore
     * intents whose position or type extras do not match this page.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY")) {
                int position = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("checkType", 0);
                // Only the addressed page plays; every other instance just stops its polling loop.
                if (parentPagePosition == position && checkType == type) {
                    // Before every question is submitted, a test page refuses all playback
                    // control.
                    if (isTest && !isAllSubmit()) {
                        Toast.makeText(getContext(), "考试模式下无法暂停音频", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int playType = intent.getIntExtra("type", 0);
                    // Type 0 restarts from the beginning; any other type toggles, as the branches
                    // below show.
                    if (playType == 0) {
                        mediaPlayer.seekTo(0);
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        }
                        handler.sendEmptyMessage(1);
                    } else {
                        if (mediaPlayer.isPlaying()) {
                            // While a clip is playing, the toggle returns to the saved musicTime
                            // and keeps playing instead of pausing.
                            if (playOption) {
                                mediaPlayer.seekTo(musicTime);
                            } else {
                                pauseMusic();
                            }
                        } else {
                            if (playOption) {
                                mediaPlayer.seekTo(musicTime);
                            }
                            mediaPlayer.start();
                            handler.sendEmptyMessage(1);
                        }
                    }
                    sendStopBroadcast();
                } else {
                    handler.removeMessages(1);
                }
                // Runs for matching and non-matching pages alike, so any PLAY broadcast ends clip
                // mode everywhere.
                playOption = false;
                startTime = 0;
                endTime = 0;

            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SURE")) {
                int position = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("type", 0);
                if (position == parentPagePosition && checkType == type) {
                    // In a test, submission needs an answer for every question (none left at -1);
                    // in practice the request is forwarded to the current child.
                    if (isTest) {
                        if (isAllUserAnswer()) {
                            submitView();
                            Toast.makeText(getContext(), "你已提前交卷", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), "还有题未填写答案", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        sendSureBroadcast(childPagePosition);
                    }
                }

            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallWordChildFragment.CHECK_ANSWER")) {
                final int childId = intent.getIntExtra("id", 0);
                int checkType = intent.getIntExtra("type", 0);
                int checkParentPosition = intent.getIntExtra("parentPosition", 0);
                if (childId == id && checkType == type && checkParentPosition == parentPagePosition) {
                    boolean isTrue = intent.getBooleanExtra("isTrue", false);
                    // Marks only the row of the question currently shown, so the sender is
                    // expected to be the visible child.
                    adapter.setTrueOrErrorAnswer(isTrue, childPagePosition);
                    if (isTest && isAllSubmit()) {
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.REDO")) {
                int position = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("type", 0);
                if (position == parentPagePosition && checkType == type) {
                    // A test can only be redone once fully submitted; it then clears answers,
                    // tells the children to reset, returns to the first question and restarts the
                    // countdown.
                    if (isTest) {
                        if (isAllSubmit()) {
                            initTestView();
                            clearAllQuestion();
                            sendRedoAllBroadcast();
                            viewPager.setCurrentItem(0);
                            downTime1();
                        } else {
                            Toast.makeText(getContext(), "考试模式下未做完无法重做", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        sendRedoBroadcast();
                    }
                }

            } else if (intent.getAction().equals("com.jalriren.cet6.utils.BroadcastActionUtil.REMOVE_CHECK_ANSWER")) {
                int childId = intent.getIntExtra("id", 0);
                int checkType = intent.getIntExtra("type", 0);
                int checkParentPosition = intent.getIntExtra("parentPosition", 0);
                if (childId == id && checkType == type && checkParentPosition == parentPagePosition) {
                    adapter.removeAnswer(childPagePosition);
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.utils.BroadcastActionUtil.PLAY_QUESTION")) {
                // This branch checks no position or type extra, so every registered instance loads
                // the timestamps and starts playing when a clip is found.
                times = intent.getStringArrayListExtra("times");
                optionPosition = 0;
                if (initPlayOption() != 0) {
                    // musicTime is kept from the first request only, so chaining clip requests
                    // still returns to the original listening point.
                    if (!playOption) {
                        musicTime = mediaPlayer.getCurrentPosition();
                    }
                    playOption = true;
                    mediaPlayer.seekTo(startTime);
                    mediaPlayer.start();
                    handler.sendEmptyMessage(1);
                }

            } else if (intent.getAction().equals("com.jalriren.cet6.utils.BroadcastActionUtil.QUESTION_TEST")) {
                // initTest re-reads the flag; only if a test is now running are answers reset and
                // the 10 s countdown started, but children are always told to reset.
                initTest();
                if (isTest) {
                    playOption = false;
                    clearAllQuestion();
                    viewPager.setCurrentItem(0);
                    downTime1();
                }
                sendRedoAllBroadcast();
            }
        }
    };

    /**
     * Grades each submitted question: the answer index picks an entry from the 26-letter table,
     * with -1 mapped to index 26, and that entry is compared case-insensitively with the trimmed
     * first correct answer. Indices are appended to the practice true and error lists with no
     * duplicate check, so clearAllQuestion is what empties them first.
     */
    private void initTestData() {
        for (int i = 0; i < recommendQuestionEntity.getQuestionUtils().size(); i++) {
            QuestionUtils questionUtil = recommendQuestionEntity.getQuestionUtils().get(i);
            if (questionUtil.isSubmit()) {
                String tId = Utils.getThreeDigits(i);
                // The score key joins mId, pId, qId, the first lId, the three-digit question index
                // and sType.
                String cId = mId + pId + qId + lIds[0] + tId + sType;
                if (Utils.get26Letter()[questionUtil.getMyAnswer() == -1 ? 26 : questionUtil.getMyAnswer()].
                        equalsIgnoreCase(questionUtil.getAnswer().get(0).trim())) {
                    recommendQuestionEntity.getTrueAnswer().add(i);
                    // Only type 0 stores scores; for other types a correct answer calls
                    // addOrRemoveQuestionUtils with false, and a wrong one changes nothing beyond
                    // the error list.
                    if (type == 0) {
                        initScore(cId, tId, i, true);
                    } else {
                        SentenceDataHelperUtil.addOrRemoveQuestionUtils(getContext(), String.valueOf(pId + qId), uId, questionUtil, false, mId);
                    }
                } else {
                    recommendQuestionEntity.getErrorAnswer().add(i);
                    if (type == 0) {
                        initScore(cId, tId, i, false);
                        SentenceDataHelperUtil.addOrRemoveQuestionUtils(getContext(), String.valueOf(pId + qId), uId, questionUtil, true, mId);
                    }
                }
            }
            // Sits inside the loop, so the adapter is refreshed once per question rather than once
            // at the end.
            adapter.initAnswer(recommendQuestionEntity.getTrueAnswer(), recommendQuestionEntity.getErrorAnswer());
        }
    }

    /**
     * Loads the stored score for cId or builds one starting at 0.0, then sets 2.0 for correct or
     * 0.0 for wrong; insertOrReplace means grading again overwrites the earlier result.
     */
    private void initScore(String cId, String tId, int pagePosition, boolean isTrue) {
        if (type == 0) {
            ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
            if (scoreEntity == null) {
                scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId, lIds[0], tId, sType, pagePosition, 0.0);
            }
            if (isTrue) {
                scoreEntity.setScore(2.0);
            } else {
                scoreEntity.setScore(0.0);
            }
            ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mediaPlayer == null) {
                    return;
                }
                handler.removeMessages(1);
                if (mediaPlayer.isPlaying()) {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    startTimeTv.setText(Utils.playTime(mediaPlayer.getCurrentPosition(), 1));
                    // With two timestamps, the first clip plays to its end, the handler seeks to
                    // the second start, and after the second end initPlayOption returns 0 and
                    // playback pauses.
                    if (playOption && endTime != 0 && mediaPlayer.getCurrentPosition() >= endTime) {
                        if (initPlayOption() == 0) {
                            pauseMusic();
                            removeMessages(1);
                            return;
                        } else {
                            mediaPlayer.seekTo(startTime);
                        }
                    }
                    // The tick reschedules itself only while audio plays, so after a pause every
                    // caller must send message 1 again to restart polling.
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        }
    };

    /**
     * An empty question list counts as fully submitted.
     */
    private boolean isAllSubmit() {
        for (QuestionUtils questionUtil : recommendQuestionEntity.getQuestionUtils()) {
            if (!questionUtil.isSubmit()) {
                return false;
            }
        }
        return true;
    }

    /**
     * An answer of -1 means unanswered; an empty list counts as fully answered.
     */
    private boolean isAllUserAnswer() {
        for (QuestionUtils questionUtil : recommendQuestionEntity.getQuestionUtils()) {
            if (questionUtil.getMyAnswer() == -1) {
                return false;
            }
        }
        return true;
    }


    /**
     * Loads the clip at optionPosition into startTime and endTime, advances optionPosition and
     * returns the end time; it returns 0 when times is null or used up, which callers treat as no
     * more clips.
     */
    private int initPlayOption() {
        if (times != null) {
            for (int i = 0; i < times.size(); i++) {
                if (i == optionPosition) {
                    startTime = LrcParser.convertTime(times.get(i));
                    endTime = Utils.getLrcEndTime(lrcBean, startTime);
                    // -1 from getLrcEndTime makes the clip run to the end of the track.
                    if (endTime == -1) {
                        endTime = mediaPlayer.getDuration();
                    }
                    optionPosition++;
                    return endTime;
                }
            }
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same condition as in onCreateView, so unregistering happens only when the receiver was
        // registered.
        if (recommendQuestionEntity != null && recommendQuestionEntity.getQuestionUtils() != null) {
            getContext().unregisterReceiver(myReceiver);
        }
        // Stops polling and all countdowns so none of them touches views after the fragment is
        // gone.
        if (handler != null) {
            handler.removeMessages(1);
        }
        if (countDownTimer1 != null) {
            countDownTimer1.cancel();
        }
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
        }
        if (countDownTimer3 != null) {
            countDownTimer3.cancel();
        }
    }

    public static final String SURE = "com.jalriren.cet6.fragment.RecommendQuestionFragment.SURE";

    /**
     * Every outgoing action carries id, child position, type and parentPosition so receivers can
     * pick out their own question.
     */
    private void sendSureBroadcast(int childPagePosition) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("position", childPagePosition);
        intent.putExtra("type", type);
        intent.putExtra("parentPosition", parentPagePosition);
        intent.setAction(SURE);
        getContext().sendBroadcast(intent);
    }

    public static final String STOP = "com.jalriren.cet6.fragment.RecommendQuestionFragment.STOP";

    /**
     * Called on every pause and after each PLAY handled here, announcing the stop under this
     * class's STOP action.
     */
    private void sendStopBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("position", childPagePosition);
        intent.putExtra("type", type);
        intent.putExtra("parentPosition", parentPagePosition);
        intent.setAction(STOP);
        getContext().sendBroadcast(intent);
    }

    public static final String REDO = "com.jalriren.cet6.fragment.RecommendQuestionFragment.REDO";

    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("position", childPagePosition);
        intent.putExtra("type", type);
        intent.putExtra("parentPosition", parentPagePosition);
        intent.setAction(REDO);
        getContext().sendBroadcast(intent);
    }

    public static final String REDO_ALL = "com.jalriren.cet6.fragment.RecommendQuestionFragment.REDO_ALL";

    /**
     * Leaves out the position because the reset covers every question of the page.
     */
    private void sendRedoAllBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("parentPosition", parentPagePosition);
        intent.setAction(REDO_ALL);
        getContext().sendBroadcast(intent);
    }

    public static final String PLAY = "com.jalriren.cet6.fragment.RecommendQuestionFragment.PLAY";

    /**
     * Empties the practice answer lists, redraws the adapter for the current mode, and sets every
     * question back to unsubmitted with answer -1.
     */
    private void clearAllQuestion() {
        recommendQuestionEntity.getErrorAnswer().clear();
        recommendQuestionEntity.getTrueAnswer().clear();
        initAdapter();

        for (QuestionUtils questionUtil : recommendQuestionEntity.getQuestionUtils()) {
            questionUtil.setSubmit(false);
            questionUtil.setMyAnswer(-1);
        }
    }

    /**
     * Marks any unsubmitted question as submitted before broadcasting through
     * sendRedoOrSureBroadcast with true.
     */
    private void submitAllQuestion() {
        for (int i = 0; i < recommendQuestionEntity.getQuestionUtils().size(); i++) {
            QuestionUtils questionUtil = recommendQuestionEntity.getQuestionUtils().get(i);
            if (!questionUtil.isSubmit()) {
                questionUtil.setSubmit(true);
            }
        }
        SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), true);
    }

    /**
     * Pauses any playback, then counts 10 s in 1 s ticks before playing from the start and handing
     * over to downTime3.
     */
    private void downTime1() {
        if (mediaPlayer.isPlaying()) {
            pauseMusic();
        }
        countDownTimer1 = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division, so 9999 ms left reads as 9 seconds.
                musicDownTimeTv.setText(String.valueOf(millisUntilFinished / 1000 + "秒后开始播放音频"));
            }

            @Override
            public void onFinish() {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
                handler.sendEmptyMessage(1);
                musicDownTimeTv.setText("播放音频中");
                downTime3();
            }
        }.start();
    }

    /**
     * Every pause here also broadcasts STOP.
     */
    private void pauseMusic() {
        mediaPlayer.pause();
        sendStopBroadcast();
    }

    /**
     * Last 10 s of a test; on finish the test is submitted whether or not every question has an
     * answer.
     */
    private void downTime2() {
        countDownTimer2 = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                musicDownTimeTv.setText(String.valueOf(millisUntilFinished / 1000 + "秒后结束答题"));
            }

            @Override
            public void onFinish() {
                musicDownTimeTv.setText("结束答题");
                submitView();
            }
        }.start();
    }

    private void downTime3() {
        // A single interval as long as the track, so onFinish fires about when the audio ends; the
        // duration is read when the timer starts.
        countDownTimer3 = new CountDownTimer(mediaPlayer.getDuration(), mediaPlayer.getDuration()) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                musicDownTimeTv.setText(String.valueOf("10秒后结束答题"));
                downTime2();
            }
        }.start();
    }

    /**
     * Ends a test: submits and grades all questions, shows the seek bar, rewinds, cancels the
     * timers, stores test mode as off for uId and announces the change by broadcast.
     */
    private void submitView() {
        submitAllQuestion();
        initTestData();
        seekBar.setVisibility(View.VISIBLE);
        mediaPlayer.seekTo(0);
        if (countDownTimer1 != null) {
            countDownTimer1.cancel();
        }
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
        }
        if (countDownTimer3 != null) {
            countDownTimer3.cancel();
        }
        SharedPreferencesUtil.setQuestionTestModel(getContext(), uId, false);
        SendBroadcastUtil.sendQuestionTestBroadcast(getContext());
    }

    @Override
    public void onError(String message) {
        // getContext is null once the fragment is detached, which can happen before the response
        // arrives.
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(List<Rate> rates) {
        // Each question takes the first rate whose qid equals its tId; questions without a match
        // keep their previous rate.
        for (QuestionUtils questionUtil : recommendQuestionEntity.getQuestionUtils()) {
            for (Rate rate : rates) {
                if (questionUtil.gettId().equals(rate.getQid())) {
                    questionUtil.setRate(rate.getRate());
                    break;
                }
            }
        }
        // Tells this page's children that new rates are on their questions.
        SendBroadcastUtil.sendRateBroadcast(getContext(), id, type, parentPagePosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the page allows another drag past the last question to submit scores.
        canJumpPage = true;
    }
}
