/*
 * Drives the app's main screen: it shows the current track's name, elapsed and total time and a
 * switchable lyric line, and routes taps to the study, editing, sharing, scanning and mall
 * screens. Playback state arrives as broadcasts from MusicPlayService. The registered receiver
 * turns these into lyric updates through the LrcPlayManager singleton, and LrcPlayManager reports
 * back through lrcChange. The shared lyric mode in type (-1 hidden, 0 to 5 for the mode buttons)
 * is set through setDefultImg and setNotChose and read by the receiver, the editors and the
 * question panel. Opening the question panel hides the lyrics and loads questions over HTTP into
 * one of two ViewPagers. Scanned codes lead to friend requests, mall pages or downloads, which run
 * on OkHttp's thread and report back through the mHandlers Handler.
 */
package com.jalriren.cet6;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.jalriren.cet6.activitys.EditActivity;
import com.jalriren.cet6.activitys.HorizontalScreenOverAllActivity;
import com.jalriren.cet6.activitys.HorizontalScreenSentenceActivity;
import com.jalriren.cet6.activitys.ImageEditorActivity;
import com.jalriren.cet6.activitys.LiveActivity;
import com.jalriren.cet6.activitys.NewOverAllActivity;
import com.jalriren.cet6.activitys.ReciteWordsActivity;
import com.jalriren.cet6.activitys.SentenceOverallActivity;
import com.jalriren.cet6.activitys.SentenceReciteActivity;
import com.jalriren.cet6.activitys.SpotReadActivity;
import com.jalriren.cet6.activitys.SpotReadSentenceActivity;
import com.jalriren.cet6.activitys.UserFedBackActivity;
import com.jalriren.cet6.activitys.WordChoiceActivity;
import com.jalriren.cet6.adapter.FillQuestionViewPagerAdapter;
import com.jalriren.cet6.adapter.QuestionViewPagerAdapter;
import com.jalriren.cet6.bean.ShareVo;
import com.jalriren.cet6.crypt.CryptAES;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.dao.MusicBeanDao;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.fragments.MusicFragment;
import com.jalriren.cet6.fragments.QuestionFragment;
import com.jalriren.cet6.gson.QuestionGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.lrc.LrcChangeListener;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.lrc.LrcPlayManager;
import com.jalriren.cet6.onlinemall.OnlineMallActivity;
import com.jalriren.cet6.record.NewRecordActivity;
import com.jalriren.cet6.scan.ScanActivity;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.share.ShareActivity;
import com.jalriren.cet6.utils.CenterDialogUtils;
import com.jalriren.cet6.utils.MediaFileUtil;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.ORCodeUtil;
import com.jalriren.cet6.utils.PrefSave;
import com.jalriren.cet6.utils.QuestionUtils;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.StartIntentConfig;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.ZipExtractorTask;
import com.jalriren.cet6.views.MainLrcErrorDialog;
import com.jalriren.cet6.views.MessageDialog;
import com.jalriren.cet6.views.WordModelDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 主页面
 */
public class MainActivity extends CheckPermissionsActivity implements View.OnClickListener, LrcChangeListener, MusicFragment.DownListener, MusicFragment.OnGetFileBeanIndexListen, CenterDialogUtils.OnCenterItemClickListener, QuestionFragment.OnRedoQuestionListener {
    /**
     * Broadcast action sent by sendChangeLrcBroadcast with the chosen lyric mode in the int extra
     * "type"; setDefultImg sends it on every mode change, and the insert button sends it after
     * rewriting the lyric file.
     */
    public static final String CHANGE_LRC = "com.jalriren.cet6.MainActivity.CHANGE_LRC";
    //返回
    private Button shouqi_img1;
    /**
     * Track id of the last question request. Together with musicIsChange and questionType it
     * decides in initQuestion whether to fetch again. It starts null, so the first comparison with
     * a real id always counts as different.
     */
    private String oldId;
    /**
     * Question type of the last request: "2" shows the listening fill-in pager, any other value
     * the main question pager. The empty start value differs from "1", so the first
     * openMainQuestion always fetches.
     */
    private String questionType = "";
    //扫码
    private Button saoma;
    private Button store;
    //分享
    private ImageView share;
    //录音
    private TextView record;
    //更多
    private ImageView more;
    //重复
    private Button repeat;
    private Button userFedBack;
    private Button lrcError;
    private ImageView ciMo, ciSheng, ciYing, ciYi, ciZi;
    private TextView recite;
    private TextView tempLrc, seeTempLrc, insertTempLrc;
    private EditText editTempLrc;
    private Button mainEdit;
    //歌词
    private TextSwitcher geci_swithcer;
    private TextView down_state;
    private TextView wifi_progress;
    private TextView down_music;
    private RelativeLayout leftMenu;
    private View musicFragment;
    private Button waveGoneVisible;
    /**
     * Whether the wave panel is shown; the waveGoneVisible tap reads it to choose the slide
     * direction and then flips it.
     */
    private boolean waveIsOpen = true;
    private LinearLayout mainWaveBg;
    private View shouqi_bt;
    /**
     * Field that initAnimator checks so a new menu animation is not started while one is still
     * running.
     */
    private ValueAnimator animator = null;
    //二维码
    private LinearLayout erweima_ll;
    private RelativeLayout geci_rl;
    private LinearLayout containerLayout; //布局容器
    private boolean isShowGeci = false;
    private LinearLayout more_shrink;
    private LinearLayout moreGeCi;
    /**
     * Whether more_shrink is slid out; the more button reads it to choose the slide direction and
     * flips it.
     */
    private boolean isOpen;
    /**
     * Screen width read once in onCreate; MianTouchListener keeps the left menu between one third
     * and two thirds of it.
     */
    private int screenWidth;
    private ViewGroup.LayoutParams leftParams;
    /**
     * Raw X of the last touch-down on a touch strip; each move is measured from this point, not
     * from the previous move.
     */
    private float xDown;
    private float xMove;
    /**
     * Menu width captured at touch-down, the base that each drag distance is added to.
     */
    private int width;
    /**
     * Destination that onActivityResult case 12 copies a picked file to.
     */
    public static String newPath;
    private ORCodeUtil orCodeUtil2;
    private RelativeLayout orCodeBg;
    private ImageView orCode1;
    private ImageView orCode2;
    //关于问卷
    private ViewPager questionViewPager;
    private QuestionViewPagerAdapter questionViewPagerAdapter;
    private List<QuestionUtils> mainQuestionUtils;
    //关于听力问卷
    private FillQuestionViewPagerAdapter fillQuestionViewPagerAdapter;
    private List<QuestionUtils> fillQuestionUtils;
    private ViewPager fillQuestionViewPager;
    public static final String ITEM_CLIC = "com.jalriren.cet6.onlineadapter.ITEM_CILC";
    /**
     * Current lyric display mode shared by the click handlers, the receiver and the editors: -1
     * means lyrics hidden, and 0 to 5 match ciMo, ciSheng, ciYing, ciYi, ciZi and tempLrc in that
     * order.
     */
    private volatile AtomicInteger type = new AtomicInteger(0);
    private TextView mainLrcId, sentenceGrammar, sentenceCustomCloze;

    /**
     * 当前是否有歌词
     */
    private boolean flagLrc = false;
    /**
     * Handles download results on the main thread. The OkHttp callback in downloadLrc posts what 0
     * on success (arg1 carrying the encode flag), 2 on failure and 3 when the address gives no
     * usable target. Case 0 reads the field file, so that field must be set before the message is
     * sent.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(MainActivity.this, "文件下载成功", Toast.LENGTH_SHORT).show();
                    //解压
                    Log.d("sss", file.getPath() + "");
                    Log.d("sss", file.getParent() + "");
                    // Zip archives are unpacked where their content belongs. "lrc" is tested
                    // before "mp3", so a path containing both goes to the lyric folder. A path
                    // with neither, such as download/pack/pack.zip, is extracted next to the
                    // archive.
                    if (file.getPath().endsWith(".zip")) {
                        String path = "";
                        if (file.getPath().contains("lrc")) {
                            path = MusicUtil.getUserDir() + "lrc" + "/";
                        } else if (file.getPath().contains("mp3")) {
                            path = MusicUtil.getUserDir();
                        } else {
                            path = file.getParent() + "/";
                        }
                        // The last argument passes downloadLrc's encode flag through arg1, so arg1
                        // 1 becomes true.
                        ZipExtractorTask task = new ZipExtractorTask(file.getPath(), path, MainActivity.this, true, msg.arg1 == 1);
                        task.execute();
                    } else if (file.getPath().endsWith(".mp3")) {
                        MusicBeanDao musicBeanDao = MusicApplication.instance.getDaoSession().getMusicBeanDao();
                        Md5FileNameGenerator s = new Md5FileNameGenerator();
                        MusicBean musicBean = new MusicBean();
                        // The id is the MD5-based name that Md5FileNameGenerator gives the local
                        // path. Downloading to the same path again therefore gives the same id,
                        // and insertOrReplace overwrites the earlier row instead of adding a
                        // second one.
                        musicBean.setId(s.generate(file.getPath()));
                        musicBean.setFileurl(file.getPath());
                        musicBeanDao.insertOrReplace(musicBean);
                        // Tells any receiver listening for the "refash" action to reload, now that
                        // the table has a new row.
                        sendBroadcast(new Intent().setAction("refash"));
                    }

                    break;
                case 1:
                    int progress = msg.arg1;
                    mProgressBar.setProgress(progress);
                    break;
                case 2:
                    Toast.makeText(MainActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(MainActivity.this, "地址不正确", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Target of the download in progress. It is written on OkHttp's thread in downloadLrc just
     * before the success message is posted, and read by mHandlers case 0.
     */
    private File file;
    /**
     * Last decoded scan result. It is kept so that the name dialog's confirm button
     * (OnCenterItemClick) can start the mp3 download after the user has named the file.
     */
    private String newResult;
    ProgressBar mProgressBar;
    /**
     * Set to this in onCreate; used wherever an Activity context is needed from inside listeners.
     */
    private MainActivity instance;
    public static final String WAVE_GONE_VISIBLE = "com.jalriren.cet6.MainActivity.WAVE_GONE_VISIBLE";
    public static final String Menu = "com.jalriren.cet6.MainActivity.Menu";
    /**
     * Matched in onRequestPermissionsResult to open the scanner once camera permission is granted.
     */
    private static final int REQCODE_TAKE_PHOTO = 1; //权限请求
    private boolean isMenuInside = false;
    /**
     * Request code for the share screen; onActivityResult has no case for it, so its result is not
     * acted on.
     */
    private static final int REQ_SHARE = 8;
    private MusicPlayService musicPlayService;
    /**
     * Track captured by the latest button tap. The cached dialogs' listeners read this field at
     * click time, not a copy, so a dialog built for one track acts on whichever track the latest
     * tap stored.
     */
    private MusicBean musicBean;
    /**
     * Track paused before the mall opens; onActivityResult case 15 resumes it when the mall
     * returns.
     */
    private MusicBean currentMusic;
    private PowerManager pm;
    /**
     * Screen-dim lock taken in onResume and released in onPause, so it is held only while the
     * activity is in the foreground; the two calls must stay paired.
     */
    private PowerManager.WakeLock mWakeLock;
    boolean isWantExit = false;
    /**
     * 按返回键退出的提示
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                isWantExit = false;
            } else if (msg.what != 5) {
                //判断是否处于音乐处理状态   初次启动不需要提示
                if (fileBeanIndex == 0) {
                    Toast.makeText(MainActivity.this, "再次点击返回键退出应用", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "正在处理音频，请勿退出", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    //音乐 时间
    private TextView musicNameTV, musicTimeTV;
    /**
     * Last position in milliseconds from a MUSIC_CURRENT broadcast, shown together with
     * durationTime through updatePlayProgressTimeText.
     */
    private int currentTime;
    private int durationTime;
    /**
     * 判断是否跳转到其他页面
     */
    private boolean isJump = false;
    private boolean userIsRepeater;
    /**
     * Lyric mode saved when START_REPEAT arrives, restored by STOP_REPEAT unless editing, a jump
     * or the question panel prevents it.
     */
    private int starRepeatType;

