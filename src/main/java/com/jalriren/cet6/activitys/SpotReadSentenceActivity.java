/*
 * An Android screen that drills sentences built from the lyric lines of a track, spread over four
 * tabbed question pages. onCreate takes the lyric lines from the intent, or downloads and parses a
 * lyric file first. initData then either loads a stored SpotReadSentenceUtil or fetches
 * interference data in getInterfereGson and builds one. initFragment turns it into the four pages
 * and closes the loading dialog. The toolbar buttons broadcast REDO or SURE tagged with
 * fragmentType. In normal mode onDestroy stores the util and submits a score, which records the
 * selected tab.
 */
package com.jalriren.cet6.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.fragments.SpotReadSentenceClozeFragment;
import com.jalriren.cet6.fragments.SpotReadSentenceSortFragment;
import com.jalriren.cet6.fragments.SpotReadSentenceWordFragment;
import com.jalriren.cet6.gson.InterfereGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.SpotReadSentenceClozeUtil;
import com.jalriren.cet6.utils.SpotReadSentenceClozeUtils;
import com.jalriren.cet6.utils.SpotReadSentenceSortUtil;
import com.jalriren.cet6.utils.SpotReadSentenceSortUtils;
import com.jalriren.cet6.utils.SpotReadSentenceUtil;
import com.jalriren.cet6.utils.SpotReadSentenceWordUtil;
import com.jalriren.cet6.utils.SpotReadSentenceWordUtils;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.DragFloatActionButton;
import com.jalriren.cet6.views.GradeDialog;
import com.jalriren.cet6.views.LoadingDialog;
import com.jalriren.cet6.views.SpotReadClozeSetDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SpotReadSentenceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Action strings for the intents built in sendRedoBroadcast and sendTrueBroadcast; each
     * carries the current fragmentType as the "fragmentType" extra.
     */
    public static final String REDO = "com.jalriren.cet6.NewActivity.SpotReadSentenceActivity.REDO";
    public static final String SURE = "com.jalriren.cet6.NewActivity.SpotReadSentenceActivity.SURE";
    /**
     * pId, qIds, lIds and sType are passed unchanged to every page and to GradeDialog, so scores
     * and pages share the same ids.
     */
    private static final String pId = "02";
    private static final int sType = 0;
    /**
     * The order is cloze, word, En word, sort, the same as mFragments and titles; qIds[i] goes to
     * the page at tab i.
     */
    public static final String[] qIds = new String[]{"07","08","09","10"};
    /**
     * Every page gets the whole array. GradeDialog uses lIds[0] for every page except the cloze
     * page, whose entry depends on the speed setting.
     */
    private static final String[] lIds = new String[]{"1","2","3"};
    private RelativeLayout back;
    private CommonTabLayout commonTabLayout;
    private RelativeLayout sure;
    private ImageView errorQuestion;
    private ImageView redo;
    private LoadingDialog dialog;
    private SpotReadSentenceUtil spotReadSentenceUtil;
    private RelativeLayout errorQuestionBg;
    private String mId;
    private String uId;
    /**
     * 0 is the normal mode; any other value is error-question mode, which the error button starts
     * with 1. Read from the intent with a default of 0.
     */
    private int questionType;
    /**
     * Lyric lines the questions are built from. They come from the intent or from the file read
     * back in downLrcFile.
     */
    private ArrayList<String> tempLrcBean;
    private String tempUrl;
    /**
     * Type code of the current tab, equal to the first getInstance argument of that page: tab 0 ->
     * 3, 1 -> 0, 2 -> 1, 3 -> 2. It starts at 3 for tab 0.
     */
    private int fragmentType = 3;
    private String musicName;
    private RelativeLayout setting;
    private SpotReadClozeSetDialog spotReadClozeSetDialog;
    private DragFloatActionButton martScore;

    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Icon arrays run parallel to titles, one entry per tab, and are read by index in the tab
     * entities.
     */
    private int[] mIconUnselectIds = {
            R.drawable.again, R.drawable.again,
            R.drawable.again, R.drawable.again};
    private int[] mIconSelectIds = {
            R.drawable.again, R.drawable.again,
            R.drawable.again, R.drawable.again};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private String[] titles = {"单选", "多选", "选义", "排序"};

    /**
     * Fetches interference data for course mId. A network error, or a reply whose ret is not "0",
     * dismisses the loading dialog, shows a toast and closes the screen.
     */
    private void getInterfereGson() {
        OkHttpUtils.get().url("http://www.lesson-server.example/api_product/interfere")
                .addParams("courseid",mId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),R.string.intent_error,Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<InterfereGson> interfereGsonRequestResult = new Gson().fromJson(response, new TypeToken<RequestResult<InterfereGson>>() {
                }.getType());
                // "0".equals(...) puts a null ret into the else branch instead of throwing.
                if("0".equals(interfereGsonRequestResult.ret)){
                    // The four sets are built only while no util exists, so a util that is already
                    // present is kept as it is.
                    if(spotReadSentenceUtil==null){
                        spotReadSentenceUtil = new SpotReadSentenceUtil();
                        InterfereGson interfereGson = interfereGsonRequestResult.data;
                        // The word set and the En set each get their own getSpotReadQuestions call
                        // with identical arguments, so they are two list objects.
                        List<SpotReadSentenceWordUtil> spotReadSentenceWordUtilList = LrcParser.getSpotReadQuestions(tempLrcBean, interfereGson,mId,0);
                        SpotReadSentenceWordUtils spotReadSentenceWordUtils = new SpotReadSentenceWordUtils();
                        spotReadSentenceWordUtils.setSpotReadSentenceWordUtils(spotReadSentenceWordUtilList);

                        List<SpotReadSentenceWordUtil> spotReadSentenceWordUtils1 = LrcParser.getSpotReadQuestions(tempLrcBean, interfereGson,mId,0);
                        SpotReadSentenceWordUtils spotReadSentenceEnUtils = new SpotReadSentenceWordUtils();
                        spotReadSentenceEnUtils.setSpotReadSentenceWordUtils(spotReadSentenceWordUtils1);

                        // The sort set uses only the lyric lines and mId, not the interference
                        // data.
                        List<SpotReadSentenceSortUtil> spotReadSentenceSortUtilList = LrcParser.getSpotReadSentenceSortUtilList(tempLrcBean,mId);
                        SpotReadSentenceSortUtils spotReadSentenceSortUtils = new SpotReadSentenceSortUtils();
                        spotReadSentenceSortUtils.setSpotReadSentenceSortUtils(spotReadSentenceSortUtilList);

                        // The cloze set is derived from a further getSpotReadQuestions result by
                        // getSpotReadSentenceClozeUtil.
                        List<SpotReadSentenceClozeUtil> spotReadSentenceClozeUtils = LrcParser.getSpotReadSentenceClozeUtil(LrcParser.getSpotReadQuestions(tempLrcBean,interfereGson,mId,0));
                        SpotReadSentenceClozeUtils clozeUtils = new SpotReadSentenceClozeUtils();
                        clozeUtils.setSpotReadSentenceClozeUtilList(spotReadSentenceClozeUtils);

                        spotReadSentenceUtil.setSpotReadSentenceWordUtils(spotReadSentenceWordUtils);
                        spotReadSentenceUtil.setSpotReadSentenceEnUtils(spotReadSentenceEnUtils);
                        spotReadSentenceUtil.setSpotReadSentenceSortUtils(spotReadSentenceSortUtils);
                        spotReadSentenceUtil.setSpotReadSentenceClozeUtils(clozeUtils);
                    }
                    // Reached whether the util was just built or already existed, so the pages
                    // always appear after a "0" reply.
                    initFragment();
                }else{
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(),interfereGsonRequestResult.msg,Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * Needs initView to have run and spotReadSentenceUtil to be non-null. Each run appends four
     * fragments and four tab entities to the lists, so it is called once per screen.
     */
    private void initFragment() {
        mFragments.add(SpotReadSentenceClozeFragment.getInstance(3,questionType,spotReadSentenceUtil.getSpotReadSentenceClozeUtils(),uId,mId,pId,qIds[0],lIds,sType));
        // The word and En word pages take the same arguments apart from type code, set, qId and
        // the last number: 0.5 here, 1.0 for En. The sort page also passes 1.0.
        mFragments.add(SpotReadSentenceWordFragment.getInstance(0,questionType,spotReadSentenceUtil.getSpotReadSentenceWordUtils(),uId,mId,pId,qIds[1],lIds,sType,0.5));
        mFragments.add(SpotReadSentenceWordFragment.getInstance(1,questionType,spotReadSentenceUtil.getSpotReadSentenceEnUtils(),uId,mId,pId,qIds[2],lIds,sType,1.0));
        mFragments.add(SpotReadSentenceSortFragment.getInstance(2,questionType,spotReadSentenceUtil.getSpotReadSentenceSortUtils(),uId,mId,pId,qIds[3],lIds,sType,1.0));

        for (int i = 0; i < titles.length; i++) {
            // A copy is needed because the anonymous class can only capture an effectively final
            // local, and i changes.
            final int finalI = i;
            mTabEntities.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    return titles[finalI];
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
        // Tab i of mTabEntities is tied to mFragments.get(i), and the pages are placed in
        // spot_read_sentence_fl.
        commonTabLayout.setTabData(mTabEntities, this, R.id.spot_read_sentence_fl, mFragments);
        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // map tab position to the fragment type used in broadcasts
                if (position==0){
                    fragmentType = 3;
                }else if (position==1){
                    fragmentType = 0;
                }else if (position==2){
                    fragmentType = 1;
                }else if (position==3){
                    fragmentType = 2;
                }
                spotReadSentenceUtil.setSelectType(position);
                initSettingBg();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        commonTabLayout.setCurrentTab(spotReadSentenceUtil.getSelectType());
        // Uses the same mapping as the listener, so broadcasts name the restored page. Position 0
        // gives 3; any other position gives position - 1, e.g. 2 -> 1.
        fragmentType = spotReadSentenceUtil.getSelectType()==0 ? 3 : spotReadSentenceUtil.getSelectType()-1;
        initSettingBg();
        // The loading dialog stays up until the pages and tabs are set.
        dialog.dismiss();
    }

    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    /**
     * The setting button shows only on tab position 0, the cloze page.
     */
    private void initSettingBg() {
        if(spotReadSentenceUtil.getSelectType()!=0){
            setting.setVisibility(View.GONE);
        }else{
            setting.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        back = (RelativeLayout) findViewById(R.id.spot_read_sentence_back);
        commonTabLayout = (CommonTabLayout) findViewById(R.id.spot_read_sentence_common_table);
        sure = (RelativeLayout) findViewById(R.id.spot_read_sentence_sure);
        errorQuestion = (ImageView) findViewById(R.id.spot_read_sentence_error);
        redo = (ImageView) findViewById(R.id.spot_read_sentence_redo);
        errorQuestionBg = (RelativeLayout) findViewById(R.id.spot_read_sentence_error_bg);
        setting = (RelativeLayout) findViewById(R.id.spot_read_sentence_setting);
        martScore = (DragFloatActionButton) findViewById(R.id.spot_read_sentence_mart);

        sure.setOnClickListener(this);
        redo.setOnClickListener(this);
        errorQuestion.setOnClickListener(this);
        back.setOnClickListener(this);
        setting.setOnClickListener(this);
        martScore.setOnClickListener(this);
    }

    /**
     * The broadcast carries no page reference; fragmentType is the only thing that tells the
     * current page apart.
     */
    private void sendRedoBroadcast() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(REDO);
        broadcastIntent.putExtra("fragmentType",fragmentType);
        sendBroadcast(broadcastIntent);
    }

    private void sendTrueBroadcast() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(SURE);
        broadcastIntent.putExtra("fragmentType",fragmentType);
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onClick(View view) {
        if(view==sure){
            sendTrueBroadcast();
        }else if(view==redo){
            sendRedoBroadcast();
        }else if(view==errorQuestion){
            // Checks for a stored error set with type 1. If one exists, a new copy of this screen
            // opens with questionType 1 and the same lyric lines, so it skips the download and
            // takes the error branch of initData.
            if(Utils.getErrorSpotReadSentenceUtil(getApplicationContext(),mId,uId,1)!=null){
                Intent intent = new Intent(this,SpotReadSentenceActivity.class);
                intent.putExtra("mId",mId);
                intent.putExtra("questionType",1);
                intent.putStringArrayListExtra("tempLrcBean",tempLrcBean);
                intent.putExtra("uId",uId);
                startActivity(intent);
            }else{
                Toast.makeText(getApplicationContext(),"没有错题",Toast.LENGTH_SHORT).show();
            }
        }else if(view==back){
            finish();
        }else if(view==setting){
            // The dialog is created on first use and reused; initData runs after show on each
            // opening.
            if(spotReadClozeSetDialog==null){
                spotReadClozeSetDialog = new SpotReadClozeSetDialog(this);
            }
            spotReadClozeSetDialog.show();
            spotReadClozeSetDialog.initData();
        }else if(view==martScore){
            initGradeDialog();
        }
    }

    /**
     * Shows the score dialog and returns it so onDestroy can submit through it. It reads all four
     * sets, so spotReadSentenceUtil must be non-null with every set present.
     */
    private GradeDialog initGradeDialog() {
        String[] scoreLIds;
        String l;
        // Speed 0 picks lIds[2] ("3"), speed 1 picks lIds[1] ("2"), and any other value picks
        // lIds[0] ("1"). Only the cloze entry depends on the speed.
        if(Utils.getSpotReadClozeSpeed(getApplicationContext())==0){
            l = lIds[2];
        }else if(Utils.getSpotReadClozeSpeed(getApplicationContext())==1){
            l = lIds[1];
        }else{
            l = lIds[0];
        }
        scoreLIds = new String[]{l,lIds[0],lIds[0],lIds[0]};

        // Question counts per page, in the same order as titles and qIds.
        int[] mSize = new int[]{spotReadSentenceUtil.getSpotReadSentenceClozeUtils().getSpotReadSentenceClozeUtilList().size(),
                spotReadSentenceUtil.getSpotReadSentenceWordUtils().getSpotReadSentenceWordUtils().size(),
                spotReadSentenceUtil.getSpotReadSentenceEnUtils().getSpotReadSentenceWordUtils().size(),
                spotReadSentenceUtil.getSpotReadSentenceSortUtils().getSpotReadSentenceSortUtils().size()};
        GradeDialog gradeDialog = new GradeDialog(this, titles,mId,pId,qIds,scoreLIds,mSize,sType);
        gradeDialog.show();
        return gradeDialog;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // pages are made again below from the intent: restored ones would lack what getInstance sets
        setContentView(R.layout.activity_spot_read_sentence);
        // A normal start needs either tempLrcBean, or tempUrl plus musicName to build the download
        // file name.
        mId = getIntent().getStringExtra("mId");
        questionType = getIntent().getIntExtra("questionType",0);
        tempLrcBean = getIntent().getStringArrayListExtra("tempLrcBean");
        uId = getIntent().getStringExtra("uId");
        tempUrl = getIntent().getStringExtra("tempUrl");
        musicName = getIntent().getStringExtra("musicName");
        // The loading dialog is shown first. It is dismissed in initFragment or in the failure
        // branches of getInterfereGson.
        initLoadingDialog();
        initView();
        // Lines from the intent are used directly. Without them the file at tempUrl is downloaded
        // into the user dir's lrc/ folder as musicName + getLrcTypeName(5) + mId + ".lrc". With
        // neither, the screen closes.
        if(tempLrcBean==null){
            if(tempUrl!=null){
                downLrcFile(MusicUtil.getUserDir() + "lrc/",musicName+LrcParser.getLrcTypeName(5)+mId+".lrc",tempUrl);
            }else{
                Toast.makeText(getApplicationContext(),"未检测到歌词",Toast.LENGTH_SHORT).show();
                finish();
            }
        }else{
            initData();
        }
    }

    private void initData() {
        // Normal mode first tries the util stored for mId and uId, and fetches from the network
        // only when none is stored. Error mode loads the stored error set and hides the error and
        // score buttons.
        if(questionType==0){
            spotReadSentenceUtil = Utils.getSpotReadSentenceUtil(getApplicationContext(),mId,uId,questionType);
            if(spotReadSentenceUtil==null){
                getInterfereGson();
            }else{
                initFragment();
            }
            errorQuestionBg.setVisibility(View.VISIBLE);
            martScore.setVisibility(View.VISIBLE);
        }else{
            errorQuestionBg.setVisibility(View.GONE);
            spotReadSentenceUtil = Utils.getErrorSpotReadSentenceUtil(getApplicationContext(),mId,uId,questionType);
            martScore.setVisibility(View.GONE);
            initFragment();
        }
    }

    @Override
    protected void onDestroy() {
        // Only normal mode with a built util saves and scores. A screen closed during loading,
        // with no util, skips both.
        if(spotReadSentenceUtil!=null&&questionType==0){
            // The uid for saving comes from the application's user info, not from the uId extra.
            // An empty uid skips the save but not the score submission.
            String uid = MusicApplication.instance.getUserInfo().getUid();
            if(!TextUtils.isEmpty(uid)){
                Utils.setSpotReadSentenceUtil(getApplicationContext(), spotReadSentenceUtil,mId,uid,questionType);
            }
            // The grade dialog is built, shown and dismissed at once, only so that
            // submitScore(true) can send the current results.
            GradeDialog gradeDialog = initGradeDialog();
            gradeDialog.dismiss();
            gradeDialog.submitScore(true);
        }
        super.onDestroy();
    }

    /**
     * Downloads url to dir/filename, then runs encodeLrc on that path. The lyric lines are read
     * back from a path built like the one in onCreate, so when dir is the user dir's lrc/ folder
     * it is the same file.
     */
    public void downLrcFile(final String dir, final String filename, String url) {
        OkHttpUtils.get().url(url)
                .build().execute(new FileCallBack(dir, filename) {
            @Override
            public void onResponse(File response, int id) {
                LrcParser.encodeLrc(dir+filename);
                String tempPath = MusicUtil.getUserDir() + "lrc/"+musicName+LrcParser.getLrcTypeName(5)+mId+".lrc";
                // response.exists() tells getUserEditLrc whether the downloaded file is present,
                // and initData then continues as if the lines had come from the intent.
                tempLrcBean = LrcParser.getUserEditLrc(tempPath,response.exists());
                initData();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed download closes the screen. The loading dialog opened in onCreate is
                // not dismissed on this path.
                Toast.makeText(getApplicationContext(),"下载字幕文件失败,请检查网络是否连接",Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
