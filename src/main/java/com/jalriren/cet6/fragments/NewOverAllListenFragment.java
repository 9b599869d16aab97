/*
 * A fragment page that lists word dictation items in a RecyclerView and speaks the current word
 * through SyntheticAudio, driven by broadcasts from the host and by the adapter's scroll callback.
 * onCreateView registers a receiver, pulls shared lists from NewOverAllListenUtil and hands them
 * to the adapter. Each trigger reads the current group and child from the adapter, finds the word
 * at groupPosition * 5 + childPosition, and starts speaking. playNum counts the repeats still
 * owed: a completion with playNum above zero schedules a WordPlayTask one second later on a Timer,
 * which posts to the Handler to speak again. onDestroy unregisters the receiver and stops speech.
 */
package com.jalriren.cet6.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.NewOverAllListenRecycleAdapter;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.interances.InterfaceUtils;
import com.jalriren.cet6.utils.IflytekUtils;
import com.jalriren.cet6.utils.NewOverAllListenUtil;
import com.jalriren.cet6.utils.SyntheticAudio;
import com.jalriren.cet6.utils.SyntheticAudioListener;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the adapter's scroll callback so that scrolling to a new item triggers onScrolled and
 * its playback.
 */
public class NewOverAllListenFragment extends Fragment implements InterfaceUtils.OnListenRecycleScrollListen {

    private RecyclerView recyclerView;

    private List<ViewPager> viewPagers;
    /**
     * Zero makes the FLIP broadcast do nothing on this page.
     */
    private int groupCount;

    private NewOverAllListenRecycleAdapter adapter;

    /**
     * Cached from the adapter before each playback; words sit in groups of five, so group 2, child
     * 3 is word 13.
     */
    private int groupPosition, childPosition;

    /**
     * The same list objects are given to the adapter, so initModel's in-place refill of isSure is
     * what the adapter sees.
     */
    private List<Boolean> isSure, isShowPrompts;
    // 裁剪位置
    private List<Integer> clipPositions;
    // 是否是快速听写
    private boolean isRapidlyListen;

    /**
     * Map from NewOverAllListenUtil.getChildSelectGroupPosition, passed unchanged to the adapter.
     */
    private Map<Integer, Integer> selectPosition;

    private List<Double> scores;

    /**
     * At most one replay is kept pending; every reschedule cancels the previous task first.
     */
    private WordPlayTask wordPlayTask;
    private Timer timer;

    /**
     * Replays still owed for the current word. With 1 (FLIP, onScrolled) the word plays twice: the
     * first completion drops it to 0 and schedules one replay, whose completion then schedules
     * nothing. With 0 the word plays once.
     */
    private int playNum;

    private SpeechSynthesizer speechSynthesizer;

    /**
     * Its presence gates receiver registration, adapter setup and the matching unregister in
     * onDestroy.
     */
    private NewOverAllListenUtil newOverAllListenUtil;

    /**
     * Per-word chip lists indexed like wordUtils; initModel blanks each entry of copyWordChips but
     * keeps its length.
     */
    private List<List<String>> wordChips, copyWordChips;
    private List<List<List<String>>> wordOptionLists2;
    private List<WordUtil> wordUtils;

    private NewWordDao newWordDao;

    /**
     * Created only in onCreateView when newOverAllListenUtil is set, which is why onDestroy
     * null-checks it.
     */
    private SyntheticAudio syntheticAudio;

    /**
     * This page's id, matched against the pagePosition, id and position extras so that only the
     * addressed page plays, and sent in the RECORD broadcast.
     */
    private int id, type;

    /**
     * Reused across SHOW_PROMPTS broadcasts and cancelled when the group switches on this page.
     */
    private Toast toast;

    private InitListener speechSynthesizerInitListener = new InitListener() {
        @Override
        public void onInit(int i) {
            Log.d("ReciteWord", "InitListener init() code = " + i);
            if (i == ErrorCode.SUCCESS) {
                IflytekUtils.setSpeechSynthesizerParam(speechSynthesizer);
            }
        }
    };

    /**
     * Chains replays after SyntheticAudio finishes a word.
     */
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onCompleted(MediaPlayer mp) {
            // When no repeats remain, completion ends the chain without scheduling anything.
            if (playNum != 0) {
                playNum--;

                if (timer == null) {
                    timer = new Timer();
                }
                // Cancelling before replacing keeps a second pending replay from firing.
                if (wordPlayTask != null) {
                    wordPlayTask.cancel();
                }
                wordPlayTask = new WordPlayTask();
                timer.schedule(wordPlayTask, 1000);
            }
        }

