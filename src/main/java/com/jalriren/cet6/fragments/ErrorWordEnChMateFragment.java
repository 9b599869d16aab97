/*
 * Shows one page of an English–Chinese matching exercise in a RecyclerView, with its options,
 * answers, shown flags, selected positions and scores taken from EnChMateUtil and handed to
 * EnChMateRecycleAdapter. The host builds it with getInstance; onCreateView registers a broadcast
 * receiver, creates the speech synthesizer and wires the adapter, and onDestroy unregisters the
 * receiver. Word clicks come back from the adapter through onClickedPlay, which may speak the
 * current word and then broadcasts RECORD and CHECK_ALL_ANSWER to the host. Broadcasts from the
 * host switch groups, replay or stop speech, and replace the group count.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.EnChMateRecycleAdapter;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.interances.InterfaceUtils;
import com.jalriren.cet6.utils.EnChMateUtil;
import com.jalriren.cet6.utils.SyntheticAudio;
import com.jalriren.cet6.utils.SyntheticAudioListener;
import com.jalriren.cet6.utils.WordUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ErrorWordEnChMateFragment extends Fragment implements InterfaceUtils.OnClickedWordPlay {
    private EnChMateRecycleAdapter adapter;
    /**
     * Page identifier, compared with the "id" or "position" extra of incoming broadcasts; the
     * values 3 and 4 decide whether and when a word is spoken.
     */
    private int id;
    /**
     * Group count handed to the adapter; FLIP does nothing while it is 0, and FINISH_FRAGMENT
     * replaces it.
     */
    private int groupCount;
    /**
     * Cached from the adapter before each lookup; a word's flat index is groupPosition * 5 +
     * childPosition, so group 2, child 3 gives index 13.
     */
    private int groupPosition;
    private int childPosition;
    private int type;
    private int visibilityPosition;
    private Set<Integer> optionIndexs = new HashSet<>();
    private List<WordUtil> wordUtils;
    private List<WordUtil> randomWordUtils;
    private List<Integer> myAnswers;
    private List<List<String>> options;
    private List<Boolean> isAnserShow;
    private NewWordDao newWordDao;
    private boolean mReceiverTag;
    /**
     * Set once the receiver is registered, so onDestroy only unregisters a registered receiver;
     * unregistering one that was never registered throws IllegalArgumentException.
     */
    private EnChMateUtil enChMateUtil;
    private Map<Integer, Integer> selectPosition;
    private List<Double> scores;
    private SyntheticAudio syntheticAudio;
    /**
     * Passed to every startSpeaking call; both callbacks are empty, so completion and errors are
     * ignored.
     */
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
        }

        @Override
        public void onError(String errorMessage) {
        }
    };


    /**
     * Fields are set directly instead of through arguments: the host makes its pages afresh rather
     * than have the system restore them.
     */
    public static ErrorWordEnChMateFragment getInstance(int id, NewWordDao newWordDao, List<WordUtil> wordUtils, int groupCount, int type, EnChMateUtil enChMateUtil, int visibilityPosition) {
        ErrorWordEnChMateFragment wf = new ErrorWordEnChMateFragment();
        wf.wordUtils = wordUtils;
        wf.groupCount = groupCount;
        wf.id = id;
        wf.newWordDao = newWordDao;
        wf.type = type;
        wf.enChMateUtil = enChMateUtil;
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
        View view = inflater.inflate(R.layout.en_ch_mate_fragment, container, false);
        // syntheticAudio is still null when the receiver starts listening, which is why STOP_[LAY
        // checks it for null.
        registerMyReceiver();
        syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
        // Must run before the adapter is built, since the adapter takes the lists initData fills.
        initData();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.en_ch_mate_recycle);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter = new EnChMateRecycleAdapter(id, newWordDao, getContext(), wordUtils, options, groupCount, myAnswers, isAnserShow, type, selectPosition, scores, visibilityPosition));
        // Registers this fragment as the adapter's play callback, handled in onClickedPlay.
        adapter.setOnClickedWordPlay(this);
        adapter.notifyDataSetChanged();
        return view;
    }

    private void initData() {
        // enChMateUtil comes only from getInstance; without it these getters throw
        // NullPointerException.
        options = enChMateUtil.getOptions();
        myAnswers = enChMateUtil.getMyAnswers();
        isAnserShow = enChMateUtil.getIsAnswerShow();
        selectPosition = enChMateUtil.getChildSelectGroupPosition();
        scores = enChMateUtil.getScores();
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.SWITCH_GROUP");
        filter.addAction("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.WORD_PLAY");
        filter.addAction("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.FLIP");
        filter.addAction("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.STOP_[LAY");
        filter.addAction("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.FINISH_FRAGMENT");
        // Uses getContext, so the fragment must be attached; all five actions share the one
        // receiver.
        getContext().registerReceiver(myReceiver, filter);
        mReceiverTag = true;  // 标记为已经注册
    }

    private void unregisterMyReceiver() {
        getContext().unregisterReceiver(myReceiver);
    }


    @Override
    public void onDestroy() {
        if (mReceiverTag) {   // 若果注册了，必须执行如下注销语句
            unregisterMyReceiver();
        }
        super.onDestroy();
    }

    private void sendWordSelectBroadcast() {
        Intent intent = new Intent();
        // The id tells the host which page recorded a selection.
        intent.putExtra("id", id);
        intent.setAction("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.RECORD");
        getContext().sendBroadcast(intent);
    }

    private void sendCheckAllAnswerBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.CHECK_ALL_ANSWER");
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onClickedPlay() {
        groupPosition = adapter.getGroupPosition();
        childPosition = adapter.getChildPosition();
        // For id 4 the word is spoken only when its answer slot is not -1; for id 3 it is always
        // spoken; any other id speaks nothing.
        if (id == 4) {
            groupPosition = adapter.getGroupPosition();
            childPosition = adapter.getChildPosition();
            if (myAnswers.get(groupPosition * 5 + childPosition) != -1) {
                syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
            }
        } else if (id == 3) {
            groupPosition = adapter.getGroupPosition();
            childPosition = adapter.getChildPosition();
            syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
        }
        // Both broadcasts go out on every click, whatever the id.
        sendWordSelectBroadcast();
        sendCheckAllAnswerBroadcast();
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.SWITCH_GROUP")) {
                // A missing extra selects group 0.
                int groupPosition = intent.getIntExtra("groupPosition", 0);
                adapter.initSelectGroupPosition(groupPosition);
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.WORD_PLAY")) {
                boolean playStop = intent.getBooleanExtra("playStop", false);
                // A true playStop extra skips the replay entirely.
                if (!playStop) {
                    int pId = intent.getIntExtra("id", 0);
                    // Only the page whose id matches the extra reacts, so other pages that get the
                    // same broadcast stay silent.
                    if (pId == id) {
                        if (pId == 4) {
                            groupPosition = adapter.getGroupPosition();
                            childPosition = adapter.getChildPosition();
                            if (myAnswers.get(groupPosition * 5 + childPosition) != -1) {
                                syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                            }
                        } else if (pId == 3) {
                            groupPosition = adapter.getGroupPosition();
                            childPosition = adapter.getChildPosition();
                            syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.FLIP")) {
                // With no groups there is no current word, so FLIP is ignored.
                if (groupCount != 0) {
                    int position = intent.getIntExtra("position", 0);
                    // The "position" extra is matched against id in the same way WORD_PLAY matches
                    // its "id" extra, with the same 3/4 speaking rules.
                    if (position == id) {
                        if (position == 4) {
                            groupPosition = adapter.getGroupPosition();
                            childPosition = adapter.getChildPosition();
                            if (myAnswers.get(groupPosition * 5 + childPosition) != -1) {
                                syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                            }
                        } else if (position == 3) {
                            groupPosition = adapter.getGroupPosition();
                            childPosition = adapter.getChildPosition();
                            syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.STOP_[LAY")) {
                if (syntheticAudio != null) syntheticAudio.stopSpeaking();
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.FINISH_FRAGMENT")) {
                // Missing extras become 0; the adapter receives both new values.
                groupCount = intent.getIntExtra("groupCount", 0);
                visibilityPosition = intent.getIntExtra("visibilityPosition", 0);
                adapter.initGroupCount(groupCount, visibilityPosition);
            }

        }
    };

}
