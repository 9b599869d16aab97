/*
 * Shows one sentence-ordering exercise set as a ViewPager of child fragments, one per sentence,
 * with a ListView index whose highlighted row follows the pager both ways. A shared MediaPlayer
 * plays each sentence's clip, and a Handler polls it every 100 ms to pause it at the clip's end
 * time. Control runs through broadcasts: the host activity's PLAY, SURE, REDO and STOP intents are
 * filtered by parent page position and type, then re-sent with the current child position so the
 * matching child fragment can act, while the children's CHECK_ANSWER results update the list marks
 * and the error book. Rates are fetched once the view is built, copied into the sentence items,
 * then announced by broadcast. Fields are filled only by getInstance, not from fragment arguments.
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
import com.jalriren.cet6.utils.SentenceOverallSortUtil;
import com.jalriren.cet6.utils.SentenceSortUtil;
import com.jalriren.cet6.utils.Utils;

import java.util.List;

/**
 * Implements OnRateListener so that GetRatesHttps can deliver its results to onSuccess and
 * onError.
 */
public class SentenceOverallSortFragment extends Fragment implements InterfaceUtil.OnRateListener {
    private ViewPager viewPager;
    private ListView listView;

    private SentenceOverallSortUtil sentenceOverallSortUtil;
    private List<SentenceSortUtil> sentenceSortUtils;
    /**
     * Picks the behaviour on a page change: 2 starts the new page's clip, 3 pauses playback. It is
     * also passed to the error-book helpers in Utils.
     */
    private int id;
    /**
     * This fragment's position in the outer pager; incoming broadcasts are ignored unless their
     * position extra matches it.
     */
    private int parentPagePosition;
    private MediaPlayer mediaPlayer;
    private int startTime;
    private int endTime;
    private LrcBean englishWordLrcBean;
    private LrcBean notesWordLrcBean;
    private LrcBean translateWordLrcBean;
    private LrcBean newWordLrcBean;
    private String mId;
    private String musicTitle;
    /**
     * Compared with the type or checkType extra of each broadcast. At 0 a wrong answer is added to
     * the error book and a drag past the last page submits the score; at 1 a right answer removes
     * the item from the error book.
     */
    private int type;
    private int model;
    private String pId;
    private String qId;
    private String[] lIds;
    private int sType;

    /**
     * Extra repeats still owed to the current clip; the polling handler decrements it and replays
     * while it is nonzero.
     */
    private int playNum;
    /**
     * Index of the shown inner page, mirrored into sentenceOverallSortUtil so the position
     * survives re-creation of this fragment.
     */
    private int childPagePosition;
    /**
     * Swallows the first onPageSelected, which setCurrentItem fires while a saved position is
     * being restored, so restoring neither resets playNum nor starts or stops audio.
     */
    private boolean isFirst = true;
    private boolean isLastPage;
    private boolean isDragPage;
    /**
     * Allows one score submission per overscroll; it stays false until onResume, so continued
     * dragging on the last page does not submit again.
     */
    private boolean canJumpPage = true;
    private SentenceActivityAdapter adapter;
    private GetRatesHttps getRatesHttps;

    /**
     * Relayed actions carry the child page position so only the matching child fragment reacts.
     */
    public static final String SURE = "com.jalriren.cet6.fragments.SentenceOverallSortFragment.SURE";
    public static final String REDO = "com.jalriren.cet6.fragments.SentenceOverallSortFragment.REDO";
    public static final String PLAY = "com.jalriren.cet6.fragments.SentenceOverallSortFragment.PLAY";
    public static final String STOP = "com.jalriren.cet6.fragments.SentenceOverallSortFragment.STOP";

