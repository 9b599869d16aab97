/*
 * Runs one page of a listening drill over a list of error words, taken five to a group. The page's
 * RecyclerView adapter is built on the answer-state lists that newOverAllListenUtil supplies. The
 * fragment answers app broadcasts (group switch, play, prompts, page flip, settings change, stop,
 * group count) by updating the adapter or by speaking the current word. Speech goes through
 * SyntheticAudio. After each completion, while playNum is above zero, playNum is decremented and a
 * WordPlayTask is scheduled one second later; it posts to handler, which speaks the word again.
 * The receiver is registered in onCreateView; onDestroy unregisters it and stops speech, the timer
 * and pending messages.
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

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.NewOverAllListenRecycleAdapter;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.interances.InterfaceUtils;
import com.jalriren.cet6.utils.NewOverAllListenUtil;
import com.jalriren.cet6.utils.SyntheticAudio;
import com.jalriren.cet6.utils.SyntheticAudioListener;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ErrorWordAllListenFragment extends Fragment implements InterfaceUtils.OnListenRecycleScrollListen {
    /**
     * Identifies this page among its siblings: play and flip broadcasts carrying a different id
     * make this page cancel its repeat timer instead of speaking.
     */
    private int id;
    private NewWordDao newWordDao;
    private List<WordUtil> wordUtils;
    private List<List<String>> wordChips;
    /**
     * The learner's filled-in chips per word; initModel blanks each entry in place, so the list
     * sizes stay equal to those of wordChips.
     */
    private List<List<String>> copyWordChips;
    private List<List<List<String>>> wordOptionLists2;
    private List<ViewPager> viewPagers;
    private List<Boolean> isShowPrompts;
    private List<Boolean> isSure;
    private List<Integer> clipPositions;
    private List<Double> scores;
    private int groupCount;
    /**
     * Repeats still owed for the current word. Flip and scroll set it to 1, so the word is heard
     * twice, the second time a second later; a play broadcast sets it to 0 for a single utterance.
     */
    private int playNum;
    private boolean isRapidlyListen;
    /**
     * Together with groupPosition this locates the current word at groupPosition * 5 +
     * childPosition; for example, group 2 and child 3 give index 13.
     */
    private int childPosition;
    private int groupPosition;
    /**
     * Set only once registration has run, so onDestroy unregisters only a receiver that was
     * actually registered.
     */
    private boolean myReceiverTag;
    private SpeechSynthesizer speechSynthesizer;
    private NewOverAllListenRecycleAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Created lazily by the completion listeners and discarded by cancelTimer; a cancelled Timer
     * cannot schedule again, so the next completion builds a new one.
     */
    private Timer timer;
    private int type;
    private int visibilityPosition;
    private NewOverAllListenUtil newOverAllListenUtil;
    private Map<Integer, Integer> selectPosition;
    private SyntheticAudio syntheticAudio;

    /**
     * Fields are assigned directly rather than through arguments: the host makes its pages afresh
     * rather than have the system restore them.
     */
    public static ErrorWordAllListenFragment getInstance(int id, NewWordDao newWordDao,
                                                    List<WordUtil> wordUtils, int groupCount,
                                                    int type, NewOverAllListenUtil newOverAllListenUtil, int visibilityPosition){
        ErrorWordAllListenFragment wf = new ErrorWordAllListenFragment();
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
        registerMyReceiver();
        syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
        initView(view);
        // initData has to run before the adapter is built, because the adapter is handed the very
        // lists that initData fetches.
        initData();
        adapter = new NewOverAllListenRecycleAdapter(getContext(), newWordDao, type, groupCount,
                wordUtils, wordChips, copyWordChips,
                wordOptionLists2, speechSynthesizer, mTtsListener,
                getChildFragmentManager(), isSure, isShowPrompts, clipPositions, isRapidlyListen, selectPosition, scores, visibilityPosition);
        // Scroll events from the adapter come back to onScrolled, which speaks the word that has
        // just come into view.
        adapter.setOnListenRecycleScrollListen(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return view;
    }

    private void initView(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.new_over_all_recycle_view);
    }

    private void initData(){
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
     * Cancels the pending task and the timer, purges it, and nulls the field so that a later
     * completion creates a fresh Timer instead of using a dead one.
     */
    private void cancelTimer(){
        if(timer != null){
            if(wordPlayTask != null){
                wordPlayTask.cancel();
            }
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * All seven actions are handled by myReceiver; the receiver is registered on the host
     * activity.
     */
    private void registerMyReceiver() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.SWITCH_GROUP");
            filter.addAction("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.WORD_PLAY");
            filter.addAction("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.SHOW_PROMPTS");
            filter.addAction("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.FLIP");
            filter.addAction("com.jalriren.cet6.views.WordSetDialog.WORD_SET");
            filter.addAction("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.STOP_[LAY");
            filter.addAction("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.FINISH_FRAGMENT");
            getActivity().registerReceiver(myReceiver, filter);
            myReceiverTag = true;
    }

    /**
     * Resets every word's answer state after the fast-listen setting changes. In fast-listen mode
     * a word's clip position is the first chip index that Utils.checkVowel accepts. If no chip
     * passes, the word gets position 0, so clipPositions stays aligned with wordUtils.
     */
    private void initModel(){
        // Caching the new value here means the next WORD_SET broadcast is compared against the
        // current mode, not the old one.
        isRapidlyListen = Utils.getRapidlyListen(getContext());
        isSure.clear();
        clipPositions.clear();
        for(int i = 0; i < wordUtils.size(); i++){
            isSure.add(false);
            if(isRapidlyListen){
                for(int j = 0; j < wordChips.get(i).size(); j++){
                    if(Utils.checkVowel(wordChips.get(i).get(j), j)){
                        clipPositions.add(j);
                        break;
                    }
                }
                // The size still equals i only when the inner loop added nothing for this word.
                if(clipPositions.size() == i){
                    clipPositions.add(0);
                }
            }else{
                clipPositions.add(0);
            }
            // Clears what the learner entered under the previous mode, so no answers carry over
            // into the new one.
            for(int j = 0; j < copyWordChips.get(i).size(); j++){
                copyWordChips.get(i).set(j, "");
            }
        }
        adapter.initModel(isSure, isRapidlyListen, clipPositions, copyWordChips);
    }



    private void unregisterMyReceiver() {
        getContext().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        Log.d("AAA", "AAAonDestroy");
        if(myReceiverTag){
            unregisterMyReceiver();
        }
        if(syntheticAudio != null){
            syntheticAudio.stopSpeaking();
        }
        cancelTimer();
        // Drops any replay message that a task has already posted but that has not yet run.
        handler.removeMessages(0);

        super.onDestroy();
    }

    /**
     * Handed to the adapter. On an error-free completion it follows the same repeat schedule as
     * syntheticAudioListener and shares playNum, timer and wordPlayTask with it.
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
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {
            if(speechError == null && playNum != 0 ){
                playNum--;
                if(timer == null){
                    timer = new Timer();
                }
                if(wordPlayTask != null){
                    wordPlayTask.cancel();
                }
                wordPlayTask = new WordPlayTask();
                timer.schedule(wordPlayTask, 1000);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

        }
    };

    /**
     * A TimerTask runs on the Timer's own thread, so it posts here and the word is spoken from the
     * Handler's looper thread. The bounds check means nothing is spoken when the computed index
     * passes the end of the list.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int playIndex = groupPosition * 5 + childPosition;
            if(playIndex < wordUtils.size()){
                syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
            }
        }
    };
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            // onError does nothing, so a failed utterance ends the repeat chain.
            if(playNum != 0 ){
                playNum--;
                if(timer == null){
                    timer = new Timer();
                }
                if(wordPlayTask != null){
                    wordPlayTask.cancel();
                }
                wordPlayTask = new WordPlayTask();
                timer.schedule(wordPlayTask, 1000);
            }
        }

        @Override
        public void onError(String error) {

        }
    };
    private WordPlayTask wordPlayTask;
    /**
     * A one-shot task; each repeat schedules a new instance, and the field keeps the latest one so
     * that cancelTimer or the next completion can cancel it.
     */
    class WordPlayTask extends TimerTask{

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the group so that later index arithmetic and the end-of-group check use it,
            // and tells the adapter to switch to that group.
            if(intent.getAction().equals("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.SWITCH_GROUP")){
                groupPosition = intent.getIntExtra("groupPosition", 0);
                adapter.initSelectGroupPosition(groupPosition);
            }else if(intent.getAction().equals("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.WORD_PLAY")){
                // A play broadcast with playStop set to true is ignored here; stopping goes
                // through the stop action.
                boolean playStop = intent.getBooleanExtra("playStop", false);
                if(!playStop){
                    int pId = intent.getIntExtra("id", 0);
                    // Only the page whose id matches speaks. Every other page cancels its timer,
                    // so a repeat left over from a page that is no longer shown cannot fire.
                    if(pId == id){
                        playNum = 0;
                        groupPosition = adapter.getGroupPosition();
                        childPosition = adapter.getChildPosition();
                        syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                    }else{
                        cancelTimer();
                    }
                }
            }else if(intent.getAction().equals("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.SHOW_PROMPTS")){
                // This local shadows the isSure field; true means the answer was confirmed, which
                // also triggers the check-all broadcast.
                boolean isSure = intent.getBooleanExtra("isSure", false);
                adapter.initShowPrompt(isSure);
                if(isSure){
                    sendCheckAllAnswerBroadcast();
                }
                // True on the last word of a group, for example child 4 since (4 + 1) % 5 == 0. It
                // is also true on the last word overall: with 12 words, group 2 and child 1 give
                // index 11, which equals 12 - 1.
                if((childPosition + 1) % 5 == 0 || (groupPosition * 5 + childPosition) == (wordUtils.size() - 1)){
                    Toast toast = Toast.makeText(getContext(), "当前组已学习完成,请选择下一步骤或下一组", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    Utils.showMyToast(toast, 500);
                }
            }else if(intent.getAction().equals("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.FLIP")){
                // With no groups nothing is spoken and playNum is left unchanged.
                if(groupCount == 0){

                }else{
                    // Pages are matched on the position extra against this page's id, and the
                    // timer is stopped on every other page.
                    int position = intent.getIntExtra("position", 0);
                    if(position == id){
                        playNum = 1;
                        groupPosition = adapter.getGroupPosition();
                        childPosition = adapter.getChildPosition();
                        syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                    }else{
                        cancelTimer();
                        playNum = 0;
                    }
                }
            }else if(intent.getAction().equals("com.jalriren.cet6.views.WordSetDialog.WORD_SET")){
                // initModel runs only when the stored setting differs from the cached mode, so a
                // dialog closed without a change keeps the learner's answers.
                boolean value = Utils.getRapidlyListen(getContext());
                if(value){
                    if(!isRapidlyListen){
                        initModel();
                    }
                }else{
                    if(isRapidlyListen){
                        initModel();
                    }
                }
            }else if(intent.getAction().equals("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.STOP_[LAY")){
                // Stops repeats at both stages: a task still waiting in the timer and a message
                // already posted to the handler.
                cancelTimer();
                handler.removeMessages(0);
            }else if(intent.getAction().equals("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.FINISH_FRAGMENT")){
                // Takes the new group count and visible position from the broadcast and passes
                // them to the adapter; the flip handler then reads this updated count.
                groupCount = intent.getIntExtra("groupCount", 0);
                visibilityPosition = intent.getIntExtra("visibilityPosition", 0);
                adapter.initGroupCount(groupCount, visibilityPosition);
            }
        }
    };

    /**
     * Announces that this page's word was selected, carrying the page id.
     */
    private void sendWordSelectBroadcast(){
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.setAction("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.RECORD");
        getContext().sendBroadcast(intent);
    }

    private void sendCheckAllAnswerBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.NewActivity.ErrorWordAllActivity.CHECK_ALL_ANSWER");
        getContext().sendBroadcast(intent);
    }

    /**
     * The pending repeat is cancelled first, so the previous word is not replayed after the new
     * one. playNum is set to 1 so the newly shown word is heard twice, and the selection is
     * broadcast before speech starts.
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
