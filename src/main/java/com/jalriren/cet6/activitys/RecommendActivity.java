/*
 * Runs a tabbed set of practice parts for one audio item. Each part is keyed by a pId plus qId
 * pair taken from comma-separated intent extras. For each part a fragment is built from saved
 * progress, from freshly built data, or, when type is not 0, from stored wrong answers. onCreate
 * prepares a shared MediaPlayer; in type 0 it may ask whether to resume, then initDown fetches
 * missing lyric files one at a time through DownLoaderLrcUtil callbacks before initData parses
 * them and initUtilData builds fragments and tabs. Parts that need network questions pause
 * initUtilData and resume it at resumeIndex from the request callback. Bottom-bar buttons and
 * myReceiver act on the part at pagePosition, and saveData writes every part's progress to
 * SharedPreferences on save-state and on destroy.
 */
package com.jalriren.cet6.activitys;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.bean.ShareVo;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.dao.WordUtilDao;
import com.jalriren.cet6.entity.CantoQuestionEntity;
import com.jalriren.cet6.entity.QuestionFillEntity;
import com.jalriren.cet6.entity.RecommendQuestionEntity;
import com.jalriren.cet6.entity.SentenceWordQuestionEntity;
import com.jalriren.cet6.entity.WordQuestionEntity;
import com.jalriren.cet6.fragments.CantoSSoundFragment;
import com.jalriren.cet6.fragments.DictationEnChMateFragment;
import com.jalriren.cet6.fragments.DictationFragment;
import com.jalriren.cet6.fragments.QuestionFillFragment;
import com.jalriren.cet6.fragments.RecommendQuestionFragment;
import com.jalriren.cet6.fragments.SentenceOverallDictationFragment;
import com.jalriren.cet6.fragments.SentenceOverallFillFragment;
import com.jalriren.cet6.fragments.SentenceOverallReadFragment;
import com.jalriren.cet6.fragments.SentenceOverallSortFragment;
import com.jalriren.cet6.fragments.SentenceOverallWordFragment;
import com.jalriren.cet6.fragments.WordSSoundFragment;
import com.jalriren.cet6.https.GetNewWordHttps;
import com.jalriren.cet6.interances.InterfaceUtils;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.share.ShareActivity;
import com.jalriren.cet6.utils.ActivityResultCodeUtil;
import com.jalriren.cet6.utils.CourseWordUtil;
import com.jalriren.cet6.utils.DictateUtil;
import com.jalriren.cet6.utils.DictationEnChMateUtil;
import com.jalriren.cet6.utils.DictationUtil;
import com.jalriren.cet6.utils.DownLoaderLrcUtil;
import com.jalriren.cet6.utils.GsonUtils;
import com.jalriren.cet6.utils.OkhttpQuestionUtil;
import com.jalriren.cet6.utils.QuestionUtils;
import com.jalriren.cet6.utils.ReciteWordActivityConfig;
import com.jalriren.cet6.utils.ReciteWordUtil;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.SentenceDataHelperUtil;
import com.jalriren.cet6.utils.SentenceOverallFillUtil;
import com.jalriren.cet6.utils.SentenceOverallReadUtil;
import com.jalriren.cet6.utils.SentenceOverallSortUtil;
import com.jalriren.cet6.utils.SentenceOverallWordUtil;
import com.jalriren.cet6.utils.SharedPreferencesUtil;
import com.jalriren.cet6.utils.StartIntentConfig;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;
import com.jalriren.cet6.views.DragFloatActionButton;
import com.jalriren.cet6.views.GradeDialog;
import com.jalriren.cet6.views.LoadingDialog;
import com.jalriren.cet6.views.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends BaseActivity implements View.OnClickListener, DownLoaderLrcUtil.DownLoaderListener {

    /**
     * mId is the key passed to every storage, lyric and request helper. The URLs feed initDown by
     * file index. path is set in initData to the index-0 lyric file and read later by
     * initWordUtil. uId comes from the logged-in user and keys all stored progress.
     */
    private String mId, musicTitle, musicPath, newWordUrl, cnUrl, enUrl, notesUrl, tempUrl, path, uId; //当前界面id 当前音频标题 当前音频路径 地址
    /**
     * Set from Utils.getLIds() in onCreate and handed to every fragment. initGradeDialog indexes
     * it with 0, 1 or the stored sort model, which can be 2.
     */
    private static String[] lIds;
    private CommonTabLayout commonTabLayout;
    /**
     * Filled by initUtilData in part order. CommonTabLayout.setTabData pairs entry n with
     * mTabEntities entry n, so the two lists must have the same length and order.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    private MediaPlayer mediaPlayer;
    private ImageView play, set, error, questionState;
    private DragFloatActionButton mart;
    private RelativeLayout sure;
    private LinearLayout bottomBg;
    private TextView explainTv, errorQuestion;

    /**
     * isTest, isDiffModel and dictateModel mirror stored settings loaded by initDiffModel and
     * flipped by the set button. isRedo is set by the REDOORSURE broadcast and chooses which
     * broadcast the sure button sends. isDoubleClick is shared between OnClick and its timer
     * thread.
     */
    private boolean isTest, isDiffModel, dictateModel, isRedo, isDoubleClick;
    /**
     * type 0 is normal study; any other value builds each part from stored wrong answers, and the
     * error-question button treats 1 as that mode. pagePosition is the selected tab and indexes
     * pIds and qIds. sortModel cycles through 0, 1 and 2.
     */
    private int type, pagePosition, sortModel;
    private String pIdStrings, qIdStrings, titleStrings, questionType;
    /**
     * -1 means no jump. Any other value is set as the start position of parts 0201, 0202 and 0301,
     * in type 0 only.
     */
    private int jumpPosition;

    /**
     * sType indexes SendBroadcastUtil.models. The resulting model is handed to fragments and
     * compared with the "model" extra of SUBMIT_SCORE broadcasts.
     */
    private static final int sType = 0;
    private int model = SendBroadcastUtil.models[sType];

    /**
     * Zero means no single tap is pending. Otherwise it holds the time of the last first tap, in
     * milliseconds.
     */
    private long firstClickTime = 0;

    /**
     * Index of the part whose network data is awaited. skipPart removes the entry at this index,
     * and initUtilData restarts its loop here.
     */
    private int resumeIndex = 0; //恢复数据请求的index

    /**
     * Parallel arrays: entry i of each describes part i, and skipPart removes the same index from
     * all three, so they keep equal length.
     */
    private String pIds[], qIds[], mTitles[]; //当前界面部分id //当前界面所有id //当前界面所有title

    /**
     * Parsed lyric data, null until initData runs. The same objects are handed to several
     * fragments.
     */
    private LrcBean newWordLrcBean, notesWordLrcBean, englishWordLrcBean,
            translateWordLrcBean, tempLrcBean;

    /**
     * sentenceOverallWordUtil backs part 0201 and sentenceOverallTrUtil backs part 0202. saveData
     * and initGradeDialog read them by those keys.
     */
    private SentenceOverallWordUtil sentenceOverallTrUtil, sentenceOverallWordUtil;

    private SentenceOverallSortUtil sentenceOverallSortUtil;

    private LoadingDialog dialog;

    private DownLoaderLrcUtil downLoaderLrcUtil;

    private DictateUtil dictateUtil;

    private RecommendQuestionEntity recommendQuestionEntity;

    private SentenceOverallFillUtil sentenceOverallFillUtil;

    private SentenceOverallReadUtil sentenceOverallReadUtil;

    private QuestionFillEntity questionFillEntity;

    private CantoQuestionEntity cantoQuestionEntity;

    /**
     * reciteWordUtil backs part 0105 and readWordUtil backs part 0106.
     */
    private ReciteWordUtil reciteWordUtil, readWordUtil;

    /**
     * dictationEnChMateUtil backs 0102, dictationChEnMateUtil backs 0103 and dictationEnMateUtil
     * backs 0104.
     */
    private DictationEnChMateUtil dictationChEnMateUtil, dictationEnMateUtil, dictationEnChMateUtil;

    private DictationUtil dictationUtil;

    /**
     * Question lists fetched by getQuestionUtils for types "0", "1" and "7". initUtilData treats
     * null as not fetched yet and starts a request.
     */
    private List<QuestionUtils> questionUtils, questionUtils1, cantoQuestionUtils;

    /**
     * Rebuilt by getQuestionUtils whenever the requested type differs from okhttpQuestionType,
     * which records the type it was built for.
     */
    private OkhttpQuestionUtil okhttpQuestionUtil;

    private String okhttpQuestionType;

    private NewWordDao newWordDao;

    private WordUtilDao wordUtilDao;

    /**
     * Both dialogs are built on first use and reused afterwards.
     */
    private MessageDialog messageDialog, permissionMessageDialog;

    private GetNewWordHttps getNewWordHttps;

    /**
     * Cached network results; null starts a request. The word list is shared by parts 0102, 0103
     * and 0104, so it is fetched at most once when a request succeeds.
     */
    private List<WordQuestionEntity> wordQuestionEntities;

    /**
     * The English list is filled for request type "02011" (part 0201), the other one for "02021"
     * (part 0202).
     */
    private List<SentenceWordQuestionEntity> sentenceWordEnQuestionEntities, sentenceWordChQuestionEntities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // parts are made again below from the intent: restored ones would lack what getInstance sets

        setContentView(R.layout.activity_recommend);
        // Registered before any path that can call finish, so the unconditional unregisterReceiver
        // in onDestroy always has a registration to remove.
        registerMyReceiver();
        lIds = Utils.getLIds();
        mId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("musicTitle");
        musicPath = getIntent().getStringExtra("musicPath");
        newWordUrl = getIntent().getStringExtra("newWordUrl");
        cnUrl = getIntent().getStringExtra("cnUrl");
        enUrl = getIntent().getStringExtra("enUrl");
        notesUrl = getIntent().getStringExtra("notesUrl");
        tempUrl = getIntent().getStringExtra("tempUrl");
        type = getIntent().getIntExtra("type", 0);
        pIdStrings = getIntent().getStringExtra("pIds");
        // The pIds, qIds and titles extras are split on commas into arrays that line up by index.
        // For example pIds "01,02" with qIds "02,01" gives the part keys "0102" and "0201".
        pIds = pIdStrings.split(",");
        qIdStrings = getIntent().getStringExtra("qIds");
        qIds = qIdStrings.split(",");
        titleStrings = getIntent().getStringExtra("titles");
        mTitles = titleStrings.split(",");
        questionType = getIntent().getStringExtra("questionType");
        // Defaults to -1 when absent, which means no jump.
        jumpPosition = getIntent().getIntExtra("jumpPosition", -1);
        uId = MusicApplication.instance.getUserInfo().getUid();
        downLoaderLrcUtil = new DownLoaderLrcUtil();
        // The activity is its own download listener: onComplete runs initDown again for the next
        // missing file, and onError closes the screen.
        downLoaderLrcUtil.setDownLoaderListener(this);

        mediaPlayer = new MediaPlayer();

        // prepare() is synchronous, so a bad musicPath throws here. Any exception from initView,
        // initDown or initData in this block also ends in the catch, which shows a toast and
        // finishes.
        try {
            mediaPlayer.setDataSource(musicPath);
            mediaPlayer.prepare();
            initView();
            // Only type 0 can resume saved progress or download lyric files. Any other type goes
            // straight to initData.
            if (type == 0) {
                // When checkRecommendData finds stored data for these parts, a dialog asks whether
                // to continue.
                if (SentenceDataHelperUtil.checkRecommendData(getApplicationContext(),
                        pIds, qIds, uId, mId)) {
                    MessageDialog messageDialog = new MessageDialog(this, "是否继续学习", 0);
                    messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                        @Override
                        public void onSureClick() {
                            // Continue keeps the stored per-part JSON, which initUtilData then
                            // reads back as utilJson.
                            if (dialog == null) {
                                initLoadingDialog();
                            }
                            initDown();
                        }

                        @Override
                        public void onCancelClick(int type) {
                            // Declining clears each part's stored progress by writing null for its
                            // pId and qId.
                            for (int i = 0; i < pIds.length; i++) {
                                SharedPreferencesUtil.
                                        setRecommendUtil(getApplicationContext(),
                                                pIds[i], qIds[i], uId, mId, null);
                            }
                            // contains() tests the raw joined string, so "01" anywhere in it
                            // matches. The stored word list is then cleared too, and the
                            // word-choice screen takes over with every intent string passed on
                            // while this activity closes.
                            if (pIdStrings.contains("01")) {
                                SharedPreferencesUtil.setRecommendWordUtils(getApplicationContext(), uId, mId, null);
                                StartIntentConfig.startToWordChoiceActivity(getApplicationContext(), mId,
                                        musicTitle, musicPath, newWordUrl, enUrl,
                                        cnUrl, notesUrl, tempUrl, questionType,
                                        pIdStrings, qIdStrings, titleStrings);
                                // With pIds empty, saveData writes nothing and initGradeDialog
                                // returns null, so the entries just cleared are not written back
                                // when this instance is saved or destroyed.
                                pIds = new String[0];
                                finish();
                            } else {
                                if (dialog == null) {
                                    initLoadingDialog();
                                }
                                initDown();
                            }
                        }
                    });
                    messageDialog.show();
                } else {
                    if (dialog == null) {
                        initLoadingDialog();
                    }
                    initDown();
                }
            } else {
                // In wrong-answer mode the download step is skipped and the lyric files already on
                // disk are parsed.
                if (dialog == null) {
                    initLoadingDialog();
                }
                initData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            //初始化播放器失败
            Toast.makeText(getApplicationContext(), "初始化播放器失败,请重试", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only normal sessions persist progress; wrong-answer sessions are rebuilt from stored
        // errors each time.
        if (type == 0) {
            saveData();
        }
    }

    /**
     * 初始化视图控件
     */
    private void initView() {
        commonTabLayout = (CommonTabLayout) findViewById(R.id.recommend_common_table);
        play = (ImageView) findViewById(R.id.recommend_play_word);
        sure = (RelativeLayout) findViewById(R.id.recommend_sure);
        set = (ImageView) findViewById(R.id.recommend_set);
        mart = (DragFloatActionButton) findViewById(R.id.recommend_mart);
        error = (ImageView) findViewById(R.id.recommend_original);
        explainTv = (TextView) findViewById(R.id.recommend_explain);
        bottomBg = (LinearLayout) findViewById(R.id.recommend_bottom);
        errorQuestion = (TextView) findViewById(R.id.recommend_error_question);
        questionState = (ImageView) findViewById(R.id.recommend_question_state);
        play.setOnClickListener(this);
        sure.setOnClickListener(this);
        set.setOnClickListener(this);
        mart.setOnClickListener(this);
        error.setOnClickListener(this);
        errorQuestion.setOnClickListener(this);
        explainTv.setOnClickListener(this);
        // On completion the player is rewound to 0 and paused, so the next start plays from the
        // beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.seekTo(0);
                mediaPlayer.pause();
            }
        });
    }

    /**
     * 下载文件
     */
    private void initDown() {
        // checkLrcDown yields the index of a missing lyric file, or -1 once none is missing.
        // Indices map to URLs as 0 newWordUrl, 1 notesUrl, 2 enUrl, 3 cnUrl and 5 tempUrl. For
        // example, a result of 2 downloads enUrl into the index-2 file; onComplete then calls this
        // again, until -1 leads to initData.
        switch (LrcParser.checkLrcDown(musicTitle, mId)) {
            case -1:
                initData();
                break;
            case 0:
                downLoaderLrcUtil.
                        downLrcFile(LrcParser.getLrcDir(),
                                LrcParser.getLrcName(musicTitle, mId, 0), newWordUrl);
                break;
            case 1:
                downLoaderLrcUtil.
                        downLrcFile(LrcParser.getLrcDir(),
                                LrcParser.getLrcName(musicTitle, mId, 1), notesUrl);
                break;
            case 2:
                downLoaderLrcUtil.
                        downLrcFile(LrcParser.getLrcDir(),
                                LrcParser.getLrcName(musicTitle, mId, 2), enUrl);
                break;
            case 3:
                downLoaderLrcUtil.
                        downLrcFile(LrcParser.getLrcDir(),
                                LrcParser.getLrcName(musicTitle, mId, 3), cnUrl);
                break;
            case 5:
                downLoaderLrcUtil.
                        downLrcFile(LrcParser.getLrcDir(),
                                LrcParser.getLrcName(musicTitle, mId, 5), tempUrl);
                break;
        }
    }

    /**
     * 初始化数据
     * 解析中文原文
     * 英文原文
     * 听写原文
     * 调整原文
     */

    private void initData() {
        // File names use the same indices as initDown: 1 notes, 2 English, 3 translation, 0 new
        // words and 5 temp.
        String notesWordPath = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 1);
        String enPath = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 2);
        String cnPath = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 3);
        // Kept in a field because initWordUtil reads it later to build the word list when no
        // course selection was passed.
        path = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 0);
        String tempPath = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 5);
        // Whether a ".tmp" file with the same name exists is passed to the parser as its flag
        // argument.
        File file1 = new File(notesWordPath + ".tmp");
        File file2 = new File(enPath + ".tmp");
        File file3 = new File(cnPath + ".tmp");
        File file0 = new File(path + ".tmp");
        File file5 = new File(tempPath + ".tmp");
        // The first four files are parsed with "3" and the temp file with "temp". The beans must
        // exist before initUtilData hands them to fragments.
        notesWordLrcBean = LrcParser.parserLrcFromFile(notesWordPath, file1.exists(), "3");
        englishWordLrcBean = LrcParser.parserLrcFromFile(enPath, file2.exists(), "3");
        translateWordLrcBean = LrcParser.parserLrcFromFile(cnPath, file3.exists(), "3");
        newWordLrcBean = LrcParser.parserLrcFromFile(path, file0.exists(), "3");
        tempLrcBean = LrcParser.parserLrcFromFile(tempPath, file5.exists(), "temp");
        initUtilData();
    }

    /**
     * The dialog cannot be cancelled by back or outside taps. It is dismissed at the end of
     * initUtilData or when a word-question request fails. Callers check dialog == null first so
     * only one is created.
     */
    private void initLoadingDialog() {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(this)
                .setMessage("初始化数据中...")
                .setCancelable(false)
                .setCancelOutside(false);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The dialog and its listener are built only on the first call; the listener reads the pId
     * and qId of the current page when tapped.
     */
    private void initMessageDialog() {
        if (messageDialog == null) {
            messageDialog = new MessageDialog(this, "请选择说明类型",
                    "说明", "视频说明", "文字说明");
            messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    // Sure opens the text explanation for the current page's pId and qId; the
                    // cancel button opens the video explanation for the same pair.
                    StartIntentConfig.startToExplainActivity(RecommendActivity.this,
                            uId, pIds[pagePosition], qIds[pagePosition]);
                }

                @Override
                public void onCancelClick(int type) {
                    StartIntentConfig.startToVideoExplainActivity(getApplicationContext(),
                            SentenceDataHelperUtil.getExplain(pIds[pagePosition], qIds[pagePosition]));
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // The play button goes through OnClick, which tells single taps from double taps.
        if (view == play) {
            OnClick();
        } else if (view == sure) {
            // isRedo follows the last REDOORSURE broadcast. Both broadcasts carry pagePosition and
            // type so the page and mode can be matched.
            if (isRedo) {
                SendBroadcastUtil.sendRedoBroadcast(getApplicationContext(), pagePosition, type);
            } else {
                SendBroadcastUtil.sendSureBroadcast(getApplicationContext(), pagePosition, type);
            }
        } else if (view == set) {
            // The setting toggled depends on the current part. Each case stores the new value and
            // broadcasts a settings change, then initSetBg redraws the icon. Parts without a case
            // only get the redraw.
            switch (pIds[pagePosition] + qIds[pagePosition]) {
                case "0201":
                case "0202":
                    isDiffModel = !isDiffModel;
                    Utils.setSentenceDifficultModel(getApplicationContext(), isDiffModel);
                    SendBroadcastUtil.sendSentenceSetBroadcast(getApplicationContext());
                    break;
                case "0301":
                    isTest = !isTest;
                    SharedPreferencesUtil.setQuestionTestModel(getApplicationContext(), uId, isTest);
                    SendBroadcastUtil.sendQuestionTestBroadcast(getApplicationContext());
                    break;
                case "0203":
                    // Cycles 0 to 1 to 2 and back to 0, with a toast naming each mode. For
                    // example, at 2 a tap resets to 0; at 0 it moves to 1.
                    if (sortModel >= 2) {
                        sortModel = 0;
                        Toast.makeText(getApplicationContext(), "边听边选", Toast.LENGTH_SHORT).show();
                    } else {
                        sortModel++;
                        if (sortModel == 1) {
                            Toast.makeText(getApplicationContext(), "听后再选", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "听后再选,重听清零", Toast.LENGTH_SHORT).show();
                        }
                    }
                    Utils.setSortDifficultModel(getApplicationContext(), sortModel);
                    SendBroadcastUtil.sendSentenceSortSetBroadcast(getApplicationContext());
                    break;
                case "0205":
                    dictateModel = !dictateModel;
                    // A toast appears only when the mode is switched on.
                    if (dictateModel) {
                        Toast.makeText(getApplicationContext(), "填对前三个字母即可显示完整单词", Toast.LENGTH_SHORT).show();
                    }
                    Utils.setDictateDifficultModel(getApplicationContext(), dictateModel);
                    SendBroadcastUtil.sendDictationSetBroadcast(getApplicationContext());
                    break;
            }
            initSetBg();
        } else if (view == mart) {
            // Grading is refused in test mode and in wrong-answer mode.
            if (isTest) {
                Toast.makeText(getApplicationContext(), "考试模式下,无法评分", Toast.LENGTH_SHORT).show();
            } else if (type != 0) {
                Toast.makeText(getApplicationContext(), "错题模式下,无法评分", Toast.LENGTH_SHORT).show();
            } else {
                initGradeDialog();
            }
        } else if (view == error) {
            // For 0201 and 0202 the user picks text or video explanation. For 0301 the original
            // text opens only after every question is submitted and test mode is off.
            switch (pIds[pagePosition] + qIds[pagePosition]) {
                case "0201":
                case "0202":
                    initMessageDialog();
                    messageDialog.show();
                    break;
                case "0301":
                    // The return skips the pause below, so playback continues when a check fails.
                    for (QuestionUtils questionUtils : recommendQuestionEntity.getQuestionUtils()) {
                        if (!questionUtils.isSubmit()) {
                            Toast.makeText(getApplicationContext(), "题未做完,无法查看原文", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    if (isTest) {
                        Toast.makeText(getApplicationContext(), "考试模式下,无法查看原文", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // When the tip flag for "ExplainActivity-101" is set, the explain screen opens
                    // first with "-1" and "01". onActivityResult opens the spot-reading screen
                    // when an EXPLAIN result carries type "-101".
                    if (SharedPreferencesUtil.getTips(getApplicationContext(),
                            uId, "ExplainActivity-101")) {
                        StartIntentConfig.startToExplainActivity(this, uId, "-1", "01");
                    } else {
                        StartIntentConfig.startToSpotReadActivity(getApplicationContext(), mId,
                                musicTitle, musicPath, newWordUrl, enUrl, cnUrl, notesUrl, tempUrl);
                    }
                    break;
                default:
                    break;
            }
            // For every key, playback is paused, and the page is told by broadcast, unless an
            // early return above already left.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                SendBroadcastUtil.sendPlayStopMusic(getApplicationContext(), pagePosition);
            }
        } else if (view == explainTv) {
            // The label may read 原文 for 0301 and 0302, but tapping does nothing for those or for
            // any other unlisted key.
            switch (pIds[pagePosition] + qIds[pagePosition]) {
                case "0201":
                case "0202":
                    StartIntentConfig.startToVideoExplainActivity(getApplicationContext(),
                            SentenceDataHelperUtil.getExplain(pIds[pagePosition], qIds[pagePosition]));
                    break;
                case "0205":
                    StartIntentConfig.startToVideoExplainActivity(getApplicationContext(),
                            SentenceDataHelperUtil.getExplain(pIds[pagePosition], qIds[pagePosition]));
                    break;
                case "0211":
                    StartIntentConfig.startToVideoExplainActivity(getApplicationContext(),
                            SentenceDataHelperUtil.getExplain(pIds[pagePosition], qIds[pagePosition]));
                    break;
                case "0203":
                    StartIntentConfig.startToVideoExplainActivity(getApplicationContext(),
                            SentenceDataHelperUtil.getExplain(pIds[pagePosition], qIds[pagePosition]));
                    break;
                case "0212":
                    StartIntentConfig.startToVideoExplainActivity(getApplicationContext(),
                            SentenceDataHelperUtil.getExplain(pIds[pagePosition], qIds[pagePosition]));
                    break;
                default:
                    break;
            }

        } else if (view == errorQuestion) {
            // A wrong-answer session cannot open another wrong-answer session from this button.
            if (type == 1) {
                Toast.makeText(getApplicationContext(), "您已经处于错题里了", Toast.LENGTH_SHORT).show();
            } else {
                // Each case loads the stored wrong answers for the current part only to see
                // whether any exist. If they do, a new RecommendActivity opens for that single
                // part in type 1, and its initUtilData rebuilds the data through the matching
                // type-1 branch. Word parts and 0307 have no case here; word errors arrive through
                // the ERROR broadcast.
                switch (pIds[pagePosition] + qIds[pagePosition]) {
                    case "0201":
                    case "0202":
                        // This local shadows the field of the same name, so the data the page is
                        // using is left untouched.
                        SentenceOverallWordUtil sentenceOverallWordUtil = SentenceDataHelperUtil.
                                getErrorSentenceOverallWordUtil(getApplicationContext(),
                                        pIds[pagePosition] + qIds[pagePosition], uId, mId);
                        if (sentenceOverallWordUtil == null) {
                            Toast.makeText(getApplicationContext(), "还没有错题", Toast.LENGTH_SHORT).show();
                        } else {
                            StartIntentConfig.startRecommendActivity(getApplicationContext(), mId, musicTitle,
                                    musicPath, newWordUrl, enUrl, cnUrl, notesUrl, tempUrl,
                                    Utils.getQuestionName(pIds[pagePosition] + qIds[pagePosition]),
                                    pIds[pagePosition], qIds[pagePosition], 1);
                        }

                        break;
                    case "0301":
                        RecommendQuestionEntity recommendQuestionEntity = SentenceDataHelperUtil.
                                getErrorRecommendQuestionEntity(getApplicationContext(),
                                        String.valueOf(pIds[pagePosition] + qIds[pagePosition]), uId, mId);
                        if (recommendQuestionEntity == null) {
                            Toast.makeText(getApplicationContext(), "还没有错题", Toast.LENGTH_SHORT).show();
                        } else {
                            StartIntentConfig.startRecommendActivity(getApplicationContext(), mId, musicTitle, musicPath, newWordUrl, enUrl, cnUrl, notesUrl,
                                    tempUrl, Utils.getQuestionName(pIds[pagePosition] + qIds[pagePosition]), pIds[pagePosition], qIds[pagePosition], 1);
                        }

                        break;
                    case "0203":
                        // The sort part has no separate error getter; this is the same call the
                        // type-1 branch of initUtilData uses.
                        SentenceOverallSortUtil sentenceOverallSortUtil = SentenceDataHelperUtil.
                                getSentenceSortUtil(getApplicationContext(),
                                        String.valueOf(pIds[pagePosition] + qIds[pagePosition]), uId, mId);
                        if (sentenceOverallSortUtil == null) {
                            Toast.makeText(getApplicationContext(), "还没有错题", Toast.LENGTH_SHORT).show();
                        } else {
                            StartIntentConfig.startRecommendActivity(getApplicationContext(), mId, musicTitle,
                                    musicPath, newWordUrl, enUrl, cnUrl, notesUrl, tempUrl,
                                    Utils.getQuestionName(pIds[pagePosition] + qIds[pagePosition]),
                                    pIds[pagePosition], qIds[pagePosition], 1);
                        }

                        break;
                    case "0205":
                        DictateUtil dictateUtil = SentenceDataHelperUtil.getErrorDictateUtil(getApplicationContext(),
                                uId, String.valueOf(pIds[pagePosition] + qIds[pagePosition]), mId);
                        if (dictateUtil == null) {
                            Toast.makeText(getApplicationContext(), "还没有错题", Toast.LENGTH_SHORT).show();
                        } else {
                            StartIntentConfig.startRecommendActivity(getApplicationContext(), mId, musicTitle,
                                    musicPath, newWordUrl, enUrl, cnUrl, notesUrl, tempUrl,
                                    Utils.getQuestionName(pIds[pagePosition] + qIds[pagePosition]),
                                    pIds[pagePosition], qIds[pagePosition], 1);
                        }
                        break;
                    case "0211":
                        SentenceOverallFillUtil sentenceOverallFillUtil = SentenceDataHelperUtil.
                                getErrorSentenceOverallFillUtil(getApplicationContext(), uId,
                                        String.valueOf(pIds[pagePosition] + qIds[pagePosition]), mId);
                        if (sentenceOverallFillUtil == null) {
                            Toast.makeText(getApplicationContext(), "还没有错题", Toast.LENGTH_SHORT).show();
                        } else {
                            StartIntentConfig.startRecommendActivity(getApplicationContext(), mId, musicTitle,
                                    musicPath, newWordUrl, enUrl, cnUrl, notesUrl, tempUrl,
                                    Utils.getQuestionName(pIds[pagePosition] + qIds[pagePosition]),
                                    pIds[pagePosition], qIds[pagePosition], 1);
                        }
                        break;
                    case "0212":
                        SentenceOverallReadUtil sentenceOverallReadUtil = SentenceDataHelperUtil.
                                getErrorSentenceOverallReadUtil(getApplicationContext(), uId,
                                        String.valueOf(pIds[pagePosition] + qIds[pagePosition]), mId);
                        if (sentenceOverallReadUtil == null) {
                            Toast.makeText(getApplicationContext(), "还没有错题", Toast.LENGTH_SHORT).show();
                        } else {
                            StartIntentConfig.startRecommendActivity(getApplicationContext(), mId, musicTitle,
                                    musicPath, newWordUrl, enUrl, cnUrl, notesUrl, tempUrl,
                                    Utils.getQuestionName(pIds[pagePosition] + qIds[pagePosition]),
                                    pIds[pagePosition], qIds[pagePosition], 1);
                        }
                        break;
                    case "0302":

                        QuestionFillEntity questionFillEntity = SentenceDataHelperUtil.getErrorQuestionFillEntity(getApplicationContext(),
                                uId, String.valueOf(pIds[pagePosition] + qIds[pagePosition]), mId);
                        if (questionFillEntity == null) {
                            Toast.makeText(getApplicationContext(), "还没有错题", Toast.LENGTH_SHORT).show();
                        } else {
                            StartIntentConfig.startRecommendActivity(getApplicationContext(), mId, musicTitle,
                                    musicPath, newWordUrl, enUrl, cnUrl, notesUrl, tempUrl,
                                    Utils.getQuestionName(pIds[pagePosition] + qIds[pagePosition]),
                                    pIds[pagePosition], qIds[pagePosition], 1);
                        }

                        break;

                }
            }
        }
    }

    /**
     * 点击事件
     */
    private void OnClick() {
        // A second tap less than 200 ms after the first counts as a double tap: it sends play with
        // isStart true, clears the pending first tap and flags the double so the timer thread
        // stays silent. For example, taps at 1000 and 1150 ms give 150 < 200, so only the
        // double-tap broadcast is sent.
        if (firstClickTime > 0) {
            long secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 200) {
                playOnClick(true, 1);
                firstClickTime = 0;
                isDoubleClick = true;
                return;
            }
        }
        // A tap more than 200 ms after the last one, or the first ever, starts a new pending
        // single tap.
        firstClickTime = System.currentTimeMillis();
        isDoubleClick = false;
        // After 200 ms the thread clears the pending tap. If no second tap set isDoubleClick
        // meanwhile, it sends play with isStart false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    firstClickTime = 0;
                    if (!isDoubleClick) {
                        playOnClick(false, 1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 播放点击事件
     */
    private void playOnClick(boolean isStart, int type) {
        // The first int is the play kind: 1 from the play button and 0 from tab selection. The
        // last argument is the session type, so receivers can match page and mode.
        SendBroadcastUtil.sendPlayBroadcast(getApplicationContext(),
                type, isStart, pagePosition, this.type);
    }

    private List<WordUtil> initWordUtil() {
        List<WordUtil> wordUtils;
        // A non-empty course selection in "selectJson" takes priority. Otherwise the words come
        // from the lyric file at path, which exists only after initData.
        String selectJson = getIntent().getStringExtra("selectJson");
        List<CourseWordUtil> courseWordUtils = GsonUtils.stringToListBean(selectJson, CourseWordUtil.class);
        if (courseWordUtils != null && courseWordUtils.size() > 0) {
            wordUtils = LrcParser.getWordUtils(mId, courseWordUtils, 1);
        } else {
            wordUtils = LrcParser.getWordUtils(path, mId);
        }
        // The list is stored under uId and mId, so later word parts in the same loop and
        // initGradeDialog reuse the same list instead of rebuilding it.
        SharedPreferencesUtil.setRecommendWordUtils(getApplicationContext(), uId, mId, wordUtils);
        return wordUtils;
    }

    private void initWordDao() {
        // Both DAOs come from the application's DAO session. Only the 0105 and 0106 branches call
        // this, and only while wordUtilDao is null.
        wordUtilDao = MusicApplication.instance.getDaoSession().getWordUtilDao();
        newWordDao = MusicApplication.instance.getDaoSession().getNewWordDao();
    }

    private void skipPart() {
        // Builds arrays one shorter that copy every entry except resumeIndex, in order. For
        // example, pIds [01, 02, 03] with resumeIndex 1 becomes [01, 03]. The restarted loop then
        // finds the former third part at index 1.
        String[] p = new String[pIds.length - 1], q = new String[pIds.length - 1], t = new String[pIds.length - 1];
        for (int j = 0, k = 0; j < pIds.length; j++) {
            if (j != resumeIndex) {
                p[k] = pIds[j];
                q[k] = qIds[j];
                t[k] = mTitles[j];
                k++;
            }
        }
        pIds = p;
        qIds = q;
        mTitles = t;
    }

    /**
     * Builds one fragment per part, in order, and can stop midway. When a part needs questions
     * from the network, the loop records its index in resumeIndex and returns. The request
     * callback calls this method again, which restarts at that same index now that the data is
     * cached in a field. On a failed request that part is removed from pIds, qIds and mTitles, so
     * it gets neither a fragment nor a tab.
     */
    private void initUtilData() {
        for (int i = resumeIndex; i < pIds.length; i++) {
            // Stored JSON progress for this part; empty means build from scratch. The 0105, 0106
            // and 0307 branches read it whatever the type; the others read it only in type 0.
            String utilJson = SharedPreferencesUtil.getRecommendUtil(getApplicationContext(),
                    pIds[i], qIds[i], uId, mId);
            switch (pIds[i] + qIds[i]) {
                case "0101":
                    List<WordUtil> wordUtils;
                    // In type 0 saved progress wins. Otherwise the stored word list is used, or
                    // built by initWordUtil when missing. In other modes the words are the stored
                    // wrong answers for key "0101".
                    if (type == 0) {
                        wordUtils = SharedPreferencesUtil.getRecommendWordUtils(getApplicationContext(), mId, uId);
                        if (TextUtils.isEmpty(utilJson)) {
                            if (wordUtils == null) {
                                wordUtils = initWordUtil();
                            }
                            dictationUtil = ReciteWordActivityConfig.initDictationUtil(wordUtils);
                        } else {
                            dictationUtil = GsonUtils.stringToBean(utilJson, DictationUtil.class);
                        }
                    } else {
                        wordUtils = ReciteWordActivityConfig.getErrorDictationEnChMateWordUtil(getApplicationContext(),
                                String.valueOf(pIds[i] + qIds[i]), uId, mId);
                        dictationUtil = ReciteWordActivityConfig.initDictationUtil(wordUtils);
                    }
                    // i is both the loop index and the fragment's position. Because fragments and
                    // tabs follow pIds order, it matches pagePosition in broadcasts.
                    mFragments.add(DictationFragment.getInstance(i, newWordDao, type,
                            dictationUtil, wordUtils, mId, pIds[i], qIds[i],
                            lIds, sType, model, uId));
                    break;
                case "0102":
                    List<WordUtil> wordUtils2;
                    if (type == 0) {
                        wordUtils2 = SharedPreferencesUtil.getRecommendWordUtils(getApplicationContext(), mId, uId);
                        if (TextUtils.isEmpty(utilJson)) {
                            if (wordUtils2 == null) {
                                wordUtils2 = initWordUtil();
                            }
                            // The question list is fetched once for all of 0102, 0103 and 0104.
                            // Returning here stops the loop, and the request callback restarts it
                            // at this same index.
                            if (wordQuestionEntities == null) {
                                resumeIndex = i;
                                getWordQuestions();
                                return;
                            }
                            dictationEnChMateUtil = ReciteWordActivityConfig.initDictationEnChMateUtil(wordUtils2, 3,
                                    wordQuestionEntities);
                        } else {
                            dictationEnChMateUtil = GsonUtils.stringToBean(utilJson, DictationEnChMateUtil.class);
                        }
                    } else {
                        // Wrong-answer mode needs the network word questions as well, so the same
                        // fetch-and-return applies here.
                        wordUtils2 = ReciteWordActivityConfig.getErrorDictationEnChMateWordUtil(getApplicationContext(),
                                String.valueOf(pIds[i] + qIds[i]), uId, mId);
                        if (wordQuestionEntities == null) {
                            resumeIndex = i;
                            getWordQuestions();
                            return;
                        }
                        dictationEnChMateUtil = ReciteWordActivityConfig.initDictationEnChMateUtil(wordUtils2, 3,
                                wordQuestionEntities);
                    }
                    mFragments.add(DictationEnChMateFragment.getInstance(3, i,
                            newWordDao, type, dictationEnChMateUtil,
                            wordUtils2, mId, pIds[i],
                            qIds[i], lIds, sType, model, uId));
                    break;
                case "0103":
                    List<WordUtil> wordUtils3;
                    if (type == 0) {
                        wordUtils3 = SharedPreferencesUtil.getRecommendWordUtils(getApplicationContext(), mId, uId);
                        if (TextUtils.isEmpty(utilJson)) {
                            if (wordUtils3 == null) {
                                wordUtils3 = initWordUtil();
                            }
                            if (wordQuestionEntities == null) {
                                resumeIndex = i;
                                getWordQuestions();
                                return;
                            }
                            dictationChEnMateUtil = ReciteWordActivityConfig.initDictationEnChMateUtil(wordUtils3, 4,
                                    wordQuestionEntities);
                        } else {
                            dictationChEnMateUtil = GsonUtils.stringToBean(utilJson, DictationEnChMateUtil.class);
                        }
                    } else {
                        wordUtils3 = ReciteWordActivityConfig.getErrorDictationEnChMateWordUtil(getApplicationContext(),
                                String.valueOf(pIds[i] + qIds[i]), uId, mId);
                        if (wordQuestionEntities == null) {
                            resumeIndex = i;
                            getWordQuestions();
                            return;
                        }
                        dictationChEnMateUtil = ReciteWordActivityConfig.initDictationEnChMateUtil(wordUtils3, 4,
                                wordQuestionEntities);
                    }
                    // For this part getInstance receives 0 as its type argument rather than the
                    // field type.
                    mFragments.add(DictationEnChMateFragment.getInstance(4, i,
                            newWordDao, 0, dictationChEnMateUtil,
                            wordUtils3, mId,
                            pIds[i], qIds[i], lIds, sType, model, uId));
                    break;
                case "0104":
                    List<WordUtil> wordUtils4;
                    if (type == 0) {
                        wordUtils4 = SharedPreferencesUtil.getRecommendWordUtils(getApplicationContext(), mId, uId);
                        if (TextUtils.isEmpty(utilJson)) {
                            if (wordUtils4 == null) {
                                wordUtils4 = initWordUtil();
                            }
                            if (wordQuestionEntities == null) {
                                resumeIndex = i;
                                getWordQuestions();
                                return;
                            }
                            dictationEnMateUtil = ReciteWordActivityConfig.initDictationEnChMateUtil(wordUtils4, 3,
                                    wordQuestionEntities);
                        } else {
                            dictationEnMateUtil = GsonUtils.stringToBean(utilJson, DictationEnChMateUtil.class);
                        }
                    } else {
                        wordUtils4 = ReciteWordActivityConfig.getErrorDictationEnChMateWordUtil(getApplicationContext(),
                                String.valueOf(pIds[i] + qIds[i]), uId, mId);
                        if (wordQuestionEntities == null) {
                            resumeIndex = i;
                            getWordQuestions();
                            return;
                        }
                        dictationEnMateUtil = ReciteWordActivityConfig.initDictationEnChMateUtil(wordUtils4, 3,
                                wordQuestionEntities);
                    }
                    mFragments.add(DictationEnChMateFragment.getInstance(5, i, newWordDao,
                            type, dictationEnMateUtil, wordUtils4,
                            mId, pIds[i], qIds[i], lIds, sType, model, uId));
                    break;
                case "0105":
                    // 0105 and 0106 use the same stored word list in every mode, building it with
                    // initWordUtil when missing.
                    List<WordUtil> wordUtils5 = SharedPreferencesUtil.getRecommendWordUtils(getApplicationContext(), mId, uId);
                    if (TextUtils.isEmpty(utilJson)) {
                        if (wordUtils5 == null) {
                            wordUtils5 = initWordUtil();
                        }
                        reciteWordUtil = ReciteWordActivityConfig.initReciteWordUtil(wordUtils5);
                    } else {
                        reciteWordUtil = GsonUtils.stringToBean(utilJson, ReciteWordUtil.class);
                    }
                    // The DAOs are needed only by the word-sound fragments, so they are fetched on
                    // first need.
                    if (wordUtilDao == null) {
                        initWordDao();
                    }
                    mFragments.add(WordSSoundFragment.getInstance(1, i, wordUtilDao, newWordDao,
                            reciteWordUtil, wordUtils5, mId, pIds[i], qIds[i],
                            lIds, sType, model, uId));

                    break;

                case "0106":
                    List<WordUtil> wordUtils6 = SharedPreferencesUtil.getRecommendWordUtils(getApplicationContext(), mId, uId);
                    if (TextUtils.isEmpty(utilJson)) {
                        if (wordUtils6 == null) {
                            wordUtils6 = initWordUtil();
                        }
                        readWordUtil = ReciteWordActivityConfig.initReciteWordUtil(wordUtils6);
                    } else {
                        readWordUtil = GsonUtils.stringToBean(utilJson, ReciteWordUtil.class);
                    }
                    if (wordUtilDao == null) {
                        initWordDao();
                    }
                    mFragments.add(WordSSoundFragment.getInstance(2, i, wordUtilDao, newWordDao,
                            readWordUtil, wordUtils6, mId, pIds[i],
                            qIds[i], lIds, sType, model, uId));
                    break;
                case "0201":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilJson)) {
                            // The English sentence questions are requested with "02011". The
                            // callback stores them by that returned type before restarting the
                            // loop here.
                            if (sentenceWordEnQuestionEntities == null) {
                                resumeIndex = i;
                                getSentenceWordQuestions("02011");
                                return;
                            }
                            sentenceOverallWordUtil = SentenceDataHelperUtil.
                                    getWordSentenceOverallWordUtil(englishWordLrcBean,
                                            translateWordLrcBean, sentenceWordEnQuestionEntities);
                        } else {
                            // Restored progress is deserialized from JSON and its question list
                            // passed through initSentenceQuestionUtilTId before use.
                            sentenceOverallWordUtil = GsonUtils.stringToBean(utilJson,
                                    SentenceOverallWordUtil.class);
                            SentenceDataHelperUtil.initSentenceQuestionUtilTId(sentenceOverallWordUtil.getSentenceQuestionUtils());
                        }
                        // The jump applies after the data is built or restored, so it overrides
                        // the saved position.
                        if (jumpPosition != -1) {
                            sentenceOverallWordUtil.setPosition(jumpPosition);
                        }
                    } else {
                        sentenceOverallWordUtil = SentenceDataHelperUtil.
                                getErrorSentenceOverallWordUtil(getApplicationContext(),
                                        pIds[i] + qIds[i], uId, mId);
                    }
                    mFragments.add(SentenceOverallWordFragment.getInstance(0, i, mediaPlayer,
                            sentenceOverallWordUtil, musicTitle, mId, type, pIds[i], qIds[i],
                            lIds, sType, model));
                    break;
                case "0202":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilJson)) {
                            // The translation part requests its own list with "02021", stored in
                            // sentenceWordChQuestionEntities.
                            if (sentenceWordChQuestionEntities == null) {
                                resumeIndex = i;
                                getSentenceWordQuestions("02021");
                                return;
                            }
                            sentenceOverallTrUtil = SentenceDataHelperUtil.
                                    getWordSentenceOverallWordUtil(englishWordLrcBean,
                                            translateWordLrcBean, sentenceWordChQuestionEntities);
                        } else {
                            sentenceOverallTrUtil = GsonUtils.stringToBean(utilJson,
                                    SentenceOverallWordUtil.class);
                            SentenceDataHelperUtil.initSentenceQuestionUtilTId(sentenceOverallTrUtil.getSentenceQuestionUtils());
                        }
                        if (jumpPosition != -1) {
                            sentenceOverallTrUtil.setPosition(jumpPosition);
                        }
                    } else {
                        sentenceOverallTrUtil = SentenceDataHelperUtil.
                                getErrorSentenceOverallWordUtil(getApplicationContext(),
                                        pIds[i] + qIds[i], uId, mId);
                    }
                    mFragments.add(SentenceOverallWordFragment.getInstance(1, i, mediaPlayer,
                            sentenceOverallTrUtil, musicTitle, mId, type, pIds[i], qIds[i],
                            lIds, sType, model));
                    break;
                case "0203":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilJson)) {
                            // A fresh sort set is built from the English lyric beans.
                            sentenceOverallSortUtil = SentenceDataHelperUtil.
                                    getSentenceSortUtil(2, mId, englishWordLrcBean);
                        } else {
                            sentenceOverallSortUtil = GsonUtils.stringToBean(utilJson,
                                    SentenceOverallSortUtil.class);
                        }
                    } else {
                        sentenceOverallSortUtil = SentenceDataHelperUtil.
                                getSentenceSortUtil(getApplicationContext(),
                                        String.valueOf(pIds[i] + qIds[i]), uId, mId);
                    }
                    mFragments.add(SentenceOverallSortFragment.getInstance(2, i, mediaPlayer,
                            sentenceOverallSortUtil, musicTitle, englishWordLrcBean, notesWordLrcBean,
                            translateWordLrcBean, newWordLrcBean, mId, type, pIds[i], qIds[i],
                            lIds, sType, model));
                    break;
                case "0205":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilJson)) {
                            // A fresh dictation holds an ordered and a random set, each from its
                            // own getSentenceSortUtil call on the English lyrics. initGradeDialog
                            // counts items from the random set.
                            dictateUtil = new DictateUtil();
                            dictateUtil.setOrderDictate(SentenceDataHelperUtil.
                                    getSentenceSortUtil(2, mId, englishWordLrcBean));
                            dictateUtil.setRandomDictate(SentenceDataHelperUtil.
                                    getSentenceSortUtil(2, mId, englishWordLrcBean));
                        } else {
                            dictateUtil = GsonUtils.stringToBean(utilJson,
                                    DictateUtil.class);
                        }
                        SentenceDataHelperUtil.initDictateUtilTid(dictateUtil);
                    } else {
                        dictateUtil = SentenceDataHelperUtil.getErrorDictateUtil(getApplicationContext(),
                                uId, String.valueOf(pIds[i] + qIds[i]), mId);
                    }
                    mFragments.add(SentenceOverallDictationFragment.getInstance(4, i,
                            mediaPlayer, dictateUtil, musicTitle, englishWordLrcBean,
                            notesWordLrcBean, translateWordLrcBean, newWordLrcBean,
                            mId, type, pIds[i], qIds[i], lIds, sType, model, uId));
                    break;
                case "0211":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilJson)) {
                            sentenceOverallFillUtil = SentenceDataHelperUtil.
                                    getSentenceOverallFillUtil(tempLrcBean, mId);
                        } else {
                            sentenceOverallFillUtil = GsonUtils.stringToBean(utilJson,
                                    SentenceOverallFillUtil.class);
                        }
                        // Fill data, fresh or restored, goes through initFillUtilTId. Read data at
                        // 0212 goes through initReadUtilTId the same way.
                        SentenceDataHelperUtil.initFillUtilTId(sentenceOverallFillUtil.getSentenceOverallFills());
                    } else {
                        sentenceOverallFillUtil = SentenceDataHelperUtil.
                                getErrorSentenceOverallFillUtil(getApplicationContext(), uId,
                                        String.valueOf(pIds[i] + qIds[i]), mId);
                    }
                    mFragments.add(SentenceOverallFillFragment.getInstance(5, i,
                            mediaPlayer, sentenceOverallFillUtil, musicTitle, englishWordLrcBean,
                            notesWordLrcBean, translateWordLrcBean, newWordLrcBean, mId, type,
                            pIds[i], qIds[i], lIds, sType, model, uId));
                    break;
                case "0212":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilJson)) {
                            sentenceOverallReadUtil = SentenceDataHelperUtil.
                                    getSentenceOverallReadUtil(englishWordLrcBean, translateWordLrcBean, mId);
                        } else {
                            sentenceOverallReadUtil = GsonUtils.stringToBean(utilJson,
                                    SentenceOverallReadUtil.class);
                        }
                        SentenceDataHelperUtil.initReadUtilTId(sentenceOverallReadUtil.getSentenceOverallReads());
                    } else {
                        sentenceOverallReadUtil = SentenceDataHelperUtil.
                                getErrorSentenceOverallReadUtil(getApplicationContext(), uId,
                                        String.valueOf(pIds[i] + qIds[i]), mId);
                    }
                    mFragments.add(SentenceOverallReadFragment.getInstance(6, i, mediaPlayer, sentenceOverallReadUtil,
                            musicTitle, mId, type, pIds[i], qIds[i], lIds, sType,
                            newWordLrcBean, notesWordLrcBean, model, uId));
                    break;
                case "0301":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilJson)) {
                            // A request is made only when questionType contains "0" and no list is
                            // loaded. Without "0", the entity is built from whatever questionUtils
                            // already holds.
                            if (questionType.contains("0") && questionUtils == null) {
                                resumeIndex = i;
                                getQuestionUtils("0");
                                return;
                            }
                            recommendQuestionEntity = SentenceDataHelperUtil.getRecommendQuestionEntity(questionUtils);
                        } else {
                            recommendQuestionEntity = GsonUtils.stringToBean(utilJson,
                                    RecommendQuestionEntity.class);
                            SentenceDataHelperUtil.initQuestionUtilTId(recommendQuestionEntity.getQuestionUtils());
                        }
                        if (jumpPosition != -1) {
                            recommendQuestionEntity.setPosition(jumpPosition);
                        }
                    } else {
                        recommendQuestionEntity = SentenceDataHelperUtil.
                                getErrorRecommendQuestionEntity(getApplicationContext(),
                                        String.valueOf(pIds[i] + qIds[i]), uId, mId);
                    }
                    mFragments.add(RecommendQuestionFragment.getInstance(2, i, uId,
                            mediaPlayer, englishWordLrcBean, recommendQuestionEntity,
                            musicTitle, mId, type, pIds[i], qIds[i],
                            lIds, sType, model));
                    break;
                case "0302":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilJson)) {
                            // The fill questions use request type "1" and are cached in
                            // questionUtils1.
                            if (questionUtils1 == null) {
                                resumeIndex = i;
                                getQuestionUtils("1");
                                return;
                            }
                            questionFillEntity = SentenceDataHelperUtil.getQuestionFillEntity(questionUtils1);
                        } else {
                            questionFillEntity = GsonUtils.stringToBean(utilJson, QuestionFillEntity.class);
                        }
                    } else {
                        questionFillEntity = SentenceDataHelperUtil.getErrorQuestionFillEntity(getApplicationContext(),
                                uId, String.valueOf(pIds[i] + qIds[i]), mId);
                    }
                    mFragments.add(QuestionFillFragment.getInstance(3, i, uId, mediaPlayer,
                            englishWordLrcBean, questionFillEntity, musicTitle, mId,
                            type, pIds[i], qIds[i], lIds, sType, model));
                    break;
                case "0307":
                    // 0307 does not check type: saved progress, or the type "7" list, is used in
                    // every mode.
                    if (TextUtils.isEmpty(utilJson)) {
                        if (cantoQuestionUtils == null) {
                            resumeIndex = i;
                            getQuestionUtils("7");
                            return;
                        }
                        cantoQuestionEntity = SentenceDataHelperUtil.getCantoQuestionEntity(cantoQuestionUtils);
                    } else {
                        cantoQuestionEntity = GsonUtils.stringToBean(utilJson, CantoQuestionEntity.class);
                    }
                    mFragments.add(CantoSSoundFragment.getInstance(4, i,
                            cantoQuestionEntity, uId, mId, type, pIds[i], qIds[i],
                            lIds, sType, model));
                    break;
            }
        }
        // Reached only when the loop ran to the end without waiting on a request.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Every part was skipped, so there is nothing to show.
        if (pIds.length == 0) {
            finish();
            return;
        }
        // Tabs are made from mTitles, from which skipped parts have been removed, so each tab has
        // its fragment.
        for (int i = 0; i < mTitles.length; i++) {
            final int finalI = i;
            mTabEntities.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    return mTitles[finalI];
                }

                @Override
                public int getTabSelectedIcon() {
                    return R.drawable.again;
                }

                @Override
                public int getTabUnselectedIcon() {
                    return R.drawable.again;
                }
            });
        }
        // Binds each tab to the fragment at the same index inside R.id.recommend_fl.
        commonTabLayout.setTabData(mTabEntities, this, R.id.recommend_fl, mFragments);
        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // pagePosition is updated first because the checks below and every button handler
                // read it.
                pagePosition = position;
                // On a part whose pId equals the first of Utils.getPIds(), the shared player is
                // paused. Any other part gets a play broadcast of kind 0 with isStart true.
                if (pIds[position].equals(Utils.getPIds()[0])) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                } else {
                    playOnClick(true, 0);
                }

                // Leaving for any part other than 0301 switches test mode off in storage and
                // broadcasts it. The QUESTION_TEST handler in myReceiver then reloads the
                // settings.
                if (!(pIds[position] + qIds[position]).equals("0301")) {
                    isTest = false;
                    SharedPreferencesUtil.setQuestionTestModel(getApplicationContext(), uId, isTest);
                    SendBroadcastUtil.sendQuestionTestBroadcast(getApplicationContext());
                }
                initSetBg();
                initExplainBg();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // pagePosition is still 0 here, so the settings icon and explain label match the first
        // tab.
        initDiffModel();
        initSetBg();
        initExplainBg();
    }

    /**
     * 获取新词题目
     */
    private void getWordQuestions() {
        // The listener is attached only once and then reused. On success the list is cached and
        // initUtilData resumes at resumeIndex. On failure the loading dialog closes, the waiting
        // part is dropped by skipPart, and the loop resumes on the rest.
        if (wordQuestionEntities == null) {
            if (getNewWordHttps == null) {
                getNewWordHttps = new GetNewWordHttps();
            }
            if (getNewWordHttps.getWordQuestionListener() == null) {
                getNewWordHttps.setWordQuestionListener(new InterfaceUtils.OnWordQuestionListener() {
                    @Override
                    public void onSuccess(List<WordQuestionEntity> entities) {
                        wordQuestionEntities = entities;
                        initUtilData();
                    }

                    @Override
                    public void onFail(String error) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        skipPart();
                        initUtilData();
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            getNewWordHttps.getWordQuestions(getApplicationContext(), mId);
        }
    }

    /**
     * 获取选词填空题
     */
    private void getSentenceWordQuestions(final String type) {
        // The type argument is "02011" or "02021". The listener is attached once; on success it
        // files the list by the type it returns, with anything other than "02011" going to the
        // translation list.
        if (getNewWordHttps == null) {
            getNewWordHttps = new GetNewWordHttps();
        }
        if (getNewWordHttps.getOnSentenceWordQuestionListener() == null) {
            getNewWordHttps.setOnSentenceWordQuestionListener(new
                                                                      InterfaceUtils.OnSentenceWordQuestionListener() {
                                                                          @Override
                                                                          public void onSuccess(List<SentenceWordQuestionEntity> sentenceWordQuestionEntities, String type) {
                                                                              if (type.equals("02011")) {
                                                                                  sentenceWordEnQuestionEntities = sentenceWordQuestionEntities;
                                                                              } else {
                                                                                  sentenceWordChQuestionEntities = sentenceWordQuestionEntities;
                                                                              }
                                                                              initUtilData();
                                                                          }

                                                                          @Override
                                                                          public void onFail(String error) {
                                                                              if (dialog != null) {
                                                                                  dialog.dismiss();
                                                                              }
                                                                              // The failed part is removed before the restart, so
                                                                              // the loop does not request it again.
                                                                              skipPart();
                                                                              initUtilData();
                                                                              Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                                                                          }
                                                                      });
        }
        getNewWordHttps.getSentenceWordQuestions(getApplicationContext(), mId, type);
    }

    /**
     * 获取题目
     */
    private void getQuestionUtils(final String type) {
        // The request helper is created again whenever the requested type changes. The
        // callback stores the result by its returned type: "0" choice, "1" fill, anything else the
        // "0307" set. An error skips the waiting part.
        if (okhttpQuestionUtil == null || !type.equals(okhttpQuestionType)) {
            okhttpQuestionType = type;
            okhttpQuestionUtil = new OkhttpQuestionUtil(mId, type);
            okhttpQuestionUtil.setOnOkhttpQuestionLister(new OkhttpQuestionUtil.OnOkhttpQuestionLister() {
                @Override
                public void onSuccess(List<QuestionUtils> s, String type) {
                    if (type.equals("0")) {
                        questionUtils = s;
                    } else if (type.equals("1")) {
                        questionUtils1 = s;
                    } else {
                        cantoQuestionUtils = s;
                    }
                    initUtilData();
                }

                @Override
                public void onError() {
                    skipPart();
                    initUtilData();
                    Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
        // A request is posted on every call, and the result returns through the listener above.
        okhttpQuestionUtil.postOkhttpQuestion();
    }

    /**
     * 获取难度模式
     */
    private void initDiffModel() {
        // Reloads the four settings from storage. It runs after the tabs are built and on each
        // QUESTION_TEST broadcast, so fields match stored values after changes made elsewhere.
        isDiffModel = Utils.getSentenceDifficultModel(getApplicationContext());
        isTest = SharedPreferencesUtil.getQuestionTestModel(getApplicationContext(), uId);
        sortModel = Utils.getSortDifficultModel(getApplicationContext());
        dictateModel = Utils.getDictateDifficultModel(getApplicationContext());
    }

    /**
     * 初始化设置视图
     */
    private void initSetBg() {
        // The bottom bar is hidden for every part with pId "01" and for 0307. For other parts the
        // key selects an icon group. For example, "0203" with sortModel 1 shows sort_set_2, while
        // keys without a case, such as 0211 and 0212, show the default icon.
        if (pIds[pagePosition].equals("01")
                || "0307".equals(String.valueOf(pIds[pagePosition] + qIds[pagePosition]))) {
            bottomBg.setVisibility(View.GONE);
        } else {
            bottomBg.setVisibility(View.VISIBLE);
            int position;
            switch (pIds[pagePosition] + qIds[pagePosition]) {
                case "0201":
                    position = 0;
                    break;
                case "0202":
                    position = 1;
                    break;
                case "0203":
                    position = 4;
                    break;
                case "0301":
                    position = 2;
                    break;
                case "0302":
                    position = 3;
                    break;
                case "0205":
                    position = 5;
                    break;
                default:
                    position = -1;
                    break;
            }
            switch (position) {
                case 0:
                case 1:
                    if (isDiffModel) {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sentence_set_diff_open));
                    } else {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sentence_set_diff_close));
                    }
                    break;
                case 2:
                case 3:
                    // 0301 and 0302 both show the test-mode icon state, though only 0301 can
                    // toggle it.
                    if (isTest) {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.test_lv));
                    } else {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.test_hui));
                    }
                    break;
                case 4:
                    if (sortModel == 0) {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sort_set_1));
                    } else if (sortModel == 1) {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sort_set_2));
                    } else {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sort_set_3));
                    }
                    break;
                case 5:
                    if (dictateModel) {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_set_rapidly));
                    } else {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_set_whole));
                    }
                    break;
                default:
                    set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.recite_word_set));
                    break;
            }

        }
    }

    private void initExplainBg() {
        // Sets the label for the current part. For unlisted keys, including word parts and 0307,
        // the label keeps its previous text.
        switch (pIds[pagePosition] + qIds[pagePosition]) {
            case "0201":
                explainTv.setText("说明");
                break;
            case "0202":
                explainTv.setText("说明");
                break;
            case "0301":
                explainTv.setText("原文");
                break;
            case "0302":
                explainTv.setText("原文");
                break;
            case "0203":
                explainTv.setText("说明");
                break;
            case "0205":
                explainTv.setText("说明");
            case "0211":
                explainTv.setText("说明");
                break;
            case "0212":
                explainTv.setText("说明");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The player is stopped if playing, then released and nulled, so no handler uses it
        // afterwards.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        unregisterReceiver(myReceiver);
        // A non-empty tab list means initUtilData finished, so the data fields read by
        // initGradeDialog and saveData are set. The grading dialog is created only to submit
        // scores and is dismissed at once; then test mode is reset and progress saved.
        if (type == 0 && !mTabEntities.isEmpty()) {
            GradeDialog gradeDialog = initGradeDialog();
            if (gradeDialog != null) {
                gradeDialog.dismiss();
                gradeDialog.submitScore(true);
                SharedPreferencesUtil.setQuestionTestModel(getApplicationContext(), uId, false);
                saveData();
            }
        }
        super.onDestroy();
    }


    /**
     * 初始化评分页对象
     */
    private GradeDialog initGradeDialog() {
        // Builds, for each part, an lId from lIds in ls and an item count in mSize. It then shows
        // the dialog and returns it, or returns null when pIds is empty. Callers that only need
        // the scores dismiss it right away.
        GradeDialog dialog = null;
        if (pIds.length > 0) {
            String[] ls = new String[pIds.length];
            int[] mSize = new int[pIds.length];
            // Every word part counts the stored shared word list.
            List<WordUtil> wordUtils = SharedPreferencesUtil.getRecommendWordUtils(getApplicationContext(), mId, uId);
            for (int i = 0; i < pIds.length; i++) {
                switch (pIds[i] + qIds[i]) {
                    case "0101":
                        // The rapid-listen setting picks lIds[0] when on and lIds[1] when off.
                        boolean rapidlyListen = Utils.getRapidlyListen(getApplicationContext());
                        if (rapidlyListen) {
                            ls[i] = lIds[0];
                        } else {
                            ls[i] = lIds[1];
                        }
                        mSize[i] = wordUtils.size();
                        break;
                    case "0102":
                        ls[i] = lIds[0];
                        mSize[i] = wordUtils.size();
                        break;
                    case "0103":
                        ls[i] = lIds[0];
                        mSize[i] = wordUtils.size();
                        break;
                    case "0104":
                        ls[i] = lIds[0];
                        mSize[i] = wordUtils.size();
                        break;
                    case "0105":
                        ls[i] = lIds[0];
                        mSize[i] = wordUtils.size();
                        break;
                    case "0106":
                        ls[i] = lIds[0];
                        mSize[i] = wordUtils.size();
                        break;
                    // Sentence parts count their questions. For example, 0201 with difficult mode
                    // on and 10 questions gives lIds[1] and 10.
                    case "0201":
                        boolean isDifficultModel = Utils.getSentenceDifficultModel(getApplicationContext());
                        if (isDifficultModel) {
                            ls[i] = lIds[1];
                        } else {
                            ls[i] = lIds[0];
                        }
                        mSize[i] = sentenceOverallWordUtil.getSentenceQuestionUtils().size();
                        break;
                    case "0202":
                        boolean isDifficultModel2 = Utils.getSentenceDifficultModel(getApplicationContext());
                        if (isDifficultModel2) {
                            ls[i] = lIds[1];
                        } else {
                            ls[i] = lIds[0];
                        }
                        mSize[i] = sentenceOverallTrUtil.getSentenceQuestionUtils().size();
                        break;
                    case "0301":
                        ls[i] = lIds[0];
                        mSize[i] = recommendQuestionEntity.getQuestionUtils().size();
                        break;
                    case "0302":
                        ls[i] = lIds[0];
                        mSize[i] = 1;
                        break;
                    case "0203":
                        // This local, read from storage, shadows the field. Values 0 to 2 index
                        // lIds directly, so lIds needs three entries when 0203 is present.
                        int sortModel = Utils.getSortDifficultModel(getApplicationContext());
                        ls[i] = lIds[sortModel];
                        mSize[i] = sentenceOverallSortUtil.getSentenceSortUtils().size();
                        break;
                    case "0205":
                        boolean dictateModel = Utils.getDictateDifficultModel(getApplicationContext());
                        if (dictateModel) {
                            ls[i] = lIds[1];
                        } else {
                            ls[i] = lIds[0];
                        }
                        // Dictation is counted by the random set's sentences.
                        mSize[i] = dictateUtil.getRandomDictate().getSentenceSortUtils().size();
                        break;
                    case "0211":
                        ls[i] = lIds[0];
                        mSize[i] = sentenceOverallFillUtil.getSentenceOverallFills().size();
                        break;
                    case "0212":
                        ls[i] = lIds[0];
                        mSize[i] = sentenceOverallReadUtil.getSentenceOverallReads().size();
                        break;
                    case "0307":
                        ls[i] = lIds[0];
                        mSize[i] = 1;
                        // 0302 and 0307 each count as a single item.
                        break;
                }
            }
            dialog = new GradeDialog(this, mTitles, mId, pIds, qIds, ls, mSize, sType);
            dialog.show();
        }
        return dialog;
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Share: in a normal session the current page's score comes from a grading dialog made
            // and dismissed just for this; otherwise the score stays 0. The title uses the VIP
            // course name when MusicPlayService.getFragmentId() is 1, else the free course name.
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SHARE")) {
                double score = 0;
                if (type == 0) {
                    GradeDialog gradeDialog = initGradeDialog();
                    gradeDialog.dismiss();
                    score = gradeDialog.getScore(pagePosition);
                }
                Intent shareIntent = new Intent(getApplicationContext(), ShareActivity.class);
                ShareVo shareVo = new ShareVo();
                String parentTitle;
                if (MusicPlayService.getFragmentId() == 1) {
                    parentTitle = MusicApplication.instance.getUserInfo().getVipcoursename();
                } else {
                    parentTitle = MusicApplication.instance.getUserInfo().getFreecoursename();
                }
                shareVo.setShareTitle(parentTitle + "-" + musicTitle + "成绩排行榜");
                shareVo.setShareText("我在" + parentTitle + "中得了" + score + ",不服来战");
                shareVo.setShareImgUrl("http://www.study-share.example/st/img/share.jpg");
                // The share link carries mId, and ShareActivity receives the bean with screenType
                // 1.
                shareVo.setShareUrl("http://www.study-share.example/question/rank?cid=" + mId);
                shareVo.setShareType(ShareVo.URL);
                shareIntent.putExtra("bean", shareVo);
                shareIntent.putExtra("screenType", 1);
                startActivity(shareIntent);
            } else if (intent.getAction().equals("com.jalriren.cet6.utils.BroadcastActionUtil.SUBMIT_SCORE")) {
                // A score is submitted only in normal sessions, and only when the broadcast's
                // model and position match this screen's model and current page. The score screen
                // then opens with the broadcast's mId and type strings.
                if (type == 0) {
                    int checkModel = intent.getIntExtra("model", 0);
                    int position = intent.getIntExtra("position", 0);
                    if (model == checkModel && position == pagePosition) {
                        String cId = intent.getStringExtra("mId");
                        // This String local shadows the int field type inside this branch.
                        String type = intent.getStringExtra("type");
                        GradeDialog gradeDialog = initGradeDialog();
                        if (gradeDialog != null) {
                            gradeDialog.dismiss();
                            gradeDialog.submitScore(true);
                            StartIntentConfig.startToSingleScoreActivity(RecommendActivity.this, cId, type, 1);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.utils.BroadcastActionUtil.QUESTION_TEST")) {
                // Also fires after this activity's own set button and tab changes, so the icon
                // reflects stored settings.
                initDiffModel();
                initSetBg();
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.ReciteWordsActivity.SURE")) {
                StartIntentConfig.checkToMainShareIntent(getApplicationContext(), musicTitle, mId);
            } else if (intent.getAction().equals("com.jalriren.cet6.utils.BroadcastActionUtil.REDOORSURE")) {
                // The flag decides whether the sure button sends redo or sure, and the icon
                // changes to match.
                isRedo = intent.getBooleanExtra("isRedo", false);
                if (isRedo) {
                    questionState.setBackground(ContextCompat.
                            getDrawable(getApplicationContext(), R.drawable.word_redo));
                } else {
                    questionState.setBackground(ContextCompat.
                            getDrawable(getApplicationContext(), R.drawable.sure));
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.utils.BroadcastActionUtil.ERROR")) {
                // Handled only when the broadcast's qType equals this session's type. In normal
                // mode the stored wrong words for the "type" extra key decide between a toast and
                // a new type-1 screen for the current page's ids.
                int qType = intent.getIntExtra("qType", 0);
                if (qType == type) {
                    if (qType == 0) {
                        String type = intent.getStringExtra("type");
                        List<WordUtil> errorWordUtils = ReciteWordActivityConfig.
                                getErrorDictationEnChMateWordUtil(getApplicationContext(),
                                        type, uId, mId);
                        if (errorWordUtils == null) {
                            Toast.makeText(getApplicationContext(), "还没有错题", Toast.LENGTH_SHORT).show();
                        } else {
                            StartIntentConfig.startRecommendActivity(getApplicationContext(), mId, musicTitle,
                                    musicPath, newWordUrl, enUrl, cnUrl, notesUrl, tempUrl,
                                    Utils.getQuestionName(type),
                                    pIds[pagePosition], qIds[pagePosition], 1);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "您已经处于错题里了", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * 返回按钮
     *
     * @param view
     */
    public void onBack(View view) {
        // Finishing runs onDestroy, which submits scores and saves progress in normal sessions.
        finish();
    }

    /**
     * 注册广播接收者
     */
    private void registerMyReceiver() {
        // Registered in onCreate and removed in onDestroy. The CHECK_ANSWER action has no branch
        // in myReceiver, so it is ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SHARE");
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallWordChildFragment.CHECK_ANSWER");
        filter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.SUBMIT_SCORE");
        filter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.QUESTION_TEST");
        filter.addAction("com.jalriren.cet6.NewActivity.ReciteWordsActivity.SURE");
        filter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.REDOORSURE");
        filter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.ERROR");
        registerReceiver(myReceiver, filter);
    }

    @Override
    public void onComplete(LrcBean lrcBean) {
        // Each finished download runs the check again, so files are fetched one by one until
        // initDown reaches initData.
        initDown();
    }

    @Override
    public void onError(String s) {
        // Any lyric download failure closes the screen after showing the message.
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RECOMMEND_REQUEST_CODE result with type 0 closes this screen; any other type opens the
        // grade screen.
        if (requestCode == ActivityResultCodeUtil.RECOMMEND_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                int type = data.getIntExtra("type", 0);
                if (type == 0) {
                    finish();
                } else {
                    StartIntentConfig.startToNewGradeActivity(this);
                }
            }
        } else if (requestCode == ActivityResultCodeUtil.EXPLAIN) {
            if (resultCode == RESULT_OK && data != null) {
                String type = data.getStringExtra("type");
                // type is compared without a null check, so an EXPLAIN result must carry a "type"
                // string.
                if (type.equals("-101")) {
                    StartIntentConfig.startToSpotReadActivity(getApplicationContext(), mId,
                            musicTitle, musicPath, newWordUrl, enUrl, cnUrl, notesUrl, tempUrl);
                }
            }
        }
    }

    /**
     * 保存数据
     */
    private void saveData() {
        // Writes each remaining part's data field as JSON under its pId, qId, uId and mId. These
        // are the entries initUtilData reads back as utilJson in the next normal session.
        for (int i = 0; i < pIds.length; i++) {
            Object data = null;
            switch (pIds[i] + qIds[i]) {
                case "0201":
                    data = sentenceOverallWordUtil;
                    break;
                case "0202":
                    data = sentenceOverallTrUtil;
                    break;
                case "0205":
                    data = dictateUtil;
                    break;
                case "0301":
                    data = recommendQuestionEntity;
                    break;
                case "0302":
                    data = questionFillEntity;
                    break;
                case "0203":
                    data = sentenceOverallSortUtil;
                    break;
                case "0101":
                    data = dictationUtil;
                    break;
                case "0102":
                    data = dictationEnChMateUtil;
                    break;
                case "0103":
                    data = dictationChEnMateUtil;
                    break;
                case "0104":
                    data = dictationEnMateUtil;
                    break;
                case "0105":
                    data = reciteWordUtil;
                    break;
                case "0106":
                    data = readWordUtil;
                    break;
                case "0211":
                    data = sentenceOverallFillUtil;
                    break;
                case "0212":
                    data = sentenceOverallReadUtil;
                    break;
                case "0307":
                    data = cantoQuestionEntity;
                    break;
            }
            SharedPreferencesUtil.setRecommendUtil(getApplicationContext(), pIds[i],
                    qIds[i], uId, mId, GsonUtils.objectToString(data));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from app settings without granting microphone
        // access shows the dialog again.
        if (!Utils.hasPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)) {
            initPermissionMessageDialog();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The shared player is paused whenever the screen leaves the foreground.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }

        }
    }

    /**
     * Sure opens the app's settings page and cancel closes this screen. Outside taps are disabled,
     * so one of the two buttons must be chosen.
     */
    private void initPermissionMessageDialog() {
        if (permissionMessageDialog == null) {
            permissionMessageDialog = new
                    MessageDialog(this,
                    "获取麦克风权限失败,无法进行语音评测",
                    "权限说明", "取消", "去设置");
            permissionMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    StartIntentConfig.startAppSettings(getApplicationContext());
                }

                @Override
                public void onCancelClick(int type) {
                    finish();
                }
            });
            permissionMessageDialog.setTouchOutside(false);
        }
        permissionMessageDialog.show();
    }
}
