/*
 * Shows one question's title, lets the user reveal its answer, and scores the user reading that
 * answer aloud with a SingEngine cloud evaluator. getInstance sets the fields. onCreateView then
 * replaces the default texts with the entity's, starts building the engine on a worker thread and
 * installs the press-to-record listener. Pressing the evaluate view starts recording against the
 * answer text, and releasing it stops the recording. The result listener shows a spinner when
 * scoring begins. It then parses the JSON into three scores, shown in red below 60. onDestroyView
 * deletes the engine.
 */
package com.jalriren.cet6.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.BaseSingEngine;
import com.xs.SingEngine;
import com.xs.impl.OnEndCallback;
import com.jalriren.cet6.R;
import com.jalriren.cet6.entity.CantoQuestionEntity;
import com.jalriren.cet6.gson.SSoundCantoResultGson;
import com.jalriren.cet6.utils.MusicUtil;

import org.json.JSONObject;

import java.lang.reflect.Type;

public class CantoSSoundFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "CantoSSoundFragment";
    private TextView titleTv, answerTv, evaluateTv, recodeTv, overallTv, fluencyTv, accuracyTv;
    /**
     * Default texts that onCreateView always overwrites with the entity's title and answer.
     */
    private String title = "早上好！我是吴老师。你叫什名字？\n你好！我叫比尔。\n下午好，吴老师。\n你好，比尔。\n再见，比尔。\n再见。\n结束。";
    private String answer = "Good morning! I'm Miss Wu. What's your name? Hello! My name is Bill.Good afternoon, Miss Wu.Hi, Bill.Bye, Bill.Goodbye.The end.";
    /**
     * True means the next button click reveals the answer; each click flips it.
     */
    private boolean showAnswer = true;
    private Button seeAnswer;
    private int id;
    private int model;
    private int parentPosition;
    private CantoQuestionEntity cantoQuestionEntity;
    private String musicTitle;
    private String mId;
    private int type;
    private String pId;
    private String qId;
    private String[] lIds;
    private int sType;
    private LinearLayout resultBg;
    private RelativeLayout reciteBg;
    private ImageView reciteIv;
    private Animation rotate;
    /**
     * Assigned on the worker thread in initEngine and set back to null in onDestroyView, so it is
     * null before creation finishes and after the view is destroyed.
     */
    private SingEngine mEngine;
    private String uId;

    /**
     * Factory that sets fields directly, not through arguments: the host makes its pages afresh
     * rather than have the system restore them.
     */
    public static CantoSSoundFragment getInstance(int id, int parentPagePosition,
                                                  CantoQuestionEntity cantoQuestionEntity,
                                                  String musicTitle,
                                                  String mId, int type, String pId, String qId,
                                                  String[] lIds, int sType, int model) {
        // Model is the last parameter but is stored right after id; callers must pass arguments in
        // signature order.
        CantoSSoundFragment sf = new CantoSSoundFragment();
        sf.id = id;
        sf.model = model;
        sf.parentPosition = parentPagePosition;
        sf.musicTitle = musicTitle;
        sf.mId = mId;
        sf.cantoQuestionEntity = cantoQuestionEntity;
        sf.type = type;
        sf.pId = pId;
        sf.qId = qId;
        sf.lIds = lIds;
        sf.sType = sType;
        return sf;
    }


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.canto_ssound_fragment, container, false);
        initView(view);
        // The factory must have been given a non-null entity, or this line throws.
        title = cantoQuestionEntity.getTitle();
        answer = cantoQuestionEntity.getAnswer();
        titleTv.setText(title);
        answerTv.setText(answer);
        // Returns at once; the engine becomes usable only after the worker thread finishes
        // createEngine.
        initEngine();
        // Loaded here so onBegin can attach it to the spinner image later.
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        initOnTouchListener();
        return view;
    }

    private void initView(View view) {
        accuracyTv = view.findViewById(R.id.canto_ssound_accuracy);
        answerTv = view.findViewById(R.id.canto_ssound_answer);
        fluencyTv = view.findViewById(R.id.canto_ssound_fluency);
        seeAnswer = view.findViewById(R.id.canto_ssound_see_answer);
        overallTv = view.findViewById(R.id.canto_ssound_overall);
        resultBg = view.findViewById(R.id.canto_ssound_result_bg);
        titleTv = view.findViewById(R.id.canto_ssound_title);
        evaluateTv = view.findViewById(R.id.canto_ssound_fragment_read_evaluate);
        recodeTv = view.findViewById(R.id.canto_ssound_fragment_read_recode);
        reciteBg = view.findViewById(R.id.canto_ssound_fragment_recite_recode_bg);
        reciteIv = view.findViewById(R.id.canto_ssound_fragment_recite_recode);
        seeAnswer.setOnClickListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initOnTouchListener() {
        // Returning true consumes ACTION_DOWN; if false were returned, Android would not send this
        // view the matching ACTION_UP, and recording would not stop on release.
        evaluateTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // The reference text is the answer, so the user is scored on reading the
                    // answer aloud.
                    strtEvaluate(answer);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    // CANCEL is handled with UP so that recording stops even when the gesture is
                    // taken away from the view.
                    mEngine.stop();
                }
                return true;
            }
        });

    }

    private void strtEvaluate(String speechEvaluatorString) {
        try {
            //构建请求
            JSONObject request = new JSONObject();
            request.put("coreType", "en.pred.score");
            request.put("refText", speechEvaluatorString);
            request.put("rank", 100);

            //设置录音文件保存路径
            mEngine.setWavPath(MusicUtil.getUserDir() + "SSound/" + pId + qId + mId + type + ".wav");
            //构建开始参数
            JSONObject startCfg = mEngine.buildStartJson("guest", request);

            //将开始参数传入录音引擎
            mEngine.setStartCfg(startCfg);

            //使用录音引擎开始录音
            mEngine.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initEngine() {
        // Engine setup runs off the main thread; the fragment keeps no reference to this thread
        // and never waits for it.
        Thread initThread = new Thread() {
            @Override
            public void run() {
                try {
                    //1、构建new
                    mEngine = SingEngine.newInstance(getContext());
                    //2、设置参数
                    //2.1、设置结果监听器
                    mEngine.setListener(mResultListener);
                    //2.2、设置结果回调
                    mEngine.setOnEndCallback(mOnEndCallback);
                    //2.3、设置声音错误回调
                    mEngine.setAudioErrorCallback(mAudioErrorCallback);
                    //2.4、设置音频格式
                    mEngine.setAudioType(AudioTypeEnum.WAV);
                    //2.5、设置ServerType
                    mEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                    //2.6、设置日志输出等级
                    mEngine.setLogLevel(4L);
                    //2.7、设置关闭音量返回
                    mEngine.disableVolume();
                    //2.8、设置关闭前后端点
                    mEngine.setOpenVad(false, null);
                    //3、构建new参数
                    JSONObject cfgInit = mEngine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY");
                    //4、new
                    mEngine.setNewCfg(cfgInit);
                    //5、创建engine
                    mEngine.createEngine();
                } catch (Exception ex) {
                    // A failed setup is only printed, leaving mEngine unset or only partly
                    // configured.
                    ex.printStackTrace();
                }
            }
        };
        initThread.start();
    }


    /***
     * 识别结束的回调
     */
    OnEndCallback mOnEndCallback = new OnEndCallback() {
        @Override
        public void onEnd(ResultBody resultBody) {
            // getActivity returns null once the fragment is detached, so a late callback is
            // dropped here.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };
    /***
     * 声音采集出错时候的回调
     */
    BaseSingEngine.AudioErrorCallback mAudioErrorCallback = new BaseSingEngine.AudioErrorCallback() {
        @Override
        public void onAudioError(int errorCode) {
            // Audio errors are only logged; the spinner and result views are not changed.
            Log.d("SSound", "错误码：" + errorCode);
        }
    };

    /***
     * 评测过程及结果的监听
     */
    BaseSingEngine.ResultListener mResultListener = new BaseSingEngine.ResultListener() {
        @Override
        public void onBegin() {
            // Returns early if the fragment is detached, because getActivity is then null.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the spinner overlay while scoring runs; onResult hides it again.
                    reciteBg.setVisibility(View.VISIBLE);
                    reciteIv.setAnimation(rotate);
                }
            });
        }

        @Override
        public void onResult(JSONObject jsonObject) {
            // The raw result JSON is logged before parsing.
            Log.d(TAG, jsonObject.toString());
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checks again inside the posted runnable because the fragment can detach
                    // between posting and running, and the colour lookups below need a context.
                    if (getContext() == null) {
                        return;
                    }

                    Gson gson = new Gson();
                    Type type = new TypeToken<SSoundCantoResultGson>() {
                    }.getType();
                    // The JSON is read back from its string form into the Gson class; the scores
                    // come from its result field.
                    SSoundCantoResultGson sSoundCantoResultGson = gson.fromJson(jsonObject.toString(), type);
                    reciteBg.setVisibility(View.GONE);
                    reciteIv.clearAnimation();
                    resultBg.setVisibility(View.VISIBLE);

                    overallTv.setText(String.valueOf(sSoundCantoResultGson.result.overall));
                    fluencyTv.setText(String.valueOf(sSoundCantoResultGson.result.fluency));
                    // The view named for accuracy shows the integrity score.
                    accuracyTv.setText(String.valueOf(sSoundCantoResultGson.result.integrity));

                    // Each score is coloured on its own against 60; an overall of 59 turns red,
                    // while 60 takes the title bar colour.
                    if (sSoundCantoResultGson.result.overall < 60) {
                        overallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    } else {
                        overallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                    }
                    if (sSoundCantoResultGson.result.fluency < 60) {
                        fluencyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    } else {
                        fluencyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                    }
                    if (sSoundCantoResultGson.result.integrity < 60) {
                        accuracyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    } else {
                        accuracyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                    }
                }
            });
        }

        @Override
        public void onEnd(int i, String s) {
            // Engine end events are only logged with the calling thread's id.
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onEnd: " + i);
        }

        @Override
        public void onRecordingBuffer(byte[] data, int size) {
        }

        @Override
        public void onRecordStop() {

        }

        @Override
        public void onUpdateVolume(int volume) {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onUpdateVolume: " + volume);
        }

        @Override
        public void onPlayCompeleted() {

        }

        @Override
        public void onFrontVadTimeOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onFrontVadTimeOut: 前置超时");
        }

        @Override
        public void onBackVadTimeOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onBackVadTimeOut: 后置超时");
        }

        @Override
        public void onRecordLengthOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onRecordLengthOut: 录音超时");
        }

        @Override
        public void onReady() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onReady");
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers an engine never created or already deleted. Clearing the field
        // lets a recreated view build a new engine through onCreateView.
        if (mEngine != null) {
            mEngine.delete();
            mEngine = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Compared by identity because this fragment is the click listener only for the see-answer
        // button.
        if (view == seeAnswer) {
            //展示答案
            if (showAnswer) {
                answerTv.setVisibility(View.VISIBLE);
            } else {
                answerTv.setVisibility(View.GONE);
            }
            //反转标记
            showAnswer = !showAnswer;
        }

    }
}
