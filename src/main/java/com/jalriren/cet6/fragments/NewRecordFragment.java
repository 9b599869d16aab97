/*
 * Drives one pager page for recording and submitting the pronunciation of a single word, in
 * British or American form, chosen by mp3Type % 2. Pressing record starts a speech evaluation that
 * is stopped by a timer after two seconds. A passing score converts the recorded WAV to MP3,
 * uploads it, then posts the resulting URL and a state code to a word-update service. Broadcasts
 * tagged with the page position link it to the host: it plays the reference audio, draws the
 * waveform when the host reports the player is prepared, and reports the chosen clip range. Fields
 * such as isRepeater, startTime, endTime and enUrl are shared between the click handlers, the
 * network callbacks and the listeners.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.jalriren.cet6.R;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.gson.SyntheticAudioGson;
import com.jalriren.cet6.utils.CaoZuoMp3Utils;
import com.jalriren.cet6.utils.IflytekUtils;
import com.jalriren.cet6.utils.Mp3Util;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.PcmWaveFileHelper;
import com.jalriren.cet6.utils.result.Result;
import com.jalriren.cet6.utils.result.xml.XmlResultParser;
import com.jalriren.cet6.views.CustomView;
import com.jalriren.cet6.views.LoadingDialog;
import com.jalriren.cet6.views.RepeatControllView;
import com.jalriren.cet6.views.listener.RepeatAreaChangedListener;
import com.jalriren.cet6.views.listener.WaveMoveListener;
import com.jalriren.cet6.wavefile.IPcmWaveFileWriter;
import com.jalriren.cet6.wavefile.PcmWaveFileInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Each instance serves one pager position, and most broadcasts carry that position so the host and
 * other pages can ignore the ones that are not theirs.
 */
public class NewRecordFragment extends Fragment implements View.OnClickListener {

    /**
     * Action names for broadcasts sent by this fragment; all of them except RANGE_SELECTION
     * include the "pagerPosition" extra.
     */
    public static final String SUBMIT_SUCCESS = "com.jalriren.cet6.fragments.NewRecordFragment.SUBMIT_SUCCESS";//提交成功
    public static final String WAVE_SUCCESS = "com.jalriren.cet6.fragments.NewRecordFragment.WAVE_SUCCESS";//绘制波形成功
    public static final String RANGE_SELECTION = "com.jalriren.cet6.fragments.NewRecordFragment.RANGE_SELECTION";//选择范围
    public static final String PLAY_MP3 = "com.jalriren.cet6.fragments.NewRecordFragment.PLAY_MP3";//播放原句
    public static final String MUSIC_REPEATER = "com.jalriren.cet6.fragments.NewRecordFragment.MUSIC_REPEATER";//截取范围变化

    private ImageButton record;//录音按钮
    private TextView recordTypeTv;//录音类型
    private TextView wordNum;//单词编号
    private TextView wordName;//单词
    private TextView wordEn;//英式音标
    private TextView wordAm;//美式音标
    private TextView wordTranslate;//中文翻译
    private ImageButton recordFalse;//录音删除
    private ImageButton recordTrue;//录音上传
    private CustomView customView;//音波图
    private RepeatControllView repeatControllView;
    private FrameLayout customViewBg;//音波图的背景
    private Button recordSkip;//跳过按钮
    private Button rangeSelection;//选择范围按钮

    private int position;
    private int type;
    /**
     * Indexed by mp3Type % 2, so even types use the "en" file suffix and odd types use "am";
     * ".wav" is swapped for ".mp3" or "cut.mp3" to name the converted and clipped files.
     */
    private String[] types = {"en.wav", "am.wav"};
    private String[] typeExplain = {"英式发音", "美式发音"};//发音类型

    private String enUrl = "";//上传后的音频url
    private Timer timer;
    private WordPlayTask wordPlayTask;
    private SpeechEvaluator mIse;

    /**
     * Besides its parity, the exact value matters: 2, 3, 6 and 7 show the accept and reject
     * buttons with the waveform, other values show the record button, and 0 and 1 never trigger
     * reference playback.
     */
    private int mp3Type;//本身编辑的英式或美式音标
    private LoadingDialog dialog;
    private Mp3Util mp3Util;
    private String submitMp3Type;
    /**
     * Incremented each time an evaluation scores zero; the skip button appears only while this
     * equals 3.
     */
    private int errorNum;//评测不合格次数
    private boolean isVisibleToUser;
    private boolean isOnResume;//是否已经Resume了
    private MediaPlayer mediaPlayer;//音频播放器
    /**
     * Written by the waveform writer's completion callback off the main thread and read in
     * handler, which copies it into mp3Util.
     */
    protected PcmWaveFileInfo mSoundFile;//音波文件

