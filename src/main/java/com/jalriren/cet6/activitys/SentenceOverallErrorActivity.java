/*
 * Runs a review session over the stored error set for one song and mId, spread over four tabs: two
 * pages built by SentenceOverallWordFragment and two by SentenceOverallSortFragment. onCreate
 * prepares one MediaPlayer, then initDown checks for four lyric files and downloads any missing
 * ones one at a time, each finished download calling initDown again. Once all four exist, initData
 * parses them and loads the error set, and initFragment builds pages that all share the player and
 * that set. Toolbar buttons reach the pages only through broadcasts carrying the current tab
 * index, and the score dialog sums scores read back from the same set.
 */
package com.jalriren.cet6.activitys;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jalriren.cet6.R;
import com.jalriren.cet6.fragments.SentenceOverallSortFragment;
import com.jalriren.cet6.fragments.SentenceOverallWordFragment;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.SentenceOverallUtil;
import com.jalriren.cet6.utils.SentenceQuestionUtil;
import com.jalriren.cet6.utils.SentenceSortUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.DragFloatActionButton;
import com.jalriren.cet6.views.LoadingDialog;
import com.jalriren.cet6.views.ScoreDialog;
import com.jalriren.cet6.views.SentenceSetDialog;
import com.jalriren.cet6.views.SortSetDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * Implements OnClickListener so that one onClick handles every toolbar view, matching each by
 * reference.
 */
