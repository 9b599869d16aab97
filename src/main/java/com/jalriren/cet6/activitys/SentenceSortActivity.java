/*
 * Runs a sentence-ordering exercise that plays one audio track sentence by sentence: each
 * ViewPager page is a SentenceSortFragment for one sentence, and the ListView marks which page is
 * selected and whether it was answered right. onCreate reads the track and lyric identifiers from
 * the intent, prepares a MediaPlayer, loads three lyric files in initData and then builds the
 * pager and list from the resulting sentence list. startMusic seeks to the current sentence and
 * plays it, and the Handler polls the position to pause at the sentence end. Fragments reach back
 * through PLAY, CHECK_ANSWER and LRC_TYPE broadcasts, while the confirm button broadcasts SURE
 * with the page index.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.SentenceActivityAdapter;
import com.jalriren.cet6.fragments.SentenceSortFragment;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.SentenceSortUtil;
import com.jalriren.cet6.utils.Utils;

import java.io.File;
import java.util.List;

public class SentenceSortActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Action of the broadcast sent by sendWordSureBroadcast, which carries the current page index
     * as the "position" extra.
     */
    public static final String SURE = "com.jalriren.cet6.NewActivity.SentenceSortActivity.SURE";

    /**
     * Index into sentenceSortUtils of the page shown; it starts at 0, so the first startMusic call
     * plays the first sentence.
     */
    private int pagePosition;

    private String path;
    private String musicPath;
    private LrcBean englishWordLrcBean;
    private LrcBean notesWordLrcBean;
    private LrcBean translateWordLrcBean;

    private ListView listView;
    private RelativeLayout sure;
    private RelativeLayout play;
    private TextView titleTv;

    private ViewPager viewPager;

    private List<SentenceSortUtil> sentenceSortUtils;

    private SentenceActivityAdapter adapter;
    private MediaPlayer mediaPlayer;

    /**
     * Extra replays left when a sentence ends; while it is 0 the handler pauses once and stops
     * polling.
     */
    private int playNum = 0;
    /**
     * Sentence bounds in player milliseconds; endTime is what the handler compares the playback
     * position against.
     */
    private int startTime;
    private int endTime;

    private String mId;
    private String musicTitle;
    private String title;
    private int lrcType = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // pages are made again below from the intent: restored ones would lack what getInstance sets
        setContentView(R.layout.activity_sentence_sort);
        registerMyReceiver();

        mId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("musicTitle");
        musicPath = getIntent().getStringExtra("musicPath");
        title = getIntent().getStringExtra("title");

        mediaPlayer = new MediaPlayer();
        // Any exception from loading the track, preparing it or parsing the lyrics shows a toast
        // and closes the activity.
        try {
            mediaPlayer.setDataSource(musicPath);
            // prepare() is synchronous, so getDuration() and seekTo() in startMusic can be used
            // right after this.
            mediaPlayer.prepare();
            initView();
            initData();

            titleTv.setText(title);

            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Each fragment shares this activity's MediaPlayer and the three parsed lyric
                    // beans, and gets the sentence at its own index.
                    return SentenceSortFragment.getInstance(position, mediaPlayer, sentenceSortUtils.get(position),
                            musicTitle, englishWordLrcBean, notesWordLrcBean, translateWordLrcBean);
                }

                @Override
                public int getCount() {
                    // One page per parsed sentence; the list adapter below uses the same count, so
                    // page and row indexes match.
                    return sentenceSortUtils.size();
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    pagePosition = position;
                    startMusic();
                    adapter.setSelectPosition(position);
                    // Keeps the selected row about two rows below the top of the list, e.g. page 5
                    // scrolls to row 3, while pages 0 to 2 all scroll to row 0.
                    if (position - 2 > 0)
                        listView.setSelection(position - 2);
                    else
                        listView.setSelection(0);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });


            adapter = new SentenceActivityAdapter(sentenceSortUtils.size(), getApplicationContext());
            listView.setAdapter(adapter);

            // Plays sentence 0 as soon as the screen opens.
            startMusic();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "初始化播放器出错，请重新尝试。", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * Sends feedback about the sentence currently shown, passing its start time formatted by
     * Utils.playTime and a type from LrcParser.getLrcType(5), not the lrcType field.
     */
    public void onFeedBack(View view) {
        String times = Utils.playTime(sentenceSortUtils.get(pagePosition).getStartTime(), 0);
        String lrcType = LrcParser.getLrcType(5);

        Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
        intent.putExtra("mId", mId);
        intent.putExtra("lrcType", lrcType);
        intent.putExtra("time", times);
        startActivity(intent);
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.new_base_title);
        viewPager = (ViewPager) findViewById(R.id.sentence_sore_view_pager);
        listView = (ListView) findViewById(R.id.sentence_sore_list_view);
        sure = (RelativeLayout) findViewById(R.id.sentence_sure);
        play = (RelativeLayout) findViewById(R.id.sentence_play);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Tapping a row only moves the list highlight; it does not change the pager page or
            // the audio.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.setSelectPosition(i);
            }
        });

        sure.setOnClickListener(this);
        play.setOnClickListener(this);
    }

    private void initData() {
        // The three paths differ only in the type name (1, 2 or 3) between the title and mId, e.g.
        // userDir + "lrc/" + title + typeName(1) + mId + ".lrc" for the notes file.
        String notesWordPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc";
        path = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc";
        String translateWordPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc";

        File file1 = new File(notesWordPath + ".tmp");
        File file2 = new File(path + ".tmp");
        File file3 = new File(translateWordPath + ".tmp");

        // Whether a ".tmp" file exists beside each lyric file is passed to the parser as its
        // second argument.
        notesWordLrcBean = LrcParser.parserLrcFromFile(notesWordPath, file1.exists(), "1");
        englishWordLrcBean = LrcParser.parserLrcFromFile(path, file2.exists(), "1");
        translateWordLrcBean = LrcParser.parserLrcFromFile(translateWordPath, file3.exists(), "1");
        // Sentences, and their start and end times, come from the English lyrics (type 2) only.
        sentenceSortUtils = LrcParser.getSentenceSoreUtils(englishWordLrcBean, 2, mId);
    }

    /**
     * Called on page change, the play button, the PLAY broadcast and each handler replay, so it
     * first pauses any sentence still playing.
     */
    private void startMusic() {
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
        startTime = sentenceSortUtils.get(pagePosition).getStartTime();
        endTime = sentenceSortUtils.get(pagePosition).getEndTime();
        // An end time of -1 is replaced with the track length minus 300 ms, e.g. a 60000 ms track
        // pauses at 59700.
        if (endTime == -1) {
            endTime = mediaPlayer.getDuration() - 300;
        }
        // The seek comes before start(), so playback begins at the sentence start.
        mediaPlayer.seekTo(startTime);
        mediaPlayer.start();
        // Starts or restarts the polling loop in the handler for the new sentence bounds.
        handler.sendEmptyMessage(1);
    }

    private void sendWordSureBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.setAction(SURE);
        sendBroadcast(intent);
    }

    // Polls playback every 100 ms and pauses once the current sentence's end time is passed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        int currentTime = mediaPlayer.getCurrentPosition();
                        // Once past endTime, the method returns without rescheduling, which ends
                        // the loop until startMusic sends message 1 again.
                        if (currentTime > endTime) {
                            mediaPlayer.pause();
                            if (playNum == 0)
                                return;
                            playNum--;
                            startMusic();
                            return;
                        }
                    }
                    // Removing pending messages first keeps a single poll chain even when
                    // startMusic has been called several times.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 100);

                }
            }
        }
    };

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // PLAY replays the current sentence, CHECK_ANSWER marks the current page's row right
            // or wrong (false if the extra is absent), and LRC_TYPE stores the chosen type (2 if
            // absent).
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceSortFragment.PLAY")) {
                startMusic();
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceSortFragment.CHECK_ANSWER")) {
                boolean isTrue = intent.getBooleanExtra("isTrue", false);
                adapter.setTrueOrErrorAnswer(isTrue, pagePosition);
            }else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceSortFragment.LRC_TYPE")) {
                lrcType = intent.getIntExtra("lrcType",2);
            }
        }
    };

    /**
     * The three fragment actions are listened for from onCreate until onDestroy unregisters them.
     */
    private void registerMyReceiver() {
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction("com.jalriren.cet6.NewActivity.SentenceSortFragment.PLAY");
        myFilter.addAction("com.jalriren.cet6.NewActivity.SentenceSortFragment.CHECK_ANSWER");
        myFilter.addAction("com.jalriren.cet6.NewActivity.SentenceSortFragment.LRC_TYPE");
        this.registerReceiver(myReceiver, myFilter);
    }

    private void unregisterMyReceiver() {
        this.unregisterReceiver(myReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops broadcasts from reaching the receiver after the player below is
        // released.
        unregisterMyReceiver();
        // The player is stopped if it is still playing, then released and set to null at destroy time.
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Matches the clicked view by identity against the two layouts that initView wired to this
        // listener.
        if (view == sure) {
            sendWordSureBroadcast();
        } else if (view == play) {
            startMusic();
        }
    }
}
