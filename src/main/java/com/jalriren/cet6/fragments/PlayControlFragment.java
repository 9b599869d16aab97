/*
 * Fragment holding the playback controls for the track that MusicPlayService reports as current.
 * It handles play and pause, previous and next, cycling the play mode, seeking, a repeat-count
 * panel and a speed panel, and marking audio for three edits: inserting silence, cutting at points
 * and deleting ranges. Views are updated mostly from myReceiver, which is registered in
 * onViewCreated and unregistered in onDestroyView, so UI state follows the broadcasts rather than
 * local calls. The three mark lists are reloaded for each new track and saved through Utils after
 * every change. controlType locks the short-click editors to one mode at a time. Long clicks run
 * the batch edit on a worker thread, which clips and merges MP3 files and posts its results back
 * through dialogHandler.
 */
package com.jalriren.cet6.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.dao.UserEntity;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.lrc.LrcTimeItem;
import com.jalriren.cet6.onlinemall.NewGradeActivity;
import com.jalriren.cet6.record.XFRecordActivity;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.utils.CaoZuoMp3Utils;
import com.jalriren.cet6.utils.CutUtil;
import com.jalriren.cet6.utils.CutUtilSortComparator;
import com.jalriren.cet6.utils.DeleteAudioUtil;
import com.jalriren.cet6.utils.DeleteAudioUtilSortComparator;
import com.jalriren.cet6.utils.FileUtils;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.PcmWaveFileHelper;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WaveUtil;
import com.jalriren.cet6.views.LoadingDialog;
import com.jalriren.cet6.views.RecordMusicDialog;
import com.jalriren.cet6.views.SeekBarView;
import com.jalriren.cet6.views.ShearDialog;
import com.jalriren.cet6.wavefile.IPcmWaveFileWriter;
import com.jalriren.cet6.wavefile.PcmWaveFileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Receives clicks and long clicks for every view wired to `this` and tells the views apart by
 * identity. The cha, cut, delete and recall buttons take both kinds: a short click changes the
 * mark list by one entry, and a long click acts on the whole list.
 */
