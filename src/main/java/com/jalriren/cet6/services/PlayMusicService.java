/*
 * Bound service that plays course audio from a two-level list, in which each onlineUtils entry
 * holds a course list of MusicBean tracks, following a play mode setType read from
 * SharedPreferences. Mode 0 plays each track once, mode 1 plays a track three times, and mode 2
 * repeats one lyric sentence at a time. A track passes through checkLrc, which skips tracks whose
 * question type does not fit the mode and loads or downloads the lyric, and then through
 * iniMediaPlayerFile, which downloads missing audio, before playerPrepare loads it. In mode 2 the
 * handler drives the repeats, and SyntheticAudio speaks the line's text once they are used up.
 * Callers work through PlayBinder, and nothing is loaded until setPlayerNow(true) has been called.
 */
package com.jalriren.cet6.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalriren.cet6.DownMusicManager;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.tree.TreeHelper;
import com.jalriren.cet6.utils.DownLoaderLrcUtil;
import com.jalriren.cet6.utils.GsonUtils;
import com.jalriren.cet6.utils.InterfaceUtil;
import com.jalriren.cet6.utils.OnlineUtils;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.SentenceDataHelperUtil;
import com.jalriren.cet6.utils.SharedPreferencesUtil;
import com.jalriren.cet6.utils.SyntheticAudio;
import com.jalriren.cet6.utils.SyntheticAudioListener;
import com.jalriren.cet6.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PlayMusicService extends Service implements InterfaceUtil.OnDownCompletedListener {
    /**
     * Play mode 0, 1 or 2, as handled in onCompletion. It is reread in onBind and by setSetType.
     */
    private int setType;
    /**
     * Id of the current track. initPosition locates it in onlineUtils, and playerPrepare updates
     * and stores it.
     */
    private String mId;
    private String uId;
    /**
     * End and start, in ms, of the sentence being repeated. Both are set by initLrcTime.
     */
    private int endTime;
    private int startTime;
    /**
     * True while a lyric or audio download is running. Callers read it through getIsDown.
     */
    private boolean isDown;
    private TextView downTv;
    private LrcBean lrcBean;
    private SyntheticAudio syntheticAudio;
    /**
     * When set, the next track that gets loaded is also started, not just prepared.
     */
    private boolean downPlayer;
    /**
     * parentPosition indexes onlineUtils, and childPosition indexes that entry's course list.
     */
    private int parentPosition = 0;
    private int childPosition = 0;
    private List<OnlineUtils> onlineUtils;
    private MediaPlayer player;
    private DownMusicManager downMusicManager;
    private DownLoaderLrcUtil downLoaderLrcUtil;
    /**
     * Plays left for the current track or sentence. At 1, the mode's final step runs: the next
     * track, or speech.
     */
    private int playNum = 3;
    /**
     * While this is false, playerPrepare loads nothing.
     */
    private boolean isPlayerNow;
    /**
     * While true, playMusic loads the current track through checkLrc instead of resuming the
     * player. nextMusic sets it again.
     */
    private boolean firstPlay = true;
    /**
     * Marks that speech began at the end of the track, so syntheticAudioCompleted goes on to the
     * next track instead of the next sentence.
     */
    private boolean isCompletion;
    /**
     * The track the current run of checkLrc calls began at; cleared once a track goes on to play or
     * to its lyric download.
     */
    private MusicBean checkFrom;
    /**
     * Success and error carry on the same way, so a failed synthesis does not stop sentence
     * repeat.
     */
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            syntheticAudioCompleted();
        }

        @Override
        public void onError(String errorMsg) {
            syntheticAudioCompleted();
        }
    };
    @SuppressLint("HandlerLeak")
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (setType == 2) {
                    // Polling stops without error once the player is no longer playing, because no
                    // new message is posted.
                    if (player != null && player.isPlaying()) {
                        int currentTime = player.getCurrentPosition();
                        // Once the sentence end is reached, playback pauses for half the sentence
                        // length, for example 4000 ms for a 2000–10000 ms sentence, before
                        // repeating. The pause is message 2, sent delayed, so the handler's thread
                        // is not blocked while it lasts.
                        if (currentTime >= endTime) {
                            player.pause();
                            handler.removeMessages(1);
                            handler.sendEmptyMessageDelayed(2, (long) ((endTime - startTime) * 0.5));
                            return;
                        }
                        // Removing the message before posting it again keeps only one 100 ms poll
                        // pending.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            } else if (msg.what == 2) {
                // Trace from playNum 3: the sentence plays, message 2 drops the count to 2 and
                // replays it, then to 1 and replays it again, and on the next message 2 the line
                // is spoken.
                if (playNum == 1) {
                    String chLrc = Utils.getLrcString(lrcBean, startTime);
                    syntheticAudio.startSpeaking(chLrc, syntheticAudioListener);
                } else {
                    playNum--;
                    player.seekTo(startTime);
                    player.start();
                    handler.sendEmptyMessage(1);
                }
            } else if (msg.what == 3) {
                // The replay after a track ended in sentence repeat (see onCompletion).
                player.seekTo(startTime);
                player.start();
                playNum--;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The list and ids are read only on the first bind or when "isChange" is true; later binds
        // get a new binder over the same state.
        boolean musicChange = intent.getBooleanExtra("isChange", false);
        if (onlineUtils == null || musicChange) {
            onlineUtils = GsonUtils.stringToListBean(intent.getStringExtra("onlineUtils"), OnlineUtils.class);
            mId = intent.getStringExtra("mId");
            uId = intent.getStringExtra("uId");
            setType = SharedPreferencesUtil.getPlayerSet(getApplicationContext(), uId);
            syntheticAudio = SyntheticAudio.createSynthesizer(getApplicationContext());
        }
        return new PlayBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        downMusicManager = new DownMusicManager(getApplication());
        downLoaderLrcUtil = new DownLoaderLrcUtil();
        // uId is still null at this point, so onBind reads the mode again once uId is known.
        setType = SharedPreferencesUtil.getPlayerSet(getApplicationContext(), uId);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (setType == 0) {// 顺序
                    nextMusic();
                } else if (setType == 1) { // 单曲循环
                    // Starting from playNum 3, the track replays twice and then moves on at 1.
                    if (playNum == 1) {
                        nextMusic();
                    } else {
                        player.seekTo(0);
                        player.start();
                        playNum--;
                    }
                } else if (setType == 2) { // 整句循环
                    if (playNum == 1) {
                        isCompletion = true;
                        String chLrc = Utils.getLrcString(lrcBean, startTime);
                        syntheticAudio.startSpeaking(chLrc, syntheticAudioListener);
                    } else {
                        // Waits one full sentence length before replaying, as message 3 sent
                        // delayed, so the callback thread is not blocked.
                        handler.sendEmptyMessageDelayed(3, endTime - startTime);
                    }
                }
            }
        });
        downLoaderLrcUtil.setDownLoaderListener(new DownLoaderLrcUtil.DownLoaderListener() {
            @Override
            public void onComplete(LrcBean lrc) {
                lrcBean = lrc;
                if (setType == 2 && (lrcBean == null || lrcBean.items == null || lrcBean.items.size() <= 0)) {
                    nextMusic();
                    SendBroadcastUtil.sendServiceSkipMusic(getApplicationContext());
                } else {
                    iniMediaPlayerFile();
                }
            }

            @Override
            public void onError(String error) {
                isDown = false;
                // Sentence repeat needs the lyric, so it stops here; the other modes play the
                // track without it.
                if (setType != 2) {
                    iniMediaPlayerFile();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released with the service; nothing still pending loads, starts or polls it.
        isPlayerNow = false;
        downPlayer = false;
        downLoaderLrcUtil.setDownLoaderListener(null);
        handler.removeCallbacksAndMessages(null);
        if (syntheticAudio != null) {
            syntheticAudio.stopSpeaking();
        }
        player.release();
    }

    private void syntheticAudioCompleted() {
        if (isCompletion) {
            nextMusic();
            isCompletion = false;
        } else {
            // Looks up the sentence just after the current one. For example, an end of 8000 ms is
            // looked up at 8500 ms. The sentence then gets a fresh count of three plays.
            initLrcTime(endTime + 500);
            playNum = 3;
            player.seekTo(startTime);
            player.start();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Control surface handed to bound callers. Every method works on the service's shared fields.
     */
    public class PlayBinder extends Binder {

        public boolean isPlaying() {
            return player.isPlaying();
        }

        /**
         * Does nothing while playing. Otherwise the service either loads the current track or
         * resumes it.
         */
        public void playMusic() {
            if (!player.isPlaying()) {
                PlayMusicService.this.playMusic();
            }
        }

        /**
         * Only stops playback and never toggles it. Queued replays and any speech are cancelled as
         * well.
         */
        public void playPause() {
            if (player.isPlaying()) {
                player.pause();
                if (setType == 2) {
                    handler.removeMessages(1);
                }
            }
            // A pause between sentence repeats does not start the player again.
            handler.removeMessages(2);
            handler.removeMessages(3);
            syntheticAudio.stopSpeaking();
        }

        public void setOnlineUtils(List<OnlineUtils> online, String id) {
            // downPlayer is left unchanged here, so the new track is started only if a start was
            // already requested.
            playPause();
            onlineUtils = online;
            mId = id;
            initPosition();
            checkLrc();
        }

        public List<OnlineUtils> getOnlineUtils() {
            return onlineUtils;
        }

        public boolean getIsDown() {
            return isDown;
        }

        public void setDownPlayer(boolean d) {
            downPlayer = d;
        }

        public void setSetType() {
            int sType = SharedPreferencesUtil.getPlayerSet(getApplicationContext(), uId);
            // Repeat counts are reset only when the stored mode has actually changed.
            if (sType != setType) {
                setType = sType;
                initPlayNum();
            }
        }

        public void playMusic(String id) {
            // A request for the track that is already current is ignored. A new id sets
            // downPlayer, so the track starts once it is loaded.
            if (!id.equals(mId)) {
                playPause();
                mId = id;
                downPlayer = true;
                initPosition();
                checkLrc();
            }
        }

        public void setMId(String id) {
            if (!id.equals(mId)) {
                // Changes only the id; no track is reloaded here.
                mId = id;
            }
        }

        public void setPlayerNow(boolean playerNow) {
            isPlayerNow = playerNow;
        }

        public boolean getPlayNow() {
            return isPlayerNow;
        }

        public void setDownTv(TextView tv) {
            downTv = tv;
        }
    }

    @Override
    public void onComplete(MusicBean musicBean) {
        // Refreshes the download state of every course, because the finished file may belong to
        // any of them.
        for (OnlineUtils onlineUtils : onlineUtils) {
            TreeHelper.checkMusicDownload(onlineUtils.course);
        }
        isDown = false;
        SendBroadcastUtil.sendServiceDownCompleteBroadcast(getApplicationContext());
        playerPrepare(musicBean);
        // If playerPrepare already started the track, it cleared downPlayer, so this call runs
        // only when that start did not happen.
        if (downPlayer && player != null) {
            downPlayer = false;
            playMusic();
        }
    }

    private void playMusic() {
        // The first call after a track change sets downPlayer so the load also starts the track.
        // In mode 2, a resume jumps back to the start of the sentence that holds the current
        // position.
        if (firstPlay) {
            downPlayer = true;
            firstPlay = false;
            initPosition();
            checkLrc();
        } else {
            player.start();
            if (setType == 2) {
                initLrcTime(player.getCurrentPosition());
                player.seekTo(startTime);
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * 播发下一个
     */
    private void nextMusic() {
        // Advances to the next child and wraps to the next parent and then back to the first
        // parent. When no track is playable, checkLrc stops once it comes round to where it began.
        if (childPosition + 1 == onlineUtils.get(parentPosition).course.size()) {
            childPosition = 0;
            // Example: with parents of 3 and 2 tracks, position (1,1) wraps to (0,0).
            if (parentPosition + 1 == onlineUtils.size()) {
                parentPosition = 0;
            } else {
                parentPosition = parentPosition + 1;
            }
        } else {
            childPosition = childPosition + 1;
        }
        // Both flags are set so that the new track loads and also starts.
        firstPlay = true;
        downPlayer = true;
        initPlayNum();
        checkLrc();
    }

    /**
     * 初始化播放次数
     */
    private void initPlayNum() {
        // Mode 0 has a single play. Polling stops in modes 0 and 1; in mode 2 with the player
        // running, the sentence bounds are recomputed and polling starts.
        if (setType == 0) {
            playNum = 1;
            handler.removeMessages(1);
        } else if (setType == 1) {
            playNum = 3;
            handler.removeMessages(1);
        } else if (setType == 2) {
            playNum = 3;
            if (player.isPlaying()) {
                initLrcTime(player.getCurrentPosition());
                player.seekTo(startTime);
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * 初始化索引
     */
    private void initPosition() {
        // An empty id starts at the first track. When the id is not found, the positions keep
        // their earlier values.
        if (TextUtils.isEmpty(mId)) {
            parentPosition = 0;
            childPosition = 0;
        } else {
            for (int i = 0; i < onlineUtils.size(); i++) {
                for (int j = 0; j < onlineUtils.get(i).course.size(); j++) {
                    MusicBean musicBean = onlineUtils.get(i).course.get(j);
                    if (musicBean.getId().equals(mId)) {
                        parentPosition = i;
                        childPosition = j;
                        // This break leaves only the inner loop, so a match in a later parent
                        // overwrites an earlier one.
                        break;
                    }
                }
            }
        }
    }

    /**
     * 检测是否有歌词
     */
    private void checkLrc() {
        MusicBean musicBean = onlineUtils.get(parentPosition).course.get(childPosition);
        if (musicBean == checkFrom) {
            // every track was skipped: none fits the mode, so nothing plays
            checkFrom = null;
            return;
        }
        if (checkFrom == null) {
            checkFrom = musicBean;
        }
        // Modes 0 and 1 accept question types 0, 1, 4 and 5, and mode 2 accepts only 0 and 1. Any
        // other mode value accepts every type.
        if (setType == 0 || setType == 1) {
            int type = SentenceDataHelperUtil.getQuestionType(musicBean);
            if (type == 0 || type == 1 || type == 4 || type == 5) {
            } else {
                nextMusic();
                SendBroadcastUtil.sendServiceSkipMusic(getApplicationContext());
                return;
            }
        } else if (setType == 2) {
            int type = SentenceDataHelperUtil.getQuestionType(musicBean);
            if (type == 0 || type == 1) {
            } else {
                nextMusic();
                SendBroadcastUtil.sendServiceSkipMusic(getApplicationContext());
                return;
            }
        }
        // A track with an empty getEnsongurl skips the lyric step and goes straight to its audio.
        if (TextUtils.isEmpty(musicBean.getEnsongurl())) {
            iniMediaPlayerFile();
        } else if (LrcParser.checkLrcDown(musicBean.getTitle(), musicBean.getId()) == -1) {
            String chPath = LrcParser.getLrcDir() + LrcParser.getLrcName(musicBean.getTitle(), musicBean.getId(), 3);
            File file = new File(chPath + ".tmp");
            lrcBean = LrcParser.parserLrcFromFile(chPath, file.exists(), "3");
            if (setType == 2 && (lrcBean == null || lrcBean.items == null || lrcBean.items.size() <= 0)) {
                nextMusic();
                SendBroadcastUtil.sendServiceSkipMusic(getApplicationContext());
            } else {
                iniMediaPlayerFile();
            }
        } else {
            // The run ends with this download, and the listener set in onCreate carries on when it
            // finishes.
            checkFrom = null;
            isDown = true;
            downLoaderLrcUtil.downLrcFile(LrcParser.getLrcDir(), LrcParser.getLrcName(musicBean.getTitle(), musicBean.getId(), 3), musicBean.getTran_songurl());
        }
    }

    /**
     * 初始化文件
     */
    private void iniMediaPlayerFile() {
        checkFrom = null;
        if (parentPosition != -1 && childPosition != -1) {
            MusicBean musicBean = onlineUtils.get(parentPosition).course.get(childPosition);
            // Audio that has no download entity, or whose file is missing, is downloaded; the
            // service's onComplete then loads it. Otherwise it is loaded now.
            if (musicBean.downloadEntity == null) {
                isDown = true;
                if (downTv != null) {
                    downTv.setTag(musicBean);
                }
                downMusicManager.startDownOneMusic(musicBean, onlineUtils.get(parentPosition).id, downTv, this);
                SendBroadcastUtil.sendServiceDownBroadcast(getApplicationContext());
            } else {
                if (!new File(musicBean.downloadEntity.getFileurl()).exists()) {
                    isDown = true;
                    if (downTv != null) {
                        downTv.setTag(musicBean);
                    }
                    downMusicManager.startDownOneMusic(musicBean, onlineUtils.get(parentPosition).id, downTv, this);
                    SendBroadcastUtil.sendServiceDownBroadcast(getApplicationContext());
                } else {
                    isDown = false;
                    playerPrepare(musicBean);
                }
            }
        }
    }

    /**
     * 播放音乐
     *
     * @param musicBean
     */
    private void playerPrepare(MusicBean musicBean) {
        try {
            // Nothing is loaded until a caller has called setPlayerNow(true).
            if (isPlayerNow) {
                // Reset brings the player back to idle, which setDataSource requires.
                player.reset();
                player.setDataSource(musicBean.downloadEntity.getFileurl());
                player.prepare();
                if (downPlayer) {
                    downPlayer = false;
                    player.start();
                    // In mode 2 the start snaps to the bounds of the sentence at the current
                    // position, and polling begins.
                    if (setType == 2) {
                        initLrcTime(player.getCurrentPosition());
                        player.seekTo(startTime);
                        handler.sendEmptyMessage(1);
                    }
                }
                // The id is stored and broadcast only after a successful prepare; an IOException
                // skips this.
                mId = musicBean.getId();
                SharedPreferencesUtil.setUserStartClassMp3Id(getApplicationContext(), uId, mId);
                SendBroadcastUtil.sendPlayMusicBroadcast(getApplicationContext(), mId);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化时间
     *
     * @param temp
     */
    private void initLrcTime(int temp) {
        // With no lyric, the bounds keep their earlier values.
        if (lrcBean != null) {
            int[] starAndEndTime = Utils.getStarAndEndTime(lrcBean, -1, temp);
            startTime = starAndEndTime[0];
            endTime = starAndEndTime[1];
            String lrcString = Utils.getLrcString(lrcBean, startTime);
            if (TextUtils.isEmpty(lrcString)) {
                // An empty line with no end, meaning the last line, runs to the track's duration
                // with one play. An empty line with an end retries 300 ms later: for example, an
                // empty 5000–5200 line retries at 5500.
                if (endTime == -1) {
                    playNum = 1;
                    endTime = player.getDuration();
                } else {
                    initLrcTime(endTime + 300);
                }
            } else {
                // A line with text but no end runs to the end of the track.
                if (endTime == -1) {
                    endTime = player.getDuration();
                }
            }
        }
    }
}
