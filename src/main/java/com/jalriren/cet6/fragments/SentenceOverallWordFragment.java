/*
 * Shows one sentence unit's questions as a ViewPager of child pages beside a ListView index, and
 * plays the selected question's audio segment on a MediaPlayer handed in from outside. getInstance
 * copies the unit's question list and saved position into fields. onCreateView wires the pager and
 * list so a selection in either updates the other and restarts playback, then loads the answer
 * options and requests accuracy rates. A BroadcastReceiver coordinates with the activity, child
 * pages and settings dialog: play, stop, sure and redo requests are filtered by parent page
 * position and type, then re-sent under this fragment's own actions; answer checks mark list rows;
 * a sort request reorders the questions by rate. A Handler polls playback every 100 ms and pauses
 * it at the segment's end.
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
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.SentenceActivityAdapter;
import com.jalriren.cet6.https.GetRatesHttps;
import com.jalriren.cet6.utils.InterfaceUtil;
import com.jalriren.cet6.utils.Rate;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.SentenceDataHelperUtil;
import com.jalriren.cet6.utils.SentenceOverallWordUtil;
import com.jalriren.cet6.utils.SentenceQuestionUtil;
import com.jalriren.cet6.utils.SentenceWordComparator;
import com.jalriren.cet6.utils.SharedPreferencesUtil;
import com.jalriren.cet6.utils.Utils;

import java.util.Collections;
import java.util.List;

/**
 * @desc 句子单元内部 单词 ListView
 */
public class SentenceOverallWordFragment extends Fragment implements InterfaceUtil.OnRateListener{


    /**
     * Actions this fragment broadcasts; each intent carries id, current child position, type and
     * parent position so receivers can tell which instance sent it.
     */
    public static final String PLAY = "com.jalriren.cet6.fragment.SentenceOverallWordFragment.PLAY";
    public static final String STOP = "com.jalriren.cet6.fragment.SentenceOverallWordFragment.STOP";
    public static final String SURE = "com.jalriren.cet6.fragment.SentenceOverallWordFragment.SURE";

    public static final String REDO = "com.jalriren.cet6.fragment.SentenceOverallWordFragment.REDO";

    /**
     * Passed in through getInstance and also handed to every child page; this fragment only seeks,
     * starts and pauses it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Millisecond bounds of the segment being played; the polling handler compares the player
     * position with endTime, and both are set to -1 once the segment ends.
     */
    private int startTime;
    private int endTime;

    /**
     * 播放次数
     */
    private int playNum;


    /**
     * 父 viewPager
     */
    private int parentPagePosition;
    /**
     * 跳到第几题
     */
    private int childPagePosition;

    /**
     * Matched against the "id" extra of CHECK_ANSWER, REMOVE_CHECK_ANSWER and SORT_RATE
     * broadcasts, together with type and parent position, to pick the target instance.
     */
    private int id;
    private String musicTitle;
    private String mId;

    /**
     * Only forwarded to sendSubmitScoreBroadcast when the last page is dragged past.
     */
    private int model;

    /**
     * Compared with incoming "type" or "checkType" extras to filter broadcasts; only type 0
     * submits a score when dragging past the last page.
     */
    private int type;//练习类型

    private String pId;
    private String qId;
    /**
     * Index 0 is the rate-key suffix in normal mode and index 1 in difficult mode; when null,
     * getRates sends no request.
     */
    private String[] lIds;


    /**
     * Only passed through to each child page.
     */
    private int sType;

    /**
     * Cached by initAnswer and read by getRates, so initAnswer has to run before getRates.
     */
    private boolean difficultModel;

    private GetRatesHttps getRatesHttps;

    private SentenceOverallWordUtil sentenceOverallWordUtil;
    private ViewPager viewPager;
    private ListView listView;
    private SentenceActivityAdapter adapter;
    private List<SentenceQuestionUtil> sentenceQuestionUtils;

    /**
     * viewPager 第一次移动时是否是由于数据刷新
     */
    private boolean isFirst = true;

    /**
     * 判断是否移动到了最后一页
     */
    private boolean isLastPage;

    /**
     * 判断是否是拖拽了 viewPager
     */
    private boolean isDragPage;

