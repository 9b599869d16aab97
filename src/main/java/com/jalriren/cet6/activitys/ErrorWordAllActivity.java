/*
 * Runs a review session over the wrong words stored under the intent's mId, split into groups of
 * five and practised on three tabbed pages: dictation, English-to-Chinese matching and
 * Chinese-to-English matching. onCreate loads the words and builds one state holder per page
 * through NewOverAllConfig. Each page's fragment receives its holder, the word list and the
 * current group index. From then on the fragments share those holder objects with this screen and
 * otherwise talk to it through broadcasts: the screen sends page, group, play and prompt commands,
 * and listens for record updates, play-state changes and CHECK_ALL_ANSWER. A word solved on all
 * three pages is removed from every holder, from the list and from the database, and the groups
 * are then recounted; onDestroy deletes any words that pass the same test.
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
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.NewOverAllActivityAdapter;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.fragments.ErrorWordAllListenFragment;
import com.jalriren.cet6.fragments.ErrorWordEnChMateFragment;
import com.jalriren.cet6.utils.EnChMateUtil;
import com.jalriren.cet6.utils.GsonUtils;
import com.jalriren.cet6.utils.NewOverAllConfig;
import com.jalriren.cet6.utils.NewOverAllListenUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;
import com.jalriren.cet6.views.DragFloatActionButton;
import com.jalriren.cet6.views.WordSetDialog;

import java.util.ArrayList;
import java.util.List;

public class ErrorWordAllActivity extends BaseActivity implements View.OnClickListener {


    private CommonTabLayout ctl;
    /**
     * Tab titles in page order; tab index i selects page id i + 2, which are the ids given to the
     * fragments in initFragment.
     */
    private final String[] mTitles = {"听写", "英汉", "汉英"};
    /**
     * Every tab uses the same drawable, whether selected or not.
     */
    private int[] mIconUnselectIds = {
            R.drawable.again, R.drawable.again,
            R.drawable.again};
    private int[] mIconSelectIds = {
            R.drawable.again, R.drawable.again,
            R.drawable.again};
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private NewOverAllActivityAdapter newOverAllActivityAdapter;
    private ListView listView;
    private RelativeLayout prompt;
    private RelativeLayout sure;
    private List<WordUtil> wordUtils;
    /**
     * Full word list decoded from the intent's JSON; it is only passed on to the two matching
     * holders.
     */
    private List<WordUtil> allWordUtils;
    /**
     * Per-page state holders; their per-word entries are indexed like wordUtils, and their child
     * selections are keyed by group index. The fragments that receive them share the same objects.
     */
    private NewOverAllListenUtil newOverAllListenUtil;
    private EnChMateUtil enChMateUtil;
    private EnChMateUtil cnEnMateUtil;
    /**
     * Number of five-word groups, rounded up: 12 words give 3 groups, 10 words give 2.
     */
    private int groupCount;
    /**
     * Index of the selected group in the list view, and the key into each holder's child-selection
     * map.
     */
    private int position;
    private NewWordDao newWordDao;
    /**
     * Current page id, from 2 to 4; it starts at 2 to match the dictation tab.
     */
    private int pagePosition = 2;
    private ImageView set;
    private ImageView play;
    private TextView num1;
    private TextView num2;
    private TextView num3;
    private TextView num4;
    private TextView num5;
    private ImageView error;
    private WordSetDialog wordSetDialog;
    /**
     * Taken from the intent with a default of 1 and handed unchanged to each fragment.
     */
    private int type;
    /**
     * Broadcast actions shared with the fragments; receivers must filter on these exact strings.
     */
    public static final String WORD_PLAY = "com.jalriren.cet6.NewActivity.ErrorWordAllActivity.WORD_PLAY";
    public static final String FLIP = "com.jalriren.cet6.NewActivity.ErrorWordAllActivity.FLIP";
    public static final String SWITCH_GROUP = "com.jalriren.cet6.NewActivity.ErrorWordAllActivity.SWITCH_GROUP";
    public static final String FINISH_FRAGMENT = "com.jalriren.cet6.NewActivity.ErrorWordAllActivity.FINISH_FRAGMENT";
    public static final String STOP_PLAY = "com.jalriren.cet6.NewActivity.ErrorWordAllActivity.STOP_[LAY";
    public static final String RECORD = "com.jalriren.cet6.NewActivity.ErrorWordAllActivity.RECORD";
    public static final String SHOW_PROMPTS = "com.jalriren.cet6.NewActivity.ErrorWordAllActivity.SHOW_PROMPTS";
    public static final String CHECK_ALL_ANSWER = "com.jalriren.cet6.NewActivity.ErrorWordAllActivity.CHECK_ALL_ANSWER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // pages are made again below from the intent: restored ones would lack what getInstance sets
        setContentView(R.layout.activity_new_over_all);
        // Registered before the data loads and unregistered in onDestroy, which also runs after
        // the early finish in initData.
        registerMyReceiver();
        String mId = getIntent().getStringExtra("mId");
        type = getIntent().getIntExtra("type",1);
        allWordUtils= GsonUtils.stringToListBean(getIntent().getStringExtra("allWordUtils"),WordUtil.class);
        newWordDao = MusicApplication.instance.getDaoSession().getNewWordDao();
        initView();
        initVisibility(false);
        initData(mId);
        // initData calls finish() when there are no wrong words; building the pages is then
        // skipped, because the holders were never created.
        if (!isFinishing()) {
            initFragment();
        }
    }

    private void initNum() {
        // Shows the selected child word of the current group on each page as n/5, so child index 2
        // shows 3/5. The denominator stays 5 even when the last group is shorter.
        num3.setText((newOverAllListenUtil.getChildSelectGroupPosition().get(position)+1)+"/5");
        num4.setText((enChMateUtil.getChildSelectGroupPosition().get(position)+1)+"/5");
        num5.setText((cnEnMateUtil.getChildSelectGroupPosition().get(position)+1)+"/5");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-sends the current page and a play command each time the screen returns, the same pair
        // that a tab change sends.
        sendFlipBroadcast(pagePosition);
        sendPlayWordBroadcast(pagePosition, true);
    }

    private void initView() {
        ctl = (CommonTabLayout) findViewById(R.id.new_over_all_common_table);
        listView = (ListView) findViewById(R.id.new_over_all_list_view);
        prompt = ((RelativeLayout) findViewById(R.id.new_over_all_prompt));
        sure = ((RelativeLayout) findViewById(R.id.new_over_all_sure));
        set = (ImageView) findViewById(R.id.new_over_all_set);
        play = (ImageView) findViewById(R.id.new_over_all_play_word);
        num1 = (TextView) findViewById(R.id.new_over_all_record1);
        num2 = (TextView) findViewById(R.id.new_over_all_record2);
        num3 = (TextView) findViewById(R.id.new_over_all_record3);
        num4 = (TextView) findViewById(R.id.new_over_all_record4);
        num5 = (TextView) findViewById(R.id.new_over_all_record5);
        error = (ImageView) findViewById(R.id.new_over_all_error_bg);
        // The error background and the drag button of the shared layout are hidden on this screen.
        error.setVisibility(View.GONE);
        DragFloatActionButton mart = (DragFloatActionButton) findViewById(R.id.new_overall_mart);
        mart.setVisibility(View.GONE);

        set.setOnClickListener(this);
        play.setOnClickListener(this);
        prompt.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    private void initVisibility(boolean b) {
        // The prompt and confirm buttons show only on the dictation page; the first two counters
        // are always hidden.
        if (b) {
            prompt.setVisibility(View.VISIBLE);
            sure.setVisibility(View.VISIBLE);
        } else {
            prompt.setVisibility(View.GONE);
            sure.setVisibility(View.GONE);
        }
        num1.setVisibility(View.GONE);
        num2.setVisibility(View.GONE);
    }

    private void initData(String mId) {
        // Rows whose MId matches; the order of this list fixes every index used by the holders and
        // by isOutOfIndex.
        wordUtils = newWordDao.queryBuilder().where(NewWordDao.Properties.MId.eq(mId)).list();
        if (wordUtils == null || wordUtils.size() == 0) {
            Toast.makeText(getApplicationContext(), "还没有错词", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (wordUtils != null && wordUtils.size() != 0) {
            // Ceiling of size / 5: 7 words give 7 / 5 + 1 = 2 groups.
            if (wordUtils.size() % 5 == 0) {
                groupCount = wordUtils.size() / 5;
            } else {
                groupCount = wordUtils.size() / 5 + 1;
            }
        }
        // Each holder is sized from the same list and group count; the two matching holders differ
        // only by mode 3 or 4, which equals their page id.
        newOverAllListenUtil = NewOverAllConfig.initNewOverAllListenUtil(wordUtils, groupCount,getApplicationContext());
        enChMateUtil = NewOverAllConfig.initEnChMateUtil(wordUtils, 3, groupCount,allWordUtils);
        cnEnMateUtil = NewOverAllConfig.initEnChMateUtil(wordUtils, 4, groupCount,allWordUtils);
        // Needs the holders, so it must run after they are built; position is still 0 here.
        initNum();
    }

    /**
     * Click handler bound from the layout.
     */
    public void OnBack(View view) {
        finish();
    }

    private void sendSwitchGroupBroadcast(int groupPosition) {
        Intent intent = new Intent();
        intent.setAction(SWITCH_GROUP);
        intent.putExtra("groupPosition", groupPosition);
        sendBroadcast(intent);
    }

    private void sendShowPromptsBroadcast(boolean isSure) {//false提示
        Intent intent = new Intent();
        intent.setAction(SHOW_PROMPTS);
        intent.putExtra("isSure", isSure);
        sendBroadcast(intent);
    }

    /**
     * id names the target page. playStop is true on page changes and on resume, and false when the
     * play button is tapped.
     */
    private void sendPlayWordBroadcast(int id, boolean playStop) {
        Intent intent = new Intent();
        intent.setAction(WORD_PLAY);
        intent.putExtra("playStop", playStop);
        intent.putExtra("id", id);
        sendBroadcast(intent);
    }

    private void sendFlipBroadcast(int position) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.setAction(FLIP);
        sendBroadcast(intent);
    }

    private void sendStopPlayBroadcast() {
        Intent intent = new Intent();
        intent.setAction(STOP_PLAY);
        sendBroadcast(intent);
    }

    /**
     * Tells the fragments the new group count after a removal and which group to show.
     */
    private void sendFinishFragmentBroadcast(int visibilityPosition) {
        Intent intent = new Intent();
        intent.putExtra("groupCount", groupCount);
        intent.putExtra("visibilityPosition", visibilityPosition);
        intent.setAction(FINISH_FRAGMENT);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == set) {
            if (wordSetDialog == null) {
                // Created once and reused on later clicks.
                wordSetDialog = new WordSetDialog(this, -1);
            }
            wordSetDialog.show();
            wordSetDialog.initData();
            // Page id 0 here, unlike the ids 2 to 4 that are sent everywhere else.
            sendPlayWordBroadcast(0, true);
        } else if (v == play) {
            sendPlayWordBroadcast(pagePosition, false);
        } else if (v == prompt) {
            sendShowPromptsBroadcast(false);
        } else if (v == sure) {
            sendShowPromptsBroadcast(true);
        }
    }

    private void initFragment() {
        // Page order must match mTitles and the ids 2, 3 and 4; each fragment gets its own holder
        // and the starting group.
        mFragments.add(ErrorWordAllListenFragment.getInstance(2, newWordDao, wordUtils, groupCount, type,newOverAllListenUtil,position));
        mFragments.add(ErrorWordEnChMateFragment.getInstance(3, newWordDao, wordUtils, groupCount, type,enChMateUtil,position));
        mFragments.add(ErrorWordEnChMateFragment.getInstance(4, newWordDao, wordUtils, groupCount, type,cnEnMateUtil,position));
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
        // The tab layout places the fragments in new_over_all_fl and switches between them on
        // selection.
        ctl.setTabData(mTabEntities, this, R.id.new_over_all_fl, mFragments);
        ctl.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab 0 maps to page 2 and tab 2 to page 4.
                pagePosition = position + 2;
                if (pagePosition == 2) {
                    initVisibility(true);
                } else {
                    initVisibility(false);
                }
                sendFlipBroadcast(pagePosition);
                sendPlayWordBroadcast(pagePosition, true);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // One row per group; the adapter is kept in a field so that removals can update its count.
        listView.setAdapter(newOverAllActivityAdapter = new NewOverAllActivityAdapter(groupCount, getApplicationContext()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The outer field is set before initNum and the broadcast, because both of them
                // read it.
                ErrorWordAllActivity.this.position = position;
                newOverAllActivityAdapter.setSelectPosition(position);
                initNum();
                sendSwitchGroupBroadcast(position);
            }
        });
        // Sets the buttons for the starting page; until a tab is picked, only this call sets them.
        if (pagePosition == 2) {
            initVisibility(true);
        } else {
            initVisibility(false);
        }
    }

    //判断是否是最后一个
    private boolean isOutOfIndex(int i) {
        // True when child i of the current group is the last word of the whole list: with 12 words
        // and position 2, i = 1 gives 1 + 1 + 10 = 12.
        return (i+1+position*5)==wordUtils.size();
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        // The play-state actions from the reading and test fragments only change the play icon.
        filter.addAction("com.jalriren.cet6.fragments.NewOverAllReadFragment.PLAY_BG");
        filter.addAction("com.jalriren.cet6.fragments.NewOverAllTestFragment.PLAY_BG");
        filter.addAction(RECORD);
        filter.addAction(CHECK_ALL_ANSWER);
        registerReceiver(myReceiver, filter);
    }

    private void unregisterMyReceiver() {
        unregisterReceiver(myReceiver);
    }

    /**
     * Handles play-state, RECORD and CHECK_ALL_ANSWER broadcasts on the main thread, using the
     * holders built in initData.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.fragments.NewOverAllReadFragment.PLAY_BG")||
                    intent.getAction().equals("com.jalriren.cet6.fragments.NewOverAllTestFragment.PLAY_BG")){
                // isPlay true shows the stop icon, and false shows the listen icon.
                boolean isPlay=intent.getBooleanExtra("isPlay",false);
                if (isPlay){
                    play.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.word_stop));
                }else {
                    play.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ting));
                }
            }else if (intent.getAction().equals(RECORD)){
                initNum();
            }else if (intent.getAction().equals(CHECK_ALL_ANSWER)){
                // In rapid-listen mode, only clips that Utils.checkVowel accepts at their index
                // are compared. Otherwise every clip must equal the clip at the same index in the
                // copy list.
                boolean isRapidlyListen= Utils.getRapidlyListen(getApplicationContext());
                for (int m=0;m<wordUtils.size();m++){
                    boolean isAnswerTrue=true;
                    List<String> clips = newOverAllListenUtil.getWordChips().get(m);
                    List<String> copyClips = newOverAllListenUtil.getCopyWordChips().get(m);
                    for (int i = 0; i < clips.size(); i++) {
                        if (isRapidlyListen){
                            if (Utils.checkVowel(clips.get(i),i)){
                                if (!(clips.get(i).equals(copyClips.get(i)))){
                                    isAnswerTrue=false;
                                    break;
                                }
                            }
                            // Skips the non-rapid branch; any mismatch has already broken out of
                            // the loop above.
                            continue;
                        }else {
                            if (!(clips.get(i).equals(copyClips.get(i)))){
                                isAnswerTrue=false;
                                break;
                            }
                        }
                    }
                    // A word counts as solved only when both matching pages show its answer, its
                    // dictation clips match, and it is confirmed on the dictation page.
                    if (enChMateUtil.getIsAnswerShow().get(m) &&
                            cnEnMateUtil.getIsAnswerShow().get(m) &&
                            isAnswerTrue&&
                            newOverAllListenUtil.getIsSure().get(m)){
                        sendStopPlayBroadcast();
                        // Child selections are read for the current group, not for the group that
                        // word m belongs to.
                        int enChChildPosition = enChMateUtil.getChildSelectGroupPosition().get(position);
                        int cnEnChildPosition = cnEnMateUtil.getChildSelectGroupPosition().get(position);
                        int listenChildPosition = newOverAllListenUtil.getChildSelectGroupPosition().get(position);
                        // A child pointing at the last word moves back by one because the list is
                        // about to shrink; child 0 stays where it is.
                        if (isOutOfIndex(enChChildPosition)&&enChChildPosition!=0){
                            enChMateUtil.getChildSelectGroupPosition().put(position,enChChildPosition-1);
                        }
                        if (isOutOfIndex(cnEnChildPosition)&&cnEnChildPosition!=0){
                            cnEnMateUtil.getChildSelectGroupPosition().put(position,cnEnChildPosition-1);
                        }
                        if (isOutOfIndex(listenChildPosition)&&listenChildPosition!=0){
                            newOverAllListenUtil.getChildSelectGroupPosition().put(position,listenChildPosition-1);
                        }
                        // Later groups shift by one word, so their selections restart at 0.
                        for (int j=position+1;j<groupCount;j++){
                            enChMateUtil.getChildSelectGroupPosition().put(j,0);
                            cnEnMateUtil.getChildSelectGroupPosition().put(j,0);
                            newOverAllListenUtil.getChildSelectGroupPosition().put(j,0);
                        }
                        /**
                         * 删除数据库数据
                         */
                        enChMateUtil.getIsAnswerShow().remove(m);
                        enChMateUtil.getMyAnswers().remove(m);
                        enChMateUtil.getOptions().remove(m);
                        enChMateUtil.getScores().remove(m);

                        cnEnMateUtil.getIsAnswerShow().remove(m);
                        cnEnMateUtil.getMyAnswers().remove(m);
                        cnEnMateUtil.getOptions().remove(m);
                        cnEnMateUtil.getScores().remove(m);

                        // As in the two matching holders above, every per-word collection drops
                        // index m, so each stays aligned with wordUtils after the removal below.
                        newOverAllListenUtil.getIsSure().remove(m);
                        newOverAllListenUtil.getScores().remove(m);
                        newOverAllListenUtil.getCopyWordChips().remove(m);
                        newOverAllListenUtil.getWordChips().remove(m);
                        newOverAllListenUtil.getClipPositions().remove(m);
                        newOverAllListenUtil.getIsShowPrompts().remove(m);
                        newOverAllListenUtil.getWordOptionLists2().remove(m);

                        // The database row is deleted before the list entry is removed, since
                        // wordUtils.get(m) is needed to find it.
                        newWordDao.delete(wordUtils.get(m));

                        wordUtils.remove(m);

                        /**
                         * 重新设置页面
                         */
                        if (wordUtils==null||wordUtils.size()==0){
                            // The last wrong word has been solved, so the session ends here.
                            Toast.makeText(getApplicationContext(),"错词已经做完了",Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }

                        if (wordUtils==null||wordUtils.size()==0){
                            groupCount=0;
                        }else{
                            // Recounts the groups with the same rounding as initData.
                            if (wordUtils.size()%5==0){
                                groupCount=wordUtils.size()/5;
                            }else {
                                groupCount=wordUtils.size()/5+1;
                            }
                        }
                        // If the removal emptied the last group, position moves back. For example,
                        // going from 6 words to 5 while on group 1 drops groupCount to 1, and
                        // position becomes 0.
                        if (position==groupCount){
                            position--;
                        }
                        newOverAllActivityAdapter.setNum(groupCount,position);
                        initNum();
                        sendFinishFragmentBroadcast(position);
                        // Only the first solved word is handled per broadcast, because the indices
                        // of all later words have shifted.
                        return;
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops receiving broadcasts before the holders are read for the final cleanup.
        unregisterMyReceiver();
        /**
         * 保护机制
         */
        boolean isRapidlyListen=Utils.getRapidlyListen(getApplicationContext());
        for (int j=0;j<wordUtils.size();j++){
            boolean isAnswerTrue=true;
            List<String> clips = newOverAllListenUtil.getWordChips().get(j);
            List<String> copyClips = newOverAllListenUtil.getCopyWordChips().get(j);
            for (int i = 0; i < clips.size(); i++) {
                if (isRapidlyListen){
                    if (Utils.checkVowel(clips.get(i),i)){
                        if (!(clips.get(i).equals(copyClips.get(i)))){
                            isAnswerTrue=false;
                            break;
                        }
                    }
                    continue;
                }else {
                    if (!(clips.get(i).equals(copyClips.get(i)))){
                        isAnswerTrue=false;
                        break;
                    }
                }
            }
            if (enChMateUtil.getIsAnswerShow().get(j) &&
                    cnEnMateUtil.getIsAnswerShow().get(j) &&
                    isAnswerTrue&&
                    newOverAllListenUtil.getIsSure().get(j)){
                newWordDao.delete(wordUtils.get(j));
            }
        }
        super.onDestroy();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Each fragment that attaches is told the current group index.
        sendSwitchGroupBroadcast(position);
        super.onAttachFragment(fragment);
    }
}
