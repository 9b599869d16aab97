/*
 * Hosts six practice pages for one audio item: word choice, meaning choice, sorting, dictation,
 * fill-in and read-recite. onCreate reads the item from intent extras, prepares one MediaPlayer
 * and binds the controls. initDown then downloads missing lrc files one at a time, re-entering
 * itself after each download until all five exist. initData parses those files, then either
 * restores the saved SentenceOverallUtil or fetches two question lists in sequence before
 * initFragment builds the tabs. The activity and its pages talk through broadcasts stamped with
 * pagePosition, and the pages share the player and the parts of sentenceOverallUtil.
 */
package com.jalriren.cet6.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.bean.ShareVo;
import com.jalriren.cet6.entity.SentenceWordQuestionEntity;
import com.jalriren.cet6.fragments.SentenceOverallDictationFragment;
import com.jalriren.cet6.fragments.SentenceOverallFillFragment;
import com.jalriren.cet6.fragments.SentenceOverallReadFragment;
import com.jalriren.cet6.fragments.SentenceOverallSortFragment;
import com.jalriren.cet6.fragments.SentenceOverallWordFragment;
import com.jalriren.cet6.https.GetNewWordHttps;
import com.jalriren.cet6.interances.InterfaceUtils;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.share.ShareActivity;
import com.jalriren.cet6.utils.DictateUtil;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.SentenceDataHelperUtil;
import com.jalriren.cet6.utils.SentenceOverallUtil;
import com.jalriren.cet6.utils.StartIntentConfig;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.DictateSetDialog;
import com.jalriren.cet6.views.DragFloatActionButton;
import com.jalriren.cet6.views.GradeDialog;
import com.jalriren.cet6.views.LoadingDialog;
import com.jalriren.cet6.views.MessageDialog;
import com.jalriren.cet6.views.SKeyboardView;
import com.jalriren.cet6.views.ScoreDialog;
import com.jalriren.cet6.views.SentenceSetDialog;
import com.jalriren.cet6.views.SortSetDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 长句难句
 */

