/*
 * Shows the current track's audio waveform with a repeat (A-B loop) controller and keeps both in
 * step with the playback service. On view creation and on track or download broadcasts, it sets
 * mFilename and calls loadFromFile. That call reads or generates the wave data on a background
 * thread. The result goes through readWaveFileComplete into mSoundFile, and a Handler message then
 * draws it on the main thread. onUpdata first asks a remote service for ready-made wave data and
 * falls back to local generation. Broadcasts from the player keep progress, repeat range and
 * control type in sync on both views.
 */
package com.jalriren.cet6.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.MainActivity;
import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.gson.WaveGson;
import com.jalriren.cet6.lrc.LrcPlayManager;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.PcmWaveFileHelper;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.CustomView;
import com.jalriren.cet6.views.RepeatControllView;
import com.jalriren.cet6.views.listener.RepeatAreaChangedListener;
import com.jalriren.cet6.views.listener.WaveMoveListener;
import com.jalriren.cet6.wavefile.IPcmWaveFileReader;
import com.jalriren.cet6.wavefile.IPcmWaveFileWriter;
import com.jalriren.cet6.wavefile.PcmWaveFileInfo;
import com.jalriren.cet6.wavefile.PcmWaveFileWriter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

public class SoundShapFragment extends Fragment implements WaveMoveListener,
        MainActivity.OnUpdataRepeatView {
    /**
     * Used as the log tag for lifecycle and loading messages; other logs use their own literal
     * tags.
     */
    private final String TAG = "SoundShapFragment";
    private ImageView empty_bo;
    private CustomView customView;
    private FrameLayout soundBg;
    private RepeatControllView repeatControllView;
    private ProgressDialog mProgressDialog;
    float mDensity;
    /**
     * Last wave data delivered by readWaveFileComplete; read by handler message 0 and reused by
     * loadFromFile when the same file is asked for again.
     */
    protected PcmWaveFileInfo mSoundFile;
    /**
     * Set in onViewCreated, so getInstance returns null until the first view of this fragment
     * exists.
     */
    public static SoundShapFragment soundShapFragment;
    /**
     * Broadcast action that carries a "controlType" int extra, which is forwarded to customView.
     */
    public static String CONTROL_TYPE_CHANGE = "com.jalriren.cet6.fragments.SoundShapFragment.CONTROL_TYPE_CHANGE";
    private ArrayList<MusicBean> musicBeans;
    private boolean isFirst = true;
    /**
     * Path whose wave data was last requested in loadFromFile; compared against mFilename to
     * decide whether mSoundFile can be redrawn without reading again.
     */
    private String filePath;


    /**
     * Audio file path whose waveform should be shown; written on the main thread and read by the
     * loader thread.
     */
    private String mFilename;

    public static SoundShapFragment getInstance() {
        return soundShapFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;

        initProgressDialog();

        View view = inflater.inflate(R.layout.sound_shap_fragment_layout, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Published here rather than in onCreateView, so static callers reach the fragment only
        // once its views are bound.
        soundShapFragment = this;
        initView(view);

        // Registered after initView because the receiver writes straight into customView and
        // repeatControllView.
        registerMyReceiver();

        musicBeans = Utils.getPlayMusicBeans(getContext());
        if (musicBeans == null) isFirst = false;

        MusicBean musicBean = MusicPlayService.getCurrentMusic(getActivity());
        // Only a downloaded track (one with a downloadEntity) gets a waveform at startup; other
        // tracks wait for an UPDATE_ACTION broadcast.
        if (musicBean != null && musicBean.downloadEntity != null) {
            mFilename = musicBean.downloadEntity.getFileurl();
            Log.d("CustomViewSuccess", "fileName=" + mFilename);
            loadFromFile(musicBean.getId());
        }
        Log.d(TAG,  "musicBean");

        // If there is no current track or its duration is null, the exception is caught, and the
        // controller keeps its default progress.
        try{
            int currentTime = MusicUtil.getLastPlayProgress(getActivity());
            int durationTime = MusicPlayService.getCurrentMusic(getActivity()).getDuration();

            repeatControllView.setProgress(currentTime, durationTime, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMyReceiver();
    }

    private void initView(View view) {
        soundBg = (FrameLayout) view.findViewById(R.id.sound_shap_fragment_bg);
        customView = (CustomView) view.findViewById(R.id.custom);
        customView.setWaveMoveListener(this);
        // Both the wave view and the repeat controller are handed to LrcPlayManager, so that
        // lyric-driven repeat lines reach both.
        LrcPlayManager.getInstance().setRepeatLine2(customView);
        empty_bo = (ImageView) view.findViewById(R.id.empty_bo);
        repeatControllView = (RepeatControllView) view.findViewById(R.id.repeat_view);
        // Dragging the repeat area starts a loop on the current track with the range truncated to
        // ints, or leaves the loop; with no current track, turning repeat on does nothing.
        repeatControllView.setRepeatListener(new RepeatAreaChangedListener() {
            @Override
            public void onChanged(boolean isRepeat, float start, float end) {
                if (isRepeat) {
                    MusicBean bean = MusicPlayService.getCurrentMusic(getActivity());
                    if(bean != null) {
                        MusicUtil.startRepeat(getActivity(), bean, (int) start, (int) end);
                    }
                } else {
                    MusicUtil.exitRepeat(getActivity());
                }
            }
        });
        LrcPlayManager.getInstance().setRepeatLine2(repeatControllView);

        // set Repeat Params
        Object[] tempParams = MusicPlayService.getRepeatParams(getActivity());
        repeatControllView.setRepeat((Boolean) tempParams[0], (Integer) tempParams[1], (Integer) tempParams[2]);
    }

    private void loadFromFile(final String musicId) {
        // Runs on a new thread each call; results come back only as handler messages, never by
        // direct view access.
        new Thread() {
            public void run() {
                try {
                    Log.d(TAG, "fileName2=" + mFilename);

                    // A blank path or a missing file ends the load without any message, so the
                    // empty placeholder stays as it was.
                    if (TextUtils.isEmpty(mFilename)) return;
                    File file = new File(mFilename);

                    if (!file.exists()) return;

                    // Same path as last time and still readable: redraw the cached mSoundFile
                    // instead of reading the file again.
                    if (mFilename.equals(filePath) && PcmWaveFileHelper.canPlay(mFilename, musicId)) {
                        readWaveFileComplete(mSoundFile);
                        return;
                    }
                    filePath = mFilename;

                    // canPlay decides between reading stored wave data and generating it; only the
                    // generating branch opens the progress dialog (message 2).
                    if (PcmWaveFileHelper.canPlay(mFilename, musicId)) {
                        PcmWaveFileHelper.read(mFilename, musicId, new IPcmWaveFileReader.ReaderCallBack() {

                            @Override
                            public void onCompelet(PcmWaveFileInfo waveFormInfo) {
                                readWaveFileComplete(waveFormInfo);
                            }

                            @Override
                            public void onFaild() {
                                // Message 1 is the failure path: it shows the placeholder, closes
                                // the dialog and still notifies the service.
                                handler.sendEmptyMessage(1);
                            }
                        });
                    } else {
                        handler.sendEmptyMessage(2);
                        PcmWaveFileHelper.write(mFilename, musicId, new IPcmWaveFileWriter.WriterProgressListener() {
                            @Override
                            public void onCompelet(PcmWaveFileInfo waveFormInfo) {
                                readWaveFileComplete(waveFormInfo);
                            }

                            @Override
                            public void onFailed() {
                                handler.sendEmptyMessage(1);
                            }

                            @Override
                            public void reportProgress(double progress) {
                                updateProgressDialogProgress(progress);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception during loading is reported like a read failure, so the dialog
                    // is never left open.
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * May be called from a worker or network callback thread; it only stores the result and lets
     * the handler touch the views.
     */
    private void readWaveFileComplete(PcmWaveFileInfo waveFormInfo) {
        mSoundFile = waveFormInfo;
        handler.sendEmptyMessage(0);
        Log.i("PcmWaveFileInfo", "===" + waveFormInfo.getmFrameNumbers());
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.action.MUSIC_CURRENT");
        filter.addAction("com.jalriren.cet6.action.MUSIC_DURATION");
        filter.addAction("com.jalriren.cet6.action.UPDATE_ACTION");
        filter.addAction("com.jalriren.cet6.downsucc");
        filter.addAction("com.jalriren.cet6.action.STOP_REPEAT");
        filter.addAction("com.jalriren.cet6.action.START_REPEAT");
        filter.addAction("com.jalriren.cet6.action.DRAG_PROGRESS");
        filter.addAction("com.jalriren.cet6.action.REPEAT_CHANGE");
        filter.addAction("com.jalriren.cet6.MainActivity.WAVE_GONE_VISIBLE");
        filter.addAction(CONTROL_TYPE_CHANGE);

        getActivity().registerReceiver(myReceiver, filter);
    }

    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    /**
     * Each branch reacts to one action. The try/catch keeps a missing extra or an unbound view
     * from crashing the receiver.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("com.jalriren.cet6.action.UPDATE_ACTION")) {//数据更新
                    MusicBean musicBean = MusicPlayService.getCurrentMusic(getActivity());
                    if (musicBean != null) {
                        if (musicBean.downloadEntity != null) {
                            // A downloaded file is preferred; otherwise the track's own file URL
                            // is turned into an absolute path.
                            mFilename = musicBean.downloadEntity.getFileurl();
                        } else {
                            mFilename = new File(musicBean.getFileurl()).getAbsolutePath();
                        }
                        showEmptyBo();
                        // The old waveform is hidden at once so it never shows against the new
                        // track while the new one loads.
                        customView.setVisibility(View.GONE);//需要重新计算和加载波形图
                        loadFromFile(musicBean.getId());
                    }
                } else if ("com.jalriren.cet6.downsucc".equals(intent.getAction())) {// 下载成功
                    MusicBean musicBean = MusicPlayService.getCurrentMusic(getActivity());
                    // Download broadcasts for any track other than the current one are ignored,
                    // matched by the "mid" extra.
                    if (musicBean == null || !musicBean.getId().equals(intent.getExtras().getString("mid")))
                        return;

                    if (musicBean.downloadEntity != null) {
                        mFilename = musicBean.downloadEntity.getFileurl();
                        loadFromFile(musicBean.getId());
                    }
                } else if (intent.getAction().equals("com.jalriren.cet6.action.MUSIC_CURRENT")) {//进度改变
                    MusicBean musicBean = MusicPlayService.getCurrentMusic(getActivity());
                    if(musicBean != null) {
                        int currentTime = intent.getIntExtra("currentTime", 0);
                        int durationTime = musicBean.getDuration();

                        // The wave view gets the loop end while the controller gets the full
                        // duration, so each can place the cursor on its own scale.
                        boolean isRepeat = (boolean) MusicPlayService.getRepeatParams(context)[0];
                        int repeatEnd = (int) MusicPlayService.getRepeatParams(context)[2];
                        customView.setProgress(currentTime, repeatEnd, isRepeat);
                        repeatControllView.setProgress(currentTime, durationTime, isRepeat);
                    }
                } else if (intent.getAction().equals("com.jalriren.cet6.action.MUSIC_DURATION")) {
                    showEmptyBo();
                    customView.setVisibility(View.GONE);
                    // A new duration means a new track, so the wave scroll offset is reset to 0
                    // and the controller reloads its lyric data.
                    customView.setLeftHide(0);

                    // 对应音频的 duration 信息
                    MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
                    if (musicBean != null) {
                        repeatControllView.initMyLrcBean(musicBean);
                    }
                } else if (intent.getAction().equals("com.jalriren.cet6.action.STOP_REPEAT")) {
                    customView.initRepeatNum();
                    repeatControllView.setRepeat(false, 0, 0);
                } else if (intent.getAction().equals("com.jalriren.cet6.action.START_REPEAT")) {
                    customView.setRepeatStartTime(intent.getIntExtra("startProgress", 0));
                    // Both extras default to 0, so a broadcast missing them gives a zero-length
                    // range starting at 0.
                    repeatControllView.setRepeat(true, intent.getIntExtra("startProgress", 0), intent.getIntExtra("endProgress", 0));
                } else if (intent.getAction().equals("com.jalriren.cet6.action.DRAG_PROGRESS")) {
                    customView.isDragProgess();
                } else if (intent.getAction().equals("com.jalriren.cet6.action.REPEAT_CHANGE")) {
                    int startTime = intent.getIntExtra("repeatStart", 0);
                    int endTime = intent.getIntExtra("repeatEnd", 0);
                    // Same effect as START_REPEAT, but the extras are named repeatStart and
                    // repeatEnd.
                    repeatControllView.setRepeat(true, startTime, endTime);
                    customView.setRepeatStartTime(startTime);
                } else if (intent.getAction().equals("com.jalriren.cet6.MainActivity.WAVE_GONE_VISIBLE")) {
                    // Slides the wave area down by its own height over 3000 ms; fill-after is not
                    // set, so the view snaps back when the animation ends.
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 1f);
                    translateAnimation.setDuration(3000);
                    soundBg.startAnimation(translateAnimation);
                } else if (intent.getAction().equals(CONTROL_TYPE_CHANGE)) {
                    // A missing extra is passed on as -1.
                    int controlType = intent.getIntExtra("controlType", -1);
                    customView.setControlType(controlType);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private void showEmptyBo() {
        empty_bo.setVisibility(View.VISIBLE);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment is detached; getActivity() is then null and
            // the message is dropped.
            if (getActivity() == null) return;
            if (0 == msg.what) {
                mProgressDialog.dismiss();
                MusicBean bean = MusicPlayService.getCurrentMusic(getActivity());
                int duration = 0;
                if (bean != null ) {
                    // A track with no known duration cannot be scaled to the waveform, so the
                    // loaded data is discarded and the placeholder shown.
                    if(bean.getDuration() == null){
                        mSoundFile = null;
                    }else{
                        duration = bean.getDuration();
                    }
                    // Data with fewer than one frame counts as empty, so the placeholder is shown
                    // instead.
                    if (mSoundFile == null || mSoundFile.getmFrameNumbers() < 1) {
                        empty_bo.setVisibility(View.VISIBLE);
                    } else {
                        customView.setCheapSoundFile(duration, mSoundFile);
                        customView.setVisibility(View.VISIBLE);
                        customView.invalidate();
                        empty_bo.setVisibility(View.GONE);
                        mProgressDialog.dismiss();

                        // Tells MusicPlayService through a "CustomViewSuccess" extra that the
                        // waveform step is finished.
                        Intent intent = new Intent(getActivity(), MusicPlayService.class);
                        intent.putExtra("CustomViewSuccess", true);
                        getActivity().startService(intent);
                    }
                }
            } else if (2 == msg.what) {
                mProgressDialog.setProgress(0);
                mProgressDialog.show();

            } else if (3 == msg.what) {
                // arg1 is already scaled to the dialog's max by updateProgressDialogProgress.
                mProgressDialog.setProgress(msg.arg1);

            } else {
                empty_bo.setVisibility(View.VISIBLE);
                mProgressDialog.dismiss();

                // The failure path sends the same "CustomViewSuccess" extra as success, so the
                // service is notified either way.
                Intent intent = new Intent(getContext(), MusicPlayService.class);
                intent.putExtra("CustomViewSuccess", true);
                getActivity().startService(intent);
            }
        }
    };

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        // Cancelling only closes the dialog; the listener is empty, so loading goes on and later
        // messages still reach the handler.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    @Override
    public void onMove(float currentScnWidth, float currentOffset) {
        repeatControllView.setWaveOffset(currentScnWidth, currentOffset);
    }

    @Override
    public void onUpdata() {
        MusicBean musicBean = MusicPlayService.getCurrentMusic(getActivity());
        if (musicBean == null) return;
        MusicUtil.pausePlay(getActivity(), musicBean);

        if (musicBean.downloadEntity != null) {
            mFilename = musicBean.downloadEntity.getFileurl();
        } else {
            mFilename = new File(musicBean.getFileurl()).getAbsolutePath();
        }

        // The dialog opens before the request so it covers both the network wait and any local
        // generation after it.
        handler.sendEmptyMessage(2);
        Log.d("Wave", "http://www.english-app.example/api_product/waveinfo?id=" + musicBean.getId());
        OkHttpUtils.get()
                .url("http://www.english-app.example/api_product/waveinfo")
                .addParams("id", musicBean.getId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        waveWrite(musicBean);
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Log.d("Wave", response);

                        // A reply containing "text/css" is treated as not being JSON and falls
                        // back to local generation.
                        if (response.contains("text/css")) {
                            waveWrite(musicBean);
                            return;
                        }

                        RequestResult<WaveGson> result = new Gson().fromJson(response, new TypeToken<RequestResult<WaveGson>>() {
                        }.getType());
                        // ret must be the string "0" and wave_pic present; any other reply also
                        // falls back to waveWrite.
                        if (!"0".equals(result.ret) || result.data.wave_pic == null) {
                            waveWrite(musicBean);
                            return;
                        }

                        PcmWaveFileInfo pcmWaveFileInfo = result.data.wave_pic;
                        // Shown first, then saved with PcmWaveFileWriter.write, so later loads of
                        // this track can read it locally.
                        readWaveFileComplete(pcmWaveFileInfo);

                        PcmWaveFileWriter.write(mFilename, musicBean.getId(), pcmWaveFileInfo);
                    }
                });
    }

    /**
     * Generates wave data from mFilename with the same callbacks as loadFromFile's generating
     * branch. It relies on the dialog being opened by the caller.
     */
    private void waveWrite(MusicBean musicBean) {
        PcmWaveFileHelper.write(mFilename, musicBean.getId(), new IPcmWaveFileWriter.WriterProgressListener() {
            @Override
            public void onCompelet(PcmWaveFileInfo waveFormInfo) {
                readWaveFileComplete(waveFormInfo);
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void reportProgress(double progress) {
                updateProgressDialogProgress(progress);
            }
        });
    }

    /**
     * Turns a fraction into dialog units and posts it as message 3. For example, with a max of
     * 100, 0.425 becomes 42, because the int cast truncates.
     */
    private void updateProgressDialogProgress(double fractionComplete) {
        Message message = Message.obtain();
        message.what = 3;
        message.arg1 = (int) (mProgressDialog.getMax() * fractionComplete);
        handler.sendMessage(message);
    }

    @Override
    public void onResume() {
        // The controller reloads its lyric data on each resume, so it matches the track current at
        // that moment.
        MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
        if (musicBean != null) {
            repeatControllView.initMyLrcBean(musicBean);
        }
        super.onResume();
    }
}