    /**
     * Builds the screen in a fixed order. The user directory is created and the play service
     * started before any view is touched. Then views are bound and listeners attached, the
     * broadcast receiver is registered, and the last playback position is shown. Last, the
     * question adapters are set and the start lyric mode is applied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // question pages are made again when opened: restored ones would lack what getInstance sets
        instance = this;

        // A SCREEN_DIM_WAKE_LOCK keeps the screen from sleeping while held; it is only created
        // here, and onResume takes it.
        pm = (PowerManager) getSystemService(this.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "My Tag");


        // Runs before anything builds paths from MusicUtil.getUserDir(): downloads, lyric lookups
        // and the name-dialog check.
        MusicUtil.createUserDir(this);
        initPlayServer();

        // Cached for MianTouchListener's width limits.
        screenWidth = Utils.getWidth(this);
        musicPlayService = new MusicPlayService();
        setContentView(R.layout.main_activity_layout);
        musicNameTV = (TextView) findViewById(R.id.playing_music_name);
        musicTimeTV = (TextView) findViewById(R.id.playing_music_time);
        shouqi_bt = findViewById(R.id.shouqi_bt);
        mainLrcId = (TextView) findViewById(R.id.main_lrc_id);

        shouqi_img1 = (Button) findViewById(R.id.shouqi_img);
        shouqi_img1.setOnClickListener(this);

        leftMenu = (RelativeLayout) findViewById(R.id.music_fragment_layout);
        musicFragment = findViewById(R.id.music_fragment);
        containerLayout = (LinearLayout) this.findViewById(R.id.music_container_layout);
        leftParams = leftMenu.getLayoutParams();

        waveGoneVisible = (Button) findViewById(R.id.main_wave_gone_visible);
        mainWaveBg = (LinearLayout) findViewById(R.id.main_wave_bg);

        erweima_ll = (LinearLayout) findViewById(R.id.erweima_ll);
        geci_rl = (RelativeLayout) findViewById(R.id.geci_rl);
        saoma = (Button) findViewById(R.id.saoma);
        store = (Button) findViewById(R.id.store);
        record = (TextView) findViewById(R.id.main_record);
        share = (ImageView) findViewById(R.id.share);
        more = (ImageView) findViewById(R.id.gengduo);
        more_shrink = (LinearLayout) findViewById(R.id.more_shrink);
        repeat = (Button) findViewById(R.id.repeat);
        down_state = (TextView) findViewById(R.id.intent_state);
        down_music = (TextView) findViewById(R.id.down_music);
        wifi_progress = (TextView) findViewById(R.id.wifi_progress);
        questionViewPager = (ViewPager) findViewById(R.id.main_question_viewpager);
        fillQuestionViewPager = (ViewPager) findViewById(R.id.main_fill_question_viewpager);
        questionViewPager.setSaveEnabled(false); // its pages are not restored (see super.onCreate), so neither is what it keeps of them
        fillQuestionViewPager.setSaveEnabled(false);
        sentenceGrammar = (TextView) findViewById(R.id.main_sentence_grammar);
        sentenceCustomCloze = (TextView) findViewById(R.id.main_sentence_custom_cloze);

        // ORCodeUtil produces the QR image asynchronously. The listener puts the finished bitmap
        // into orCode2 or shows the error text as a toast. initORCodeBg starts a new generation
        // each time the background is shown.
        orCodeUtil2 = new ORCodeUtil(getApplicationContext(), 50);
        orCodeUtil2.setDownLoaderListener(new ORCodeUtil.CreateORCodeListener() {
            @Override
            public void onComplete(Bitmap result) {
                orCode2.setImageBitmap(result);
            }

            @Override
            public void onError(String error) {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            }
        });
        orCodeBg = (RelativeLayout) findViewById(R.id.or_code_bg);
        orCode1 = (ImageView) findViewById(R.id.or_code_1);
        orCode2 = (ImageView) findViewById(R.id.or_code_2);
        live = (TextView) findViewById(R.id.live);
        repeat.setOnClickListener(this);
        sentenceGrammar.setOnClickListener(this);
        sentenceCustomCloze.setOnClickListener(this);

        ciMo = (ImageView) findViewById(R.id.ci_mo);
        ciSheng = (ImageView) findViewById(R.id.ci_sheng);
        ciYing = (ImageView) findViewById(R.id.ci_ying);
        ciYi = (ImageView) findViewById(R.id.ci_yi);
        ciZi = (ImageView) findViewById(R.id.ci_zi);
        tempLrc = (TextView) findViewById(R.id.temp_lrc);
        seeTempLrc = (TextView) findViewById(R.id.see_temp_lrc);
        insertTempLrc = (TextView) findViewById(R.id.insert_temp_lrc);
        editTempLrc = (EditText) findViewById(R.id.edit_temp_lrc);
        mainQuestion = (TextView) findViewById(R.id.main_question);
        recite = (TextView) findViewById(R.id.recite);
        // Suppresses the soft keyboard for editTempLrc; the text can still be selected, and its
        // cursor position is what the insert button reads.
        Utils.disableShowSoftInput(editTempLrc);
        mainTouch = (Button) findViewById(R.id.main_touch);
        mainTouch2 = (Button) findViewById(R.id.main_touch2);
        mainTouch1 = (Button) findViewById(R.id.main_touch1);
        moreGeCi = (LinearLayout) findViewById(R.id.more_geci);
        spotRead = (TextView) findViewById(R.id.spot_read);
        mainWord = (TextView) findViewById(R.id.main_word);
        mainSentence = (TextView) findViewById(R.id.main_sentence);
        lrcError = (Button) findViewById(R.id.lrc_error);
        userFedBack = (Button) findViewById(R.id.user_fed_back);
        mainEdit = (Button) findViewById(R.id.main_edit);
        // Each strip gets its own listener instance, but all of them write the shared xDown and
        // width fields of the activity.
        mainTouch.setOnTouchListener(new MianTouchListener());
        mainTouch1.setOnTouchListener(new MianTouchListener());
        mainTouch2.setOnTouchListener(new MianTouchListener());

        //如果为学生
        if (MusicApplication.isStudent) {
            tempLrc.setVisibility(View.GONE);
            seeTempLrc.setVisibility(View.GONE);
            insertTempLrc.setVisibility(View.GONE);
            userFedBack.setVisibility(View.GONE);
            mainEdit.setVisibility(View.GONE);
            record.setVisibility(View.GONE);
        } else {
            tempLrc.setVisibility(View.VISIBLE);
            seeTempLrc.setVisibility(View.VISIBLE);
            insertTempLrc.setVisibility(View.VISIBLE);
            userFedBack.setVisibility(View.VISIBLE);
            mainEdit.setVisibility(View.VISIBLE);
            record.setVisibility(View.VISIBLE);
        }

        geci_rl.setOnClickListener(this);
        saoma.setOnClickListener(this);
        store.setOnClickListener(this);


        share.setOnClickListener(this);
        more.setOnClickListener(this);
        record.setOnClickListener(this);
        ciMo.setOnClickListener(this);
        ciSheng.setOnClickListener(this);
        ciYing.setOnClickListener(this);
        ciYi.setOnClickListener(this);
        ciZi.setOnClickListener(this);
        lrcError.setOnClickListener(this);
        mainWord.setOnClickListener(this);
        mainEdit.setOnClickListener(this);
        recite.setOnClickListener(this);
        userFedBack.setOnClickListener(this);
        tempLrc.setOnClickListener(this);
        seeTempLrc.setOnClickListener(this);
        insertTempLrc.setOnClickListener(this);
        mainSentence.setOnClickListener(this);
        spotRead.setOnClickListener(this);
        waveGoneVisible.setOnClickListener(this);
        mainQuestion.setOnClickListener(this);
        live.setOnClickListener(this);


        //播放到歌词
        geci_swithcer = (TextSwitcher) findViewById(R.id.geci_swithcer);
        // A TextSwitcher swaps between two views and calls the factory for each, so both share
        // this style: up to four scrolling lines of 16sp gray text, centred in the switcher.
        geci_swithcer.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView t = new TextView(MainActivity.this);
                t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                t.setMaxLines(4);
                t.setSingleLine(false);
                t.setMovementMethod(ScrollingMovementMethod.getInstance());
                t.setTextColor(getResources().getColor(R.color.text_gray5));
                t.setGravity(Gravity.LEFT);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                t.setLayoutParams(lp);
                return t;
            }
        });
        geci_swithcer.setOnClickListener(this);

        // Registered here and unregistered in onDestroy, so playback broadcasts keep arriving
        // while the activity is paused or in the background.
        registerMyReceiver();
        setCurrentMusicName();

        // getCurrentMusic may return null (setCurrentMusicName checks for it). getDuration would
        // then throw, and the catch just leaves the time label unset.
        try {
            int currentTime = MusicUtil.getLastPlayProgress(this);
            int durationTime = MusicPlayService.getCurrentMusic(this).getDuration();
            updatePlayProgressTimeText(currentTime, durationTime);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Makes this activity the target of lrcChange callbacks from the shared LrcPlayManager.
        LrcPlayManager.getInstance().setLrcChangeListener(this);
        mHandler.sendEmptyMessageDelayed(5, 2000);
        // App-indexing client, connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // Name dialog shown before an mp3 from a scanned code is downloaded. Its confirm and
        // cancel ids are handled in OnCenterItemClick, and its single edit field is read and
        // written as index 0.
        centerDialogUtils = new CenterDialogUtils(instance, R.layout.main_downloader_dialog, new int[]{R.id.dialog_sure, R.id.dialog_cancel}, new int[]{R.id.dialog_ed}, 3);
        centerDialogUtils.setOnCenterItemClickListener(this);


        // Both adapters start with no data; initQuestion fills them through updateData once a
        // question request succeeds.
        questionViewPagerAdapter = new QuestionViewPagerAdapter(getSupportFragmentManager(), null, this);
        questionViewPager.setAdapter(questionViewPagerAdapter);
        //设置viewpager的adapter
        fillQuestionViewPagerAdapter = new FillQuestionViewPagerAdapter(getSupportFragmentManager(), null);
        fillQuestionViewPager.setAdapter(fillQuestionViewPagerAdapter);
        // Applies the start mode 0, so lyrics are shown and a CHANGE_LRC broadcast goes out on
        // launch.
        setDefultImg(type.get());
    }

    /**
     * Starts MusicPlayService with an MSG extra of -1. A started service keeps running apart from
     * this activity until onDestroy stops it.
     */
    private void initPlayServer() {
        Intent serverIntent = new Intent(getApplicationContext(), MusicPlayService.class);
        serverIntent.putExtra("MSG", -1);
        startService(serverIntent);
    }

