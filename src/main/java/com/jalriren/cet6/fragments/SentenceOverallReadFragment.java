/*
 * Shows one parent page of sentence practice: a ViewPager with a child page per sentence, and a
 * list that mirrors the current page and marks each sentence right or wrong. It reacts to
 * broadcasts from the activity and from child pages. Play toggles a MediaPlayer over the current
 * sentence's time range, and a 100 ms handler tick pauses it at the end bound. Its own PLAY, STOP,
 * RESULT and REDO broadcasts carry the child position, parent position and type so listeners can
 * match them. A speech engine made in onCreateView is handed to every child page, and its results
 * are forwarded as RESULT broadcasts. Fetched rates are copied onto matching sentences before a
 * rate broadcast goes out.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.xs.BaseSingEngine;
import com.xs.SingEngine;
import com.xs.impl.OnEndCallback;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.SentenceActivityAdapter;
import com.jalriren.cet6.https.GetRatesHttps;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.utils.InterfaceUtil;
import com.jalriren.cet6.utils.Rate;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.SentenceOverallRead;
import com.jalriren.cet6.utils.SentenceOverallReadUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements OnRateListener so GetRatesHttps can report fetched rates through onSuccess, or a
 * message through onError.
 */
public class SentenceOverallReadFragment extends Fragment implements InterfaceUtil.OnRateListener {
    private static final String TAG = "ReadSSound";
    /**
     * Actions of the broadcasts this fragment sends. Each carries position, parentPagePosition and
     * type extras, so a receiver can tell which sentence of which parent page they refer to.
     */
    public static final String PLAY = "com.jalriren.cet6.fragments.SentenceOverallReadFragment.PLAY";
    public static final String STOP = "com.jalriren.cet6.fragments.SentenceOverallReadFragment.STOP";
    public static final String RESULT = "com.jalriren.cet6.fragments.SentenceOverallReadFragment.RESULT";
    public static final String REDO = "com.jalriren.cet6.fragments.SentenceOverallReadFragment.REDO";
    public static final String SURE = "com.jalriren.cet6.fragments.SentenceOverallReadFragment.SURE";
    private ViewPager viewPager;
    private int parentPagePosition;//父页面的position
    /**
     * Passed on to each child page and echoed in the rate broadcast after rates arrive.
     */
    private int fId;
    private int childPagePosition;//子页面position
    private MediaPlayer mediaPlayer;
    private String mId;
    private String musicTitle;
    /**
     * Every acting branch of the receiver checks this together with parentPagePosition. Only type
     * 0 submits a score when the user drags past the last page.
     */
    private int type;//考试类型
    private String pId;//卷子id
    private String qId;
    /**
     * Only passed along in the submit-score broadcast.
     */
    private int model;
    private String uId;
    /**
     * Created empty in onCreateView and given to the adapter, which is then given the util's own
     * answer sets by initAnswer.
     */
    private Set<Integer> trueAnswer;//答对的
    private Set<Integer> errorAnswer;//答错的
    /**
     * Millisecond bounds of the clip now playing. The handler pauses once playback passes endTime,
     * then sets both to -1.
     */
    private int startTime;
    private int endTime;
    /**
     * Only the first element is read: pId + qId + lIds[0] is the key for both the rate request and
     * the score submission, so the array must not be empty.
     */
    private String[] lIds;
    private int sType;
    private SentenceOverallReadUtil sentenceOverallReadUtil;
    private LrcBean newWordLrcBean;
    private LrcBean notesLrcBean;
    private SingEngine mEngine;
    private ListView listView;
    private SentenceActivityAdapter adapter;
    /**
     * isLastPage and isDragPage together detect a drag beyond the last page inside onPageScrolled.
     */
    private boolean isLastPage;
    private boolean isDragPage;
    private boolean isFirst;
    /**
     * One-shot guard so the submit broadcast fires once per drag-off; onResume sets it back to
     * true.
     */
    private boolean canJumpPage = true;
    private GetRatesHttps getRatesHttps;

