/*
 * Runs one page of sentence-by-sentence listening practice: a ViewPager with one child fragment
 * per SentenceOverallFill item, next to a ListView index of the same items, sharing one
 * MediaPlayer. Selecting a page, by swipe or list tap, plays that sentence's clip, and a Handler
 * polls the player to pause it at the clip end through the shared startTime and endTime fields. A
 * BroadcastReceiver takes play, confirm, redo, stop and answer-check broadcasts. It keeps only
 * those whose page position and type match this instance, then either updates the list marks or
 * rebroadcasts under this class's own actions with the current child page attached. Rates are
 * fetched once the view is built and copied into the items before a rate broadcast goes out.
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
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.SentenceActivityAdapter;
import com.jalriren.cet6.https.GetRatesHttps;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.utils.InterfaceUtil;
import com.jalriren.cet6.utils.Rate;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.SentenceOverallFill;
import com.jalriren.cet6.utils.SentenceOverallFillUtil;

import java.util.List;

/**
 * Receives rate results through OnRateListener; onCreateView must run before the receiver, adapter
 * and handler-driven playback do anything, and it does nothing unless sentenceOverallFillUtil is
 * set.
 */
public class SentenceOverallFillFragment extends Fragment implements InterfaceUtil.OnRateListener {


    /**
     * The four actions this fragment sends after filtering the activity's broadcasts; each carries
     * position (the current child page), parentPagePosition and type.
     */
    public static final String STOP = "com.jalriren.cet6.fragments.SentenceOverallFillFragment.STOP";
    public static final String SURE = "com.jalriren.cet6.fragments.SentenceOverallFillFragment.SURE";
    public static final String REDO = "com.jalriren.cet6.fragments.SentenceOverallFillFragment.REDO";
    public static final String PLAY = "com.jalriren.cet6.fragments.SentenceOverallFillFragment.PLAY";
    /**
     * Shared with the child fragments and the activity, so pausing it here pauses playback for all
     * of them.
     */
    private MediaPlayer mediaPlayer;
    private SentenceOverallFillUtil sentenceOverallFillUtil;
    private ViewPager viewPager;
    private ListView listView;
    private SentenceActivityAdapter adapter;
    /**
     * This fragment's page in the outer pager; incoming broadcasts are ignored unless their
     * position extra equals it.
     */
    private int parentPagePosition;
    /**
     * Index of the sentence now shown; it picks the clip in startMusic and is sent in every
     * outgoing broadcast.
     */
    private int childPagePosition;
    private LrcBean englishWordLrcBean;
    private LrcBean notesWordLrcBean;
    private LrcBean translateWordLrcBean;
    private LrcBean newWordLrcBean;
    /**
     * True only while the user is dragging the pager, set from scroll state 1.
     */
    private boolean isDragPage;
    private boolean isLastPage;
    private boolean isFirst;
    private String mId;
    private int type;
    private String qId;
    private String pId;
    private String[] lIds;
    private int sType;
    private int fId;
    private String musicTitle;
    private int model;
    /**
     * One-shot guard so a drag past the last page submits the score once per resume.
     */
    private boolean canJumpPage = true;
    private String uId;
    private GetRatesHttps getRatesHttps;