public class SentenceOverallActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used in the lrc file names, as the key for the saved page state and the error store, in
     * question requests and in the grade dialog.
     */
    private String mId;//音频ID
    private String musicTitle;//音频标题
    private String musicPath;//音频地址
    private String newWordUrl;//生词lrc地址
    private String cnUrl;//中文lrc地址
    private String enUrl;//英文lrc地址
    private String notesUrl;//注释lrc地址
    /**
     * Source of the fifth lrc file (type name index 5), which is parsed with the "temp" argument
     * and feeds the fill-in page.
     */
    private String tempUrl;
    /**
     * One player shared by all six pages. It is prepared in onCreate before any page exists and
     * released in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    private CommonTabLayout commonTabLayout;
    /**
     * The five local paths are set by checkLrcDown, and initData reads them, so checkLrcDown must
     * run first.
     */
    private String path;//新词
    private String enPath;//english
    private String cnPath;//chinese
    private String notesWordPath;//notes
    private String tempPath;//temp

    private LoadingDialog dialog;

    private ImageView play;//播放
    private RelativeLayout sure;//提交
    private ImageView set;//设置
    private DragFloatActionButton mart;//成绩单
    private ImageView error;//错题本

    private ImageView redo;//重做
    /**
     * Created lazily on the first request. Its single listener drives the chain from the "02011"
     * list to the "02021" list.
     */
    private GetNewWordHttps getNewWordHttps;
    private SentenceSetDialog sentenceSetDialog;
    private ScoreDialog scoreDialog;

    /**
     * Holds the state of every page, including the last tab. It is either restored in initData or
     * created fresh, and it is saved under mId with key 1 in onDestroy.
     */
    private SentenceOverallUtil sentenceOverallUtil;

    /**
     * These three settings are cached from Utils by initDiffModel. The set button flips them and
     * writes them back.
     */
    private boolean isDiffModel;//难易
    private int sortModel;
    private boolean dictateModel;
    private LrcBean notesWordLrcBean;
    private LrcBean newWordLrcBean;
    private LrcBean englishWordLrcBean;
    private LrcBean translateWordLrcBean;
    private LrcBean tempLrcBean;

    private LinearLayout llKeyboard;
    private SKeyboardView keyboardView;
    private SortSetDialog sortSetDialog;
    private DictateSetDialog dictateSetDialog;
    /**
     * Taken from the intent with default 0. In CHECK_ANSWER, 0 records wrong answers in the error
     * store and 1 removes answers that are now right.
     */
    private int type;//类型
    private String uId;

    /**
     * Index of the shown tab, 0 to 5. It is put as "position" on every outgoing broadcast and is
     * compared with the "position" extra in SUBMIT_SCORE.
     */
    private int pagePosition;//第几页
    /**
     * Compared with the "model" extra of SUBMIT_SCORE so only scores for this mode are handled
     * here.
     */
    private int model = SendBroadcastUtil.models[1];
    private static final String pId = "02";//题目ID
    private static final int sType = 0;
    /**
     * Seven question ids. The pages use indexes 0, 1, 2, 4, 5 and 6, so "04" is never given to a
     * page. initGradeDialog lists the same six ids in tab order.
     */
    public static final String[] qIds = {"01", "02", "03", "04", "05", "11", "12"};
    /**
     * Level ids. Index 0 is the easy level and index 1 the difficult one; the sort page uses index
     * sortModel, which runs from 0 to 2.
     */
    private static final String[] lIds = {"1", "2", "3", "4",};
    /**
     * Both lists are filled only by the two network requests. They stay null when saved state is
     * restored.
     */
    private List<SentenceWordQuestionEntity> sentenceEnWordQuestionEntities;//英译中单词
    private List<SentenceWordQuestionEntity> sentenceChWordQuestionEntities;//中译英单词

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Page state comes only from the saved SentenceOverallUtil, not from the saved instance
        // state.
        super.onCreate(null); // pages are made again below from the intent: restored ones would lack what getInstance sets
        // Registered before loading starts, so share, answer-check and score broadcasts are caught
        // as soon as pages exist.
        registerMyReceiver();
        setContentView(R.layout.activity_sentence_overall);
        mId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("musicTitle");
        musicPath = getIntent().getStringExtra("musicPath");
        newWordUrl = getIntent().getStringExtra("newWordUrl");
        cnUrl = getIntent().getStringExtra("cnUrl");
        enUrl = getIntent().getStringExtra("enUrl");
        notesUrl = getIntent().getStringExtra("notesUrl");
        tempUrl = getIntent().getStringExtra("tempUrl");
        type = getIntent().getIntExtra("type", 0);

        // Passed on to the dictation, fill and read pages.
        uId = MusicApplication.instance.getUserInfo().getUid();

        mediaPlayer = new MediaPlayer();
        try {
            // The loading dialog covers the synchronous prepare and the downloads that follow.
            // Later null checks keep a second dialog from being created.
            if (dialog == null)
                initLoadingDialog();
            mediaPlayer.setDataSource(musicPath);
            // prepare blocks until the source is ready, so every page receives a player that is
            // already prepared.
            mediaPlayer.prepare();
            // Views must be bound before initDown, because the chain can reach initFragment and
            // initSetBg, which use commonTabLayout and set.
            initView();
            initDown();
        } catch (Exception e) {

            // A bad musicPath or a failed prepare ends the activity, and no download starts.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "初始化播放器失败,请重试", Toast.LENGTH_SHORT).show();
            SentenceOverallActivity.this.finish();
        }
    }


    /**
     * 检查lrc文件下载情况
     */
    private int checkLrcDown() {
        // Each path is user dir + "lrc/" + title + type name + mId + ".lrc". Type indexes are 0
        // new words, 1 notes, 2 English, 3 Chinese and 5 temp.
        path = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc";
        enPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc";
        cnPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc";
        notesWordPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc";
        tempPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(5) + mId + ".lrc";
        // Reports the first missing file in the order 0, 2, 3, 1, 5, or -1 when all exist. For
        // example, if the new-word and English files exist but the Chinese one does not, the
        // result is 3 and the notes file is not checked yet.
        if (!new File(path).exists()) {
            return 0;
        } else if (!new File(enPath).exists()) {
            return 2;
        } else if (!new File(cnPath).exists()) {
            return 3;
        } else if (!new File(notesWordPath).exists()) {
            return 1;
        } else if (!new File(tempPath).exists()) {
            return 5;
        } else {
            return -1;
        }
    }

    /**
     * 下载lrc文件
     */
    private void initDown() {
        // Each case downloads one file. The success callback of downLrcFile calls initDown again,
        // so files arrive one by one until the check returns -1 and parsing starts. The worst case
        // is five downloads and six calls. Each file name must equal the path checkLrcDown builds
        // for the same index, or that file keeps being reported missing.
        switch (checkLrcDown()) {
            case 0:

                if (dialog == null)
                    initLoadingDialog();
                downLrcFile(MusicUtil.getUserDir() + "lrc/",
                        musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc", newWordUrl);

                break;
            case 1:
                if (dialog == null)
                    initLoadingDialog();
                downLrcFile(MusicUtil.getUserDir() + "lrc/",
                        musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc", notesUrl);

                break;
            case 2:
                if (dialog == null)
                    initLoadingDialog();
                downLrcFile(MusicUtil.getUserDir() + "lrc/",
                        musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc", enUrl);

                break;
            case 3:
                if (dialog == null)
                    initLoadingDialog();
                downLrcFile(MusicUtil.getUserDir() + "lrc/",
                        musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc", cnUrl);
                break;
            case 5:
                if (dialog == null)
                    initLoadingDialog();
                downLrcFile(MusicUtil.getUserDir() + "lrc/",
                        musicTitle + LrcParser.getLrcTypeName(5) + mId + ".lrc", tempUrl);
                break;
            case -1: {
                initData();
                break;
            }
        }
    }


    /**
     * 显示加载框
     */
    private void initLoadingDialog() {
        // The dialog cannot be cancelled by the user. It is dismissed in initData when saved state
        // exists, or in the request callbacks.
        LoadingDialog.Builder builder = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false);
        dialog = builder.create();
        dialog.show();
    }

    private void initView() {
        // The tab layout is the host that initFragment later fills.
        commonTabLayout = (CommonTabLayout) findViewById(R.id.sentence_over_all_common_table);

        play = (ImageView) findViewById(R.id.sentence_overall_play_word);
        sure = (RelativeLayout) findViewById(R.id.sentence_overall_sure);
        set = (ImageView) findViewById(R.id.sentence_overall_set);
        mart = (DragFloatActionButton) findViewById(R.id.sentence_overall_mart);
        error = (ImageView) findViewById(R.id.sentence_overall_error);
        redo = (ImageView) findViewById(R.id.sentence_overall_redo);

        keyboardView = (SKeyboardView) findViewById(R.id.keyboard_view);
        llKeyboard = (LinearLayout) findViewById(R.id.ll_keyboard);

        // All six controls share onClick, which tells them apart by identity.
        play.setOnClickListener(this);
        sure.setOnClickListener(this);
        set.setOnClickListener(this);
        mart.setOnClickListener(this);
        error.setOnClickListener(this);
        redo.setOnClickListener(this);
    }

    private void initData() {
        // For each lrc file, whether a sibling ".tmp" file exists is passed as the parser's second
        // argument.
        File fileNotes = new File(notesWordPath + ".tmp");
        File fileEn = new File(enPath + ".tmp");
        File fileCn = new File(cnPath + ".tmp");
        File fileWord = new File(path + ".tmp");
        File fileTemp = new File(tempPath + ".tmp");
        // Four files are parsed with the "3" argument. The temp file uses "temp" instead.
        notesWordLrcBean = LrcParser.parserLrcFromFile(notesWordPath, fileNotes.exists(), "3");
        englishWordLrcBean = LrcParser.parserLrcFromFile(enPath, fileEn.exists(), "3");
        translateWordLrcBean = LrcParser.parserLrcFromFile(cnPath, fileCn.exists(), "3");
        newWordLrcBean = LrcParser.parserLrcFromFile(path, fileWord.exists(), "3");
        tempLrcBean = LrcParser.parserLrcFromFile(tempPath, fileTemp.exists(), "temp");

        // When saved state exists for this mId, the network is skipped and pages are built at
        // once. The saved state is read a second time for the assignment.
        if (Utils.getSentenceOverallUtil(getApplicationContext(), mId, 1) != null) {
            if (dialog != null)
                dialog.dismiss();
            sentenceOverallUtil = Utils.getSentenceOverallUtil(getApplicationContext(), mId, 1);
            inspectSentenceOverallUtil();
            initFragment();
        } else {
            // With no saved state, the pages wait for both question lists. The dialog stays up
            // until the first request returns.
            sentenceOverallUtil = new SentenceOverallUtil();
            // The request chain starts only when the English-to-Chinese list has not been loaded
            // yet.
            if (sentenceEnWordQuestionEntities == null)
                initData("02011");
        }
    }

    /**
     * 请求数据
     */
    private void initData(final String type) {
        // The listener is attached only once, and each callback learns which request it answers
        // from its type argument.
        if (getNewWordHttps == null) {
            getNewWordHttps = new GetNewWordHttps();
            getNewWordHttps.setOnSentenceWordQuestionListener(new InterfaceUtils.OnSentenceWordQuestionListener() {
                @Override
                public void onSuccess(List<SentenceWordQuestionEntity> sentenceWordQuestionEntities, String type) {
                    if (dialog != null)
                        dialog.dismiss();
                    // "02011" stores the English-to-Chinese list and starts "02021". Any other
                    // type stores the Chinese-to-English list and builds the pages, so both lists
                    // exist before inspectSentenceOverallUtil runs.
                    if (type.equals("02011")) {
                        sentenceEnWordQuestionEntities = sentenceWordQuestionEntities;
                        initData("02021");
                    } else {
                        sentenceChWordQuestionEntities = sentenceWordQuestionEntities;
                        inspectSentenceOverallUtil();
                        initFragment();
                    }
                }

                @Override
                public void onFail(String error) {
                    // Either request failing closes the activity. No pages are built.
                    if (dialog != null)
                        dialog.dismiss();
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    SentenceOverallActivity.this.finish();
                }
            });
        }
        // Sent on every call, with mId and the requested type.
        getNewWordHttps.getSentenceWordQuestions(getApplicationContext(), mId, type);
    }


    /**
     * Page order here is the tab order, because setTabData pairs it index by index with
     * mTabEntities.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * initGradeDialog has its own copy of these titles in the same order, and the share receiver
     * maps them to score indexes.
     */
    private final String[] mTitles = {"选词", "选义", "排序", "听写", "填空", "读背"};
    /**
     * Read by index from the tab entities. The loop runs over mTitles, so only the first six
     * entries are used.
     */
    private int[] mIconUnselectIds = {
            R.drawable.again, R.drawable.again, R.drawable.again, R.drawable.again,
            R.drawable.again, R.drawable.again, R.drawable.again};
    private int[] mIconSelectIds = {
            R.drawable.again, R.drawable.again, R.drawable.again, R.drawable.again,
            R.drawable.again, R.drawable.again, R.drawable.again};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    private void initFragment() {
        // The first number given to each page equals its qIds index and the second equals its tab
        // position. For example, dictation gets 4 and 3 with qIds[4]. All pages receive the same
        // mediaPlayer.
        mFragments.add(SentenceOverallWordFragment.getInstance(0, 0,
                mediaPlayer, sentenceOverallUtil.getWordSentenceOverallWordUtil(),
                musicTitle, mId, type, pId, qIds[0], lIds, 0, model));
        mFragments.add(SentenceOverallWordFragment.getInstance(1, 1,
                mediaPlayer, sentenceOverallUtil.getTranslateSentenceOverallWordUtil(),
                musicTitle, mId, type, pId, qIds[1], lIds, 0, model));
        mFragments.add(SentenceOverallSortFragment.getInstance(2, 2,
                mediaPlayer, sentenceOverallUtil.getEnSentenceOverallSortUtil(),
                musicTitle, englishWordLrcBean, notesWordLrcBean, translateWordLrcBean,
                newWordLrcBean, mId, type, pId, qIds[2], lIds, 0, model));
        mFragments.add(SentenceOverallDictationFragment.getInstance(4, 3,
                mediaPlayer, sentenceOverallUtil.getDictationUtil(),
                musicTitle, englishWordLrcBean, notesWordLrcBean, translateWordLrcBean,
                newWordLrcBean, mId, type, pId, qIds[4], lIds, 0, model, uId));
        mFragments.add(SentenceOverallFillFragment.getInstance(5, 4,
                mediaPlayer, sentenceOverallUtil.getSentenceOverallFillUtil(), musicTitle,
                englishWordLrcBean, notesWordLrcBean, translateWordLrcBean,
                newWordLrcBean, mId, type, pId, qIds[5], lIds, 0, model, uId));
        mFragments.add(SentenceOverallReadFragment.getInstance(6, 5,
                mediaPlayer, sentenceOverallUtil.getSentenceOverallReadUtil(), musicTitle,
                mId, type, pId, qIds[6], lIds, 0, newWordLrcBean, notesWordLrcBean, model, uId));

        // finalI is captured so that each anonymous entity returns its own title and icons.
        for (int i = 0; i < mTitles.length; i++) {
            final int finalI = i;
            mTabEntities.add(new CustomTabEntity() {

                @Override
                public String getTabTitle() {
                    return mTitles[finalI];
                }

                @Override
                public int getTabSelectedIcon() {
                    return mIconSelectIds[finalI];
                }

                @Override
                public int getTabUnselectedIcon() {
                    return mIconUnselectIds[finalI];
                }
            });
        }
        // Pages are shown inside R.id.sentence_overall_fl.
        commonTabLayout.setTabData(mTabEntities, this, R.id.sentence_overall_fl, mFragments);
        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The position is stored in sentenceOverallUtil as well, so a later session
                // reopens this tab.
                pagePosition = position;
                sentenceOverallUtil.setPosition(position);
                // Every tab except dictation gets a play broadcast of type 0 with isStart true.
                // The dictation tab pauses the shared player instead, and onAttachFragment sends
                // its play broadcast.
                if (position != 3) {
                    sendWordPlayBroadcast(0, true);
                } else {
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.pause();
                }
                initSetBg();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // Reopens the saved tab. pagePosition is set here as well, so the set icon and broadcasts
        // match the restored tab.
        commonTabLayout.setCurrentTab(sentenceOverallUtil.getPosition());
        pagePosition = sentenceOverallUtil.getPosition();
        // Settings must be loaded before initSetBg chooses the icon.
        initDiffModel();
        initSetBg();
        boolean isTips = Utils.getSentenceTips(getApplicationContext());
        // The tip shows each session until onSureClick stores false. onCancelClick leaves the tip
        // on.
        if (isTips) {
            MessageDialog dialog = new MessageDialog(this, "请依次选择所听到的单词原形，如无合适选项，可以直接提交", "温馨提示", "确认", "不再提示");
            dialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    Utils.setSentenceTips(getApplicationContext(), false);
                }

                @Override
                public void onCancelClick(int type) {

                }
            });
            dialog.show();

        }
    }

    private void initSetBg() {
        // Pages 0 and 1 show the difficulty state and page 2 shows one of three sort icons, where
        // any sortModel above 1 takes the third. Page 3 shows the dictation mode, and pages 4 and
        // 5 share one icon.
        if (pagePosition == 0 || pagePosition == 1) {
            if (isDiffModel) {
                set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sentence_set_diff_open));
            } else {
                set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sentence_set_diff_close));
            }
        } else if (pagePosition == 2) {
            if (sortModel == 0) {
                set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sort_set_1));
            } else if (sortModel == 1) {
                set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sort_set_2));
            } else {
                set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sort_set_3));
            }
        } else if (pagePosition == 3) {
            if (dictateModel) {
                set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_set_rapidly));
            } else {
                set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_set_whole));
            }
        } else {
            set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.recite_word_set));
        }
    }

    private void initDiffModel() {
        // All three settings come from storage, which keeps them across sessions.
        isDiffModel = Utils.getSentenceDifficultModel(getApplicationContext());
        sortModel = Utils.getSortDifficultModel(getApplicationContext());
        dictateModel = Utils.getDictateDifficultModel(getApplicationContext());
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The player is stopped only while it plays, then released and set to null.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The read part is checked as a sign that inspectSentenceOverallUtil has filled the state.
        // Without it, nothing is saved and no score is sent.
        if (sentenceOverallUtil != null && sentenceOverallUtil.getSentenceOverallReadUtil() != null) {
            // Saved under mId with key 1, which is the same key initData looks up on the next
            // visit.
            Utils.setSentenceOverallUtil(getApplicationContext(), sentenceOverallUtil, mId, 1);
            // initGradeDialog shows a dialog. It is dismissed right away and used only to submit
            // the score.
            GradeDialog gradeDialog = initGradeDialog();
            gradeDialog.dismiss();
            gradeDialog.submitScore(true);
        }
        super.onDestroy();
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * 单词提交
     */
    private void sendWordSureBroadcast() {
        // Carries the current tab and type 0 under the SURE action, asking the page at that
        // position to submit.
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.putExtra("type", 0);
        intent.setAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SURE");
        sendBroadcast(intent);
    }

    /**
     * Type 0 comes from tab changes and attachment, and type 1 from the play button. isStart is
     * true for a double tap and for tab changes.
     */
    private void sendWordPlayBroadcast(int type, boolean isSatrt) {
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("checkType", 0);
        intent.putExtra("isStart", isSatrt);
        intent.setAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY");
        sendBroadcast(intent);
    }

    private void sendPlayStopMusic() {
        // Sent when the player is paused to open the error book.
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.setAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.STOP");
        sendBroadcast(intent);
    }

    /**
     * 单词重做
     */
    private void sendWordRedoBroadcast() {
        // Carries the current tab and type 0 under the REDO action.
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.putExtra("type", 0);
        intent.setAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.REDO");
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        // Taps on play go through the double-tap detection in OnClick.
        if (v == play) {
            OnClick();
        } else if (v == sure) {
            sendWordSureBroadcast();
        } else if (v == set) {
            // On the sort page each press cycles sortModel 0→1→2→0 and shows the matching mode.
            // For example, a press at 2 goes back to 0, "listen while choosing".
            if (pagePosition == 2) {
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
                initSetBg();
                SendBroadcastUtil.sendSentenceSortSetBroadcast(getApplicationContext());
                return;
            } else if (pagePosition == 3) {
                dictateModel = !dictateModel;
                if (dictateModel) {
                    Toast.makeText(getApplicationContext(), "填对前三个字母即可显示完整单词", Toast.LENGTH_SHORT).show();
                }
                Utils.setDictateDifficultModel(getApplicationContext(), dictateModel);
                initSetBg();
                SendBroadcastUtil.sendDictationSetBroadcast(getApplicationContext());
                return;
            }
            // Every other page flips the difficulty setting and announces it with the SENTENCE_SET
            // broadcast.
            isDiffModel = !isDiffModel;
            Utils.setSentenceDifficultModel(getApplicationContext(), isDiffModel);
            sendWordSetBroadcast();
            initSetBg();
        } else if (v == mart) {
            initGradeDialog();
        } else if (v == error) {
            // The player is paused and STOP is sent before the error book opens, so audio does not
            // keep running behind it.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                sendPlayStopMusic();
            }
            // The same extras are passed on, except tempUrl and type.
            Intent intent = new Intent(getApplicationContext(), SentenceOverallErrorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("musicTitle", musicTitle);
            intent.putExtra("musicPath", musicPath);
            intent.putExtra("newWordUrl", newWordUrl);
            intent.putExtra("enUrl", enUrl);
            intent.putExtra("cnUrl", cnUrl);
            intent.putExtra("notesUrl", notesUrl);
            startActivity(intent);
        } else if (v == redo) {
            sendWordRedoBroadcast();
        }
    }

    private void sendWordSetBroadcast() {
        // Has no extras; receivers reread the difficulty setting themselves.
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.views.SentenceSetDialog.SENTENCE_SET");
        sendBroadcast(intent);
    }


    /**
     * Builds per-tab titles, question ids, level ids and question counts, then shows the grade
     * dialog. Every part of sentenceOverallUtil must already be filled, because each count is read
     * from it.
     */
    private GradeDialog initGradeDialog() {
        String[] mTitles = {"选词", "选义", "排序", "听写", "填空", "读背"};
        String[] qIds = {"01", "02", "03", "05", "11", "12"};
        boolean isDifficultModel = Utils.getSentenceDifficultModel(getApplicationContext());
        String l;
        // Pages 0 and 1 use level "2" in difficult mode and "1" otherwise.
        if (isDifficultModel) {
            l = lIds[1];
        } else {
            l = lIds[0];
        }
        String dl;
        if (dictateModel) {
            dl = lIds[1];
        } else {
            dl = lIds[0];
        }
        // Read again from storage rather than from the field.
        int sortModel = Utils.getSortDifficultModel(getApplicationContext());
        // Fill and read always use the first level. For example, difficult mode with sortModel 2
        // and dictation off gives {"2","2","3","1","1","1"}.
        String[] ls = {l, l, lIds[sortModel], dl, lIds[0], lIds[0]};
        // The dictation count is taken from the random-order list.
        int[] mSize = {sentenceOverallUtil.getWordSentenceOverallWordUtil().getSentenceQuestionUtils().size(),
                sentenceOverallUtil.getTranslateSentenceOverallWordUtil().getSentenceQuestionUtils().size(),
                sentenceOverallUtil.getEnSentenceOverallSortUtil().getSentenceSortUtils().size(),
                sentenceOverallUtil.getDictationUtil().getRandomDictate().getSentenceSortUtils().size(),
                sentenceOverallUtil.getSentenceOverallFillUtil().getSentenceOverallFills().size(),
                sentenceOverallUtil.getSentenceOverallReadUtil().getSentenceOverallReads().size()
        };
        GradeDialog gradeDialog = new GradeDialog(this, mTitles, mId, pId, qIds, ls, mSize, 0);
        gradeDialog.show();
        return gradeDialog;
    }


    /**
     * Time of the first play tap. It is 0 when no tap is waiting.
     */
    private long firstClickTime = 0;
    private long secondClickTime = 0;
    private boolean isDoubleClick;

    /**
     * A second tap within 200 ms of the first counts as a double tap, sends play with isStart true
     * and sets isDoubleClick so the waiting thread sends nothing. Example: taps at 1000 and 1150
     * ms differ by 150, which is a double tap. Taps at 1000 and 1250 ms give two single taps,
     * because the thread already cleared firstClickTime at 1200.
     */
    private void OnClick() {
        if (firstClickTime > 0) {
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 200) {
                playOnClick(true);
                firstClickTime = 0;
                isDoubleClick = true;
                return;
            }
        }
        firstClickTime = System.currentTimeMillis();
        isDoubleClick = false;
        // The thread waits out the double-tap window and then, with no second tap, sends a single
        // play with isStart false. sendBroadcast can be called from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    firstClickTime = 0;
                    if (!isDoubleClick) {
                        playOnClick(false);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private void playOnClick(boolean isStart) {
        // Play requests always use broadcast type 1, and the page at pagePosition acts on them.
        sendWordPlayBroadcast(1, isStart);

    }

    //下载Lrc文件
    public void downLrcFile(final String dir, final String filename, String url) {
        // The file is saved as dir + filename. On success it is encoded with LrcParser.encodeLrc,
        // and initDown runs again for the next missing file.
        OkHttpUtils.get().url(url)
                .build().
                execute(new FileCallBack(dir, filename) {

                    @Override
                    public void onResponse(File file, int id) {
                        LrcParser.encodeLrc(dir + filename);
                        initDown();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // One failed download closes the activity, and the files downloaded before
                        // it stay on disk.
                        Toast.makeText(getApplicationContext(), "下载字幕文件失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                        SentenceOverallActivity.this.finish();
                    }
                });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The dictation tab's play broadcast is sent when its page attaches, because onTabSelect
        // skips position 3.
        if (fragment instanceof SentenceOverallDictationFragment) {
            sendWordPlayBroadcast(0, true);
        }
    }

    /**
     * Builds only the parts that are missing, so restored parts keep their progress. Word choice
     * uses the English-to-Chinese list and meaning choice the Chinese-to-English one.
     */
    private void inspectSentenceOverallUtil() {
        if (sentenceOverallUtil.getWordSentenceOverallWordUtil() == null) {
            sentenceOverallUtil.setWordSentenceOverallWordUtil(SentenceDataHelperUtil.getWordSentenceOverallWordUtil(englishWordLrcBean,
                    translateWordLrcBean, sentenceEnWordQuestionEntities));
        }
        if (sentenceOverallUtil.getTranslateSentenceOverallWordUtil() == null) {
            sentenceOverallUtil.setTranslateSentenceOverallWordUtil(SentenceDataHelperUtil.getWordSentenceOverallWordUtil(englishWordLrcBean,
                    translateWordLrcBean, sentenceChWordQuestionEntities));
        }
        if (sentenceOverallUtil.getEnSentenceOverallSortUtil() == null) {
            // Both sort parts are built from the English lrc. Only the first argument, 2 or 3,
            // differs.
            sentenceOverallUtil.setEnSentenceOverallSortUtil(SentenceDataHelperUtil.getSentenceSortUtil(2, mId, englishWordLrcBean));
        }
        if (sentenceOverallUtil.getCnSentenceOverallSortUtil() == null) {
            sentenceOverallUtil.setCnSentenceOverallSortUtil(SentenceDataHelperUtil.getSentenceSortUtil(3, mId, englishWordLrcBean));
        }
        if (sentenceOverallUtil.getDictationUtil() == null) {
            // Dictation keeps two separate lists built the same way, one for ordered play and one
            // for random play.
            DictateUtil util = new DictateUtil();
            util.setOrderDictate(SentenceDataHelperUtil.getSentenceSortUtil(2, mId, englishWordLrcBean));
            util.setRandomDictate(SentenceDataHelperUtil.getSentenceSortUtil(2, mId, englishWordLrcBean));
            sentenceOverallUtil.setDictationUtil(util);
        }
        if (sentenceOverallUtil.getSentenceOverallFillUtil() == null) {
            // Fill-in questions come only from the temp lrc.
            sentenceOverallUtil.setSentenceOverallFillUtil(SentenceDataHelperUtil.getSentenceOverallFillUtil(tempLrcBean, mId));
        }

        if (sentenceOverallUtil.getSentenceOverallReadUtil() == null) {
            sentenceOverallUtil.setSentenceOverallReadUtil(SentenceDataHelperUtil.getSentenceOverallReadUtil(englishWordLrcBean, translateWordLrcBean, mId));
        }
        // 题号 tId 按页序补上, 正确率按它对应
        SentenceDataHelperUtil.initDictateUtilTid(sentenceOverallUtil.getDictationUtil());
        SentenceDataHelperUtil.initFillUtilTId(sentenceOverallUtil.getSentenceOverallFillUtil().getSentenceOverallFills());
        SentenceDataHelperUtil.initReadUtilTId(sentenceOverallUtil.getSentenceOverallReadUtil().getSentenceOverallReads());
    }


    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shares the score of the tab named by "typeName". "翻译" and "听写" both read index 3,
            // and any unmatched name reads index 5.
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SHARE")) {
                // The grade dialog is built only to compute scores and is dismissed at once.
                final GradeDialog gradeDialog = initGradeDialog();
                gradeDialog.dismiss();
                String typeName = intent.getStringExtra("typeName");
                intent.getStringExtra("type");
                final double score;
                if (typeName.equals("选词")) {
                    score = gradeDialog.getScore(0);
                } else if (typeName.equals("选义")) {
                    score = gradeDialog.getScore(1);
                } else if (typeName.equals("排序")) {
                    score = gradeDialog.getScore(2);
                } else if (typeName.equals("翻译")) {
                    score = gradeDialog.getScore(3);
                } else if (typeName.equals("听写")) {
                    score = gradeDialog.getScore(3);
                } else if (typeName.equals("填空")) {
                    score = gradeDialog.getScore(4);
                } else {
                    score = gradeDialog.getScore(5);
                }
                Intent shareIntent = new Intent(getApplicationContext(), ShareActivity.class);
                ShareVo shareVo = new ShareVo();
                String parentTitle;
                // The course name in the share text depends on MusicPlayService.getFragmentId(): 1
                // picks the VIP course name, and any other value picks the free one.
                if (MusicPlayService.getFragmentId() == 1) {
                    parentTitle = MusicApplication.instance.getUserInfo().getVipcoursename();
                } else {
                    parentTitle = MusicApplication.instance.getUserInfo().getFreecoursename();
                }
                shareVo.setShareTitle(parentTitle + "-" + musicTitle + "成绩排行榜");
                shareVo.setShareText("我在" + parentTitle + "中得了" + score + ",不服来战");
                shareVo.setShareImgUrl("http://www.study-site.example/st/img/share.jpg");
                shareVo.setShareUrl("http://www.study-site.example/question/rank?cid=" + mId);
                // The shared item is a link to the rank page for this mId.
                shareVo.setShareType(ShareVo.URL);
                shareIntent.putExtra("bean", shareVo);
                shareIntent.putExtra("screenType", 1);
                startActivity(shareIntent);
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallWordChildFragment.CHECK_ANSWER")) {
                int type = intent.getIntExtra("type", 0);
                if (type == SentenceOverallActivity.this.type) {
                    // An id of 0 means the word-choice part, and any other id means the
                    // meaning-choice part.
                    int id_ = intent.getIntExtra("id", 0);
                    // the answer names no position: it is the question the tab shows
                    int p = (id_ == 0 ? sentenceOverallUtil.getWordSentenceOverallWordUtil() : sentenceOverallUtil.getTranslateSentenceOverallWordUtil()).getPosition();
                    boolean isTrue = intent.getBooleanExtra("isTrue", false);
                    Object object = SentenceDataHelperUtil.getSentenceObject(id_, p, sentenceOverallUtil);
                    if (object != null) {
                        // Type 0 adds a wrong answer to the error store, and type 1 removes an
                        // answer that is now right. Other combinations change nothing.
                        if (SentenceOverallActivity.this.type == 0 && !isTrue) {
                            Utils.setSentenceOverallUtilError(getApplicationContext(), id_, SentenceOverallActivity.this.mId,object);
                        } else if (SentenceOverallActivity.this.type == 1 && isTrue) {
                            Utils.removeSentenceOverallUtilError(getApplicationContext(), id_, SentenceOverallActivity.this.mId,object);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.utils.BroadcastActionUtil.SUBMIT_SCORE")) {
                // Acts only when both mode and position match the shown tab, so scores from other
                // pages or modes are ignored.
                int m = intent.getIntExtra("model", 0);
                int p = intent.getIntExtra("position", 0);
                if (model == m && p == pagePosition) {
                    String mId_ = intent.getStringExtra("mId");
                    String type = intent.getStringExtra("type");
                    GradeDialog gradeDialog = initGradeDialog();
                    gradeDialog.dismiss();
                    // The score is submitted before the single-score screen opens for the mId and
                    // type taken from the intent.
                    gradeDialog.submitScore(true);
                    StartIntentConfig.startToSingleScoreActivity(SentenceOverallActivity.this, mId_, type, 0);
                }
            }
        }
    };


    /**
     * 注册广播
     */
    private void registerMyReceiver() {
        // Listens for the three actions that onReceive compares.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SHARE");
        intentFilter.addAction("com.jalriren.cet6.fragments.SentenceOverallWordChildFragment.CHECK_ANSWER");
        intentFilter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.SUBMIT_SCORE");
        registerReceiver(myReceiver, intentFilter);
    }

}
