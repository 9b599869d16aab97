/*
 * Shows one dictation set as a ViewPager of per-sentence child pages, with a ListView index beside
 * it, and plays each sentence's clip on a shared MediaPlayer. getInstance fills the fields, and
 * onCreateView then builds everything, but only when dictateUtil is non-null. initData picks the
 * order or random dictate set, which supplies the sentence list and saved page. Page changes, list
 * clicks and incoming broadcasts set childPagePosition, start or pause playback, and update the
 * list adapter's answer marks. The Handler loop stops each clip at its end time. Outgoing
 * broadcasts carry the child position, parentPagePosition and type so other components can tell
 * which page they concern. GetRatesHttps results are copied onto the matching sentences.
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
import com.jalriren.cet6.utils.DictateUtil;
import com.jalriren.cet6.utils.InterfaceUtil;
import com.jalriren.cet6.utils.Rate;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.SentenceOverallSortUtil;
import com.jalriren.cet6.utils.SentenceSortUtil;
import com.jalriren.cet6.utils.Utils;

import java.util.List;

/**
 * Implements OnRateListener so that onError and onSuccess receive the results of the getRates
 * requests this fragment starts.
 */
public class SentenceOverallDictationFragment extends Fragment implements InterfaceUtil.OnRateListener {

    /**
     * The sentences of the current dictate set, indexed the same way as the ViewPager pages and
     * the list rows; initData replaces this list when the set changes.
     */
    private List<SentenceSortUtil> sentenceSortUtils;

    private String pId;
    private String qId;
    private String mId;
    private String uId;
    /**
     * Index 1 is read when the difficult model is on and index 0 otherwise, so the array needs two
     * entries whenever difficult mode can be on.
     */
    private String[] lIds;
    /**
     * The order dictate when the difficult model setting is true, otherwise the random dictate; it
     * also stores the answers and the last page position.
     */
    private SentenceOverallSortUtil sentenceOverallSortUtil;

    private DictateUtil dictateUtil;

    private int id;
    /**
     * Player positions in milliseconds for the current clip, set by startMusic and read by the
     * Handler loop to decide when to pause or rewind.
     */
    private int startTime;
    private int type;
    private int endTime;
    private int sType;
    /**
     * Incoming broadcasts are matched against parentPagePosition, type and, for answer checks,
     * childPagePosition; sibling fragments share the same action strings.
     */
    private int parentPagePosition;
    private int childPagePosition;

    private ViewPager viewPager;
    private ListView listView;

    /**
     * Absorbs the onPageSelected call caused by restoring a saved page in onCreateView, so the
     * restore neither resets repeats nor autoplays.
     */
    private boolean isFirst = true;

    private String musicTitle;

    private MediaPlayer mediaPlayer;

    private LrcBean englishWordLrcBean;
    private LrcBean notesWordLrcBean;
    private LrcBean translateWordLrcBean;
    private LrcBean newWordLrcBean;

    private SentenceActivityAdapter adapter;

    /**
     * Set together by the page listeners so onPageScrolled can detect a user dragging past the
     * final page.
     */
    private boolean isLastPage;
    private boolean isDragPage;

    //是否可以跳页
    private boolean canJumpPage = true;

    /**
     * Extra repeats still owed after the current play; 0 means the clip plays once more at most.
     */
    private int playNum;

    /**
     * Passed unchanged into the score submission broadcast.
     */
    private int model;

    private GetRatesHttps getRatesHttps;

    private FragmentPagerAdapter fragmentPagerAdapter;