public class SentenceOverallErrorActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout sure;
    private DragFloatActionButton mart;
    private ImageView set,play,redo;
    private CommonTabLayout commonTabLayout;
    /**
     * Titles of the four tabs. Index i here matches fragment i in mFragments and the position sent
     * in broadcasts, so the arrays and the fragment list must keep the same length and order.
     */
    private String[] mTitles = {"选词","选义","排序(英)","排序(汉)"};
    /**
     * Icons per tab, indexed like mTitles. The selected and unselected sets use the same drawable,
     * so a tab's icon does not change when it is selected.
     */
    private int[] mIconUnSelectIds = {
            R.drawable.again,R.drawable.again,
            R.drawable.again,R.drawable.again
    };
    private int[] mIconSelectIds = {
            R.drawable.again,R.drawable.again,
            R.drawable.again,R.drawable.again
    };
    /**
     * Filled in tab order by initFragment and rebuilt by the score dialog's redo path, then handed
     * to CommonTabLayout to show in the sentence_overall_fl container.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private SentenceSetDialog sentenceSetDialog;

    /**
     * A single player is shared by every page, so pausing it here on tab 3 stops whatever page is
     * using it.
     */
    private MediaPlayer mediaPlayer;
    private String musicTitle;
    /**
     * Index of the shown tab, copied into every broadcast so that receivers can tell which page is
     * meant.
     */
    private int pagePosition;

    private SortSetDialog sortSetDialog;
    private LoadingDialog dialog;
    /**
     * The four *Url values come from the intent. path, enPath, cnPath and notesWordPath are
     * recomputed by each checkLrcDown call and read later by initData, so initData needs
     * checkLrcDown to have run first.
     */
    private String mId,musicPath,newWordUrl,cnUrl,enUrl,notesUrl,path,cnPath,enPath,notesWordPath;

    private LrcBean newWordLrcBean,englishWordLrcBean,notesWordLrcBean,translateWordLrcBean;

    private ScoreDialog scoreDialog;

    /**
     * Error set saved for mId. If none is stored, the activity finishes and no pages are built.
     */
    private SentenceOverallUtil sentenceOverallUtil;

    /**
     * Broadcast actions for the confirm and play buttons. The redo action uses the same prefix but
     * is written as a literal in sendWordRedoBroadcast.
     */
    public static final String SURE = "com.jalriren.cet6.NewActivity.SentenceOverallActivity.SURE";
    public static final String PLAY = "com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY";
    /**
     * Mode value passed unchanged to each fragment as its last argument.
     */
    private int model = SendBroadcastUtil.models[1];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // pages are made again below from the intent: restored ones would lack what getInstance sets
        setContentView(R.layout.activity_sentence_overall);

        // All extras are read first. musicPath must name a source that MediaPlayer can prepare, or
        // the catch below ends the activity.
        mId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("musicTitle");
        musicPath = getIntent().getStringExtra("musicPath");
        newWordUrl = getIntent().getStringExtra("newWordUrl");
        cnUrl = getIntent().getStringExtra("cnUrl");
        enUrl = getIntent().getStringExtra("enUrl");
        notesUrl = getIntent().getStringExtra("notesUrl");

        mediaPlayer = new MediaPlayer();
        // prepare is synchronous and can throw. If it does, the views and downloads are never set
        // up, a message is shown and the activity finishes.
        try {
            mediaPlayer.setDataSource(musicPath);
            mediaPlayer.prepare();

            // initView must run before initDown, because initFragment, reached once every lyric
            // file exists, needs commonTabLayout to be set.
            initView();
            initDown();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"音频文件加载失败",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initView(){
        commonTabLayout = (CommonTabLayout) findViewById(R.id.sentence_over_all_common_table);

        play = (ImageView) findViewById(R.id.sentence_overall_play_word);

        sure = (RelativeLayout) findViewById(R.id.sentence_overall_sure);

        set = (ImageView) findViewById(R.id.sentence_overall_set);

        mart = (DragFloatActionButton) findViewById(R.id.sentence_overall_mart);

        redo = (ImageView) findViewById(R.id.sentence_overall_redo);


        play.setOnClickListener(this);
        sure.setOnClickListener(this);
        set.setOnClickListener(this);
        mart.setOnClickListener(this);
        mart.setVisibility(View.GONE);
        redo.setOnClickListener(this);
    }

    /**
     * Parses the four lyric files at the paths last set by checkLrcDown and loads the error set.
     * It runs once all four files exist, and again from the score dialog before the pages are
     * rebuilt.
     */
    private void initData(){
        // For each lyric path, whether a sibling file with a .tmp suffix exists is passed to the
        // parser as its second argument.
        File notesFile = new File(notesWordPath + ".tmp");
        File enFile = new File(enPath + ".tmp");
        File cnFile = new File(cnPath + ".tmp");
        File newFile = new File(path + ".tmp");

        notesWordLrcBean = LrcParser.parserLrcFromFile(notesWordPath,notesFile.exists(),"3");
        englishWordLrcBean = LrcParser.parserLrcFromFile(enPath,enFile.exists(),"3");
        translateWordLrcBean = LrcParser.parserLrcFromFile(cnPath,cnFile.exists(),"3");
        newWordLrcBean = LrcParser.parserLrcFromFile(path,newFile.exists(),"3");

        // The stored error set is looked up twice: once to test it and once to keep it.
        if(Utils.getSentenceOverallUtilError(getApplicationContext(),mId) != null){
            sentenceOverallUtil = Utils.getSentenceOverallUtilError(getApplicationContext(),mId);
        } else {
            Toast.makeText(getApplicationContext(),"还没有错题哦",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Builds one page per tab, each bound to its part of the error set. Positions 0 and 1 take the
     * two word utilities, and positions 2 and 3 take the En and Cn sort utilities plus all four
     * parsed lyric beans. It then makes one tab entity per title, attaches both lists to the
     * layout and reopens the tab saved in the error set.
     */
    private void initFragment(){
        //选词
        mFragments.add(SentenceOverallWordFragment.getInstance(0,0,mediaPlayer,sentenceOverallUtil.getWordSentenceOverallWordUtil(),musicTitle,mId,1,null,null,null,-1,model));
        //选义
        mFragments.add(SentenceOverallWordFragment.getInstance(1,1,mediaPlayer,sentenceOverallUtil.getTranslateSentenceOverallWordUtil(),musicTitle,mId,1,null,null,null,-1,model));
        //排序英
        mFragments.add(SentenceOverallSortFragment.getInstance(2,2,mediaPlayer,sentenceOverallUtil.getEnSentenceOverallSortUtil(),musicTitle,englishWordLrcBean,notesWordLrcBean,translateWordLrcBean,newWordLrcBean,mId,1,null,null,null,-1,model));
        //排序汉
        mFragments.add(SentenceOverallSortFragment.getInstance(3,3,mediaPlayer,sentenceOverallUtil.getCnSentenceOverallSortUtil(),musicTitle,englishWordLrcBean,notesWordLrcBean,translateWordLrcBean,newWordLrcBean,mId,1,null,null,null,-1,model));


        for (int i = 0; i < mTitles.length; i++) {
            // The loop index is copied into a final local so that each anonymous entity keeps its
            // own tab index.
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
                    return mIconUnSelectIds[finalI];
                }
            });
        }

        commonTabLayout.setTabData(mTabEntities, this, R.id.sentence_overall_fl, mFragments);

        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The chosen tab is stored both here and in the error set, so the next load of the
                // set, and the redo path, return to it.
                pagePosition = position;
                sentenceOverallUtil.setPosition(position);
                // Tabs 0 to 2 get a play broadcast of type 0. On tab 3 no broadcast is sent, and
                // the shared player is paused if it is running.
                if(position != 3){
                    sendWordPlayBroadcast(0);
                } else {
                    if(mediaPlayer.isPlaying()){
                        mediaPlayer.pause();
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // Restores the last saved tab. pagePosition is set directly so that it matches the
        // restored tab without relying on the listener.
        commonTabLayout.setCurrentTab(sentenceOverallUtil.getPosition());
        pagePosition = sentenceOverallUtil.getPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume sends a type 0 play broadcast for the current tab, including when tab 3 is
        // shown.
        sendWordPlayBroadcast(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released and dropped at destroy time, whatever its state.
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Takes a View so it fits a click handler signature, and only closes the activity.
     */
    public void onBack(View view){
        finish();
    }

    /**
     * Confirm broadcast, carrying the current tab and type 1.
     */
    private void sendWordSureBroadcast(){
        Intent intent = new Intent();
        intent.putExtra("position",pagePosition);
        intent.putExtra("type",1);
        intent.setAction(SURE);
        sendBroadcast(intent);
    }

    /**
     * Play broadcast. The type is 0 from onResume and tab selection and 1 from the play button,
     * and checkType is always 1 here.
     */
    private void sendWordPlayBroadcast(int type){
        Intent intent = new Intent();
        intent.putExtra("position",pagePosition);
        intent.putExtra("type",type);
        intent.putExtra("checkType",1);
        intent.setAction(PLAY);
        sendBroadcast(intent);
    }

    private void sendWordRedoBroadcast(){
        Intent intent = new Intent();
        intent.putExtra("position",pagePosition);
        intent.putExtra("type",1);// the book's pages are of type 1, as its sure broadcast says
        intent.setAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.REDO");
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        if(view == play){
            sendWordPlayBroadcast(1);
        } else if(view == sure){
            sendWordSureBroadcast();
        } else if(view == set){
            // Tabs 2 and 3 use the sort settings dialog and the other tabs use the sentence
            // settings dialog. Each dialog is created once and reused, and initData is called
            // after show on every opening.
            if(pagePosition == 2 || pagePosition == 3){
                if(sortSetDialog == null){
                    sortSetDialog = new SortSetDialog(this);
                }
                sortSetDialog.show();
                sortSetDialog.initData();
            } else {
                if(sentenceSetDialog == null){
                    sentenceSetDialog = new SentenceSetDialog(this);
                }
                sentenceSetDialog.show();
                sentenceSetDialog.initData();
            }

        } else if(view == mart){
            // Sums the earned score over all four parts. Each question in the first part adds 1.2
            // to the total and each in the second adds 1.5, while sort items report their own
            // total. Example: first-part questions scoring 1.2 and 0 plus one second-part question
            // scoring 1.5, with no sort items, give score 2.7 and total 3.9; 2.7 / 3.9 * 100 ≈
            // 69.2, shown as 69. With no items at all, 0 / 0 is NaN and Math.round returns 0.
            double score = 0,total = 0;

            for(SentenceQuestionUtil s : sentenceOverallUtil.getWordSentenceOverallWordUtil().getSentenceQuestionUtils()){
                score += s.getScore();
                total += 1.2;
            }

            for(SentenceQuestionUtil s : sentenceOverallUtil.getTranslateSentenceOverallWordUtil().getSentenceQuestionUtils()){
                score += s.getScore();
                total += 1.5f;
            }

            for(SentenceSortUtil s : sentenceOverallUtil.getEnSentenceOverallSortUtil().getSentenceSortUtils()){
                score += s.getScore();
                total += s.getTotal();
            }

            for(SentenceSortUtil s : sentenceOverallUtil.getCnSentenceOverallSortUtil().getSentenceSortUtils()){
                score += s.getScore();
                total += s.getTotal();
            }

            // The dialog and its listener are created once, and later presses only push the new
            // percentage through initData.
            if(scoreDialog == null){
                scoreDialog = new ScoreDialog(this, (int) Math.round(score / total * 100));
                scoreDialog.setOnButtonClickedListener(new ScoreDialog.OnButtonClickedListener() {
                    @Override
                    public void onButtonClick(int type) {
                        // Button type 0 rebuilds the session. It reloads the error set and lyrics,
                        // replaces the four pages in the same order as initFragment, gives the
                        // layout the new list with the existing tab entities, and reopens the
                        // saved tab. Other types do nothing here.
                        switch (type){
                            case 0:
                                initData();
                                mFragments.clear();
                                //选词
                                mFragments.add(SentenceOverallWordFragment.getInstance(0,0,mediaPlayer,sentenceOverallUtil.getWordSentenceOverallWordUtil(),musicTitle,mId,1,null,null,null,-1,model));
                                //选义
                                mFragments.add(SentenceOverallWordFragment.getInstance(1,1,mediaPlayer,sentenceOverallUtil.getTranslateSentenceOverallWordUtil(),musicTitle,mId,1,null,null,null,-1,model));
                                //排序英
                                mFragments.add(SentenceOverallSortFragment.getInstance(2,2,mediaPlayer,sentenceOverallUtil.getEnSentenceOverallSortUtil(),musicTitle,englishWordLrcBean,notesWordLrcBean,translateWordLrcBean,newWordLrcBean,mId,1,null,null,null,-1,model));
                                //排序汉
                                mFragments.add(SentenceOverallSortFragment.getInstance(3,3,mediaPlayer,sentenceOverallUtil.getCnSentenceOverallSortUtil(),musicTitle,englishWordLrcBean,notesWordLrcBean,translateWordLrcBean,newWordLrcBean,mId,1,null,null,null,-1,model));
                                commonTabLayout.setTabData(mTabEntities, SentenceOverallErrorActivity.this, R.id.sentence_overall_fl, mFragments);

                                commonTabLayout.setCurrentTab(sentenceOverallUtil.getPosition());
                                pagePosition = sentenceOverallUtil.getPosition();
                                scoreDialog.dismiss();
                                break;
                        }
                    }
                });
            } else {
                scoreDialog.initData((int) Math.round(score / total * 100));
            }


            scoreDialog.show();
        } else if(view == redo){
            sendWordRedoBroadcast();
        }
    }

    /**
     * Downloads url into dir + filename. On success the file is passed to LrcParser.encodeLrc and
     * initDown runs again to find the next missing file. On failure a message is shown and the
     * activity finishes, so one failed file ends the whole chain.
     */
    public void downLrcFile(final String dir, final String filename, String url){
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new FileCallBack(dir,filename) {
                    @Override
                    public void onResponse(File file, int id) {
                        //转码
                        LrcParser.encodeLrc(dir + filename);
                        initDown();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(),"下载字幕文件失败,请检查网络是否连接",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }


    /**
     * Acts on checkLrcDown's result. -1 means every lyric file exists, so the loading dialog is
     * closed and the data and pages are set up. 0 to 3 name the missing file, which is downloaded
     * from the matching URL: 0 newWordUrl, 1 notesUrl, 2 enUrl, 3 cnUrl. The loading dialog is
     * created on the first download and reused for the rest of the chain.
     */
    private void initDown(){
        switch (checkLrcDown()){
            case -1:
                if(dialog != null){
                    dialog.dismiss();
                }
                initData();
                // no error questions: the activity is finishing
                if(sentenceOverallUtil != null){
                    initFragment();
                }
                break;
            case 0:
                if(dialog == null){
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/",musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc",newWordUrl);
                break;
            case 1:
                if(dialog == null){
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/",musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc",notesUrl);
                break;
            case 2:
                if(dialog == null){
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/",musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc",enUrl);
                break;
            case 3:
                if(dialog == null){
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/",musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc",cnUrl);
                break;
        }
    }

    /**
     * Recomputes all four paths as user dir + "lrc/" + musicTitle + type name + mId + ".lrc". It
     * returns the type index of the first missing file, checked in the order 0, 2, 3, 1, or -1 if
     * all exist. Example: if only the type 0 file exists, it returns 2. After that download
     * succeeds, the next calls return 3, then 1, then -1.
     */
    private int checkLrcDown(){
        path = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc";
        enPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc";
        cnPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc";
        notesWordPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc";

        return !new File(path).exists() ? 0 :
                !new File(enPath).exists() ? 2 :
                !new File(cnPath).exists() ? 3 :
                !new File(notesWordPath).exists() ? 1 : -1;
    }

    /**
     * Builds a loading dialog that cannot be cancelled and keeps it in dialog, so that case -1 of
     * initDown can dismiss it.
     */
    private void initLoadingDialog(){
        LoadingDialog.Builder builder = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false);
        dialog = builder.create();
        dialog.show();
    }
}