    /**
     * Every parent-page instance with a registered receiver gets the same broadcasts. Branches
     * that act therefore first compare the extras with this instance's parentPagePosition and
     * type.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY")) {
                int position = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("checkType", 0);
                // Only the instance whose parentPagePosition and type equal the extras toggles
                // playback. For example, position 2 with checkType 1 reaches the instance built
                // with those values.
                if (parentPagePosition == position && checkType == type) {
                    // A playing clip is paused and STOP is announced. Otherwise the current child
                    // sentence is played from its start.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        sendStopBroadcast();
                    } else {
                        startMusic();
                    }
                } else {
                    // Non-matching instances drop any pending polling tick, which ends their
                    // end-bound check, and announce STOP for their current child page.
                    handler.removeMessages(1);
                    sendStopBroadcast();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SURE")) {
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.REDO")) {
                int position = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("type", 0);
                if (position == parentPagePosition && checkType == type) {
                    // Re-sent as this fragment's REDO so listeners also get the current child
                    // position.
                    sendRedoBroadcast();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.STOP")) {
                // Sent by every instance, without any position or type check.
                sendStopBroadcast();
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallReadChildFragment.START")) {
                int position = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("type", 0);
                int parentPosition = intent.getIntExtra("parentPagePosition", 0);
                if (position == childPagePosition && checkType == type && parentPosition == parentPagePosition) {
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallReadChildFragment")) {
                int position = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("word_type", 0);
                boolean score = intent.getBooleanExtra("wordScore", false);
                // The parent position defaults to this instance's own value. A sender that omits
                // it therefore matches every parent page with the same child position and type.
                int parentPosition = intent.getIntExtra("parentPagePosition", parentPagePosition);
                if (position == childPagePosition && checkType == type && parentPosition == parentPagePosition) {
                    // Marks the list row for that child as right or wrong according to the
                    // wordScore flag.
                    adapter.setTrueOrErrorAnswer(score, position);
                }
            }
        }
    };
    /**
     * Fields are set straight on the new instance. The MediaPlayer is kept by reference, so
     * pausing or seeking here acts on the caller's player.
     */
    public static SentenceOverallReadFragment getInstance(int fId, int parentPagePosition, MediaPlayer mediaPlayer, SentenceOverallReadUtil sentenceOverallReadUtil, String musicTitle, String mId, int type, String pId, String qId, String[] lIds, int sType, LrcBean newWordLrcBean, LrcBean notesLrcBean, int model, String uId) {
        SentenceOverallReadFragment sentenceOverallReadFragment = new SentenceOverallReadFragment();
        sentenceOverallReadFragment.fId = fId;
        sentenceOverallReadFragment.parentPagePosition = parentPagePosition;
        sentenceOverallReadFragment.mediaPlayer = mediaPlayer;
        sentenceOverallReadFragment.mId = mId;
        sentenceOverallReadFragment.type = type;
        sentenceOverallReadFragment.qId = qId;
        sentenceOverallReadFragment.pId = pId;
        sentenceOverallReadFragment.lIds = lIds;
        sentenceOverallReadFragment.uId = uId;
        sentenceOverallReadFragment.sType = sType;
        sentenceOverallReadFragment.sentenceOverallReadUtil = sentenceOverallReadUtil;
        sentenceOverallReadFragment.newWordLrcBean = newWordLrcBean;
        sentenceOverallReadFragment.notesLrcBean = notesLrcBean;
        sentenceOverallReadFragment.musicTitle = musicTitle;
        sentenceOverallReadFragment.model = model;
        return sentenceOverallReadFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sentence_overall_word_fragment, container, false);
        // Without util data the empty layout is returned: no receiver, engine, pager or rate
        // request. onDestroy makes the same check before unregistering.
        if (sentenceOverallReadUtil != null) {
            registerMyReceiver();
            trueAnswer = new HashSet<>();
            errorAnswer = new HashSet<>();
            initEngine();
            initView(view);
            // One child page per sentence. The pager position indexes straight into
            // getSentenceOverallReads().
            viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return SentenceOverallReadChildFragment.getInstance(fId, parentPagePosition, position, mId, sentenceOverallReadUtil.getSentenceOverallReads().get(position), musicTitle, type, pId, qId, lIds, sType, mEngine, newWordLrcBean, notesLrcBean, uId);
                }