    /**
     * Shows the current track's title without a trailing ".mp3", tested case-insensitively:
     * "Lesson1.MP3" becomes "Lesson1". With no current track the label keeps its old text.
     */
    private void setCurrentMusicName() {
        MusicBean musicBean = MusicPlayService.getCurrentMusic(MainActivity.this);
        if (musicBean != null) {
            String name = musicBean.getTitle();
            if (name != null && name.toLowerCase(Locale.ENGLISH).endsWith(".mp3")) {
                name = name.substring(0, name.length() - 4);
            }

            // When getFragmentId() is 1 the title is followed by getVipcourseid() in parentheses,
            // when it is 2 by getFreecourseid(), and otherwise it stands alone.
            if (MusicPlayService.getFragmentId() == 1) {
                musicNameTV.setText(name + "(" + MusicApplication.instance.getUserInfo().getVipcourseid() + ")");
            } else if (MusicPlayService.getFragmentId() == 2) {
                musicNameTV.setText(name + "(" + MusicApplication.instance.getUserInfo().getFreecourseid() + ")");
            } else {
                musicNameTV.setText(name);
            }
        }
    }

    /**
     * Formats position and length as m:ss/m:ss; 65000 and 245000 ms give 1:05/4:05.
     */
    protected void updatePlayProgressTimeText(int currentTime, int durationTime) {
        musicTimeTV.setText(getTimeStr(currentTime) + "/" + getTimeStr(durationTime));
    }

    /**
     * Integer division drops the milliseconds, and minutes are never folded into hours: 3725000 ms
     * gives 3725 s, then 62 minutes and 5 seconds, shown as "62:05".
     */
    private String getTimeStr(int time) {
        time /= 1000;//转换为秒
        int second = time % 60;
        int minute = time / 60;
        return minute + ":" + (second < 10 ? "0" + second : second);
    }

