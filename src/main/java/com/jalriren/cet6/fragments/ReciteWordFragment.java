/*
 * Pages through a word list five words per page and runs an automatic study loop, either reading
 * each word aloud (wordType 0) or scoring its pronunciation (wordType 1). Each page is a
 * WordFragment that receives the shared speech objects and listeners. When playback finishes or a
 * final evaluation result arrives, a WordPlayTask is scheduled on a Timer. The task posts to a
 * main-thread Handler, which either replays the current word or advances to the next one, turning
 * the page after the fifth slot. speakNum counts down the plays left for a word and is reset from
 * oldSpeakNum. Settings come from Utils and are reread when the settings broadcast arrives.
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
import android.widget.Toast;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.ErrorWordAllActivity;
import com.jalriren.cet6.adapter.SentenceActivityAdapter;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.dao.WordUtilDao;
import com.jalriren.cet6.utils.IflytekUtils;
import com.jalriren.cet6.utils.ReciteWordUtil;
import com.jalriren.cet6.utils.SyntheticAudio;
import com.jalriren.cet6.utils.SyntheticAudioListener;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;
import com.jalriren.cet6.utils.result.Result;
import com.jalriren.cet6.utils.result.xml.XmlResultParser;
import com.jalriren.cet6.views.WordSetDialog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReciteWordFragment extends Fragment implements View.OnClickListener {

    /**
     * Mode selector: 0 takes the read-aloud branches and 1 the evaluation branches throughout.
     */
    private int wordType;
    private ReciteWordUtil reciteWordUtil;
    private NewWordDao newWordDao;
    private WordUtilDao wordUtilDao;

    private String mId;

    private ViewPager readerViewPager;
    private ImageView shadowView;
    private SentenceActivityAdapter newOverAllActivityAdapter;
    private FragmentPagerAdapter adapter;
    private List<WordUtil> wordUtils;
    /**
     * Page count copied from reciteWordUtil at creation; the pager's getCount returns it, and the
     * Handler will not turn past it.
     */
    private int pageNum;
    /**
     * Current page index, updated in onPageSelected; pagerPosition * 5 + playPosition gives a
     * word's absolute index in wordUtils.
     */
    private int pagerPosition;

    private ImageView wordSet, mainPlayWord, addNewWord;
    private SpeechEvaluator mIse;


    /**
     * Action strings for the broadcasts built by the send methods below.
     */
    public static final String WORD_TYPE = "com.jalriren.cet6.fragments.ReciteWordFragment.WORD_TYPE";
    public static final String MAIN_PLAY_WORD = "com.jalriren.cet6.fragments.ReciteWordFragment.MAIN_PLAY_WORD";
    public static final String MAIN_PLAY_NEXT_WORD = "com.jalriren.cet6.fragments.ReciteWordFragment.MAIN_PLAY_NEXT_WORD";
    public static final String ADD_NEW_WORD = "com.jalriren.cet6.fragments.ReciteWordFragment.ADD_NEW_WORD";
    /**
     * True while the automatic loop runs; the completion and result callbacks schedule the next
     * step only when it is set.
     */
    private boolean isPlay;
    private WordSetDialog wordSetDialog;
    /**
     * Created lazily by the callbacks and discarded by initTimer(true), because a cancelled
     * java.util.Timer rejects new schedule calls with IllegalStateException.
     */
    private Timer timer;

    /**
     * Dependencies are assigned straight to fields, not passed in arguments. A fragment built any
     * other way keeps reciteWordUtil null, and onCreateView then skips all setup. reciteWordUtil
     * must be non-null here because getPageNum is called on it.
     */
    public static ReciteWordFragment getInstance(int wordType, WordUtilDao wordUtilDao, NewWordDao newWordDao, ReciteWordUtil reciteWordUtil, List<WordUtil> wordUtils, String mId) {
        ReciteWordFragment fragment = new ReciteWordFragment();
        fragment.wordType = wordType;
        fragment.wordUtilDao = wordUtilDao;
        fragment.newWordDao = newWordDao;
        fragment.reciteWordUtil = reciteWordUtil;
        fragment.wordUtils = wordUtils;
        fragment.pageNum = reciteWordUtil.getPageNum();
        fragment.mId = mId;
        return fragment;
    }


    private boolean speakIsOpen = true;
    /**
     * speakNum is the number of plays left for the current word. The defaults of 3 plays and 1
     * second apply only until initWordSetData reads the stored settings.
     */
    private int speakNum = 3, oldSpeakNum, speakInterval = 1;
    private boolean evaluateIsOpen = true;
    /**
     * Minimum score at which evaluation skips ahead to the next word.
     */
    private int evaluateJump = 60;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recite_word_fragment, null);
        // All setup, including receiver registration, depends on this guard; onDestroy unregisters
        // under the same condition so the two calls stay paired.
        if (reciteWordUtil != null) {
            registerMyReceiver();
            initView(view);
            initData();
            initWordSetData();
            // A single Toast is reused by showTip, so each new tip replaces the text of the last
            // one instead of queuing another toast.
            mToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
            // Synthesizer parameters are applied only later, in speechSynthesizerInitListener,
            // once initialization reports code 0.
            speechSynthesizer = SpeechSynthesizer.createSynthesizer(getContext(), speechSynthesizerInitListener);
            syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
            mIse = SpeechEvaluator.createEvaluator(getContext(), null);
            IflytekUtils.setSpeechEvaluatorParams(mIse);
        }

        return view;
    }

    private void initView(View view) {
        shadowView = (ImageView) view.findViewById(R.id.shadowView);
        readerViewPager = (ViewPager) view.findViewById(R.id.readerViewPager);

        mainPlayWord = (ImageView) view.findViewById(R.id.main_play_word);
        wordSet = (ImageView) view.findViewById(R.id.word_set);
        addNewWord = (ImageView) view.findViewById(R.id.add_new_word);
        ListView listView = (ListView) view.findViewById(R.id.recite_word_fragment_list_view);

        wordSet.setOnClickListener(this);
        mainPlayWord.setOnClickListener(this);
        addNewWord.setOnClickListener(this);
        readerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Places the shadow at the pager width minus the scrolled pixels; for example, a
                // width of 1080 with 270 px scrolled puts it at 810.
                shadowView.setTranslationX((readerViewPager.getWidth() - positionOffsetPixels));
            }

            @Override
            public void onPageSelected(int position) {
                // Writes the page into reciteWordUtil and the list highlight, so the list and the
                // pager stay in step however the page changes.
                pagerPosition = position;
                reciteWordUtil.setPageSelect(position);
                newOverAllActivityAdapter.setSelectPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The list adapter is built from the page count, and clicking a row jumps the pager to the
        // page with the same index.
        listView.setAdapter(newOverAllActivityAdapter = new SentenceActivityAdapter(reciteWordUtil.getPageNum(), getContext()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                newOverAllActivityAdapter.setSelectPosition(position);
                reciteWordUtil.setPageSelect(position);
                readerViewPager.setCurrentItem(position);
            }
        });
        // Restores the highlight from the saved selection.
        newOverAllActivityAdapter.setSelectPosition(reciteWordUtil.getPageSelect());
    }


    private void initData() {
        // Also reached on DELETE_WORD, where a new adapter replaces the old one so the pages are
        // rebuilt.
        if (adapter != null) {
            adapter = null;
        }
        readerViewPager.setAdapter(adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every page gets the same evaluator, synthesizer, audio helper and this
                // fragment's listeners, so completions from any page come back to the callbacks
                // below.
                return WordFragment.getInstance(position, wordType, mIse, mEvaluatorListener,
                        wordUtilDao, reciteWordUtil.getSelectPosition(), syntheticAudio, syntheticAudioListener,
                        speechSynthesizer, mTtsListener);
            }

            @Override
            public int getCount() {
                return pageNum;
            }

            @Override
            public int getItemPosition(Object object) {
                //返回值POSITION_NONE 表示数据有更新
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super.instantiateItem may hand back an existing fragment from the child
                // FragmentManager without calling getItem, so the word slice is set here on every
                // call.
                WordFragment wordFragment = (WordFragment) super.instantiateItem(container, position);

                // 每页显示5个单词
                List<WordUtil> sub;
                // Example with 12 words: page 1 gives 10 < 12 and takes subList(5, 10); page 2
                // gives 15 >= 12 and takes subList(10, 12). position * 5 must not exceed the list
                // size, or subList throws IndexOutOfBoundsException.
                if ((position + 1) * 5 >= wordUtils.size()) {
                    sub = wordUtils.subList(position * 5, wordUtils.size());
                } else {
                    sub = wordUtils.subList(position * 5, (position + 1) * 5);
                }
                wordFragment.setData(sub);
                return wordFragment;
            }
        });
        // Reopens the page saved in reciteWordUtil.
        readerViewPager.setCurrentItem(reciteWordUtil.getPageSelect());
    }

    private void initWordSetData() {
        // Read-aloud mode keeps a fixed 1-second interval and leaves evaluateJump unchanged.
        if (wordType == 0) {
            speakIsOpen = Utils.getAutomaticReading(getContext());
            // One is added to the stored count. For example, a stored 2 gives speakNum 3: the
            // first play, a replay that drops it to 2, another that drops it to 1, and then the
            // task advances. That makes three plays per word.
            speakNum = Utils.getSpeakNum(getContext()) + 1;
            oldSpeakNum = speakNum;
            speakInterval = 1;
            // When the feature is off, a running timer is torn down; when it is on, nothing is
            // cancelled here.
            initTimer(!speakIsOpen);
        } else if (wordType == 1) {
            evaluateIsOpen = Utils.getAutomaticEvaluation(getContext());
            oldSpeakNum = speakNum = Utils.getEvaluationNum(getContext()) + 1;
            // The stored interval plus one second; for example, a stored 0 waits 1 s between
            // plays.
            speakInterval = Utils.getEvaluationInterval(getContext()) + 1;
            // For example, a stored skip value of 1 gives a threshold of 60.
            evaluateJump = Utils.getEvaluationSkip(getContext()) * 10 + 50;
            initTimer(!evaluateIsOpen);
        }
        // Refreshes the auto-mode icon after every settings reload.
        initSetBg();
    }

    private void initSetBg() {
        if (wordType == 0) {
            if (speakIsOpen) {
                wordSet.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.aut_open));
            } else {
                wordSet.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.aut_close));
            }
        } else {
            if (evaluateIsOpen) {
                wordSet.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.aut_open));
            } else {
                wordSet.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.aut_close));
            }
        }
    }

    /**
     * Acts only when the argument is true and a timer exists. It cancels the pending task first,
     * then the timer, purges cancelled tasks and drops the reference so the next callback creates
     * a fresh Timer.
     */
    private void initTimer(boolean isInitTimer) {
        if (isInitTimer && timer != null) {
            if (wordPlayTask != null) {
                wordPlayTask.cancel();
            }
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Toggles the loop. Stopping cancels the timer; starting broadcasts a play request for the
        // current page. The icon changes only when the current mode's automatic feature is on.
        if (view == mainPlayWord) {
            if (isPlay) {
                isPlay = false;
                initTimer(true);
                if ((wordType == 0 && speakIsOpen) || (wordType == 1 && evaluateIsOpen))
                    mainPlayWord.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ting));
            } else {
                isPlay = true;
                sendMainPlayWordBroadcast();
                if ((wordType == 0 && speakIsOpen) || (wordType == 1 && evaluateIsOpen))
                    mainPlayWord.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_stop));
            }
        } else if (view == addNewWord) {
            // Opens ErrorWordAllActivity with mId and type 1.
            Intent intent = new Intent(getContext(), ErrorWordAllActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if (view == wordSet) {
            if (wordType == 0) {
                // Stores the inverted switch, then initWordSetData reads it back, so the check
                // below sees the new value. The dialog opens only when the feature was just turned
                // on; it is created once and keeps the type it was first given.
                Utils.setAutomaticReading(getContext(), !speakIsOpen);
                initWordSetData();
                if (speakIsOpen) {
                    if (wordSetDialog == null) {
                        wordSetDialog = new WordSetDialog(getActivity(), 0);
                    }
                    wordSetDialog.show();
                    wordSetDialog.initData();
                }
            } else {
                Utils.setAutomaticEvaluation(getContext(), !evaluateIsOpen);
                initWordSetData();
                if (evaluateIsOpen) {
                    if (wordSetDialog == null) {
                        wordSetDialog = new WordSetDialog(getActivity(), 1);
                    }
                    wordSetDialog.show();
                    wordSetDialog.initData();
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 advances the loop. The page turns only from slot 4 when another word
                // exists. For example, with 12 words on page 0, 0 * 5 + 4 + 1 = 5 < 12, so page 1
                // opens and isFlip is true. If that page is not below pageNum, nothing is
                // broadcast and the loop stalls.
                case 0:
                    boolean isFlip = false;
                    if (playPosition == 4 && pagerPosition * 5 + playPosition + 1 < wordUtils.size()) {
                        int newPagerPosition = pagerPosition + 1;
                        Log.d("newPagerPosition", newPagerPosition + "--");
                        if (newPagerPosition < pageNum) {
                            readerViewPager.setCurrentItem(newPagerPosition);
                            isFlip = true;
                            sendMainPlayNextWordBroadcast(isFlip);
                        }
                        break;
                    }
                    sendMainPlayNextWordBroadcast(isFlip);
                    break;
                case 1:
                    // Message 1 replays the same word and uses up one of its remaining plays.
                    sendMainPlayWordBroadcast();
                    speakNum--;
                    break;
            }
        }
    };

    /**
     * Runs on the Timer thread. When speakNum has reached 1 it requests an advance and restores
     * the count for the next word; otherwise it requests a replay.
     */
    class WordPlayTask extends TimerTask {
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

    //语音合成初始化完成后回调
    private InitListener speechSynthesizerInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d("ReciteWord", "InitListener init() code = " + code);
            if (code != 0) {
                showTip("初始化失败,错误码：" + code);
            } else {
                IflytekUtils.setSpeechSynthesizerParam(speechSynthesizer);
            }
        }
    };

    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            // Continues only if read-aloud is on, the finished word belongs to this fragment's
            // mode (playWordType from the last broadcast), and the loop is running. Any pending
            // task is cancelled, so at most one task waits at a time.
            if (speakIsOpen && wordType == playWordType && isPlay) {
                if (timer == null) {
                    timer = new Timer();
                }
                if (wordPlayTask != null) {
                    wordPlayTask.cancel();
                }
                wordPlayTask = new WordPlayTask();
                // The delay is speakInterval seconds, which is always 1 in read-aloud mode.
                timer.schedule(wordPlayTask, speakInterval * 1000);
            }
        }

        @Override
        public void onError(String errMsg) {
            showTip(errMsg);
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
        public void onCompleted(SpeechError error) {
            if (error == null) {
                showTip("播放完成");
            } else if (error != null) {
                showTip(error.getPlainDescription(true));
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            Log.d("Service", "evaluator result :" + result.getResultString());
            // Intermediate results are only logged; the final result is parsed and scored.
            if (isLast) {
                StringBuilder sb = new StringBuilder();
                sb.append(result.getResultString());
                XmlResultParser resultParser = new XmlResultParser();
                Result result1 = resultParser.parse(result.getResultString());
                // Rejected results, and those with one of the three listed except_info codes, show
                // the fixed 49. Otherwise total_score is multiplied by 20 and rounded; for
                // example, 3.4 gives 68.
                int score = 49;
                if (result1.is_rejected || result1.except_info.equals("28673") || result1.except_info.equals("28680") || result1.except_info.equals("28690")) {
                    Toast.makeText(getContext(), score + "分", Toast.LENGTH_SHORT).show();
                } else {
                    score = Math.round(result1.total_score * 20);
                    Toast.makeText(getContext(), score + "分", Toast.LENGTH_SHORT).show();
                }

                // A score at or above evaluateJump sets speakNum to 1 so the next task advances;
                // for example, 68 against 60 advances. If the last attempt (speakNum already 1)
                // stays below the threshold, that word is saved through newWordDao before moving
                // on.
                if (evaluateIsOpen && wordType == playWordType && isPlay) {
                    if (score >= evaluateJump) {
                        speakNum = 1;
                    } else if (speakNum == 1) {
                        newWordDao.insertOrReplace(wordUtils.get(pagerPosition * 5 + playPosition));
                    }
                    if (timer == null) {
                        timer = new Timer();
                    }

                    if (wordPlayTask != null) {
                        wordPlayTask.cancel();
                    }
                    wordPlayTask = new WordPlayTask();
                    timer.schedule(wordPlayTask, speakInterval * 1000);
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            Log.d("Service", "evaluator error" + error.toString());
            // Every evaluator error shows the same fixed message and schedules nothing, so the
            // loop waits until it is restarted.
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


    private void showTip(String str) {
        mToast.setText(str);
        mToast.show();
    }

    /**
     * Carries only the page and mode, not a word; MAIN_PLAY_WORD is sent both on start and on each
     * replay.
     */
    private void sendMainPlayWordBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("word_type", wordType);
        intent.setAction(MAIN_PLAY_WORD);
        getContext().sendBroadcast(intent);
    }

    /**
     * isFlip tells receivers whether the pager has just turned to the next page.
     */
    private void sendMainPlayNextWordBroadcast(boolean isFlip) {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("word_type", wordType);
        intent.putExtra("isFlip", isFlip);
        intent.setAction(MAIN_PLAY_NEXT_WORD);
        getContext().sendBroadcast(intent);
    }

    private void sendAddNewWordBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("word_type", wordType);
        intent.setAction(ADD_NEW_WORD);
        getContext().sendBroadcast(intent);
    }

    private void sendWordTypeBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("word_type", wordType);
        intent.setAction(WORD_TYPE);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }


    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("DELETE_WORD")) {
                // Rebuilds the adapter so pages reslice the list after a deletion.
                initData();
                adapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("PLAY_WORD_POSITION")) {
                // Records the mode and slot of the word now playing, which the Handler and the
                // callbacks read. If automatic mode is on and the loop is idle, it marks the loop
                // as playing and shows the stop icon.
                playWordType = intent.getIntExtra("wordType", 0);
                playPosition = intent.getIntExtra("position", 0);
                if (((wordType == 0 && speakIsOpen) || (wordType == 1 && evaluateIsOpen)) && !isPlay) {
                    isPlay = true;
                    mainPlayWord.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_stop));
                }
            } else if (intent.getAction().equals("ITEM_PLAY_WORD_POSITION")) {
                // Playing a single item of this mode discards the loop's timer and resets speakNum
                // to 3; isPlay and the icon are left as they are.
                playWordType = intent.getIntExtra("wordType", 0);
                if (playWordType == wordType) {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                        speakNum = 3;
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.views.WordSetDialog.WORD_SET")) {
                // The settings dialog has changed values, so they are reread and the icon is
                // refreshed.
                initWordSetData();
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.ReciteWordsActivity.STOP_PLAY_WORD")) {
                // An external stop does the same as pressing the play button while the loop is
                // running.
                isPlay = false;
                initTimer(true);
                if ((wordType == 0 && speakIsOpen) || (wordType == 1 && evaluateIsOpen))
                    mainPlayWord.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ting));
            }
        }
    };

    /**
     * Both are set only by the PLAY_WORD_POSITION and ITEM_PLAY_WORD_POSITION broadcasts, and both
     * default to 0.
     */
    private int playWordType, playPosition;

    /**
     * Registers with the context, not the fragment, so it stays active until onDestroy unregisters
     * it.
     */
    private void registerMyReceiver() {
        //创建IntentFilter
        IntentFilter filter = new IntentFilter();
        //指定BroadcastReceiver监听的Action
        filter.addAction("DELETE_WORD");
        filter.addAction("PLAY_WORD_POSITION");
        filter.addAction("ITEM_PLAY_WORD_POSITION");
        filter.addAction("com.jalriren.cet6.views.WordSetDialog.WORD_SET");
        filter.addAction("com.jalriren.cet6.NewActivity.ReciteWordsActivity.STOP_PLAY_WORD");
        //注册BroadcastReceiver
        getContext().registerReceiver(myReceiver, filter);
    }

    private void unregisterMyReceiver() {
        //注销BroadcastReceiver
        getContext().unregisterReceiver(myReceiver);
    }

    private WordPlayTask wordPlayTask;
    private Toast mToast;
    private SpeechSynthesizer speechSynthesizer;
    private SyntheticAudio syntheticAudio;

    @Override
    public void onDestroy() {
        // Stops synthesized audio, unregisters the receiver only if onCreateView registered it,
        // and tears down any running timer.
        super.onDestroy();
        if (syntheticAudio != null) {
            syntheticAudio.stopSpeaking();
        }
        if (reciteWordUtil != null) {
            unregisterMyReceiver();
        }
        initTimer(true);
    }
}
