/*
 * Runs a background audio player that keeps one static MediaPlayer, a static playlist and a static
 * position, so activities can read playback state through the static getters while they steer the
 * service with startService intents and broadcasts. onStart reads the intent extras, resolves a
 * file path or URL for the chosen track and calls play(), which decrypts downloaded files and
 * prepares the player asynchronously. PreparedListener then seeks to the saved position,
 * broadcasts the track and its duration, starts a 100 ms handler loop that reports progress and
 * saves history, and leaves the player paused until another intent resumes it. Repeat mode stores
 * a start and end range and starts a watcher thread that pauses at the end, waits or runs speech
 * evaluation, then seeks back. Track completion follows the play mode that MyReceiver sets.
 */
package com.jalriren.cet6.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.crypt.CryptAES;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.dao.MusicHistory;
import com.jalriren.cet6.dao.MusicHistoryDao;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.utils.DownLoaderLrcUtil;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.result.Result;
import com.jalriren.cet6.utils.result.xml.XmlResultParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayService extends Service {
    /**
     * UPDATE_ACTION broadcasts carry the playlist index in "current". CTL_ACTION is received by
     * MyReceiver, whose "control" extra picks the play mode.
     */
    public static final String UPDATE_ACTION = "com.jalriren.cet6.action.UPDATE_ACTION"; // 更新动作
    public static final String CTL_ACTION = "com.jalriren.cet6.action.CTL_ACTION"; // 控制动作

    /**
     * Message codes compared with the "MSG" extra in onStart. STOP_MSG and PAUSE_MSG share the
     * value 1, and onStart routes that value to the pause branch.
     */
    public static final int PLAY_MSG = 0x00; // 播放
    public static final int STOP_MSG = 0x01; // 通知控制声音暂停
    public static final int PLAYING_MSG = 0x06;// 开始更新播放进度
    public static final int PROGRESS_CHANGE = 0x05; // 进度发生改变
    public static final int KUAIJIN = 0x07; // 进度条快进
    public static final int KUAITUI = 0x08; //  进度条快退

    /**
     * MUSIC_CURRENT carries "currentTime" on each progress tick. MUSIC_DURATION carries "duration"
     * and "currentTime".
     */
    public static final String MUSIC_CURRENT = "com.jalriren.cet6.action.MUSIC_CURRENT"; //当前音乐播放时间更新动作
    public static final String MUSIC_DURATION = "com.jalriren.cet6.action.MUSIC_DURATION"; //新音乐时长更新动作

    /**
     * MUSIC_COMPLETION carries the evaluation scores under "score" once the last follow-read
     * segment is finished.
     */
    public static final String MUSIC_COMPLETION = "com.jalriren.cet6.action.MUSIC_COMPLETION"; //音乐播放完成动作
    /**
     * Index into mp3Infos. It is static so the static getters can read it, and onStart overwrites
     * it from "listPosition".
     */
    private static int current = 0;//当前播放位置

    /**
     * True from prepareAsync until onPrepared or a failed play(). While it is set, setMusicList
     * ignores new lists.
     */
    public static boolean isPrepare = false; // 音乐是否正在准备中
    private Timer timer;
    private TimerTask task;

    public static final int PAUSE_MSG = 0x01;// 播放后暂停
    public static final int CONTINUE_MSG = 0x02;// 暂停后继续播放
    /**
     * Playlist shared by every caller. setMusicList replaces its contents in place, so the
     * reference returned by getAllMP3 sees the new tracks.
     */
    private static ArrayList<MusicBean> mp3Infos = new ArrayList<MusicBean>();
    public static final int PRIVIOUS_MSG = 0x03;// 前一首
    public static final int NEXT_MSG = 0X04;// 后一首
    /**
     * Checked in onStart before the general playback branch, so this value never reaches the MSG
     * dispatch below it.
     */
    public static final int COMPLETION = 0x000009;//播放完成
    private static MediaPlayer mediaPlayer;

    public static final String START_REPEAT = "com.jalriren.cet6.action.START_REPEAT"; //开始跟读
    public static final String STOP_REPEAT = "com.jalriren.cet6.action.STOP_REPEAT"; //退出跟读

    public static final String REPEAT_CHANGE = "com.jalriren.cet6.action.REPEAT_CHANGE"; //跟读模式变化  如[1,2,3]
    public static final String DRAG_PROGRESS = "com.jalriren.cet6.action.DRAG_PROGRESS"; //跟读模式下拖动进度条

    /**
     * Last known position in ms. It is set by the handler tick only while playing, by drags, and
     * by MusicUtil.getMusicSeek on track changes. The repeat watcher compares it with repeatEnd.
     */
    private static int currentTime; //当前播放进度
    //循环状态
    private static int status = 1;

    /**
     * Stays true until the first onPrepared, and is set true again by stop() and onDestroy.
     */
    private static boolean isFirstPlay = true;
    /**
     * Last "MSG" extra of a playback intent. play() reads it to send DRAG_PROGRESS only after a
     * drag seek.
     */
    private int msg;
    private MyReceiver myReceiver;
    private MySysReceiver mySysReceiver;

    /**
     * While true the watcher thread keeps looping. exitRepeat clears it, and that ends the thread.
     */
    public static boolean isRepeater = false; //是否开启AB复读
    /**
     * Repeat range bounds in ms. Both are 0 when no range is active.
     */
    private static int repeatStart;
    private static int repeatEnd;
    /**
     * True for user follow-read, which pauses after a segment for the user to speak and can score
     * the speech. False with isRepeater set means background repeat, which only waits and replays.
     */
    private static boolean userIsRepeater;//用户是否使用的跟读

    /**
     * Pause after each segment as a multiple of its length: a 4000 ms segment with 1.5 gives a
     * 6000 ms pause. In background repeat, 0.5 instead means a fixed 500 ms.
     */
    public static double repeatX = 0; //跟读时间倍数
    /**
     * Lyrics used by Utils.getStarAndEndTime to find the bounds of the line around a position.
     */
    private static LrcBean lrcBean;//歌词解析

    private static int mFragmentId;
    private String path; //播放路径
    private MusicHistoryDao historyDao;//数据库操作

    /**
     * Set when the watcher paused playback at repeatEnd. exitRepeat restarts the player only when
     * it is set.
     */
    private boolean isAutomaticStop; //AB复读自动暂停位置
    /**
     * Number of repeats per segment in user follow-read. repeatNum is reset to this value whenever
     * a new segment begins.
     */
    private int type;
    /**
     * Previous path, kept only for random mode so initPath can restore that decrypted file.
     */
    private String lastPth;//上一首音乐路径
    /**
     * Set by pause() and onPrepared. resume() starts the player only when it is true.
     */
    private static boolean isPause;
    /**
     * Set to 1 by the error listener and to 0 in onPrepared. musicCompletion skips track advancing
     * while it is 1.
     */
    private int playError;//播放错误
    /**
     * Size of the user directory taken in onCreate. MySysReceiver compares the current size
     * against it.
     */
    private static long dirSize;//文件目录大小

    private Thread repeatListenrThread;
    private DownLoaderLrcUtil downLoaderLrcUtil;
    /**
     * Lyrics downloaded for speech evaluation. Evaluation runs only while this is non-null, and
     * onPrepared clears it for each new track.
     */
    private static LrcBean defaultLrcBean; //音频中没有lrc字幕，服务器中下载的字幕


    //语音测评
    private SpeechEvaluator mIse;
    private Toast speechToast;

    /**
     * Last duration read in sendMusicDurationBroadcast. It bounds which positions are saved to
     * history.
     */
    private int duration;
    /**
     * Records whether audio was playing when a call rang or was answered, so the IDLE state
     * resumes only that case.
     */
    private boolean isCallMusicState; //电话挂断，判断是否开始播放音乐
    /**
     * Loop bounds in ms for fill-question playback. The handler tick seeks back to the start once
     * the position reaches the end.
     */
    private int fillQuestionPlayStarTime;
    private int fillQuestionPlayEndTime;
    private boolean fillQuestionPlay; //填空题录音条播放
    private boolean fillQuestion; //在填空题中播放，控制其工具条显示

    /**
     * Returns the shared instance, which is null before onCreate and after onDestroy.
     */
    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An outgoing call is only logged here; pausing and resuming follow the call state.
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                System.out.println("拨出");
            }
        }
    };
    /**
     * Pauses on ringing or off-hook after noting whether audio was playing, and resumes on idle
     * only if that note is set.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    System.out.println("挂断");
                    if (isCallMusicState) {
                        resume();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    System.out.println("接听");
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        isCallMusicState = true;
                    } else {
                        isCallMusicState = false;
                    }
                    pause();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    System.out.println("响铃:来电号码" + incomingNumber);
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        isCallMusicState = true;
                    } else {
                        isCallMusicState = false;
                    }
                    pause();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The MediaPlayer is created before its listeners are attached and before any intent reaches
     * onStart. The phone listener and the three receivers registered here are removed again in
     * onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化语音测评对象
        mIse = SpeechEvaluator.createEvaluator(getApplicationContext(), null);
        Log.d("Service", "mIse=" + mIse);
        TelephonyManager tmgr = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        tmgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // 注册拨出电话广播事件
        IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(receiver, filter);
        // Snapshot compared later by MySysReceiver to detect files removed from the user
        // directory.
        dirSize = getDirSize();
        System.out.println("dir size = " + dirSize);
        Log.d("service", "service created");
        mediaPlayer = new MediaPlayer();
        getAllMP3(this);
        historyDao = MusicApplication.instance.getDaoSession().getMusicHistoryDao();
        // Both flags are cleared before exitRepeat so it does not restart the finished track.
        // Because exitRepeat also clears isRepeater, musicCompletion never takes its repeat branch
        // from this path.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {


            @Override
            public void onCompletion(MediaPlayer mp) {
                userIsRepeater = false;
                isAutomaticStop = false;
                exitRepeat();
                musicCompletion();
            }

        });
        // Returning false makes MediaPlayer also call the completion listener, and with playError
        // set musicCompletion pauses instead of advancing.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playError = 1;
                return false;
            }
        });
        // The scanner filter needs the "file" data scheme because scanner broadcasts carry a file
        // URI, and a filter without a scheme would not match them.
        myReceiver = new MyReceiver();
        IntentFilter filter_ctl = new IntentFilter();
        filter_ctl.addAction(CTL_ACTION);
        registerReceiver(myReceiver, filter_ctl);
        mySysReceiver = new MySysReceiver();
        IntentFilter filter_sys = new IntentFilter();
        filter_sys.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter_sys.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter_sys.addDataScheme("file");
        registerReceiver(mySysReceiver, filter_sys);
    }

    /**
     * 初始化path
     */
    private void initPath(int status) {
        MusicBean musicBean = mp3Infos.get(current);
        if (musicBean.downloadEntity != null) {
            path = musicBean.downloadEntity.getFileurl();
        } else {
            path = musicBean.getUrl();
        }
        //删除上一个临时文件
        if (status == 4 && !TextUtils.equals(lastPth, path)) {
            checkDeleteDecodeFile(lastPth);
        }
        currentTime = MusicUtil.getMusicSeek(mp3Infos.get(current));
        play(currentTime, false);
    }

    /**
     * end must be positive, since Random.nextInt rejects 0. The chosen index can equal the current
     * one.
     */
    protected int getRandomIndex(int end) {
        int index = 0;
        if (end == 1) {
            return index;
        }
        Random random = new Random();
        index = random.nextInt(end);
        return index;
    }


    /**
     * Not bindable; clients drive the service only through startService intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * 初始化复读参数
     *
     * @param start            复读开始位置
     * @param end              复读结束位置
     * @param isBackgroundFlag 是否直接从开始位置重新播放
     */
    private void initRepeatParams(final int start, int end, boolean isBackgroundFlag) {
        boolean isTouch = false;
        Log.d("Service", "start=" + start + "end=" + end);
        // An end of -1 or the full duration becomes duration - 200, so the watcher reaches it
        // before the track completes. For example, 180000 becomes 179800.
        if (end == -1 || end == mediaPlayer.getDuration()) {
            end = mediaPlayer.getDuration() - 200;
        }
        // If either bound is unchanged, the same segment is only being adjusted, so the user
        // follow-read branch jumps back only when the position is before start.
        if (repeatEnd == end || repeatStart == start) {
            isTouch = true;
        }
        repeatEnd = end;
        repeatStart = start;
        // Interrupting makes the old thread's next sleep throw, which ends its loop.
        if (repeatListenrThread != null) {
            repeatListenrThread.interrupt();
            repeatListenrThread = null;
        }
        sendStartRepeatBroadcast(start);
        if (userIsRepeater) {
            // A new range restarts the repeat count for user follow-read.
            repeatNum = type;
            if (isBackgroundFlag) {
                play(start, false);
            } else {
                if (isTouch) {//起始或结束位置未变
                    if (currentTime < start) {//当前进度位于起始位置之前
                        play(start, true);
                    }
                } else {
                    play(start, true);
                }
            }
        } else {
            //跟读
            if (isRepeater) {
                /**在重新设置跟读参数，如果跟读进度在范围内，从当前进度播放，否则其他位置
                 * 减少跟读开始时的等待时间
                 */
                if (start < currentTime && end > currentTime) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                } else {
                    play(start, true);
                }
            } else {
                // On first entry, play() re-prepares from start if the player is idle, or just
                // seeks if it is playing.
                isRepeater = true;
                play(start, true);
            }

        }

        repeatListenrThread = new Thread(repeatListenrRunnable);
        repeatListenrThread.start();
    }

    /**
     * 获取跟读参数
     *
     * @param context
     * @return 是否开启跟读 isRepeater, 跟读开始位置, 跟读结束位置
     */
    public static Object[] getRepeatParams(Context context) {
        MusicBean bean = MusicPlayService.getCurrentMusic(context);
        Object[] objs = new Object[3];
        objs[0] = isRepeater;
        //是否是第一次
        if (bean == null || bean.getDuration() == null) {
            objs[1] = 0;
            objs[2] = 0;
        } else {
            objs[1] = repeatStart;
            objs[2] = repeatEnd;
        }
        return objs;
    }

    /**
     * 退出复读
     */
    private void exitRepeat() {
        isRepeater = false;
        isContinue = true;
        score.clear();
        repeatEnd = 0;
        repeatStart = 0;
        if (repeatListenrThread != null) {
            repeatListenrThread.interrupt();
            repeatListenrThread = null;
        }
        sendStopRepeatBroadcast();
        //自动暂停的引用，退出复读后马上播放音乐
        if (isAutomaticStop) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                isAutomaticStop = false;
            }
        }
    }

    /**
     * Intent extras are checked in a fixed order: "repeat" 1000/1001, "userRepeater" 1002,
     * "CustomViewSuccess", MSG == COMPLETION, "fillQuestionPlay", "fillQuestion", and finally
     * playback control. An intent is handled only by the first branch that matches.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Log.i("iii", "onStart");
        if (intent != null) {
            if (intent.getIntExtra("repeat", -1) == 1000) {
                // Background repeat defaults to the 0.5 multiplier, which the watcher treats as a
                // fixed 500 ms pause.
                if (MusicPlayService.repeatX == 0) {
                    MusicPlayService.repeatX = 0.5;
                }
                initRepeatParams(intent.getIntExtra("start", 0), intent.getIntExtra("end", 0), false);
            } else if (intent.getIntExtra("repeat", -1) == 1001) {
                userIsRepeater = false;
                exitRepeat();
            } else if (intent.getIntExtra("userRepeater", 0) == 1002) { //用户开始跟读
                int copyType = intent.getIntExtra("type", -1);
                if (copyType == 0) { //用户退出跟读
                    userIsRepeater = false;
                    repeatNum = -1;
                    exitRepeat();
                    /**
                     * 用户现在是跟读模式
                     */
                } else {
                    userIsRepeater = true;
                    //没有字幕时下载字幕
                    if (defaultLrcBean == null) {
                        if (downLoaderLrcUtil == null) {
                            downLoaderLrcUtil = new DownLoaderLrcUtil();
                            downLoaderLrcUtil.setDownLoaderListener(new DownLoaderLrcUtil.DownLoaderListener() {
                                @Override
                                public void onComplete(LrcBean lrcBean) {
                                    defaultLrcBean = lrcBean;
                                }

                                @Override
                                public void onError(String res) {
                                    Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        downLoaderLrcUtil.downLoaderLrc(mp3Infos.get(current), 2);
                    }
                    //设置跟读次数
                    if (copyType != -1) {
                        type = copyType;
                    }
                    //设置跟读参数
                    if (repeatX == 0 || repeatX == 0.5) {
                        repeatX = 1.5;
                    }
                    repeatNum = type;
                    if (isRepeater == false) {//没有开启跟读,创建跟读参数
                        // Finds the lyric line around the current position. With -1 for end,
                        // initRepeatParams stretches the range to near the end of the track.
                        int[] arr = Utils.getStarAndEndTime(lrcBean, -1, currentTime);
                        isRepeater = true;
                        initRepeatParams(arr[0], arr[1], false);
                    } else {//已经开启跟读,跳转到起始位置,播放音乐
                        // A range already exists, so playback restarts at its start while the
                        // running watcher keeps its bounds.
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                            mediaPlayer.seekTo(repeatStart);
                        }
                    }
                }

            } else
            if (intent.getBooleanExtra("CustomViewSuccess", false)) {
                mediaPlayer.start();
                isPause = false;
            } else if (intent.getIntExtra("MSG", 0) == COMPLETION) {
                switch (intent.getIntExtra("type", 0)) {
                    case 0: //播放一遍
                        musicCompletion();
                        break;
                    case 1: //跟读后播放1遍
                        int[] arr = Utils.getStarAndEndTime(lrcBean, -1, 0);
                        repeatStart = arr[0];
                        // A missing line end (-1) means the range runs to 200 ms before the end of
                        // the track.
                        if (arr[1] == -1) {
                            repeatEnd = mediaPlayer.getDuration() - 200;
                        } else {
                            repeatEnd = arr[1];
                        }
                        repeatNum = type;
                        repeatChange();
                        mediaPlayer.start();
                        break;
                }

            } else if (intent.getBooleanExtra("fillQuestionPlay", false)) {
                //正在播放时再次点击则暂停
                if (fillQuestionPlay) {
                    fillQuestionPlay = false;
                    pause();
                } else {
                    fillQuestionPlay = true;
                    fillQuestionPlayStarTime = intent.getIntExtra("startTime",0);
                    fillQuestionPlayEndTime = intent.getIntExtra("endTime",0);
                    // An end of -1 means almost the whole track: with a 60000 ms duration it
                    // becomes 59000.
                    if (fillQuestionPlayEndTime == -1){
                        fillQuestionPlayEndTime = mediaPlayer.getDuration()-1000;
                    }
                    mediaPlayer.start();
                    mediaPlayer.seekTo(fillQuestionPlayStarTime);
                }
            } else if (intent.getBooleanExtra("fillQuestion", false)) {
                fillQuestion = intent.getBooleanExtra("fillQuestionModel", false);

            } else {//播放音乐
                fillQuestionPlay = false;
                String lastPath = path;
                current = intent.getIntExtra("listPosition", current);
                getAllMP3(this);
                //播放位置超出列表范围，不处理
                if (mp3Infos == null || mp3Infos.size() <= current) {
                    return;
                }
                //音乐已经被下载
                if (mp3Infos.get(current).downloadEntity != null) {
                    path = mp3Infos.get(current).downloadEntity.getFileurl();
                    if (!new File(path).exists()) {
                        path = mp3Infos.get(current).getUrl();
                    }
                } else {
                    path = mp3Infos.get(current).getFileurl();
                    if (TextUtils.isEmpty(path)) {
                        path = mp3Infos.get(current).getUrl();
                    } else {
                        if (!new File(path).exists()) {
                            path = mp3Infos.get(current).getUrl();
                        }
                    }
                }
                Log.i("MusicServier", current + "----");
                msg = intent.getIntExtra("MSG", 0);
                if (msg == PLAY_MSG) {
                    // No previous path means nothing has played yet, so any leftover repeat state
                    // is cleared before the first play.
                    if (TextUtils.isEmpty(lastPath)) {//开始播放，还未有音乐播放过
                        if (isRepeater) {
                            userIsRepeater = false;
                            repeatNum = -1;
                            repeatX = 1;
                            exitRepeat();
                        }
                        currentTime = MusicUtil.getMusicSeek(mp3Infos.get(current));
                        play(currentTime, false);
                    } else {//已经有音乐播放过了,切换歌曲
                        //切换歌曲时退出跟读
                        if (!lastPath.equals(path)) {
                            if (userIsRepeater) {
                                repeatNum = -1;
                                repeatX = 1;
                                exitRepeat();
                            } else if (isRepeater) {
                                userIsRepeater = false;
                                repeatNum = -1;
                                repeatX = 1;
                                exitRepeat();
                            }
                            //播放下一个时检查前一个文件是否被解密
                            checkDeleteDecodeFile(lastPath);
                        }
                        currentTime = MusicUtil.getMusicSeek(mp3Infos.get(current));
                        play(currentTime, false);
                    }
                } else if (msg == STOP_MSG) {
                    pause();
                    isAutomaticStop = false;
                    fillQuestionPlay = false;
                } else if (msg == STOP_MSG) {
                    stop();
                } else if (msg == CONTINUE_MSG) {
                    resume();
                } else if (msg == PRIVIOUS_MSG) {//上一首
                    // The previous file is restored before moving, because the move changes path.
                    checkDeleteDecodeFile(lastPath);
                    previous();
                    fillQuestionPlay = false;
                } else if (msg == NEXT_MSG) {//下一首
                    checkDeleteDecodeFile(lastPath);
                    next();
                    fillQuestionPlay = false;
                } else if (msg == KUAIJIN) {
                    // Skips are ignored in repeat mode so the range is not left by a jump.
                    if (!isRepeater) {
                        kuiJin();
                    }
                } else if (msg == KUAITUI) {
                    if (!isRepeater) {
                        kuiTui();
                    }
                } else if (msg == PROGRESS_CHANGE) {
                    currentTime = intent.getIntExtra("progress", 0);
                    if (userIsRepeater) {
                        int[] arr = Utils.getStarAndEndTime(lrcBean, -1, currentTime);
                        initRepeatParams(arr[0], arr[1], false);
                    } else {
                        if (isRepeater) {
                            userIsRepeater = false;
                            exitRepeat();
                            play(currentTime, true);
                        } else {
                            play(currentTime, true);
                        }
                    }
                } else if (msg == PLAYING_MSG) {
                    // Restarts the progress loop, since the handler drops any pending tick before
                    // posting a new one.
                    handler.sendEmptyMessage(1);
                }
            }
        }
    }


    /**
     * With no path it only broadcasts so the UI refreshes. An isSeek call seeks in place only if
     * the player is running; otherwise the track is reset and prepared again, and PreparedListener
     * applies the position.
     */
    private void play(int currentTime, boolean isSeek) {
        Log.i("iii", "播放路径=" + path);
        if (TextUtils.isEmpty(path)) {
            sendMusicChangedBroadcast();
            sendMusicDurationBroadcast();
        } else if (path.contains("http")) {
            sendMusicChangedBroadcast();
            sendMusicDurationBroadcast();
            Toast.makeText(getApplicationContext(), "该歌曲未下载", Toast.LENGTH_LONG).show();
        } else {
            // Downloaded files are stored encrypted, marked by an empty .tmp beside them. The
            // file is then moved to .tmp and decrypted back to the original path for playback.
            // checkDeleteDecodeFile later restores the encrypted file and the mark.
            if (path.contains("/download/")) {
                // Decryption happens only while the .tmp marker is empty. A non-empty .tmp means
                // this file is already decrypted, and the decrypted copy is used as is.
                File srcFile = new File(path);
                if (srcFile.exists()) {
                    File desFile = new File(path + ".tmp");
                    if (desFile.exists() && desFile.length() == 0) {
                        srcFile.renameTo(desFile);
                        CryptAES.decodeFile(desFile, new File(path), "Service");
                    }
                }
            }

            try {
                if (mediaPlayer.isPlaying() && isSeek) {
                    mediaPlayer.seekTo(currentTime);
                    if (msg == PROGRESS_CHANGE) {
                        sendDragProgessBroadcast();
                    }
                } else {
                    isPrepare = true;
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepareAsync();// 准备
                    mediaPlayer.setOnPreparedListener(new PreparedListener(currentTime));
                }
            } catch (Exception e) {
                isPrepare = false;
                Toast.makeText(getApplicationContext(), "网络连接出错，请重试", 0).show();
                e.printStackTrace();
            }

        }

    }

    // 暂停
    private void pause() {
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            return;
        }
        mediaPlayer.pause();
        isPause = true;
        saveCurrentPlayInfo();
    }

    // 重新播放
    private void resume() {
        if (isPause) {
            mediaPlayer.start();
            isPause = false;
            isAutomaticStop = false;
        }
    }

    public static boolean isPause() {
        return isPause;
    }

    /**
     * 设置歌词字幕
     *
     * @param bean        歌词字幕
     * @param musicChange 是否切换了音乐
     */
    public static void setLrcBean(LrcBean bean, boolean musicChange) {
        if (musicChange) {
            lrcBean = bean;
        } else {
            if (bean != null) {
                lrcBean = bean;
            }
        }
    }

    /**
     * 如果字幕size=0，赋值为空
     *
     * @param lrcBean
     */
    public static void setDefaultLrcBean(LrcBean lrcBean) {
        if (lrcBean == null || lrcBean.items.size() == 0) {
            defaultLrcBean = null;
        } else {
            defaultLrcBean = lrcBean;
        }
    }

    /**
     * Undoes the decryption. A non-empty .tmp file (the encrypted copy) is renamed back over the
     * decrypted path, and an empty .tmp marks the file as encrypted again for the next play.
     */
    private void checkDeleteDecodeFile(String path1) {
        // Nothing happens when the .tmp file is missing or empty, which is the state in which the
        // file is not currently decrypted.
        Log.d("ppppp", " checkDeleteDecodeFile " + path1);
        File temp = new File(path1 + ".tmp");
        if (temp.exists() && temp.length() > 0) {
            File decodeTemp = new File(path1);
            temp.renameTo(decodeTemp);
            try {
                temp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 上一首
    private void previous() {
        if (status == 4) {
            current = getRandomIndex(mp3Infos.size());
        } else {
            current--;
            if (current < 0) {
                if (status == 2) {
                    current = mp3Infos.size() - 1;
                } else {
                    current = 0;
                    Toast.makeText(this, "已经是第一首歌", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        if (mp3Infos.get(current).downloadEntity != null) {
            path = mp3Infos.get(current).downloadEntity.getFileurl();
            if (!new File(path).exists()) {
                path = mp3Infos.get(current).getUrl();
            }
        } else {
            path = mp3Infos.get(current).getFileurl();
            if (TextUtils.isEmpty(path)) {
                path = mp3Infos.get(current).getUrl();
            } else {
                if (!new File(path).exists()) {
                    path = mp3Infos.get(current).getUrl();
                }
            }
        }
        // Resumes at the track's stored seek. Any repeat is left before play() so the old range
        // does not apply to the new track.
        currentTime = MusicUtil.getMusicSeek(mp3Infos.get(current));
        if (userIsRepeater) {
            userIsRepeater = false;
            exitRepeat();
            play(currentTime, false);
        } else if (isRepeater) {
            userIsRepeater = false;
            exitRepeat();
            play(currentTime, false);
        } else {
            play(currentTime, false);
        }
    }

    // 下一首
    private void next() {
        if (status == 4) {
            current = getRandomIndex(mp3Infos.size());
        } else {
            current++;
            if (current >= mp3Infos.size()) {
                if (status == 2) {
                    current = 0;
                } else {
                    current = mp3Infos.size() - 1;
                    Toast.makeText(this, "已经是最后一首歌", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        if (mp3Infos.get(current).downloadEntity != null) {
            path = mp3Infos.get(current).downloadEntity.getFileurl();
            if (!new File(path).exists()) {
                path = mp3Infos.get(current).getUrl();
            }
        } else {
            path = mp3Infos.get(current).getFileurl();
            if (TextUtils.isEmpty(path)) {
                path = mp3Infos.get(current).getUrl();
            } else {
                if (!new File(path).exists()) {
                    path = mp3Infos.get(current).getUrl();
                }
            }
        }
        currentTime = MusicUtil.getMusicSeek(mp3Infos.get(current));
        if (userIsRepeater) {
            userIsRepeater = false;
            exitRepeat();
            play(currentTime, false);
        } else if (isRepeater) {
            userIsRepeater = false;
            exitRepeat();
            play(currentTime, false);
        } else {
            play(currentTime, false);
        }
    }

    //设置当前播放列表，fragmentId
    public static void setMusicList(ArrayList<MusicBean> beanList, int fragmentId, Context context) {
        mFragmentId = fragmentId;
        if (!isPrepare) {
            mp3Infos.clear();
            mp3Infos.addAll(beanList);
            Utils.setPlayMusicBeans(context, beanList);
            Utils.setPlayFragmentId(context, fragmentId);
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public static int getFragmentId() {
        return mFragmentId;
    }

    /**
     * 当前是否是用户复读
     *
     * @return true
     */
    public static boolean getIsUserRepeat() {
        return userIsRepeater;
    }

    /**
     * 是否开启复读
     *
     * @return
     */
    public static boolean getIsRepeat() {
        return isRepeater;
    }

    public static int getRepeatStartTime() {
        return repeatStart;
    }

    public static int getRepeatEndTime() {
        return repeatEnd;
    }

    /**
     * 设置复读时间倍数
     *
     * @param x
     */
    public static void setRepeatX(double x) {
        Log.i("Servier", "时间倍数=" + x);
        repeatX = x;
    }

    public static double getRepeatX() {
        return repeatX;
    }

    // 停止播放
    private void stop() {
        Toast.makeText(getApplicationContext(), "Stop", Toast.LENGTH_SHORT).show();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            isFirstPlay = true;
        }
        saveCurrentPlayInfo();
    }

    /**
     * 快进10s
     */
    private void kuiJin() {
        // Only while playing. Adds 10000 ms, clamped to the duration unless it is -1; e.g. 175000
        // of 180000 becomes 180000.
        if (mediaPlayer.isPlaying()) {
            int position = mediaPlayer.getCurrentPosition() + 10 * 1000;
            if (position > mediaPlayer.getDuration() && mediaPlayer.getDuration() != -1) {
                position = mediaPlayer.getDuration();
            }
            play(position, true);
        }
    }


    /**
     * 后退10s
     */
    private void kuiTui() {
        if (mediaPlayer.isPlaying()) {
            // Subtracts 10000 ms, clamped at 0.
            int position = mediaPlayer.getCurrentPosition() - 10 * 1000;
            if (position < 0) {
                position = 0;
            }
            play(position, true);
        }
    }

    @Override
    public void onDestroy() {
        TelephonyManager tmgr = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        tmgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(receiver);
        checkDeleteDecodeFile(path);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            isFirstPlay = true;
        }
        isRepeater = false;
        repeatStart = 0;
        repeatEnd = 0;
        saveCurrentPlayInfo();
        unregisterReceiver(myReceiver);
        unregisterReceiver(mySysReceiver);
    }

    /**
     * 保存音乐播放信息
     */
    private void saveCurrentPlayInfo() {
        // The bounds check covers an index left over from a shorter list.
        if (mp3Infos != null && current >= 0 && current < mp3Infos.size()) {
            MusicUtil.setLastPlayMusicUri(getApplication(), mp3Infos.get(current).getUrl());
            MusicUtil.setLastPlayProgress(getApplication(), currentTime);
        }
    }

    /**
     * Returns null for an empty list or an index past its end.
     */
    public static MusicBean getCurrentMusic(Context context) {
        if (mp3Infos == null || mp3Infos.isEmpty() || current >= mp3Infos.size()) {
            return null;
        }
        return MusicPlayService.mp3Infos.get(current);
    }


    public static LrcBean getLrcBean() {
        return lrcBean;
    }

    public static boolean isFirstPlay() {
        return isFirstPlay;
    }

    public static int getPlayMode() {
        return status;
    }

    /**
     * 获取单个文件大小
     *
     * @return 返回文件大小
     */
    private long getFileSize(File file) {
        long size = 0;
        if (file != null && file.isFile()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        // not handling
                    }
                }
            }
        }
        return size;
    }

    /**
     * 获取目录大小
     *
     * @return 大小
     */
    private long getDirSize() {
        Environment.getExternalStorageDirectory();
        File dir = new File(MusicUtil.getUserDir());
        long dirSize = 0;
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                dirSize += getFileSize(files[i]);
            }
        }
        return dirSize;
    }

    /**
     * 发送更新音乐信息的动作
     */
    private void sendMusicChangedBroadcast() {
        Intent sendIntent = new Intent(UPDATE_ACTION);
        sendIntent.putExtra("current", current);
        sendBroadcast(sendIntent);
    }


    /**
     * 通知activity获取音乐时长
     */
    private void sendMusicDurationBroadcast() {
        Intent intent = new Intent();
        intent.setAction(MUSIC_DURATION);
        duration = mediaPlayer.getDuration();
        intent.putExtra("duration", duration);
        intent.putExtra("currentTime", currentTime);
        sendBroadcast(intent);
    }

    /**
     * 发送退出复读
     */
    private void sendStopRepeatBroadcast() {
        Intent intent = new Intent();
        intent.setAction(STOP_REPEAT);
        sendBroadcast(intent);
    }

    /**
     * 发送AB 复读参数
     */
    private void sendStartRepeatBroadcast(int start) {
        Intent intent = new Intent();
        intent.putExtra("startProgress", start);
        intent.putExtra("endProgress", repeatEnd);
        intent.setAction(START_REPEAT);
        sendBroadcast(intent);
    }

    /**
     * 发送复读区间变化
     */
    private void repeatChange() {
        Intent intent = new Intent();
        intent.putExtra("repeatStart", repeatStart);
        intent.putExtra("repeatEnd", repeatEnd);
        intent.setAction(REPEAT_CHANGE);
        sendBroadcast(intent);
    }

    /**
     * 拖动进度条改变歌词的提示背景
     */
    private void sendDragProgessBroadcast() {
        Intent intent = new Intent();
        intent.setAction(DRAG_PROGRESS);
        sendBroadcast(intent);
    }

    /**
     * 发送音乐进度改变动作
     */
    public void sendMusicProgressChanedBroadcast() {
        //开启复读的状态下，当前时间小于复读起始时间，继续从开始时间计算
        if (isRepeater) {
            if (currentTime < repeatStart) {
                currentTime = repeatStart;
            }
        }
        Intent intent = new Intent();
        intent.setAction(MUSIC_CURRENT);
        intent.putExtra("currentTime", currentTime);
        sendBroadcast(intent);
        if (historyDao != null && mp3Infos != null && mp3Infos.size() > current) {
            MusicBean mb = mp3Infos.get(current);
            // History is saved only for a positive position within the known duration and a bean
            // with an id.
            if (currentTime > 0 && currentTime <= duration && mb != null && !TextUtils.isEmpty(mb.getId())) {
                MusicHistory mh = new MusicHistory();
                mh.setMid(mb.getId());
                int temp = currentTime;
                // Positions in the last 3 seconds are stored as 0 so the next play starts from the
                // beginning; e.g. 178500 of 180000 stores 0, while 100000 stores 100000.
                if (currentTime > duration - 3000) {
                    temp = 0;
                }
                mh.setSeek(temp);
                // One row per track id: the first match is updated, otherwise a new row is
                // inserted.
                List<MusicHistory> list = historyDao.queryBuilder().where(MusicHistoryDao.Properties.Mid.eq(mb.getId())).build().list();
                if (list != null && list.size() > 0) {
                    MusicHistory mh1 = list.get(0);
                    mh1.setSeek(temp);
                    historyDao.update(mh1);
                } else {
                    historyDao.insert(mh);
                }
            }
        }
    }

    /**
     * 准备完成后开始播放
     */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {
        private int currentTime;

        public PreparedListener(int currentTime) {
            this.currentTime = currentTime;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Bookkeeping errors are caught so playback setup still runs. The duration stored on
            // the bean is what getRepeatParams checks.
            try {
                isPrepare = false;
                MusicUtil.saveLastedMusic(getApplicationContext(), mp3Infos.get(current));
                MusicBean mb = MusicPlayService.getCurrentMusic(MusicPlayService.this);
                mb.setDuration(mp.getDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.start(); // 开始播放
            playError = 0;
            if (currentTime > 0) { // 如果音乐不是从头播放
                mediaPlayer.seekTo(currentTime);
            }
            //发送进度条更新广播
            handler.sendEmptyMessage(1);
            isPause = false;
            isFirstPlay = false;
            saveCurrentPlayInfo();
            sendMusicChangedBroadcast();
            sendMusicDurationBroadcast();
            // The track is started, seeked and broadcast, then paused right away. Playback begins
            // only on a later resume or start intent.
            mediaPlayer.pause();
            isPause = true;
            defaultLrcBean = null;
        }
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mediaPlayer == null) {
                    return;
                }
                // currentTime is refreshed only while playing, so while paused the watcher keeps
                // seeing the last value.
                if (mediaPlayer.isPlaying()) {
                    currentTime = mediaPlayer.getCurrentPosition(); // 获取当前音乐播放的位置
                    sendMusicProgressChanedBroadcast();
                    if (fillQuestionPlay) {
                        if (currentTime >= fillQuestionPlayEndTime) {
                            mediaPlayer.seekTo(fillQuestionPlayStarTime);
                        }
                    }
                }
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 100);
            }
        }


    };


    // 发送广播通知activity音乐已经播放完成
    private void sendMusicCompletionBroadcast() {
        // Sends the per-segment scores collected by the evaluator listener.
        Intent intent = new Intent();
        intent.putIntegerArrayListExtra("score", score);
        intent.setAction(MUSIC_COMPLETION);
        sendBroadcast(intent);
    }

    /**
     * Returns the shared list itself, not a snapshot.
     */
    public static List<MusicBean> getAllMP3(Context context) {
        return mp3Infos;
    }

    public static int getCurrentTime() {
        return currentTime;
    }


    /**
     * 设置音频参数
     *
     * @param speech_timeout 最大录音时长
     * @param fileName       录音文件名
     */
    private void setParams(String speech_timeout, String fileName) {
        // 设置语言
        //提交评测的语言, en_us或 zh_cn
        mIse.setParameter("language", "en_us");
        // 设置需要评测的类型
        //评测类型：read_syllable、read_word、read_sentence、simu_chat
        mIse.setParameter("category", "read_sentence");

        mIse.setParameter("text_encoding", "utf-8");

        //设置开始音量检测时长，单位ms
        mIse.setParameter("vad_bos", "5000");
        //设置结束音量检测时长，单位ms
        mIse.setParameter("vad_eos", "1000");
        //最大录音时长，单位ms
        mIse.setParameter("speech_timeout", speech_timeout);

        // 设置音频保存路径
        mIse.setParameter("audio_format", "wav");
        mIse.setParameter("ise_audio_path", MusicUtil.getUserDir() + "Record/temp/" + fileName + ".wav");
    }


    /**
     * The timer is cancelled together with the toast because onBeginOfSpeech creates them as a
     * pair.
     */
    private void cancelSpeechToast() {
        if (speechToast != null) {
            speechToast.cancel();
            speechToast = null;
            speechTimer.cancel();
            speechTimer = null;
        }
    }

    /**
     * Remaining repeats of the current segment. -1 means user follow-read is off.
     */
    private int repeatNum = -1;
    /**
     * Lets onBeginOfSpeech start the prompt timer only once per evaluation.
     */
    private boolean stopToast = true;
    /**
     * One score per finished evaluation, sent with MUSIC_COMPLETION and cleared on exit or error.
     */
    private ArrayList<Integer> score = new ArrayList<Integer>();
    /**
     * Blocks a second evaluation while one runs, because the watcher keeps looping every 100 ms
     * while paused at the end.
     */
    private boolean isSpeech = true;
    private Timer speechTimer;
    /**
     * Set false by the evaluator error handler so the watcher uses plain follow-read until
     * exitRepeat.
     */
    private boolean isContinue = true;


    /**
     * Polls every 100 ms. Once the position reaches repeatEnd it pauses and either starts an
     * evaluation, waits for the user to speak, or waits in background mode, then seeks back to
     * repeatStart.
     */
    private Runnable repeatListenrRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                while (isRepeater) {
                    Thread.sleep(100);
                    if (currentTime >= repeatEnd) {
                        if (mediaPlayer != null) {
                            pause();
                            isAutomaticStop = true;
                            if (userIsRepeater) {
                                //没有字幕，无法进行语音测评
                                if (defaultLrcBean != null && isContinue) {
                                    if (isSpeech) {
                                        isSpeech = false;

                                        // Speaking window: for a range 10000 to 14000 with repeatX
                                        // 1.5, the timeout is 6000 ms.
                                        long stopTime = (long) ((repeatEnd - repeatStart) * repeatX);
                                        // Reads the lyric 100 ms past the start so the lookup
                                        // lands inside the segment's line.
                                        String speech = Utils.getLrcString(defaultLrcBean, repeatStart + 100);
                                        setParams(stopTime + "", repeatStart + "@" + speech);
                                        Log.d("Service", "speech=" + speech + "lrcBean=" + new Gson().toJson(defaultLrcBean));
                                        stopToast = true;
                                        mIse.startEvaluating(speech, null, mEvaluatorListener);
                                    }
                                } else {
                                    // The toast is posted to the main looper because this worker
                                    // thread has no looper.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast toast = Toast.makeText(getApplicationContext(), "请跟读1...", Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            // Shown 300 ms shorter than the wait below, so it is
                                            // gone before playback resumes.
                                            Utils.showMyToast(toast, (int) ((repeatEnd - repeatStart) * repeatX - 300));
                                        }
                                    });
                                    Thread.sleep((long) ((repeatEnd - repeatStart) * repeatX));

                                    // After type repeats, moves to the next lyric line. An end of
                                    // -1 becomes duration - 500, which the evaluator listener uses
                                    // to detect the last segment.
                                    repeatNum--;
                                    if (repeatNum <= 0) {
                                        int[] arr = Utils.getStarAndEndTime(lrcBean, repeatStart, currentTime);
                                        repeatStart = arr[0];
                                        if (arr[1] == -1) {
                                            repeatEnd = mediaPlayer.getDuration() - 500;
                                        } else {
                                            repeatEnd = arr[1];
                                        }
                                        repeatNum = type;
                                        repeatChange();
                                    }
                                    mediaPlayer.seekTo(repeatStart);
                                    resume();
                                }

                            } else {//后台跟读
                                // 0.5 is the background default and means a fixed 500 ms. Any
                                // other value scales the segment length, e.g. 3000 ms × 2 waits
                                // 6000 ms.
                                if (repeatX == 0.5) {
                                    com.jalriren.cet6.utils.Log.i("repeatX", "repeat=" + repeatX);
                                    Thread.sleep(500);
                                } else {
                                    Thread.sleep((long) ((repeatEnd - repeatStart) * repeatX));
                                }
                                mediaPlayer.seekTo(repeatStart);
                                resume();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Interrupts from initRepeatParams or exitRepeat end here. Resetting isSpeech lets
                // the next watcher evaluate again.
                isSpeech = true;
            }
        }
    };

    /**
     * Any result first cancels the prompt toast, and only the final one is scored. A rejected
     * result or one of the listed exception codes scores 0. Otherwise total_score is scaled by 20,
     * e.g. 4.2 gives 84.
     */
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            Log.d("Service", "evaluator result :" + result.getResultString());

            cancelSpeechToast();
            if (isLast) {
                StringBuilder builder = new StringBuilder();
                builder.append(result.getResultString());
                //xml解析
                XmlResultParser resultParser = new XmlResultParser();
                Result result1 = resultParser.parse(result.getResultString());

                //评测被拒绝或异常时记0分
                if (result1.is_rejected || result1.except_info.equals("28673") || result1.except_info.equals("28680") || result1.except_info.equals("28690")) {
                    Toast.makeText(getApplicationContext(), "分值不正确", Toast.LENGTH_SHORT).show();
                    score.add(0);
                } else {
                    Toast.makeText(getApplicationContext(), Math.round(result1.total_score * 20) + "分", Toast.LENGTH_SHORT).show();
                    score.add(Math.round(result1.total_score * 20));
                }


                repeatNum--;
                // When the repeat count runs out on the last segment (end at duration - 500), the
                // scores are broadcast and playback stays paused. Otherwise the next lyric line
                // becomes the range and playback resumes.
                if (repeatNum <= 0) {
                    if (repeatEnd == mediaPlayer.getDuration() - 500) {
                        stopToast = false;
                        sendMusicCompletionBroadcast();
                    } else {
                        int[] arr = Utils.getStarAndEndTime(lrcBean, repeatStart, currentTime);
                        repeatStart = arr[0];
                        if (arr[1] == -1) {
                            repeatEnd = mediaPlayer.getDuration() - 500;
                        } else {
                            repeatEnd = arr[1];
                        }
                        repeatNum = type;
                        repeatChange();
                        isSpeech = true;
                        mediaPlayer.seekTo(repeatStart);
                        resume();
                    }


                } else {
                    // Repeats remain, so the same segment replays and the next pause triggers
                    // another evaluation.
                    isSpeech = true;
                    mediaPlayer.seekTo(repeatStart);
                    resume();
                }


            }
        }

        @Override
        public void onError(SpeechError error) {
            Log.d("Service", "evaluator error" + error.toString());
            // Falls back to plain follow-read: the watcher now takes its toast-and-wait branch,
            // and the earlier scores are discarded.
            Toast.makeText(getApplicationContext(), "没有网络或者评测已超过500次,已进入普通跟读模式", Toast.LENGTH_LONG).show();
            score.clear();
            isSpeech = true;
            isContinue = false;
            cancelSpeechToast();
        }

        @Override
        public void onBeginOfSpeech() {
            Log.d("Service", "evaluator begin");
            // The prompt is shown again every 3000 ms until a result or an error cancels the
            // timer.
            if (stopToast) {
                stopToast = false;
                speechToast = Toast.makeText(getApplicationContext(), "请跟读...", Toast.LENGTH_LONG);
                speechToast.setGravity(Gravity.CENTER, 0, 0);
                speechTimer = new Timer();
                speechTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        speechToast.show();
                    }
                }, 0, 3000);
            }

        }

        @Override
        public void onEndOfSpeech() {
            Log.d("Service", "evaluator stoped");
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
        }

    };

    /**
     * When a media scan starts and the user directory has become smaller than at service creation,
     * the service stops itself. The snapshot is not refreshed.
     */
    public class MySysReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            //开始扫描时目录变小则停止服务
            if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(intent
                    .getAction())) {
                long temp = getDirSize();
                if (dirSize > temp) {
                    context.stopService(new Intent(context, MusicPlayService.class));
                }
            }
        }
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            // Values 1 to 4 set the play mode. Any other value keeps the current mode, which is
            // still saved.
            int control = intent.getIntExtra("control", -1);
            switch (control) {
                case 1:
                    status = 1;
                    break;
                case 2:
                    status = 2;
                    break;
                case 3:
                    status = 3;//顺序播放
                    break;
                case 4:
                    status = 4;
                    break;
            }
            MusicUtil.savePlayMode(context, status);
        }
    }

    /**
     * 播放完成
     */
    private void musicCompletion() {
        if (playError == 0) {
            if (isRepeater) {
                play(repeatStart, true);
            } else if (status == 1) { // 单曲循环
                mediaPlayer.start();
            } else if (status == 2) { // 全部循环
                checkDeleteDecodeFile(path);
                current++;
                if (current > mp3Infos.size() - 1) {
                    current = 0;
                }
                initPath(status);
            } else if (status == 3) { // 顺序播放
                checkDeleteDecodeFile(path);
                current++;
                if (current <= mp3Infos.size() - 1) {
                    initPath(status);
                } else {
                    mediaPlayer.seekTo(0);
                    current = 0;
                }
            } else if (status == 4) { // 随机播放
                current = getRandomIndex(mp3Infos.size());
                System.out.println("currentIndex ->" + current);
                lastPth = path;
                initPath(status);
            }

        } else if (!isRepeater) {
            // After an error, pause() only acts if audio is still playing, and isPrepare is
            // cleared so new playlists are accepted.
            pause();
            isPrepare = false;
        }
    }
}