    /**
     * Takes the wake lock, then asks LrcPlayManager to check the lyric file for the current mode
     * each time the screen comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mWakeLock.acquire();
        LrcPlayManager.getInstance().checkSongFile(type.get());
    }

    /**
     * Releases the lock taken in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mWakeLock.release();
    }

    /**
     * 退出应用
     */
    private void exitSystem() {
        MusicBean musicBean = MusicPlayService.getCurrentMusic(MainActivity.this);
        if (musicBean != null) {
            MusicUtil.pausePlay(this, musicBean);
        }
        stopService(new Intent(MainActivity.this, MusicPlayService.class));
        SendBroadcastUtil.sendExitBroadcast(getApplicationContext());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                System.exit(0);
            }
        }, 800);
    }

    /**
     * Undoes onCreate: unregisters the receiver, pauses the current track and stops the service,
     * so leaving this screen ends playback.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMyReceiver();
        MusicBean musicBean = MusicPlayService.getCurrentMusic(MainActivity.this);
        if (musicBean != null) {
            MusicUtil.pausePlay(this, musicBean);
        }
        stopService(new Intent(MainActivity.this, MusicPlayService.class));
    }

    /**
     * Actions this screen reacts to: position ticks, track changes, track updates, the three
     * repeat events and ITEM_CLIC.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.action.MUSIC_CURRENT");
        filter.addAction("com.jalriren.cet6.action.MUSIC_DURATION");
        filter.addAction("com.jalriren.cet6.action.UPDATE_ACTION");
        filter.addAction("com.jalriren.cet6.action.STOP_REPEAT");
        filter.addAction("com.jalriren.cet6.action.START_REPEAT");
        filter.addAction("com.jalriren.cet6.action.REPEAT_CHANGE");
        filter.addAction(MainActivity.ITEM_CLIC);
        registerReceiver(myReceiver, filter);
    }

    private void unregisterMyReceiver() {
        unregisterReceiver(myReceiver);
    }

    /**
     * 接受广播信息
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // Only the title is refreshed; the lyric line stays as it is.
                if (intent.getAction().equals("com.jalriren.cet6.action.UPDATE_ACTION")) {//设置正在播放的音乐
                    setCurrentMusicName();
                } else if (intent.getAction().equals("com.jalriren.cet6.action.MUSIC_CURRENT")) {//设置播放到第几行歌词（根据当前播放时间）
                    setCurrentMusicName();
                    MusicBean musicBean = MusicPlayService.getCurrentMusic(context);
                    if (musicBean != null) {
                        currentTime = intent.getIntExtra("currentTime", 0);
                        durationTime = musicBean.getDuration();
                        // While repeating, the lyric line follows the repeat start instead of the
                        // playing position, with 300 ms added: a repeat starting at 12000 ms
                        // positions lyrics at 12300.
                        boolean isRepeat = (boolean) MusicPlayService.getRepeatParams(context)[0];
                        LrcPlayManager.getInstance().playLrc(musicBean, geci_swithcer, isRepeat ? (int) MusicPlayService.getRepeatParams(context)[1] + 300 : currentTime, type.get(), isRepeat, getApplicationContext(), moreGeCi, mainLrcId);
                        updatePlayProgressTimeText(currentTime, durationTime);
                    }
                } else if (intent.getAction().equals("com.jalriren.cet6.action.MUSIC_DURATION")) {//设置当前所播放的音乐
                    // A new track became current: the title is updated and lyrics are positioned
                    // from the broadcast's start time.
                    setCurrentMusicName();
                    MusicBean musicBean = MusicPlayService.getCurrentMusic(context);
                    int currentTime = intent.getIntExtra("currentTime", 0);
                    // Marks the track as changed so that the next initQuestion call may fetch
                    // again for the new id.
                    musicIsChange = true;


                    LrcPlayManager.getInstance().setGeCi(-1);
                    if (musicBean != null) {
                        LrcPlayManager.getInstance().playLrc(musicBean, geci_swithcer, currentTime, type.get(), (boolean) MusicPlayService.getRepeatParams(context)[0], getApplicationContext(), moreGeCi, mainLrcId);
                        // An open question panel follows the new track: both pagers go back to
                        // their first page, and the questions of the current questionType are
                        // requested again.
                        if (mainQuestionIsOpen) {
                            questionViewPager.setCurrentItem(0);
                            fillQuestionViewPager.setCurrentItem(0);
                            initQuestion(musicBean.getId(), questionType);
                        }
                    }
                } else if (intent.getAction().equals("com.jalriren.cet6.action.STOP_REPEAT")) {
                    // Restores the mode saved at START_REPEAT unless temporary lyrics are being
                    // edited, another screen was opened (isJump), or the question panel is
                    // showing. setDefultImg uses its argument, so it can run before the field is
                    // set.
                    if (!isEditTempLrc && !isJump && !mainQuestionIsOpen) {
                        setDefultImg(starRepeatType);
                        type.set(starRepeatType);
                    }
                    // isJump only has to last until the first STOP_REPEAT after a jump, so it is
                    // cleared here on every stop.
                    isJump = false;
                    userIsRepeater = false;
                    LrcPlayManager.getInstance().setIsStop(false);
                } else if (intent.getAction().equals("com.jalriren.cet6.action.START_REPEAT")) {
                    // Remembers the mode in use when repeat starts, for STOP_REPEAT to restore.
                    starRepeatType = type.get();
                    LrcPlayManager.getInstance().setLrcType(intent.getIntExtra("startProgress", 0), true);
                } else if (intent.getAction().equals("com.jalriren.cet6.action.REPEAT_CHANGE")) {
                    // A changed repeat range moves the lyric line only for a repeat the user set
                    // up.
                    if (MusicPlayService.getIsUserRepeat()) {
                        LrcPlayManager.getInstance().setLrcType(intent.getIntExtra("repeatStart", 0), true);
                    }
                } else if (intent.getAction().equals(MainActivity.ITEM_CLIC)) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private CenterDialogUtils centerDialogUtils;
    /**
     * Starts true so the first question request is made; MUSIC_DURATION sets it again and
     * initQuestion clears it when it fetches.
     */
    private boolean musicIsChange = true;

    /**
     * Dispatches every click on the screen by comparing the view with the bound fields. The study
     * buttons (words, sentences, grammar, cloze, spot reading, recitation) follow the same steps:
     * take the current track, do nothing if it is null, set isJump, leave repeat mode, pause, then
     * open a screen or a resume-or-restart prompt.
     */
    @Override
    public void onClick(View v) {
        if (v == shouqi_img1) {
            finish();
        } else if (v == saoma) {
            // The scanner needs the camera; without permission it is requested first, and
            // onRequestPermissionsResult opens the scanner once it is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQCODE_TAKE_PHOTO);
            } else {
                paiZhao();
            }
        } else if (v == store) {
            // Request code 15 makes onActivityResult resume the track paused here when the mall
            // closes.
            startActivityForResult(new Intent(this, OnlineMallActivity.class), 15);
            currentMusic = MusicPlayService.getCurrentMusic(this);
            if (currentMusic != null) {
                MusicUtil.pausePlay(this, currentMusic);
            }
        } else if (v == ciMo) {
            if (type.get() == 0 && !mainQuestionIsOpen) {
                type.set(-1);
                showGeci(false);
                setNotChose();
            } else {
                setDefultImg(0);
                type.set(0);
            }
        } else if (v == ciSheng) {
            if (type.get() == 1 && !mainQuestionIsOpen) {
                type.set(-1);
                showGeci(false);
                setNotChose();
            } else {
                setDefultImg(1);
                type.set(1);
            }
        } else if (v == ciYing) {
            if (type.get() == 2 && !mainQuestionIsOpen) {
                type.set(-1);
                showGeci(false);
                setNotChose();
            } else {
                setDefultImg(2);
                type.set(2);
            }
        } else if (v == ciYi) {
            if (type.get() == 3 && !mainQuestionIsOpen) {
                type.set(-1);
                showGeci(false);
                setNotChose();
            } else {
                setDefultImg(3);
                type.set(3);
            }
        } else if (v == ciZi) {
            if (type.get() == 4 && !mainQuestionIsOpen) {
                type.set(-1);
                showGeci(false);
                setNotChose();
            } else {
                setDefultImg(4);
                type.set(4);
            }
        } else if (v == tempLrc) {
            if (type.get() == 5 && !mainQuestionIsOpen) {
                type.set(-1);
                showGeci(false);
                setNotChose();
            } else {
                setDefultImg(5);
                type.set(5);
            }
        } else if (v == share) {

            // Pauses the track and opens the share screen with a title built from the course name,
            // the track title and a fixed suffix; the share link carries the track id as its cid
            // parameter.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean != null) {
                MusicUtil.pausePlay(getApplicationContext(), musicBean);
                String vipcoursename;
                // The VIP course name is used only when getFragmentId() is 1; every other value
                // takes the free course name.
                if (MusicPlayService.getFragmentId() == 1) {
                    vipcoursename = MusicApplication.instance.getUserInfo().getVipcoursename();
                } else {
                    vipcoursename = MusicApplication.instance.getUserInfo().getFreecoursename();
                }
                Intent intent = new Intent(this, ShareActivity.class);
                ShareVo shareVo = new ShareVo();
                shareVo.setShareTitle(vipcoursename + "-" + musicBean.getTitle() + "成绩排行榜");
                shareVo.setShareText("外语听不懂，用听力宝，声音看得见。赶快来下载吧！");
                shareVo.setShareImgUrl("http://www.study-host.example/st/img/share.jpg");
                shareVo.setShareUrl("http://www.study-host.example/question/rank?cid=" + musicBean.getId());
                shareVo.setShareType(ShareVo.URL);

                intent.putExtra("bean", shareVo);
                startActivityForResult(intent, REQ_SHARE);
            }
        } else if (v == geci_rl || v == geci_swithcer) {
        } else if (v == more) {
            // more_shrink slides horizontally by its own width.
            if (isOpen) {
                isOpen = false;
                // Slides left by its own width; visibility becomes GONE only when the animation
                // ends, so the panel is seen moving out.
                ObjectAnimator animator = ObjectAnimator.ofFloat(more_shrink, "translationX", 0.0f, -more_shrink.getWidth());
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        more_shrink.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            } else {
                // Made visible before it slides in from minus its width to 0.
                more_shrink.setVisibility(View.VISIBLE);
                isOpen = true;
                ObjectAnimator animator = ObjectAnimator.ofFloat(more_shrink, "translationX", -more_shrink.getWidth(), 0.0f);
                animator.start();
            }
        } else if (v == repeat) {
            // Forwards to the fragment captured in onAttachFragment.
            onUpdataRepeatView.onUpdata();
        } else if (v == record) {
            //歌词录音
            Intent intent = new Intent(getApplicationContext(), NewRecordActivity.class);
            startActivity(intent);
        } else if (v == lrcError) {
            // Reports a lyric error: pauses, screenshots the window and opens ImageEditorActivity
            // with the track id, line time and lyric type.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean != null) {
                MusicUtil.pausePlay(getApplicationContext(), musicBean);
                // Sends the start time of the current lyric line, formatted by Utils.playTime, and
                // the lyric type of mode 5, whatever mode is on screen.
                times = Utils.playTime(LrcPlayManager.getInstance().getLrcStartTime(), 0);
                lrcType2 = LrcParser.getLrcType(5);

                Intent intent = new Intent(this, ImageEditorActivity.class);
                intent.putExtra("mId", musicBean.getId());
                intent.putExtra("lrcType", lrcType2);
                intent.putExtra("time", times);
                intent.putExtra("screenType", 0);
                // The screenshot is stored through MediaStore so that it can be passed on as a
                // content Uri in the intent's data.
                Bitmap window = Utils.getWindowBitmap(instance);
                String imagePath = MediaStore.Images.Media.insertImage(getContentResolver(), window, null, null);
                // insertImage returns null when the image can't be stored; the editor is then not
                // opened, though the track stays paused.
                if (imagePath == null) {
                    return;
                }
                Uri imageUri = Uri.parse(imagePath);
                intent.setData(imageUri);
                startActivity(intent);
            }
        } else if (v == mainWord) {
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean != null) {
                // Set before leaving so that a STOP_REPEAT arriving meanwhile does not bring back
                // the mode saved at repeat start; the receiver clears it again.
                isJump = true;
                MusicUtil.exitRepeat(getApplicationContext());
                MusicUtil.pausePlay(getApplicationContext(), musicBean);
                // Kept in the field path because the cached dialogs' listeners read it at click
                // time. This path has no mode part, just title then id: title "Unit1" and id "42"
                // give lrc/Unit142.lrc.
                path = MusicUtil.getUserDir() + "lrc/" + musicBean.getTitle() + musicBean.getId() + ".lrc";

                File file = new File(path);
                if (file.exists()) {
                    // Students skip the layout choice and always get word recitation or word
                    // choice in screen type 1.
                    if (MusicApplication.isStudent) {
                        // Saved progress for this track means a resume-or-restart prompt; without
                        // it, word choice opens directly.
                        if (Utils.getReciteWordActivityUtil(getApplicationContext(), musicBean.getId()) != null) {
                            if (wordMessageDialog2 == null) {
                                wordMessageDialog2 = new MessageDialog(this, "是否继续学习");
                                wordMessageDialog2.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                    @Override
                                    public void onSureClick() {
                                        jumpReciteWordActivity(musicBean, path);
                                        wordMessageDialog2.dismiss();
                                    }

                                    @Override
                                    public void onCancelClick(int type) {
                                        // Starting over clears the saved progress and deletes
                                        // score rows of kind "01" with key 0 for this track before
                                        // word choice opens.
                                        Utils.setReciteWordActivityUtil(getApplicationContext(), null, musicBean.getId());
                                        ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType("01", musicBean.getId(), 0);
                                        wordMessageDialog2.dismiss();
                                        jumpWordChoiceActivity(musicBean, path, 1);
                                    }
                                });
                            }
                            wordMessageDialog2.show();
                        } else {
                            jumpWordChoiceActivity(musicBean, path, 1);
                        }
                    } else {
                        // Built once with three options whose index is passed to onTypeClick: 0
                        // "横屏", 1 "竖屏", 2 "综合练习". The listener reads the fields musicBean and
                        // path, so later taps reuse it for other tracks.
                        if (wordModelDialog == null) {
                            List<String> types = new ArrayList<>();
                            types.add("横屏");
                            types.add("竖屏");
                            types.add("综合练习");
                            wordModelDialog = new WordModelDialog(this, types);
                            wordModelDialog.setOnTypeClickListener(new WordModelDialog.OnTypeClickListener() {
                                @Override
                                public void onTypeClick(int type) {
                                    // Option 1 follows the same resume-or-restart steps as the
                                    // student path. It shares wordMessageDialog2, so whichever
                                    // path builds that dialog first defines its listener.
                                    if (type == 1) {
                                        if (Utils.getReciteWordActivityUtil(getApplicationContext(), musicBean.getId()) != null) {
                                            if (wordMessageDialog2 == null) {
                                                wordMessageDialog2 = new MessageDialog(MainActivity.this, "是否继续学习");
                                                wordMessageDialog2.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                                    @Override
                                                    public void onSureClick() {
                                                        jumpReciteWordActivity(musicBean, path);
                                                        wordMessageDialog2.dismiss();
                                                    }

                                                    @Override
                                                    public void onCancelClick(int type) {
                                                        Utils.setReciteWordActivityUtil(getApplicationContext(), null, musicBean.getId());
                                                        ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType("01", musicBean.getId(), 0);
                                                        wordMessageDialog2.dismiss();
                                                        jumpWordChoiceActivity(musicBean, path, 1);
                                                    }
                                                });
                                            }
                                            wordMessageDialog2.show();
                                        } else {
                                            jumpWordChoiceActivity(musicBean, path, 1);
                                        }
                                    } else if (type == 2) {
                                        if (Utils.getNewOverAllUtil(getApplicationContext(), musicBean.getId(), 0) != null) {
                                            if (wordMessageDialog == null) {
                                                wordMessageDialog = new MessageDialog(MainActivity.this, "是否继续学习");
                                                wordMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                                    @Override
                                                    public void onSureClick() {
                                                        jumpNewOverAllActivity(musicBean, path);
                                                        wordMessageDialog.dismiss();

                                                    }

                                                    @Override
                                                    public void onCancelClick(int type) {
                                                        Utils.setNewOverAllUtil(getApplicationContext(), null, musicBean.getId(), 0);
                                                        jumpNewOverAllActivity(musicBean, path);
                                                        wordMessageDialog.dismiss();

                                                    }
                                                });
                                            }
                                            wordMessageDialog.show();
                                        } else {
                                            jumpNewOverAllActivity(musicBean, path);
                                        }
                                    } else if (type == 0) {
                                        if (Utils.getNewOverAllUtil(getApplicationContext(), musicBean.getId(), 1) != null) {
                                            if (wordMessageDialog3 == null) {
                                                wordMessageDialog3 = new MessageDialog(MainActivity.this, "是否继续学习");
                                                wordMessageDialog3.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                                    @Override
                                                    public void onSureClick() {
                                                        jumpHorizontalScreenOverAllActivity(musicBean, path);
                                                        wordMessageDialog3.dismiss();
                                                    }

                                                    @Override
                                                    public void onCancelClick(int type) {
                                                        Utils.setNewOverAllUtil(getApplicationContext(), null, musicBean.getId(), 1);
                                                        ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType("01", musicBean.getId(), 1);
                                                        jumpWordChoiceActivity(musicBean, path, 0);
                                                        wordMessageDialog3.dismiss();
                                                    }
                                                });
                                            }
                                            wordMessageDialog3.show();

                                        } else {
                                            jumpWordChoiceActivity(musicBean, path, 0);
                                        }

                                    }
                                    // The option dialog closes after any option; a prompt opened
                                    // by the option stays on screen.
                                    wordModelDialog.dismiss();
                                }
                            });
                        }
                        wordModelDialog.show();
                    }
                } else {
                    // The lyric file for the track is missing, so no study screen opens.
                    Toast.makeText(getApplicationContext(), "字幕未下载,请点击相应字幕下载", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "未获取音频对象", Toast.LENGTH_SHORT).show();
            }
        } else if (v == mainEdit) {
            // Opens the lyric editor for the current mode, passing the file path, track id, mode,
            // current line index and the track's URLs.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean != null) {
                MusicUtil.pausePlay(getApplicationContext(), musicBean);
                // Lyric files are named title, then LrcParser.getLrcTypeName(type), then id,
                // inside the user's lrc folder; the feedback, view and insert buttons build the
                // same path.
                String path = MusicUtil.getUserDir() + "lrc/" + musicBean.getTitle() + LrcParser.getLrcTypeName(type.get()) + (musicBean.getId()) + ".lrc";

                Intent intent = new Intent(this, EditActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("id", musicBean.getId());
                intent.putExtra("type", type.get());
                intent.putExtra("index", LrcPlayManager.getLrcIndex());
                intent.putExtra("makeUrl",musicBean.getSongurl());
                intent.putExtra("commentUrl",musicBean.getMake_songurl());
                intent.putExtra("enUrl", musicBean.getEnsongurl());
                intent.putExtra("cnUrl", musicBean.getTran_songurl());
                intent.putExtra("tempUrl", musicBean.getTemp_url());
                // A downloaded copy, when there is one, is passed instead of the track's own file
                // URL.
                if (musicBean.downloadEntity != null) {
                    intent.putExtra("musicPath", musicBean.downloadEntity.getFileurl());
                } else {
                    intent.putExtra("musicPath", musicBean.getFileurl());
                }
                intent.putExtra("title", musicBean.getTitle());
                startActivity(intent);
            }
        } else if (v == userFedBack) {
            // Feedback gets the same track data as the editor plus the lyric type of the current
            // mode.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean != null) {
                MusicUtil.pausePlay(getApplicationContext(), musicBean);
                Intent intent = new Intent(this, UserFedBackActivity.class);
                intent.putExtra("id", musicBean.getId());
                intent.putExtra("lrcType", LrcParser.getLrcType(type.get()));
                intent.putExtra("path", MusicUtil.getUserDir() + "lrc/" + musicBean.getTitle() + LrcParser.getLrcTypeName(type.get()) + musicBean.getId() + ".lrc");

                intent.putExtra("type", type.get());
                intent.putExtra("index", LrcPlayManager.getLrcIndex());
                if (musicBean.downloadEntity != null) {
                    intent.putExtra("musicPath", musicBean.downloadEntity.getFileurl());
                } else {
                    intent.putExtra("musicPath", musicBean.getFileurl());
                }
                intent.putExtra("title", musicBean.getTitle());
                startActivity(intent);
            }
        } else if (v == seeTempLrc) {
            // Two-state button. The first tap enters temporary-lyric editing and relabels it "保存";
            // later taps post the edited text. Editing ends only when setNotChose runs.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean != null) {
                String path = MusicUtil.getUserDir() + "lrc/" + musicBean.getTitle() + LrcParser.getLrcTypeName(type.get()) + (musicBean.getId()) + ".lrc";
                // Saves the whole edit field to the server as the track's "temp_url" content; a
                // network error is not reported.
                if (isEditTempLrc) {
                    OkHttpUtils.post()
                            .url("http://www.study-host.example/api_product/savesong")
                            .addParams("id", musicBean.getId())
                            .addParams("type", "temp_url")
                            .addParams("content", editTempLrc.getText().toString())
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {

                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                                    }.getType());
                                    // A ret of "0" means saved; the lyric file for the current
                                    // mode is then checked again.
                                    if (requestResult.ret.equals("0")) {
                                        Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                                        LrcPlayManager.getInstance().checkSongFile(type.get());
                                    } else {
                                        Toast.makeText(getApplicationContext(), "保存失败" + requestResult.msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                } else {
                    // Entering edit mode pauses the track, loads the editable text and places the
                    // cursor at the current lyric line.
                    seeTempLrc.setText("保存");
                    isEditTempLrc = true;
                    LrcPlayManager.getInstance().setTempLrcType(isEditTempLrc);
                    editTempLrc.setVisibility(View.VISIBLE);
                    MusicUtil.pausePlay(getApplicationContext(), musicBean);
                    // Whether a ".tmp" file exists next to the lyric file is passed to both
                    // readers, so the parser can choose which file to read.
                    List<String> editLrcList = LrcParser.getUserEditLrc(path, new File(path + ".tmp").exists());
                    String s = LrcParser.getEditTempLrc(path, new File(path + ".tmp").exists());
                    editTempLrc.setText(s);
                    String lrcS = "";
                    if (editLrcList != null && editLrcList.size() != 0) {
                        // Line index -1 counts as the first line. An index past the end leaves
                        // lrcS empty, and indexOf("") is 0, so the cursor lands at the start: with
                        // 3 lines and index 5 the cursor goes to position 0.
                        int index = (LrcPlayManager.getLrcIndex() == -1 ? 0 : LrcPlayManager.getLrcIndex());
                        if (index <= editLrcList.size() - 1) {
                            lrcS = editLrcList.get(index);
                        } else {
                            lrcS = "";
                        }
                    }
                    CharSequence text = editTempLrc.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        // Puts the cursor at the first place the current line's text appears in
                        // the loaded text.
                        Selection.setSelection(spanText, s.indexOf(lrcS));
                    }
                }
            }
        } else if (v == insertTempLrc) {
            // Works only while editing temporary lyrics and while a repeat range is active, since
            // the inserted stamp is the repeat start time.
            if (isEditTempLrc && MusicPlayService.getIsRepeat()) {
                musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
                if (musicBean != null) {
                    int index = editTempLrc.getSelectionStart();
                    String time = "";
                    // At position 0 the stamp is inserted bare; elsewhere it begins with CRLF, so
                    // it opens a new line.
                    if (index == 0) {
                        time = "[" + Utils.caculateTimeFormat(MusicPlayService.getRepeatStartTime()) + "]";
                    } else {
                        time = "\r\n[" + Utils.caculateTimeFormat(MusicPlayService.getRepeatStartTime()) + "]";
                    }
                    Editable editable = editTempLrc.getText();
                    editable.insert(index, time);
                    //保存文本
                    String path = MusicUtil.getUserDir() + "lrc/" + musicBean.getTitle() + LrcParser.getLrcTypeName(type.get()) + (musicBean.getId()) + ".lrc";
                    File file = new File(path);
                    // The lyric file is created if missing, so the write below has a target.
                    if (!file.exists()) try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Overwrites the whole file (append false) with the edit field's text in
                        // UTF-8, not just the inserted stamp.
                        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8"));
                        out.write(editTempLrc.getText().toString());
                        out.close();
                        Toast.makeText(getApplicationContext(), "插入成功", Toast.LENGTH_SHORT).show();
                        // The plain text is written first and then passed to LrcParser.encodeLrc.
                        // Only after that is the temporary lyric bean reloaded and CHANGE_LRC sent
                        // for the current mode.
                        LrcParser.encodeLrc(path);
                        LrcPlayManager.getInstance().setTempLrcBean();
                        sendChangeLrcBroadcast(type.get());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } else if (v == mainSentence) {
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean != null) {
                isJump = true;
                MusicUtil.exitRepeat(getApplicationContext());
                MusicUtil.pausePlay(getApplicationContext(), musicBean);
                // Students always get the portrait sentence screen (mode 1) with a
                // resume-or-restart prompt when progress exists.
                if (MusicApplication.isStudent) {
                    if (Utils.getSentenceOverallUtil(getApplicationContext(), musicBean.getId(), 1) != null) {
                        if (messageDialog1 == null) {
                            messageDialog1 = new MessageDialog(this, "是否继续学习");
                            messageDialog1.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                @Override
                                public void onSureClick() {
                                    jumpSentenceOverallActivity(musicBean, 1);
                                    messageDialog1.dismiss();
                                }

                                @Override
                                public void onCancelClick(int type) {
                                    // Restarting clears progress saved under mode 1 and deletes
                                    // "02" scores with key 0 for every question id listed in
                                    // SentenceOverallActivity.qIds.
                                    Utils.setSentenceOverallUtil(getApplicationContext(), null, musicBean.getId(), 1);
                                    for (String qId : SentenceOverallActivity.qIds) {
                                        ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType("02", musicBean.getId(), 0, qId);
                                    }
                                    jumpSentenceOverallActivity(musicBean, 1);
                                    messageDialog1.dismiss();
                                }
                            });
                        }
                        messageDialog1.show();
                    } else {
                        jumpSentenceOverallActivity(musicBean, 1);
                    }
                } else {
                    // Other users first pick a layout: option 0 is "横屏" and opens the landscape
                    // screen, option 1 is "竖屏" and opens the portrait one.
                    if (mainSentenceModeDialog1 == null) {
                        List<String> types = new ArrayList<String>();
                        types.add("横屏");
                        types.add("竖屏");
                        mainSentenceModeDialog1 = new WordModelDialog(instance, types);
                        mainSentenceModeDialog1.setOnTypeClickListener(new WordModelDialog.OnTypeClickListener() {
                            @Override
                            public void onTypeClick(int type) {
                                // Landscape progress is saved under mode 0, and its restart
                                // deletes "02" scores with key 1 for
                                // HorizontalScreenSentenceActivity.qIds; portrait uses the
                                // opposite keys.
                                if (type == 0) {
                                    if (Utils.getSentenceOverallUtil(getApplicationContext(), musicBean.getId(), 0) != null) {
                                        if (messageDialog2 == null) {
                                            messageDialog2 = new MessageDialog(MainActivity.this, "是否继续学习");
                                            messageDialog2.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                                @Override
                                                public void onSureClick() {
                                                    jumpSentenceOverallActivity(musicBean, 0);
                                                    messageDialog2.dismiss();
                                                }

                                                @Override
                                                public void onCancelClick(int a) {
                                                    Utils.setSentenceOverallUtil(getApplicationContext(), null, musicBean.getId(), 0);
                                                    for (String qId : HorizontalScreenSentenceActivity.qIds) {
                                                        ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType("02", musicBean.getId(), 1, qId);
                                                    }
                                                    jumpSentenceOverallActivity(musicBean, 0);
                                                    messageDialog2.dismiss();
                                                }
                                            });
                                        }
                                        messageDialog2.show();
                                    } else {
                                        // Here type is 0, so this opens the landscape screen.
                                        jumpSentenceOverallActivity(musicBean, type);
                                    }
                                } else {
                                    if (Utils.getSentenceOverallUtil(getApplicationContext(), musicBean.getId(), 1) != null) {
                                        if (messageDialog1 == null) {
                                            messageDialog1 = new MessageDialog(MainActivity.this, "是否继续学习");
                                            messageDialog1.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                                @Override
                                                public void onSureClick() {
                                                    jumpSentenceOverallActivity(musicBean, 1);
                                                    messageDialog1.dismiss();
                                                }

                                                @Override
                                                public void onCancelClick(int a) {
                                                    Utils.setSentenceOverallUtil(getApplicationContext(), null, musicBean.getId(), 1);
                                                    for (String qId : SentenceOverallActivity.qIds) {
                                                        ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType("02", musicBean.getId(), 0, qId);
                                                    }
                                                    jumpSentenceOverallActivity(musicBean, 1);
                                                    messageDialog1.dismiss();
                                                }
                                            });
                                        }
                                        messageDialog1.show();
                                    } else {
                                        // Here type is 1, so this opens the portrait screen.
                                        jumpSentenceOverallActivity(musicBean, type);
                                    }
                                }
                            }
                        });
                    }
                    mainSentenceModeDialog1.show();
                }
            }
        } else if (v == sentenceGrammar) {
            // Grammar spot reading keeps its progress per track and per user id, so two accounts
            // on one device keep separate progress.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean != null) {
                isJump = true;
                MusicUtil.exitRepeat(getApplicationContext());
                MusicUtil.pausePlay(getApplicationContext(), musicBean);
                if (Utils.getSpotReadSentenceUtil(getApplicationContext(), musicBean.getId(), MusicApplication.instance.getUserInfo().getUid(), 0) != null) {
                    if (wordMessageDialog4 == null) {
                        wordMessageDialog4 = new MessageDialog(this, "是否继续学习");
                        wordMessageDialog4.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                            @Override
                            public void onSureClick() {
                                jumpSpotReadSentenceActivity(musicBean);
                                wordMessageDialog4.dismiss();
                            }

                            @Override
                            public void onCancelClick(int type) {
                                // Restarting clears that progress and deletes "02" scores with key
                                // 0 for each question id in SpotReadSentenceActivity.qIds.
                                Utils.setSpotReadSentenceUtil(getApplicationContext(), null, musicBean.getId(), MusicApplication.instance.getUserInfo().getUid(), 0);
                                for (String qId : SpotReadSentenceActivity.qIds) {
                                    ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType("02", musicBean.getId(), 0, qId);
                                }
                                jumpSpotReadSentenceActivity(musicBean);
                                wordMessageDialog4.dismiss();
                            }
                        });
                    }
                    wordMessageDialog4.show();
                } else {
                    jumpSpotReadSentenceActivity(musicBean);
                }

            }
        } else if (v == sentenceCustomCloze) {
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean != null) {
                isJump = true;
                MusicUtil.exitRepeat(getApplicationContext());
                MusicUtil.pausePlay(getApplicationContext(), musicBean);
                // The cloze screen is started through StartIntentConfig with the application
                // context.
                StartIntentConfig.jumpCustomClozeActivity(getApplicationContext(), musicBean);
            }
        } else if (v == spotRead) {
            // Opens spot reading with the track's id, title, file path and lyric URLs.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean != null) {
                isJump = true;
                MusicUtil.exitRepeat(getApplicationContext());
                MusicUtil.pausePlay(getApplicationContext(), musicBean);
                Intent intent = new Intent(this, SpotReadActivity.class);
                intent.putExtra("mId", musicBean.getId());
                intent.putExtra("musicTitle", musicBean.getTitle());
                if (musicBean.downloadEntity != null) {
                    intent.putExtra("musicPath", musicBean.downloadEntity.getFileurl());
                } else {
                    intent.putExtra("musicPath", musicBean.getFileurl());
                }
                intent.putExtra("newWordUrl", musicBean.getSongurl());
                intent.putExtra("enUrl", musicBean.getEnsongurl());
                intent.putExtra("cnUrl", musicBean.getTran_songurl());
                intent.putExtra("notesUrl", musicBean.getMake_songurl());
                intent.putExtra("tempUrl", musicBean.getTemp_url());
                startActivity(intent);
            }
        } else if (v == waveGoneVisible) {
            // Same pattern as the more button, but vertical, by the wave panel's height, with the
            // button icon swapped to match the new state.
            if (waveIsOpen) {
                waveIsOpen = false;
                waveGoneVisible.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.wave_open));
                ObjectAnimator animator = ObjectAnimator.ofFloat(mainWaveBg, "translationY", 0.0f, mainWaveBg.getHeight());
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mainWaveBg.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();

            } else {
                waveGoneVisible.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.wave_stop));
                mainWaveBg.setVisibility(View.VISIBLE);
                waveIsOpen = true;
                ObjectAnimator animator = ObjectAnimator.ofFloat(mainWaveBg, "translationY", mainWaveBg.getHeight(), 0.0f);
                animator.start();
            }
        } else if (v == mainQuestion) {
            // The question button toggles. Closing goes through showGeci(false), which clears
            // mainQuestionIsOpen, and then reapplies the current lyric mode.
            if (mainQuestionIsOpen) {
                showGeci(false);
                setNotChose();
                setDefultImg(type.get());
            } else {
                openMainQuestion();
            }
        } else if (v == recite) {
            // Opens sentence recitation with the track's id, title, file path and lyric URLs.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean != null) {
                isJump = true;
                MusicUtil.exitRepeat(getApplicationContext());
                MusicUtil.pausePlay(getApplicationContext(), musicBean);
                Intent intent = new Intent(this, SentenceReciteActivity.class);
                intent.putExtra("mId", musicBean.getId());
                intent.putExtra("musicTitle", musicBean.getTitle());
                if (musicBean.downloadEntity != null) {
                    intent.putExtra("musicPath", musicBean.downloadEntity.getFileurl());
                } else {
                    intent.putExtra("musicPath", musicBean.getFileurl());
                }
                intent.putExtra("newWordUrl", musicBean.getSongurl());
                intent.putExtra("enUrl", musicBean.getEnsongurl());
                intent.putExtra("cnUrl", musicBean.getTran_songurl());
                intent.putExtra("notesUrl", musicBean.getMake_songurl());
                startActivity(intent);
            }
        } else if (v == live) {
            // The live screen opens even when there is no current track; only the pause needs one.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean != null) {
                MusicUtil.pausePlay(getApplicationContext(), musicBean);
            }

            Intent intent = new Intent(this, LiveActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 打开做题窗口
     */
    private void openMainQuestion() {
        // Lyrics are hidden and all mode buttons cleared before the panel opens.
        showGeci(false);
        setNotChose();
        // Set after showGeci, because showGeci clears this flag whenever it finds it true.
        instance.mainQuestionIsOpen = true;
        musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
        if (musicBean != null) {
            // Always asks for type "1", so this button shows the main question pager, never the
            // fill-in one.
            initQuestion(musicBean.getId(), Integer.toString(1));
        }

    }

    /**
     * Mode 0 opens the landscape sentence screen, any other value the portrait one; both get the
     * same extras.
     */
    private void jumpSentenceOverallActivity(MusicBean musicBean, int type) {
        Intent intent;
        if (type == 0) {
            intent = new Intent(this, HorizontalScreenSentenceActivity.class);
        } else {
            intent = new Intent(this, SentenceOverallActivity.class);
        }
        intent.putExtra("mId", musicBean.getId());
        intent.putExtra("musicTitle", musicBean.getTitle());
        if (musicBean.downloadEntity != null) {
            intent.putExtra("musicPath", musicBean.downloadEntity.getFileurl());
        } else {
            intent.putExtra("musicPath", musicBean.getFileurl());
        }
        intent.putExtra("newWordUrl", musicBean.getSongurl());
        intent.putExtra("enUrl", musicBean.getEnsongurl());
        intent.putExtra("cnUrl", musicBean.getTran_songurl());
        intent.putExtra("notesUrl", musicBean.getMake_songurl());
        intent.putExtra("tempUrl", musicBean.getTemp_url());
        startActivity(intent);
    }

    /**
     * Word recitation gets the lyric path and the album as the parent title, with type always 0.
     */
    private void jumpReciteWordActivity(MusicBean musicBean, String path) {
        Intent intent = new Intent(getApplicationContext(), ReciteWordsActivity.class);
        intent.putExtra("mId", musicBean.getId());
        intent.putExtra("path", path);
        intent.putExtra("type", 0);
        intent.putExtra("title", musicBean.getTitle());
        intent.putExtra("parentTitle", musicBean.getAlbum());
        startActivity(intent);
    }

    /**
     * screenType goes to WordChoiceActivity unchanged: 1 from the portrait paths, 0 from the
     * overall-exercise restart.
     */
    private void jumpWordChoiceActivity(MusicBean musicBean, String path, int screenType) {
        Intent intent = new Intent(getApplicationContext(), WordChoiceActivity.class);
        intent.putExtra("courseid", musicBean.getId());
        intent.putExtra("path", path);
        intent.putExtra("type", 0);
        intent.putExtra("screenType", screenType);
        intent.putExtra("title", musicBean.getTitle());
        intent.putExtra("parentTitle", musicBean.getAlbum());
        startActivity(intent);
    }

    /**
     * The overall exercise needs only the lyric path and track id.
     */
    private void jumpNewOverAllActivity(MusicBean musicBean, String path) {
        Intent intent = new Intent(getApplicationContext(), NewOverAllActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("mId", musicBean.getId());
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    /**
     * Landscape overall exercise, opened only when resuming saved progress.
     */
    private void jumpHorizontalScreenOverAllActivity(MusicBean musicBean, String path) {
        Intent intent = new Intent(getApplicationContext(), HorizontalScreenOverAllActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("mId", musicBean.getId());
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    /**
     * Passes the user id as well, matching the per-user progress check made before the jump.
     */
    private void jumpSpotReadSentenceActivity(MusicBean musicBean) {
        Intent intent = new Intent(this, SpotReadSentenceActivity.class);
        intent.putExtra("mId", musicBean.getId());
        intent.putExtra("uId", MusicApplication.instance.getUserInfo().getUid());
        intent.putExtra("musicName", musicBean.getTitle());
        intent.putExtra("tempUrl", musicBean.getTemp_url());
        startActivity(intent);
    }

    /**
     * 发送是否展开菜单的广播
     */
    private void sendMenuInsideBroadcast(int i) {
        Intent intent = new Intent();
        intent.setAction(Menu);
        intent.putExtra("type", i);
        sendBroadcast(intent);
    }

    private void initAnimator(int i) {
        if (animator == null || animator.isRunning() == false) {
            isMenuInside = !isMenuInside;
            if (isMenuInside) {
                shouqi_img1.setBackgroundResource(R.drawable.dakai);
                sendMenuInsideBroadcast(0);
            } else {
                shouqi_img1.setBackgroundResource(R.drawable.shouqi);
                sendMenuInsideBroadcast(1);
            }
            if (i == 0) {
                animator = ValueAnimator.ofFloat(leftMenu.getWidth());
            } else {
                animator = ValueAnimator.ofFloat(i);
            }
            animator.setDuration(500);
            animator.addUpdateListener(new MenuValueAnimator(i));
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    private class MenuValueAnimator implements ValueAnimator.AnimatorUpdateListener {
        private int width;
        private RelativeLayout.LayoutParams ll;

        public MenuValueAnimator(int i) {
            if (i == 0) {
                width = leftMenu.getWidth();
            } else {
                width = i;
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator va) {
            float val = (Float) va.getAnimatedValue();
            ll = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            if (isMenuInside) {
                ll.leftMargin = -(int) val;
            } else {
                ll.leftMargin = (-(width - (int) val));
            }
            leftMenu.setLayoutParams(ll);
        }
    }

    /**
     * Request code 10 makes onActivityResult handle the scanner's result.
     */
    private void paiZhao() {
        Intent intent = new Intent(this, ScanActivity.class);
        startActivityForResult(intent, 10);
    }


    /**
     * Implemented by a fragment; the repeat button calls onUpdata on the last such fragment that
     * was attached.
     */
    public interface OnUpdataRepeatView {
        void onUpdata();
    }

    private OnUpdataRepeatView onUpdataRepeatView;
    /**
     * Line time and lyric type computed for the last lyric-error report.
     */
    private String times;
    private String lrcType2;
    /**
     * Lyric path used by the word-study dialogs' listeners, which are built once and read it at
     * click time.
     */
    private String path;

    private GoogleApiClient client;
    private MessageDialog wordMessageDialog2;
    private MessageDialog wordMessageDialog;
    private MainLrcErrorDialog mainLrcErrorDialog;
    private TextView spotRead;
    private TextView mainWord;
    private TextView mainSentence;
    private Button mainTouch;
    private Button mainTouch2;
    private Button mainTouch1;
    /**
     * True while a question pager is shown, and cleared only in showGeci. While it is true, lyric
     * buttons select a mode instead of toggling it off, and STOP_REPEAT does not restore the saved
     * mode.
     */
    private boolean mainQuestionIsOpen;
    private TextView mainQuestion;
    private TextView live;
    private MessageDialog wordMessageDialog3;
    private MessageDialog wordMessageDialog4;
    private MessageDialog wordMessageDialog5;
    private MessageDialog messageDialog1;
    private MessageDialog messageDialog2;
    private WordModelDialog wordModelDialog;
    private WordModelDialog mainQuestionDialog;
    private WordModelDialog mainSentenceModeDialog;
    private WordModelDialog mainSentenceModeDialog1;
    private WordModelDialog mainSentenceModeDialog2;
    private WordModelDialog reciteDialog;

    /**
     * Builds a completed VIEW action for the main page; onStart and onStop each build their own
     * copy.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * Connects the indexing client, then starts the view action; onStop ends it in reverse order.
     */
    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /**
     * MusicFragment reports how many audio files it is processing; 0 means none.
     */
    @Override
    public void getFileBeanIndex(int fileBeanIndex) {
        this.fileBeanIndex = fileBeanIndex;
    }

    private int fileBeanIndex;//当前是否正在处理音频 0-00处理 >0-正在处理


    /**
     * Confirm takes the name typed in the dialog as the mp3 file name. An empty name or an
     * existing file leaves the dialog open with a toast.
     */
    @Override
    public void OnCenterItemClick(CenterDialogUtils dialog, View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel:
                dialog.dismiss();
                break;
            //点击确定按钮
            case R.id.dialog_sure:
                String str = dialog.getText(0);
                if (TextUtils.isEmpty(str)) {
                    Toast.makeText(getApplicationContext(), "文件名不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // downloadLrc puts a non-zip, non-lyric download into download/ with no subfolder,
                // so this checks that same place: the name "Song" checks download/Song.mp3.
                File cFile = new File(MusicUtil.getUserDir() + "download/" + str + ".mp3");
                if (cFile.exists()) {
                    Toast.makeText(getApplicationContext(), "文件已存在", Toast.LENGTH_SHORT).show();
                } else {
                    downloadLrc(newResult, true, str + ".mp3");
                    dialog.dismiss();
                }
                break;
        }
    }

    /**
     * Resets the main pager by giving the adapter the last loaded list again.
     */
    @Override
    public void onRedo() {
        questionViewPagerAdapter.updateData(mainQuestionUtils);
    }

    /**
     * Called by LrcPlayManager. A track change resets the mode to 0; otherwise the lyric area or
     * the QR area is shown depending on whether lyrics exist.
     */
    @Override
    public void lrcChange(boolean isLrc, boolean isMusicChange) {
        Log.d("lrcChange", "------" + isMusicChange + "---" + isLrc);
        if (isMusicChange) {
            setDefultImg(0);
            type.set(0);
        } else {

            if (isLrc) {
                flagLrc = isLrc;
                erweima_ll.setVisibility(View.GONE);
                geci_rl.setVisibility(View.VISIBLE);
            } else {

                flagLrc = isLrc;
                erweima_ll.setVisibility(View.VISIBLE);
                geci_rl.setVisibility(View.GONE);
            }
        }


    }


    //二维码扫描结果返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 10 is the scanner, 11 a folder pick, 12 a file pick, and 15 the mall,
        // opened by the store button or a scanned non-file link.
        switch (requestCode) {
            //扫码和扫图片返回
            case 10:
                if (data != null) {
                    String result = data.getStringExtra("codedContent");
                    if (result != null) {
                        // A friend code: everything after its first 8 characters is sent as the
                        // uid of a friend request.
                        if (result.contains("code_uid")) {
                            OkHttpUtils.get()
                                    .url("http://www.study-host.example/api_friend/add")
                                    .addParams("uid", result.substring(8, result.length()))
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();

                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            RequestResult rr = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                                            }.getType());
                                            if (rr.ret.equals("0")) {
                                                Toast.makeText(getApplicationContext(), "已发送请求", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(getApplicationContext(), rr.msg, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        } else {
                            // Codes that are not plain http links are decrypted with CryptAES
                            // first.
                            if (!result.startsWith("http")) {
                                result = CryptAES.AES_Decrypt("AES_KEY_PLACEHOLDER", result);
                            }
                            newResult = result;
                            // Only links to mp3, lrc, zip or rar files are downloaded; any other
                            // result is opened in the mall.
                            if (newResult != null && (newResult.contains(".mp3") || newResult.contains(".lrc") || newResult.contains(".zip") || newResult.contains(".rar"))) {
                                String[] s1 = newResult.split("/");
                                if (newResult.contains(".mp3")) {
                                    // The last path part is split on "[]" and its last piece,
                                    // without ".mp3", fills the name field: ".../a[]Song.mp3"
                                    // gives "Song".
                                    String[] split = s1[s1.length - 1].split("\\[\\]");
                                    String s = split[split.length - 1].replace(".mp3", "");
                                    centerDialogUtils.show();
                                    centerDialogUtils.setText(0, s);
                                    Log.e("iii", centerDialogUtils.getText(0));

                                } else {
                                    // Non-mp3 files download at once, under their own name.
                                    downloadLrc(newResult, true, null);
                                }
                            } else {
                                // The mall gets the scanned link; case 15 resumes the track paused
                                // here when it returns.
                                Intent intent = new Intent(this, OnlineMallActivity.class);
                                intent.putExtra("url", newResult);
                                startActivityForResult(intent, 15);

                                currentMusic = MusicPlayService.getCurrentMusic(this);
                                if (currentMusic != null) {
                                    MusicUtil.pausePlay(this, currentMusic);
                                }
                            }
                        }

                    } else {
                        Toast.makeText(this, "没有识别", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 11:
                String paths = data.getStringExtra("path");
                Toast.makeText(this, "添加文件夹成功" + paths, Toast.LENGTH_SHORT).show();
                // Folders are kept as one comma-separated preference: "a" plus a new "b" is saved
                // as "a,b"; with nothing saved, just "b".
                String projectPaths = PrefSave.getString("paths");
                StringBuffer sb = new StringBuffer();
                if (projectPaths == null) {
                    sb.append(paths);
                } else {
                    sb.append(projectPaths + "," + paths);
                }
                PrefSave.saveString("paths", sb.toString());
                break;
            case 12:
                if (data != null) {
                    if (data.getStringExtra("path") != null) {
                        String path = data.getStringExtra("path");
                        Toast.makeText(this, "文件添加成功", Toast.LENGTH_SHORT).show();
                        // The picked file is copied to newPath.
                        MediaFileUtil.copyFile(path, newPath);
                    }
                }

                break;
            case 15:
                // Back from the mall: resume the track paused before it opened.
                currentMusic = MusicPlayService.getCurrentMusic(this);
                if (currentMusic != null) {
                    MusicUtil.continuePlay(this, currentMusic);
                }
                break;
        }
    }

    /**
     * 下载文件
     *
     * @param qrcode 文件地址
     */
    private void downloadLrc(final String qrcode, final boolean encode, final String newFileName) {

        // Runs the request on OkHttp's own thread with enqueue. Nothing here touches views; every
        // outcome reaches the main thread as a message to mHandlers.
        Log.i("iii", qrcode);

        Toast.makeText(this, "正在下载文件...", Toast.LENGTH_SHORT).show();
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(qrcode)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call arg0, IOException arg1) {
                Log.d("h_bl", "onFailure" + arg1.getMessage());
                Log.d("h_bl", "文件下载失败");
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                mHandlers.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                InputStream is = null;
                String name = "";
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // The last "/"-separated part is the default file name: ".../pack.zip" gives
                // "pack.zip".
                String[] ss = qrcode.split("/");
                int num = ss.length;
                try {
                    is = response.body().byteStream();
                    // An unsuccessful HTTP status counts as a failed download; nothing is written.
                    if (!response.isSuccessful()) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 2;
                        mHandlers.sendMessage(msg);
                        return;
                    }
                    File f;
                    // Links containing "_lrc" go to the lyric folder. Others go to download/<zip
                    // name>/, where the zip name is the last part without ".zip": ".../pack.zip"
                    // goes to download/pack/, and other files go straight to download/.
                    if (qrcode.contains("_lrc")) {
                        f = new File(MusicUtil.getUserDir() + "lrc/");
                    } else {
                        if (ss.length > 0) {
                            String s = ss[num - 1];
                            if (s.endsWith(".zip")) {
                                name = s.replace(".zip", "");
                            }
                        }
                        f = new File(MusicUtil.getUserDir() + "download/" + name + "/");
                    }
                    if (!f.exists()) {
                        f.mkdirs();
                    }

                    if (num > 0) {
                        // The name given in the dialog wins over the name in the link.
                        File target = new File(f.getPath(), newFileName == null ? ss[num - 1] : newFileName);
                        File baseDir = new File(MusicUtil.getUserDir() + (qrcode.contains("_lrc") ? "lrc/" : "download/"));
                        // The file must resolve inside the lrc or download folder; otherwise
                        // nothing is written and message 3 is posted.
                        if (!isInsideDir(baseDir, target)) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 3;
                            mHandlers.sendMessage(msg);
                            return;
                        }
                        // Stored before any message is posted, because mHandlers case 0 reads it.
                        file = target;

                        fos = new FileOutputStream(file);
                        long sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                        }
                        fos.flush();
                        Log.d("h_bl", "文件下载成功");
                        Message msg = mHandler.obtainMessage();
                        msg.what = 0;
                        // The encode flag travels in arg1 to the extractor in mHandlers case 0.
                        msg.arg1 = (encode ? 1 : 0);
                        mHandlers.sendMessage(msg);
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 3;
                        mHandlers.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Log.d("h_bl", "文件下载失败=" + e.getMessage());
                    // 下载失败
                    Message msg = mHandler.obtainMessage();
                    msg.what = 2;
                    mHandlers.sendMessage(msg);
                } finally {
                    // Both streams are closed whether the download succeeded, failed or returned
                    // early.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });

    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. The trailing separator stops
     * near-matches: with base /u/lrc/, /u/lrc/a.lrc passes, while /u/lrcx/a.lrc and
     * /u/lrc/../a.lrc (resolving to /u/a.lrc) fail.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(base);
    }

    /**
     * Applies a lyric mode: clears all buttons, highlights the chosen one, shows or hides lyrics,
     * and broadcasts CHANGE_LRC with the mode, even for -1. It uses its argument, not the type
     * field.
     */
    public void setDefultImg(int type) {
        setNotChose();
        Log.d("lrcChange", "---setDefultImg---" + type);


        switch (type) {
            case -1:
                showGeci(false);
                break;
            case 0:
                showGeci(true);
                ciMo.setImageResource(R.drawable.ci_sheng);
                break;
            case 1:
                showGeci(true);
                ciSheng.setImageResource(R.drawable.ci_zhu);
                break;
            case 2:
                showGeci(true);
                ciYing.setImageResource(R.drawable.ci_ying);
                break;
            case 3:
                showGeci(true);
                ciYi.setImageResource(R.drawable.ci_yi);
                break;
            case 4:
                showGeci(true);
                ciZi.setImageResource(R.drawable.zi_2);
                break;
            // Mode 5 also shows the view and insert buttons for temporary lyrics, which
            // setNotChose hid.
            case 5:
                showGeci(true);
                tempLrc.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_color_shape));
                seeTempLrc.setVisibility(View.VISIBLE);
                insertTempLrc.setVisibility(View.VISIBLE);
                break;
        }

        sendChangeLrcBroadcast(type);
        // LrcPlayManager.setLrcType2 is called directly only while playback is paused.
        if (MusicPlayService.isPause()) {
            LrcPlayManager.getInstance().setLrcType2(type, 0);
        }
    }

    /**
     * Shows or hides the lyric area. It also always closes an open question panel and leaves
     * fill-in mode, so any mode change closes the questions.
     */
    public void showGeci(boolean isShow) {

        if (isShow) {
            geci_rl.setVisibility(View.VISIBLE);
            erweima_ll.setVisibility(View.INVISIBLE);
        } else {
            geci_rl.setVisibility(View.GONE);
            erweima_ll.setVisibility(View.INVISIBLE);
        }
        if (mainQuestionIsOpen) {
            MusicUtil.setFillQuestionModel(getApplicationContext(), false);
            mainQuestionIsOpen = false;
            questionViewPager.setVisibility(View.GONE);
            fillQuestionViewPager.setVisibility(View.GONE);
        }
        // The QR background is shown exactly when lyrics are hidden.
        initORCodeBg(isShow ? false : true);
    }

    /**
     * Resets all five mode icons and the temporary-lyric button to unselected, hides the edit
     * tools and leaves temporary-lyric editing.
     */
    public void setNotChose() {

        Log.d("lrcChange", "----setNotChose--");

        ciMo.setImageResource(R.drawable.ci_sheng_false);
        ciYi.setImageResource(R.drawable.ci_yi_false);
        ciYing.setImageResource(R.drawable.ci_ying_false);
        ciSheng.setImageResource(R.drawable.ci_zhu_false);
        ciZi.setImageResource(R.drawable.zi_1);
        tempLrc.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.gray_shape));
        editTempLrc.setVisibility(View.GONE);
        seeTempLrc.setText("查看");
        seeTempLrc.setVisibility(View.GONE);
        insertTempLrc.setVisibility(View.GONE);
        // LrcPlayManager is told editing ended as well, so it no longer treats temporary lyrics as
        // being edited.
        isEditTempLrc = false;
        LrcPlayManager.getInstance().setTempLrcType(isEditTempLrc);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQCODE_TAKE_PHOTO:
                // An empty result, as when the request is cancelled, counts as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    paiZhao();
                } else {
                    Toast.makeText(this, "您拒绝了权限请求", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }


    /**
     * MusicFragment's download status: only 1 shows "Wifi", any other value the other-network
     * text.
     */
    @Override
    public void setIntentState(int isWifi) {
        if (isWifi == 1) {
            down_state.setText("Wifi");
        } else {
            down_state.setText("其他网络");
        }
    }

    @Override
    public void setMusicTitle(String musicTitle) {
        down_music.setText(musicTitle);
    }

    /**
     * Download progress shown as a percentage: 42 appears as "42%".
     */
    @Override
    public void setWifiProgress(int progress) {
        wifi_progress.setText(progress + "%");
    }

    /**
     * Every attached fragment implementing OnUpdataRepeatView replaces the previous one as the
     * repeat button's target.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof OnUpdataRepeatView) {
            onUpdataRepeatView = (OnUpdataRepeatView) fragment;
        }
    }

    /**
     * Drag handler that resizes the left menu, measuring each move from the touch-down point.
     */
    private class MianTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Touch-down records the start X and the current menu width as the base for
                    // the drag.
                    xDown = event.getRawX();
                    width = leftMenu.getWidth();
                    break;
                case MotionEvent.ACTION_MOVE:
                    xMove = event.getRawX();
                    int distanceX = (int) (xMove - xDown);
                    // Width is the base plus the drag distance, clamped to the screen's middle
                    // third: on a 1080 px screen a 300 px base dragged 20 px becomes 360, and 800
                    // becomes 720. Integer division means a 1000 px screen gives limits 333 and
                    // 666.
                    int width = MainActivity.this.width + distanceX;
                    if (width < screenWidth / 3) {
                        width = screenWidth / 3;
                    } else if (width > screenWidth / 3 * 2) {
                        width = screenWidth / 3 * 2;
                    }
                    leftParams.width = width;
                    leftMenu.setLayoutParams(leftParams);
                    break;
            }
            // Returns true for every event so the strip keeps receiving the whole gesture.
            return true;
        }
    }

    /**
     * True while temporary lyrics are being edited; the view button saves instead of opening, and
     * the insert button is enabled.
     */
    private boolean isEditTempLrc;

    /**
     * Receivers of CHANGE_LRC read the mode from the "type" extra.
     */
    private void sendChangeLrcBroadcast(int type) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.setAction(CHANGE_LRC);
        sendBroadcast(intent);
    }

    /**
     * 请求题目与答案
     */
    private void initQuestion(String mId, String type2) {
        // Fill-in mode is on only for type "2" and is turned off again for any other type.
        if ("2".equals(type2)) {
            MusicUtil.setFillQuestionModel(getApplicationContext(), true);
        } else {
            MusicUtil.setFillQuestionModel(getApplicationContext(), false);
        }

        // && binds tighter than ||, so a request is made when the track changed to a different id,
        // or when the type differs. Reopening the same track with the same type makes no request
        // and just shows the cached lists.
        if (musicIsChange && !mId.equals(oldId) || !questionType.equals(type2)) {
            oldId = mId;
            questionType = type2;
            musicIsChange = false;
            OkHttpUtils.get()
                    .url("http://www.study-host.example/api_product/question")
                    .addParams("id", mId)
                    .addParams("type", "0")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.d("Question", response);
                            RequestResult<QuestionGson> rr = new Gson().fromJson(response, new TypeToken<RequestResult<QuestionGson>>() {
                            }.getType());
                            if ("0".equals(rr.ret)) {
                                List<QuestionUtils> questionUtilses = rr.data.list;
                                if (questionUtilses != null) {
                                    for (int j = 0; j < questionUtilses.size(); j++) {
                                        QuestionUtils questionUtils = questionUtilses.get(j);
                                        List<List<String>> times = new ArrayList<List<String>>();
                                        // Each answer carries its time stamps in brackets: "B
                                        // [00:12] [00:30]" splits on "[" into the answer "B" and
                                        // the times "00:12" and "00:30", spaces removed. The
                                        // answer list is rewritten in place.
                                        for (int i = 0; i < questionUtils.getAnswer().size(); i++) {
                                            String answer = questionUtils.getAnswer().get(i);
                                            List<String> time = new ArrayList<String>();
                                            String[] a = answer.split("\\[");
                                            for (int k = 0; k < a.length; k++) {
                                                if (k == 0) {
                                                    questionUtils.getAnswer().set(i, a[k].replace(" ", ""));
                                                } else {
                                                    time.add(a[k].replace("]", "").replace(" ", ""));
                                                }
                                            }
                                            times.add(time);
                                        }
                                        questionUtils.setTimes(times);
                                    }

                                    //听力问题共用界面
                                    if ("2".equals(type2)) {
                                        fillQuestionViewPager.setVisibility(View.VISIBLE);
                                        questionViewPager.setVisibility(View.GONE);
                                        fillQuestionUtils = questionUtilses;
                                        fillQuestionViewPagerAdapter.updateData(fillQuestionUtils);
                                        // An empty list shows the QR background instead of
                                        // questions.
                                        initORCodeBg(fillQuestionUtils == null || fillQuestionUtils.size() == 0 ? true : false);
                                    } else {
                                        questionViewPager.setVisibility(View.VISIBLE);
                                        fillQuestionViewPager.setVisibility(View.GONE);
                                        mainQuestionUtils = questionUtilses;
                                        questionViewPagerAdapter.updateData(mainQuestionUtils);
                                        initORCodeBg(mainQuestionUtils == null || mainQuestionUtils.size() == 0 ? true : false);
                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), rr.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            // No request needed: the matching pager is shown with the lists from the last fetch.
            if ("2".equals(type2)) {
                fillQuestionViewPager.setVisibility(View.VISIBLE);
                questionViewPager.setVisibility(View.GONE);
                initORCodeBg(fillQuestionUtils == null || fillQuestionUtils.size() == 0 ? true : false);
            } else {
                questionViewPager.setVisibility(View.VISIBLE);
                fillQuestionViewPager.setVisibility(View.GONE);
                initORCodeBg(mainQuestionUtils == null || mainQuestionUtils.size() == 0 ? true : false);
            }
        }

    }


    /**
     * Showing the QR background also starts a new QR image from the user's code_url; the listener
     * set in onCreate puts the result into orCode2.
     */
    private void initORCodeBg(boolean isShow) {
        if (isShow) {
            orCodeBg.setVisibility(View.VISIBLE);
            orCodeUtil2.createORCode(MusicApplication.instance.getUserInfo().getCode_url());
        } else {
            orCodeBg.setVisibility(View.GONE);
        }
    }
}
