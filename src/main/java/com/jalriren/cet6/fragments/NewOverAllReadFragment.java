/*
 * Shows the words in groups of five in a list and reads them aloud through a speech synthesizer,
 * moving through a group on its own when automatic reading is on. A word tap (via the adapter
 * listener) or a broadcast speaks the word at index groupPosition * 5 + childPosition. When speech
 * completes, a WordPlayTask is scheduled on a Timer after speakInterval seconds. The task posts to
 * the handler, which repeats the word or moves to the next child. The fields isPlay, speakNum,
 * timer and the positions are shared by these callbacks, and play-state changes are announced
 * through PLAY_BG broadcasts.
 */
package com.jalriren.cet6.fragments;

import android.annotation.SuppressLint;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.NewOverAllReadFragmentAdapter;
import com.jalriren.cet6.utils.NewOverAllReadUtil;
import com.jalriren.cet6.utils.SyntheticAudio;
import com.jalriren.cet6.utils.SyntheticAudioListener;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewOverAllReadFragment extends Fragment implements NewOverAllReadFragmentAdapter.OnReadFragmentChildListener {
    /**
     * Action of the broadcast sent by sendPlayBgBroadcast, carrying an "isPlay" extra whenever the
     * reading state changes.
     */
    public static final String PLAY_BG = "com.jalriren.cet6.fragments.NewOverAllReadFragment.PLAY_BG";
    private List<WordUtil> wordUtils;
    private ListView listView;
    private NewOverAllReadUtil newOverAllReadUtil;
    private NewOverAllReadFragmentAdapter newOverAllReadFragmentAdapter;
    /**
     * Together with childPosition this picks the word: index = groupPosition * 5 + childPosition,
     * so group 2, child 3 gives word 13.
     */
    private int groupPosition;
    private int childPosition;
    /**
     * Page id compared with the "pagePosition" and "id" extras, so only the matching page starts
     * or toggles reading; it is also sent in the RECORD broadcast.
     */
    private int id;
    private int groupCount;
    private SyntheticAudio syntheticAudio;
    private boolean speakIsOpen = true;
    /**
     * Readings left for the current word; these defaults are replaced by initWordSetData before
     * any reading starts.
     */
    private int speakNum = 3;
    private int speakInterval = 3;
    /**
     * Configured reading count that speakNum is reset to after a word is finished.
     */
    private int oldSpeakNum;
    private WordPlayTask wordPlayTask;
    private Timer timer;
    /**
     * Whether automatic reading is running; completion callbacks schedule the next step only while
     * it is true.
     */
    private boolean isPlay;
    private Toast toast;
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The group selection is updated on every page, but only the page whose id equals
            // pagePosition cancels its toast, stops its timer and starts reading.
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.NewOverAllActivity.SWITCH_GROUP")) {
                groupPosition = intent.getIntExtra("groupPosition", 0);
                newOverAllReadFragmentAdapter.initGroupSelect(groupPosition);
                int pagePosition = intent.getIntExtra("pagePosition", 0);
                if (pagePosition == id) {
                    if (toast != null) {
                        toast.cancel();
                    }
                    initTimer(true);
                    // Positions are read back from the adapter so the spoken word matches the
                    // adapter's selection.
                    groupPosition = newOverAllReadFragmentAdapter.getSelectGroupPosition();
                    childPosition = newOverAllReadFragmentAdapter.getChildSelect();
                    isPlay = true;
                    if (speakIsOpen)
                        sendPlayBgBroadcast(isPlay);
                    syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.views.WordSetDialog.WORD_SET")) {
                // Settings changed: reload them, which also stops the timer when automatic reading
                // was turned off.
                initWordSetData();
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.NewOverAllActivity.WORD_PLAY")) {
                boolean playStop = intent.getBooleanExtra("playStop", false);
                // A stop request applies to every page, regardless of id.
                if (playStop) {
                    isPlay = false;
                    initTimer(true);
                    if (speakIsOpen)
                        sendPlayBgBroadcast(isPlay);
                } else {
                    int pId = intent.getIntExtra("id", 0);
                    if (pId == id) {
                        // Same page asked again: toggle between stopping and starting from the
                        // adapter's selection.
                        if (isPlay) {
                            isPlay = false;
                            initTimer(true);
                            if (speakIsOpen)
                                sendPlayBgBroadcast(isPlay);
                        } else {
                            groupPosition = newOverAllReadFragmentAdapter.getSelectGroupPosition();
                            childPosition = newOverAllReadFragmentAdapter.getChildSelect();
                            isPlay = true;
                            if (speakIsOpen)
                                sendPlayBgBroadcast(isPlay);
                            syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                        }
                    }
                }
            }
        }
    };
    private Toast mToast;
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {

        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            if (speakIsOpen) {
                if (isPlay) {
                    // The timer is created lazily because initTimer cancels it and sets it to
                    // null.
                    if (timer == null) {
                        timer = new Timer();
                    }
                    // Cancelling the earlier task keeps at most one task pending, so a second
                    // completion cannot schedule two steps.
                    if (wordPlayTask != null)
                        wordPlayTask.cancel();
                    wordPlayTask = new WordPlayTask();
                    // With speakInterval 3 the next step runs 3000 ms after the word finishes.
                    timer.schedule(wordPlayTask, speakInterval * 1000);
                }
            }
        }

        @Override
        public void onError(String s) {
            showTip(s);
        }
    };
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
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {
            if (speechError == null) {
                if (speakIsOpen) {
                    if (isPlay) {
                        if (timer == null) {
                            timer = new Timer();
                        }
                        if (wordPlayTask != null)
                            wordPlayTask.cancel();
                        wordPlayTask = new WordPlayTask();
                        timer.schedule(wordPlayTask, speakInterval * 1000);
                    }
                }
            } else if (speechError != null) {
                showTip(speechError.getPlainDescription(true));
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //自动阅读下一个单词
                case 0:
                    // Advance only within the current group of five (child 0 to 3) and only while
                    // a later word exists; with 12 words, group 2 child 1 is index 11, the last
                    // word, so reading stops there.
                    if (childPosition != 4 && groupPosition * 5 + childPosition < wordUtils.size() - 1) {
                        childPosition++;
                        newOverAllReadFragmentAdapter.initChildSelect(childPosition);
                        syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                    } else {
                        // Unlike the other paths, the stopped state is broadcast here whether or
                        // not automatic reading is on.
                        isPlay = false;
                        sendPlayBgBroadcast(isPlay);
                        if ((childPosition + 1) % 5 == 0 || groupPosition * 5 + childPosition == wordUtils.size() - 1) {      //一页总共的单词数
                            // The toast is built once and reused, and it is cancelled when a new
                            // group starts.
                            if (toast == null) {
                                toast = Toast.makeText(getContext(), "当前组已学习完成,请选择下一步骤或下一组", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                            }
                            toast.show();
                        }
                    }
                    break;
                case 1:
                    // Repeat the current word and count one reading off; its completion schedules
                    // the next task.
                    syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                    speakNum--;
                    break;
            }
        }
    };

    /**
     * The fields are set directly rather than through arguments: the host makes its pages afresh
     * rather than have the system restore them.
     */
    public static NewOverAllReadFragment getInstance(int id, List<WordUtil> wordUtils, int groupCount, NewOverAllReadUtil newOverAllReadUtil) {
        // A fragment not made here has a null newOverAllReadUtil, so onCreateView skips the
        // receiver, the synthesizer and the adapter.
        NewOverAllReadFragment wf = new NewOverAllReadFragment();
        wf.wordUtils = wordUtils;
        wf.newOverAllReadUtil = newOverAllReadUtil;
        wf.id = id;
        wf.groupCount = groupCount;
        return wf;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.over_all_base_list_view, null);
        initView(view);
        // The same guard is used in onDestroy, so the receiver is unregistered only if it was
        // registered here.
        if (newOverAllReadUtil != null) {
            registerMyReceiver();
            initWordSetData();
            // A single toast reused by showTip replaces its text instead of stacking messages.
            mToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
            syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
            listView.setAdapter(newOverAllReadFragmentAdapter = new NewOverAllReadFragmentAdapter(getContext(), wordUtils, groupCount, newOverAllReadUtil.getChildSelectGroupPosition()));
            // Word taps in the list are routed to onChildListener.
            newOverAllReadFragmentAdapter.setOnReadFragmentChildListener(this);
        }
        return view;
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.new_over_all_list);
    }

    private void initWordSetData() {
        speakIsOpen = Utils.getAutomaticReading(getContext());
        // One is added to the stored value, so a stored 2 gives a 3-second interval.
        speakInterval = Utils.getSpeakInterval(getContext()) + 1;
        // Both are set, because speakNum counts down while oldSpeakNum keeps the value to restore.
        oldSpeakNum = speakNum = Utils.getSpeakNum(getContext()) + 1;
        // The timer is stopped only when automatic reading is off; otherwise a pending step stays
        // scheduled.
        initTimer(!speakIsOpen);
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.NewActivity.NewOverAllActivity.SWITCH_GROUP");
        filter.addAction("com.jalriren.cet6.views.WordSetDialog.WORD_SET");
        filter.addAction("com.jalriren.cet6.NewActivity.NewOverAllActivity.WORD_PLAY");
        getContext().registerReceiver(myReceiver, filter);
    }

    private void sendPlayBgBroadcast(boolean isPlay) {
        Intent intent = new Intent();
        intent.putExtra("isPlay", isPlay);
        intent.setAction(PLAY_BG);
        getContext().sendBroadcast(intent);
    }

    private void sendWordSelectBroadcast() {
        // Tells the host which page had a word picked by the user.
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.setAction("com.jalriren.cet6.NewActivity.NewOverAllActivity.RECORD");
        getContext().sendBroadcast(intent);
    }

    //反注册receiver
    private void unregisterMyReceiver() {
        getContext().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (newOverAllReadUtil != null)
            unregisterMyReceiver();
        // Clearing isPlay and cancelling the timer keeps a pending task or later completion from
        // reading after destruction.
        isPlay = false;
        initTimer(true);
    }

    @Override
    public void onChildListener(int groupPosition, int childPosition) {
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        // Automatic reading starts on a tap only when enabled; when it is off the word is spoken
        // once, since the completion callback schedules nothing.
        if (!isPlay) {
            if (speakIsOpen) {
                isPlay = true;
                sendPlayBgBroadcast(isPlay);
            }
        }
        sendWordSelectBroadcast();
        syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
    }

    /**
     * Passing false does nothing; true cancels the pending task and the timer, which cannot be
     * rescheduled after cancel and so is set to null for onCompleted to recreate.
     */
    private void initTimer(boolean isInitTimer) {
        if (isInitTimer) {
            if (timer != null) {
                if (wordPlayTask != null)
                    wordPlayTask.cancel();
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    /**
     * Decides after each spoken word whether to repeat it or advance. With a count of 3, the first
     * reading leaves speakNum 3, so message 1 repeats and makes it 2; again message 1 makes it 1;
     * the next run sees 1, advances and resets to 3, so each word is read three times.
     */
    private class WordPlayTask extends TimerTask {

        @Override
        public void run() {
            if (speakNum == 1) {
                handler.sendEmptyMessage(0);
                speakNum = oldSpeakNum;
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Shows synthesis errors; no next task is scheduled, so automatic reading does not advance
     * after an error.
     */
    private void showTip(String str) {
        mToast.setText(str);
        mToast.show();
    }
}
