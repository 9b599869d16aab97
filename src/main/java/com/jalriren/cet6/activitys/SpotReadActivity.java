package com.jalriren.cet6.activitys;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.SpotReadAdapter;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.fragments.SpotReadQuestionFragmen;
import com.jalriren.cet6.gson.OnlineWordGson;
import com.jalriren.cet6.gson.QiNiuTokenGson;
import com.jalriren.cet6.gson.QuestionGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.gson.UserFedBackListGson;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.IflytekUtils;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.QuestionUtils;
import com.jalriren.cet6.utils.SharedPreferencesUtil;
import com.jalriren.cet6.utils.SyntheticAudio;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.result.Result;
import com.jalriren.cet6.utils.result.xml.XmlResultParser;
import com.jalriren.cet6.utils.slideexpandable.SlideExpandableListAdapter;
import com.jalriren.cet6.views.DragFloatActionButton;
import com.jalriren.cet6.views.GradeDialog;
import com.jalriren.cet6.views.LoadingDialog;
import com.jalriren.cet6.views.MessageDialog;
import com.jalriren.cet6.views.SpotReadSetDialog;
import com.jalriren.cet6.views.WordModelDialog;
import com.jalriren.cet6.views.WrapContentHeightViewPager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 进行听力课程学习
 */

public class SpotReadActivity extends BaseActivity implements View.OnClickListener,View.OnLongClickListener {

    /**
     * Local path of the type-0 (new-word) subtitle, set in checkLrcDown from the user dir,
     * musicTitle, the type name and mId; enPath, cnPath, tempPath and notesWordPath follow the
     * same pattern with their own type index.
     */
    private String path;
    //英文路径
    private String enPath;
    //中文路径
    private String cnPath;
    //用户编辑字幕路径
    private String tempPath;
    //重复播放背景
    private RelativeLayout spotReadRepeatBg;
    //评测背景
    private RelativeLayout spotReadEvaluateBg;
    //顺序朗读背景
    private RelativeLayout spotReadAloudBg;
    //词汇背景
    private RelativeLayout spotReadCiBg;
    //句子背景
    private RelativeLayout spotReadSentenceBg;

    //注释字幕地址
    private String notesUrl;
    /**
     * Local path of the type-1 (notes) subtitle file, assigned in checkLrcDown together with the
     * other paths.
     */
    private String notesWordPath;

    // 试题Id
    private static final String qIds[] = {"06"};
    //顺序播放
    private boolean isOrderRead;
    //顺序朗读按钮
    private ImageButton spotReadAloud;
    //播放进度
    private SeekBar seekBar;
    //自定义填空入口
    private RelativeLayout pianBg;
    private ImageButton pian;
    //理解背景
    private RelativeLayout spotReadQuestionBg;
    //理解按钮
    private ImageButton spotReadQuestion;
    //理解文字
    private TextView spotReadQuestionTv;
    //理解题目是否展开
    private boolean qusetionOpen;
    //viewpager
    private WrapContentHeightViewPager viewPager;
    //理解题目列表
    private List<QuestionUtils> questionUtilses;
    /**
     * Taken from the intent extra, with 0 when absent; a value of 6 hides the
     * comprehension-question entry in the layout for lessons without audio.
     */
    private int questionType;

    /**
     * Score type passed to every score-store call, the grade dialog, the question pages and the
     * study screens launched from here; fixed at 0.
     */
    private static final int sType = 0;
    //加载框
    private LoadingDialog dialog;
    //加载框
    private LoadingDialog dialog1;

    /**
     * Sentence-id display switch read from stored settings by initSetData and handed to the
     * adapter when it is built.
     */
    private boolean sentenceIdOpen;
    //中文字幕地址
    private String cnUrl;

    /**
     * Key under which the per-user flag for the first-run tip dialog is stored.
     */
    private static final String tipsType = "SpotReadActivity";
    /**
     * Product id that, with lId, qIds[0] and sType, scopes the scores used for grading and the
     * delete in onDestroy.
     */
    private static final String pId = "03";
    //列表动画
    private LayoutAnimationController controller;

