/*
 * Runs one word-practice screen: a ViewPager with one child page per word, plus a ListView index
 * of the same words, all kept on the same position as reciteWordUtil's stored selection.
 * onCreateView builds a speech synthesizer and a speech-evaluation engine and passes them, with
 * the evaluator listener, to each child page the pager creates. Play, stop, settings and per-word
 * results travel mostly as broadcasts, through one receiver that is registered in onCreateView and
 * removed in onDestroy. Evaluator scores are compared with a threshold from stored settings to
 * decide whether a word is skipped, repeated or saved to the new-word store, and a Timer task
 * paces each next step.
 */
package com.jalriren.cet6.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.xs.BaseSingEngine;
import com.xs.SingEngine;
import com.xs.impl.OnEndCallback;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.ErrorWordAllActivity;
import com.jalriren.cet6.adapter.SentenceActivityAdapter;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.dao.WordUtilDao;
import com.jalriren.cet6.utils.ReciteWordUtil;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.SentenceDataHelperUtil;
import com.jalriren.cet6.utils.StartIntentConfig;
import com.jalriren.cet6.utils.SyntheticAudio;
import com.jalriren.cet6.utils.SyntheticAudioListener;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;
import com.jalriren.cet6.utils.result.Result;
import com.jalriren.cet6.utils.result.xml.XmlResultParser;
import com.jalriren.cet6.views.WordSetDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WordSSoundFragment extends Fragment implements View.OnClickListener{

    /**
     * Action strings this fragment broadcasts; play and add-word intents carry "position" and
     * "word_type", while RESULT carries "position", "type" and "result".
     */
    public static final String MAIN_PLAY_WORD = "com.jalriren.cet6.fragments.WordSSoundFragment.MAIN_PLAY_WORD";
    public static final String MAIN_PLAY_NEXT_WORD = "com.jalriren.cet6.fragments.WordSSoundFragment.MAIN_PLAY_NEXT_WORD";
    public static final String WORD_TYPE = "com.jalriren.cet6.fragments.WordSSoundFragment.WORD_TYPE";
    public static final String ADD_NEW_WORD = "com.jalriren.cet6.fragments.WordSSoundFragment.ADD_NEW_WORD";
    public static final String RESULT = "com.jalriren.cet6.fragments.WordSSoundFragment.RESULT";

    private RelativeLayout bottomBg;
    private FragmentPagerAdapter adapter;
    private ViewPager readerViewPager;
    private ImageView mainPlayWord,wordSet,shadowView;
    private TextView explain;
    private ListView listView;

    /**
     * wordType picks the settings group: 0 reads the automatic-reading settings, 1 and 2 read the
     * evaluation settings, and 2 also hides the bottom bar and skips auto-play when a page is
     * selected.
     */
    private int wordType,parentPagePosition;
    private WordUtilDao wordUtilDao;
    private NewWordDao newWordDao;
    private WordSetDialog wordSetDialog;
    private ReciteWordUtil reciteWordUtil;
    private SentenceActivityAdapter newOverAllActivityAdapter;
    private List<WordUtil> wordUtils;
    private String mId,pId,qId,uId;
    private String[] lIds;
    private int sType,model;
    /**
     * Index of the page now shown, written only in onPageSelected; outgoing intents carry it, and
     * incoming RESULT and ERROR_WORD intents are acted on only when they match it.
     */
    private int pagerPosition;
    private int playWordType;
    /**
     * These three gate the submit-score broadcast: it fires only while the user drags on the last
     * page, and canJumpPage then stays false until onResume sets it back.
     */
    private boolean isLastPage,isDragPage,canJumpPage = true;
    /*智能设置数据*/
    private boolean speakIsOpen = true;
    /**
     * Default repeat counter, replaced in initWordSetData by the stored count plus one;
     * oldSpeakNum keeps that value so WordPlayTask can restore it after the counter reaches 1.
     */
    private int speakNum = 3;
    private int speakInterval = 1;
    private boolean evaluateIsOpen = true;
    /**
     * Score threshold for skipping a word, default 60; initWordSetData recomputes it as stored
     * skip times 10 plus 50, so a stored 3 gives 80.
     */
    private int evaluateJump = 60;
    /**
     * Set true by a PLAY_WORD_POSITION broadcast and false by STOP_PLAY_WORD; evaluator results
     * schedule the next step only while it is true.
     */
    private boolean isPlay;
    private int oldSpeakNum,playPosition;
    /*记录对应的答案*/
    private Set<Integer> trueAnswer, errorAnswer;
    /*定时器*/
    private Timer timer;
    /**
     * Created lazily in the evaluator callback and set to null whenever it is cancelled, because a
     * cancelled java.util.Timer cannot take new tasks.
     */
    private WordPlayTask wordPlayTask;
    private SyntheticAudio syntheticAudio;
    private static final String TAG = "WordSSoundFragment";

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private Toast mToast;

    /*语音合成*/
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
        }

        @Override
        public void onError(String error) {
            showTip(error);
        }
    };

    /**
     * Runs on the Timer thread after speakInterval seconds. A counter of 1 means the word is
     * finished, so it sends message 0 and restores speakNum to oldSpeakNum for the next word; any
     * other value sends message 1.
     */
    class WordPlayTask extends TimerTask{

        @Override
        public void run() {
            if (speakNum == 1){
                handler.sendEmptyMessage(0);
                speakNum = oldSpeakNum;
            }else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /*评分*/
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            Log.d("Service", "evaluator result :" + result.getResultString());

            // Earlier chunks are only logged; only the last chunk is parsed and scored.
            if (isLast) {
                StringBuilder builder = new StringBuilder();
                builder.append(result.getResultString());

                XmlResultParser resultParser = new XmlResultParser();
                Result rs = resultParser.parse(result.getResultString());
                int score;
                // A rejected result, or any of the three listed except_info codes, gets a fixed
                // 49, which is below the default threshold of 60.
                if (rs.is_rejected || rs.except_info.equals("28673") || rs.except_info.equals("28680") || rs
                        .except_info.equals("28690")) {
                    score = 49;
                    Toast.makeText(getContext(),"49分",Toast.LENGTH_SHORT).show();
                } else {
                    // total_score is scaled by 20 and rounded, so 3.47 becomes 69.4 and then 69.
                    score = Math.round(rs.total_score * 20);
                    Toast.makeText(getContext(),score + "分",Toast.LENGTH_SHORT).show();

                }
                // Acts only when automatic evaluation is on, the playing mode from the last
                // PLAY_WORD_POSITION matches this fragment, and playback is running.
                if (evaluateIsOpen && wordType == playWordType && isPlay){
                    // A passing score forces the counter to 1, so the next WordPlayTask ends the
                    // word. A failing score while already on the last repeat stores the word
                    // instead.
                    if (score >= evaluateJump){
                        speakNum = 1;
                    }else if (speakNum == 1) {
                        // The pager shows one word per page, so the page position is the index
                        // into wordUtils.
                        newWordDao.insertOrReplace(wordUtils.get(pagerPosition));
                    }
                    if (timer == null){
                        timer = new Timer();
                    }
                    // Cancels any pending step so at most one task waits. The delay is in
                    // milliseconds, so a stored interval of 1 gives speakInterval 2 and a delay of
                    // 2000.
                    if (wordPlayTask != null ){
                        wordPlayTask.cancel();
                    }
                    wordPlayTask = new WordPlayTask();
                    timer.schedule(wordPlayTask,speakInterval * 1000);
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Only logs and shows a toast; nothing is scheduled from here, so the automatic
            // sequence waits for another trigger.
            Log.d("Service", "evaluator error" + error.toString());
            Toast.makeText(getContext(), "没有网络或者评测已超过500次", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onBeginOfSpeech() {
            Log.d("Service", "evaluator begin");
        }

        @Override
        public void onEndOfSpeech() {
            Log.d("Service", "evaluator stoped");
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Writes every input straight into fields. wordUtils is kept by reference, so the pager, the
     * list adapter and the store insert all index the same list.
     */
    public static WordSSoundFragment getInstance(int wordType,int parentPagePosition ,WordUtilDao wordUtilDao,NewWordDao newWordDao,ReciteWordUtil reciteWordUtil,List<WordUtil> wordUtils,String mId,String pId,String qId,String[] lIds,int sType,int model,String uId){
        WordSSoundFragment xlistenFragment = new WordSSoundFragment();
        xlistenFragment.wordType = wordType;
        xlistenFragment.parentPagePosition = parentPagePosition;
        xlistenFragment.uId = uId;
        xlistenFragment.wordUtilDao = wordUtilDao;
        xlistenFragment.newWordDao = newWordDao;
        xlistenFragment.reciteWordUtil = reciteWordUtil;
        xlistenFragment.wordUtils = wordUtils;
        xlistenFragment.mId = mId;
        xlistenFragment.pId = pId;
        xlistenFragment.qId = qId;
        xlistenFragment.lIds = lIds;
        xlistenFragment.sType = sType;
        xlistenFragment.model = model;
        return xlistenFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ssound_word_fragment,null);
        // Without reciteWordUtil, the bare layout is returned and no receiver is registered;
        // onDestroy checks the same field before unregistering.
        if (reciteWordUtil != null) {
            registerMyReceiver();
            // The answer sets must exist before initView hands them to the list adapter. initView
            // must also run before initData, which needs readerViewPager, and before
            // initWordSetData, which sets wordSet's background.
            trueAnswer = new HashSet<>();
            errorAnswer = new HashSet<>();
            initView(view);
            initData();
            initWordSetData();
            // A single reused toast lets showTip replace the text shown instead of queueing new
            // toasts.
            mToast = Toast.makeText(getContext(),"",Toast.LENGTH_SHORT);
            syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
            // The engine is made here, before the pager builds its pages, and set up on a worker thread.
            initEngine();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows the last-page submit to fire again after the user returns to this screen.
        canJumpPage = true;
    }

    private void initView(View view) {
        shadowView = (ImageView) view.findViewById(R.id.shadowView);
        readerViewPager = (ViewPager) view.findViewById(R.id.readerViewPager);
        mainPlayWord = (ImageView) view.findViewById(R.id.main_play_word);
        wordSet = (ImageView) view.findViewById(R.id.word_set);
        explain = (TextView) view.findViewById(R.id.word_ssound_explain);
        listView = (ListView) view.findViewById(R.id.recite_word_fragment_list_view);
        bottomBg = (RelativeLayout) view.findViewById(R.id.listen_for_word_fragment_bottom);

        if (wordType == 2){
            bottomBg.setVisibility(View.GONE);
        }else {
            bottomBg.setVisibility(View.VISIBLE);
        }

        wordSet.setOnClickListener(this);
        mainPlayWord.setOnClickListener(this);
        explain.setOnClickListener(this);

        readerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Slides the shadow in from the right edge as a page scrolls; with width 1080 and
                // offset 300 it sits at 780.
                shadowView.setTranslationX(readerViewPager.getWidth() - positionOffsetPixels);
                // On the last page, a drag that does not move the page keeps the offset at 0,
                // which triggers the submit. lIds[0] requires at least one entry in lIds.
                if (isLastPage && isDragPage && positionOffsetPixels == 0 && canJumpPage){
                    canJumpPage = false;
                    SendBroadcastUtil.sendSubmitScoreBroadcast(getContext(),mId,pId + qId + lIds[0],model,parentPagePosition);
                }
            }

            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
                reciteWordUtil.setPageSelect(position);
                newOverAllActivityAdapter.setSelectPosition(position);
                // Type 0 never loads evaluateIsOpen, so it stays true, and type-0 pages always
                // broadcast play when selected.
                if (evaluateIsOpen){
                    if (wordType != 2){
                        sendMainPlayWordBroadcast();
                    }
                }
                // Keeps the highlighted row near the top of the list; position 7 scrolls to row 5,
                // while positions 0 to 2 scroll to themselves.
                if (position > 2){
                    listView.setSelection(position - 2);
                }else {
                    listView.setSelection(position);
                }
                isLastPage = position == adapter.getCount() - 1;//判断是否是最后一提
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //state: 0闲置，1为滑动中，2为释放
                isDragPage = state == 1;
            }
        });
        // The list adapter is sized from wordUtils at this moment. It must exist before initData,
        // because the setCurrentItem there can fire onPageSelected, which calls it.
        listView.setAdapter(newOverAllActivityAdapter = new SentenceActivityAdapter(wordUtils.size(),getContext()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setCurrentItem fires onPageSelected again, which repeats these updates and may
                // broadcast play for the tapped word.
                newOverAllActivityAdapter.setSelectPosition(position);
                reciteWordUtil.setPageSelect(position);
                readerViewPager.setCurrentItem(position);
            }
        });
        newOverAllActivityAdapter.setSelectPosition(reciteWordUtil.getPageSelect());
        newOverAllActivityAdapter.initAnswer(trueAnswer,errorAnswer);
    }

    private void initData(){
        // Called again on DELETE_WORD, so each call installs a fresh adapter over the current
        // wordUtils.
        if (adapter != null){
            adapter = null;
        }
        readerViewPager.setAdapter(adapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only for positions whose child fragment the
                // child FragmentManager does not already hold.
                WordUtil wordUtil = wordUtils.get(position);
                // The child gets the current value of mEngine at creation time.
                return WordSSoundChildFragment.getInstance(position,wordType,mEvaluatorListener,wordUtilDao,reciteWordUtil.getSelectPosition(),syntheticAudio,syntheticAudioListener,wordUtil,mEngine,pId,qId,lIds,sType,mId,uId);
            }

            @Override
            public int getCount() {
                return wordUtils.size();
            }
        });
        // Restores the last selected page kept in reciteWordUtil. A single page fires no
        // selection, so it is marked as the last page here.
        isLastPage = adapter.getCount() == 1;
        readerViewPager.setCurrentItem(reciteWordUtil.getPageSelect());
    }

    private void initWordSetData(){
        // Type 0: the counter is the stored count plus one, so a stored 2 gives 3; the interval is
        // fixed at 1 second; the timer is stopped when reading is switched off.
        if (wordType == 0) {
            speakIsOpen = Utils.getAutomaticReading(getContext());
            speakNum = Utils.getSpeakNum(getContext()) + 1;
            oldSpeakNum = speakNum;
            speakInterval = 1;
            initTimer(!speakIsOpen);
        }else if (wordType == 1 || wordType == 2){
            evaluateIsOpen = Utils.getAutomaticEvaluation(getContext());
            speakNum = Utils.getEvaluationNum(getContext()) + 1;
            oldSpeakNum = speakNum;
            speakInterval = Utils.getEvaluationInterval(getContext()) + 1;
            evaluateJump = Utils.getEvaluationSkip(getContext()) * 10 + 50;
            initTimer(!evaluateIsOpen);
        }
        initSetBg();
    }

    /**
     * The icon reflects speakIsOpen for type 0 and evaluateIsOpen for every other type.
     */
    private void initSetBg(){
        if (wordType == 0) {
            if (speakIsOpen){
                wordSet.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.aut_open));
            }else {
                wordSet.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.aut_close));
            }
        }else if (evaluateIsOpen){
            wordSet.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.aut_open));
        }else {
            wordSet.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.aut_close));
        }
    }

    private void initTimer(boolean isInitTimer){
        // Acts only when asked. The pending task is cancelled before the timer, and the field is
        // cleared so the next evaluator result builds a fresh Timer.
        if (isInitTimer){
            if (timer != null){
                if (wordPlayTask != null){
                    wordPlayTask.cancel();
                }
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mainPlayWord) {
            sendMainPlayWordBroadcast();
        } else if (view == explain) {
            StartIntentConfig.startToVideoExplainActivity(getContext(), SentenceDataHelperUtil.getExplain(pId, qId));
        } else if (view == wordSet) {
            // Flips the stored setting, then reloads all settings from storage, so speakIsOpen
            // holds the new value when checked. The dialog is created once and reused, and is
            // shown only when reading is turned on.
            if (wordType == 0){
                Utils.setAutomaticReading(getContext(),!speakIsOpen);
                initWordSetData();
                if (speakIsOpen){
                    if (wordSetDialog == null){
                        wordSetDialog =  new WordSetDialog(getActivity(),0);
                    }
                    wordSetDialog.show();
                    wordSetDialog.initData();
                }
            }else {
                Utils.setAutomaticEvaluation(getContext(),!evaluateIsOpen);
                initWordSetData();
            }
        }
    }

    private void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }
    /**
     *开始播放当前单词
     */
    private void sendMainPlayWordBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("word_type",wordType);
        intent.setAction(MAIN_PLAY_WORD);
        getContext().sendBroadcast(intent);
    }
    /**
     *滑动中是播放单词，isFlip(true:可以滑动,false:可以播放)
     */
    private void sendMainPlayNextWordBroadcast(boolean isFlip) {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("word_type",wordType);
        intent.putExtra("isFlip", isFlip);
        intent.setAction(MAIN_PLAY_NEXT_WORD);
        getContext().sendBroadcast(intent);
    }
    /**
     *添加该单词到生词本
     */
    private void sendAddNewWordBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("word_type",wordType);
        intent.setAction(ADD_NEW_WORD);
        getContext().sendBroadcast(intent);
    }
    /**
     *单词的类型，用于识别是哪个对象
     */
    private void sendWordTypeBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("word_type",wordType);
        intent.setAction(WORD_TYPE);
        getContext().sendBroadcast(intent);
    }
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    private void registerMyReceiver(){
        // Registers for four actions against the fragment's context. This must be balanced by
        // unregisterMyReceiver, since unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        IntentFilter filter = new IntentFilter();//创建IntentFilter对象
        filter.addAction("com.jalriren.cet6.views.WordSetDialog.WORD_SET");
        filter.addAction("com.jalriren.cet6.NewActivity.ReciteWordsActivity.STOP_PLAY_WORD");
        filter.addAction("com.jalriren.cet6.fragments.WordSSoundChildFragment.RESULT");
        filter.addAction("com.jalriren.cet6.fragments.WordSSoundChildFragment.ERROR_WORD");
        //注册广播
        getContext().registerReceiver(myReceiver, filter);//注册BroadcastReceiver
    }
    private void unregisterMyReceiver(){
        getContext().unregisterReceiver(myReceiver);//注销在onCreateView()中注册的广播接收者
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the pager adapter from the current wordUtils contents, then asks it to
            // refresh.
            if (intent.getAction().equals("DELETE_WORD")){
                initData();
                adapter.notifyDataSetChanged();
            }else if (intent.getAction().equals("PLAY_WORD_POSITION")){
                // Records which mode and position started playing. The stop icon is set only on
                // the first such broadcast, while isPlay is still false.
                playWordType = intent.getIntExtra("wordType",0);
                playPosition = intent.getIntExtra("position",0);
                if ((wordType == 0 && speakIsOpen || ((wordType == 1 || wordType == 2) && evaluateIsOpen)) && !isPlay){
                    isPlay = true;
                    mainPlayWord.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.word_stop));
                }
            }else if (intent.getAction().equals("ITEM_PLAY_WORD_POSITION")){
                // A manual item play in this mode stops the automatic timer and resets speakNum to
                // 3, but only if a timer existed.
                playWordType = intent.getIntExtra("wordType",0);
                if (playWordType == wordType){
                    if (timer != null){
                        timer.cancel();
                        timer.purge();
                        timer = null;
                        speakNum = 3;
                    }
                }
            }else if (intent.getAction().equals("com.jalriren.cet6.views.WordSetDialog.WORD_SET")){
                initWordSetData();
            }else if(intent.getAction().equals("com.jalriren.cet6.NewActivity.ReciteWordsActivity.STOP_PLAY_WORD")){
                // Stopping clears isPlay, so later evaluator results schedule nothing. The play
                // icon comes back only when this mode's automatic setting is on.
                isPlay = false;
                initTimer(true);
                if ((wordType == 0 && speakIsOpen || ((wordType == 1 || wordType == 2) && evaluateIsOpen))){
                    mainPlayWord.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.ting));
                }
            }else if (intent.getAction().equals("com.jalriren.cet6.fragments.WordSSoundChildFragment.RESULT")){
                // A child's result marks a list row only when it is for the page shown and for
                // this mode.
                int position = intent.getIntExtra("position",0);
                int type = intent.getIntExtra("word_type",0);
                boolean score = intent.getBooleanExtra("wordScore",false);
                if (position == pagerPosition && type == wordType){
                    newOverAllActivityAdapter.setTrueOrErrorAnswer(score,position);
                }
            }else if (intent.getAction().equals("com.jalriren.cet6.fragments.WordSSoundChildFragment.ERROR_WORD")){
                // Opens the error-word list for mId, but only from the current page of this mode.
                int position = intent.getIntExtra("position",0);
                int type = intent.getIntExtra("word_type",0);
                if (position == pagerPosition && type == wordType){
                    /*查看本单元错词*/
                    Intent i = new Intent(getContext(), ErrorWordAllActivity.class);
                    i.putExtra("mId", mId);
                    i.putExtra("type", 1);
                    startActivity(i);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Teardown mirrors setup: stops speech, removes the receiver under the same reciteWordUtil
        // check, cancels the timer, and deletes the engine so its reference is dropped.
        super.onDestroy();
        if (syntheticAudio != null){
            syntheticAudio.stopSpeaking();
        }
        if (reciteWordUtil != null){
            unregisterMyReceiver();
        }
        initTimer(true);
        if (mEngine != null) {
            mEngine.delete();
            mEngine = null;
        }
    }



    /**
     *语音评测
     */
    private SingEngine mEngine;

    /**
     * newInstance runs on the calling thread, so mEngine is non-null before any page is built,
     * although createEngine may still be pending. The callbacks are attached before createEngine,
     * and the engine is set to WAV audio and cloud scoring, with volume reporting and voice
     * detection turned off.
     */
    private void initEngine(){
        // The engine is set up off the UI thread. Any failure is only printed, which leaves mEngine
        // partly configured.
        mEngine = SingEngine.newInstance(getContext());
        new Thread() {
            @Override
            public void run() {
                try {
                    mEngine.setListener(mResultListener);
                    mEngine.setOnEndCallback(mOnEndCallback);
                    mEngine.setAudioErrorCallback(mAudioErrorCallback);
                    mEngine.setAudioType(AudioTypeEnum.WAV);
                    mEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                    mEngine.setLogLevel(4);
                    mEngine.disableVolume();
                    mEngine.setOpenVad(false,null);
                    JSONObject cfg_init = mEngine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY");
                    mEngine.setNewCfg(cfg_init);
                    mEngine.createEngine();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns at once if the fragment is detached, because getActivity is null then.
     */
    OnEndCallback mOnEndCallback = new OnEndCallback() {
        @Override
        public void onEnd(final ResultBody resultBody) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    };

    /**
     * Audio errors are only logged with their numeric code.
     */
    BaseSingEngine.AudioErrorCallback mAudioErrorCallback = new BaseSingEngine.AudioErrorCallback() {
        @Override
        public void onAudioError(int i) {
            Log.d("SSound", "错误码：" + i);
        }
    };

    /**
     * Engine callbacks may come on other threads, which is why the thread id is logged; only
     * onResult does further work.
     */
    BaseSingEngine.ResultListener mResultListener = new BaseSingEngine.ResultListener() {

        @Override
        public void onBegin() {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onResult(final JSONObject jsonObject) {

            Log.d(TAG, jsonObject.toString());

            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Switches to the UI thread. getContext is checked again because the fragment can
            // detach between posting and running, and sendBroadcast needs a context.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) {
                        return;
                    }
                    sendResultBroadcast(jsonObject.toString());
                }
            });
        }

        @Override
        public void onEnd(int errCode, String errTip) {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onEnd: " + errCode);

        }

        @Override
        public void onUpdateVolume(int volume) {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onUpdateVolume: " + volume);

        }

        @Override
        public void onFrontVadTimeOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onFrontVadTimeOut: " + "前置超时");
        }

        @Override
        public void onBackVadTimeOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onBackVadTimeOut: " + "后置超时");

        }

        @Override
        public void onRecordingBuffer(byte[] bytes, int size) {
        }

        @Override
        public void onRecordStop() {

        }

        @Override
        public void onRecordLengthOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onRecordLengthOut: " + "录音超时");

        }

        @Override
        public void onReady() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onReady");

        }

        @Override
        public void onPlayCompeleted() {
        }
    };

    /**
     * pagerPosition is read when the UI runnable runs, so a result that arrives after a page
     * change carries the new page's position.
     */
    private void sendResultBroadcast(String resultJsonObject){
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("type",wordType);
        intent.putExtra("result",resultJsonObject);
        intent.setAction(RESULT);
        getContext().sendBroadcast(intent);
    }
}