    /**
     * Values are set on the fields directly, and initData must also be called before the view is
     * created, because onCreateView reads mp3Util and mp3Type.
     */
    public static NewRecordFragment getInstance(int position, SpeechEvaluator mIse
            , MediaPlayer mediaPlayer) {
        NewRecordFragment fragment = new NewRecordFragment();
        fragment.position = position;
        fragment.mIse = mIse;
        fragment.mediaPlayer = mediaPlayer;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The receiver is registered here and unregistered in onDestroy, so waveform and progress
        // updates are only handled while the fragment exists.
        View view = inflater.inflate(R.layout.new_record_fragment, container, false);
        registerMyReceiver();
        initView(view);
        if (dialog == null) initLoadingDialog();
        // The wordEn view shows the phonetic transcription that matches the variant being
        // recorded, so the British or the American one is chosen by parity.
        if (mp3Type % 2 == 0) {
            wordEn.setText(mp3Util.getEn_phonogram());
        } else {
            wordEn.setText(mp3Util.getAm_phonogram());
        }
        wordNum.setText(mp3Util.getWord_no());
        wordName.setText(mp3Util.getWord());
        wordTranslate.setText(mp3Util.getTranslate());
        initRecordSkip();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // setUserVisibleHint can arrive before or after onResume, so playback starts from
        // whichever of the two happens last, once the page is both resumed and visible.
        isOnResume = true;
        if (isVisibleToUser) {
            //播放原句
            sendPlayMp3Broadcast();
        }
    }

    /**
     * Supplies the word model and the variant; submitMp3Type is sent unchanged as the "type"
     * parameter of every update request.
     */
    public void initData(int mp3Type, String submitMp3Type, Mp3Util mp3Util) {
        this.mp3Util = mp3Util;
        this.mp3Type = mp3Type;
        this.submitMp3Type = submitMp3Type;
    }