        @Override
        public void onError(String description) {
            Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Passed to the adapter; onCompleted is the only callback that acts, and only when speech
     * finished without an error.
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {


        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {
            if (speechError == null) {
                // Same replay chaining as syntheticAudioListener.onCompleted.
                if (playNum != 0) {
                    playNum--;

                    if (timer == null) {
                        timer = new Timer();
                    }
                    if (wordPlayTask != null) {
                        wordPlayTask.cancel();
                    }
                    wordPlayTask = new WordPlayTask();
                    timer.schedule(wordPlayTask, 1000);
                }
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * TimerTask runs on the Timer's own thread, so WordPlayTask posts here and speech starts on
     * this Handler's looper. It speaks the word at the positions as they are when the message
     * arrives.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
        }
    };

    /**
     * Passed through to the adapter.
     */
    private int visibilityPosition;

    /**
     * The fields are assigned directly instead of through arguments: the host makes its pages
     * afresh rather than have the system restore them. Without a newOverAllListenUtil onCreateView
     * skips receiver registration and adapter setup, and onDestroy skips unregistering to match.
     */
    public static NewOverAllListenFragment getInstance(int id, NewWordDao newWordDao, List<WordUtil> wordUtils, int groupCount, int type, NewOverAllListenUtil newOverAllListenUtil, int visibilityPosition) {
        NewOverAllListenFragment wf = new NewOverAllListenFragment();
        wf.wordUtils = wordUtils;
        wf.groupCount = groupCount;
        wf.id = id;
        wf.newWordDao = newWordDao;
        wf.type = type;
        wf.newOverAllListenUtil = newOverAllListenUtil;
        wf.visibilityPosition = visibilityPosition;
        return wf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_over_all_listen_fragment, null);

        // Without the util the page returns the bare layout: no receiver, no adapter and no
        // recyclerView reference.
        if (newOverAllListenUtil != null) {
            registerMyReceiver();

            syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
            initView(view);
            initData();

            // The adapter gets the same list and map objects, so changes made by either side are
            // shared.
            adapter = new NewOverAllListenRecycleAdapter(getContext(), newWordDao, type, groupCount, wordUtils, wordChips, copyWordChips, wordOptionLists2, speechSynthesizer, mTtsListener, getChildFragmentManager(), isSure, isShowPrompts, clipPositions, isRapidlyListen, selectPosition, scores, visibilityPosition);

            adapter.setOnListenRecycleScrollListen(this);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.new_over_all_recycle_view);
    }

    /**
     * Copies references to the util's shared state; initView must run first, and the adapter is
     * built from these fields right after.
     */
    private void initData() {
        wordChips = newOverAllListenUtil.getWordChips();
        copyWordChips = newOverAllListenUtil.getCopyWordChips();
        wordOptionLists2 = newOverAllListenUtil.getWordOptionLists2();
        isShowPrompts = newOverAllListenUtil.getIsShowPrompts();
        isSure = newOverAllListenUtil.getIsSure();
        clipPositions = newOverAllListenUtil.getClipPositions();
        selectPosition = newOverAllListenUtil.getChildSelectGroupPosition();
        isRapidlyListen = Utils.getRapidlyListen(getContext());
        scores = newOverAllListenUtil.getScores();
    }


    /**
     * A cancelled java.util.Timer cannot schedule again, so the field is cleared and the next
     * completion builds a new Timer.
     */
    private void cancelTimer() {
        if (timer != null) {
            if (wordPlayTask != null) {
                wordPlayTask.cancel();
            }
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Runs on the Timer thread and only posts message 0; the Handler does the speaking.
     */
    class WordPlayTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    // 广播接收器
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Switches group: the adapter is told first, then, on the addressed page only, any
            // pending replay stops and the word plays once (playNum 0).
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.NewOverAllActivity.SWITCH_GROUP")) {

                // 修改groupPosition
                groupPosition = intent.getIntExtra("groupPosition", 0);

                adapter.initSelectGroupPosition(groupPosition);
                // 传入 pagePosition
                int pagePosition = intent.getIntExtra("pagePosition", 0);
                // 如果与传入的position相同则播放音频
                if (pagePosition == id) {
                    if (toast != null)
                        toast.cancel();
                    cancelTimer();
                    playNum = 0;
                    // Positions are read back from the adapter after initSelectGroupPosition
                    // rather than taken from the extra.
                    groupPosition = adapter.getGroupPosition();
                    childPosition = adapter.getChildPosition();
                    syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                }
            }
            // 接收 单词默写 听写
            else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.NewOverAllActivity.WORD_PLAY")) {
                // With playStop true the broadcast does nothing on any page.
                boolean playStop = intent.getBooleanExtra("playStop", false);
                if (!playStop) {
                    int pId = intent.getIntExtra("id", 0);
                    // The addressed page plays the word once; every other page only cancels its
                    // pending replay.
                    if (pId == id) {
                        playNum = 0;
                        groupPosition = adapter.getGroupPosition();
                        childPosition = adapter.getChildPosition();
                        syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                    } else {
                        cancelTimer();
                    }
                }
            }
            // 接收是否提示
            else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.NewOverAllActivity.SHOW_PROMPTS")) {
                boolean show = intent.getBooleanExtra("isSure", false);
                adapter.initShowPrompt(show);
                // True on the last word of a group of five or the last word overall. childPosition
                // 4 gives 5 % 5 == 0; with 12 words, group 2 child 1 gives index 11 == size - 1.
                if ((childPosition + 1) % 5 == 0 || groupPosition * 5 + childPosition == wordUtils.size() - 1) {
                    if (toast == null) {
                        toast = Toast.makeText(getContext(), "当前组已学习完成,请选择下一步骤或下一组", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    Utils.showMyToast(toast, 500);
                }
            }
            // 接收自动翻转单词卡片的广播，实现连续播放
            else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.NewOverAllActivity.FLIP")) {
                // Automatic card flip: the addressed page plays the word twice, and other pages
                // drop pending replays and repeats.
                if (groupCount != 0) {
                    // 如果id与传进来的id相同则播放音频，实现连续播放
                    int position = intent.getIntExtra("position", 0);
                    if (position == id) {
                        playNum = 1;
                        groupPosition = adapter.getGroupPosition();
                        childPosition = adapter.getChildPosition();
                        syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                    } else {
                        cancelTimer();
                        playNum = 0;
                    }
                }
            }
            //刷新数据
            else if (intent.getAction().equals("com.jalriren.cet6.views.WordSetDialog.WORD_SET")) {
                // Rebuilds the per-word state only when the rapid dictation setting differs from
                // the one this page was built with.
                if (Utils.getRapidlyListen(getContext())) {
                    if (!isRapidlyListen) {
                        initModel();
                    }
                } else {
                    if (isRapidlyListen) {
                        initModel();
                    }
                }
            }
            //刷新view
            else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.NewOverAllActivity.MART")) {
                // Redraws every item from the shared state.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Registers on getContext(); onDestroy must unregister with the same gating, or the receiver
     * outlives the page.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // 切换组
        intentFilter.addAction("com.jalriren.cet6.NewActivity.NewOverAllActivity.SWITCH_GROUP");
        // 单词播放
        intentFilter.addAction("com.jalriren.cet6.NewActivity.NewOverAllActivity.WORD_PLAY");
        // 显示提示
        intentFilter.addAction("com.jalriren.cet6.NewActivity.NewOverAllActivity.SHOW_PROMPTS");
        // 连续播放
        intentFilter.addAction("com.jalriren.cet6.NewActivity.NewOverAllActivity.FLIP");
        //刷新数据
        intentFilter.addAction("com.jalriren.cet6.views.WordSetDialog.WORD_SET");
        intentFilter.addAction("com.jalriren.cet6.NewActivity.NewOverAllActivity.MART");
        getContext().registerReceiver(myReceiver, intentFilter);
    }