    /**
     * Takes the items and the saved inner position from the shared util. With a null util,
     * sentenceSortUtils stays null and onCreateView only inflates the layout, with no pager,
     * receiver or rate request.
     */
    public static SentenceOverallSortFragment getInstance(int id,
                                                          int position,
                                                          MediaPlayer mediaPlayer,
                                                          SentenceOverallSortUtil sentenceOverallSortUtil,
                                                          String musicTitle,
                                                          LrcBean englishWordLrcBean,
                                                          LrcBean notesWordLrcBean,
                                                          LrcBean translateWordLrcBean,
                                                          LrcBean newWordLrcBean,
                                                          String mId,
                                                          int type,
                                                          String pId,
                                                          String qId,
                                                          String[] lIds,
                                                          int sType,
                                                          int model) {
        SentenceOverallSortFragment sf = new SentenceOverallSortFragment();
        sf.sentenceOverallSortUtil = sentenceOverallSortUtil;
        if (sentenceOverallSortUtil != null) {
            sf.sentenceSortUtils = sentenceOverallSortUtil.getSentenceSortUtils();
            sf.childPagePosition = sentenceOverallSortUtil.getPosition();
        }
        sf.model = model;
        sf.id = id;
        sf.parentPagePosition = position;
        sf.mediaPlayer = mediaPlayer;
        sf.englishWordLrcBean = englishWordLrcBean;
        sf.notesWordLrcBean = notesWordLrcBean;
        sf.translateWordLrcBean = translateWordLrcBean;
        sf.newWordLrcBean = newWordLrcBean;
        sf.mId = mId;
        sf.type = type;
        sf.pId = pId;
        sf.qId = qId;
        sf.lIds = lIds;
        sf.sType = sType;
        sf.musicTitle = musicTitle;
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
        if (sentenceSortUtils != null) {
            // Registered only under the same null check that unregisterMyReceiver uses, so
            // registration and removal stay paired.
            registerMyReceiver();

            initView(view);
            viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Each page gets its own SentenceSortUtil item; everything else is shared by
                    // every page.
                    return SentenceOverallSortChildFragment.getInstance(id, parentPagePosition, position,
                            mediaPlayer, sentenceSortUtils.get(position), musicTitle,
                            mId, englishWordLrcBean, notesWordLrcBean,
                            translateWordLrcBean, newWordLrcBean, type,
                            pId, qId, lIds, sType);
                }

                @Override
                public int getCount() {
                    return sentenceSortUtils.size();
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // On the last page a drag that leaves the offset at 0 cannot move to another
                    // page, so it is treated as an attempt to go past the end.
                    if (isLastPage && isDragPage && positionOffsetPixels == 0) {
                        if (type == 0 && canJumpPage) {
                            canJumpPage = false;
                            if (mediaPlayer.isPlaying())
                                mediaPlayer.pause();
                            int sortModel = Utils.getSortDifficultModel(getContext());
                            // Builds the same rate key as getRates: pId, qId and the lIds entry
                            // for the current difficulty.
                            String type = pId + qId + lIds[sortModel];
                            SendBroadcastUtil.sendSubmitScoreBroadcast(getContext(), mId, type, model, parentPagePosition);
                        }
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    if (isFirst)
                        isFirst = false;
                    else {
                        childPagePosition = position;
                        playNum = 0;

                        adapter.setSelectPosition(position);

                        // Stored back into the shared util so a rebuilt fragment reopens on this
                        // page.
                        sentenceOverallSortUtil.setPosition(position);

                        // Keeps two rows above the selection visible: page 5 scrolls the list to
                        // row 3, while pages 0 to 2 all scroll to row 0.
                        if (position - 2 > 0)
                            listView.setSelection(position - 2);
                        else
                            listView.setSelection(0);

                        if (id == 2)
                            startMusic(0);
                        else if (id == 3) {
                            if (mediaPlayer.isPlaying())
                                mediaPlayer.pause();
                        }
                    }
                    // Runs for the swallowed first event too, so the last-page state is right even
                    // after a restore.
                    isLastPage = position == adapter.getCount() - 1;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // State 1 is ViewPager.SCROLL_STATE_DRAGGING; settling and idle both clear the
                    // flag.
                    isDragPage = state == 1;
                }
            });

            // The adapter must exist before setCurrentItem below, because the page-selected event
            // it fires reads adapter.getCount.
            adapter = new SentenceActivityAdapter(sentenceSortUtils.size(), getContext());
            listView.setAdapter(adapter);

            initAnswer();