    /**
     * Example: after three failed evaluations errorNum is 3 and the skip button shows; one more
     * failure makes it 4 and the button is hidden again.
     */
    private void initRecordSkip() {
        if (errorNum == 3) {
            recordSkip.setVisibility(View.VISIBLE);
        } else {
            recordSkip.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        record = (ImageButton) view.findViewById(R.id.new_record_fragment_record);
        wordNum = (TextView) view.findViewById(R.id.new_record_fragment_word_num);
        wordName = (TextView) view.findViewById(R.id.new_record_fragment_word_name);
        wordEn = (TextView) view.findViewById(R.id.new_record_fragment_word_en);
        wordAm = (TextView) view.findViewById(R.id.new_record_fragment_word_am);
        wordTranslate = (TextView) view.findViewById(R.id.new_record_fragment_word_translate);
        recordTypeTv = (TextView) view.findViewById(R.id.new_record_fragment_record_type);
        recordFalse = (ImageButton) view.findViewById(R.id.new_record_fragment_record_false);
        recordTrue = (ImageButton) view.findViewById(R.id.new_record_fragment_record_true);
        customView = (CustomView) view.findViewById(R.id.new_record_fragment_custom);
        repeatControllView = (RepeatControllView) view.findViewById(R.id.new_record_fragment_repeat_view);
        customViewBg = (FrameLayout) view.findViewById(R.id.new_record_fragment_custom_bg);
        recordSkip = (Button) view.findViewById(R.id.new_record_skip);
        rangeSelection = (Button) view.findViewById(R.id.new_record_fragment_range_selection);

        // The 2000 passed here matches the two-second recording window scheduled in initTimer().
        customView.initRateTime(2000);
        customView.setWaveMoveListener(new WaveMoveListener() {
            @Override
            public void onMove(float density, float start) {
                // When the waveform scrolls, the range view is kept aligned by passing it the same
                // density and start offset, then refreshed with the current player duration.
                repeatControllView.setWaveOffset(density, start);
                repeatControllView.setProgress(300, mediaPlayer.getDuration(), false);
            }
        });
        repeatControllView.setRepeatListener(new RepeatAreaChangedListener() {
            @Override
            public void onChanged(boolean isRepeater, float startTime, float endTime) {
                // Range bounds arrive as floats and are truncated to ints before being broadcast
                // and later used as clip bounds.
                NewRecordFragment.this.isRepeater = isRepeater;
                NewRecordFragment.this.startTime = (int) startTime;
                NewRecordFragment.this.endTime = (int) endTime;
                sendMusicRepeaterBroadcast();
            }
        });

        // The review layout (accept and reject buttons plus waveform) is shown for types 2, 3, 6
        // and 7; every other type gets only the record button.
        if (mp3Type == 2 || mp3Type == 3 || mp3Type == 6 || mp3Type == 7) {
            recordFalse.setVisibility(View.VISIBLE);
            recordTrue.setVisibility(View.VISIBLE);
            record.setVisibility(View.GONE);
            customViewBg.setVisibility(View.VISIBLE);
        } else {
            recordFalse.setVisibility(View.GONE);
            recordTrue.setVisibility(View.GONE);
            record.setVisibility(View.VISIBLE);
            customViewBg.setVisibility(View.GONE);
        }

        record.setOnClickListener(this);
        recordFalse.setOnClickListener(this);
        recordTrue.setOnClickListener(this);
        wordName.setOnClickListener(this);
        recordSkip.setOnClickListener(this);
        rangeSelection.setOnClickListener(this);
    }

    /**
     * Converts the WAV written by the evaluator, named word + "en.wav" or "am.wav" in the record
     * folder, to MP3; the result goes to callback.
     */
    private void setAndroidAudioConverter() {
        File flacFile = new File(MusicUtil.getUserDir() + "iflytek/record/", mp3Util.getWord() + types[mp3Type % 2]);
        AndroidAudioConverter.with(getContext())
                .setFile(flacFile)
                .setFormat(AudioFormat.MP3)
                .setCallback(callback)
                .convert();
    }

    @Override
    public void onClick(View v) {
        // Starts a new two-second evaluation; if a stop task is still pending, it is replaced.
        if (v == record) {//录音
            initTimer();
        } else if (v == recordTrue) {//上传录音
            dialog.show();
            // When a range was selected, the MP3 is clipped on a worker thread before uploading;
            // without a range, the state "3" update is sent directly using the current enUrl.
            if (isRepeater) {//截取了
                new Thread(new Runnable() {
                    @Override
                    public void run() {//截取音频
                        // Example: for word "apple" with mp3Type 2, the source is "appleen.mp3"
                        // and the clip goes to "appleencut.mp3" in the same folder.
                        String originUrl = MusicUtil.getUserDir() + "iflytek/record/" + mp3Util.getWord() + types[mp3Type % 2].replace(".wav", ".mp3");
                        String endUrl = MusicUtil.getUserDir() + "iflytek/record/" + mp3Util.getWord() + types[mp3Type % 2].replace(".wav", "cut.mp3");
                        try {
                            // The clip is written only if its name resolves inside the record
                            // folder, since the word text becomes part of the file name.
                            if (!isInDirectory(MusicUtil.getUserDir() + "iflytek/record/"
                                    , mp3Util.getWord() + types[mp3Type % 2].replace(".wav", "cut.mp3"))) {
                                throw new IOException("Invalid file name");
                            }
                            // The clipped file is uploaded under the unclipped name, so the server
                            // sees "appleen.mp3" for either path.
                            boolean success = CaoZuoMp3Utils.clip(originUrl, endUrl, startTime, endTime);
                            if (success)
                                submitMp3(mp3Util.getWord() + types[mp3Type % 2].replace(".wav", ".mp3"), new File(endUrl));
                            else
                                dialogHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                });
                        } catch (IOException e) {
                            dialogHandler.post(new Runnable() {
                                @Override
                                public void run() {//截取失败提示
                                    dialog.dismiss();
                                    Toast.makeText(getContext(), "截断出错", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).start();
            } else updateMp3Data("3");
        } else if (v == recordFalse) {//重新录音
            dialog.show();
            updateMp3Data("2");
        } else if (wordName == v) {//播放原音
            sendPlayMp3Broadcast();
        } else if (v == recordSkip) {//跳过
            dialog.show();
            updateMp3Data("2");
        } else if (v == rangeSelection) {//选择范围
            sendRangeSelectionBroadcast();
        }
    }

    /**
     * Created when the fragment is constructed, so it posts to that thread's looper.
     */
    Handler dialogHandler = new Handler();
    /**
     * Set by the range view listener and cleared after a successful updateMp3Data; it decides
     * whether accepting clips the audio and which request follows the upload.
     */
    private boolean isRepeater;
    private int startTime;
    private int endTime;

    private void showTip(String text) {
        Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * Completion of the WAV-to-MP3 conversion; success continues to the upload, and failure shows
     * the error and closes the dialog opened in onResult.
     */
    private IConvertCallback callback = new IConvertCallback() {
        @Override
        public void onSuccess(File convertedFile) {
            submitMp3(mp3Util.getWord() + types[mp3Type % 2].replace(".wav", ".mp3"), convertedFile);
        }

        @Override
        public void onFailure(Exception error) {
            showTip(error.toString());
            dialog.dismiss();
        }
    };

    /**
     * Every visibility change cancels any pending stop task and discards the timer, so a page
     * swiped away mid-recording does not stop the evaluator later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        initTimer(true);
        this.isVisibleToUser = isVisibleToUser;
        if (isOnResume)
            sendPlayMp3Broadcast();//播放原句
    }

    /**
     * Uploads the file as multipart under the given name; on ret "0", the returned URL is stored
     * on the matching variant and the word record is updated.
     */
    private void submitMp3(String word, File file) {
        OkHttpUtils.post().url("http://www.english-service.example/api_upload/service")
                .addParams("file", "file")
                .addFile("file", word, file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("uploadFile", response);
                        Gson gson = new Gson();
                        // The response is parsed as a RequestResult whose data holds the uploaded
                        // file's url.
                        RequestResult<SyntheticAudioGson> resultGson = gson.fromJson(response, new TypeToken<RequestResult<SyntheticAudioGson>>() {
                        }.getType());
                        if (resultGson.ret.equals("0")) {//上传文件成功
                            enUrl = resultGson.data.url;
                            if (mp3Type % 2 == 0) mp3Util.setEn_mp3(enUrl);
                            else mp3Util.setAm_mp3(enUrl);
                            // A clipped recording is finished with state "3" through
                            // updateMp3Data, which also clears the range; otherwise submitMp3Data
                            // sends state "1".
                            if (isRepeater) {//如果截取了
                                updateMp3Data("3");
                            } else {
                                submitMp3Data();
                            }
                        } else {
                            dialog.dismiss();
                            showTip("上传文件错误");
                        }
                    }
                });
    }

    /**
     * Marks the word with state "1" and the uploaded enUrl; on ret "0" it flags mp3Util as
     * submitted and broadcasts SUBMIT_SUCCESS.
     */
    private void submitMp3Data() {
        OkHttpUtils.post().url("http://www.english-service.example/api_word/update")
                .addParams("word", mp3Util.getWord())
                .addParams("type", submitMp3Type)
                .addParams("mp3_url", enUrl)
                .addParams("state", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult loginGson = gson.fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        if (loginGson.ret.equals("0")) {
                            dialog.dismiss();
                            mp3Util.setSubmit(true);
                            sendSubmitSuccessBroadcast();
                        } else {
                            dialog.dismiss();
                            showTip("上传失败");
                        }
                    }
                });
    }

    //更新mp3的信息
    private void updateMp3Data(String state) {
        // The state comes from the caller: "2" for reject and skip, "3" for accepting a clip or
        // accepting without a range.
        OkHttpUtils.post().url("http://www.english-service.example/api_word/update")
                .addParams("word", mp3Util.getWord())
                .addParams("type", submitMp3Type)
                .addParams("mp3_url", enUrl)
                .addParams("state", state)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult loginGson = gson.fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        // On success the selection is reset to none and broadcast before
                        // SUBMIT_SUCCESS, so the host drops the old range before it reacts to the
                        // submission.
                        if (loginGson.ret.equals("0")) {
                            dialog.dismiss();
                            mp3Util.setSubmit(true);
                            isRepeater = false;
                            startTime = 0;
                            endTime = 0;
                            sendMusicRepeaterBroadcast();
                            sendSubmitSuccessBroadcast();
                        } else {
                            dialog.dismiss();
                            showTip("提交失败");
                        }
                    }
                });
    }

