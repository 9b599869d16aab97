/*
 * Runs a repeated pronunciation drill over one page of words. A word is chosen through the adapter
 * callback or a broadcast, sent to the speech evaluator, and each final result is scored. Then a
 * Timer and the Handler either evaluate the same word again or move on to the next one. Values
 * read from Utils set how many attempts each word gets, the delay between attempts, the score that
 * skips the remaining attempts, and whether auto-advance runs at all. The receiver, the evaluator
 * callback, the timer task and the handler all share groupPosition, childPosition, isPlay and
 * speakNum, and changes in play state are announced with PLAY_BG broadcasts.
 */
package com.jalriren.cet6.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.NewOverAllReadFragmentAdapter;
import com.jalriren.cet6.utils.IflytekUtils;
import com.jalriren.cet6.utils.NewOverAllReadUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;
import com.jalriren.cet6.utils.result.Result;
import com.jalriren.cet6.utils.result.xml.XmlResultParser;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewOverAllTestFragment extends Fragment implements NewOverAllReadFragmentAdapter.OnReadFragmentChildListener {
    /**
     * Flat word list split into groups of five; a word's index is always computed as
     * groupPosition*5+childPosition.
     */
    private List<WordUtil> wordUtils;
    private int groupCount;
    private ListView listView;
    private NewOverAllReadFragmentAdapter newOverAllReadFragmentAdapter;
    private int groupPosition;
    private int childPosition;

    /**
     * Page index of this fragment, matched against the "pagePosition" and "id" extras so that only
     * the matching page starts evaluating.
     */
    private int id;
    /**
     * Toast for the group-finished message, created lazily and cancelled when this page is
     * switched to.
     */
    private Toast toast;

    private SpeechEvaluator mIse;
    private Toast mToast;
    /**
     * Attempts left for the current word; handler case 1 counts it down, and WordPlayTask resets
     * it to oldSpeakNum after advancing.
     */
    private int speakNum=3;
    private int speakInterval=3;
    private Timer timer;
    private WordPlayTask wordPlayTask;

    private boolean evaluateIsOpen=true;
    private int oldSpeakNum;
    /**
     * Score at or above which the remaining attempts for a word are skipped.
     */
    private int evaluateJump =60;

    private NewOverAllReadUtil newOverAllTestUtil;

    /**
     * True while the auto-advance drill is running; every start and stop path sets it before
     * broadcasting PLAY_BG.
     */
    private boolean isPlay;
    public static final String PLAY_BG="com.jalriren.cet6.fragments.NewOverAllTestFragment.PLAY_BG";

    /**
     * Fields are assigned directly rather than through an arguments Bundle, so a fragment built by
     * the no-argument constructor has a null newOverAllTestUtil and onCreateView skips all setup.
     */
    public static NewOverAllTestFragment getInstance(int id, List<WordUtil> wordUtils, int groupCount, NewOverAllReadUtil newOverAllTestUtil){
        NewOverAllTestFragment wf=new NewOverAllTestFragment();
        wf.wordUtils=wordUtils;
        wf.groupCount=groupCount;
        wf.id=id;
        wf.newOverAllTestUtil=newOverAllTestUtil;
        return wf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.over_all_base_list_view,null);
        // Without the util nothing is registered or created, and onDestroy checks the same
        // condition so it unregisters only what was registered here.
        if (newOverAllTestUtil!=null){
            initView(view);
            registerMyReceiver();
            initWordSetData();

            mToast=Toast.makeText(getContext(),"",Toast.LENGTH_SHORT);

            mIse=SpeechEvaluator.createEvaluator(getContext(),null);
            IflytekUtils.setSpeechEvaluatorParams(mIse);

            listView.setAdapter(newOverAllReadFragmentAdapter=new NewOverAllReadFragmentAdapter(getContext(),wordUtils,groupCount,newOverAllTestUtil.getChildSelectGroupPosition()));
            newOverAllReadFragmentAdapter.setOnReadFragmentChildListener(this);

        }
        return view;
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.new_over_all_list);
    }

    private BroadcastReceiver myReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SWITCH_GROUP updates every page's group selection, but only the page whose id equals
            // pagePosition starts; every other page stops its timer.
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.NewOverAllActivity.SWITCH_GROUP")){
                groupPosition=intent.getIntExtra("groupPosition",0);
                newOverAllReadFragmentAdapter.initGroupSelect(groupPosition);
                int pagePosition=intent.getIntExtra("pagePosition",0);
                if (pagePosition==id){
                    if (toast!=null){
                        toast.cancel();
                    }
                    // Tears down any pending timer first so that a task queued for the previous
                    // word cannot fire after the switch.
                    initTimer(true);
                    // Positions are read back from the adapter after initGroupSelect so evaluation
                    // starts on the word the adapter now highlights.
                    groupPosition=newOverAllReadFragmentAdapter.getSelectGroupPosition();
                    childPosition=newOverAllReadFragmentAdapter.getChildSelect();

                    isPlay=true;
                    if (evaluateIsOpen){
                        sendPlayBgBroadcast(isPlay);
                    }

                    startEvaluating();
                }else {
                    isPlay=false;
                    initTimer(true);
                }

            }else if (intent.getAction().equals("com.jalriren.cet6.views.WordSetDialog.WORD_SET")){
                initWordSetData();
            }else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.NewOverAllActivity.WORD_PLAY")){
                // A true playStop stops every page regardless of id; otherwise the page with the
                // matching id toggles between running and stopped.
                boolean playStop=intent.getBooleanExtra("playStop",false);
                if (playStop){
                    isPlay=false;
                    initTimer(true);

                    if (evaluateIsOpen){
                        sendPlayBgBroadcast(isPlay);
                    }

                }else {
                    int pId=intent.getIntExtra("id",0);
                    if (pId==id){
                        if (isPlay){
                            isPlay=false;
                            initTimer(true);

                            if (evaluateIsOpen){
                                sendPlayBgBroadcast(isPlay);
                            }
                        }else {
                            groupPosition=newOverAllReadFragmentAdapter.getSelectGroupPosition();
                            childPosition=newOverAllReadFragmentAdapter.getChildSelect();
                            isPlay=true;

                            if (evaluateIsOpen){
                                sendPlayBgBroadcast(isPlay);
                            }
                            startEvaluating();

                        }

                    }
                }


            }
        }
    };

    private void registerMyReceiver(){
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.jalriren.cet6.NewActivity.NewOverAllActivity.SWITCH_GROUP");
        filter.addAction("com.jalriren.cet6.views.WordSetDialog.WORD_SET");
        filter.addAction("com.jalriren.cet6.NewActivity.NewOverAllActivity.WORD_PLAY");
        getContext().registerReceiver(myReceiver,filter);
    }

    private void unregisterMyReceiver(){
        getContext().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (newOverAllTestUtil!=null){
            unregisterMyReceiver();
            // The evaluator is cancelled only while a drill is running; the timer and any queued
            // handler messages are cleared regardless, so no callback reaches a destroyed
            // fragment.
            if (isPlay&&mIse!=null){
                mIse.cancel();
            }
            isPlay=false;
            initTimer(true);
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void sendWordSelectBroadcast(){
        Intent intent=new Intent();
        intent.putExtra("id",id);
        intent.setAction("com.jalriren.cet6.NewActivity.NewOverAllActivity.RECORD");
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onChildListener(int groupPosition, int childPosition) {
        this.groupPosition=groupPosition;
        this.childPosition=childPosition;

        if (!isPlay&&evaluateIsOpen){
            isPlay=true;
            sendPlayBgBroadcast(isPlay);
        }

        sendWordSelectBroadcast();

        startEvaluating();
    }

    private void sendPlayBgBroadcast(boolean isPlay){
        Intent intent=new Intent();
        intent.putExtra("isPlay",isPlay);
        intent.setAction(PLAY_BG);
        getContext().sendBroadcast(intent);
    }

    /**
     * Settings are stored offset by one or in steps. For example, stored values 2, 2 and 1 give
     * speakNum 3, a 3-second interval and evaluateJump 60. When auto-evaluation is off, any
     * running timer is torn down.
     */
    private void initWordSetData(){
        evaluateIsOpen=Utils.getAutomaticEvaluation(getContext());
        speakNum=Utils.getEvaluationNum(getContext())+1;
        oldSpeakNum=speakNum;
        speakInterval=Utils.getEvaluationInterval(getContext())+1;
        evaluateJump =50+Utils.getEvaluationSkip(getContext())*10;
        initTimer(!evaluateIsOpen);
    }

    /**
     * Stops the timer only when the flag is true and a timer exists; a new Timer is created lazily
     * in onResult.
     */
    private void initTimer(boolean isInitTimer) {
        if (isInitTimer&&timer!=null){
            if (wordPlayTask!=null){
                wordPlayTask.cancel();
            }
            timer.cancel();
            timer.purge();
            timer=null;
        }
    }

    private EvaluatorListener mEvaluatorListener=new EvaluatorListener() {
        @Override
        public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {
            Log.d("Service","evaluator result :" + evaluatorResult.getResultString());

            // Only the final result of an evaluation is parsed and scored.
            if (isLast) {
                StringBuilder builder = new StringBuilder();
                builder.append(evaluatorResult.getResultString());

                XmlResultParser resultParser = new XmlResultParser();
                Result result = resultParser.parse(evaluatorResult.getResultString());

                int score;
                // Rejected results and these except_info codes get the fixed score 49.
                if (result.is_rejected||result.except_info.equals("28673")||result.except_info.equals("28680")||result.except_info.equals("28690"))
                {
                    score =49;
                } else {
                    // total_score is scaled by 20, so 4.2 becomes 84.
                    score =Math.round(result.total_score*20);
                }
                showTip(score+"分");

                if (evaluateIsOpen&&isPlay){
                    // A score at or above the threshold sets speakNum to 1, so the next tick
                    // advances. With evaluateJump 60, a score of 84 advances while 49 repeats the
                    // word.
                    if (score>= evaluateJump){
                        speakNum=1;
                    }

                    if (timer==null){
                        timer=new Timer();
                    }

                    if (wordPlayTask!=null){
                        wordPlayTask.cancel();
                    }

                    wordPlayTask=new WordPlayTask();
                    // Waits speakInterval seconds before the next step; an interval of 3 schedules
                    // after 3000 ms.
                    timer.schedule(wordPlayTask,speakInterval*1000);
                }

            }
        }

        @Override
        public void onError(SpeechError error) {
            // Code 20006 gets the recording-permission message; every other error code gets the
            // no-network-or-usage-limit message.
            if (error.getErrorCode()==20006){
                showTip("获取录音权限失败,请打开应用录音权限");
            }else {
                showTip("没有网络或者评测已超过500次");
            }
        }

        @Override
        public void onBeginOfSpeech() {
            Log.d("Service","evaluator begin");
        }

        @Override
        public void onEndOfSpeech() {
            Log.d("Service","evaluator stoped");
        }

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * Evaluates the word at groupPosition*5+childPosition; for example, group 2, child 3 reads
     * index 13.
     */
    private void startEvaluating() {
        showTip("请读所选择的单词");
        mIse.startEvaluating(wordUtils.get(groupPosition*5+childPosition).getWordName(), null, mEvaluatorListener);
    }

    private void showTip(String str){
        mToast.setText(str);
        mToast.show();
    }

    /**
     * Runs on the Timer thread and only posts a message, so the adapter and evaluator are driven
     * from the Handler.
     */
    class WordPlayTask extends TimerTask {
        @Override
        public void run() {
            // With speakNum 3, the first two ticks repeat the word (the handler lowers the count
            // to 2, then 1), and the third tick advances and restores the count to 3.
            if (speakNum==1){
                handler.sendEmptyMessage(0);
                speakNum=oldSpeakNum;
            }else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // Advances only when the current word is not the fifth in its group and not
                    // the last word in the list. With 12 words, group 2, child 1 is index 11 and
                    // stops here.
                    if (childPosition!=4&&groupPosition*5+childPosition<wordUtils.size()-1){
                        childPosition++;
                        newOverAllReadFragmentAdapter.initChildSelect(childPosition);
                        startEvaluating();
                    } else {//暂停
                        isPlay=false;
                        sendPlayBgBroadcast(isPlay);
                        // The completion toast shows only when the stop came from reaching the end
                        // of a group or of the whole list.
                        if ((childPosition+1)%5==0||groupPosition*5+childPosition==wordUtils.size()-1){//当前页面已到最后一个
                            if (toast==null){
                                toast= Toast.makeText(getContext(),"当前组已学习完成,请选择下一步骤或下一组",Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER,0,0);
                            }
                            toast.show();

                        }
                    }
                    break;
                case 1:
                    // Re-evaluates the same word; the attempt is counted here rather than in
                    // WordPlayTask.
                    startEvaluating();
                    speakNum--;
                    break;
            }
        }
    };

}