    /**
     * Receives the settings dialog's broadcasts; registered at the start of onCreate and
     * unregistered in onDestroy, so the two calls must stay paired.
     */
    private BroadcastReceiver myReceiver;
    /**
     * Moves Timer callbacks onto this Handler's thread: WordPlayTask runs on the Timer thread and
     * only sends the line index as msg.what, so play() and its view updates run here.
     */
    Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            play(msg.what);
        }
    };

    //聽錄設置
    private SpotReadSetDialog spotReadSetDialog;

    //语音评测
    private SpeechEvaluator mIse;

    private ListView listView;
    /**
     * Created only in initData, once every subtitle file exists; it holds the play position, main
     * and secondary types and looked-up word data that the rows render.
     */
    private SpotReadAdapter spotReadAdapter;

    private TextView spotReadNoTv;
    private ImageButton spotRedeNo;
    //不发音入口
    private RelativeLayout noBg;

    //设置
    private ImageButton setting;
    //报错按钮
    private Button error;
    //播放器
    private MediaPlayer mediaPlayer;
    //生词字幕
    private LrcBean newWordLrcBean;
    //英文字幕
    private LrcBean englishWordLrcBean;
    //注释字幕
    private LrcBean notesWordLrcBean;
    //中文字幕
    private LrcBean translateWordLrcBean;

    /**
     * Lines of the user-edited subtitle (type name 5), forwarded as an extra to the sentence
     * screen.
     */
    private ArrayList<String> tempLrcBean;

    /**
     * Lesson id from the intent; part of every local file name, server request and score key used
     * here.
     */
    private String mId;
    /**
     * Current user's id, scoping the saved play position, the tip flag and saved study progress.
     */
    private String uId;

    /**
     * Millisecond bounds of the line being played: startTime is the line's own time and endTime
     * the next line's time, or the audio duration for the last line; the polling handler pauses
     * once the player passes endTime.
     */
    private int startTime;
    private int endTime;

    /**
     * Index of the current line in the English subtitle; restored from saved state for audio
     * lessons, saved again in onDestroy, and used to index isRead and isError.
     */
    private int playPosition;
    //语音合成
    private SyntheticAudio syntheticAudio;
    /**
     * Floating button that opens the grade dialog; visible only for lessons without audio.
     */
    private DragFloatActionButton martScore;

    //是否重复播放
    private  boolean isRepeat;

    //是否评测朗读播放
    private  boolean isEvaluate;


    //播放定时器
    private Timer timer;
    //播放任务
    private WordPlayTask wordPlayTask;
    //定时播放任务
    class WordPlayTask extends TimerTask {

        /**
         * Line index this task plays; fixed at construction, so later changes to the activity's
         * playPosition do not change which line it starts.
         */
        private int playPosition;

        public WordPlayTask(int playPosition) {
            this.playPosition = playPosition;
        }

        @Override
        public void run() {
            // Called on the Timer's thread, so it only posts the index; the actual play() call
            // happens in playHandler.
            playHandler.sendEmptyMessage(playPosition);
        }
    }

    //音频文件路径
    private String musicPath;
    //生词字幕地址
    private String newWordUrl;

    /**
     * Lesson title from the intent; shown in the header and used as the prefix of every local
     * subtitle file name.
     */
    private String musicTitle;
    //字幕按钮（英文，生词，中文，注释）
    private ImageButton spotReadEn,spotNewWord,spotReadTranslate,spotReadNotes;
    //字幕按钮（英文，生词，中文，注释）文字描述
    private TextView spotReadEnTv,spotNewWordTv,spotReadTranslateTv,spotReadNotesTv;

    //继续学习提示（填空）
    private MessageDialog wordMessageDialog4;
    //继续学习提示（词汇）
    private MessageDialog wordMessageDialog2;
    //继续学习提示（句子）
    private MessageDialog wordMessageDialog3;

    //重复播放和评测选择按钮
    private ImageButton spotReadRepeat,spotReadEvaluate;

    //录音界面
    private RelativeLayout spotReadRecodeBg;
    private ImageView spotReadRecode;
    private View spotReadViewPagerView;

    //当前展开的副字幕类型(-1:无 0:生词 1:注释 2:英文 3:中文)
    private int expandType = -1;

    //当前主字幕类型(0:生词 1:注释 2:英文 3:中文 4:不发音)
    private int spotType = 1;

    /**
     * How many times the current line has played in order-read mode, starting at 1 and reset to 1
     * when the line advances.
     */
    private int readNumed = 1;

    //顺序朗读每句次数
    private int readNum;
    //重复播放间隔
    private int repeatInterval;
    //评测次数
    private int evaluateNum;
    //已评测次数
    private int evaluateNumed = 1;
    //评测间隔(0:一倍  1.:1.5倍  2:两倍)
    private int evaluateInterval;
    //评测通过分数
    private int evaluateSkip;
    //听读类型(1:有音频)
    private int spotReadType;

    //录音文件的名称
    private String systemTime;
    /**
     * Recorder for the current long-press, created anew for each recording and stopped on finger
     * lift or a tap on the recording overlay.
     */
    private MP3Recorder mp3Recorder;
    //动画
    private Animation rotate;
    /**
     * True while a long-press recording runs; row clicks and a second long-press only show a toast
     * while it is set.
     */
    private boolean isRecod;
    //长按的位置
    private int longPosition;
    //List滑动适配器
    private SlideExpandableListAdapter adapter;

    //错误标记
    private List<Boolean> isError = new ArrayList<>();
    //已读标记
    private List<Boolean> isRead = new ArrayList<>();
    private WordModelDialog wordModelDialog;
    /**
     * Level id for scores, used together with pId and qIds[0].
     */
    private static final String lId = "1";

    //七牛上传
    private UploadManager uploadManager;

    /**
     * Download cursor for lessons without audio: it starts at -2 and each checkLrcDown call moves
     * it through 0, 1, 2, 3, 4 and then to -1.
     */
    private int downLrcType = -2;

    /**
     * Fills the seek bar for the line being played; replaced by each play() and cancelled on
     * pause, long-press and destroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Reads the lesson extras, opens the player and the speech evaluator only when an audio path
     * was passed, then starts the subtitle download chain. Any exception during setup, including a
     * failing prepare() on the audio path, shows a toast and finishes the screen. The tip dialog
     * appears while the stored flag is true, and only its confirm button turns the flag off.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // pages are made again below from the intent: restored ones would lack what getInstance sets
        setContentView(R.layout.activity_spot_read);

        // Registered before any other setup so settings broadcasts are received for the whole life
        // of the screen.
        registerMyReceiver();

        Intent intent = getIntent();
        mId = intent.getStringExtra("mId");
        musicTitle = intent.getStringExtra("musicTitle");
        musicPath = intent.getStringExtra("musicPath");
        newWordUrl = intent.getStringExtra("newWordUrl");
        cnUrl = intent.getStringExtra("cnUrl");
        enUrl = intent.getStringExtra("enUrl");
        notesUrl = intent.getStringExtra("notesUrl");
        tempUrl = intent.getStringExtra("tempUrl");

        // Read before initView, which uses it to decide whether the question entry is shown.
        questionType = intent.getIntExtra("questionType", 0);

        uId = MusicApplication.instance.getUserInfo().getUid();
        syntheticAudio = SyntheticAudio.createSynthesizer(getApplicationContext());
        try {
            //加载框
            if(dialog == null){
                // This loading dialog stays up through the downloads and is dismissed only when
                // the question request succeeds or fails.
                initLoadingDialog();
            }
            uploadManager = new UploadManager();

            // spotReadType becomes 1 only here; it has to be set before initView and initDown,
            // which both branch on it.
            if (!TextUtils.isEmpty(musicPath)) {
                spotReadType = 1;
                // The saved line index is restored before the adapter is built, so the first
                // highlighted row is where the user stopped last time.
                playPosition = Utils.getSpotReadPlayPosition(getApplicationContext(),mId,uId);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(musicPath);
                // prepare() runs synchronously on this thread; if it throws, the catch below
                // closes the screen.
                mediaPlayer.prepare();

                //语音评测
                mIse = SpeechEvaluator.createEvaluator(getApplicationContext(), null);
                IflytekUtils.setSpeechEvaluatorParams(mIse);
            }
            // initView must run before initDown, because when all files already exist initDown
            // reaches initData at once and that needs the list and buttons.
            initView();
            initDown();
            Animation lvAnim = AnimationUtils.loadAnimation(this, R.anim.anim_item);
            rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
            controller = new LayoutAnimationController(lvAnim);
            // Each row's animation starts half an animation length after the previous row's,
            // giving a staggered entry when the main subtitle changes.
            controller.setDelay(0.5f);

            tips = SharedPreferencesUtil.getTips(getApplicationContext(), uId, tipsType);

            // tips is true until the user confirms the dialog, after which the stored flag for
            // this user and screen is false.
            if (tips) {
                MessageDialog wordTipsDialog = new MessageDialog(this, "长按下方注英生译按钮可切换主字幕,单击可展示对应副字幕", "温馨提示", "确认", "不再提示");
                wordTipsDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        SharedPreferencesUtil.setTips(getApplicationContext(), false, uId, tipsType);
                    }

                    @Override
                    public void onCancelClick(int removeType) {

                    }
                });
                wordTipsDialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"初始化播放器失败,请重试",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Looks up all views and picks which bottom entries are visible: audio lessons get repeat,
     * evaluate, read-aloud and the no-sound subtitle, while lessons without audio get word,
     * sentence, cloze and grading entries plus the question entry unless questionType is 6. Only
     * the entries of the second group receive click listeners inside the else branch; the
     * subtitle, setting, mode and recording controls are wired for both.
     */
    private void initView() {
        TextView spotReadTitle = (TextView) findViewById(R.id.spot_read_title);
        spotReadTitle.setText(musicTitle + "(" + mId + ")");
        listView = findViewById(R.id.spot_read_list);
        spotReadEn = findViewById(R.id.spot_read_en);
        spotNewWord = findViewById(R.id.spot_read_new_word);
        spotReadTranslate = findViewById(R.id.spot_read_translate);
        spotReadNotes = findViewById(R.id.spot_read_notes);
        setting = findViewById(R.id.spot_read_setting);
        spotReadRepeat = findViewById(R.id.spot_read_repeat);
        spotReadEvaluate = findViewById(R.id.spot_read_evaluate);
        spotReadEnTv = findViewById(R.id.spot_read_en_tv);
        spotNewWordTv = findViewById(R.id.spot_read_new_word_tv);
        spotReadTranslateTv = findViewById(R.id.spot_read_translate_tv);
        spotReadNotesTv = findViewById(R.id.spot_read_notes_tv);
        spotReadRecodeBg = findViewById(R.id.spot_read_recode_bg);
        spotReadRecode = findViewById(R.id.spot_read_recode);
        spotReadViewPagerView = findViewById(R.id.spot_read_view);

        spotReadRepeatBg = findViewById(R.id.spot_read_repeat_bg);
        spotReadEvaluateBg = findViewById(R.id.spot_read_evaluate_bg);
        spotReadCiBg = findViewById(R.id.spot_read_ci_bg);
        spotReadSentenceBg = findViewById(R.id.spot_read_sentence_bg);
        spotReadQuestionBg = findViewById(R.id.spot_read_question_bg);
        viewPager = findViewById(R.id.spot_read_view_pager);
        spotReadQuestion = findViewById(R.id.spot_read_question);
        spotReadQuestionTv = findViewById(R.id.spot_read_question_tv);

        error = findViewById(R.id.spot_read_error);
        martScore = findViewById(R.id.spot_read_mart);
        spotRedeNo = findViewById(R.id.spot_read_no);
        noBg = findViewById(R.id.spot_read_no_bg);
        spotReadNoTv = findViewById(R.id.spot_read_no_tv);

        spotReadAloudBg = findViewById(R.id.spot_read_aloud_bg);
        spotReadAloud = findViewById(R.id.spot_read_aloud);
        seekBar = findViewById(R.id.music_seek);

        pianBg = findViewById(R.id.spot_read_pian_bg);
        pian = findViewById(R.id.spot_read_pian);

        if (spotReadType == 1) {
            spotReadRepeatBg.setVisibility(View.VISIBLE);
            spotReadEvaluateBg.setVisibility(View.VISIBLE);
            spotReadCiBg.setVisibility(View.GONE);
            spotReadSentenceBg.setVisibility(View.GONE);
            spotReadQuestionBg.setVisibility(View.GONE);
            martScore.setVisibility(View.GONE);
            spotReadAloudBg.setVisibility(View.VISIBLE);
            pianBg.setVisibility(View.GONE);
            noBg.setVisibility(View.VISIBLE);
        } else {
            noBg.setVisibility(View.GONE);
            spotReadRepeatBg.setVisibility(View.GONE);
            spotReadEvaluateBg.setVisibility(View.GONE);
            spotReadCiBg.setVisibility(View.VISIBLE);
            spotReadSentenceBg.setVisibility(View.VISIBLE);
            martScore.setVisibility(View.VISIBLE);
            spotReadAloudBg.setVisibility(View.GONE);
            pianBg.setVisibility(View.VISIBLE);
            if (questionType == 6) {
                spotReadQuestionBg.setVisibility(View.GONE);
            } else {
                spotReadQuestionBg.setVisibility(View.VISIBLE);
            }
            spotReadCiBg.setOnClickListener(this);
            spotReadSentenceBg.setOnClickListener(this);
            spotReadQuestionBg.setOnClickListener(this);
            martScore.setOnClickListener(this);
            pianBg.setOnClickListener(this);
        }

        spotReadEn.setOnClickListener(this);
        spotRedeNo.setOnClickListener(this);
        spotNewWord.setOnClickListener(this);
        spotReadTranslate.setOnClickListener(this);
        spotReadNotes.setOnClickListener(this);
        setting.setOnClickListener(this);
        spotReadRepeat.setOnClickListener(this);
        spotReadEvaluate.setOnClickListener(this);
        spotReadRecodeBg.setOnClickListener(this);
        spotReadAloud.setOnClickListener(this);

        spotNewWord.setOnLongClickListener(this);
        spotRedeNo.setOnLongClickListener(this);
        spotReadEn.setOnLongClickListener(this);
        spotReadTranslate.setOnLongClickListener(this);
        spotReadNotes.setOnLongClickListener(this);
        error.setOnClickListener(this);
    }

    /**
     * Asks checkLrcDown which subtitle to fetch next and downloads it; each successful download
     * calls back into this method, so the chain repeats until checkLrcDown returns -1. Case 4
     * fetches the user-edited file (type name 5) from tempUrl.
     */
    private void initDown() {
        switch (checkLrcDown()) {
            case -1:
                //全部加载完成
                initSetData();
                // initSetData runs first because initData passes sentenceIdOpen to the adapter it
                // builds.
                initData();
                break;
            case 0:
                //新词
                if(dialog == null){
                    // Normally the dialog already exists from onCreate; a new one is created only
                    // if it was never made.
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc",
                        newWordUrl);
                break;
            case 1:
                //注释
                if(dialog == null){
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc",
                        notesUrl);
                break;
            case 2:
                //原文
                if(dialog == null){
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc",
                        enUrl);
                break;
            case 3:
                //中文
                if (dialog == null) {
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc",
                        cnUrl);
                break;
            case 4:
                //用户编辑字幕
                if(dialog == null){
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(5) + mId + ".lrc",
                        tempUrl);
                break;
            default:
                break;
        }
    }


    /**
     * Sets every local subtitle path, then returns the next type to download or -1 when done. With
     * audio it checks the disk: while the new-word file is missing it returns 0, and once it
     * exists the later files are checked in the order of the else-if chain. Without audio it never
     * looks at the disk and instead steps downLrcType, so successive calls return 0, 1, 2, 3, 4
     * and then -1, fetching all five files each time the screen opens.
     */
    private int checkLrcDown() {
        // The default 0 is what gets returned for audio lessons when the new-word file does not
        // exist yet.
        int downType = 0;
        path = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc";
        enPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc";
        cnPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc";
        notesWordPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc";
        tempPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(5) + mId + ".lrc";

        if (spotReadType == 1) {
            if (new File(path).exists()) {
                if (!new File(enPath).exists()) {
                    //文件不存在，准备下载
                    downType = 2;
                } else if (!new File(cnPath).exists()) {
                    //文件不存在，准备下载
                    downType = 3;
                } else if ((spotReadType == 0 && tempUrl != null) && !new File(tempPath).exists()) {
                    //文件不存在，准备下载
                    downType = 4;
                } else if (!new File(notesWordPath).exists()) {
                    //文件不存在，准备下载
                    downType = 1;
                } else {
                    downType = -1;
                }
            }
        } else {
            // First call moves the cursor from -2 to 0; after type 4 has been fetched the next
            // call reports -1 and leaves the cursor at -1.
            if (downLrcType == -2) {
                downType = 0;
                downLrcType = 0;
            } else if (downLrcType == 4) {
                downType = -1;
                downLrcType = -1;
            } else {
                downType = downLrcType + 1;
                downLrcType = downLrcType + 1;
            }
        }
        return downType;
    }

    /**
     * Builds and shows a loading dialog that neither the back key nor an outside touch can close,
     * so it stays until code dismisses it.
     */
    private void initLoadingDialog() {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Loading dialog for recording uploads; kept in its own field so later uploads can show it
     * again without rebuilding.
     */
    private void initLoadingDialog1() {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(this)
                .setMessage("上传录音中....")
                .setCancelable(false)
                .setCancelOutside(false);
        dialog1 = builder.create();
        dialog1.show();
    }

    /**
     * Closes the screen; the View parameter gives it a click-handler signature.
     */
    public void onBack(View view) {
        finish();
    }

    /**
     * Remote address of the English subtitle from the intent; tempUrl is the user-edited
     * subtitle's address, also forwarded to the sentence and cloze screens.
     */
    private String enUrl;
    private String tempUrl;

    /**
     * Downloads url into dir/filename, runs LrcParser.encodeLrc on the saved file, then resumes
     * the chain through initDown. Any download error closes the screen, since initData needs every
     * file.
     */
    public void downLrcFile(String dir, final String filename, String url) {
        OkHttpUtils.get().url(url)
                .build()
                .execute(new FileCallBack(dir, filename) {
                    @Override
                    public void onResponse(File file, int id) {

                        LrcParser.encodeLrc(dir + filename);
                        initDown();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(), "下载字幕文件失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    //获取设置；
    private void initSetData() {
        // Stored counts are zero-based, so one is added: a stored speak count of 0 gives readNum
        // 1, meaning order-read plays each line once before moving on.
        int sc = Utils.getSpotReadSpeakNum(getApplicationContext());
        readNum = sc + 1;
        repeatInterval = Utils.getSpotReadRepeatInterval(getApplicationContext());
        int pc = Utils.getSpotReadEvaluationNum(getApplicationContext());
        // Same offset for evaluation: a stored count of 1 gives evaluateNum 2, so in evaluate mode
        // a line plays twice before playPosition advances.
        evaluateNum = pc + 1;
        evaluateInterval = Utils.getSpotReadEvaluationInterval(getApplicationContext());
        // Pass mark for the evaluator grade, set as a constant rather than read from settings.
        evaluateSkip = 110;
        sentenceIdOpen = Utils.getSpotReadSentenceId(getApplicationContext());
    }

    //显示数据
    private void initData() {

        // Each parse is told whether a '.tmp' file exists next to the subtitle; the English
        // subtitle parsed next is the line index that playback, flags and upload reports use.
        notesWordLrcBean = LrcParser.parserLrcFromFile(notesWordPath, new File(notesWordPath + ".tmp").exists(), "spot");
        englishWordLrcBean = LrcParser.parserLrcFromFile(enPath, new File(enPath + ".tmp").exists(), "spot");
        translateWordLrcBean = LrcParser.parserLrcFromFile(cnPath, new File(cnPath + ".tmp").exists(), "spot");
        newWordLrcBean = LrcParser.parserLrcFromFile(path, new File(path+".tmp").exists(),"spot");
        tempLrcBean = LrcParser.getUserEditLrc(tempPath,new File(tempPath+".tmp").exists());

        // Both flag lists are emptied and refilled with one false entry per English line, because
        // the adapter, handler and evaluator index them by playPosition.
        isRead.clear();
        isError.clear();
        for (int i = 0; i < englishWordLrcBean.items.size(); i++) {
            isRead.add(false);
            isError.add(false);
        }
        spotReadAdapter = new SpotReadAdapter(getApplicationContext(), newWordLrcBean, englishWordLrcBean,
                translateWordLrcBean, notesWordLrcBean, Utils.getSpotReadTypefaceSize(getApplicationContext()),
                isError, isRead, mId, sentenceIdOpen,playPosition);
        adapter = new SlideExpandableListAdapter(spotReadAdapter);
        listView.setAdapter(adapter);

        spotReadAdapter.setOnSpotReadTagClick(new SpotReadAdapter.OnSpotReadTagClick() {
            @Override
            public void onTagClick(int groupPosition, int childPosition, boolean isDoubleClick, String string) {
                // A double tap pauses the lesson audio and speaks the tapped word; with the
                // new-word subtitle as main it only refreshes rows, while notes or English look
                // the word up online and show it in the row.
                if (isDoubleClick) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    syntheticAudio.startSpeaking(Utils.getTureAnswerString(string), null);
                    if (spotType == 0) {
                        spotReadAdapter.notifyDataSetChanged();
                    } else if (spotType == 2 || spotType == 1) {
                        //在线获取单词释义
                        getOnlineWord(Utils.getTureAnswerString(string), groupPosition);
                    }
                } else {
                    // A single tap clears any looked-up word and records the row; with no
                    // secondary subtitle open the expanded row is collapsed first, then the row is
                    // handled like an ordinary item click.
                    spotReadAdapter.initTagData(null);
                    pPosition = groupPosition;
                    if (expandType == -1) {
                        //没有展开副字幕时收起
                        expandIsOpen = false;
                        pPosition = -1;
                        adapter.initOldExpandPosition(expandType);
                        adapter.notifyDataSetChanged();
                    }
                    initClick(groupPosition);
                }
            }
        });

        // A plain row tap plays or pauses that line with audio, or only moves the highlight
        // without it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                initClick(position);
            }
        });

        // Long-pressing a row starts an MP3 recording tied to that row, whose start time is later
        // sent with the upload.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //（开始录音）
                if (isRecod) {
                    Toast.makeText(getApplicationContext(), "录音中.....", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "开始录音", Toast.LENGTH_SHORT).show();
                    longPosition = position;
                    // Playing audio and its seek-bar countdown are stopped before recording
                    // starts.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            seekBar.setVisibility(View.GONE);
                        }
                    }

                    // The queued replay is cancelled before the evaluation so a scheduled task
                    // does not restart audio during the recording.
                    if (mIse != null && mIse.isEvaluating()) {
                        initTimer(true);
                        mIse.cancel();
                    }

                    isRecod = true;

                    spotReadRecodeBg.setVisibility(View.VISIBLE);
                    spotReadRecode.startAnimation(rotate);
                    // The timestamp names the recording file, and getQiNiuToken rebuilds the same
                    // path and upload key from it.
                    systemTime = Utils.getSystemTime(0);
                    File file = new File(MusicUtil.getUserDir() + "Record");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    mp3Recorder = new MP3Recorder(new File(MusicUtil.getUserDir() + "Record", mId + "_" + systemTime + ".mp3"));
                    // If the recorder fails to start, the error is only logged; isRecod is already
                    // true, so the overlay stays until the finger lifts or the overlay is tapped.
                    try {
                        mp3Recorder.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        // A recording ends when a finger lifts anywhere over the list; returning false leaves
        // every touch to the list's own handling.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if(action == MotionEvent.ACTION_UP && isRecod){
                    spotReadRecodeBg.setVisibility(View.GONE);
                    spotReadRecode.clearAnimation();
                    isRecod = false;

                    //上传
                    if (dialog1 == null) {
                        initLoadingDialog1();
                    } else {
                        dialog1.show();
                    }
                    mp3Recorder.stop();
                    getQiNiuToken();
                }
                return false;
            }
        });

        // Questions are requested only after all subtitles are in place; this request's callbacks
        // are what dismiss the loading dialog.
        initQuestionData();
    }

    /**
     * With audio, any queued replay and evaluation are cancelled, then the tapped line pauses if
     * it is the one playing or otherwise starts. Without audio it only moves the highlight and
     * scrolls: a row at or past the last visible one (position > last - 1, e.g. row 9 when the
     * last visible is 9) is brought into view with setSelection.
     */
    private void initClick(int position) {
        if (isRecod) {
            Toast.makeText(getApplicationContext(), "录音中.....", Toast.LENGTH_SHORT).show();
        } else {
            if(spotReadType == 1) {
                initTimer(true);
                spotReadRecodeBg.setVisibility(View.GONE);
                spotReadRecode.clearAnimation();
                // mIse is created in onCreate exactly when spotReadType becomes 1, so it exists in
                // this branch.
                mIse.cancel();
                if (position == playPosition && mediaPlayer.isPlaying()) {
                    //如果正在播放，暂停
                    mediaPlayer.pause();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        seekBar.setVisibility(View.GONE);
                    }
                } else {
                    play(position);
                }
            }else {
                //播放背景选择
                playPosition = position;
                spotReadAdapter.initPlayPosition(position,isError,isRead);
                if (expandType != -1) {
                    adapter.initExpandPosition(position);
                } else {
                    spotReadAdapter.notifyDataSetChanged();
                    if(position > listView.getLastVisiblePosition()-1){
                        listView.setSelection(position);
                    }
                }

            }
        }
    }

    /**
     * Row whose secondary content is expanded, or -1 for none; compared with playPosition and
     * tapped rows so the same row is not expanded again.
     */
    private int pPosition = -1;
    /**
     * Whether the list currently has an expanded row; getOnlineWord and reductionOldExpandPosition
     * both read and set it.
     */
    private boolean expandIsOpen = false;

    /**
     * Dispatches taps by comparing the view with each stored field; only the first matching branch
     * runs.
     */
    @Override
    public void onClick(View v) {

        // The four subtitle buttons open or close that secondary subtitle; while the no-sound type
        // (4) is the main subtitle they only hint that a long press switches it.
        if (v == spotReadEn) {
            if(spotType == 4){
                Toast.makeText(getApplicationContext(), "长按切换主字幕", Toast.LENGTH_SHORT).show();
            }else{
                reductionOldExpandPosition(2);
            }
        } else if (v == spotNewWord) {
            if(spotType == 4){
                Toast.makeText(getApplicationContext(), "长按切换主字幕", Toast.LENGTH_SHORT).show();
            }else{
                reductionOldExpandPosition(0);
            }
        } else if (v == spotReadNotes) {
            if(spotType == 4){
                Toast.makeText(getApplicationContext(), "长按切换主字幕", Toast.LENGTH_SHORT).show();
            }else{
                reductionOldExpandPosition(1);
            }
        } else if (v == spotReadTranslate) {
            if(spotType == 4){
                Toast.makeText(getApplicationContext(), "长按切换主字幕", Toast.LENGTH_SHORT).show();
            }else{
                reductionOldExpandPosition(3);
            }
        } else if (v == spotRedeNo) {
            // The no-sound button has no secondary view, so a tap makes it the main subtitle
            // directly.
            reductionSpotType(4);
        } else if (v == setting) {
            // The settings dialog is built once with the lesson type and its data reloaded every
            // time it opens.
            if (spotReadSetDialog == null) {
                spotReadSetDialog = new SpotReadSetDialog(this,spotReadType);
            }
            spotReadSetDialog.show();
            spotReadSetDialog.initData();
        } else if (v == spotReadRepeat) {
            // Repeat, evaluate and read-aloud are exclusive: turning one on clears the other two,
            // tapping the active one turns all three off, and initRepeatAndEvaluateBg cancels any
            // queued replay.
            if(isRepeat){
                isRepeat = false;
            }else{
                isRepeat = true;
                isEvaluate = false;
                isOrderRead = false;
            }
            initRepeatAndEvaluateBg();
        } else if (v == spotReadEvaluate) {
            if(isEvaluate){
                isEvaluate = false;
            }else{
                isEvaluate = true;
                isRepeat = false;
                isOrderRead = false;
            }
            initRepeatAndEvaluateBg();
        }else if (v == spotReadAloud) {
            if(isOrderRead){
                isOrderRead = false;
            }else{
                isOrderRead = true;
                isEvaluate = false;
                isRepeat = false;
            }
            initRepeatAndEvaluateBg();
        } else if (v == spotReadRecodeBg) {
            //结束录音或评测
            spotReadRecodeBg.setVisibility(View.GONE);
            spotReadRecode.clearAnimation();
            // The overlay serves both recording and evaluation: while recording a tap stops and
            // uploads, otherwise it cancels queued playback and stops the evaluator.
            if (isRecod) {
                isRecod = false;
                if (dialog1 == null) {
                    initLoadingDialog1();
                } else {
                    dialog1.show();
                }
                mp3Recorder.stop();
                getQiNiuToken();
            } else {
                initTimer(true);
                mIse.stopEvaluating();
            }
        } else if (v == spotReadCiBg) {
            // The word-choice file name has no type name between title and mId, unlike the
            // subtitle files.
            final String path = MusicUtil.getUserDir() + "lrc/" + musicTitle + mId + ".lrc";
            // Saved progress leads to a continue prompt built once and reused: confirm resumes
            // reciting, while cancel wipes the saved progress and the '01' scores for this lesson
            // and opens word choice again from the start.
            if (Utils.getReciteWordActivityUtil(getApplicationContext(), mId) != null) {
                //已经存在的记录，考虑是否需要继续
                if (wordMessageDialog2 == null) {
                    wordMessageDialog2 = new MessageDialog(this, "是否继续学习", 1);
                    wordMessageDialog2.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                        @Override
                        public void onSureClick() {
                            jumpReciteWordActivity(path);
                            wordMessageDialog2.dismiss();
                        }

                        @Override
                        public void onCancelClick(int removeType) {
                            Utils.setReciteWordActivityUtil(getApplicationContext(), null, mId);
                            ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType("01", mId, sType);
                            wordMessageDialog2.dismiss();
                            jumpWordChoiceActivity(path, 1);
                        }
                    });
                }
                wordMessageDialog2.show();
            } else {
                jumpWordChoiceActivity(path, 1);
            }
        } else if (v == spotReadSentenceBg) {
            // Same pattern for sentence study; restarting clears saved progress and the '02'
            // scores for each question id the sentence screen declares.
            if (Utils.getSpotReadSentenceUtil(getApplicationContext(), mId, uId, 0) != null) {
                if (wordMessageDialog3 == null) {
                    wordMessageDialog3 = new MessageDialog(this, "是否继续学习", 1);
                    wordMessageDialog3.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                        @Override
                        public void onSureClick() {
                            jumpSpotReadSentenceActivity();
                            wordMessageDialog3.dismiss();
                        }

                        @Override
                        public void onCancelClick(int removeType) {
                            Utils.setSpotReadSentenceUtil(getApplicationContext(), null, mId, uId, sType);
                            for (String qId : SpotReadSentenceActivity.qIds) {
                                ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType("02", mId, sType, qId);
                            }
                            //跳转至句义课程学习
                            jumpSpotReadSentenceActivity();
                            wordMessageDialog3.dismiss();
                        }
                    });
                }
                wordMessageDialog3.show();
            } else {
                //跳转至句义课程学习
                jumpSpotReadSentenceActivity();
            }
        } else if (v == pianBg) {
            // Same pattern for the custom cloze; restarting clears its saved progress and the
            // scores under the second product id for each of its question ids.
            if (Utils.getCustomClozeUtil(getApplicationContext(), mId, uId) != null) {
                if (wordMessageDialog4 == null) {
                    wordMessageDialog4 = new MessageDialog(this, "是否继续学习", 1);
                    wordMessageDialog4.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                        @Override
                        public void onSureClick() {
                            jumpCustomClozeActivity();
                            wordMessageDialog4.dismiss();
                        }

                        @Override
                        public void onCancelClick(int removeType) {
                            Utils.setCustomClozeUtil(getApplicationContext(), null, mId, uId);
                            for (String qId : CustomClozeActivity.qIds) {
                                ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType(Utils.getPIds()[1], mId, sType, qId);
                            }
                            jumpCustomClozeActivity();
                            wordMessageDialog4.dismiss();
                        }
                    });
                }
                wordMessageDialog4.show();
            } else {
                jumpCustomClozeActivity();
            }

        } else if (v == spotReadQuestionBg) {
            //展开或收起理解题目
            if (qusetionOpen) {
                qusetionOpen = false;
                spotReadQuestion.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadQuestionTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                viewPager.setVisibility(View.GONE);
                spotReadViewPagerView.setVisibility(View.GONE);
            } else {
                // Opening the questions first makes English (type 2) the main subtitle, then shows
                // the pager; closing only hides the pager and restores the button look.
                reductionSpotType(2);
                qusetionOpen = true;
                spotReadQuestion.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
                spotReadQuestionTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
                viewPager.setVisibility(View.VISIBLE);
                spotReadViewPagerView.setVisibility(View.VISIBLE);
            }
        } else if (v == error) {
            // Reports a problem by saving a screenshot of the window and opening the image editor
            // on it, tagged with the user-edited subtitle type at time zero. insertImage returns
            // null when the image cannot be stored, and then nothing is launched.
            Intent intent = new Intent(this, ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", LrcParser.getLrcType(5));
            intent.putExtra("time", "00:00.00");
            intent.putExtra("screenType", 1);
            Bitmap bitmap = Utils.getWindowBitmap(this);
            String imageUri = MediaStore.Images.Media.insertImage(this.getContentResolver(), bitmap, null, null);
            if (imageUri == null) {
                Toast.makeText(getApplicationContext(), "保存截图失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Uri uri = Uri.parse(imageUri);
            intent.setData(uri);
            startActivity(intent);
        } else if (martScore == v) {
            initGradeDialog();
        }
    }

    /**
     * Builds and shows a single-section grade dialog sized to the question count, or returns null
     * with nothing shown when there are no questions; onDestroy reuses it to submit scores.
     */
    private GradeDialog initGradeDialog(){
        GradeDialog gradeDialog = null;
        if(questionUtilses != null && questionUtilses.size() > 0){
            String titles[] = {"题"};
            String scoreLIds[] = {lId};
            int mSize[] = {questionUtilses.size()};
            gradeDialog = new GradeDialog(this, titles, mId, pId,
                    qIds, scoreLIds ,mSize, sType);
            gradeDialog.show();
        }
        return gradeDialog;
    }

    //获取试题
    private void initQuestionData() {
        // Fetches this lesson's comprehension questions, splits the timestamps out of each answer
        // and fills the pager with one page per question.
        OkHttpUtils.get()
                .url("http://cet-api.example/api_product/question")
                .addParams("id", mId)
                .addParams("type", "2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, final int id) {

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Gson gson1 = new Gson();
                        RequestResult<QuestionGson> rr = gson1.fromJson(response, new TypeToken<RequestResult<QuestionGson>>() {
                        }.getType());
                        String ret = rr.ret;
                        // ret "0" means success; any other value shows the server message and the
                        // pager gets no adapter.
                        if ("0".equals(ret)) {

                            // rr.data.list may be null; the splitting is skipped then and getCount
                            // reports 0 pages.
                            questionUtilses = rr.data.list;

                            //分割答案文段
                            if (questionUtilses != null) {
                                for (int j = 0; j < questionUtilses.size(); j++) {

                                    QuestionUtils questionUtils = questionUtilses.get(j);
                                    List<List<String>> times = new ArrayList<>();
                                    for (int k = 0; k < questionUtils.getAnswer().size(); k++) {
                                        String answer = questionUtils.getAnswer().get(k);
                                        List<String> time = new ArrayList<>();
                                        // An answer such as "B[01:02.30][01:05.00]" splits on '['
                                        // into "B" and two stamps: "B" replaces the answer in
                                        // place and the stamps, with ']' removed, form that
                                        // answer's times list. An answer without '[' keeps its
                                        // text and gets an empty list.
                                        String str_item[] = answer.split("\\[");
                                        for (int l = 0; l < str_item.length; l++) {
                                            if (l == 0) {
                                                questionUtils.getAnswer().set(k, str_item[l]);
                                            } else {
                                                time.add(str_item[l].replace("]", ""));
                                            }
                                        }
                                        times.add(time);
                                    }
                                    questionUtils.setTimes(times);
                                }
                            }
                            // Pages are created on demand by the fragment manager from
                            // questionUtilses, so the list must not be replaced while the pager
                            // shows it.
                            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                                @Override
                                public Fragment getItem(int position) {
                                    // Each page gets its question, its index and the total count
                                    // together with the score keys used by the grade dialog.
                                    return SpotReadQuestionFragmen.getInstance(questionUtilses.get(position),
                                            position, questionUtilses.size(), mId, pId, qIds[0],
                                            lId, sType);
                                }

                                @Override
                                public int getCount() {
                                    return questionUtilses == null ? 0 : questionUtilses.size();
                                }
                            });
                        } else {
                            Toast.makeText(getApplicationContext(), rr.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    /**
     * 跳转到背单词界面
     */
    private void jumpReciteWordActivity(String path) {
        Intent intent = new Intent(getApplicationContext(), ReciteWordsActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("mId", mId);
        // sType is passed as "type" so the recite screen stores its scores under the same type as
        // this screen.
        intent.putExtra("type", sType);
        startActivity(intent);
    }

    /**
     * 打开模板学习界面
     *
     * @param path       单词本路径
     * @param screenType 模板的类型
     */
    private void jumpWordChoiceActivity(String path, int screenType) {
        Intent intent = new Intent(getApplicationContext(), WordChoiceActivity.class);
        intent.putExtra("courseid", mId);
        intent.putExtra("path", path);
        intent.putExtra("type", sType);
        intent.putExtra("screenType", screenType);
        startActivity(intent);
    }

    /**
     * 跳转到句义课中
     */
    private void jumpSpotReadSentenceActivity() {
        Intent intent = new Intent(this, SpotReadSentenceActivity.class);
        intent.putExtra("mId", mId);
        intent.putStringArrayListExtra("tempLrcBean",tempLrcBean);
        intent.putExtra("uId", uId);
        intent.putExtra("musicName", musicTitle);
        intent.putExtra("tempUrl",tempUrl);
        startActivity(intent);
    }

    /**
     * 跳转到用户自定义界面
     */
    private void jumpCustomClozeActivity() {
        Intent intent = new Intent(getApplicationContext(), CustomClozeActivity.class);
        intent.putExtra("mId", mId);
        intent.putExtra("uId", uId);
        intent.putExtra("musicName", musicTitle);
        intent.putExtra("tempUrl",tempUrl);
        startActivity(intent);
    }

    /**
     * Does nothing when type is already the main subtitle. The old highlight is cleared before
     * expandType changes, since reductionBottomViewBg reads it. Tapping the open type again closes
     * the expansion; with none open it opens at the playing row; with another one open it only
     * swaps the content shown.
     */
    private void reductionOldExpandPosition(int type) {
        if (spotType != type) {
            //和显示的主字幕不同的情况
            //恢复背景
            reductionBottomViewBg();
            if (expandType == type) {
                //如果再次点击，则关闭
                expandType = -1;
                pPosition = -1;
                expandIsOpen = false;
                spotReadAdapter.initExpandType(expandType);
                adapter.initOldExpandPosition(expandType);
                adapter.notifyDataSetChanged();
            } else if (expandType == -1) {
                expandType = type;
                spotReadAdapter.initExpandType(expandType);

                if (!expandIsOpen) {
                    //如果折叠没打开状态
                    expandIsOpen = true;
                    // Marks the list as opened; the row is then expanded only when pPosition
                    // differs from the playing row.
                    adapter.initOldExpandPosition(-2);
                }
                if (pPosition != playPosition) {
                    pPosition = playPosition;
                    adapter.initExpandPosition(playPosition);
                }
            }else {
                expandType = type;
                spotReadAdapter.initExpandType(expandType);
                spotReadAdapter.notifyDataSetChanged();
            }
            // Any looked-up word is cleared whenever the secondary subtitle changes.
            spotReadAdapter.initTagData(null);
            //显示背景
            setBottomViewBg();
        }
    }

    //切换主字幕
    private void reductionSpotType(int type) {
        // Switches the main subtitle: highlights are cleared while expandType and spotType still
        // hold their old values, any expansion is closed, the new main button is filled, and rows
        // re-render with the staggered layout animation.
        if (spotType != type) {
            //恢复背景
            reductionBottomViewBg();
            reductionSpotTypeViewBg();
            expandType = -1;
            spotType = type;

            //显示背景
            setBottomViewBg();
            setSpotTypeViewBg();

            spotReadAdapter.initSpotType(spotType);

            adapter.initOldExpandPosition(expandType);
            listView.setLayoutAnimation(controller);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Cancels any queued replay first, so a task scheduled under the old mode never fires, then
     * outlines at most one of the three mode buttons, checking the flags in the order repeat,
     * evaluate, read-aloud.
     */
    private void  initRepeatAndEvaluateBg(){
        initTimer(true);
        if(isRepeat) {
            spotReadRepeat.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
            spotReadEvaluate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            spotReadAloud.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
        }else if(isEvaluate){
            spotReadRepeat.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            spotReadEvaluate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
            spotReadAloud.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
        }else if(isOrderRead){
            spotReadAloud.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
            spotReadEvaluate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            spotReadRepeat.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
        }else{
            spotReadRepeat.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            spotReadEvaluate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            spotReadAloud.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
        }
    }

    //恢复底部背景
    private void reductionBottomViewBg() {
        // Clears the outline of the button matching the open secondary type; -1 matches no case
        // and changes nothing.
        switch (expandType){
            case 0:
                spotNewWord.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotNewWordTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 1:
                spotReadNotes.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadNotesTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 2:
                spotReadEn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadEnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 3:
                spotReadTranslate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadTranslateTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 4:
                spotRedeNo.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadNoTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            default:
                break;
        }
    }

    //设置底部背景
    private void setBottomViewBg() {
        // Outlines the button of the open secondary type, distinct from the filled style
        // setSpotTypeViewBg gives the main subtitle.
        switch (expandType) {
            case 0:
                spotNewWord.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
                spotNewWordTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
                break;
            case 1:
                spotReadNotes.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
                spotReadNotesTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
                break;
            case 2:
                spotReadEn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
                spotReadEnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
                break;
            case 3:
                spotReadTranslate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
                spotReadTranslateTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
                break;
            case 4:
                spotRedeNo.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
                spotReadNoTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
                break;
            default:
                break;
        }

    }
    //恢复主字幕按钮背景
    private void reductionSpotTypeViewBg() {
        // Clears the filled style from the current main subtitle's button; must run before
        // spotType changes.
        switch (spotType) {
            case 0:
                spotNewWord.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotNewWordTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 1:
                spotReadNotes.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadNotesTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 2:
                spotReadEn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadEnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 3:
                spotReadTranslate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadTranslateTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 4:
                spotRedeNo.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadNoTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            default:
                break;
        }
    }

    //设置主字幕按钮背景
    private void setSpotTypeViewBg() {
        // Fills the new main subtitle's button and turns its label to the background colour.
        switch (spotType) {
            case 0:
                spotNewWord.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                spotNewWordTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            case 1:
                spotReadNotes.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                spotReadNotesTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            case 2:
                spotReadEn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                spotReadEnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            case 3:
                spotReadTranslate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                spotReadTranslateTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            case 4:
                spotRedeNo.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                spotReadNoTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            default:
                break;
        }
    }

    /**
     * A long press makes that subtitle the main one; returning true consumes the event, so the
     * click listener does not also toggle a secondary view.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v == spotNewWord) {
            reductionSpotType(0);
        } else if (v == spotReadTranslate) {
            reductionSpotType(3);
        } else if (v == spotReadNotes) {
            reductionSpotType(1);
        } else if (v == spotReadEn) {
            reductionSpotType(2);
        } else if (spotRedeNo == v) {
            reductionSpotType(4);
        }
        return true;
    }

    /**
     * Polls the player every 100 ms: once it reaches endTime it pauses, marks the line read and,
     * by mode, schedules the next play through initTask. With no mode on, the line simply stays
     * paused.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is polling; once onDestroy nulls the player, nothing re-posts and the
            // loop ends.
            if (msg.what == 1 && mediaPlayer != null) {
                if (mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() >= endTime) {
                    mediaPlayer.pause();
                    isRead.set(playPosition,true);
                    if(isRepeat){
                        //获取间隔时间
                        long delayTime = 0;
                        // Repeat waits a fraction of the line length: for a line from 2000 to 6000
                        // ms, setting 0 waits 1000 ms, setting 1 waits 2000 and any other value
                        // 4000.
                        if (repeatInterval == 0) {
                            //(1/4)*间隔时间
                            delayTime = (long) ((endTime - startTime) * 0.25);
                        } else if (repeatInterval == 1) {
                            delayTime = (long) ((endTime - startTime) * 0.5);
                        } else {
                            delayTime = endTime - startTime;
                        }
                        initTask(playPosition,delayTime);
                    }else if(isEvaluate){
                        long delayTime = 0;
                        if (evaluateInterval == 0) {
                            delayTime = (long) (endTime - startTime);
                        } else if (evaluateInterval == 1) {
                            delayTime = (long) ((endTime - startTime)*1.5);
                        } else if (evaluateInterval == 2) {
                            delayTime = (endTime - startTime) * 2;
                        }

                        // Evaluate waits 1, 1.5 or 2 times the line length (4000, 6000 or 8000 ms
                        // for the same line) and advances only after evaluateNum plays; with
                        // evaluateNum 2 the line plays twice. An interval setting outside 0 to 2
                        // leaves the delay at 0.
                        if (evaluateNum <= evaluateNumed) {
                            isRead.set(playPosition,true);
                            evaluateNumed = 1;
                            // On the last line this moves past the end; play() ignores indexes at
                            // or beyond the line count, so the sequence stops there.
                            playPosition+=1;
                        } else {
                            evaluateNumed = evaluateNumed + 1;
                        }
                        initTask(playPosition,delayTime);
                    }else if(isOrderRead){
                        // Order-read advances after readNum plays of the line and always waits a
                        // quarter of the line length, e.g. 1000 ms for a 4000 ms line.
                        if(readNum <= readNumed) {
                            readNumed = 1;
                            playPosition+=1;
                        }else{
                            readNumed = readNumed+ 1;
                        }
                        long delayTime = (long) ((endTime - startTime)*0.25);
                        initTask(playPosition,delayTime);
                    }
                }
                // Removing before re-posting keeps a single polling message queued, even when
                // play() has posted another one.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 100);
            }
        }
    };

    private void play(final int position) {
        playPosition = position;
        // playPosition is stored before this check, so an out-of-range index is kept but plays
        // nothing.
        if(playPosition < englishWordLrcBean.items.size()) {
            startTime = englishWordLrcBean.items.get(playPosition).time;

            String word = englishWordLrcBean.items.get(playPosition).content;
            // Lines with empty text are skipped by recursing to the next index.
            if (TextUtils.isEmpty(word)) {
                playPosition += 1;
                play(playPosition);
                return;
            }

            // A start time of -1 plays nothing for that line.
            if (startTime != -1) {
                if (playPosition == englishWordLrcBean.items.size()-1) {
                    // The last line has no next timestamp, so it plays to the end of the audio.
                    endTime = mediaPlayer.getDuration();
                } else {
                    endTime = englishWordLrcBean.items.get(playPosition + 1).time;
                }

                // max is the line length, e.g. 2000 to 6000 ms gives 4000, used both as the seek
                // bar range and as the countdown length.
                final int max = endTime - startTime;

                seekBar.setVisibility(View.VISIBLE);
                seekBar.setMax(max);
                countDownTimer = new CountDownTimer(max,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Progress shows elapsed time: with max 4000 and 2500 ms left, the bar is
                        // at 1500.
                        seekBar.setProgress((int) (max -  millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {
                        seekBar.setVisibility(View.GONE);
                    }
                };
                countDownTimer.start();

                // Playback starts at the line's time; the polling posted next stops it at endTime.
                mediaPlayer.seekTo(startTime);
                mediaPlayer.start();
                handler.sendEmptyMessage(1);

                // The highlight follows the playing line: an open secondary view moves its
                // expansion to it, otherwise rows refresh and the list scrolls when the line
                // reaches the bottom of the visible rows.
                spotReadAdapter.initPlayPosition(playPosition,isError,isRead);

                if(expandType != -1){
                    adapter.initExpandPosition(playPosition);
                }else{
                    spotReadAdapter.notifyDataSetChanged();
                    if(playPosition > listView.getLastVisiblePosition()-1){
                        listView.setSelection(playPosition);
                    }
                }
            }
        }
    }

    /**
     * Cancels the whole Timer, not just the task: a cancelled Timer cannot schedule again, so the
     * field is nulled and initTask creates a new one. Passing false does nothing.
     */
    private void initTimer(boolean isInitTimer){
        if(isInitTimer && timer != null) {
            if(wordPlayTask != null)
                wordPlayTask.cancel();
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Keeps at most one pending play: any earlier task is cancelled before a new one for line num
     * is scheduled delayTime ms ahead on the shared Timer.
     */
    private void initTask(int num,long delayTime){
        if(timer == null)
            timer = new Timer();
        if(wordPlayTask != null)
            wordPlayTask.cancel();
        wordPlayTask = new WordPlayTask(num);
        timer.schedule(wordPlayTask, delayTime);
    }

    /**
     * Whether the first-run tip is still enabled for this user and screen.
     */
    private boolean tips;

    /**
     * Listens for two settings actions: one reloads counts, intervals and the sentence-id switch,
     * the other changes the row text size.
     */
    private void registerMyReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.jalriren.cet6.views.SpotReadSetDialog.SPOT_READ_SET");
        mFilter.addAction("com.jalriren.cet6.views.SpotReadSetDialog.SPOT_READ_SET_TYPEFACE_SIZE");
        myReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A settings change reloads the values through initSetData, then has the adapter
                // re-read the sentence-id switch.
                if (intent.getAction().equals("com.jalriren.cet6.views.SpotReadSetDialog.SPOT_READ_SET")) {
                    initSetData();
                    spotReadAdapter.initSentenceIdOpen();

                } else if (intent.getAction().equals("com.jalriren.cet6.views.SpotReadSetDialog.SPOT_READ_SET_TYPEFACE_SIZE")) {
                    spotReadAdapter.initTypefaceSize();
                }
            }
        };
        registerReceiver(myReceiver, mFilter);
    }

    private void unregisterMyReceiver() {
        unregisterReceiver(myReceiver);
    }

    /**
     * Unregisters the receiver, cancels the Timer, then releases and nulls the player, which also
     * stops the polling handler from re-posting. Scores are submitted through a grade dialog built
     * only for that and dismissed at once; the play position is saved only when that dialog
     * exists, i.e. when questions were loaded.
     */
    @Override
    protected void onDestroy() {
        unregisterMyReceiver();
        initTimer(true);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            seekBar.setVisibility(View.GONE);
        }


        // initGradeDialog shows the dialog it builds, so it is dismissed right away before the
        // scores are submitted.
        GradeDialog gradeDialog = initGradeDialog();
        if(gradeDialog != null){
            gradeDialog.dismiss();
            gradeDialog.submitScore(true);
            Utils.setSpotReadPlayPosition(getApplicationContext(),mId,uId,playPosition);

        }
        // 提交之后再清除本次的题目得分(先清除则没有成绩可提交)
        ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType(pId,mId,lId,sType,qIds[0]);

        super.onDestroy();
    }

    //语音评测结果监听
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
        // Parses the final XML result into a grade of total_score times 20, rounded: a total_score
        // of 4.3 gives 86. Rejected results and the listed exception codes score 0. A pass (grade
        // >= evaluateSkip) or a failed last attempt resets the count and, in order-read mode,
        // moves to the next line; a failed last attempt also marks the line as an error, and any
        // other result retries the same line.
        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            Log.d("Service", "evaluator result :" + result.getResultString());
            if (isLast) {
                spotReadRecodeBg.setVisibility(View.GONE);
                spotReadRecode.clearAnimation();

                StringBuilder builder = new StringBuilder();
                builder.append(result.getResultString());
                XmlResultParser resultParser = new XmlResultParser();
                Result resultEntity = resultParser.parse(builder.toString());

                int grade;
                if (resultEntity.is_rejected
                        || resultEntity.except_info.equals("28673")
                        || resultEntity.except_info.equals("28680")
                        || resultEntity.except_info.equals("28690")
                        ) {
                    //评分错误或判拒的情况下
                    grade = 0;
                } else {
                    grade = Math.round(resultEntity.total_score * 20);
                }

                Toast.makeText(getApplicationContext(), grade + "分", Toast.LENGTH_SHORT).show();

                if(grade >= evaluateSkip){
                    isRead.set(playPosition,true);
                    evaluateNumed = 1;
                    if(isOrderRead) {
                        // evaluateInterval is the settings index (0, 1 or 2), used here as whole
                        // seconds: index 1 waits 1000 ms.
                        initTask(playPosition + 1, evaluateInterval*1000);
                    }
                }else if (evaluateNum == evaluateNumed) {
                    isRead.set(playPosition,true);
                    //最后一次评测仍未通过，记为错误
                    isError.set(playPosition,true);
                    evaluateNumed = 1;
                    if(isOrderRead) {
                        initTask(playPosition + 1, evaluateInterval*1000);
                    }
                } else {
                    evaluateNumed = evaluateNumed + 1;
                    initTask(playPosition, evaluateInterval*1000);
                }
            }
        }

        // Any evaluator error hides the overlay and shows a toast; no replay is scheduled.
        @Override
        public void onError(SpeechError error) {
            Log.d("Service", "evaluator error" + error.toString());
            spotReadRecodeBg.setVisibility(View.GONE);
            spotReadRecode.clearAnimation();
            Toast.makeText(getApplicationContext(), "没有网络或者评测已超过500次", Toast.LENGTH_LONG).show();
        }

        // The overlay and spinning icon appear when the evaluator reports speech starting, the
        // same view long-press recording uses.
        @Override
        public void onBeginOfSpeech() {
            Log.d("Service", "evaluator begin");
            spotReadRecodeBg.setVisibility(View.VISIBLE);
            spotReadRecode.startAnimation(rotate);
        }

        @Override
        public void onEndOfSpeech() {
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
     * Three-step upload for the last recording: fetch an upload token, upload the MP3 under key
     * mId_systemTime.mp3, then report it with the lesson, current main subtitle type and the
     * long-pressed line's start time. Each end of the chain, success or failure, dismisses
     * dialog1.
     */
    private void getQiNiuToken() {
        OkHttpUtils.post()
                .url("http://cet-api.example/api_upload/token")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog1.dismiss();
                        Toast.makeText(getApplicationContext(), "上传失败,请检查网络是否可用", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, final int id) {
                        Gson gson1 = new Gson();
                        final RequestResult<QiNiuTokenGson> rr = gson1.fromJson(response, new TypeToken<RequestResult<QiNiuTokenGson>>() {
                        }.getType());
                        String ret = rr.ret;
                        if ("0".equals(ret)) {
                            // Path and key are rebuilt from mId and systemTime, so they match the
                            // file the recorder wrote for the last long-press.
                            uploadManager.put(MusicUtil.getUserDir() + "Record/" + mId + "_" + systemTime + ".mp3", mId + "_" + systemTime + ".mp3", rr.data.token, new UpCompletionHandler() {
                                        @Override
                                        public void complete(String key, ResponseInfo info, JSONObject response) {
                                            // info.isOK() gates the report; the file URL sent is
                                            // the token response's domain followed by the upload
                                            // key.
                                            if (info.isOK()) {
                                                //上传到服务器中
                                                OkHttpUtils.post()
                                                        .url("http://cet-api.example/api_product/error")
                                                        .addParams("courseid", mId)
                                                        .addParams("type", LrcParser.getLrcType(spotType))
                                                        .addParams("times", Utils.playTime(englishWordLrcBean.items.get(longPosition).time,0))
                                                        .addParams("content", "语音报错")
                                                        .addParams("fileurl", rr.data.domain + key)
                                                        .build()
                                                        .execute(new StringCallback() {
                                                            @Override
                                                            public void onError(Call call, Exception e, int id) {
                                                                dialog1.dismiss();
                                                                Toast.makeText(getApplicationContext(), "语音报错失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                                                            }

                                                            @Override
                                                            public void onResponse(String response, final int id) {
                                                                dialog1.dismiss();

                                                                Gson gson1 = new Gson();
                                                                RequestResult<UserFedBackListGson> rr = gson1.fromJson(response, new TypeToken<RequestResult<UserFedBackListGson>>() {
                                                                }.getType());
                                                                String ret = rr.ret;
                                                                if (ret.equals("0")) {
                                                                    Toast.makeText(getApplicationContext(), "语音报错已提交,谢谢您的反馈", Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    Toast.makeText(getApplicationContext(), "语音报错失败," + rr.msg, Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        });
                                            } else {
                                                Toast.makeText(getApplicationContext(), "上传失败,请检查网络是否可用", Toast.LENGTH_SHORT).show();
                                                dialog1.dismiss();
                                            }
                                        }
                                    }, null
                            );
                        } else {
                            dialog1.dismiss();
                            Toast.makeText(getApplicationContext(), "上传失败," + rr.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Looks up a word and shows it as tag data in the tapped row; an empty key returns without a
     * request. On success the row is expanded: if another row is open the expansion moves there,
     * and if none is open it opens at this row.
     */
    private void getOnlineWord(final String key, final int position) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        OkHttpUtils.get()
                .url("http://cet-api.example/api_word/get")
                .addParams("word", key)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(), "获取在线单词失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson1 = new Gson();
                        RequestResult<OnlineWordGson> rr = gson1.fromJson(response, new TypeToken<RequestResult<OnlineWordGson>>() {
                        }.getType());
                        String ret = rr.ret;
                        if (ret.equals("0")) {
                            spotReadAdapter.initTagData(rr.data.word);
                            if(expandIsOpen){
                                if(pPosition != position){
                                    pPosition = position;
                                    adapter.initOldExpandPosition(-2);
                                    adapter.initExpandPosition(position);
                                }
                            }else {
                                expandIsOpen = true;
                                pPosition = position;
                                adapter.initOldExpandPosition(-2);
                                adapter.initExpandPosition(position);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "获取在线单词失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