public class PlayControlFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private TextView priviousBT;
    private TextView nextBT;
    private ImageView playBT;
    private TextView modeBT;

    private TextView start_time;
    private TextView end_time;

    /**
     * Holds the position as a percentage from 0 to 100. updateProgress writes that percentage, and
     * onStopTrackingTouch turns it back into milliseconds of the track's duration.
     */
    private SeekBar music_seek;
    private Button playKuaiTui, playKuaiJin;
    private Button cut, cha, delete, recall, playGen, playRepeatStop;

    private TextView toNewGrade;
    /**
     * Re-read from the service on each play click. The wave-file completion message (arg1 0) reads
     * it again when it resumes playback at the last saved position.
     */
    private MusicBean currentMusic;
    /**
     * True while the user drags the seek bar. MUSIC_CURRENT broadcasts skip the progress update
     * during that time, so the thumb is not pulled back under the finger.
     */
    private boolean isTouchSeekBar = false;

    //重复控制
    private LinearLayout repeat_ll;
    /**
     * repeat_bt switches user repeat off (type 0), and repeat_1 to repeat_3 select types 1 to 3.
     * After the repeat panel closes, the button for the current type is hidden and playGen shows
     * the type.
     */
    private Button repeat_bt, repeat_1, repeat_2, repeat_3;
    /**
     * Whether repeat_ll has been slid out. setRepeatAnimator flips it, and the STOP_REPEAT handler
     * reads it to choose between animating and setting the views directly.
     */
    private boolean isOpen;

    /**
     * Draws the waveform and the edit marks. It is redrawn with the current music and duration on
     * MUSIC_DURATION, on CHANGE_LRC, on onResume and after every mark change.
     */
    private SeekBarView seekBarView;
    private String musicId = "";

    private ProgressDialog mProgressDialog;

    /**
     * Starts at -1. The first accepted short click on cha, cut or delete sets it, and while it is
     * 0, 1 or 2 the other two editors refuse to start. A new track resets it to -1, as do a short
     * recall on an empty list, a long recall and a finished batch insert or delete.
     */
    private int controlType = -1;//0表示插,1表示截,2表示删
    /**
     * Insertion points for silence. chaTime is the position in milliseconds, and the batch insert
     * adds time + 1 copies of silent.mp3 at each point.
     */
    private List<CutUtil> chaUtils;

    /**
     * Cut points stored as CutUtil, with the position in chaTime. They are saved with mode 1 and
     * drawn through the same initChaDraw overlay as the insertion points.
     */
    private List<CutUtil> cutUtils;

    /**
     * Ranges to remove, each a startTime and endTime in milliseconds. They are saved with mode 2
     * and drawn with initDeleteDraw.
     */
    private List<DeleteAudioUtil> deleteAudioUtils;
    private Button control_0p25x;

    /**
     * Marshals wave-file writing onto the thread whose looper existed when the fragment was built.
     * Message what 1 resets and shows the dialog, 2 dismisses it after a failure, 3 sets progress
     * from arg1, and 4 dismisses it and then acts on arg1. The writer callbacks only send
     * messages, so they never touch mProgressDialog themselves.
     */
    private Handler mPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //开始写入波形文件
                    mProgressDialog.setProgress(0);
                    mProgressDialog.show();
                    break;
                case 2:
                    //写入波形文件失败
                    mProgressDialog.dismiss();
                    break;
                case 3:
                    //写入波形文件进度
                    mProgressDialog.setProgress(msg.arg1);
                    break;
                case 4:
                    //写入波形文件完成
                    mProgressDialog.dismiss();
                    // arg1 selects what to do once the wave file exists: 0 resumes the current
                    // track, 1 goes to the previous track and 2 to the next. In this class
                    // writeWaveFileCompelete is called only with 0.
                    switch (msg.arg1) {
                        case 0:
                            MusicUtil.refreshProgress(getActivity(), currentMusic, MusicUtil.getLastPlayProgress(getActivity()));
                            break;
                        case 1:
                            MusicUtil.priviousPlay(getActivity());
                            break;
                        case 2:
                            MusicUtil.nextPlay(getActivity());
                            break;
                    }
                    break;
            }
        }
    };
    private Button control_1p5x;
    private Button control_2x, control_1x, control_0p5x;
    private ImageButton shear;
    private ShearDialog shearDialog;
    /**
     * The last repeat type given to setRepeatAnimator, from 0 to 3. It starts at 0, and the
     * playGen click reads 0 as repeat being off, so a first click there turns repeat on.
     */
    private int copyType;
    /**
     * Created at the first completion that has scores and then reused, with initData giving it the
     * new score list, so its button listener is attached once.
     */
    private RecordMusicDialog recordMusicDialog;
    private LinearLayout control_ll;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null root, so the fragment manager attaches the returned
        // view itself and no layout params from a parent are applied at inflate time.
        return inflater.inflate(R.layout.play_control_fragment_layout, null);
    }

    /**
     * The order of these calls matters. Views must exist before listeners and the receiver touch
     * them, the receiver's handlers use views that initView has just found, and the loading dialog
     * must be built before any long click calls dialog.show().
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Used by the batch editors to hash each output path into the name of the lyric file
        // written beside it.
        nameGenerator = new Md5FileNameGenerator();
        initView(view);
        registerMyReceiver();
        initLoadingDialog();
    }

    /**
     * Finds every control, attaches this fragment as the click listener, attaches the anonymous
     * listeners for play, previous, next, mode and seek, and then hides or shows the edit buttons
     * for the current user.
     */
    private void initView(View view) {

        toNewGrade = (TextView) view.findViewById(R.id.to_new_grade);
        modeBT = (TextView) view.findViewById(R.id.modeBT);
        priviousBT = (TextView) view.findViewById(R.id.play_privious);
        playBT = (ImageView) view.findViewById(R.id.play_bt);

        nextBT = (TextView) view.findViewById(R.id.play_next);
        playKuaiTui = (Button) view.findViewById(R.id.play_kuaitui);
        playKuaiJin = (Button) view.findViewById(R.id.play_kuaijin);
        playRepeatStop = (Button) view.findViewById(R.id.play_repeat_stop);
        playGen = (Button) view.findViewById(R.id.play_gen);

        start_time = (TextView) view.findViewById(R.id.start_time);
        end_time = (TextView) view.findViewById(R.id.end_time);
        music_seek = (SeekBar) view.findViewById(R.id.music_seek);
        repeat_ll = (LinearLayout) view.findViewById(R.id.repeat_ll);
        repeat_bt = (Button) view.findViewById(R.id.repeat_bt);
        repeat_1 = (Button) view.findViewById(R.id.repeat_1);
        repeat_2 = (Button) view.findViewById(R.id.repeat_2);
        repeat_3 = (Button) view.findViewById(R.id.repeat_3);

        control_1x = (Button) view.findViewById(R.id.control_1x);
        control_1p5x = (Button) view.findViewById(R.id.control_1p5x);
        control_2x = (Button) view.findViewById(R.id.control_2x);
        control_0p5x = (Button) view.findViewById(R.id.control_0p5x);
        control_ll = (LinearLayout) view.findViewById(R.id.control_ll);
        control_0p25x = (Button) view.findViewById(R.id.control_0p25x);

        shear = (ImageButton) view.findViewById(R.id.shear);
        cha = (Button) view.findViewById(R.id.play_cha);
        cut = (Button) view.findViewById(R.id.play_cut);
        delete = (Button) view.findViewById(R.id.play_delete);
        recall = (Button) view.findViewById(R.id.play_recall);

        seekBarView = (SeekBarView) view.findViewById(R.id.seek_view);
        // Forces an initial draw of the wave view before any track data has arrived.
        seekBarView.invalidate();

        repeat_bt.setOnClickListener(this);
        repeat_1.setOnClickListener(this);
        repeat_2.setOnClickListener(this);
        repeat_3.setOnClickListener(this);
        control_1p5x.setOnClickListener(this);
        control_1x.setOnClickListener(this);
        control_2x.setOnClickListener(this);
        control_0p5x.setOnClickListener(this);
        control_0p25x.setOnClickListener(this);
        playRepeatStop.setOnClickListener(this);
        playKuaiJin.setOnClickListener(this);
        playKuaiTui.setOnClickListener(this);
        toNewGrade.setOnClickListener(this);

        shear.setOnClickListener(this);

        cha.setOnClickListener(this);
        cut.setOnClickListener(this);
        recall.setOnClickListener(this);
        delete.setOnClickListener(this);
        // The long-click listeners start the batch operations in onLongClick, which return true so
        // the click is consumed.
        cha.setOnLongClickListener(this);
        delete.setOnLongClickListener(this);
        cut.setOnLongClickListener(this);
        recall.setOnLongClickListener(this);
        setProviousClick();
        setPlayClick();
        setNextClick();

        setPlayModeBT();
        setModeBtText();
        setKuaiTuiClick();
        setSeekBarListener();
        setExitBt();
        // The progress dialog must exist before mPlayHandler receives message 1; otherwise the
        // first play of a track without a wave file would dereference null.
        initProgressDialog();
        // MusicApplication.isStudent decides whether the four editing buttons appear at all.
        // Hidden buttons cannot be clicked, so student users cannot reach any of the edit paths.
        if (MusicApplication.isStudent){
            cut.setVisibility(View.GONE);
            cha.setVisibility(View.GONE);
            recall.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }else{
            cut.setVisibility(View.VISIBLE);
            cha.setVisibility(View.VISIBLE);
            recall.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
        }
    }

    ;

    /**
     * Uses a horizontal bar with the default maximum of 100, which updateProgressDialogProgress
     * scales against.
     */
    private void initProgressDialog() {
        // Progress dialog shown while the wave file is written
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        // The cancel listener is empty, so cancelling just hides the dialog. The write goes on,
        // and a later completion message still starts playback.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }


    private void setExitBt() {
    }

    /**
     * Each click advances the mode through 1 → 2 → 3 → 4 → 1. Any other value falls back to mode
     * 3, the same call that case 2 makes.
     */
    private void setPlayModeBT() {
        modeBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (MusicPlayService.getPlayMode()) {
                    //单曲循环-》 列表循环
                    case 1:
                        MusicUtil.setPlayModeAllCycle(getActivity());
                        break;
                    //列表循环-》顺序播放
                    case 2:
                        MusicUtil.setPlayModeOrderPlay(getActivity());
                        break;
                    //顺序播放-》随机播放
                    case 3:
                        MusicUtil.setPlayModeShufflePlay(getActivity());
                        break;
                    //随机播放-》单曲循环
                    case 4:
                        MusicUtil.setPlayModeSigleCycle(getActivity());
                        break;
                    default:
                        MusicUtil.setPlayModeOrderPlay(getActivity());
                        break;
                }
                // The label is read back from the service 100 ms later instead of right away.
                // UPDATE_ACTION and MUSIC_CURRENT broadcasts refresh it as well.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        setModeBtText();
                    }
                }, 100);
            }
        });
    }

    /**
     * Goes through the handler so the dialog is reset to 0 and shown on the handler's looper even
     * when called off that thread.
     */
    private void startWriteWaveFile() {
        mPlayHandler.sendEmptyMessage(1);
    }

    /**
     * Set in onViewCreated before any editing can start.
     */
    private Md5FileNameGenerator nameGenerator;

    //上一个
    private void setProviousClick() {
        // Previous and next are passed to MusicUtil without a null check on the current track.
        priviousBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicUtil.priviousPlay(getActivity());
            }
        });
    }

    //开始播放/停止播放
    private void setPlayClick() {
        // The first play of a track plays at once if its wave file already exists. Otherwise it
        // writes the file first and starts playback from the completion message. Later clicks
        // toggle between pause and continue and swap the icon to match the new state.
        playBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentMusic = MusicPlayService.getCurrentMusic(getActivity());
                MusicPlayService.getMediaPlayer();
                if (currentMusic != null) {
                    // The wave-file check happens only on the first play of a track. After that
                    // the branch below handles pause and resume alone.
                    if (MusicPlayService.isFirstPlay()) {
                        //第一次播放，没有波形文件时先生成
                        if (PcmWaveFileHelper.canPlay(currentMusic.getUrl(), currentMusic.getId())) {
                            // Resumes at the last saved position rather than at 0.
                            MusicUtil.refreshProgress(getActivity(), currentMusic, MusicUtil.getLastPlayProgress(getActivity()));
                        } else {
                            //进度监听器
                            startWriteWaveFile();
                            // Keyed by the track URL and id, the same pair canPlay checks, so a
                            // finished write lets the next first play skip this step.
                            PcmWaveFileHelper.write(currentMusic.getUrl(), currentMusic.getId(), new IPcmWaveFileWriter.WriterProgressListener() {
                                @Override
                                public void reportProgress(double v) {
                                    // The callback passes a fraction of the work done, and it is
                                    // scaled to the dialog's range before it is posted.
                                    updateProgressDialogProgress(v);
                                }

                                @Override
                                public void onCompelet(PcmWaveFileInfo pcmWaveFileInfo) {
                                    writeWaveFileCompelete(0);
                                }

                                @Override
                                public void onFailed() {
                                    mPlayHandler.sendEmptyMessage(2);
                                }
                            });
                        }
                    } else {
                        if (MusicPlayService.isPause()) {
                            MusicUtil.continuePlay(getActivity(), currentMusic);
                            // The icon follows the new state. MUSIC_DURATION and START_REPEAT set
                            // the same drawable when playback starts from the service side.
                            playBT.setImageResource(R.drawable.zhanting);
                        } else {
                            MusicUtil.pausePlay(getActivity(), currentMusic);
                            playBT.setImageResource(R.drawable.bofang);
                        }

                    }
                }
            }
        });
    }

    //下一个
    private void setNextClick() {
        nextBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicUtil.nextPlay(getActivity());
            }
        });
    }

    /**
     * Packs the follow-up action into arg1 of a what-4 message. Message.obtain takes the message
     * from the shared pool instead of allocating one.
     */
    private void writeWaveFileCompelete(int type) {
        Message message = Message.obtain();
        message.arg1 = type;
        message.what = 4;
        mPlayHandler.sendMessage(message);
    }

    /**
     * Turns the fraction into the dialog's units. For example, with max 100 and v 0.376, arg1 is
     * (int) 37.6, which is 37; truncation means 0.999 still shows 99 until message 4 arrives.
     */
    private void updateProgressDialogProgress(double v) {
        Message message = Message.obtain();
        message.what = 3;
        message.arg1 = (int) (mProgressDialog.getMax() * v);
        mPlayHandler.sendMessage(message);
    }


    /**
     * Pairs with the registration in onViewCreated. Without it the receiver would stay registered
     * on the activity and keep updating views of a destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMyReceiver();
    }

    private void setPlayBtText() {
        Log.i("iii", "播放状态--" + MusicPlayService.isPause());
    }

    private void setDrawableTop(ImageView tv, int drawableId) {
        tv.setImageResource(drawableId);
    }

    //设置播放类型
    private void setModeBtText() {
        // Sets the top drawable and the short label for modes 1 to 4. Any other mode leaves the
        // button as it was. getContext() must be non-null here, so this runs only while the
        // fragment is attached.
        switch (MusicPlayService.getPlayMode()) {
            case 1:
                modeBT.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.single_bt_selector), null, null);
                modeBT.setText("单曲");
                break;
            case 2:
                modeBT.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(getContext(), R.drawable.btn_all_cycle), null, null);
                modeBT.setText("循环");
                break;
            case 3:
                modeBT.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(getContext(), R.drawable.cycle_bt_selector), null, null);
                modeBT.setText("顺序");
                break;
            case 4:
                modeBT.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(getContext(), R.drawable.btn_random), null, null);
                modeBT.setText("随机");
                break;
        }
    }



    //设置跟读按钮
    private void setKuaiTuiClick() {

        // Wires playGen. When lyrics are loaded and repeat is off (copyType 0), a click starts
        // user repeat of type 1 at speed 1.5 and sets both panels' labels to match. When repeat is
        // on, it only toggles the repeat panel. Without lyrics it does nothing.
        playGen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击跟读,开始循环
                //修改按钮
                LrcBean lrcBean = MusicPlayService.getLrcBean();
                if (lrcBean != null) {
                    if (copyType == 0) {
                        //开启重复
                        repeat_bt.setVisibility(View.VISIBLE);
                        repeat_1.setVisibility(View.GONE);
                        repeat_2.setVisibility(View.VISIBLE);
                        repeat_3.setVisibility(View.VISIBLE);

                        // During user repeat the two slow-speed buttons are hidden, and
                        // setControlDoubleAnimator keeps them hidden while getIsUserRepeat holds.
                        control_0p5x.setVisibility(View.GONE);
                        control_0p25x.setVisibility(View.GONE);

                        playGen.setText("1");
                        playGen.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                        setRepeatAnimator(1);
                        startORstopRepeat(1);
                        playRepeatStop.setText("1.5倍");
                        playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                        // The speed is set before the repeat starts, so the first repeated pass
                        // already uses 1.5 and the playRepeatStop label above shows the same
                        // value.
                        MusicPlayService.setRepeatX(1.5);
                        MusicUtil.startUserRepeat(getContext(), 1);
                    } else {
                        setRepeatAnimator(copyType);
                    }
                }
            }
        });
    }

    /**
     * isDobleOpen tracks whether control_ll is slid out. copeDoubleType keeps the last speed type,
     * so toggling the panel from playRepeatStop closes it without changing the selection.
     */
    private boolean isDobleOpen;
    private int copeDoubleType = 1;

    /**
     * Acts as a toggle. If the panel is open, it slides right by playRepeatStop's width and then
     * applies doubleType: the button for the chosen speed is hidden and the label is set. Types 0,
     * 1, 2, 4 and 5 stand for 1x, 1.5x, 2x, 0.5x and 0.25x, and type 3 restores the idle label in
     * gray. If the panel is closed, it only shows and slides in, and the new type is applied when
     * it next closes.
     */
    private void setControlDoubleAnimator(final int doubleType) {
        copeDoubleType = doubleType;
        if (isDobleOpen) {
            isDobleOpen = false;
            // The slide distance is the button's measured width. Before layout that width is 0, so
            // the panel would change without visible motion.
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(control_ll, "translationX", 0f, playRepeatStop.getWidth());
            animator2.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animator) {

                }


                public void onAnimationEnd(Animator animator) {
                    switch (doubleType) {
                        case 0:
                            control_1x.setVisibility(View.GONE);
                            control_1p5x.setVisibility(View.VISIBLE);
                            control_2x.setVisibility(View.VISIBLE);

                            control_0p5x.setVisibility(View.VISIBLE);
                            control_0p25x.setVisibility(View.VISIBLE);

                            playRepeatStop.setText("1倍");
                            playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                            break;
                        case 1:
                            control_1x.setVisibility(View.VISIBLE);
                            control_1p5x.setVisibility(View.GONE);
                            control_2x.setVisibility(View.VISIBLE);

                            control_0p5x.setVisibility(View.VISIBLE);
                            control_0p25x.setVisibility(View.VISIBLE);
                            playRepeatStop.setText("1.5倍");
                            playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                            break;
                        case 2:
                            control_1x.setVisibility(View.VISIBLE);
                            control_1p5x.setVisibility(View.VISIBLE);
                            control_2x.setVisibility(View.GONE);

                            control_0p5x.setVisibility(View.VISIBLE);
                            control_0p25x.setVisibility(View.VISIBLE);
                            playRepeatStop.setText("2倍");
                            playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                            break;
                        case 3:
                            control_1x.setVisibility(View.VISIBLE);
                            control_1p5x.setVisibility(View.GONE);
                            control_2x.setVisibility(View.VISIBLE);

                            control_0p5x.setVisibility(View.VISIBLE);
                            control_0p25x.setVisibility(View.VISIBLE);
                            playRepeatStop.setText("停顿");
                            playRepeatStop.setTextColor(getResources().getColor(R.color.text_gray9));
                            break;
                        case 4:
                            control_1x.setVisibility(View.VISIBLE);
                            control_1p5x.setVisibility(View.VISIBLE);
                            control_2x.setVisibility(View.VISIBLE);

                            control_0p5x.setVisibility(View.GONE);
                            control_0p25x.setVisibility(View.VISIBLE);

                            playRepeatStop.setText("0.5秒");
                            playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                            break;
                        case 5:
                            control_1x.setVisibility(View.VISIBLE);
                            control_1p5x.setVisibility(View.VISIBLE);
                            control_2x.setVisibility(View.VISIBLE);
                            control_0p5x.setVisibility(View.VISIBLE);
                            control_0p25x.setVisibility(View.GONE);
                            playRepeatStop.setText("0.25倍");
                            playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                            break;
                    }
                    // Applied after the switch, so user repeat keeps 0.5x and 0.25x hidden
                    // whatever type was picked.
                    if (MusicPlayService.getIsUserRepeat()) {
                        control_0p5x.setVisibility(View.GONE);
                        control_0p25x.setVisibility(View.GONE);
                    }
                    // Hidden only after the slide-out ends, so the animation stays visible.
                    control_ll.setVisibility(View.GONE);
                }


                public void onAnimationCancel(Animator animator) {

                }


                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator2.start();
        } else {
            // Made visible before the slide-in starts; otherwise the animation would run on a GONE
            // view.
            control_ll.setVisibility(View.VISIBLE);
            isDobleOpen = true;
            //播放动画
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(control_ll, "translationX", playRepeatStop.getWidth(), 0f);
            animator2.start();
        }

    }

    //设置重复播放动画
    private void setRepeatAnimator(final int type) {
        // Recorded before the open or closed check, so picking a type while the panel is closed
        // still updates copyType, and STOP_REPEAT's direct path sets it to 0 itself.
        copyType = type;
        if (isOpen) {
            isOpen = false;
            // Slides left by playGen's width, the mirror of the speed panel, which slides right.
            ObjectAnimator animator = ObjectAnimator.ofFloat(repeat_ll, "translationX", 0f, -playGen.getWidth());
            animator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animator) {

                }


                public void onAnimationEnd(Animator animator) {
                    // Type 0 shows all three count buttons and restores playGen's default gray
                    // label. Types 1 to 3 hide their own button and show the count in the
                    // highlight color.
                    switch (type) {
                        case 0:
                            repeat_bt.setVisibility(View.GONE);
                            repeat_1.setVisibility(View.VISIBLE);
                            repeat_2.setVisibility(View.VISIBLE);
                            repeat_3.setVisibility(View.VISIBLE);
                            playGen.setText("跟读");
                            playGen.setTextColor(getResources().getColor(R.color.text_gray9));
                            break;
                        case 1:
                            repeat_bt.setVisibility(View.VISIBLE);
                            repeat_1.setVisibility(View.GONE);
                            repeat_2.setVisibility(View.VISIBLE);
                            repeat_3.setVisibility(View.VISIBLE);
                            playGen.setText("1");
                            playGen.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                            break;
                        case 2:
                            repeat_bt.setVisibility(View.VISIBLE);
                            repeat_1.setVisibility(View.VISIBLE);
                            repeat_2.setVisibility(View.GONE);
                            repeat_3.setVisibility(View.VISIBLE);
                            playGen.setText("2");
                            playGen.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                            break;
                        case 3:
                            repeat_bt.setVisibility(View.VISIBLE);
                            repeat_1.setVisibility(View.VISIBLE);
                            repeat_2.setVisibility(View.VISIBLE);
                            repeat_3.setVisibility(View.GONE);
                            playGen.setText("3");
                            playGen.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                            break;
                    }
                    repeat_ll.setVisibility(View.GONE);
                }


                public void onAnimationCancel(Animator animator) {

                }


                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        } else {
            // Shown before the slide-in, like the speed panel.
            repeat_ll.setVisibility(View.VISIBLE);
            isOpen = true;
            //播放动画
            ObjectAnimator animator = ObjectAnimator.ofFloat(repeat_ll, "translationX", -playGen.getWidth(), 0f);
            animator.start();
        }

    }


    /**
     * Progress changes are ignored while dragging. Only the release seeks, so one drag produces
     * one seek request.
     */
    private void setSeekBarListener() {
        music_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouchSeekBar = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouchSeekBar = false;
                MusicBean bean = MusicPlayService.getCurrentMusic(getActivity());
                if (bean != null) {
                    // Converts the percentage to milliseconds with int arithmetic, multiplying
                    // before dividing to keep precision. For example, 200000 ms at 25 gives 200000
                    // * 25 / 100 = 50000. The product stays within int range for durations up to
                    // about 21,474,836 ms.
                    int currentTime = bean.getDuration() * seekBar.getProgress() / 100;
                    MusicUtil.refreshProgress(getActivity(), bean, currentTime);
                }

            }
        });
    }

    /**
     * 动态注册广播
     */
    private void registerMyReceiver() {
        // Seven actions are registered: position, new track, mode update, repeat start and stop,
        // completion and a lyric-type change. Each is handled in myReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.action.MUSIC_CURRENT");
        filter.addAction("com.jalriren.cet6.action.MUSIC_DURATION");
        filter.addAction("com.jalriren.cet6.action.UPDATE_ACTION");
        filter.addAction("com.jalriren.cet6.action.STOP_REPEAT");
        filter.addAction("com.jalriren.cet6.action.START_REPEAT");
        filter.addAction("com.jalriren.cet6.action.MUSIC_COMPLETION");
        filter.addAction("com.jalriren.cet6.MainActivity.CHANGE_LRC");
        // Registered on the host activity without a handler, so onReceive runs on the main thread
        // and may touch views directly.
        getActivity().registerReceiver(myReceiver, filter);
    }

    /**
     * 取消动态注册的广播
     */
    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    //广播接收器
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        // Every branch runs inside one try/catch. Any runtime exception, such as a null extra or a
        // missing player, is printed and the broadcast is dropped without stopping the others.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("com.jalriren.cet6.action.UPDATE_ACTION")) {
                    setModeBtText();
                } else if (intent.getAction().equals("com.jalriren.cet6.action.MUSIC_CURRENT")) {
                    //更新播放模式按钮
                    setModeBtText();
                    MusicBean musicBean = MusicPlayService.getCurrentMusic(getActivity());
                    if (musicBean != null) {
                        // The position is skipped during a drag and for tracks whose duration is
                        // still 0, which would otherwise show placeholders.
                        if (!isTouchSeekBar) {
                            if (musicBean.getDuration() > 0) {
                                // The service's position in milliseconds. A missing extra counts
                                // as 0.
                                int currentTime = intent.getIntExtra("currentTime", 0);
                                int durationTime = musicBean.getDuration();
                                if (MusicPlayService.isRepeater) {
                                    updateProgress(currentTime, durationTime, 1);
                                } else {
                                    updateProgress(currentTime, durationTime, 1);
                                }
                            }

                        }
                    }
                } else if (intent.getAction().equals("com.jalriren.cet6.action.MUSIC_DURATION")) {
                    //获取播放的音乐时长
                    MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
                    // A new track is ready. Edit mode returns to -1, the wave is redrawn, and the
                    // three mark lists are reloaded for this track id, with null turned into an
                    // empty list so the short-click handlers can append. The controls then return
                    // to their start state.
                    MediaPlayer mediaPlayer = MusicPlayService.getMediaPlayer();
                    if (mediaPlayer != null && musicBean != null) {
                        controlType = -1;
                        seekBarView.initDraw(musicBean, mediaPlayer.getDuration(),-1);

                        // The mode numbers 0, 1 and 2 passed here match the values the short-click
                        // handlers save with. Each list is stored per track id.
                        chaUtils = Utils.getCutUtils(getContext(), musicBean.getId(), 0);
                        if (chaUtils == null) {
                            chaUtils = new ArrayList<>();
                        }
                        cutUtils = Utils.getCutUtils(getContext(), musicBean.getId(), 1);
                        if (cutUtils == null) {
                            cutUtils = new ArrayList<>();
                        }
                        deleteAudioUtils = Utils.getDeleteUtils(getContext(), musicBean.getId(), 2);
                        if (deleteAudioUtils == null) {
                            deleteAudioUtils = new ArrayList<>();
                        }
                        // Tells SoundShapFragment that the edit mode is now -1. Every later mode
                        // change sends the same action with the new value.
                        getContext().sendBroadcast(new Intent().putExtra("controlType",controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                        // Both overlays are drawn from null here, so the reloaded marks show up
                        // once a later edit click redraws with its list.
                        seekBarView.initChaDraw(null, mediaPlayer.getDuration());
                        seekBarView.initDeleteDraw(null, mediaPlayer.getDuration());
                    }

                    setModeBtText();
                    // A duration of 0 makes updateProgress show placeholders in both time labels
                    // instead of dividing by zero.
                    updateProgress(0, 0, 0);
                    music_seek.setProgress(0);
                    playBT.setImageResource(R.drawable.zhanting);
                } else if (intent.getAction().equals("com.jalriren.cet6.action.START_REPEAT")) {
                    // Applies only to repeats the service starts on its own, because user repeats
                    // set their labels from the click handlers. The speed panel is synced to the
                    // service's speed.
                    playBT.setImageResource(R.drawable.zhanting);
                    if (MusicPlayService.isRepeater) {
                        //重复播放中,且不是用户创建的重复
                        if (!MusicPlayService.getIsUserRepeat()) {
                            // getRepeatX turns an unset 0 into 1.5, so an unconfigured repeat
                            // shows the 1.5x state.
                            double x = getRepeatX();
                            // Exact double comparisons work because every speed this class sets is
                            // one of the literals 0.25, 0.5, 1.0, 1.5 or 2.0. Any other value
                            // leaves the buttons as they are and only recolors the label.
                            if (x == 0.5) {
                                control_1x.setVisibility(View.VISIBLE);
                                control_1p5x.setVisibility(View.VISIBLE);
                                control_2x.setVisibility(View.VISIBLE);

                                control_0p5x.setVisibility(View.GONE);
                                control_0p25x.setVisibility(View.VISIBLE);

                                playRepeatStop.setText("0.5秒");
                            } else if (x == 1) {
                                control_1x.setVisibility(View.GONE);
                                control_1p5x.setVisibility(View.VISIBLE);
                                control_2x.setVisibility(View.VISIBLE);

                                control_0p5x.setVisibility(View.VISIBLE);
                                control_0p25x.setVisibility(View.VISIBLE);

                                playRepeatStop.setText("1倍");
                            } else if (x == 0.25) {
                                control_1x.setVisibility(View.VISIBLE);
                                control_1p5x.setVisibility(View.VISIBLE);
                                control_2x.setVisibility(View.VISIBLE);
                                control_0p5x.setVisibility(View.VISIBLE);
                                control_0p25x.setVisibility(View.GONE);
                                playRepeatStop.setText("0.25倍");
                            } else if (x == 1.5) {
                                control_1x.setVisibility(View.VISIBLE);
                                control_1p5x.setVisibility(View.GONE);
                                control_2x.setVisibility(View.VISIBLE);

                                control_0p5x.setVisibility(View.VISIBLE);
                                control_0p25x.setVisibility(View.VISIBLE);
                                playRepeatStop.setText("1.5倍");
                            } else if (x == 2) {
                                control_1x.setVisibility(View.VISIBLE);
                                control_1p5x.setVisibility(View.VISIBLE);
                                control_2x.setVisibility(View.GONE);

                                control_0p5x.setVisibility(View.VISIBLE);
                                control_0p25x.setVisibility(View.VISIBLE);

                                playRepeatStop.setText("2倍");
                            }

                            playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                        }

                    }
                } else if (intent.getAction().equals("com.jalriren.cet6.action.STOP_REPEAT")) {
                    // The repeat has ended, so both panels go back to idle. An open panel closes
                    // with its animation, with type 0 and type 3. A closed one has its views set
                    // directly to the same end state.
                    if (isOpen) {
                        setRepeatAnimator(0);
                    } else {
                        repeat_bt.setVisibility(View.GONE);
                        repeat_1.setVisibility(View.VISIBLE);
                        repeat_2.setVisibility(View.VISIBLE);
                        repeat_3.setVisibility(View.VISIBLE);
                        playGen.setText("跟读");
                        playGen.setTextColor(getResources().getColor(R.color.text_gray9));
                        copyType = 0;
                    }

                    if (isDobleOpen) {
                        setControlDoubleAnimator(3);
                    } else {


                        control_1x.setVisibility(View.VISIBLE);
                        control_1p5x.setVisibility(View.GONE);
                        control_2x.setVisibility(View.VISIBLE);
                        playRepeatStop.setText("停顿");
                        playRepeatStop.setTextColor(getResources().getColor(R.color.text_gray9));

                    }
                } else if (intent.getAction().equals("com.jalriren.cet6.action.MUSIC_COMPLETION")) {
                    // An empty list means there are no read-along scores, so playback is finished.
                    // Any scores open the record dialog, and its buttons decide how completion is
                    // reported.
                    ArrayList<Integer> list = intent.getIntegerArrayListExtra("score");
                    //播放结束,判断跟读分数
                    if (list.size() == 0) {
                        //结束
                        MusicUtil.musicCompletion(getContext(), 0);
                    } else {
                        // The listener refers to the field, which is already assigned before any
                        // click, so the reused dialog dismisses the correct instance.
                        if (recordMusicDialog == null) {
                            recordMusicDialog = new RecordMusicDialog(getActivity(), list);
                            recordMusicDialog.setOnButtonClickedListener(new RecordMusicDialog.OnButtonClickedListener() {
                                @Override
                                public void onButtonClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.record_again:
                                            //再来一次
                                            MusicUtil.musicCompletion(getContext(), 1);
                                            // This is the only button that passes 1 to
                                            // musicCompletion; every other button passes 0.
                                            recordMusicDialog.dismiss();
                                            break;
                                        case R.id.record_play:
                                            //播放录音
                                            Intent intent1 = new Intent(getContext(), XFRecordActivity.class);
                                            // Opens the player on the temporary recording folder.
                                            // The dialog stays open, so the user can still save or
                                            // discard afterwards.
                                            intent1.putExtra("path", MusicUtil.getUserDir() + "Record/temp/");
                                            startActivity(intent1);
                                            break;
                                        case R.id.record_save:
                                            //保存到record路径里面
                                            MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
                                            // The temporary recordings are copied into a folder
                                            // named after the track id before temp is emptied.
                                            // Reversing these steps would lose them. Close and
                                            // exit only empty temp.
                                            Utils.copyFolder(MusicUtil.getUserDir() + "Record/temp/", MusicUtil.getUserDir() + "Record/" + musicBean.getId());
                                            Utils.deleteAllFiles(new File(MusicUtil.getUserDir() + "Record/temp/"));
                                            MusicUtil.musicCompletion(getContext(), 0);
                                            recordMusicDialog.dismiss();
                                            break;
                                        case R.id.record_close:
                                            Utils.deleteAllFiles(new File(MusicUtil.getUserDir() + "Record/temp/"));
                                            MusicUtil.musicCompletion(getContext(), 0);
                                            recordMusicDialog.dismiss();
                                            break;
                                        case R.id.record_exit:
                                            Utils.deleteAllFiles(new File(MusicUtil.getUserDir() + "Record/temp/"));
                                            MusicUtil.musicCompletion(getContext(), 0);
                                            recordMusicDialog.dismiss();
                                            break;
                                    }
                                }
                            });
                        } else {
                            recordMusicDialog.initData(list);
                        }
                        recordMusicDialog.show();
                    }
                } else if (intent.getAction().equals("com.jalriren.cet6.MainActivity.CHANGE_LRC")) {
                    //切换歌词类型后重绘
                    MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
                    MediaPlayer mediaPlayer = MusicPlayService.getMediaPlayer();
                    if (musicBean != null) {
                        // The lyric type comes from the intent (default 0), and the wave view is
                        // redrawn with it while keeping the current track.
                        int type = intent.getIntExtra("type", 0);
                        seekBarView.initDraw(musicBean, mediaPlayer.getDuration(),type);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    protected void updateProgress(int currentTime, int durationTime, int types) {
        if (music_seek != null) {
            // A zero duration shows placeholders and leaves the seek bar where it is.
            if (durationTime == 0) {
                start_time.setText("--:--");
                end_time.setText("--:--");
            } else {
                // The ratio is computed in float, then scaled and truncated. For example, 30000 of
                // 120000 gives 0.25 * 100, which is 25.
                music_seek.setProgress((int) (((float) currentTime / durationTime) * 100));
                String strTime = Utils.playTime(currentTime, types);
                String endTime = Utils.playTime(durationTime, types);
                // For types 0 the last character of each formatted time is removed. MUSIC_DURATION
                // uses this with zero duration, so in this class only the placeholder branch runs
                // with types 0.
                if (types == 0) {
                    start_time.setText(strTime.substring(0, strTime.length() - 1));
                    end_time.setText(endTime.substring(0, endTime.length() - 1));
                } else {
                    start_time.setText(strTime);
                    end_time.setText(endTime);
                }
            }

        }
    }

    private double getRepeatX() {
        double x = MusicPlayService.getRepeatX();
        // An unset speed of 0 is shown as 1.5, the same default playGen applies. Any nonzero value
        // is returned unchanged.
        if (x == 0) {
            x = 1.5;
        }
        return x;
    }

    @Override
    public void onClick(View v) {
        // repeat_bt turns user repeat off, both in the panel (type 0) and in the service.
        if (v == repeat_bt) {
            //隐藏
            setRepeatAnimator(0);
            startORstopRepeat(0);
        } else if (v == repeat_1) {
            setRepeatAnimator(1);
            startORstopRepeat(1);
            // Shows the speed as Java's double text, for example "1.5".
            playRepeatStop.setText(getRepeatX() + "");
            playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));

        } else if (v == repeat_2) {
            setRepeatAnimator(2);
            startORstopRepeat(2);
            playRepeatStop.setText(getRepeatX() + "");
            playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
        } else if (v == repeat_3) {
            setRepeatAnimator(3);
            startORstopRepeat(3);
            playRepeatStop.setText(getRepeatX() + "");
            playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
        } else if (v == control_1p5x) {
            setControlDoubleAnimator(1);
            MusicPlayService.setRepeatX(1.5);
        } else if (v == control_1x) {
            setControlDoubleAnimator(0);
            MusicPlayService.setRepeatX(1.0);
        } else if (v == control_2x) {
            setControlDoubleAnimator(2);
            MusicPlayService.setRepeatX(2.0);
        } else if (v == control_0p5x) {
            setControlDoubleAnimator(4);
            MusicPlayService.setRepeatX(0.5);
        } else if (v == control_0p25x) {
            setControlDoubleAnimator(5);
            MusicPlayService.setRepeatX(0.25);
        } else if (v == playRepeatStop) {
            //点击
            if (MusicPlayService.isRepeater) {
                // The speed panel toggles only while a repeat is running, and it closes with the
                // last chosen type so the selection stays the same.
                setControlDoubleAnimator(copeDoubleType);
            }
        } else if (v == playKuaiJin) {
            MusicUtil.kuaiJin(getContext());
        } else if (v == playKuaiTui) {
            MusicUtil.kuaiTui(getContext());
        } else if (v == toNewGrade) {
            // Needs a logged-in user. The course ids go to the new screen, and finishing the host
            // activity removes it from the back stack.
            UserEntity userEntity = MusicApplication.instance.getUserInfo();
            if (userEntity != null) {
                Intent intent = new Intent(getContext(), NewGradeActivity.class);
                intent.putExtra("vipId", userEntity.getVipcourseid());
                intent.putExtra("freeId", userEntity.getFreecourseid());
                startActivity(intent);
                getActivity().finish();
            }

        } else if (v == shear) {
            MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
            if (musicBean == null) {
                Toast.makeText(getContext(), "未发现可编辑的音频", Toast.LENGTH_SHORT).show();
                return;
            }
            String path = "";
            // A downloaded entry's file URL takes priority over the bean's own URL. The batch
            // editors choose the source file the same way.
            if (musicBean.downloadEntity != null) {
                path = musicBean.downloadEntity.getFileurl();
            } else {
                path = musicBean.getFileurl();
            }
            // The dialog is built once and reused, with the new path set before each show.
            if (shearDialog == null) {
                shearDialog = new ShearDialog(getActivity());
            }
            shearDialog.setPath(path);
            shearDialog.show();
        } else if (v == cha) {
            //插
            MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
            // Adds one silence-insertion point at the current repeat's start. It refuses to run
            // while cut or delete marking is in progress and needs an active repeat to take the
            // point from.
            if (musicBean == null) {
                Toast.makeText(getContext(), "未发现可编辑的音频", Toast.LENGTH_SHORT).show();
            } else {
                // Playback is paused before the mode check, so a refused click still pauses.
                MusicUtil.pausePlay(getContext(), musicBean);
                if (controlType != -1 && controlType != 0) {
                    Toast.makeText(getContext(), "其他操作未完成", Toast.LENGTH_SHORT).show();
                    return;
                }

                boolean isRepeat = MusicPlayService.getIsRepeat();
                if (isRepeat) {
                    int startTime = MusicPlayService.getRepeatStartTime();
                    // Here endTime is the length of the whole track, used both for snapping and as
                    // the overlay's scale.
                    int endTime = MusicPlayService.getMediaPlayer().getDuration();

                    // Points are snapped: a start between 1 and 299 ms moves to 0, and a start
                    // within 1500 ms of the end moves to the end. For example, with a 60000 ms
                    // track, 200 becomes 0 and 58800 becomes 60000 because 60000 − 58800 = 1200 <
                    // 1500. A start of exactly 0 is left unchanged.
                    if (startTime > 0 && startTime < 300){
                        startTime = 0;
                    }else if (endTime - startTime < 1500){
                        startTime = endTime;
                    }

                    //判重
                    for (CutUtil chaUtil : chaUtils) {
                        // Matching uses the snapped time. A click on an existing point while no
                        // mode is active only enters insert mode, and a second click in that mode
                        // raises its silence count.
                        if (chaUtil.getChaTime() == startTime) {
                            //重复点,增加静音数量,添加到控制器中
                            if (controlType == -1) {
                                // Entering the mode leaves the count unchanged and only announces
                                // the point as marked.
                                controlType = 0;
                                Toast.makeText(getContext(), "该区域已标记", Toast.LENGTH_SHORT).show();
                            } else {
                                // Raises the silence count by one and saves the list. For example,
                                // time 0 becomes 1, the toast shows 2, and the batch insert then
                                // adds two silent clips at this point.
                                int timeX = chaUtil.getTime();
                                timeX++;
                                chaUtil.setTime(timeX);
                                Utils.setCutUtils(getContext(), chaUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
                                Toast.makeText(getContext(), "静音时间增至" + (timeX + 1) + "秒", Toast.LENGTH_SHORT).show();
                            }

                            // Redraws and rebroadcasts in both cases before returning, so the
                            // overlay and SoundShapFragment show the mode just entered.
                            seekBarView.initChaDraw(chaUtils, endTime);
                            getContext().sendBroadcast(new Intent().putExtra("controlType",controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));

                            return;
                        } else {
                            continue;
                        }
                    }

                    //说明没有重复点
                    controlType = 0;
                    // Enters insert mode, appends the new point and saves the list under the
                    // current track id before redrawing.
                    CutUtil chaUtil = new CutUtil();
                    chaUtil.setChaTime(startTime);
                    chaUtils.add(chaUtil);
                    Utils.setCutUtils(getContext(), chaUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
                    seekBarView.initChaDraw(chaUtils, endTime);
                    getContext().sendBroadcast(new Intent().putExtra("controlType",controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                    Toast.makeText(getContext(), "标记成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "未发现插入区域", Toast.LENGTH_SHORT).show();
                }
            }


        } else if (v == recall) {
            // A short recall removes the most recently stored mark of the active mode and saves
            // the list. If the list is already empty, the mode returns to -1 so another editor can
            // start. The duration is read first for the insert and cut overlays.
            int endTime = MusicPlayService.getMediaPlayer().getDuration();
            if (controlType == -1) {
                Toast.makeText(getContext(), "未进入插、截、删操作无法撤回", Toast.LENGTH_SHORT).show();
            } else {
                if (controlType == 0) {
                    // The last index is the newest entry in click order, unless a batch cut or
                    // delete has sorted that list in place.
                    int i = chaUtils.size() - 1;
                    if (i < 0) {
                        controlType = -1;
                        Toast.makeText(getContext(), "已经全部撤回了", Toast.LENGTH_SHORT).show();
                    } else {
                        chaUtils.remove(i);
                        Utils.setCutUtils(getContext(), chaUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
                        seekBarView.initChaDraw(chaUtils, endTime);
                        getContext().sendBroadcast(new Intent().putExtra("controlType",controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                        Toast.makeText(getContext(), "撤回成功", Toast.LENGTH_SHORT).show();
                    }
                } else if (controlType == 1) {
                    int i = cutUtils.size() - 1;
                    if (i < 0) {
                        controlType = -1;
                        Toast.makeText(getContext(), "已经全部撤回了", Toast.LENGTH_SHORT).show();
                    } else {
                        cutUtils.remove(i);
                        Utils.setCutUtils(getContext(), cutUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
                        getContext().sendBroadcast(new Intent().putExtra("controlType",controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                        seekBarView.initChaDraw(cutUtils, endTime);
                        Toast.makeText(getContext(), "撤回成功", Toast.LENGTH_SHORT).show();
                    }
                } else if (controlType == 2) {
                    int i = deleteAudioUtils.size() - 1;
                    if (i < 0) {
                        controlType = -1;
                        Toast.makeText(getContext(), "已经全部撤回了", Toast.LENGTH_SHORT).show();
                    } else {
                        deleteAudioUtils.remove(i);
                        Utils.setDeleteAudioUtils(getContext(), deleteAudioUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
                        getContext().sendBroadcast(new Intent().putExtra("controlType",controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                        seekBarView.initDeleteDraw(deleteAudioUtils, MusicPlayService.getMediaPlayer().getDuration());
                        Toast.makeText(getContext(), "撤回成功", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        } else if (v == delete) {
            // Adds one deletion range from the current repeat's start and end. It refuses to run
            // while another editor is active, and the mode is set to 2 before the repeat check, so
            // even a click with no repeat enters delete mode.
            MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
            if (musicBean == null) {
                Toast.makeText(getContext(), "未发现可编辑的音频", Toast.LENGTH_SHORT).show();
            } else {
                MusicUtil.pausePlay(getContext(), musicBean);
                if (controlType != -1 && controlType != 2) {
                    Toast.makeText(getContext(), "其他操作未完成", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    controlType = 2;
                }
                boolean isRepeat = MusicPlayService.getIsRepeat();
                if (isRepeat) {
                    int startTime = MusicPlayService.getRepeatStartTime();
                    int endTime = MusicPlayService.getRepeatEndTime();

                    // The end is clamped to the track length. A range reaching the end then
                    // matches the batch delete's check that skips an empty tail.
                    if (endTime > MusicPlayService.getMediaPlayer().getDuration()) {
                        endTime = MusicPlayService.getMediaPlayer().getDuration();
                    }
                    // Starts under 300 ms snap to 0, so the batch delete leaves no tiny leading
                    // piece.
                    if (startTime < 300) {
                        startTime = 0;
                    }
                    //判重
                    for (DeleteAudioUtil deleteAudioUtil : deleteAudioUtils) {
                        //起点或终点落在已有区域内,或包含已有区域,即视为删除区域重合
                        if ((startTime >= deleteAudioUtil.getStartTime() && startTime <= deleteAudioUtil.getEndTime()) ||
                                (endTime >= deleteAudioUtil.getStartTime() && endTime <= deleteAudioUtil.getEndTime()) ||
                                (startTime <= deleteAudioUtil.getStartTime() && endTime >= deleteAudioUtil.getEndTime())
                                ) {
                            // Overlap is tested with inclusive bounds. For example, against an
                            // existing range from 10000 to 20000, new ranges from 15000 to 25000,
                            // from 5000 to 25000, or starting at exactly 20000 are all rejected.
                            getContext().sendBroadcast(new Intent().putExtra("controlType",controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                            seekBarView.initDeleteDraw(deleteAudioUtils, MusicPlayService.getMediaPlayer().getDuration());
                            Toast.makeText(getContext(), "删除区域重复", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            continue;
                        }
                    }

                    //说明没有重复点
                    DeleteAudioUtil deleteAudioUtil = new DeleteAudioUtil();
                    // The range is appended in click order and saved under the current track id
                    // with mode 2.
                    deleteAudioUtil.setEndTime(endTime);
                    deleteAudioUtil.setStartTime(startTime);
                    deleteAudioUtils.add(deleteAudioUtil);
                    Utils.setDeleteAudioUtils(getContext(), deleteAudioUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
                    getContext().sendBroadcast(new Intent().putExtra("controlType",controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));

                    seekBarView.initDeleteDraw(deleteAudioUtils, MusicPlayService.getMediaPlayer().getDuration());
                    Toast.makeText(getContext(), "添加删除区域成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "未发现删除区域", Toast.LENGTH_SHORT).show();
                }
            }


        } else if (v == cut) {
            //截取
            MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
            // Adds one cut point at the current repeat's start, with no snapping. It refuses to
            // run while another editor is active, and the mode is set to 1 before the repeat
            // check.
            if (musicBean == null) {
                Toast.makeText(getContext(), "未发现可编辑的音频", Toast.LENGTH_SHORT).show();
            } else {
                MusicUtil.pausePlay(getContext(), musicBean);
                if (controlType != -1 && controlType != 1) {
                    Toast.makeText(getContext(), "其他操作未完成", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    controlType = 1;
                }
                boolean isRepeat = MusicPlayService.getIsRepeat();
                if (isRepeat) {
                    int startTime = MusicPlayService.getRepeatStartTime();
                    int endTime = MusicPlayService.getMediaPlayer().getDuration();

                    //判重
                    for (CutUtil cutUtil : cutUtils) {
                        // Only an exactly equal time counts as a duplicate, so points a few
                        // milliseconds apart are both kept.
                        if (cutUtil.getChaTime() == startTime) {
                            getContext().sendBroadcast(new Intent().putExtra("controlType",controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                            seekBarView.initChaDraw(cutUtils, endTime);
                            Toast.makeText(getContext(), "截断标记点重复", Toast.LENGTH_SHORT).show();

                            return;
                        } else {
                            continue;
                        }
                    }

                    //说明没有重复点
                    CutUtil cutUtil = new CutUtil();
                    // Stored in the chaTime field, so the batch cut reads cut points and insert
                    // points in the same way.
                    cutUtil.setChaTime(startTime);
                    cutUtils.add(cutUtil);
                    Utils.setCutUtils(getContext(), cutUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
                    getContext().sendBroadcast(new Intent().putExtra("controlType",controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));

                    seekBarView.initChaDraw(cutUtils, endTime);
                    Toast.makeText(getContext(), "标记成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "未发现截断区域", Toast.LENGTH_SHORT).show();
                }
            }


        }
    }

    /**
     * Passes the repeat type 0 to 3 straight to MusicUtil; the view side is handled separately by
     * setRepeatAnimator.
     */
    private void startORstopRepeat(int type) {
        MusicUtil.startUserRepeat(getContext(), type);
    }

    /**
     * The wave is redrawn each time the fragment returns to the foreground, using the service's
     * current track and duration, and only when both exist.
     */
    @Override
    public void onResume() {
        MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
        MediaPlayer mediaPlayer = MusicPlayService.getMediaPlayer();
        if (mediaPlayer != null && musicBean != null) {
            seekBarView.initDraw(musicBean, mediaPlayer.getDuration(),-1);
        }
        super.onResume();
    }

    /**
     * Pauses playback, shows the non-cancelable loading dialog and runs the batch operation for
     * the pressed button on a new thread. Results and the dismissal come back through
     * dialogHandler, because the thread cannot touch views.
     */
    @Override
    public boolean onLongClick(final View v) {
        MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
        if (musicBean == null) {
            Toast.makeText(getContext(), "未发现可编辑的音频", Toast.LENGTH_SHORT).show();
        } else {
            MusicUtil.pausePlay(getContext(), musicBean);
            dialog.show();
            // The batch insert cuts the source at each sorted point, places time + 1 silent clips
            // after each cut, and merges the pieces into one file in the insert folder. It also
            // writes an adjusted lyric file when lyrics exist.
            if (v == cha) {

                //判断插入音频时间----------------------------------
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (chaUtils.size() == 0) {

                                    dialogHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            Toast.makeText(getContext(), "未发现插入空白音频区域", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // The silent clip is copied from the raw resource into the
                                    // user directory on first use and is then reused as a merge
                                    // input.
                                    String silentPath = MusicUtil.getUserDir() + "silent/silent.mp3";
                                    if (!new File(silentPath).exists()) {
                                        Utils.copyFilesFromRaw(getContext(), R.raw.silent, "silent.mp3", MusicUtil.getUserDir() + "silent");
                                    }

                                    // A sorted copy is used, so chaUtils keeps its click order and
                                    // a later short recall still removes the newest point.
                                    List<CutUtil> copyChaUtils = new ArrayList<CutUtil>(chaUtils);
                                    Comparator comparator = new CutUtilSortComparator();
                                    Collections.sort(copyChaUtils, comparator);
                                    MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
                                    String musicPath = "";
                                    if (musicBean.downloadEntity == null) {
                                        musicPath = musicBean.getFileurl();
                                    } else {
                                        musicPath = musicBean.downloadEntity.getFileurl();
                                    }
                                    // The lyric path is built from title, type-5 name and id. A
                                    // sibling with the extra .tmp suffix switches the parser to
                                    // the edited variant.
                                    String type_name = LrcParser.getLrcTypeName(5);
                                    // The .tmp sibling tells the parser to use the edited lyric
                                    // variant.
                                    String filePath = MusicUtil.getUserDir() + "lrc/" + musicBean.getTitle() + type_name + musicBean.getId() + ".lrc";
                                    String tmpLrcPath = filePath + ".tmp";
                                    boolean hasChangeLrc = new File(tmpLrcPath).exists();
                                    LrcBean lrcBean = LrcParser.parserLrcFromFile(filePath, hasChangeLrc, "PlayControlFragment");
                                    //判断是否有歌词文件----------------------------------
                                    boolean haveLrcBean = true;
                                    // No lyric lines means only the audio is rebuilt, and no
                                    // adjusted lyric file is written.
                                    if (lrcBean.items.size() == 0) {
                                        haveLrcBean = false;
                                    }

                                    List<String> tempPaths = new ArrayList<String>();
                                    String catalog = "temp";
                                    String chaFileName = "_cha";
                                    try {
                                        // N points give N + 1 pieces. For example, with a 60000 ms
                                        // track and points at 10000 (time 0) and 30000 (time 1),
                                        // the merge list becomes the clip from 0 to 10000, one
                                        // silent clip, the clip from 10000 to 30000, two silent
                                        // clips, and the clip from 30000 to 60000.
                                        for (int i = 0; i < copyChaUtils.size() + 1; i++) {

                                            String outputPath = MusicUtil.getUserDir() + catalog + "/" + musicBean.getTitle() + chaFileName + "(" + (i + 1) + ").mp3";

                                            if (i == 0) {
                                                // A point at 0 needs no leading clip, so silence
                                                // alone opens the file.
                                                if (copyChaUtils.get(i).getChaTime() == 0) {
                                                    for (int j = 0; j < copyChaUtils.get(i).getTime() + 1; j++) {
                                                        tempPaths.add(silentPath);

                                                    }
                                                } else {
                                                    // If the clip fails, neither the piece nor the
                                                    // silence after it is added, so that point loses its
                                                    // gap in the output.
                                                    if (CaoZuoMp3Utils.clip(musicPath, outputPath, 0, copyChaUtils.get(i).getChaTime())) {
                                                        tempPaths.add(outputPath);
                                                        for (int j = 0; j < copyChaUtils.get(i).getTime() + 1; j++) {
                                                            tempPaths.add(silentPath);

                                                        }
                                                    }
                                                }


                                            } else if (i == copyChaUtils.size()) {
                                                // A last point at the track's end leaves no tail,
                                                // which the snapping in the short click allows.
                                                if (copyChaUtils.get(i - 1).getChaTime() != MusicPlayService.getMediaPlayer().getDuration()) {
                                                    if (CaoZuoMp3Utils.clip(musicPath, outputPath, copyChaUtils.get(i - 1).getChaTime(), MusicPlayService.getMediaPlayer().getDuration())) {
                                                        tempPaths.add(outputPath);
                                                    }
                                                }

                                            } else {
                                                if (CaoZuoMp3Utils.clip(musicPath, outputPath, copyChaUtils.get(i - 1).getChaTime(), copyChaUtils.get(i).getChaTime())) {
                                                    tempPaths.add(outputPath);
                                                    //添加静音片段
                                                    for (int j = 0; j < copyChaUtils.get(i).getTime() + 1; j++) {
                                                        tempPaths.add(silentPath);
                                                    }
                                                }
                                            }
                                        }

                                        String name1 = musicBean.getTitle() + "" + chaFileName;
                                        String outPath = MusicUtil.getUserDir() + "插入/" + name1 + ".mp3";
                                        // The pieces are merged in list order into one file named
                                        // after the title.
                                        CaoZuoMp3Utils.heBingMP3(tempPaths, outPath, true);

                                        if (haveLrcBean) {

                                            // The lyric adjustment gets the original chaUtils in
                                            // click order, not the sorted copy used for the audio.
                                            String content = LrcParser.chaLrcBeanToString(lrcBean, chaUtils);
                                            // Hashing the output path makes the lyric file name
                                            // unique to this output file.
                                            FileUtils.writerFile(MusicUtil.getUserDir() + "lrc/", name1 + "_temp" + nameGenerator.generate(outPath) + ".lrc", false, content);

                                        }
                                        // Lets the media scanner index the new file so it appears
                                        // in media queries.
                                        sendChangeBroadcast(outPath);
                                        WaveUtil.deleteWave(musicBean, chaFileName, outPath);

                                        getContext().sendBroadcast(new Intent().setAction("refash"));
                                        // Set from the worker thread, which ends insert mode so
                                        // the other editors may start.
                                        controlType = -1;
                                        dialogHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                                Toast.makeText(getContext(), "批量插入成功,可到本地列表插入目录中查看", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } catch (IOException e) {
                                        dialogHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                                Toast.makeText(getContext(), "批量插入出错:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                }

                            }
                        }
                ).start();
            } else if (v == delete) {
                // The batch delete keeps the audio between sorted ranges and merges it into one
                // file in the delete folder, with an adjusted lyric file when lyrics exist.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (deleteAudioUtils.size() == 0) {
                            dialogHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Toast.makeText(getContext(), "未发现删除音频区域", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            //排序
                            Comparator comparator = new DeleteAudioUtilSortComparator();
                            // Sorted in place, so after a batch the short recall removes the range
                            // with the latest start rather than the newest click.
                            Collections.sort(deleteAudioUtils, comparator);
                            //删除
                            List<String> tempPaths = new ArrayList<String>();
                            MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
                            String musicPath = "";
                            if (musicBean.downloadEntity == null) {
                                musicPath = musicBean.getFileurl();
                            } else {
                                musicPath = musicBean.downloadEntity.getFileurl();
                            }
                            String type_name = LrcParser.getLrcTypeName(5);
                            String filePath = MusicUtil.getUserDir() + "lrc/" + musicBean.getTitle() + type_name + musicBean.getId() + ".lrc";
                            String tmpLrcPath = filePath + ".tmp";
                            boolean hasChangeLrc = new File(tmpLrcPath).exists();
                            LrcBean lrcBean = LrcParser.parserLrcFromFile(filePath, hasChangeLrc, "PlayControlFragment");
                            //歌词文件存在----------------------------------
                            boolean haveLrcBean = true;
                            if (lrcBean.items.size() == 0) {
                                haveLrcBean = false;
                            }
                            String catalog = "temp";
                            String deleteFileName = "_delete";
                            try {
                                for (int i = 0; i < deleteAudioUtils.size() + 1; i++) {
                                    String outputPath = MusicUtil.getUserDir() + catalog + "/" + musicBean.getTitle() + deleteFileName + "(" + (i + 1) + ").mp3";

                                    // Each pass clips the gap before range i, and the last pass
                                    // clips the tail after the final range. For example, with a
                                    // 60000 ms track and ranges from 0 to 5000 and from 20000 to
                                    // 30000, the first pass is skipped because the start is 0, the
                                    // second clips 5000 to 20000, and the third clips 30000 to
                                    // 60000.
                                    if (i == 0) {
                                        if (deleteAudioUtils.get(i).getStartTime() != 0) {
                                            if (CaoZuoMp3Utils.clip(musicPath, outputPath, 0, deleteAudioUtils.get(i).getStartTime())) {
                                                tempPaths.add(outputPath);
                                            }
                                        }

                                    } else if (i == deleteAudioUtils.size() - 1) {
                                        // Reached for the last range when there are two or more.
                                        // It clips the same gap as the general branch below.
                                        if (CaoZuoMp3Utils.clip(musicPath, outputPath, deleteAudioUtils.get(i - 1).getEndTime(), deleteAudioUtils.get(i).getStartTime())) {
                                            tempPaths.add(outputPath);
                                        }

                                    } else if (i == deleteAudioUtils.size()) {
                                        // No tail is clipped when the last range ends at the
                                        // track's end, which the clamp in the short click makes
                                        // possible.
                                        if (deleteAudioUtils.get(i - 1).getEndTime() != MusicPlayService.getMediaPlayer().getDuration()) {
                                            if (CaoZuoMp3Utils.clip(musicPath, outputPath, deleteAudioUtils.get(i - 1).getEndTime(),
                                                    MusicPlayService.getMediaPlayer().getDuration())) {
                                                tempPaths.add(outputPath);
                                            }

                                        }

                                    } else {
                                        if (CaoZuoMp3Utils.clip(musicPath, outputPath, deleteAudioUtils.get(i - 1).getEndTime(), deleteAudioUtils.get(i).getStartTime())
                                                ) {
                                            tempPaths.add(outputPath);
                                        }
                                    }
                                }

                                String name1 = musicBean.getTitle() + "" + deleteFileName;
                                String outPath = MusicUtil.getUserDir() + "删除/" + name1 + ".mp3";
                                // Failed clips were left out of tempPaths, so the merge joins only
                                // the pieces that were produced.
                                CaoZuoMp3Utils.heBingMP3(tempPaths, outPath, true);

                                if (haveLrcBean) {
                                    // The lyric adjustment gets the list after sorting, matching
                                    // the order used for the audio.
                                    String content = LrcParser.deleteLrcBeanToString(lrcBean, deleteAudioUtils);
                                    FileUtils.writerFile(MusicUtil.getUserDir() + "lrc/", name1 + "_temp" + nameGenerator.generate(outPath) + ".lrc", false, content);

                                }
                                sendChangeBroadcast(outPath);
                                WaveUtil.deleteWave(musicBean, deleteFileName, outPath);

                                getContext().sendBroadcast(new Intent().setAction("refash"));
                                // Ends delete mode from the worker thread before the result is
                                // posted.
                                controlType = -1;

                                // The toast says whether the lyric was rebuilt. Both branches
                                // dismiss the dialog.
                                if (haveLrcBean) {
                                    dialogHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            Toast.makeText(getContext(), "批量删除和重做LRC成功,可到本地列表删除目录中查看", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    dialogHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            Toast.makeText(getContext(), "批量删除成功(未发现临时歌词),可到本地列表删除目录中查看", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (IOException e) {
                                dialogHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Toast.makeText(getContext(), "批量删除失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                }).start();
            } else if (v == cut) {

                // The batch cut splits the source into separate files in the cut folder. With
                // marks it splits at each point; with none it splits at every lyric line. No merge
                // follows, and each piece is scanned and gets its own lyric file.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
                        //判断是否有歌词文件----------------------------------
                        String type_name = LrcParser.getLrcTypeName(5);
                        String filePath = MusicUtil.getUserDir() + "lrc/" + musicBean.getTitle() + type_name + musicBean.getId() + ".lrc";
                        String tmpLrcPath = filePath + ".tmp";
                        boolean hasChangeLrc = new File(tmpLrcPath).exists();
                        LrcBean lrcBean = LrcParser.parserLrcFromFile(filePath, hasChangeLrc, "PlayControlFragment");

                        //歌词文件存在----------------------------------
                        boolean haveLrcBean = true;
                        if (lrcBean.items.size() == 0) {
                            haveLrcBean = false;
                        }

                        String musicPath = "";
                        if (musicBean.downloadEntity == null) {
                            musicPath = musicBean.getFileurl();
                        } else {
                            musicPath = musicBean.downloadEntity.getFileurl();
                        }


                        String catalog = "截断";

                        if (cutUtils != null && cutUtils.size() > 0) {
                            int p = 0;
                            try {
                                // Splits at every cut point into cutUtils.size()+1 files named
                                // <title>(p+1). p advances only after a successful leading or
                                // middle clip, so a skipped or failed piece does not use up a
                                // number. The cut points are sorted in place first, so a later
                                // short-click recall removes the last point by time.
                                Comparator comparator = new CutUtilSortComparator();
                                Collections.sort(cutUtils, comparator);
                                for (int i = 0; i < cutUtils.size() + 1; i++) {

                                    // Built before the branch so the leading, middle and tail
                                    // pieces share one numbering sequence.
                                    String name = musicBean.getTitle() + "(" + (p + 1) + ")";
                                    String outPutPath = MusicUtil.getUserDir() + catalog + "/" + name + ".mp3";
                                    if (i == 0) {
                                        // A point at 0 would give an empty first piece, so it is
                                        // skipped and numbering starts with the next piece.
                                        if (cutUtils.get(i).getChaTime() != 0) {
                                            if (CaoZuoMp3Utils.clip(musicPath, outPutPath, 0, cutUtils.get(i).getChaTime())) {

                                                sendChangeBroadcast(outPutPath);
                                                WaveUtil.deleteWave(musicBean, "(" + (p + 1) + ")", outPutPath);


                                                if (haveLrcBean) {
                                                    String content = LrcParser.editLrcBeanToString(lrcBean, 0, cutUtils.get(i).getChaTime());
                                                    FileUtils.writerFile(MusicUtil.getUserDir() + "lrc/", name + "_temp" + nameGenerator.generate(outPutPath) + ".lrc", false, content);

                                                }
                                                p++;
                                            } else {
                                                dialogHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(getContext(), "截断出错", Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                            }
                                        }


                                    } else if (i == cutUtils.size()) {

                                        // The tail runs from the last point to the player's
                                        // duration and is the final file, so p is not advanced
                                        // after it.
                                        if (CaoZuoMp3Utils.clip(musicPath, outPutPath, cutUtils.get(i - 1).getChaTime(), MusicPlayService.getMediaPlayer().getDuration())) {

                                            sendChangeBroadcast(outPutPath);
                                            WaveUtil.deleteWave(musicBean, "(" + (p + 1) + ")", outPutPath);


                                            String content = LrcParser.editLrcBeanToString(lrcBean, cutUtils.get(i - 1).getChaTime(), MusicPlayService.getMediaPlayer().getDuration());
                                            FileUtils.writerFile(MusicUtil.getUserDir() + "lrc/", name + "_temp" + nameGenerator.generate(outPutPath) + ".lrc", false, content);
                                        } else {
                                            dialogHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getContext(), "截断出错", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }

                                    } else {
                                        if (CaoZuoMp3Utils.clip(musicPath, outPutPath, cutUtils.get(i - 1).getChaTime(), cutUtils.get(i).getChaTime())) {

                                            sendChangeBroadcast(outPutPath);
                                            WaveUtil.deleteWave(musicBean, "(" + (p + 1) + ")", outPutPath);

                                            String content = LrcParser.editLrcBeanToString(lrcBean, cutUtils.get(i - 1).getChaTime(), cutUtils.get(i).getChaTime());
                                            FileUtils.writerFile(MusicUtil.getUserDir() + "lrc/", name + "_temp" + nameGenerator.generate(outPutPath) + ".lrc", false, content);

                                            p++;
                                        } else {
                                            dialogHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getContext(), "截断出错", Toast.LENGTH_LONG).show();
                                                }
                                            });

                                        }

                                    }

                                }

                                // The results are reported after every piece has been tried, so an
                                // earlier clip error shows a separate toast but does not stop
                                // later pieces.
                                if (haveLrcBean) {
                                    dialogHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            Toast.makeText(getContext(), "截断和重做LRC成功,可到本地列表截断目录中查看", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                } else {
                                    dialogHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getContext(), "截断成功(未发现临时歌词),可在本地列表截断目录查看", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                            getContext().sendBroadcast(new Intent().setAction("refash"));
                                            controlType = -1;
                                        }
                                    });

                                }
                            } catch (IOException e) {
                                dialogHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Toast.makeText(getContext(), "截断出错", Toast.LENGTH_LONG).show();
                                    }
                                });

                            }
                        } else {
                            // Each lyric line becomes a file named _1, _2 and so on, running from
                            // its time to the next line's time, with the last line ending at the
                            // track's duration. For example, lines at 0, 4000 and 9000 in a 12000
                            // ms track give pieces from 0 to 4000, 4000 to 9000 and 9000 to 12000.
                            if (lrcBean != null) {
                                for (int i = 0; i < lrcBean.items.size(); i++) {
                                    LrcTimeItem lrcTimeItem = lrcBean.items.get(i);
                                    String name = musicBean.getTitle() + "_" + (i + 1);
                                    String outPutPath = MusicUtil.getUserDir() + catalog + "/" + name + ".mp3";
                                    int startTime = lrcTimeItem.time;
                                    int endTime;
                                    if (i == lrcBean.items.size() - 1) {
                                        endTime = MusicPlayService.getMediaPlayer().getDuration();
                                    } else {
                                        endTime = lrcBean.items.get(i + 1).time;
                                    }
                                    try {
                                        // The clip result is ignored. An IOException posts a
                                        // dismissal and an error toast, and the loop continues
                                        // with the next line.
                                        CaoZuoMp3Utils.clip(musicPath, outPutPath, startTime, endTime);
                                    } catch (IOException e) {
                                        dialogHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                                Toast.makeText(getContext(), "截断出错", Toast.LENGTH_LONG).show();
                                            }
                                        });

                                    }
                                }
                                // Posted after the loop, so the success toast appears even if an
                                // earlier line failed.
                                dialogHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Toast.makeText(getContext(), "按歌词截断音频完成,可到本地列表截断目录中查看", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } else {

                                dialogHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Toast.makeText(getContext(), "未发现歌词文件", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                }).start();
            } else if (v == recall) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A long recall clears the whole list of the active mode, saves it and
                        // notifies SoundShapFragment, then resets the mode and redraws on the main
                        // thread. The duration is read at the start for the overlays.
                        int endTime = MusicPlayService.getMediaPlayer().getDuration();
                        if (controlType == -1) {
                            dialogHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Toast.makeText(getContext(), "未进入插、截、删操作无法撤回", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            // The broadcast carries the mode being cleared, and controlType
                            // returns to -1 only later in the posted runnable.
                            if (controlType == 0) {
                                chaUtils.clear();
                                Utils.setCutUtils(getContext(), chaUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
                                getContext().sendBroadcast(new Intent().putExtra("controlType", controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                                dialogHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        controlType = -1;
                                        seekBarView.initChaDraw(chaUtils, endTime);
                                        dialog.dismiss();
                                        Toast.makeText(getContext(), "已全部撤回", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } else if (controlType == 1) {
                                cutUtils.clear();
                                Utils.setCutUtils(getContext(), cutUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
                                getContext().sendBroadcast(new Intent().putExtra("controlType", controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                                dialogHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        controlType = -1;
                                        seekBarView.initChaDraw(cutUtils, endTime);
                                        dialog.dismiss();
                                        Toast.makeText(getContext(), "已全部撤回", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } else if (controlType == 2) {
                                deleteAudioUtils.clear();
                                Utils.setDeleteAudioUtils(getContext(), deleteAudioUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
                                getContext().sendBroadcast(new Intent().putExtra("controlType", controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                                dialogHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        controlType = -1;
                                        seekBarView.initDeleteDraw(deleteAudioUtils, MusicPlayService.getMediaPlayer().getDuration());
                                        dialog.dismiss();
                                        Toast.makeText(getContext(), "已全部撤回", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }

                        }
                    }
                }).start();
            }


        }


        return true;
    }

    /**
     * Built in onViewCreated as non-cancelable, with outside touches ignored, so it stays until a
     * worker thread posts dismiss().
     */
    private LoadingDialog dialog;
    Handler handler = new Handler();
    /**
     * Created when the fragment is built, so runnables posted from the batch threads run on that
     * thread's looper, where views and toasts may be used.
     */
    Handler dialogHandler = new Handler();

    private void initLoadingDialog() {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(getActivity())
                .setMessage("音频编辑中...")
                .setCancelable(false)
                .setCancelOutside(false);
        // The same dialog instance is shown for every long-click operation.
        dialog = builder.create();

    }

    ;

    /**
     * ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI asks the media scanner to index that one
     * file.
     */
    private void sendChangeBroadcast(String outPutPath) {
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(outPutPath));
        scannerIntent.setData(uri);
        getContext().sendBroadcast(scannerIntent);
    }
}