    /**
     * 防止重复提交, 在 onResume 时恢复
     */
    private boolean canJumpPage = true;



    /**
     * Fields are assigned directly on the new instance; if sentenceOverallWordUtil is null, the
     * question list stays null and onCreateView returns the bare layout.
     */
    public static SentenceOverallWordFragment getInstance(int id, int parentPagePosition, MediaPlayer mediaPlayer,
                                         SentenceOverallWordUtil sentenceOverallWordUtil, String musicTitle,String mId,int type,
                                                          String pId,String qId,String[] lIds,int sType,int model) {
        SentenceOverallWordFragment sf = new SentenceOverallWordFragment();
        sf.id = id;
        sf.model = model;
        sf.sentenceOverallWordUtil = sentenceOverallWordUtil;
        if (sentenceOverallWordUtil != null) {
            sf.sentenceQuestionUtils = sentenceOverallWordUtil.getSentenceQuestionUtils();
            sf.childPagePosition = sentenceOverallWordUtil.getPosition();
        }
        sf.parentPagePosition = parentPagePosition;
        sf.musicTitle = musicTitle;
        sf.mediaPlayer = mediaPlayer;
        sf.mId = mId;
        sf.type = type;

        sf.pId = pId;
        sf.qId = qId;
        sf.lIds = lIds;

        sf.sType = sType;
        return sf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sentence_overall_word_fragment, container, false);
        // All wiring depends on the question list; onDestroy unregisters only under the matching
        // non-null util check.
        if (sentenceQuestionUtils != null) {
            registerMyReceiver();
            initView(view);
            initPlayNum();
            // uId keys the stored sort mode read and written by the SORT_RATE handler.
            uId = MusicApplication.instance.getUserInfo().getUid();
            initViewPager();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Dragging on the last page with a zero pixel offset means the pager cannot
                    // move further, so the user is pushing past the end; canJumpPage stops repeat
                    // submissions until onResume.
                    if (isLastPage && isDragPage && positionOffsetPixels == 0 && type == 0 && canJumpPage) {
                        canJumpPage = false;
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        // Score key is pId + qId followed by "2" in difficult mode or "1"
                        // otherwise.
                        String type;
                        if (Utils.getSentenceDifficultModel(getContext())){
                            type = pId + qId + "2";
                        }else {
                            type = pId + qId + "1";
                        }
                        SendBroadcastUtil.sendSubmitScoreBroadcast(getContext(), mId, type, model, parentPagePosition);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // Swallows the selection caused by setCurrentItem(childPagePosition) during
                    // setup so it does not start playback; with a saved position of 0 no such
                    // event fires, which is why isFirst is cleared directly further down.
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        childPagePosition = position;
                        // Saving the position in the shared util lets a later getInstance reopen
                        // on the same question.
                        sentenceOverallWordUtil.setPosition(position);
                        initPlayNum();
                        startMusic(0);//开始播放
                        adapter.setSelectPosition(position);
                        // Setting the adapter again rebinds every row so the new highlight shows.
                        listView.setAdapter(adapter);
                        // Keeps the selected row about two rows below the top: position 5 scrolls
                        // to row 3, while positions 0 to 2 scroll to row 0.
                        if (position - 2 > 0) {
                            listView.setSelection(position - 2);
                        } else {
                            listView.setSelection(0);
                        }
                    }
                    // Runs for every selection, including the swallowed first one, so the
                    // drag-to-submit check sees the right page.
                    isLastPage = position == adapter.getCount() - 1;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
                }
            });
            // The adapter must exist before setCurrentItem below, because onPageSelected reads
            // adapter.getCount().
            adapter = new SentenceActivityAdapter(sentenceQuestionUtils.size(), getContext());
            listView.setAdapter(adapter);
            if (childPagePosition == 0) {
                isFirst = false;
                // With a single question the first page is already the last, so drag-to-submit
                // works at once.
                isLastPage = sentenceQuestionUtils.size() == 1;
            } else {
                viewPager.setCurrentItem(childPagePosition);
                adapter.setSelectPosition(childPagePosition);
            }

            // The rate client and its listener must be set, and initAnswer must fill
            // difficultModel, before getRates runs.
            getRatesHttps = new GetRatesHttps();
            getRatesHttps.setOnRateListener(this);
            initAnswer();


            getRates();
        }
        return view;
    }

    private void initViewPager() {
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page is built from the question at that index of the current list, so after
                // a sort the same index maps to a different question.
                return SentenceOverallWordChildFragment.getInstance(id, parentPagePosition, position,
                        mediaPlayer, sentenceQuestionUtils.get(position), musicTitle, mId, type,pId,qId,lIds,sType);
            }

            @Override
            public int getCount() {
                return sentenceQuestionUtils != null ? sentenceQuestionUtils.size() : 0;
            }

            @Override
            public int getItemPosition(Object object) {
                // Treating every page as changed makes the pager rebuild its children instead of
                // keeping pages made for the old order.
                return POSITION_NONE;
            }
        });
    }


    /**
     * 从当前题目的起点开始播放
     * @param time 起点偏移, 以四分之一段为单位
     */
    private void startMusic(int time) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Segment bounds come from the question at childPagePosition, so that field must be
        // updated before calling.
        startTime = sentenceQuestionUtils.get(childPagePosition).getStartTime();
        endTime = sentenceQuestionUtils.get(childPagePosition).getEndTime();
        // -1 means the segment runs to the track's end, stopped 300 ms short of it.
        if (endTime == -1) {
            endTime = mediaPlayer.getDuration() - 300;
        }
        // Offset in quarters of the segment: start 1000, end 5000, time 2 gives 1000 + 4000 * 2 /
        // 4 = 3000.
        if (time != 0) {
            startTime += (endTime - startTime) * time / 4;
        }
        // seekTo is called before start; the handler then polls from the seeked position.
        mediaPlayer.seekTo(startTime);
        mediaPlayer.start();
        // Starts the polling loop that watches for endTime.
        handler.sendEmptyMessage(1);
        sendPlayBroadcast();


    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The loop ends by itself once the player is not playing, so pausing elsewhere
                    // stops the polling.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        int currentTime = mediaPlayer.getCurrentPosition();
                        if (currentTime > endTime) {
                            mediaPlayer.pause();
                            startTime = -1;
                            endTime = -1;
                            // playNum counts extra replays; at 0, as initPlayNum and the PLAY
                            // handler set it, the segment plays once.
                            if (playNum != 0) {
                                playNum--;
                                startMusic(0);
                            }
                        } else {
                            // Removing pending messages before re-posting keeps a single poll in
                            // flight even when startMusic runs again mid-segment.
                            handler.removeMessages(1);
                            handler.sendEmptyMessageDelayed(1, 100);
                        }
                    }
                    break;
            }
        }
    };

    private void initView(View view){
        viewPager = (ViewPager) view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = (ListView) view.findViewById(R.id.sentence_overall_word_fragment_list_view);
        // Tapping a row moves the pager; onPageSelected then restarts playback and scrolls the
        // list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
                adapter.setSelectPosition(position);
                viewPager.setCurrentItem(position);
            }
        });
    }

    /**
     * 发送确定事件
     */
    private void sendSureBroadcast() {
        // sendSure, sendRedo, sendPlay and sendStop build the same four extras and differ only in
        // the action.
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("position", childPagePosition);
        intent.putExtra("type", type);
        intent.putExtra("parentPosition", parentPagePosition);
        intent.setAction(SURE);
        getContext().sendBroadcast(intent);
    }

    /**
     * 发送重做事件
     */
    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("position", childPagePosition);
        intent.putExtra("type", type);
        intent.putExtra("parentPosition", parentPagePosition);
        intent.setAction(REDO);
        getContext().sendBroadcast(intent);
    }

    /**
     * 发送开始播放事件
     */
    private void sendPlayBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("position", childPagePosition);
        intent.putExtra("type", type);
        intent.putExtra("parentPosition", parentPagePosition);
        intent.setAction(PLAY);
        getContext().sendBroadcast(intent);
    }

    /**
     * 发送暂停播放事件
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

    /**
     * 注册接收事件
     */
    private void registerMyReceiver() {
        // Listens to the activity, the child pages, a settings dialog and shared utility actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY");
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SURE");
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallWordChildFragment.CHECK_ANSWER");
        filter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.REMOVE_CHECK_ANSWER");
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.REDO");
        filter.addAction("com.jalriren.cet6.views.SentenceSetDialog.SENTENCE_SET");
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.STOP");
        filter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.SORT_RATE");
        getActivity().registerReceiver(myReceiver, filter);
    }

    private void initPlayNum() {
        playNum = 0;
    }

    /**
     * 初始化答案选项
     */
    private void initAnswer() {

        // Difficult mode takes the second set of true and wrong answers from the util.
        difficultModel = Utils.getSentenceDifficultModel(getContext());
        if (difficultModel) {
            adapter.initAnswer(sentenceOverallWordUtil.getTrueAnswer2(), sentenceOverallWordUtil.getErrorAnswer2());
        } else {
            adapter.initAnswer(sentenceOverallWordUtil.getTrueAnswer(), sentenceOverallWordUtil.getErrorAnswer());
        }
    }

    /**
     * 获取正确率
     */
    private void getRates(){
        // the error book (SentenceOverallErrorActivity) passes no ids: its questions have no rates
        if (lIds == null) {
            return;
        }
        String type;
        if (difficultModel) {
             // The rate key uses the same pId + qId prefix as the score key, with its suffix taken
             // from lIds by mode.
             type = pId + qId + lIds[1];
        }else {
            type = pId + qId + lIds[0];
        }

        if (getRatesHttps != null){
            getRatesHttps.getRates(mId, type);
        }
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // PLAY toggles playback for the matching instance: pause and report STOP, or start at
            // the quarter given by "time"; every other instance stops its polling and sends STOP.
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY")) {
                int position = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("checkType", 0);
                if (parentPagePosition == position && checkType == type) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        sendStopBroadcast();
                    } else {
                        int type = intent.getIntExtra("type",0);
                        if (type == 0){
                            playNum = 0;
                        }else {
                            playNum = 0;
                        }
                        startMusic(intent.getIntExtra("time", 0));
                    }
                } else {
                    handler.removeMessages(1);
                    sendStopBroadcast();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SURE")) {
                int position = intent.getIntExtra("position", 0);
                // SURE matches on the "type" extra, while PLAY matches on "checkType".
                int checkType = intent.getIntExtra("type", 0);
                if (position == parentPagePosition && checkType == type) {
                    sendSureBroadcast();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallWordChildFragment.CHECK_ANSWER")) {
                final int childId = intent.getIntExtra("id", 0);
                int checkType = intent.getIntExtra("type", 0);
                int checkParentPosition = intent.getIntExtra("parentPosition", 0);

                    if (childId == id && checkType == type && parentPagePosition == checkParentPosition) {
                        boolean isTrue = intent.getBooleanExtra("isTrue", false);
                        // Marks the row at this fragment's current child position, not a position
                        // sent in the intent.
                        adapter.setTrueOrErrorAnswer(isTrue, childPagePosition);
                        // in the error book (type 1) a right answer takes the sentence out
                        if (type == 1 && isTrue) {
                            Utils.removeSentenceOverallUtilError(getContext(), id, mId, sentenceQuestionUtils.get(childPagePosition));
                        }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.REDO")) {
                int position = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("type", 0);
                if (position == parentPagePosition && checkType == type) {
                    // Redo clears the replay count before asking the child pages to reset.
                    initPlayNum();
                    sendRedoBroadcast();
                }
            }else if (intent.getAction().equals("com.jalriren.cet6.utils.BroadcastActionUtil.REMOVE_CHECK_ANSWER")){
                int childId = intent.getIntExtra("id", 0);
                int checkType = intent.getIntExtra("type", 0);
                int checkParentPosition = intent.getIntExtra("parentPosition", 0);
                if (childId == id && checkType == type && checkParentPosition == parentPagePosition){
                    // Clears the mark on the current child's row.
                    adapter.removeAnswer(childPagePosition);
                }

            } else if (intent.getAction().equals("com.jalriren.cet6.views.SentenceSetDialog.SENTENCE_SET")){
                // Sent by the settings dialog with no target check, so every instance reloads
                // answers and rates for the current mode.
                initAnswer();
                getRates();
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.STOP")){
                // Each instance answers a STOP request with its own STOP broadcast.
                sendStopBroadcast();
            }else if (intent.getAction().equals("com.jalriren.cet6.utils.BroadcastActionUtil.SORT_RATE")){
                int childId = intent.getIntExtra("id", 0);
                int checkType = intent.getIntExtra("type", 0);
                int checkParentPosition = intent.getIntExtra("parentPosition", 0);
                if (childId == id && checkType == type && checkParentPosition == parentPagePosition){

                    int childPosition = intent.getIntExtra("position", 0);
                    // Keeps the selected question's tId so it can be found again after sorting.
                    String tId = sentenceQuestionUtils.get(childPosition).gettId();
                    // Stored sort mode cycles -1 → 0 → 1 → -1: 1 becomes -1, anything else goes up
                    // by one; the toasts below name each mode.
                    int type = SharedPreferencesUtil.getRecommendSortModel(getContext(), pId, qId, uId);
                    if (type == 1){
                        type = -1;
                    }else {
                        type += 1;
                    }

                    SentenceWordComparator sentenceWordComparator = new SentenceWordComparator(type);
                    Collections.sort(sentenceQuestionUtils, sentenceWordComparator);
                    SharedPreferencesUtil.setRecommendSortModel(getContext(), pId, qId, uId, type);
                    // A fresh pager adapter rebuilds the child pages in the new order.
                    initViewPager();
                    for (int j = 0; j < sentenceQuestionUtils.size(); j++) {
                        SentenceQuestionUtil sentenceQuestionUtil = sentenceQuestionUtils.get(j);
                        if (sentenceQuestionUtil.gettId().equals(tId)){
                            // Reselects the previously chosen question at its new index; for any
                            // non-zero index onPageSelected updates the list and position.
                            viewPager.setCurrentItem(j);
                            // setCurrentItem(0) fires no page selection when the pager is already
                            // on page 0, so the list highlight and position are set by hand only in
                            // that case.
                            if (j == 0){
                                adapter.setSelectPosition(j);
                                childPagePosition = j;
                                sentenceOverallWordUtil.setPosition(j);
                                isLastPage = j == adapter.getCount() - 1;
                            }
                            break;
                        }
                    }
                    // Rebuilds the util's answer data for the new order before the list adapter
                    // reloads it.
                    SentenceDataHelperUtil.initSentenceQuestions(sentenceOverallWordUtil, sentenceQuestionUtils,difficultModel);
                    initAnswer();
                    if (type == -1){
                        Toast.makeText(getContext(),"默认正确率排序", Toast.LENGTH_SHORT).show();
                    }else if (type == 0){
                        Toast.makeText(getContext(),"正确率由低到高排序", Toast.LENGTH_SHORT).show();
                    }else if (type == 1){
                        Toast.makeText(getContext(),"正确率由高到低排序", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    private void unregisterMyReceiver() {
        // Receiver is unregistered only when onDestroy's util check passes, the same condition
        // under which it was registered.
        getContext().unregisterReceiver(myReceiver);
    }

    /**
     * 关闭界面
     */
    @Override
    public void onDestroy() {
        if (sentenceOverallWordUtil != null) {
            unregisterMyReceiver();
        }
        if (handler != null){
            // Stops the polling loop so no message reaches the player after the fragment is gone.
            handler.removeMessages(1);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the drag-to-submit check that was disabled when a score was sent.
        canJumpPage = true;
    }

    @Override
    public void onError(String error) {
        // The rate callback can arrive after the fragment is detached, when there is no context
        // for a toast.
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(),error,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(List<Rate> rates) {
        // Matches rates to questions by tId against the rate's qid; the first match wins, and
        // questions without a match keep their old rate.
        for (SentenceQuestionUtil s : sentenceQuestionUtils){
            for (Rate r : rates){
                if (s.gettId().equals(r.getQid())){
                    s.setRate(r.getRate());
                    break;
                }
            }
        }

        // Tells the child pages of this instance that rates are ready.
        SendBroadcastUtil.sendRateBroadcast(getContext(), id, type, parentPagePosition);
    }


    /**
     * Filled in onCreateView from the application's user info.
     */
    private String uId;
}
