/*
 * Plays an audio file one sentence at a time, with a ViewPager of SentenceFragment pages and a
 * ListView index kept on the same sentence. onCreate reads the audio path and ids from the intent
 * and prepares the MediaPlayer. It then builds the sentence list from three lyric files and wires
 * the pager and the list; any exception on that path shows a toast and finishes. startMusic seeks
 * to the current sentence, and a Handler polls every 100 ms to pause past its end and replay while
 * playNum is above zero. Fragments report back through broadcasts, and this activity broadcasts
 * SURE with the current page index.
 */
package com.jalriren.cet6.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.SentenceActivityAdapter;
import com.jalriren.cet6.fragments.SentenceFragment;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.SentenceQuestionUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.SentenceSetDialog;

import java.io.File;
import java.util.List;

public class SentenceActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout sure, feedBack;
    private TextView titleTv;
    private String mId;
    /**
     * Action of the broadcast sent by sendWordSureBroadcast, which carries the current
     * pagePosition in the "position" extra.
     */
    public static final String SURE = "com.jalriren.cet6.NewActivity.SentenceActivity.SURE";
    private ImageView play;
    private MediaPlayer mediaPlayer;
    private ListView listView;
    private SentenceActivityAdapter adapter;
    //列表内容
    private List<SentenceQuestionUtil> sentenceQuestionUtils;
    private ViewPager viewPager;
    private int id;
    //开始时间和结束时间
    private int startTime, endTime;
    private String musicTitle;
    /**
     * Replays left for the current sentence: reloaded from Utils on every page change and counted
     * down by the handler, so a value of 2 plays the sentence three times in all.
     */
    private int playNum;
    private String title;
    private int lrcType = 2;
    /**
     * Index into sentenceQuestionUtils for the page on screen, starting at 0; startMusic,
     * feedback, SURE and answer marking all read it.
     */
    private int pagePosition;
    private String musicPath;
    private ImageView set;
    private SentenceSetDialog sentenceSetDialog;
    private String path;
    private String cnPath;
    private String enPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // pages are made again below from the intent: restored ones would lack what getInstance sets
        setContentView(R.layout.activity_sentence);
        // Registered before the try block, so it is in place even when setup fails; finish() still
        // leads to onDestroy, which unregisters it.
        registerMyReceiver();

        playNum = Utils.getPlaySentenceNum(getApplicationContext());
        id = getIntent().getIntExtra("id", 0);
        mId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("musicTitle");
        musicPath = getIntent().getStringExtra("musicPath");
        title = getIntent().getStringExtra("title");

        //初始化MediaPlayer
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(musicPath);
            // prepare() runs synchronously; a bad path or file throws here and lands in the catch
            // below.
            mediaPlayer.prepare();
            // initView must run before the pager code, which uses the views it looks up, and
            // initData must run before it too, because getCount and getItem read
            // sentenceQuestionUtils.
            initView();
            initData();

            titleTv.setText(title);
            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Each page gets the shared MediaPlayer and its own sentence entry, so every
                    // fragment drives the same player.
                    return SentenceFragment.getInstance(id, position, mediaPlayer,
                            sentenceQuestionUtils.get(position),musicTitle, mId);
                }

                @Override
                public int getCount() {
                    return sentenceQuestionUtils.size();
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    pagePosition = position;
                    playNum = Utils.getPlaySentenceNum(getApplicationContext());
                    startMusic();
                    //设置ListView的选中
                    adapter.setSelectPosition(position);
                    // Keeps two rows above the selected one in view, e.g. page 5 puts row 3 at the
                    // top; pages 0 to 2 scroll the list to the top.
                    if (position - 2 > 0){
                        listView.setSelection(position - 2);
                    }else{
                        listView.setSelection(0);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The list row count comes from sentenceQuestionUtils, which initData filled.
            adapter = new SentenceActivityAdapter(sentenceQuestionUtils.size(), getApplicationContext());
            listView.setAdapter(adapter);

            // The first page appears without a page change, so playback for position 0 is started
            // here.
            startMusic();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "初始化播放器出错，请重新尝试。", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.sentence_view_pager);
        titleTv = (TextView) findViewById(R.id.base_title);
        play = (ImageView) findViewById(R.id.sentence_play_word);
        sure = (RelativeLayout) findViewById(R.id.sentence_sure);
        listView = (ListView) findViewById(R.id.sentence_list_view);
        set = (ImageView) findViewById(R.id.sentence_set);
        feedBack = (RelativeLayout) findViewById(R.id.sentence_feed_back);

        /**
         * 事件监听
         */
        play.setOnClickListener(this);
        sure.setOnClickListener(this);
        set.setOnClickListener(this);
        feedBack.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                adapter.setSelectPosition(position);
                // Moving the pager to another page fires onPageSelected, which updates
                // pagePosition and restarts playback for that sentence.
                viewPager.setCurrentItem(position);
            }
        });
    }

    private void initData() {
        // The three paths differ only in the type name from getLrcTypeName (0, 2 and 3). Each file
        // is parsed with a flag saying whether a ".tmp" file sits beside it, and the three results
        // are merged into one entry per sentence.
        path = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc";
        enPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc";
        cnPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc";
        sentenceQuestionUtils = LrcParser.getSentenceQuestionUtils(
                LrcParser.parserLrcFromFile(path, new File(path + ".tmp").exists(), "1"),
                LrcParser.parserLrcFromFile(enPath, new File(enPath + ".tmp").exists(), "1"),
                LrcParser.parserLrcFromFile(cnPath, new File(cnPath + ".tmp").exists(), "1"), mId, null);
    }

    public void OnBack(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == play) {
            startMusic();
        } else if (view == sure) {
            sendWordSureBroadcast();
        } else if (view == set) {
            // The dialog is built once and reused; initData is called after each show.
            if (sentenceSetDialog == null) {
                sentenceSetDialog = new SentenceSetDialog(this);
            }
            sentenceSetDialog.show();
            sentenceSetDialog.initData();
        } else if (view == feedBack){
            // Sends the current sentence's start time, formatted by Utils.playTime, and the lyric
            // type label for index 5 to the feedback screen.
            String times = Utils.playTime(sentenceQuestionUtils.get(pagePosition).getStartTime(),0);
            String lrcType = LrcParser.getLrcType(5);
            Intent intent = new Intent(getApplicationContext(),FeedbackActivity.class);
            intent.putExtra("mId",mId);
            intent.putExtra("lrcType",lrcType);
            intent.putExtra("time",times);
            startActivity(intent);
        }
    }

    /**
     * Message 1 is the playback poll. Past endTime it pauses, then replays and returns if playNum
     * is nonzero; otherwise it just returns, which ends the polling. While under endTime, or while
     * not playing, it reschedules itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    int currentTime = mediaPlayer.getCurrentPosition();
                    if (currentTime > endTime) {
                        mediaPlayer.pause();
                        if (playNum != 0) {
                            playNum--;
                            startMusic();
                        }
                        return;
                    }
                }
                // Removing pending polls before rescheduling keeps one loop alive even when
                // startMusic is called again while a poll is queued.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 100);
            }
        }
    };

    private void startMusic() {
        // Pausing first means the seek below happens on a paused player.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        //取得开始和结束时间
        startTime = sentenceQuestionUtils.get(pagePosition).getStartTime();
        endTime = sentenceQuestionUtils.get(pagePosition).getEndTime();
        // An end time of -1 means the sentence has no end mark, so playback stops 300 ms before
        // the end of the track.
        if (endTime == -1) {
            endTime = mediaPlayer.getDuration() - 300;
        }
        // The seek comes before start(), so playback begins at startTime.
        mediaPlayer.seekTo(startTime);
        mediaPlayer.start();
        // Starts the poll loop that enforces endTime.
        handler.sendEmptyMessage(1);
    }

    private void sendWordSureBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.setAction(SURE);
        sendBroadcast(intent);
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceFragment.PLAY");
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceFragment.CHECK_ANSWER");
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceFragment.LRC_TYPE");
        registerReceiver(myReceiver, filter);
    }

    private void unregisterMyReceiver() {
        unregisterReceiver(myReceiver);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replays the current sentence without resetting playNum, so any repeats left are
            // still counted down.
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceFragment.PLAY")) {
                startMusic();
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceFragment.CHECK_ANSWER")) {
                boolean isTrue = intent.getBooleanExtra("isTrue", false);
                // The answer result marks the list row of the page currently shown.
                adapter.setTrueOrErrorAnswer(isTrue, pagePosition);
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceFragment.LRC_TYPE")){
                // Defaults to 2 when the broadcast carries no "lrcType" extra.
                lrcType = intent.getIntExtra("lrcType",2);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterMyReceiver();
        // The player is released and its reference cleared whether or not it is playing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