    /**
     * The dialog is built once and cannot be cancelled by the user, so each network and conversion
     * path must dismiss it itself.
     */
    private void initLoadingDialog() {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(getActivity())
                .setMessage("上传音频中...")
                .setCancelable(false)
                .setCancelOutside(false);
        dialog = builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(myReceiver);
    }

    /**
     * Listens for the host's player-prepared and playback-progress actions; both are filtered by
     * pagerPosition in myReceiver.
     */
    private void registerMyReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.jalriren.cet6.record.NewRecordActivity.ONPREPARED");//准备完成
        mFilter.addAction("com.jalriren.cet6.record.NewRecordActivity.MUSIC_PROGROSS");//进度更新
        getContext().registerReceiver(myReceiver, mFilter);
    }

    private void sendSubmitSuccessBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SUBMIT_SUCCESS);
        intent.putExtra("pagerPosition", position);
        getContext().sendBroadcast(intent);
    }

    /**
     * The range is always broadcast as its current fields, so after a reset it sends false with 0
     * and 0.
     */
    private void sendMusicRepeaterBroadcast() {
        Intent intent = new Intent();
        intent.setAction(MUSIC_REPEATER);
        intent.putExtra("pagerPosition", position);
        intent.putExtra("isRepeater", isRepeater);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        getContext().sendBroadcast(intent);
    }

    private void sendWaveSuccessBroadcast() {
        Intent intent = new Intent();
        intent.setAction(WAVE_SUCCESS);
        intent.putExtra("pagerPosition", position);
        getContext().sendBroadcast(intent);
    }

    private void sendRangeSelectionBroadcast() {
        Intent intent = new Intent();
        intent.setAction(RANGE_SELECTION);
        getContext().sendBroadcast(intent);
    }

    private void sendPlayMp3Broadcast() {
        // Sent only while this page is visible and only for types other than 0 and 1, so the calls
        // from onResume, setUserVisibleHint and word taps all pass this same check.
        if (isVisibleToUser && mp3Type != 0 && mp3Type != 1) {
            Intent intent = new Intent();
            intent.setAction(PLAY_MP3);
            intent.putExtra("pagerPosition", position);
            getContext().sendBroadcast(intent);
        }
    }

    /**
     * Only acts when the flag is true and a timer exists; the timer is set to null because a
     * cancelled Timer cannot schedule again, and the next initTimer() call creates a new one.
     */
    private void initTimer(boolean isInitTimer) {//取消评测计时
        if (isInitTimer && timer != null) {
            if (wordPlayTask != null) wordPlayTask.cancel();
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Cancelling the previous task first leaves at most one stop pending, so each press gets its
     * own full two-second window.
     */
    private void initTimer() {//开始评测,2秒后停止
        if (timer == null) timer = new Timer();
        if (wordPlayTask != null) wordPlayTask.cancel();
        wordPlayTask = new WordPlayTask();
        timer.schedule(wordPlayTask, 2000);
        showTip("开始录制");
        // The evaluator is configured to save its recording as word + "en.wav" or "am.wav", the
        // same name setAndroidAudioConverter later reads.
        IflytekUtils.setSpeechEvaluatorParams2(mIse, "10000", "10000", mp3Util.getWord() + types[mp3Type % 2]);
        // The "[word]\n" prefix is put in front of the word text before it is passed to the
        // evaluator.
        mIse.startEvaluating("[word]\n" + mp3Util.getWord(), null, mEvaluatorListener);
    }

    /**
     * Runs on the Timer's thread after 2000 ms and stops evaluation, which leads to the final
     * onResult.
     */
    class WordPlayTask extends TimerTask {
        @Override
        public void run() {
            mIse.stopEvaluating();
        }
    }

    /**
     * 科大讯飞语音评测监听
     */
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
        // Only the final result is scored; rejected results and the three listed except_info codes
        // keep score 0, and otherwise total_score is multiplied by 20 and rounded.
        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            Log.d("Service", "evaluator result :" + result.getResultString());
            if (isLast) {
                StringBuilder builder = new StringBuilder();
                builder.append(result.getResultString());
                XmlResultParser resultParser = new XmlResultParser();
                Result result1 = resultParser.parse(result.getResultString());
                int score = 0;
                if (result1.is_rejected || result1.except_info.equals("28673") || result1.except_info.equals("28680") || result1.except_info.equals("28690")) {
                    Toast.makeText(getContext(), score + "分" + "错误原因:" + result1.except_info, Toast.LENGTH_SHORT).show();
                } else {
                    // Example: total_score 3.2 gives round(64.0) = 64; total_score 0.02 gives
                    // round(0.4) = 0, which counts as a failure.
                    score = Math.round(result1.total_score * 20);
                    Toast.makeText(getContext(), score + "分", Toast.LENGTH_SHORT).show();
                }
                // Any positive score counts as a pass and starts conversion and upload; a zero
                // increments errorNum and refreshes the skip button.
                if (score > 0) {
                    dialog.show();
                    setAndroidAudioConverter();
                } else {
                    showTip("评测不合格,请重录");
                    errorNum++;
                    initRecordSkip();
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            Log.d("Service", "evaluator error" + error.toString());
            Toast.makeText(getContext(), "没有网络或者评测已超过500次", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            Log.d("Service", "evaluator begin");
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            Log.d("Service", "evaluator stoped");
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

    };

    /**
     * Both actions are ignored unless pagerPosition matches this page; a missing extra reads as 0,
     * so it matches the page at position 0.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context content, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.record.NewRecordActivity.ONPREPARED")) {
                int position = intent.getIntExtra("pagerPosition", 0);
                if (NewRecordFragment.this.position == position) {
                    //绘制音波文件
                    initWave();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.record.NewRecordActivity.MUSIC_PROGROSS")) {
                int position = intent.getIntExtra("pagerPosition", 0);
                if (NewRecordFragment.this.position == position) {
                    boolean isRepeater = intent.getBooleanExtra("isRepeater", false);
                    int progress = intent.getIntExtra("progress", 0);
                    // Playback progress from the host moves the range view's marker together with
                    // the host's repeat flag.
                    repeatControllView.setProgress(progress, -1, isRepeater);
                }
            }
        }
    };

    /**
     * Uses the waveform cached on mp3Util when there is one; otherwise the variant's MP3 is
     * downloaded and a waveform is built, but only when its URL is not empty.
     */
    private void initWave() {
        if (mp3Util.getmSoundFile() == null) {
            String urlPath;
            if (mp3Type % 2 == 0) { //按英式或美式选择音频
                urlPath = mp3Util.getEn_mp3();
            } else {
                urlPath = mp3Util.getAm_mp3();
            }
            if (!TextUtils.isEmpty(urlPath)) {
                downLrcFile(MusicUtil.getUserDir() + "iflytek/record/"
                        , mp3Util.getWord() + types[mp3Type % 2].replace(".wav", ".mp3"), urlPath);
            }
        } else {
            // The current player duration is passed with the waveform so the view can map it to
            // time.
            customView.setCheapSoundFile(mediaPlayer.getDuration(), mp3Util.getmSoundFile());
            sendWaveSuccessBroadcast();
        }
    }

    /**
     * Compares canonical paths, so a name like "../x" that escapes dir gives false; the added
     * separator also stops a sibling folder that merely shares the prefix from passing.
     */
    private static boolean isInDirectory(String dir, String name) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void downLrcFile(final String path, String filename, String url) {
        // The file name comes from the word text, so the download is refused if that name would
        // resolve outside the target folder.
        if (!isInDirectory(path, filename)) {
            showTip("下载音频出错");
            return;
        }
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new FileCallBack(path, filename)
                {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showTip("下载音频出错");
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        // The downloaded file is turned into waveform data under the word number;
                        // completion is reported through the listener.
                        PcmWaveFileHelper.write(response.getAbsolutePath(), mp3Util.getWord_no(), new IPcmWaveFileWriter.WriterProgressListener() {
                            @Override
                            public void onCompelet(PcmWaveFileInfo waveFormInfo) {
                                mSoundFile = waveFormInfo;
                                // The UI update is handed to handler, so the cached waveform, the
                                // view and the WAVE_SUCCESS broadcast are dealt with on the
                                // handler's thread.
                                handler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onFailed() {
                                showTip("绘制波形出错");
                            }

                            @Override
                            public void reportProgress(double pct) {

                            }
                        });
                    }
                });
    }

    /**
     * Message 0 is the only one it acts on: it caches the waveform on mp3Util so initWave can
     * reuse it, draws it, and reports WAVE_SUCCESS.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (0 == msg.what) {
                mp3Util.setmSoundFile(mSoundFile);
                customView.setCheapSoundFile(mediaPlayer.getDuration(), mSoundFile);
                sendWaveSuccessBroadcast();
            }
        }
    };
}