                @Override
                public int getCount() {
                    return sentenceOverallReadUtil.getSentenceOverallReads().size();
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // childPagePosition follows the scroll, so startMusic and every outgoing
                    // broadcast use the page in view. The list highlight moves with it.
                    childPagePosition = position;
                    adapter.setSelectPosition(position);
                    // A zero pixel offset while dragging on the last page means the user is
                    // pulling past the end. For type 0 this pauses playback and submits once,
                    // keyed by pId + qId + lIds[0]; for example "p1", "q3" and "l7" give "p1q3l7".
                    if (isLastPage && isDragPage && positionOffsetPixels == 0) {
                        if (type == 0 && canJumpPage) {
                            canJumpPage = false;
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                            SendBroadcastUtil.sendSubmitScoreBroadcast(getContext(), mId, pId + qId + lIds[0], model,parentPagePosition);
                        }
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // The last-page flag is updated on selection; a single page, which fires no
                    // selection, is marked in onCreateView.
                    isLastPage = position == adapter.getCount() - 1;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so the settling and idle states
                    // both clear the flag.
                    isDragPage = state == 1;
                }
            });
            // The list has one row per sentence, matching the pager's count, so a row index and a
            // page index name the same sentence.
            adapter = new SentenceActivityAdapter(sentenceOverallReadUtil.getSentenceOverallReads().size(), getContext());
            listView.setAdapter(adapter);
            // The empty local sets are installed first and then replaced by the util's stored
            // answers, so the rows show earlier results.
            adapter.initAnswer(trueAnswer, errorAnswer);
            initAnswer();
            // A nonzero childPagePosition, kept on the instance, brings back that page and its
            // highlight when the view is rebuilt. At 0 the last-page flag is set from the sentence
            // count instead.
            if (childPagePosition == 0) {
                isFirst = false;
                isLastPage = sentenceOverallReadUtil.getSentenceOverallReads().size() == 1;
            } else {
                viewPager.setCurrentItem(childPagePosition);
                adapter.setSelectPosition(childPagePosition);
            }
            // Rates are requested once the view is built; the reply comes back through onSuccess
            // or onError.
            getRatesHttps = new GetRatesHttps();
            getRatesHttps.setOnRateListener(this);
            getRates();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the one-shot submit, so after returning to this fragment another drag past the
        // end can submit again.
        canJumpPage = true;
    }

    private void getRates() {
        // This local shadows the type field. It holds the rate key pId + qId + lIds[0], the same
        // key the submit broadcast uses.
        String type = pId + qId + lIds[0];
        if (getRatesHttps != null) {
            getRatesHttps.getRates(mId, type);
        }
    }

    private void initAnswer() {
        // The adapter shows the util's right and wrong sets, so marks persist in the shared util
        // across rebuilds of this view.
        adapter.initAnswer(sentenceOverallReadUtil.getTrueAnswer(), sentenceOverallReadUtil.getErrorAnswer());
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = view.findViewById(R.id.sentence_overall_word_fragment_list_view);
        // Tapping a row selects the same index in the pager, and the scroll that follows updates
        // childPagePosition.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                adapter.setSelectPosition(position);
                viewPager.setCurrentItem(position);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the receiver is only registered when onCreateView had data to show
        if (sentenceOverallReadUtil != null) {
            getContext().unregisterReceiver(myReceiver);
        }
        if (handler != null) {
            // Stops the 100 ms tick so it no longer touches the player after destroy.
            handler.removeMessages(1);
        }
        if (mEngine != null) {
            // The engine is released and nulled so it is not deleted twice.
            mEngine.delete();
            mEngine = null;
        }
    }

    //注册广播
    private void registerMyReceiver() {
        // The same six actions that myReceiver dispatches on.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY");
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SURE");
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.REDO");
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.STOP");
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallReadChildFragment.START");
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallReadChildFragment");
        getContext().registerReceiver(myReceiver, filter);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick of message 1 checks the player. Once the position passes endTime, the
            // player pauses, the bounds reset and no new tick is posted. If the player is not
            // playing, ticks keep coming every 100 ms. For example, with a range of 12000 to
            // 15500, the tick that reads 15600 pauses it.
            if (msg.what == 1 && mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    int currentTime = mediaPlayer.getCurrentPosition();
                    if (currentTime > endTime) {
                        mediaPlayer.pause();
                        startTime = -1;
                        endTime = -1;
                        return;
                    }
                }
                // Removing before posting keeps at most one pending tick, even when startMusic has
                // also posted message 1.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 100);
            }
        }
    };

    private void startMusic() {
        // Both bounds come from the sentence of the page currently shown.
        int newStartTime = sentenceOverallReadUtil.getSentenceOverallReads().get(childPagePosition).getStartTime();
        int newEndTime = sentenceOverallReadUtil.getSentenceOverallReads().get(childPagePosition).getEndTime();
        // An end of -1 means play to the end of the track, stopping 300 ms before the duration; a
        // 180000 ms track gives 179700.
        if (newEndTime == -1) {
            newEndTime = mediaPlayer.getDuration() - 300;
        }
        // A clip already playing is paused and its tick dropped before the new bounds are written,
        // so the old poll never pauses against the new range.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeMessages(1);
        }
        startTime = newStartTime;
        endTime = newEndTime;
        // Playback seeks to the sentence start and then starts; the polling tick starts
        // right after so the end bound is enforced from the first 100 ms.
        mediaPlayer.seekTo(startTime);
        mediaPlayer.start();
        handler.sendEmptyMessage(1);
        sendPlayBroadcast();
    }

    private void sendPlayBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction("com.jalriren.cet6.fragments.SentenceOverallReadFragment.PLAY");
        getContext().sendBroadcast(intent);
    }

    private void sendStopBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction("com.jalriren.cet6.fragments.SentenceOverallReadFragment.STOP");
        getContext().sendBroadcast(intent);
    }

    /**
     * The JSON result from the engine goes along as a string extra named result, next to the usual
     * position extras.
     */
    private void sendResultBroadcast(String resultJsonObject) {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.putExtra("result", resultJsonObject);
        intent.setAction("com.jalriren.cet6.fragments.SentenceOverallReadFragment.RESULT");
        getContext().sendBroadcast(intent);
    }

    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction("com.jalriren.cet6.fragments.SentenceOverallReadFragment.REDO");
        getContext().sendBroadcast(intent);
    }

    /**
     * The engine is made here, before the pager builds the child pages that are handed it, and set
     * up on a separate thread; any failure there is only printed and mEngine may stay partly set up.
     */
    private void initEngine() {//引擎初始化
        // Assigned on the calling thread before the worker starts, so the pager's child pages
        // receive a non-null reference.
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
                    mEngine.setOpenVad(false, null);
                    JSONObject cfgInit = mEngine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY");
                    mEngine.setNewCfg(cfgInit);
                    // Runs last, after the callbacks, audio type, server type and config have been
                    // set.
                    mEngine.createEngine();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //评测结束桩代码
    OnEndCallback mOnEndCallback = new OnEndCallback() {
        @Override
        public void onEnd(ResultBody result) {
            final FragmentActivity activity = getActivity();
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
    //评测失败桩代码
    BaseSingEngine.AudioErrorCallback mAudioErrorCallback = new BaseSingEngine.AudioErrorCallback() {
        @Override
        public void onAudioError(int errId) {
            // Only logs the error id; the UI is not changed.
            Log.d("SSound", "错误码：" + errId);

        }
    };
    //监听评测结果桩代码
    BaseSingEngine.ResultListener mResultListener = new BaseSingEngine.ResultListener() {

        @Override
        public void onUpdateVolume(int allvolume) {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onUpdateVolume: " + allvolume);
        }

        @Override
        public void onRecordingBuffer(byte[] arg0, int arg1) {
        }

        @Override
        public void onRecordStop() {
        }

        @Override
        public void onRecordLengthOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onRecordLengthOut: 录音超时");
        }

        @Override
        public void onReady() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onReady");
        }

        @Override
        public void onPlayCompeleted() {
        }

        @Override
        public void onFrontVadTimeOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onFrontVadTimeOut: 前置超时");
        }

        @Override
        public void onEnd(int type, String errorInfo) {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onEnd: " + type);
        }

        @Override
        public void onBegin() {
            // Evaluation callbacks may arrive after the fragment is detached. Without an activity
            // the event is dropped; otherwise the player is paused on the UI thread.
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                }
            });
        }

        @Override
        public void onBackVadTimeOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onBackVadTimeOut: 后置超时");
        }

        @Override
        public void onResult(final JSONObject jsonObject) {
            Log.d(TAG, jsonObject.toString());
            // The result is forwarded on the UI thread only while the fragment still has an
            // activity and a context; otherwise it is dropped.
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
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
    };

    @Override
    public void onError(String msg) {
        // Failures only show a short toast and only while attached; the sentences keep their
        // current rates.
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(List<Rate> rates) {
        // Each sentence takes the rate of the first Rate whose qid equals its tId. Sentences with
        // no match keep their old rate.
        for (SentenceOverallRead s : sentenceOverallReadUtil.getSentenceOverallReads()) {
            for (Rate r : rates) {
                if (s.gettId().equals(r.getQid())) {
                    s.setRate(r.getRate());
                    break;
                }
            }
        }
        // Tells listeners, keyed by fId, type and parent position, that this page's sentence rates
        // have been updated.
        SendBroadcastUtil.sendRateBroadcast(getContext(), fId, type, parentPagePosition);
    }
}
