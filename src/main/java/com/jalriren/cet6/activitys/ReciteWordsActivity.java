/*
 * Shows six word-practice pages (follow-read, read-aloud, English-to-Chinese, Chinese-to-English,
 * listen-for-meaning, spelling) under a tab bar. The pages share one ReciteWordActivityUtil that
 * holds the word lists, each page's quiz state and the selected tab. On create the activity reads
 * course details from the intent. It then either reuses a util saved under the course id, or
 * fetches quiz questions over the network and builds a new util from parsed word lists; the pages
 * are created only after that. Tab changes and resumes broadcast STOP_PLAY_WORD with the current
 * tab, and a registered receiver turns SHARE and SURE broadcasts into navigation. On destroy the
 * util is saved by course id and the current scores are submitted.
 */
package com.jalriren.cet6.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.BaseViewPagerAdapter;
import com.jalriren.cet6.bean.ShareVo;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.dao.WordUtilDao;
import com.jalriren.cet6.entity.WordQuestionEntity;
import com.jalriren.cet6.fragments.DictationEnChMateFragment;
import com.jalriren.cet6.fragments.DictationFragment;
import com.jalriren.cet6.fragments.ReciteWordFragment;
import com.jalriren.cet6.fragments.WordSSoundFragment;
import com.jalriren.cet6.https.GetNewWordHttps;
import com.jalriren.cet6.interances.InterfaceUtils;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.share.ShareActivity;
import com.jalriren.cet6.utils.CourseWordUtil;
import com.jalriren.cet6.utils.DictationEnChMateUtil;
import com.jalriren.cet6.utils.DictationUtil;
import com.jalriren.cet6.utils.GsonUtils;
import com.jalriren.cet6.utils.ReciteWordActivityConfig;
import com.jalriren.cet6.utils.ReciteWordActivityUtil;
import com.jalriren.cet6.utils.ReciteWordUtil;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.StartIntentConfig;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;
import com.jalriren.cet6.views.DragFloatActionButton;
import com.jalriren.cet6.views.GradeDialog;
import com.jalriren.cet6.views.LoadingDialog;
import com.jalriren.cet6.views.ScoreDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReciteWordsActivity extends BaseActivity implements View.OnClickListener {
    private CommonTabLayout stl;
    private ViewPager viewPager;
    private BaseViewPagerAdapter adapter;
    /**
     * Tab titles. Their order must match the order of the fragments added in initFragment, and
     * MyReceiver maps a share's typeName back to a score slot by its index here.
     */
    private final String[] mTitles = {"跟读", "朗读", "英汉", "汉英", "听义", "拼写"};
    /**
     * Per-tab icons, read by index in initFragment, so each array needs at least mTitles.length
     * entries; both arrays hold the same drawable.
     */
    private int[] mIconUnselectIds = {
            R.drawable.again, R.drawable.again, R.drawable.again, R.drawable.again, R.drawable.again, R.drawable.again};
    private int[] mIconSelectIds = {
            R.drawable.again, R.drawable.again, R.drawable.again, R.drawable.again, R.drawable.again, R.drawable.again};
    /**
     * Filled only by initFragment, one fragment and one tab entity per title, in matching order.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private WordUtilDao wordUtilDao;
    private GetNewWordHttps getNewWordHttps;
    private NewWordDao newWordDao;
    /**
     * Quiz questions for the course. Null means no fetch has started; the list is set to empty
     * before the request and stays empty if the request fails.
     */
    private List<WordQuestionEntity> wordQuestionEntities;
    /**
     * Holds word lists, per-page quiz state and the selected tab. It is stored through Utils under
     * mId on destroy and looked up again on the next create, so progress outlives the screen.
     */
    private ReciteWordActivityUtil reciteWordActivityUtil;
    private RelativeLayout wordBack;
    private String path;
    private String title;
    private String parentTitle;
    private String mId;
    private String uId;
    /**
     * Mode handed to every practice page; always the second entry of SendBroadcastUtil.models.
     */
    private int model = SendBroadcastUtil.models[1];
    private DragFloatActionButton mart;
    /**
     * JSON list of CourseWordUtil from the intent; when it parses to a non-empty list it is used
     * instead of the lrc path.
     */
    private String selectJson;
    private LoadingDialog dialog;
    private ScoreDialog scoreDialog;
    /**
     * The intent's "type" extra, defaulting to 0, passed only to the spelling page.
     */
    private int type;

    /**
     * SHARE and SURE are received by MyReceiver; STOP_PLAY_WORD is sent with a "position" extra;
     * MART is sent with no extras.
     */
    public static final String SHARE = "com.jalriren.cet6.NewActivity.ReciteWordsActivity.SHARE";
    public static final String SURE = "com.jalriren.cet6.NewActivity.ReciteWordsActivity.SURE";
    public static final String MART = "com.jalriren.cet6.NewActivity.ReciteWordsActivity.MART";
    public static final String STOP_PLAY_WORD = "com.jalriren.cet6.NewActivity.ReciteWordsActivity.STOP_PLAY_WORD";
    private static final String pId = "01";
    private static final int sType = 0;
    /**
     * qId[0] goes to spelling, qId[1] to qId[3] to the three matching pages, and qId[4] to
     * read-aloud.
     */
    private static final String[] qId = {"01", "02", "03", "04", "05"};
    /**
     * lId[0] is used by every graded page except spelling, whose grade uses lId[1] unless rapid
     * listening is on.
     */
    private static final String[] lId = {"1", "2"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // pages are made again below from the intent: restored ones would lack what getInstance sets
        setContentView(R.layout.activity_recite_words);
        registerMyReceiver();
        initView();
        // DAOs and the user id must be read before initData, because initFragment passes them into
        // every page.
        wordUtilDao = MusicApplication.instance.getDaoSession().getWordUtilDao();
        newWordDao = MusicApplication.instance.getDaoSession().getNewWordDao();
        uId = MusicApplication.instance.getUserInfo().getUid();
        path = getIntent().getStringExtra("path");
        mId = getIntent().getStringExtra("mId");
        type = getIntent().getIntExtra("type",0);
        selectJson = getIntent().getStringExtra("selectJson");
        title = getIntent().getStringExtra("title");
        parentTitle = getIntent().getStringExtra("parentTitle");
        // Pages may appear only later, after the question request answers.
        initData(path, mId);
    }

    @Override
    protected void onResume() {
        // The util is null until loading finishes, so no STOP_PLAY_WORD is sent on a resume that
        // comes before then.
        if (reciteWordActivityUtil!=null){
            sendStopPlayWordBrodcast(reciteWordActivityUtil.getSelectPosition());
        }
        super.onResume();
    }

    /**
     * Registered first thing in onCreate and unregistered in onDestroy.
     */
    private MyReceiver myReceiver = new MyReceiver();

    /**
     * Handles share requests from the grade dialog and the confirm action.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SHARE)) {
                // A fresh grade dialog is built only to read scores and is closed at once; it lists
                // the tabs from 英汉 on (mTitles[2] to mTitles[5]), the spelling tab's share is "听写".
                GradeDialog gradeDialog = initGradeDialog();
                gradeDialog.dismiss();
                String typeName = intent.getStringExtra("typeName");
                intent.getStringExtra("type");
                // Example: typeName "汉英" sits at index 3 in mTitles, so 3 - 2 gives slot 1, which
                // is 汉英 in the grade dialog's order; "听写" goes straight to slot 3, the spelling
                // slot.
                double score;
                if (typeName.equals("听写")) {
                    score = gradeDialog.getScore(3);
                } else {
                    score = gradeDialog.getScore(Arrays.asList(mTitles).indexOf(typeName) - 2);
                }
                Intent intent1 = new Intent(getApplicationContext(), ShareActivity.class);
                ShareVo shareVo = new ShareVo();
                String title;
                // The shared course name is the VIP course name when MusicPlayService reports
                // fragment id 1, and the free course name otherwise.
                if (MusicPlayService.getFragmentId()==1){
                    title =MusicApplication.instance.getUserInfo().getVipcoursename();
                }else {
                    title =MusicApplication.instance.getUserInfo().getFreecoursename();
                }
                shareVo.setShareTitle(title
                        + "-" + ReciteWordsActivity.this.title + "成绩排行榜");
                shareVo.setShareText("我在" + title + "中得了" + score + ",不服来战");
                shareVo.setShareImgUrl("http://www.app-host.example/st/img/share.jpg");
                // The rank link carries the course id mId as its cid parameter.
                shareVo.setShareUrl("http://www.app-host.example/question/rank?cid="+mId);
                shareVo.setShareType(ShareVo.URL);
                intent1.putExtra("bean", shareVo);
                intent1.putExtra("screenType", 1);
                startActivity(intent1);
            }else if (intent.getAction().equals(SURE)){
                // SURE only forwards this screen's title and the course id to StartIntentConfig.
                StartIntentConfig.checkToMainShareIntent(getApplicationContext(),ReciteWordsActivity.this.title,mId);
            }
        }
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SHARE);
        filter.addAction(SURE);
        registerReceiver(myReceiver, filter);
    }

    /**
     * Takes one of three paths. A util saved for mId builds the pages at once. With no questions
     * yet, it fetches them and then builds the util and pages. With questions already present,
     * only initData2 runs here.
     */
    private void initData(final String path, String mId) {
        // The loading dialog is created and shown once; initFragment dismisses it.
        if (dialog==null)
            initLoadingDialog();
        if (Utils.getReciteWordActivityUtil(getApplicationContext(), mId) != null) {
            this.reciteWordActivityUtil = Utils.getReciteWordActivityUtil(getApplicationContext(), mId);
            initFragment();
        } else {
            // Assigning an empty list before the request means a later call sees non-null and does
            // not fetch again.
            if (wordQuestionEntities == null) {
                wordQuestionEntities = new ArrayList<>();
                // The http helper and its listener are created once and then reused.
                if (getNewWordHttps == null) {
                    getNewWordHttps = new GetNewWordHttps();
                    getNewWordHttps.setWordQuestionListener(new InterfaceUtils.OnWordQuestionListener() {
                        @Override
                        public void onSuccess(List<WordQuestionEntity> wordQuestionEntities) {
                            // Success swaps in the server's list; onFail keeps the empty list, so
                            // the matching pages are built without fetched questions.
                            ReciteWordsActivity.this.wordQuestionEntities = wordQuestionEntities;
                            ReciteWordsActivity.this.initData2(path);
                            ReciteWordsActivity.this.initFragment();
                            // Once the pages exist, announce the starting tab.
                            sendStopPlayWordBrodcast(reciteWordActivityUtil.getSelectPosition());
                        }

                        @Override
                        public void onFail(String error) {
                            ReciteWordsActivity.this.initData2(path);
                            ReciteWordsActivity.this.initFragment();
                            sendStopPlayWordBrodcast(reciteWordActivityUtil.getSelectPosition());
                        }
                    });
                }
                getNewWordHttps.getWordQuestions(getApplicationContext(), mId);
            } else {
                initData2(path);
            }
        }
    }

    /**
     * Always creates a fresh util, replacing any earlier one, and fills it with two word lists and
     * the per-page quiz utils derived from them.
     */
    private void initData2(String path) {
        reciteWordActivityUtil = new ReciteWordActivityUtil();
        List<CourseWordUtil> courseWordUtils = GsonUtils.stringToListBean(selectJson, CourseWordUtil.class);
        List<WordUtil> wordUtils = null;
        List<WordUtil> wordUtils2 = null;
        // With a selection, the two lists come from LrcParser with flags 1 and 0; without one,
        // only wordUtils is parsed, from the lrc file at path.
        if (courseWordUtils != null && courseWordUtils.size() > 0) {
            wordUtils = LrcParser.getWordUtils(mId, courseWordUtils, 1);
            wordUtils2 = LrcParser.getWordUtils(mId, courseWordUtils, 0);
        } else {
            wordUtils = LrcParser.getWordUtils(path, mId);
        }
        // Without a selection, wordUtils2 refers to the same list as wordUtils, so every page
        // works on one list.
        if (wordUtils2 == null) {
            wordUtils2 = wordUtils;
        }

        // Follow-read and the English-match page use wordUtils2; read-aloud, both
        // translation-direction pages and spelling use wordUtils.
        ReciteWordUtil reciteWordUtil = ReciteWordActivityConfig.initReciteWordUtil(wordUtils2);
        ReciteWordUtil reciteSpeakWordUtil = ReciteWordActivityConfig.initReciteWordUtil(wordUtils);
        DictationUtil dictationUtil = ReciteWordActivityConfig.initDictationUtil(wordUtils);
        // The English-to-Chinese and English-match utils pass 3 and the Chinese-to-English util
        // passes 4; all three receive the fetched questions.
        DictationEnChMateUtil dictationEnChMateUtil = ReciteWordActivityConfig.
                initDictationEnChMateUtil(wordUtils, 3, wordQuestionEntities);
        DictationEnChMateUtil dictationChEnMateUtil = ReciteWordActivityConfig.
                initDictationEnChMateUtil(wordUtils, 4, wordQuestionEntities);
        DictationEnChMateUtil dictationEnMateUtil = ReciteWordActivityConfig.
                initDictationEnChMateUtil(wordUtils2, 3, wordQuestionEntities);
        reciteWordActivityUtil.setWordUtils(wordUtils);
        reciteWordActivityUtil.setWordUtils2(wordUtils2);
        reciteWordActivityUtil.setReciteWordUtil(reciteWordUtil);
        reciteWordActivityUtil.setReciteSpeakWordUtil(reciteSpeakWordUtil);
        reciteWordActivityUtil.setDictationUtil(dictationUtil);
        reciteWordActivityUtil.setDictationChEnMateUtil(dictationChEnMateUtil);
        reciteWordActivityUtil.setDictationEnChMateUtil(dictationEnChMateUtil);
        reciteWordActivityUtil.setDictationEnMateUtil(dictationEnMateUtil);
    }

    /**
     * Lists are appended, not cleared, so this must run once per activity; reciteWordActivityUtil
     * must already be set.
     */
    private void initFragment() {
        if (dialog!=null)
            dialog.dismiss();
        mFragments.add(ReciteWordFragment.getInstance(0, wordUtilDao, newWordDao, reciteWordActivityUtil.getReciteWordUtil(), reciteWordActivityUtil.getWordUtils2(), mId));
        // The second getInstance argument of read-aloud and of the three matching pages equals the
        // tab index it is placed at (1 to 4).
        mFragments.add(WordSSoundFragment.getInstance(1, 1, wordUtilDao, newWordDao, reciteWordActivityUtil.getReciteSpeakWordUtil(), reciteWordActivityUtil.getWordUtils(), mId, pId, qId[4], lId, sType, model, uId));
        mFragments.add(DictationEnChMateFragment.getInstance(3, 2, newWordDao, 0, reciteWordActivityUtil.getDictationEnChMateUtil(), reciteWordActivityUtil.getWordUtils(), mId, pId, qId[1], lId, sType, model, uId));

        mFragments.add(DictationEnChMateFragment.getInstance(4, 3, newWordDao, 0, reciteWordActivityUtil.getDictationChEnMateUtil(), reciteWordActivityUtil.getWordUtils(), mId, pId, qId[2], lId, sType, model, uId));
        mFragments.add(DictationEnChMateFragment.getInstance(5, 4, newWordDao, 0, reciteWordActivityUtil.getDictationEnMateUtil(), reciteWordActivityUtil.getWordUtils2(), mId, pId, qId[3], lId, sType, model, uId));

        // Spelling is the sixth page and the only one given the intent's type.
        mFragments.add(DictationFragment.getInstance(5, newWordDao,type, reciteWordActivityUtil.getDictationUtil(), reciteWordActivityUtil.getWordUtils(), mId, pId, qId[0], lId, sType, model, uId));

        for (int i = 0; i < mTitles.length; i++) {
            // The anonymous tab entity needs an effectively final copy of the loop index.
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
        // The tab layout itself swaps the fragments inside the listen_for_word_fl container.
        stl.setTabData(mTabEntities, this, R.id.listen_for_word_fl, mFragments);
        stl.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Storing the selection in the util means it is saved on destroy and restored at
                // the setCurrentTab call below.
                reciteWordActivityUtil.setSelectPosition(position);
                sendStopPlayWordBrodcast(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // Reopens the tab that was last selected; a new util starts at its own default position.
        stl.setCurrentTab(reciteWordActivityUtil.getSelectPosition());

    }

    private void initView() {
        stl = findViewById(R.id.listen_for_word_stl);
        viewPager = findViewById(R.id.listen_for_word_view_pager);
        wordBack = findViewById(R.id.word_back);
        mart = findViewById(R.id.recite_word_mart);
        mart.setOnClickListener(this);
        wordBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; the floating button opens the grade dialog.
        if (v == wordBack) {
            finish();
        } else if (v == mart) {
            initGradeDialog();
        }
    }


    /**
     * Builds a grade dialog for the four graded pages, from 英汉 to 拼写, and shows it. It reads the
     * quiz utils, so it needs reciteWordActivityUtil to be loaded.
     */
    private GradeDialog initGradeDialog() {
        String[] typeNames = new String[]{mTitles[2], mTitles[3], mTitles[4], mTitles[5]};
        boolean isRapidlyListen = Utils.getRapidlyListen(getApplicationContext());
        String listenLId;
        if (isRapidlyListen) {
            listenLId = lId[0];
        } else {
            listenLId = lId[1];
        }
        // Example: with rapid listening off, lIds is {"1", "1", "1", "2"}.
        String[] lIds = new String[]{lId[0], lId[0], lId[0], listenLId};
        String[] qIds = new String[]{qId[1], qId[2], qId[3], qId[0]};
        // One size per graded slot: answer counts for the three matching utils, and the length of
        // the isTrue list for spelling.
        int[] mSize = new int[]{reciteWordActivityUtil.getDictationChEnMateUtil().getAnswers().size(),
                reciteWordActivityUtil.getDictationEnChMateUtil().getAnswers().size(),
                reciteWordActivityUtil.getDictationEnMateUtil().getAnswers().size(),
                reciteWordActivityUtil.getDictationUtil().getIsTrue().size()};
        GradeDialog gradeDialog = new GradeDialog(this, typeNames, mId, pId, qIds, lIds, mSize, sType);
        // The dialog is shown here, so callers that only need its scores dismiss it straight away.
        gradeDialog.show();
        return gradeDialog;
    }

    /**
     * Resets the spelling, English-to-Chinese and Chinese-to-English quiz state: chips become "",
     * flags false, scores -1.0, chosen answers -1, selection 0, and the true and error answer
     * lists are cleared. The English-match util is left untouched.
     */
    private void martData() {
        DictationUtil dictationUtil = reciteWordActivityUtil.getDictationUtil();
        List<List<String>> copyWordChips = dictationUtil.getCopyWordChips();
        // Entries are overwritten in place and the list sizes kept, so per-word indexes stay valid
        // after the reset.
        for (List<String> c : copyWordChips) {
            for (int i = 0; i < c.size(); i++) {
                c.set(i, "");
            }
        }
        dictationUtil.setSelectPosition(0);
        List<Boolean> isSure = dictationUtil.getIsTrue();
        for (int i = 0; i < isSure.size(); i++) {
            isSure.set(i, false);
        }
        List<Double> scores = dictationUtil.getScore();
        for (int i = 0; i < scores.size(); i++) {
            scores.set(i, -1.0);
        }
        dictationUtil.getErrorAnswer().clear();
        dictationUtil.getTrueAnswer().clear();

        DictationEnChMateUtil dictationEnChMateUtil = reciteWordActivityUtil.getDictationEnChMateUtil();
        List<Integer> enMyAnswer = dictationEnChMateUtil.getMyAnswers();
        for (int i = 0; i < enMyAnswer.size(); i++) {
            enMyAnswer.set(i, -1);
        }
        List<Boolean> enAnswerShow = dictationEnChMateUtil.getIsAnswerShow();
        for (int i = 0; i < enAnswerShow.size(); i++) {
            enAnswerShow.set(i, false);
        }
        List<Double> enScores = dictationEnChMateUtil.getScore();
        for (int i = 0; i < enScores.size(); i++) {
            enScores.set(i, -1.0);
        }
        dictationEnChMateUtil.setSelectPosition(0);
        dictationEnChMateUtil.getTrueAnswer().clear();
        dictationEnChMateUtil.getErrorAnswer().clear();

        DictationEnChMateUtil dictationChMateUtil = reciteWordActivityUtil.getDictationChEnMateUtil();
        List<Integer> chMyAnswer = dictationChMateUtil.getMyAnswers();
        for (int i = 0; i < chMyAnswer.size(); i++) {
            chMyAnswer.set(i, -1);
        }
        List<Boolean> chAnswerShow = dictationChMateUtil.getIsAnswerShow();
        for (int i = 0; i < chAnswerShow.size(); i++) {
            chAnswerShow.set(i, false);
        }
        List<Double> chScores = dictationChMateUtil.getScore();
        for (int i = 0; i < chScores.size(); i++) {
            chScores.set(i, -1.0);
        }
        dictationChMateUtil.setSelectPosition(0);
        dictationChMateUtil.getTrueAnswer().clear();
        dictationChMateUtil.getErrorAnswer().clear();
    }

    private void sendStopPlayWordBrodcast(int position) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.setAction(STOP_PLAY_WORD);
        sendBroadcast(intent);
    }

    private void sendMartBrodcast() {
        Intent intent = new Intent();
        intent.setAction(MART);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        // Skipped when loading never finished, since the util and its quiz data would be null.
        if (reciteWordActivityUtil != null) {
            // Saving under mId makes the next initData for this course take the reuse branch.
            Utils.setReciteWordActivityUtil(getApplicationContext(), reciteWordActivityUtil, mId);
            // Submit the current scores before leaving
            GradeDialog gradeDialog = initGradeDialog();
            gradeDialog.dismiss();
            gradeDialog.submitScore(true);
        }
        // Runs whether or not the util loaded, matching the registration in onCreate.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    /**
     * Cannot be cancelled by back or by an outside touch, so it stays up until initFragment
     * dismisses it.
     */
    private void initLoadingDialog() {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false);
        dialog = builder.create();
        dialog.show();
    }

}