    /**
     * Copies every argument straight into fields; nothing is put in the arguments bundle, and
     * onCreateView reads these fields directly.
     */
    public static SentenceOverallFillFragment getInstance(int fId, int parentPagePosition, MediaPlayer mediaPlayer,
                                                          SentenceOverallFillUtil sentenceOverallFillUtil,
                                                          String musicTitle,
                                                          LrcBean englishWordLrcBean, LrcBean notesWordLrcBean,
                                                          LrcBean translateWordLrcBean, LrcBean newWordLrcBean,
                                                          String mId, int type, String pId, String qId,
                                                          String[] lIds, int sType, int model, String uId) {
        SentenceOverallFillFragment sf = new SentenceOverallFillFragment();
        sf.sentenceOverallFillUtil = sentenceOverallFillUtil;
        sf.fId = fId;
        sf.parentPagePosition = parentPagePosition;
        sf.mediaPlayer = mediaPlayer;
        sf.englishWordLrcBean = englishWordLrcBean;
        sf.notesWordLrcBean = notesWordLrcBean;
        sf.translateWordLrcBean = translateWordLrcBean;
        sf.newWordLrcBean = newWordLrcBean;
        sf.mId = mId;
        sf.type = type;
        sf.pId = pId;
        sf.qId = qId;
        sf.uId = uId;
        sf.lIds = lIds;
        sf.sType = sType;
        sf.musicTitle = musicTitle;
        sf.model = model;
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
        // With no sentence data the bare layout is returned, and no receiver, adapter or rate
        // request is set up.
        if (sentenceOverallFillUtil != null) {
            registerMyReceiver();
            initView(view);
            // Each pager page is built from the item at the same index, so the pager and list
            // adapter both have one entry per sentence.
            viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return SentenceOverallFillChildFragment.getInstance(fId, parentPagePosition, position,
                            mediaPlayer, sentenceOverallFillUtil.getSentenceOverallFills().get(position),
                            musicTitle, mId, englishWordLrcBean, notesWordLrcBean, translateWordLrcBean,
                            newWordLrcBean, type, pId, qId, lIds, sType, uId);
                }

                @Override
                public int getCount() {
                    return sentenceOverallFillUtil.getSentenceOverallFills().size();
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Dragging past the last page submits the score once
                    if (isLastPage && isDragPage && positionOffsetPixels==0 && type==0) {
                        // A drag at the last page can report offset 0 on several frames, so the
                        // flag stops repeat submissions until onResume clears it again.
                        if (canJumpPage){
                            canJumpPage = false;
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                            // The score key is pId+qId+lIds[0], the same key getRates uses, so
                            // lIds needs at least one element.
                            SendBroadcastUtil.sendSubmitScoreBroadcast(getContext(),
                                    mId,pId+qId+lIds[0],
                                    model,parentPagePosition);
                        }
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        // Resets play state and keeps the list, the util's position and the audio
                        // in step with the newly shown page.
                        childPagePosition = position;
                        playNum = 0;
                        adapter.setSelectPosition(position);
                        sentenceOverallFillUtil.setPosition(position);
                        // Scrolls the list so the selected row sits two rows down when possible:
                        // page 5 gives row 3 at the top, while pages 0 to 2 give row 0.
                        if (position - 2 > 0) {
                            listView.setSelection(position - 2);
                        } else {
                            listView.setSelection(0);
                        }
                        // Starting the new page's clip from its beginning also pauses whatever was
                        // playing.
                        startMusic(0);
                    }
                    // onPageScrolled needs this flag to know whether a drag has gone past the end.
                    isLastPage = position == adapter.getCount() - 1 ? true : false;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // State 1 is ViewPager.SCROLL_STATE_DRAGGING; settling or idle clears the
                    // flag.
                    isDragPage = state == 1 ? true : false;
                }
            });
            // Created after the listeners are attached but before any page change can reach them,
            // since onPageSelected uses it.
            adapter = new SentenceActivityAdapter(sentenceOverallFillUtil.getSentenceOverallFills().size(), getContext());
            listView.setAdapter(adapter);
            initAnswer();
            // childPagePosition stays 0 on a fresh instance; a nonzero value means the view is
            // being rebuilt after the user had moved, so the pager and list are put back on that
            // page.
            if (childPagePosition == 0) {
                isFirst = false;
                // No page-selected event fires for the first page, so a single-item list must be
                // marked as last page here or the submit drag would never trigger.
                isLastPage = sentenceOverallFillUtil.getSentenceOverallFills().size() == 1;
            } else {
                viewPager.setCurrentItem(childPagePosition);
                adapter.setSelectPosition(childPagePosition);
            }
            // The result arrives later in onSuccess or onError.
            getRatesHttps = new GetRatesHttps();
            getRatesHttps.setOnRateListener(this);
            getRates();
        }
        return view;
    }

    private void initAnswer() {
        // Restores the right and wrong marks already held in the util onto the fresh list adapter.
        adapter.initAnswer(sentenceOverallFillUtil.getTrueAnswer(), sentenceOverallFillUtil.getErrorAnswer());
    }

    private void getRates(){
        // This local shadows the type field; it is the concatenated question key sent with mId.
        String type = pId+qId+lIds[0];
        if (getRatesHttps!=null){
            getRatesHttps.getRates(mId,type);
        }
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = (ListView) view.findViewById(R.id.sentence_overall_word_fragment_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Moving the pager to the tapped row fires onPageSelected, which plays that
                // sentence.
                adapter.setSelectPosition(i);
                viewPager.setCurrentItem(i);
            }
        });
    }

    /**
     * Listens for the activity's commands and for answer checks from the child fragments;
     * onDestroy undoes this through unregisterMyReceiver.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY");
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SURE");
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.REDO");
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.STOP");
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallFillChildFragment.CHECK_ANSWER");
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallFillChildFragment.REMOVE_CHECK_ANSWER");
        getContext().registerReceiver(myReceiver, filter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY")) {
                int position = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("checkType", 0);
                // PLAY compares its checkType extra, while SURE and REDO compare their type extra,
                // with this fragment's type.
                if (parentPagePosition == position && checkType == type) {
                    // Acts as a toggle: a running player is paused and the children told to stop,
                    // otherwise the current clip starts.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        sendStopBroadcast();
                    } else {
                        int type = intent.getIntExtra("type", 0);
                        if (type == 0) {
                            playNum = 0;
                        } else {
                            playNum = 0;
                        }
                        // The time extra is a quarter index for startMusic; 0 plays from the
                        // sentence start.
                        startMusic(intent.getIntExtra("time", 0));
                    }
                } else {
                    // A PLAY for another page or type cancels this page's polling and tells its
                    // children to stop.
                    handler.removeMessages(1);
                    sendStopBroadcast();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SURE")) {
                int position = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("type", 0);
                // The command is relayed with childPagePosition so the receiver can tell which
                // sentence is current.
                if (position == parentPagePosition && checkType == type) {
                    sendSureBroadcast();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.REDO")) {
                int position = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("type", 0);
                if (position == parentPagePosition && checkType == type) {
                    sendRedoBroadcast();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.STOP")) {
                // STOP is relayed with no position or type check.
                sendStopBroadcast();
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallFillChildFragment.CHECK_ANSWER")) {
                Log.d("CHECK_ANSWER", "CHECK_ANSWER");
                int position = intent.getIntExtra("parentPagePosition", 0);
                int pagerPosition = intent.getIntExtra("pagePosition", 0);
                int checkType = intent.getIntExtra("type", 0);
                // Only the sentence now shown is marked, so a check from a page the user has left
                // is ignored.
                if (position == parentPagePosition && pagerPosition == childPagePosition && type == checkType) {
                    boolean isTrue = intent.getBooleanExtra("isTrue", false);
                    adapter.setTrueOrErrorAnswer(isTrue, childPagePosition);
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallFillChildFragment.REMOVE_CHECK_ANSWER")) {
                int position = intent.getIntExtra("parentPagePosition", 0);
                int pagerPosition = intent.getIntExtra("pagePosition", 0);
                int checkType = intent.getIntExtra("type", 0);
                if (position == parentPagePosition && pagerPosition == childPagePosition && type == checkType) {
                    adapter.removeAnswer(childPagePosition);
                }
            }
        }
    };

    /**
     * Reset to 0 on every new clip and counted down by the handler each time a clip ends while
     * above 0.
     */
    private int playNum;

    private void startMusic(int i) {
        // endTime is read from the current item, where -1 means the clip runs to the end of the
        // track; then 300 ms before the duration is used.
        if (mediaPlayer.isPlaying()) mediaPlayer.pause();
        startTime = sentenceOverallFillUtil.getSentenceOverallFills().get(childPagePosition).getStartTime();

        endTime = sentenceOverallFillUtil.getSentenceOverallFills().get(childPagePosition).getEndTime();
        if (endTime == -1) {
            endTime = mediaPlayer.getDuration() - 300;
        }
        // Start from the i-th quarter of the sentence
        if (i != 0) {
            // Integer math with the product first: start 10000, end 18000 and i=2 give 10000 +
            // 8000*2/4 = 14000.
            startTime = startTime + (endTime - startTime) * i / 4;
        }
        // The player seeks before it is started, and the first poll is queued at once; the handler
        // then stops playback after endTime.
        mediaPlayer.seekTo(startTime);
        mediaPlayer.start();
        // Queues the first poll that will pause playback once endTime is passed.
        handler.sendEmptyMessage(1);
        sendPlayBroadcast();
    }

    /**
     * The three send methods below carry the same extras and differ only in action.
     */
    private void sendSureBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction(SURE);
        getContext().sendBroadcast(intent);
    }

    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction(REDO);
        getContext().sendBroadcast(intent);
    }

    private void sendPlayBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction(PLAY);
        getContext().sendBroadcast(intent);
    }

    private void sendStopBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction(STOP);
        getContext().sendBroadcast(intent);
    }

    /**
     * Checks the same condition as registration, because unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    private void unregisterMyReceiver() {
        if (sentenceOverallFillUtil != null) {
            getContext().unregisterReceiver(myReceiver);
        }
    }

    /**
     * Shared between startMusic and the handler; the handler sets both to -1 once a clip has
     * ended.
     */
    private int startTime;
    private int endTime;

    // Polls playback every 100 ms and pauses once the sentence end is passed
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other message, or a missing player, ends the polling chain.
            if (msg.what == 1 && mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    int currentTime = mediaPlayer.getCurrentPosition();
                    // Past the end, the player is paused and the method returns without queuing
                    // another poll, so polling stops until startMusic starts it again.
                    if (currentTime > endTime) {
                        mediaPlayer.pause();
                        startTime = -1;
                        endTime = -1;
                        if (playNum!=0) playNum--;
                        return;
                    }
                }
            } else {
                return;
            }
            // Removing queued polls before posting keeps a single chain running when startMusic is
            // called several times in a row; while the player is paused, polling carries on every
            // 100 ms.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 100);
        }
    };

    /**
     * Pending polls are dropped first so none runs against the destroyed fragment; then the
     * receiver is removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler!=null){
            handler.removeMessages(1);
        }
        unregisterMyReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the one-shot submit so a drag past the last page works again after returning to
        // this screen.
        canJumpPage = true;
    }

    @Override
    public void onError(String str) {
        // A reply can arrive after the fragment is detached, when there is no context to show a
        // toast.
        if (getContext() == null) return;
        Toast.makeText(getContext(),str,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(List<Rate> rates) {
        // Each sentence takes the rate of the first result whose qid equals its tId; sentences
        // with no match keep their current rate.
        for (SentenceOverallFill s:sentenceOverallFillUtil.getSentenceOverallFills()){
            for (Rate r:rates){
                if (s.gettId().equals(r.getQid())){
                    s.setRate(r.getRate());
                    break;
                }
            }
        }
        // Sent even when no rate matched, with fId, type and parentPagePosition identifying the
        // updated page.
        SendBroadcastUtil.sendRateBroadcast(getContext(),fId,
                type,parentPagePosition);
    }
}