    /**
     * Actions this fragment broadcasts; each intent carries the child position, parentPagePosition
     * and type.
     */
    public static final String STOP = "com.jalriren.cet6.fragments.SentenceOverallDictationFragment.STOP";
    public static final String PLAY = "com.jalriren.cet6.fragments.SentenceOverallDictationFragment.PLAY";
    public static final String SURE = "com.jalriren.cet6.fragments.SentenceOverallDictationFragment.SURE";
    public static final String REDO = "com.jalriren.cet6.fragments.SentenceOverallDictationFragment.REDO";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Polls the player every 100 ms while this page's clip plays and pauses it once the
            // position passes endTime. Once no repeats remain, the loop stops after that pause,
            // because it returns before rescheduling. While the player is simply not playing, the
            // loop keeps rescheduling itself.
            if (msg.what == 1) {
                if (mediaPlayer != null) {
                    //判断是否在播放
                    if (mediaPlayer.isPlaying()) {
                        int currentTime = mediaPlayer.getCurrentPosition();
                        if (currentTime > endTime) {
                            mediaPlayer.pause();
                            // Example: with playNum 2, the clip plays once, then twice more as
                            // playNum drops to 1 and 0, for three plays in all.
                            if(playNum != 0){
                                playNum--;
                                mediaPlayer.seekTo(startTime);
                                mediaPlayer.start();
                                handler.sendEmptyMessageDelayed(1, 100);
                            }
                            return;
                        }
                    }
                    // Removing pending messages first means that when startMusic sends an
                    // immediate message while a delayed one is queued, only one loop keeps
                    // running.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        }
    };

    /**
     * Dependencies are set straight into fields instead of an arguments bundle. An instance made
     * any other way keeps dictateUtil null, and onCreateView then shows an empty layout.
     */
    public static SentenceOverallDictationFragment getInstance(int id, int parentPagePosition,
                                                               MediaPlayer mediaPlayer,
                                                               DictateUtil dictateUtil, String musicTitle,
                                                               LrcBean englishWordLrcBean, LrcBean notesWordLrcBean,
                                                               LrcBean translateWordLrcBean, LrcBean newWordLrcBean, String mId,
                                                               int type, String pId, String qId, String[] lIds, int sType, int model,String uId) {
        SentenceOverallDictationFragment fragment = new SentenceOverallDictationFragment();
        fragment.dictateUtil = dictateUtil;
        fragment.id = id;
        fragment.parentPagePosition = parentPagePosition;
        fragment.mediaPlayer = mediaPlayer;
        fragment.englishWordLrcBean = englishWordLrcBean;
        fragment.notesWordLrcBean = notesWordLrcBean;
        fragment.translateWordLrcBean = translateWordLrcBean;
        fragment.newWordLrcBean = newWordLrcBean;
        fragment.mId = mId;
        fragment.type = type;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.lIds = lIds;
        fragment.uId = uId;
        fragment.sType = sType;
        fragment.musicTitle = musicTitle;
        fragment.model = model;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sentence_overall_word_fragment, container, false);

        // Setup runs only when dictateUtil is set. initData must come before the adapters are
        // built because they read sentenceSortUtils and childPagePosition.
        if (dictateUtil != null) {
            initData();
            registerMyReceiver();
            initView(view);

            viewPager.setAdapter(fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public android.support.v4.app.Fragment getItem(int position) {
                    // Each page receives its own SentenceSortUtil plus the shared player and lyric
                    // beans, so all pages drive the same MediaPlayer.
                    return SentenceOverallDictationChildFragment.getInstance(id,
                            parentPagePosition,
                            position,
                            mediaPlayer,
                            sentenceSortUtils.get(position),
                            musicTitle,
                            mId,
                            englishWordLrcBean,
                            notesWordLrcBean,
                            translateWordLrcBean,
                            newWordLrcBean,
                            type, pId, qId, lIds, sType,uId);
                }

                @Override
                public int getCount() {
                    return sentenceSortUtils.size();
                }

                @Override
                public int getItemPosition(Object object) {
                    // POSITION_NONE makes ViewPager recreate every page on notifyDataSetChanged,
                    // which the DICTATE_SET handler needs after it swaps the sentence list.
                    return POSITION_NONE;
                }


                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // super.instantiateItem can return a fragment the FragmentManager already
                    // holds, so initData is called again to bind it to the current list's
                    // sentence.
                    SentenceOverallDictationChildFragment dictationChildFragment = (SentenceOverallDictationChildFragment) super.instantiateItem(container, position);
                    dictationChildFragment.initData(sentenceSortUtils.get(position));
                    return dictationChildFragment;
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // All four conditions hold only while the user drags on the last page and it
                    // cannot move further, in type 0 mode.
                    if (isLastPage && isDragPage && positionOffsetPixels == 0 && type == 0) {
                        // canJumpPage prevents repeated submissions during one drag. onResume sets
                        // it back to true, so a new submission can happen after returning.
                        if (canJumpPage) {
                            canJumpPage = false;
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                            String type;
                            if (Utils.getDictateDifficultModel(getContext())) {
                                // The score key is built the same way as in getRates, so the
                                // submitted score and the fetched rates use the same key.
                                type = pId + qId + lIds[1];
                            } else {
                                type = pId + qId + lIds[0];
                            }
                            SendBroadcastUtil.sendSubmitScoreBroadcast(getContext(), mId, type, model, parentPagePosition);
                        }

                    }
                }

                @Override
                public void onPageSelected(int position) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        childPagePosition = position;
                        // Each newly selected page starts with the repeat count from settings.
                        playNum = Utils.getPlaySortNum(getContext());
                        adapter.setSelectPosition(position);
                        dictateUtil.getOrderDictate().setPosition(position);
                        dictateUtil.getRandomDictate().setPosition(position);
                        // Scrolls the list so the selected row sits two rows below the top.
                        // Example: position 5 selects row 3, and positions 0 to 2 select row 0.
                        if (position - 2 > 0) {
                            listView.setSelection(position - 2);
                        } else {
                            listView.setSelection(0);
                        }
                        // Mode id 2 or 4 autoplays the new sentence from its start, id 3 pauses
                        // playback, and any other id leaves the player as it is.
                        if (id == 2 || id == 4) {
                            startMusic(0);
                        } else if (id == 3) {
                            if(mediaPlayer.isPlaying()){
                                mediaPlayer.pause();
                            }
                        }
                    }
                    // This runs even for the absorbed first call, so isLastPage is correct after a
                    // restored position.
                    isLastPage = position == adapter.getCount() - 1;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // State 1 is ViewPager's dragging state, so isDragPage is true only while a
                    // finger is moving the pager.
                    isDragPage = state == 1;
                }
            });

            // The list adapter is created before setCurrentItem below, because the onPageSelected
            // call that setCurrentItem triggers reads the adapter.
            adapter = new SentenceActivityAdapter(sentenceSortUtils.size(), getContext());
            listView.setAdapter(adapter);
            adapter.initAnswer(sentenceOverallSortUtil.getTrueAnswer(), sentenceOverallSortUtil.getErrorAnswer());

            // At page 0 no selection event follows, so isFirst is cleared here and isLastPage is
            // computed directly. A single-sentence set starts on its last page.
            if (childPagePosition == 0) {
                isFirst = false;
                isLastPage = sentenceSortUtils.size() == 1;
            } else {
                viewPager.setCurrentItem(childPagePosition);
                adapter.setSelectPosition(childPagePosition);
            }

            // Rates are fetched once the views exist. Earlier getRates calls do nothing because
            // getRatesHttps is still null.
            getRatesHttps = new GetRatesHttps();
            getRatesHttps.setOnRateListener(this);
            getRates();

        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        canJumpPage = true;
    }

    private void initData() {
        // Must use the same setting test as getRates and the score submission, or the shown set
        // and the rate key will not match.
        boolean dictateModel = Utils.getDictateDifficultModel(getContext());
        if(dictateModel){
            sentenceOverallSortUtil = dictateUtil.getOrderDictate();
        }else {
            sentenceOverallSortUtil = dictateUtil.getRandomDictate();
        }
        // If the chosen dictate is null, the previous list and position stay in place.
        if(sentenceOverallSortUtil != null){
            sentenceSortUtils = sentenceOverallSortUtil.getSentenceSortUtils();
            childPagePosition = sentenceOverallSortUtil.getPosition();
        }
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = (ListView) view.findViewById(R.id.sentence_overall_word_fragment_list_view);
        // ViewPager raises any limit below 1 to 1, so neighbouring pages are still kept alive.
        viewPager.setOffscreenPageLimit(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row highlight is set here, and setCurrentItem then fires onPageSelected,
                // which handles playback and the list scroll.
                adapter.setSelectPosition(position);
                viewPager.setCurrentItem(position);
            }
        });
    }

    /**
     * 播放音乐
     */
    private void startMusic(int time) {
        //判断是否在播放
        if (mediaPlayer.isPlaying()) {
            // Pausing first lets a fresh start take the place of a clip already playing.
            mediaPlayer.pause();
        }

        //开始时间
        startTime = sentenceSortUtils.get(childPagePosition).getStartTime();
        // An end time of -1 means play to the track end, stopping 300 ms before it.
        endTime = sentenceSortUtils.get(childPagePosition).getEndTime();
        if (endTime == -1) {
            endTime = mediaPlayer.getDuration() - 300;
        }

        // time picks a quarter of the clip to start from. Example: start 1000, end 5000, time 2
        // gives 1000 + 4000 * 2 / 4 = 3000.
        if (time != 0) {
            startTime = startTime + (endTime - startTime) * time / 4;
        }

        // seekTo is called before start, so playback begins at startTime.
        mediaPlayer.seekTo(startTime);
        mediaPlayer.start();

        //向Handler发送消息,到达结束时间时暂停
        handler.sendEmptyMessage(1);

        // On the receiver's PLAY path, sendPlayBroadcast is called again after startMusic returns,
        // so two PLAY intents go out there.
        sendPlayBroadcast();
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY");
        intentFilter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SURE");
        intentFilter.addAction("com.jalriren.cet6.fragments.SentenceOverallDictationChildFragment.CHECK_ANSWER");
        intentFilter.addAction("com.jalriren.cet6.fragments.SentenceOverallDictationChildFragment.REMOVE_CHECK_ANSWER");
        intentFilter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.REDO");
        intentFilter.addAction("com.jalriren.cet6.views.DictateSetDialog.DICTATE_SET");
        // Registered on the context rather than the fragment, so it lives until
        // unregisterMyReceiver in onDestroy, which checks the same dictateUtil condition.
        getContext().registerReceiver(myReceiver, intentFilter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY")) {
                int position = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("checkType", 0);
                // PLAY toggles playback only for the fragment whose parentPagePosition and type
                // match. A playing clip is paused and STOP is sent; otherwise a new play starts.
                if (parentPagePosition == position && checkType == type) {
                    //判断是否在播放
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        sendStopBroadcast();
                    } else {
                        int type = intent.getIntExtra("type", 0);
                        // Extra type 0 repeats the clip the number of times set in settings; any
                        // other value plays it once.
                        if (type == 0) {
                            playNum = Utils.getPlaySortNum(getContext());
                        } else {
                            playNum = 0;
                        }
                        int shortInt = intent.getIntExtra("time", 0);
                        startMusic(shortInt);
                        sendPlayBroadcast();
                    }

                } else {
                    // A PLAY meant for another fragment stops this fragment's polling loop. It
                    // does not pause the shared player, because the other fragment now owns it.
                    handler.removeMessages(1);
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SURE")) {
                int position = intent.getIntExtra("position", 0);
                // SURE and REDO read the mode from the "type" extra, while PLAY reads it from
                // "checkType".
                int checkType = intent.getIntExtra("type", 0);
                if (position == parentPagePosition && checkType == type) {
                    sendSureBroadcast();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallDictationChildFragment.CHECK_ANSWER")) {
                Log.d("CHECK_ANSWER", "CHECK_ANSWER");
                int position = intent.getIntExtra("parentPagePosition", 0);
                int pagerPosition = intent.getIntExtra("pagePosition", 0);
                int checkType = intent.getIntExtra("type", 0);
                // Answer results apply only to the page currently shown, so results for any other
                // child page are ignored.
                if (position == parentPagePosition && pagerPosition == childPagePosition && type == checkType) {
                    boolean isTrue = intent.getBooleanExtra("isTrue", false);
                    adapter.setTrueOrErrorAnswer(isTrue, childPagePosition);
                    // In type 0 mode a wrong answer adds the sentence to the stored error set. In
                    // type 1 mode a correct answer removes it from that set.
                    if (type == 0) {
                        if (!isTrue) {
                            Utils.setSentenceOverallUtilError(getContext(), id, mId, sentenceSortUtils.get(childPagePosition));
                        }
                    } else if (type == 1) {
                        if (isTrue) {
                            Utils.removeSentenceOverallUtilError(getContext(), id, mId, sentenceSortUtils.get(childPagePosition));
                        }
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.REDO")) {
                int position = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("type", 0);
                if (position == parentPagePosition && checkType == type) {
                    sendRedoBroadcast();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallDictationChildFragment.REMOVE_CHECK_ANSWER")) {
                int position = intent.getIntExtra("parentPagePosition", 0);
                int pagerPosition = intent.getIntExtra("pagePosition", 0);
                int checkType = intent.getIntExtra("type", 0);
                if (position == parentPagePosition && pagerPosition == childPagePosition && type == checkType) {
                    // Clears the answer mark on the current row only; the stored error set is left
                    // unchanged.
                    adapter.removeAnswer(childPagePosition);
                }
            }else if (intent.getAction().equals("com.jalriren.cet6.views.DictateSetDialog.DICTATE_SET")) {
                // After a settings change, the set is chosen again, its rates fetched, its answer
                // marks reloaded, and every page rebuilt through POSITION_NONE.
                initData();
                getRates();
                adapter.initAnswer(sentenceOverallSortUtil.getTrueAnswer(), sentenceOverallSortUtil.getErrorAnswer());
                fragmentPagerAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Each send helper fills the same three extras; position is the child page, not the parent.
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

    private void unregisterMyReceiver() {
        // Skipped under the same condition that skipped registration, so only a registered
        // receiver is unregistered.
        if (dictateUtil != null) {
            getContext().unregisterReceiver(myReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMyReceiver();
        if (handler != null) {
            // Clears any queued poll message so the loop does not outlive the fragment.
            handler.removeMessages(1);
        }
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
     * Builds the rate key from pId, qId and the lIds entry for the current difficulty. Example:
     * difficult mode uses lIds[1].
     */
    private void getRates(){
        String type;
        boolean dictateModel = Utils.getDictateDifficultModel(getContext());
        if(dictateModel){
            type = pId + qId + lIds[1];
        }else {
            type = pId + qId + lIds[0];
        }
        if (getRatesHttps != null) {
            getRatesHttps.getRates(mId, type);
        }
    }

    @Override
    public void onError(String message) {
        // getContext is null once the fragment is detached, so a late failure shows no toast.
        if (getContext() != null) {
            Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(List<Rate> rates) {
        // Each sentence takes the rate of the first entry whose qid equals its tId. Sentences with
        // no match keep their old rate. The work grows as sentences times rates.
        for (SentenceSortUtil sentenceSortUtil : sentenceOverallSortUtil.getSentenceSortUtils()) {
            for (Rate rate : rates) {
                if (sentenceSortUtil.gettId().equals(rate.getQid())) {
                    sentenceSortUtil.setRate(rate.getRate());
                    break;
                }
            }
        }
        // Tells the other components that the rates for this id, type and parent page have been
        // updated.
        SendBroadcastUtil.sendRateBroadcast(getContext(),id,type,parentPagePosition);
    }
}
