/*
 * Runs a paged word drill. Words parsed from the file at the intent's "path" are split into pages
 * of five, and each page is an OverAllFragment that gets the shared speech synthesizer, the speech
 * evaluator and this activity's listeners. The activity and its fragments work through broadcasts.
 * Button clicks and timer ticks send play, next-word, prompt and confirm actions tagged with the
 * current page. The receiver reacts to settings changes and fragment state by switching playback
 * and the prompt/confirm buttons. While playback is on, each finished synthesis or evaluation
 * schedules a WordPlayTask, which either replays the word or moves on, depending on speakNum.
 */
package com.jalriren.cet6.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.dao.WordUtilDao;
import com.jalriren.cet6.fragments.OverAllFragment;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.IflytekUtils;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;
import com.jalriren.cet6.utils.result.Result;
import com.jalriren.cet6.utils.result.xml.XmlResultParser;
import com.jalriren.cet6.views.WordSetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OverAllActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Every action here is sent with the current pager index as the "position" extra by the
     * send*Broadcast helpers below.
     */
    public static final String OVER_ALL_PLAY_WORD = "com.jalriren.cet6.NewActivity.OverAllActivity.OVER_ALL_PLAY_WORD";
    public static final String OVER_ALL_SHOW_PROMPT = "com.jalriren.cet6.NewActivity.OverAllActivity.OVER_ALL_SHOW_PROMPT";
    public static final String OVER_ALL_SHOW_SURE = "com.jalriren.cet6.NewActivity.OverAllActivity.OVER_ALL_SHOW_SURE";
    public static final String OVER_ALL_PLAY_NEXT_WORD = "com.jalriren.cet6.NewActivity.OverAllActivity.OVER_ALL_PLAY_NEXT_WORD";
    private boolean speakIsOpen = true;
    /**
     * speakNum is how many plays of the current word are left. Handler case 1 counts it down, and
     * oldSpeakNum holds the value it is reset to after moving to the next word. Both come from
     * initWordSetData, one above the stored setting.
     */
    private int speakNum = 3, oldSpeakNum;
    /**
     * Delay in seconds before the next WordPlayTask; it is turned into milliseconds when
     * scheduled. Both the synthesis and the evaluation listener use it.
     */
    private int speakInterval = 3;
    private boolean evaluateIsOpen = true;
    /**
     * Minimum evaluation score that counts as passed; initWordSetData derives it from the stored
     * skip setting.
     */
    private int evaluateJump = 60;
    private int evaluateNum = 3, oldEvaluateNum;
    private int evaluateInterval = 3;
    private String path;
    private String mId;
    private ImageView overAllSet;
    private ImageView playWord;
    private ViewPager viewPager;
    /**
     * Number of five-word pages, rounded up; getCount returns it.
     */
    private int pageNum;
    private RelativeLayout overAllPrompt;
    private RelativeLayout overAllSure;
    /**
     * Index of the selected page, kept current by onPageSelected and sent with every broadcast.
     */
    private int pagerPosition;
    private TextView title;



    private List<WordUtil> wordUtils;
    private List<List<String>> wordChips;// 碎片数据源
    private List<List<String>> copyWordChips;// 原始碎片数据源 用于比较是否答案正确
    /**
     * Filled by Utils.initData together with wordUtils, wordChips and copyWordChips; getItem
     * slices all four by the same index range.
     */
    private List<List<List<String>>> wordOptionLists2;
    private WordUtilDao wordUtilDao;
    private NewWordDao newWordDao;
    // 用于显示提示信息的Toast
    private Toast mToast;
    // 语音合成对象
    private SpeechSynthesizer speechSynthesizer;
    // 语音评测对象
    private SpeechEvaluator mIse;
    private WordSetDialog wordSetDialog;
    /**
     * Created lazily by the listeners and discarded by initTimer, so it is null whenever playback
     * has been stopped.
     */
    private Timer timer;
    /**
     * True while automatic playback runs. Only initPlayWordBg changes it, and both listeners check
     * it before scheduling another tick.
     */
    private boolean isPlay;
    /**
     * The one pending tick. It is cancelled before a new one is scheduled, so at most one replay
     * waits at a time.
     */
    private WordPlayTask wordPlayTask;

    // 重复朗读计数用完后切到下一个单词，否则再读一遍当前单词
    class WordPlayTask extends TimerTask{
        @Override
        public void run() {
            // A count of 1 means the replays for this word are used up. Example with a stored
            // setting of 2: speakNum starts at 3, ticks replay at 3 and 2, and the third tick
            // advances and resets to 3.
            if(speakNum == 1){
                // run executes on the Timer's background thread, so the work is posted to the
                // handler, which runs it on the thread that built the activity.
                handler.sendEmptyMessage(0);
                speakNum = oldSpeakNum;
            }else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Built during field initialisation on the UI thread, so messages run there. 0 advances to the
     * next word; 1 replays the current word and uses up one count.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    sendOverAllNextWordBroadcast();
                    break;
                case 1:
                    sendOverAllPlayWordBroadcast();
                    speakNum--;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // pages are made again below from the intent: restored ones would lack what getInstance sets
        setContentView(R.layout.activity_over_all);
        registerMyReceiver();
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        // Both DAOs come from the single session held by the application object.
        wordUtilDao = MusicApplication.instance.getDaoSession().getWordUtilDao();
        newWordDao = MusicApplication.instance.getDaoSession().getNewWordDao();
        getIntent().getIntExtra("type", 0);
        path = getIntent().getStringExtra("path");
        mId = getIntent().getStringExtra("mId");
        // Settings are loaded before the data and the adapter, so the first listener callbacks
        // already see the configured counts and intervals.
        initWordSetData();
        initView();
        initData();
        title.setText("综合训练");

        // 初始化合成对象
        speechSynthesizer = SpeechSynthesizer.createSynthesizer(
                getApplicationContext(), speechSynthesizerInitListener);
        // 初始化语音评测对象
        mIse = SpeechEvaluator.createEvaluator(getApplicationContext(), null);
        // 设置评分参数
        IflytekUtils.setSpeechEvaluatorParams(mIse);

        // Each page holds up to five words; pages are cut from the lists built in initData.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                List<WordUtil> wordUtils2 ;
                List<List<String>> wordChips2 ;
                List<List<String>> copyWordChips2 ;
                List<List<List<String>>> wordOptionLists3;
                // Last-page case, clamped to the list size. Example: 12 words gives 3 pages, and
                // position 2 checks 15 >= 12 and takes indices 10 to 12, while position 1 checks
                // 10 >= 12 and takes 5 to 10.
                if((position + 1) * 5 >= OverAllActivity.this.wordUtils.size()){
                    wordUtils2 = OverAllActivity.this.wordUtils.subList(position * 5, OverAllActivity.this.wordUtils.size());
                    wordChips2 = OverAllActivity.this.wordChips.subList(position * 5, OverAllActivity.this.wordChips.size());
                    copyWordChips2 = OverAllActivity.this.copyWordChips.subList(position * 5, OverAllActivity.this.wordChips.size());
                    wordOptionLists3 = OverAllActivity.this.wordOptionLists2.subList(position * 5, OverAllActivity.this.wordChips.size());
                }else {
                    wordUtils2 = OverAllActivity.this.wordUtils.subList(position * 5, (position + 1) * 5);
                    wordChips2 = OverAllActivity.this.wordChips.subList(position * 5, (position + 1) * 5);
                    copyWordChips2 = OverAllActivity.this.copyWordChips.subList(position * 5, (position + 1) * 5);
                    wordOptionLists3 = OverAllActivity.this.wordOptionLists2.subList(position * 5, (position+1) * 5);
                }
                // Every page shares the same synthesizer, evaluator and listeners, so completion
                // and scoring callbacks from any page arrive in this activity.
                return OverAllFragment.getInstance(position,speechSynthesizer,mTtsListener, mIse, mEvaluatorListener,wordUtilDao, wordUtils2,
                            wordChips2, copyWordChips2, wordOptionLists3, null);
            }

            @Override
            public int getCount() {
                return pageNum;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Later broadcasts then target the page the user is looking at.
                pagerPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Closing the screen leads to onDestroy, which stops playback and unregisters the receiver.
     */
    public void OnBack(View view){
        finish();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.base_title);
        viewPager = (ViewPager) findViewById(R.id.over_all_view_pager);
        overAllSet = (ImageView) findViewById(R.id.over_all_set);
        playWord = (ImageView) findViewById(R.id.over_all_play_word);
        overAllPrompt = (RelativeLayout) findViewById(R.id.over_all_prompt);
        overAllSure = (RelativeLayout) findViewById(R.id.over_all_sure);
        overAllSet.setOnClickListener(this);
        playWord.setOnClickListener(this);
        overAllPrompt.setOnClickListener(this);
        overAllSure.setOnClickListener(this);
    }

    private void initData() {
        // The result may be null; the page count below handles that.
        wordUtils = LrcParser.getWordUtils(path, mId);
        wordChips = new ArrayList<>();
        copyWordChips = new ArrayList<>();
        wordOptionLists2 = new ArrayList<>();
        Utils.initData(wordUtils, wordChips, copyWordChips, wordOptionLists2);
        // 每页显示5个单词
        if (wordUtils != null) {
            // Ceiling division: 12 words gives 12 / 5 + 1 = 3 pages, 10 words gives exactly 2.
            pageNum = wordUtils.size() % 5 == 0 ?
                    wordUtils.size() / 5 : wordUtils.size() / 5 + 1;
        } else {
            pageNum = 0;
        }
    }

    /**
     * Reuses one Toast, so a quick new message replaces the text shown instead of queueing another
     * toast.
     */
    private void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }

    /**
     * 合成回调监听。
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
        public void onCompleted(SpeechError error) {
            if (error == null) {
                // Reschedules only when automatic reading is on and playback was not stopped. A
                // synthesis that finishes after a stop therefore does not start the cycle again.
                if(speakIsOpen && isPlay){
                    // Recreated here because initTimer cancels and discards the old one, and a
                    // cancelled java.util.Timer cannot schedule again.
                    if(timer == null){
                        timer = new Timer();
                    }
                    if(wordPlayTask != null){
                        wordPlayTask.cancel();
                    }
                    wordPlayTask = new WordPlayTask();
                    timer.schedule(wordPlayTask, speakInterval * 1000);
                }

            } else if (error != null) {
                showTip(error.getPlainDescription(true));
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    // 评测监听接口
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            Log.d("Service", "evaluator result :" + result.getResultString());
            // Only the final result chunk is parsed and scored; earlier chunks are just logged.
            if (isLast) {
                StringBuilder sb = new StringBuilder();
                sb.append(result.getResultString());
                // 自带xml解析类
                XmlResultParser resultParser = new XmlResultParser();
                Result result2 = resultParser.parse(result.getResultString());
                int evaluation = 0;
                // A rejected attempt, or one with any of these three except_info codes, scores 49.
                // That is below evaluateJump for any non-negative skip setting, so it never counts
                // as passed.
                if (result2.is_rejected || result2.except_info.equals("28673") || result2.except_info.equals("28680") || result2.except_info.equals("28690")) {
                    evaluation = 49;
                } else {
                    // Scales the parsed total score; for example 3.4 gives 68.
                    evaluation = Math.round(result2.total_score * 20);

                }
                showTip(evaluation + "分");
                if(evaluateIsOpen && isPlay){
                    // A passing score sets the count to 1, so the next tick advances instead of
                    // replaying. Example: with evaluateJump 60, a score of 68 moves on.
                    if(evaluation >= evaluateJump){
                        speakNum = 1;
                    }
                    if(timer == null){
                        timer = new Timer();
                    }
                    if(wordPlayTask != null){
                        wordPlayTask.cancel();
                    }
                    wordPlayTask = new WordPlayTask();
                    // The evaluation path waits speakInterval seconds, the same as the reading
                    // path.
                    timer.schedule(wordPlayTask, speakInterval * 1000);

                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Only logs and shows a message; playback state is unchanged, so no new tick is
            // scheduled.
            Log.d("Service", "evaluator error" + error.toString());
            Toast.makeText(getApplicationContext(), "没有网络或者评测已超过500次", Toast.LENGTH_LONG).show();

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

    private InitListener speechSynthesizerInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d("ReciteWord", "InitListener init() code = " + code);
            // A nonzero code means the synthesizer failed to start, and its parameters are set
            // only on success.
            if (code != 0) {
                showTip("初始化失败,错误码：" + code);
            } else {
                // 初始化成功，设置合成参数
                IflytekUtils.setSpeechSynthesizerParam(speechSynthesizer);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if(v == overAllSet){
            if(wordSetDialog == null){
                // Created on first use and kept for later clicks.
                wordSetDialog = new WordSetDialog(this, -1);
            }
            wordSetDialog.show();
            wordSetDialog.initData();
        }else if(v == playWord){
            // While playing, the button stops playback. Otherwise it asks the current page to
            // play, and isPlay becomes true only when a fragment answers with
            // OVER_ALL_PLAY_WORD_POSITION.
            if(isPlay){
                initPlayWordBg(isPlay);
            }else {
                sendOverAllPlayWordBroadcast();
            }
        }else if(v == overAllPrompt){
            sendShowPromptBroadcast();
        }else if(v == overAllSure){
            sendShowSureBroadcast();
        }
    }

    /**
     * Does nothing unless the flag is set and a timer exists. It cancels the pending task and the
     * timer, purges it, and drops the reference so the listeners build a fresh one.
     */
    private void initTimer(boolean isInitTimer){
        if(isInitTimer && timer != null){
            if(wordPlayTask != null){
                wordPlayTask.cancel();
            }
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Registered once in onCreate and paired with unregisterMyReceiver in onDestroy.
     */
    private void registerMyReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalriren.cet6.views.WordSetDialog.WORD_SET");
        intentFilter.addAction("com.jalriren.cet6.fragments.OverAllFragment.OVER_ALL_PLAY_WORD_POSITION");
        intentFilter.addAction("com.jalriren.cet6.fragments.OverAllFragment.OVER_ALL_PLAY_STOP");
        intentFilter.addAction("com.jalriren.cet6.fragments.OverAllFragment.OVER_ALL_SHOW_PROMPT_BG");
        registerReceiver(myReceiver, intentFilter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.views.WordSetDialog.WORD_SET")){
                initWordSetData();
            }else if(intent.getAction().equals("com.jalriren.cet6.fragments.OverAllFragment.OVER_ALL_PLAY_WORD_POSITION")){
                // groupPosition picks the mode: 0 and 1 are the reading and evaluation modes, and
                // 2 stops playback and shows the prompt and confirm buttons.
                int groupPosition = intent.getIntExtra("groupPosition", 0);
                intent.getIntExtra("childPosition", 0);
                if(groupPosition == 0 && speakIsOpen){
                    // Called with isPlay false, this switches into the playing state.
                    if(!isPlay){
                        initPlayWordBg(isPlay);
                    }
                    initPromptOrSureBg(true);
                }else if(groupPosition == 1 && evaluateIsOpen){
                    if(!isPlay){
                        initPlayWordBg(isPlay);
                    }
                    initPromptOrSureBg(true);
                }else if(groupPosition == 2){
                    initPlayWordBg(true);
                    initPromptOrSureBg(false);
                }else {
                    initPromptOrSureBg(true);
                }

            }else if(intent.getAction().equals("com.jalriren.cet6.fragments.OverAllFragment.OVER_ALL_PLAY_STOP")){
                initPlayWordBg(true);
            }else if(intent.getAction().equals("com.jalriren.cet6.fragments.OverAllFragment.OVER_ALL_SHOW_PROMPT_BG")){
                initPromptOrSureBg(false);
            }
        }
    };

    // 停止时取消定时播放并显示播放图标，否则显示停止图标
    private void initPlayWordBg(boolean isStop){
        if(isStop){
            isPlay = false;
            // Cancelling the timer here means no tick already waiting can replay a word after a
            // stop.
            initTimer(true);
            playWord.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ting));
        }else {
            isPlay = true;
            playWord.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.word_stop));
        }
    }

    private void initPromptOrSureBg(boolean isGone){
        if(isGone){
            overAllPrompt.setVisibility(View.GONE);
            overAllSure.setVisibility(View.GONE);
        }else {
            overAllPrompt.setVisibility(View.VISIBLE);
            overAllSure.setVisibility(View.VISIBLE);
        }
    }

    private void unregisterMyReceiver(){
        unregisterReceiver(myReceiver);
    }

    /**
     * Asks for the word on the current page to be spoken; the timer's replays come through here as
     * well.
     */
    private void sendOverAllPlayWordBroadcast(){
        Intent intent = new Intent();
        intent.putExtra("position",pagerPosition);
        intent.setAction(OVER_ALL_PLAY_WORD);
        sendBroadcast(intent);
    }

    private void sendShowPromptBroadcast(){
        Intent intent = new Intent();
        intent.putExtra("position",pagerPosition);
        intent.setAction(OVER_ALL_SHOW_PROMPT);
        sendBroadcast(intent);
    }

    private void sendShowSureBroadcast(){
        Intent intent = new Intent();
        intent.putExtra("position",pagerPosition);
        intent.setAction(OVER_ALL_SHOW_SURE);
        sendBroadcast(intent);
    }

    /**
     * Sent when a word's replay count runs out or an evaluation passes.
     */
    private void sendOverAllNextWordBroadcast(){
        Intent intent = new Intent();
        intent.putExtra("position",pagerPosition);
        intent.setAction(OVER_ALL_PLAY_NEXT_WORD);
        sendBroadcast(intent);
    }

    private void initWordSetData(){
        // Runs at startup and again on each WORD_SET broadcast, so changing settings also resets
        // speakNum for the word in progress.
        speakIsOpen = Utils.getAutomaticReading(getApplicationContext());
        speakNum = Utils.getSpeakNum(getApplicationContext());
        // Counts and intervals are stored one lower than used. A stored count of 2 gives three
        // plays in all, and a stored interval of 2 gives a 3-second wait.
        ++speakNum;
        oldSpeakNum = speakNum;
        speakInterval = Utils.getSpeakInterval(getApplicationContext());
        ++speakInterval;
        evaluateIsOpen = Utils.getAutomaticEvaluation(getApplicationContext());
        evaluateNum = Utils.getEvaluationNum(getApplicationContext());
        ++evaluateNum;
        oldEvaluateNum = evaluateNum;
        evaluateInterval = Utils.getEvaluationInterval(getApplicationContext());
        ++evaluateInterval;
        evaluateJump = Utils.getEvaluationSkip(getApplicationContext());
        // Example: a stored skip of 1 gives 1 * 10 + 50 = 60; a skip of 0 gives 50.
        evaluateJump = evaluateJump * 10 + 50;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was registered in onCreate and is unregistered here so it doesn't outlive
        // the activity. Any pending Timer is cancelled.
        unregisterMyReceiver();
        // Clearing isPlay makes any synthesis or evaluation callback still in flight skip
        // scheduling.
        isPlay = false;
        initTimer(true);
        // Drops ticks already posted, so no play or next-word broadcast goes out after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