    /**
     * Resets per-word progress for the current mode: every isSure entry becomes false, clip
     * positions are rebuilt and the copied chips are blanked. The adapter then gets the new state.
     * wordChips and copyWordChips need an entry for every word in wordUtils.
     */
    private void initModel() {

        isRapidlyListen = Utils.getRapidlyListen(getContext());

        isSure.clear();
        clipPositions.clear();

        for (int i = 0; i < wordUtils.size(); i++) {
            isSure.add(false);
            if (isRapidlyListen) {
                // In rapid mode the clip position is the index of the first chip that
                // Utils.checkVowel accepts. If no chip is accepted, the word gets position 0, so
                // clipPositions stays aligned with wordUtils.
                for (int j = 0; j < wordChips.get(i).size(); j++) {
                    if (Utils.checkVowel(wordChips.get(i).get(j), j)) {
                        clipPositions.add(j);
                        break;
                    }
                }
                if (clipPositions.size() == i) {
                    clipPositions.add(0);
                }
            } else {
                // Outside rapid mode every word clips at position 0.
                clipPositions.add(0);
            }
            for (int j = 0; j < copyWordChips.get(i).size(); j++) {
                copyWordChips.get(i).set(j, "");
            }
        }
        adapter.initModel(isSure, isRapidlyListen, clipPositions, copyWordChips);

    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, hence
     * the same newOverAllListenUtil check in onDestroy as in onCreateView.
     */
    private void unregisterMyReceiver() {
        getContext().unregisterReceiver(myReceiver);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (newOverAllListenUtil != null) {
            unregisterMyReceiver();
        }
        if (syntheticAudio != null) {
            syntheticAudio.stopSpeaking();
        }
    }

    /**
     * Tells the host which page's word was just selected, tagging the RECORD action with this
     * page's id.
     */
    private void sendWordSelectBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.setAction("com.jalriren.cet6.NewActivity.NewOverAllActivity.RECORD");
        getContext().sendBroadcast(intent);
    }

    /**
     * Order matters: the pending replay is cancelled before playNum is reset, so a stale task
     * cannot replay the word. The positions are read from the adapter before the host is notified
     * and the word is spoken twice.
     */
    @Override
    public void onScrolled() {

        cancelTimer();
        playNum = 1;
        groupPosition = adapter.getGroupPosition();
        childPosition = adapter.getChildPosition();
        sendWordSelectBroadcast();
        syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
    }

}
