/*
 * Runs a five-tab vocabulary study screen: follow-read, read aloud, dictation, English-Chinese and
 * Chinese-English. A side list picks a group of five words, and the tabs are pages that share that
 * group. A NewOverAllUtil holds all tab and group state. It is reused from Utils when a saved copy
 * exists for mId. Otherwise it is built from the words LrcParser reads at path, after a download
 * of the full word list finishes or fails. The activity and its fragments talk only through
 * broadcasts: it sends FLIP, WORD_PLAY, SWITCH_GROUP and SHOW_PROMPTS, and listens for PLAY_BG and
 * RECORD to update the play icon and progress counters. The state is saved again in onDestroy.
 */
package com.jalriren.cet6.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.NewOverAllActivityAdapter;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.fragments.EnChMateFragment;
import com.jalriren.cet6.fragments.NewOverAllListenFragment;
import com.jalriren.cet6.fragments.NewOverAllReadFragment;
import com.jalriren.cet6.fragments.NewOverAllTestFragment;
import com.jalriren.cet6.https.GetNewWordHttps;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.EnChMateUtil;
import com.jalriren.cet6.utils.GsonUtils;
import com.jalriren.cet6.utils.NewOverAllConfig;
import com.jalriren.cet6.utils.NewOverAllListenUtil;
import com.jalriren.cet6.utils.NewOverAllUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;
import com.jalriren.cet6.views.DragFloatActionButton;
import com.jalriren.cet6.views.LoadingDialog;
import com.jalriren.cet6.views.NewScoreDialog;
import com.jalriren.cet6.views.ScoreDialog;
import com.jalriren.cet6.views.WordSetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewOverAllActivity extends BaseActivity implements View.OnClickListener {

    private CommonTabLayout ctl;
    /**
     * Tab order here must match the order fragments are added in initFragment; index 2 is
     * dictation, the only tab that shows the prompt and confirm buttons.
     */
    private final String[] mTitles = {"跟读", "朗读", "听写", "英汉", "汉英"};
    /**
     * 未选中的图片集合
     */
    private int[] mIconUnselectIds = {
            R.drawable.again, R.drawable.again,
            R.drawable.again, R.drawable.again, R.drawable.again
    };
    /**
     * 选中的图片集合
     */
    private int[] mIconSelectIds = {
            R.drawable.again, R.drawable.again,
            R.drawable.again, R.drawable.again, R.drawable.again
    };
    /**
     * fragment的集合
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * TabEntiy集合
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * list系列控件
     */
    private ListView listView;
    /**
     * prompt and sure are visible only while the dictation tab (position 2) is selected.
     */
    private RelativeLayout prompt, sure, errorWord;
    /**
     * 一些按钮
     */
    private ImageView set, play;
    /**
     * 第几个fragment选中的
     */
    private int pagePosition;
    /**
     * 第几个grouplist选中的
     */
    private NewOverAllActivityAdapter newOverAllActivityAdapter;
    /**
     * 数据数据库操作类
     */
    private NewWordDao newWordDao;
    /**
     * 物理路径，单词数据
     */
    private String path;
    /**
     * Key for the saved state in Utils, the argument to the word download, and an extra passed on
     * to ErrorWordAllActivity.
     */
    private String mId;
    /**
     * Null until initData starts the download, then an empty list; replaced by the downloaded
     * words on success and left empty on error. It is handed to both matching configs and sent as
     * JSON to the error-word screen.
     */
    private List<WordUtil> allWordUtils;
    /**
     * Shared state for every tab and group; its parts are handed to the fragments in initFragment
     * and written back through Utils in onDestroy.
     */
    private NewOverAllUtil newOverAllUtil;
    /**
     * Read from the intent with default 0 and forwarded unchanged to the dictation and both
     * matching fragments.
     */
    private int type;
    /**
     * 设置面板
     */
    private WordSetDialog wordSetDialog;
    private DragFloatActionButton mart;

    /**
     * One progress counter per tab, shown as current item plus one over 5.
     */
    private TextView num1, num2, num3, num4, num5;

    private ScoreDialog scoreDialog;
    /**
     * Stays non-null once created, so later initData calls reuse this dialog instead of building
     * another.
     */
    private LoadingDialog dialog;
    private GetNewWordHttps getNewWordHttps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // pages are made again below from the intent: restored ones would lack what getInstance sets
        setContentView(R.layout.activity_new_over_all);
        // Registered before any data loads so PLAY_BG and RECORD from the fragments are caught
        // from the start; onDestroy unregisters it.
        registerMyReceiver();
        path = getIntent().getStringExtra("path");
        mId = getIntent().getStringExtra("mId");
        type = getIntent().getIntExtra("type", 0);
        // This DAO is passed to the dictation and both matching fragments.
        newWordDao = MusicApplication.instance.getDaoSession().getNewWordDao();
        initView();
        // Either restores saved state at once or waits for the download callback before fragments
        // are built.
        initData(path, mId);
    }

    /**
     * 初始化view
     */
    private void initView() {
        ctl = (CommonTabLayout) findViewById(R.id.new_over_all_common_table);
        listView = (ListView) findViewById(R.id.new_over_all_list_view);
        prompt = (RelativeLayout) findViewById(R.id.new_over_all_prompt);
        sure = (RelativeLayout) findViewById(R.id.new_over_all_sure);
        set = (ImageView) findViewById(R.id.new_over_all_set);
        play = (ImageView) findViewById(R.id.new_over_all_play_word);
        errorWord = (RelativeLayout) findViewById(R.id.new_over_all_error);
        mart = (DragFloatActionButton) findViewById(R.id.new_overall_mart);
        num1 = (TextView) findViewById(R.id.new_over_all_record1);
        num2 = (TextView) findViewById(R.id.new_over_all_record2);
        num3 = (TextView) findViewById(R.id.new_over_all_record3);
        num4 = (TextView) findViewById(R.id.new_over_all_record4);
        num5 = (TextView) findViewById(R.id.new_over_all_record5);

        // All six clickable views share onClick, which tells them apart by reference.
        set.setOnClickListener(this);
        play.setOnClickListener(this);
        prompt.setOnClickListener(this);
        sure.setOnClickListener(this);
        errorWord.setOnClickListener(this);
        mart.setOnClickListener(this);
    }

    /**
     * 根据是否是听写需要显示提示答案和确定按钮
     *
     * @param isVisibility
     */
    private void initVisibility(boolean isVisibility) {
        if (isVisibility) {
            prompt.setVisibility(View.VISIBLE);
            sure.setVisibility(View.VISIBLE);
        } else {
            prompt.setVisibility(View.GONE);
            sure.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化数据
     */
    private void initData(String path, String mId) {
        // The loading dialog is dismissed on both paths: right away when saved state exists, or in
        // initData2 once the download ends.
        if (dialog == null)
            initLoadingDialog();


        // A saved state for mId in slot 0 is reused whole, skipping the parse and the download;
        // tab and group selections come back with it.
        if (Utils.getNewOverAllUtil(getApplicationContext(), mId, 0) != null) {
            newOverAllUtil = Utils.getNewOverAllUtil(getApplicationContext(), mId, 0);
            if (dialog != null)
                dialog.dismiss();
            initFragment(type);
        } else {
            // The first call sets allWordUtils to an empty list before the request, so it is no
            // longer null while the download runs.
            if (allWordUtils == null) {
                allWordUtils = new ArrayList<>();
                if (getNewWordHttps == null) {
                    getNewWordHttps = new GetNewWordHttps();
                    // Success and error both build the data from path and then the fragments; on
                    // error, matching is built with the empty allWordUtils.
                    getNewWordHttps.setDownLoaderListener(new GetNewWordHttps.DownLoaderListener() {
                        @Override
                        public void onComplete(List<WordUtil> wordUtils) {
                            allWordUtils = wordUtils;
                            initData2(path);
                            initFragment(type);
                        }

                        @Override
                        public void onError(String error) {
                            initData2(path);
                            initFragment(type);
                        }
                    });
                }
                // The listener is attached above before this request is made, so neither callback
                // can be missed.
                getNewWordHttps.getNewWord(getApplicationContext(), mId);
            } else {
                initData2(path);
            }
        }
    }

    /**
     * Rebuilds all state from scratch: words parsed from path, a page count, and fresh per-tab
     * state sized by that count.
     */
    private void initData2(String path) {
        if (dialog != null)
            dialog.dismiss();
        newOverAllUtil = new NewOverAllUtil();
        List<WordUtil> wordUtils = LrcParser.getWordUtils(path, mId);
        int pageCount = 0;
        if (wordUtils != null && wordUtils.size() != 0) {
            // Ceiling division into groups of five: 12 words gives 12 % 5 = 2, so 12 / 5 + 1 = 3
            // pages; 10 words gives 2; null or empty gives 0.
            if (wordUtils.size() % 5 == 0) {
                pageCount = wordUtils.size() / 5;
            } else {
                pageCount = wordUtils.size() / 5 + 1;
            }
        }
        newOverAllUtil.setWordUtils(wordUtils);
        newOverAllUtil.setPageCount(pageCount);
        newOverAllUtil.setNewOverAllReadUtil(NewOverAllConfig.initNewOverAllReadUtil(pageCount));
        // The test tab's state is built by the same config method as the read tab, in a separate
        // call.
        newOverAllUtil.setNewOverAllTestUtil(NewOverAllConfig.initNewOverAllReadUtil(pageCount));
        newOverAllUtil.setNewOverAllListenUtil(NewOverAllConfig.initNewOverAllListenUtil(wordUtils, pageCount, getApplicationContext()));
        // The 3 and 4 passed here match the indices the two EnChMateFragment pages get in
        // initFragment.
        newOverAllUtil.setEnChMateUtil(NewOverAllConfig.initEnChMateUtil(wordUtils, 3, pageCount, allWordUtils));
        newOverAllUtil.setChEnMateUtil(NewOverAllConfig.initEnChMateUtil(wordUtils, 4, pageCount, allWordUtils));

    }

    /**
     * Appends to mFragments and mTabEntities, so it expects to run once per activity.
     * newOverAllUtil must already be set.
     */
    private void initFragment(int type) {
        //初始化fragment
        mFragments.add(NewOverAllReadFragment.getInstance(0, newOverAllUtil.getWordUtils(), newOverAllUtil.getPageCount(), newOverAllUtil.getNewOverAllReadUtil()));
        mFragments.add(NewOverAllTestFragment.getInstance(1, newOverAllUtil.getWordUtils(), newOverAllUtil.getPageCount(), newOverAllUtil.getNewOverAllTestUtil()));
        mFragments.add(NewOverAllListenFragment.getInstance(2, newWordDao, newOverAllUtil.getWordUtils(), newOverAllUtil.getPageCount(), type, newOverAllUtil.getNewOverAllListenUtil(), newOverAllUtil.getSelectGroupPosition()));
        mFragments.add(EnChMateFragment.getInstance(3, newWordDao, newOverAllUtil.getWordUtils(), newOverAllUtil.getPageCount(), type, newOverAllUtil.getEnChMateUtil(), newOverAllUtil.getSelectGroupPosition()));
        mFragments.add(EnChMateFragment.getInstance(4, newWordDao, newOverAllUtil.getWordUtils(), newOverAllUtil.getPageCount(), type, newOverAllUtil.getChEnMateUtil(), newOverAllUtil.getSelectGroupPosition()));
        //初始化顶部按钮
        for (int i = 0; i < mTitles.length; i++) {
            // A copy fixed for this pass, so each anonymous tab entity reads its own title and
            // icons.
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
        // Hands the tab entries and the five fragments to the tab layout, which shows them in the
        // frame with this id.
        ctl.setTabData(mTabEntities, this, R.id.new_over_all_fl, mFragments);
        ctl.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The choice is stored in shared state so it survives onDestroy. Fragments are
                // then told to flip, and WORD_PLAY goes out with playStop true.
                pagePosition = position;
                newOverAllUtil.setSelectPosition(position);
                if (position == 2) {
                    initVisibility(true);
                } else {
                    initVisibility(false);
                }
                sendFlipBroadcast(position);
                sendPlayWordBroadcast(position, true);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        //初始化ListView
        newOverAllActivityAdapter = new NewOverAllActivityAdapter(newOverAllUtil.getPageCount(), getApplicationContext());
        listView.setAdapter(newOverAllActivityAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A group click updates the row highlight and the shared group index, refreshes
                // all five counters, and sends SWITCH_GROUP with the current tab.
                newOverAllActivityAdapter.setSelectPosition(i);
                newOverAllUtil.setSelectGroupPosition(i);
                initNum();
                sendSwitchGroupBroadcast(i);
            }
        });
        // Restores the saved tab and group. pagePosition and the dictation buttons are set by hand
        // here rather than left to the select listener.
        ctl.setCurrentTab(newOverAllUtil.getSelectPosition());
        pagePosition = newOverAllUtil.getSelectPosition();
        newOverAllActivityAdapter.setSelectPosition(newOverAllUtil.getSelectGroupPosition());
        if (newOverAllUtil.getSelectPosition() == 2) {
            initVisibility(true);
        } else {
            initVisibility(false);
        }

        initNum();
    }

    private void initNum() {
        // Integer plus int adds before the string join: a stored 2 gives 2 + 1 = 3, then "3/5".
        // Each tab's map needs an entry for the current group, or unboxing the null result throws.
        num1.setText(newOverAllUtil.getNewOverAllReadUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
        num2.setText(newOverAllUtil.getNewOverAllTestUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
        num3.setText(newOverAllUtil.getNewOverAllListenUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
        num4.setText(newOverAllUtil.getEnChMateUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
        num5.setText(newOverAllUtil.getChEnMateUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Closes the screen. Its single View parameter fits a layout onClick binding.
     */
    public void OnBack(View view) {
        finish();
    }

    /**
     * 切换fragment，切换第几页
     *
     * @param groupPosition
     */
    public static final String SWITCH_GROUP = "com.jalriren.cet6.NewActivity.NewOverAllActivity.SWITCH_GROUP";

    /**
     * Fragments receive the new group and the tab that was showing when it changed.
     */
    private void sendSwitchGroupBroadcast(int groupPosition) {
        Intent intent = new Intent();
        intent.setAction(SWITCH_GROUP);
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("pagePosition", pagePosition);
        sendBroadcast(intent);
    }

    /**
     * 显示提示
     */
    public static final String SHOW_PROMPTS = "com.jalriren.cet6.NewActivity.NewOverAllActivity.SHOW_PROMPTS";

    /**
     * isSure is false from the prompt button and true from the confirm button.
     */
    private void sendShowPromptsBroadcast(boolean isSure) {
        Intent intent = new Intent();
        intent.setAction(SHOW_PROMPTS);
        intent.putExtra("isSure", isSure);
        sendBroadcast(intent);
    }

    /**
     * 播放单词
     */
    public static final String WORD_PLAY = "com.jalriren.cet6.NewActivity.NewOverAllActivity.WORD_PLAY";

    /**
     * Tab switches and the settings button send playStop true. The play button sends false with
     * the current tab as id.
     */
    private void sendPlayWordBroadcast(int id, boolean playStop) {
        Intent intent = new Intent();
        intent.setAction(WORD_PLAY);
        intent.putExtra("playStop", playStop);
        intent.putExtra("id", id);
        sendBroadcast(intent);
    }

    public static final String FLIP = "com.jalriren.cet6.NewActivity.NewOverAllActivity.FLIP";

    private void sendFlipBroadcast(int position) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.setAction(FLIP);
        sendBroadcast(intent);
    }

    public static final String MART = "com.jalriren.cet6.NewActivity.NewOverAllActivity.MART";

    private void sendMartBroadcast() {
        Intent intent = new Intent();
        intent.setAction(MART);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == set) {
            //打开设置
            if (wordSetDialog == null) {
                // Created lazily and reused. initData runs after each show, then WORD_PLAY goes to
                // tab 0 with playStop true.
                wordSetDialog = new WordSetDialog(this, -1);
            }
            wordSetDialog.show();
            wordSetDialog.initData();
            sendPlayWordBroadcast(0, true);
        }
        if (v == play) {
            //播放，暂停行为
            sendPlayWordBroadcast(pagePosition, false);
        }
        if (v == prompt) {
            sendShowPromptsBroadcast(false);
        }
        if (v == sure) {
            sendShowPromptsBroadcast(true);
        }

        if (v == errorWord) {
            Intent intent = new Intent(this, ErrorWordAllActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("type", 1);
            // allWordUtils goes as JSON; after a failed download it is an empty list.
            intent.putExtra("allWordUtils", GsonUtils.objectToString(allWordUtils));
            startActivity(intent);
        }
        // Builds the score dialog from the dictation, English-Chinese and Chinese-English tabs.
        // The three lists are parallel to typeNames, and dictation has no answers list.
        if (v == mart) {
            //听写
            List<Double> dictationListenScores = newOverAllUtil.getNewOverAllListenUtil().getScores();
            //英汉汉英
            List<Double> enChMateScores = newOverAllUtil.getEnChMateUtil().getScores();
            List<Double> chEnMateScores = newOverAllUtil.getChEnMateUtil().getScores();
            String[] typeNames = new String[]{"听写", "英汉", "汉英"};
            List<List<Double>> scores = new ArrayList<>();
            scores.add(dictationListenScores);
            scores.add(enChMateScores);
            scores.add(chEnMateScores);
            List<List<Integer>> answers = new ArrayList<>();
            answers.add(null);
            answers.add(newOverAllUtil.getEnChMateUtil().getMyAnswers());
            answers.add(newOverAllUtil.getChEnMateUtil().getMyAnswers());
            // The int array has one entry per typeName, in the same order as scores and answers.
            NewScoreDialog newScoreDialog = new NewScoreDialog(this,
                    typeNames,
                    scores,
                    answers,
                    new int[]{0, 1, 1});
            newScoreDialog.show();
        }
    }

    /**
     * Resets the dictation and both matching tabs in place: child positions to 0, dictation chips
     * to empty strings, confirm and answer-shown flags to false, and answers and scores to -1. The
     * read and test tabs are left untouched.
     */
    private void martData() {
        //听写
        NewOverAllListenUtil newOverAllListenUtil = newOverAllUtil.getNewOverAllListenUtil();
        Map<Integer, Integer> childSelectGroupPosition = newOverAllListenUtil.getChildSelectGroupPosition();
        // Keys 0 to size-1 are overwritten, so this expects the map's keys to be contiguous from
        // zero.
        for (int i = 0; i < childSelectGroupPosition.size(); i++) {
            childSelectGroupPosition.put(i, 0);
        }
        List<List<String>> copyWordChips = newOverAllListenUtil.getCopyWordChips();
        for (List<String> c : copyWordChips) {
            for (int i = 0; i < c.size(); i++) {
                c.set(i, "");
            }
        }
        List<Boolean> isSure = newOverAllListenUtil.getIsSure();
        for (int i = 0; i < isSure.size(); i++) {
            isSure.set(i, false);
        }
        List<Double> scores = newOverAllListenUtil.getScores();
        for (int i = 0; i < scores.size(); i++) {
            scores.set(i, -1d);
        }
        //英汉
        EnChMateUtil enChMateUtil = newOverAllUtil.getEnChMateUtil();
        Map<Integer, Integer> enChMateUtilChildSelectGroupPosition = enChMateUtil.getChildSelectGroupPosition();
        for (int i = 0; i < childSelectGroupPosition.size(); i++) {
            enChMateUtilChildSelectGroupPosition.put(i, 0);
        }
        List<Integer> enMyAnswer = enChMateUtil.getMyAnswers();
        for (int i = 0; i < enMyAnswer.size(); i++) {
            enMyAnswer.set(i, -1);
        }
        List<Boolean> enAnswerShow = enChMateUtil.getIsAnswerShow();
        for (int i = 0; i < enAnswerShow.size(); i++) {
            enAnswerShow.set(i, false);
        }
        List<Double> enScores = enChMateUtil.getScores();
        for (int i = 0; i < enScores.size(); i++) {
            enScores.set(i, -1d);
        }
        //汉英
        EnChMateUtil chEnMateUtil = newOverAllUtil.getChEnMateUtil();
        Map<Integer, Integer> chChMateUtilChildSelectGroupPosition = chEnMateUtil.getChildSelectGroupPosition();
        for (int i = 0; i < chChMateUtilChildSelectGroupPosition.size(); i++) {
            chChMateUtilChildSelectGroupPosition.put(i, 0);
        }
        List<Integer> chMyAnswer = chEnMateUtil.getMyAnswers();
        for (int i = 0; i < chMyAnswer.size(); i++) {
            chMyAnswer.set(i, -1);
        }
        List<Boolean> chAnswerShow = chEnMateUtil.getIsAnswerShow();
        for (int i = 0; i < chAnswerShow.size(); i++) {
            chAnswerShow.set(i, false);
        }
        List<Double> chScores = chEnMateUtil.getScores();
        for (int i = 0; i < chScores.size(); i++) {
            chScores.set(i, -1d);
        }
    }

    /**
     * 注册广播接收器
     */
    private void registerMyReceiver() {
        // Listens for the play-state broadcasts of the read and test fragments and for RECORD.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalriren.cet6.fragments.NewOverAllReadFragment.PLAY_BG");
        intentFilter.addAction("com.jalriren.cet6.fragments.NewOverAllTestFragment.PLAY_BG");
        intentFilter.addAction(RECORD);
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * 销毁广播接收器
     */
    private void unregisterMyReceiver() {
        unregisterReceiver(myReceiver);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // PLAY_BG swaps the play button image: isPlay true shows the stop image, and false or
            // a missing extra shows the listen image.
            if (intent.getAction().equals("com.jalriren.cet6.fragments.NewOverAllReadFragment.PLAY_BG") || intent.getAction().equals("com.jalriren.cet6.fragments.NewOverAllTestFragment.PLAY_BG")) {
                boolean isPlay = intent.getBooleanExtra("isPlay", false);
                if (isPlay) {
                    play.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_stop));
                } else {
                    play.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ting));
                }
            } else {
                // RECORD refreshes one counter with the same formula as initNum. A missing id
                // counts as 0, and ids outside 0 to 4 change nothing.
                if (intent.getAction().equals(RECORD)) {
                    int id = intent.getIntExtra("id", 0);
                    switch (id) {
                        case 0:
                            num1.setText(newOverAllUtil.getNewOverAllReadUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
                            break;
                        case 1:
                            num2.setText(newOverAllUtil.getNewOverAllTestUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
                            break;
                        case 2:
                            num3.setText(newOverAllUtil.getNewOverAllListenUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
                            break;
                        case 3:
                            num4.setText(newOverAllUtil.getEnChMateUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
                            break;
                        case 4:
                            num5.setText(newOverAllUtil.getChEnMateUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
                            break;
                    }
                }
            }
        }
    };

    public static final String RECORD = "com.jalriren.cet6.NewActivity.NewOverAllActivity.RECORD";

    @Override
    protected void onDestroy() {
        //反注册广播接收器
        unregisterMyReceiver();
        // Saves the state in slot 0 under mId, so the next launch for mId takes the restore branch
        // in initData.
        Utils.setNewOverAllUtil(getApplicationContext(), newOverAllUtil, mId, 0);
        super.onDestroy();
    }

    /**
     * Counts fragment attachments; it keeps rising after five, so the restore below fires once.
     */
    private int playOne;

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // restore the saved tab and group once all five fragments are attached
        if (playOne == 4) {
            sendFlipBroadcast(newOverAllUtil.getSelectPosition());
            sendSwitchGroupBroadcast(newOverAllUtil.getSelectGroupPosition());
        }
        playOne++;
    }


    /**
     * Shown at once and not cancelable, by back press or outside touch. The dismiss calls in
     * initData and initData2 close it.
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