            // A saved position of 0 produces no page-selected event, so the first-call guard is
            // turned off and a single page is marked as the last here directly.
            if (childPagePosition == 0) {
                isFirst = false;
                isLastPage = sentenceSortUtils.size() == 1;
            } else {
                // A nonzero saved position fires onPageSelected, which isFirst swallows, so the
                // list highlight is set here directly.
                viewPager.setCurrentItem(childPagePosition);
                adapter.setSelectPosition(childPagePosition);
            }

            // Results come back through onSuccess or onError on this fragment.
            getRatesHttps = new GetRatesHttps();
            getRatesHttps.setOnRateListener(this);
            getRates();
        }
        return view;
    }

    private void getRates() {
        // the error book (SentenceOverallErrorActivity) passes no ids: its questions have no rates
        if (lIds == null) {
            return;
        }
        // The difficulty index chooses the lIds entry; initAnswer handles indices 0 to 3.
        final String type = pId + qId + lIds[Utils.getSortDifficultModel(getContext())];
        if (getRatesHttps != null)
            getRatesHttps.getRates(mId, type);
    }

    private void initAnswer() {
        // Each difficulty has its own true and wrong answer sets; any value outside 0 to 3 leaves
        // the adapter's answers unchanged.
        switch (Utils.getSortDifficultModel(getContext())) {
            case 0:
                adapter.initAnswer(sentenceOverallSortUtil.getTrueAnswer(), sentenceOverallSortUtil.getErrorAnswer());
                break;
            case 1:
                adapter.initAnswer(sentenceOverallSortUtil.getTrueAnswer2(), sentenceOverallSortUtil.getErrorAnswer2());
                break;
            case 2:
                adapter.initAnswer(sentenceOverallSortUtil.getTrueAnswer3(), sentenceOverallSortUtil.getErrorAnswer3());
                break;
            case 3:
                adapter.initAnswer(sentenceOverallSortUtil.getTrueAnswer4(), sentenceOverallSortUtil.getErrorAnswer4());
                break;
        }
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = view.findViewById(R.id.sentence_overall_word_fragment_list_view);

        // A tapped row moves the pager, which then fires onPageSelected for the usual page-change
        // work.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectPosition(position);
                viewPager.setCurrentItem(position);
            }
        });
    }

    /**
     * Plays the current page's clip, optionally starting a whole number of quarters into it.
     * Example: start 1000 ms, end 5000 ms, time 2 gives 1000 + 4000 * 2 / 4 = 3000 ms; the
     * multiply comes before the integer divide so no fraction is lost.
     */
    private void startMusic(int time) {
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();

        startTime = sentenceSortUtils.get(childPagePosition).getStartTime();
        endTime = sentenceSortUtils.get(childPagePosition).getEndTime();

        // An end time of -1 means play to 300 ms before the end of the track.
        if (endTime == -1)
            endTime = mediaPlayer.getDuration() - 300;

        if (time != 0)
            startTime += (endTime - startTime) * time / 4;

        // The player seeks before it is started, then the polling loop is kicked off to stop
        // playback at endTime.
        mediaPlayer.seekTo(startTime);
        mediaPlayer.start();
        handler.sendEmptyMessage(1);

        sendPlayBroadcast();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        int currentTime = mediaPlayer.getCurrentPosition();

                        if (currentTime > endTime) {
                            mediaPlayer.pause();
                            startTime = -1;
                            endTime = -1;
                            if (playNum != 0) {
                                playNum--;
                                startMusic(0);
                            }
                            return;
                        }
                    }

                    // Clearing pending messages before queuing the next keeps a single polling
                    // chain even when startMusic queues another message.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        }
    };

    /**
     * Listens to actions from the host activity, the child fragments and the sort settings dialog;
     * the receiver stays registered until onDestroy.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY");
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SURE");
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallSortChildFragment.CHECK_ANSWER");
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallSortChildFragment.REMOVE_CHECK_ANSWER");
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.REDO");
        filter.addAction("com.jalriren.cet6.views.SortSetDialog.SORT_SET");
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.STOP");
        getContext().registerReceiver(myReceiver, filter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the fragment whose parent position and type match toggles playback: a playing
            // clip is paused and STOP is announced, otherwise the clip starts at the requested
            // quarter. Every other fragment stops its polling and announces STOP.
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY")) {
                int position = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("checkType", 0);

                if (parentPagePosition == position && checkType == type) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        sendStopBroadcast();
                    } else {
                        // Either value of this type extra leaves playNum at 0, so the clip plays
                        // once.
                        int type = intent.getIntExtra("type", 0);
                        if (type == 0)
                            playNum = 0;
                        else
                            playNum = 0;
                        startMusic(intent.getIntExtra("time", 0));
                    }
                } else {
                    handler.removeMessages(1);
                    sendStopBroadcast();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SURE")) {
                int position = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("type", 0);

                if (position == parentPagePosition && checkType == type)
                    sendSureBroadcast();
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallSortChildFragment.CHECK_ANSWER")) {
                Log.d("CHECK_ANSWER", "CHECK_ANSWER");

                int position = intent.getIntExtra("parentPagePosition", 0);
                int pagerPosition = intent.getIntExtra("pagePosition", 0);
                int checkType = intent.getIntExtra("type", 0);

                if (position == parentPagePosition && pagerPosition == childPagePosition && type == checkType) {
                    boolean isTrue = intent.getBooleanExtra("isTrue", false);

                    adapter.setTrueOrErrorAnswer(isTrue, childPagePosition);

                    if (type == 0 && !isTrue)
                        Utils.setSentenceOverallUtilError(getContext(), id, mId, sentenceSortUtils.get(childPagePosition));
                    else if (type == 1 && isTrue)
                        Utils.removeSentenceOverallUtilError(getContext(), id, mId, sentenceSortUtils.get(childPagePosition));
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.REDO")) {
                int position = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("type", 0);

                if (position == parentPagePosition && checkType == type)
                    sendRedoBroadcast();
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallSortChildFragment.REMOVE_CHECK_ANSWER")) {
                int position = intent.getIntExtra("parentPagePosition", 0);
                int pagerPosition = intent.getIntExtra("pagePosition", 0);
                int checkType = intent.getIntExtra("type", 0);

                if (position == parentPagePosition && pagerPosition == childPagePosition && type == checkType)
                    adapter.removeAnswer(childPagePosition);

            } else if (intent.getAction().equals("com.jalriren.cet6.views.SortSetDialog.SORT_SET")) {
                initAnswer();
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.STOP")) {
                sendStopBroadcast();
            }
        }
    };

    /* 确定选项 */
    private void sendSureBroadcast() {
        // All four send methods put the child position under position and this fragment's position
        // under parentPagePosition, and differ only in the action.
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction(SURE);
        getContext().sendBroadcast(intent);
    }

    /* 重做 */
    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction(REDO);
        getContext().sendBroadcast(intent);
    }

    /* 播放 */
    private void sendPlayBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction(PLAY);
        getContext().sendBroadcast(intent);
    }

    /* 结束播放 */
    private void sendStopBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction(STOP);
        getContext().sendBroadcast(intent);
    }

    /**
     * Checked like the registration in onCreateView; unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    private void unregisterMyReceiver() {
        if (sentenceSortUtils != null)
            getContext().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMyReceiver();
        // Drops any queued poll so the handler stops reading the player once the fragment is gone.
        if (handler != null)
            handler.removeMessages(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables score submission after returning, for example from the screen opened by the
        // submit broadcast.
        canJumpPage = true;
    }

    @Override
    public void onError(String msg) {
        // The request can finish after the fragment has detached, when there is no context for a
        // Toast.
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(List<Rate> listRate) {
        // Matches each item to a rate by comparing its index, formatted by Utils.getThreeDigits,
        // with the rate's qid; the first match wins and unmatched items keep their previous rate.
        if (listRate != null && sentenceSortUtils != null) {
            SentenceSortUtil s;
            for (int i = 0; i < sentenceSortUtils.size(); i++) {
                s = sentenceSortUtils.get(i);

                for (Rate r : listRate) {
                    if (Utils.getThreeDigits(i).equals(r.getQid())) {
                        s.setRate(r.getRate());
                        break;
                    }
                }
            }
            // Announces the new rates with this fragment's id, type and position so listeners can
            // refresh.
            SendBroadcastUtil.sendRateBroadcast(getContext(), id, type, parentPagePosition);
        }
    }
}
