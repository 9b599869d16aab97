/*
 * Runs a sentence-by-sentence recitation drill for one audio item: it measures the audio length
 * and makes sure the new-word, notes, English and translation subtitle files are on disk,
 * downloading any that are missing one at a time. It then parses them into four LrcBean lists,
 * restores or creates per-sentence progress, and shows the English lines in a ListView. The
 * current sentence is sent to a SingEngine speech scorer, with a CountDownTimer that stops
 * recording after twice the sentence's time slot. Result callbacks mark the sentence correct or
 * attempted, reveal hint words after failures, and nextRecite moves position to the next
 * unfinished line. Progress is saved in onDestroy.
 */
package com.jalriren.cet6.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.xs.BaseSingEngine;
import com.xs.SingEngine;
import com.xs.impl.OnEndCallback;
import com.jalriren.cet6.R;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.SentenceReciteDate;
import com.jalriren.cet6.utils.SentenceReciteUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.result.Result;
import com.jalriren.cet6.utils.result.util.JsonParser;
import com.jalriren.cet6.utils.result.xml.XmlResultParser;
import com.jalriren.cet6.views.LoadingDialog;
import com.jalriren.cet6.views.SentenceReciteDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SentenceReciteActivity extends BaseActivity implements View.OnClickListener{

    private ListView listView;
    private TextView reciteNum;
    private TextView title;
    private LinearLayout sentenceReciteBottom;
    private RelativeLayout sentenceReciteRecodeBg;
    private ImageView sentenceReciteRecode;
    private ImageButton sentenceReciteBg;
    private ImageButton reciteNewWord;
    private ImageButton reciteEn;
    private ImageButton reciteCn;
    private ImageButton reciteNotes;
    private TextView reciteNewWordTv;
    private TextView reciteEnTv;
    private TextView reciteCnTv;
    private TextView reciteNotesTv;
    private ImageButton redo;
    private TextView error;
    private RelativeLayout set;

    /**
     * Which subtitle layer is shown as a prompt on the current row: 0 new words, 1 notes, 2
     * English, 3 translation, and -1 when no prompt is active. The bottom-button styling and the
     * adapter both switch on this value.
     */
    private int lrcType = -1;
    /**
     * Index of the sentence being recited, shared by the adapter, the scoring callbacks and
     * nextRecite. Scoring moves it forward, and it is restored from and saved to
     * SentenceReciteUtil.
     */
    private int position;
    private Timer timer;
    private RecitePromptTask recitePromptTask;
    /**
     * Length of the audio in milliseconds, read once in onCreate. It gives the time slot of the
     * last line, which has no following timestamp.
     */
    private int duration;
    private Toast mToast;
    /**
     * Whether the prompt buttons are enabled. It starts from the stored setting and can be changed
     * from the settings dialog.
     */
    private boolean isShow;
    /**
     * True while a prompt timer is running, so the adapter shows the chosen layer in red on the
     * current row.
     */
    private boolean isPropmt;
    /**
     * Display mode from settings: values 0 to 3 list the English lines, and any other value lists
     * the notes lines.
     */
    private int model;
    private Animation rotate;
    private SentenceReciteDialog setDialog;//设置对话框
    private SentenceReciteUtil sentenceReciteUtil;

    private LrcBean notesWordLrcBean; //注释歌词
    private LrcBean englishWordLrcBean; //英文歌词
    private LrcBean translateWordLrcBean; //翻译歌词
    private LrcBean newWordLrcBean; //生词歌词
    /**
     * Parallel to the English subtitle items, one entry per sentence: isRecites marks that a
     * sentence was attempted to the end, and isTrues marks that it was passed.
     */
    private List<Boolean> isRecites; //背诵状态
    private List<Boolean> isTrues;  //背诵正确状态
    /**
     * Hint words for each sentence, built from the notes lines. Entries are flagged shown as hints
     * are revealed or as recognised words match.
     */
    private List<List<SentenceReciteDate>> sentenceReciteDateList;
    private SentenceReciteAdapter adapter;

    private LoadingDialog dialog;
    /**
     * path, enPath, cnPath and notesWordPath are filled by checkLrcDown and reused by initData, so
     * checkLrcDown must run first.
     */
    private String mId, musicTitle, musicPath, newWordUrl, cnUrl, enUrl, notesUrl,enPath,cnPath,path,notesWordPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sentence_recite);
        // Keeps the screen on so it does not sleep during a recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("musicTitle");
        musicPath = getIntent().getStringExtra("musicPath");
        newWordUrl = getIntent().getStringExtra("newWordUrl");
        cnUrl = getIntent().getStringExtra("cnUrl");
        enUrl = getIntent().getStringExtra("enUrl");
        notesUrl = getIntent().getStringExtra("notesUrl");
        initView();
        title.setText(musicTitle);
        //获取评测对象
        mIse = SpeechEvaluator.createEvaluator(getApplicationContext(), null);
        initEngine();
        rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        isShow = Utils.getSentenceReciteSetPrompt(getApplicationContext());
        model = Utils.getSentenceReciteSetModel(getApplicationContext());
        // Without an audio path the duration cannot be read, so the screen closes right away.
        if(TextUtils.isEmpty(musicPath)){
            Toast.makeText(getApplicationContext(), "没有音频文件", Toast.LENGTH_SHORT).show();
            finish();
        }else {
            if (dialog == null) {
                initLoadingDialog();
            }
            // A throwaway player, prepared synchronously only to read the duration and then
            // released. The subtitle check starts only after the duration is known.
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(musicPath);
                mediaPlayer.prepare();
                duration = mediaPlayer.getDuration();
                mediaPlayer.release();
                // Starts the subtitle check and download chain, which ends in initData once all
                // files are present.
                initDown();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                if(null != dialog) {
                    dialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "初始化播放器失败,请重试", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void initView(){
        listView = (ListView)findViewById(R.id.sentence_recite_list_view);
        title = (TextView) findViewById(R.id.sentence_recite_title);
        reciteNum = (TextView) findViewById(R.id.sentence_recite_num);
        sentenceReciteBottom = (LinearLayout) findViewById(R.id.sentence_recite_bottom);
        sentenceReciteRecodeBg = (RelativeLayout) findViewById(R.id.sentence_recite_recode_bg);
        sentenceReciteRecode = (ImageView) findViewById(R.id.sentence_recite_recode);
        set = (RelativeLayout) findViewById(R.id.sentence_recite_set);
        sentenceReciteBg = (ImageButton) findViewById(R.id.sentence_recite_bg);
        reciteNewWord = (ImageButton) findViewById(R.id.sentence_recite_new_word);
        reciteEn = (ImageButton) findViewById(R.id.sentence_recite_en);
        reciteCn = (ImageButton) findViewById(R.id.sentence_recite_translate);
        reciteNotes = (ImageButton) findViewById(R.id.sentence_recite_notes);
        reciteNewWordTv = (TextView) findViewById(R.id.sentence_recite_new_word_tv);
        reciteEnTv = (TextView) findViewById(R.id.sentence_recite_en_tv);
        reciteCnTv = (TextView) findViewById(R.id.sentence_recite_translate_tv);
        reciteNotesTv = (TextView) findViewById(R.id.sentence_recite_notes_tv);
        redo = (ImageButton)findViewById(R.id.sentence_recite_redo);
        error = (TextView) findViewById(R.id.sentence_recite_error);

        reciteNewWord.setOnClickListener(this);
        reciteEn.setOnClickListener(this);
        reciteCn.setOnClickListener(this);
        reciteNotes.setOnClickListener(this);
        sentenceReciteBg.setOnClickListener(this);
        sentenceReciteRecodeBg.setOnClickListener(this);
        set.setOnClickListener(this);
        redo.setOnClickListener(this);
        error.setOnClickListener(this);
        // Tapping a row stops any running recording. A passed row only shows a tip; any other row
        // becomes the current sentence with a fresh retry count, and recording starts at once.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                stopSpeechEvaluator();
                if(isTrues.get(i)){
                    showTip("已经背诵正确了");
                }else {
                    speechNum = 3;
                    position = i;
                    adapter.notifyDataSetChanged();
                    startSpeechEvaluator();
                }
            }
        });
    }

    /**
     * Builds and shows a modal "loading" dialog that cannot be cancelled by touch. It stays up
     * until initDown finds every subtitle file present.
     */
    private void initLoadingDialog(){
        LoadingDialog.Builder builder = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * One step of a download loop. Each successful download calls this again, so files are fetched
     * one per pass in the order given by checkLrcDown. When nothing is missing (-1), the dialog
     * closes and the data loads. The file name is title + type name + mId + ".lrc", matching the
     * paths checkLrcDown builds.
     */
    private void initDown(){
        switch (checkLrcDown()){
            case -1:
                if(null != dialog) {
                    dialog.dismiss();
                }
                initData();
                break;
            case 0:
                if(dialog == null){
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc", newWordUrl);
                break;
            case 1:
                if(dialog == null) {
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc", notesUrl);
                break;
            case 2:
                if(dialog == null) {
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc", enUrl);
                break;
            case 3:
                if(dialog == null) {
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc", cnUrl);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the type code of the first subtitle file that has a URL but no local file, checked
     * in the order new words (0), English (2), translation (3), notes (1), or -1 when none is
     * missing. A layer with an empty URL is never reported, so it is never downloaded.
     */
    private int checkLrcDown(){
        //拼接各类歌词文件路径
        path = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc";
        enPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc";
        cnPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc";
        notesWordPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc";
        if (!TextUtils.isEmpty(newWordUrl) && !new File(path).exists()) {//生词歌词不存在
            return 0;
        } else if (!TextUtils.isEmpty(enUrl) && !new File(enPath).exists()) {//英文歌词不存在
            return 2;
        } else if (!TextUtils.isEmpty(cnUrl) && !new File(cnPath).exists()) {//中文歌词不存在
            return 3;
        } else if (!TextUtils.isEmpty(notesUrl) && !new File(notesWordPath).exists()) {//注释歌词不存在
            return 1;
        } else {//歌词都存在
            return -1;
        }
    }

    /**
     * Parses all four subtitle files. The existence of a matching ".tmp" file is passed to the
     * parser as a flag. If no saved progress exists for mId, it builds fresh lists with one
     * false/false entry and one hint list per English line; otherwise it reuses the saved lists
     * and position.
     */
    private void initData(){
        //是否存在.tmp临时文件作为解析参数传入
        File minCommentFile = new File(notesWordPath + ".tmp");
        File minEnFile = new File(enPath + ".tmp");
        File minCnFile = new File(cnPath + ".tmp");
        File minNewFile = new File(path + ".tmp");

        notesWordLrcBean = LrcParser.parserLrcFromFile(notesWordPath, minCommentFile.exists(), "spot");
        englishWordLrcBean = LrcParser.parserLrcFromFile(enPath, minEnFile.exists(), "spot");
        translateWordLrcBean = LrcParser.parserLrcFromFile(cnPath, minCnFile.exists(), "spot");
        newWordLrcBean = LrcParser.parserLrcFromFile(path, minNewFile.exists(), "spot");
        sentenceReciteUtil = Utils.getSentenceReciteUtil(getApplicationContext(), mId);
        // Fresh state is created both when nothing was saved and when the saved object has no hint
        // lists.
        if(sentenceReciteUtil == null || sentenceReciteUtil.getSentenceReciteDateList() == null){
            sentenceReciteUtil = new SentenceReciteUtil();
            isRecites = new ArrayList<>();
            isTrues = new ArrayList<>();
            sentenceReciteDateList = new ArrayList<>();
            // The loop runs over the English lines but reads notes line i, so the notes file must
            // have at least as many items as the English file.
            for(int i = 0;i<englishWordLrcBean.items.size();i++){
                List<SentenceReciteDate> list = Utils.getSentenceReciteDates(notesWordLrcBean.items.get(i).content);
                isRecites.add(false);
                isTrues.add(false);
                sentenceReciteDateList.add(list);
            }
            sentenceReciteUtil.setIsRecites(isRecites);
            sentenceReciteUtil.setIsTrues(isTrues);
            sentenceReciteUtil.setSentenceReciteDateList(sentenceReciteDateList);
        }else {
            isRecites = sentenceReciteUtil.getIsRecites();
            isTrues = sentenceReciteUtil.getIsTrues();
            position = sentenceReciteUtil.getPosition();
            sentenceReciteDateList = sentenceReciteUtil.getSentenceReciteDateList();
        }
        // The count label shows the number of English lines, which is also the adapter's row
        // count.
        reciteNum.setText(Integer.toString(englishWordLrcBean.items.size()));

        adapter = new SentenceReciteAdapter();
        listView.setAdapter(adapter);
        // Scrolls so the current row sits three rows below the top. For example, position 10
        // selects row 7, while positions 0 to 3 leave the list at the top.
        if(position - 3 >0){
            listView.setSelection(position - 3);
        }

    }

    /**
     * Downloads url into dir/filename. On success the file is passed to LrcParser.encodeLrc before
     * initDown checks the next file. Any failure closes the screen, so the chain never ends up
     * with a half-loaded list.
     */
    public void downLrcFile(final String dir, final String filename, String url) {
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(dir,filename) {

                    @Override
                    public void onResponse(File file, int id) {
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

    @Override
    public void onClick(View view) {
        // Each of the four layer buttons starts a prompt only if that layer is not already the
        // active one, so pressing the same button twice does not restart the timer.
        if(view == reciteNewWord){
            if(lrcType != 0){
                setRecitePromptTask(0);
            }
        }else if(view == reciteEn){
            if(lrcType != 2){
                setRecitePromptTask(2);
            }
        }else if(view == reciteCn){
            if(lrcType != 3){
                setRecitePromptTask(3);
            }
        }else if(view == reciteNotes){
            if(lrcType != 1){
                setRecitePromptTask(1);
            }
        }else if(view == sentenceReciteBg){
            startSpeechEvaluator();
        }else if(view == sentenceReciteRecodeBg){
            stopSpeechEvaluator();
        }else if(view == redo){
            // Clears all results and returns to the first sentence. The hint words already
            // revealed in sentenceReciteDateList are kept.
            position = 0;
            stopSpeechEvaluator();
            for(int i = 0;i<isTrues.size();i++){
                isTrues.set(i,false);
                isRecites.set(i,false);
            }
            adapter.notifyDataSetChanged();
        }else if(view == set){
            initDialog();
        }else if(view == error){
            // Captures the window as a bitmap and stores it in the media store. The returned
            // content URI goes to ImageEditorActivity with this item's id and a fixed time of
            // zero. A null URI means the insert failed, and nothing is opened.
            Intent intent = new Intent(this, ImageEditorActivity.class);
            intent.putExtra("mId",mId);
            intent.putExtra("lrcType", LrcParser.getLrcType(5));
            intent.putExtra("time","00:00.00");
            intent.putExtra("screenType",0);
            Bitmap bitmap = Utils.getWindowBitmap(SentenceReciteActivity.this);
            String imageUrl = MediaStore.Images.Media.insertImage(getContentResolver(),bitmap,null,null);
            if(imageUrl == null){
                showTip("截图保存失败");
                return;
            }
            Uri uri = Uri.parse(imageUrl);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * Attempts left on the current sentence before it is given up. A fresh sentence starts at 3.
     * The scoring callbacks count it down to 0 and reset it to 3 when the sentence is passed or
     * abandoned, which allows four attempts.
     */
    private int speechNum = 3;
    /**
     * Sends the current English line as reference text with core type "en.sent.score" and starts
     * recording. It then arms a timer that stops the engine after twice the line's time slot. This
     * needs mEngine to be created already by initEngine's background thread.
     */
    private void startSpeechEvaluator(){
        if(englishWordLrcBean.items.size() > 0){
            String str = englishWordLrcBean.items.get(position).content;
            int maxTime;
            // The slot is the gap to the next line's timestamp, or to the end of the audio for the
            // last line. For example, lines at 8000 and 12000 ms give 4000 ms, doubled to 8000 ms.
            if(position + 1 == englishWordLrcBean.items.size()){
                maxTime = (duration - englishWordLrcBean.items.get(position).time) * 2;
            }else {
                maxTime = (englishWordLrcBean.items.get(position + 1).time - englishWordLrcBean.items.get(position).time) * 2;
            }
            // A floor of one second, so very short or zero-length slots still leave time to speak.
            if(maxTime < 1000){
                maxTime = 1000;
            }
            try {
                JSONObject params = new JSONObject();
                params.put("coreType", "en.sent.score");
                params.put("refText", str);
                params.put("rank", 100);
                JSONObject cfg = mEngine.buildStartJson("guest", params);
                mEngine.setStartCfg(cfg);
                mEngine.start();
                initCountDownTimer(maxTime);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void startSpeechRecognizer(){
    }

    /**
     * Cancels whichever recorder is running and hides the spinning recording indicator. mEngine is
     * checked for null because it is created asynchronously and cleared in onDestroy.
     */
    private void stopSpeechEvaluator(){
        if(mIse.isEvaluating()){
            //关闭评测
            mIse.cancel();
            sentenceReciteRecodeBg.setVisibility(View.GONE);
            sentenceReciteRecode.clearAnimation();
        }
        if(null != mEngine) {
            mEngine.stop();
            sentenceReciteRecodeBg.setVisibility(View.GONE);
            sentenceReciteRecode.clearAnimation();
        }
    }

    private void stopSeechRecognizer(){
    }

    /**
     * Returns the button of the current lrcType to its white, unselected look. It has to run
     * before lrcType changes, or the old button would stay highlighted.
     */
    private void reductionBottomViewBg(){
        switch (lrcType){
            case 0:
                reciteNewWord.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.white_round_bg));
                reciteNewWordTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 1:
                reciteNotes.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.white_round_bg));
                reciteNotesTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 2:
                reciteEn.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.white_round_bg));
                reciteEnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 3:
                reciteCn.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.white_round_bg));
                reciteCnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the button of the current lrcType. It is the counterpart of reductionBottomViewBg
     * and must run after lrcType is set.
     */
    private void setBottomViewBg(){
        switch (lrcType){
            case 0:
                reciteNewWord.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.main_round_bg));
                reciteNewWordTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            case 1:
                reciteNotes.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.main_round_bg));
                reciteNotesTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            case 2:
                reciteEn.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.main_round_bg));
                reciteEnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            case 3:
                reciteCn.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.main_round_bg));
                reciteCnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            default:
                break;
        }
    }

    //提示文本播放
    private void setRecitePromptTask(int type){
        // With prompts disabled in settings, only a tip is shown and nothing else changes.
        if(!isShow){
            showTip("提示功能已关闭,可点击设置开启");
        }else {
            // The Timer is created lazily because cancelTimer discards it, and a cancelled Timer
            // cannot schedule again.
            if (timer == null) {
                timer = new Timer();
            }
            // Only one prompt task may be pending, so switching layers cancels the earlier
            // countdown.
            if (recitePromptTask != null) {
                recitePromptTask.cancel();
            }
            // Any running recording is stopped while the prompt is shown. The handler restarts
            // scoring when the prompt time ends.
            stopSpeechEvaluator();
            reductionBottomViewBg();
            lrcType = type;
            setBottomViewBg();
            isPropmt = true;
            adapter.notifyDataSetChanged();
            // The prompt stays up for one time slot of the current line, without the doubling used
            // for recording. For example, lines at 8000 and 12000 ms show the prompt for 4000 ms.
            final int time;
            if(position + 1 == englishWordLrcBean.items.size()){
                time = duration - englishWordLrcBean.items.get(position).time;
            }else {
                time = englishWordLrcBean.items.get(position + 1).time - englishWordLrcBean.items.get(position).time;
            }
            recitePromptTask = new RecitePromptTask();
            timer.schedule(recitePromptTask, time);
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts a message. The handler, created on the main
     * thread, does the view work.
     */
    class RecitePromptTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(DRAW_NEW_LRC_FLAG);
        }
    }

    /**
     * Cancels the pending prompt and the Timer thread itself, then drops the reference so a later
     * prompt builds a new Timer.
     */
    private void cancelTimer(){
        if(timer != null){
            if(recitePromptTask != null){
                recitePromptTask.cancel();
            }
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup and saving happen only if initData ran. If the screen closed early, no empty
        // progress is written over saved data for mId.
        if(sentenceReciteUtil != null){
            cancelTimer();
            mIse.destroy();
            mIse = null;
            sentenceReciteUtil.setPosition(position);
            Utils.setSentenceReciteUtil(sentenceReciteUtil,getApplicationContext(),mId);
        }
        // Deletes the scoring engine and clears the field, so the null checks elsewhere skip it
        // from now on.
        if(null != mEngine) {
            mEngine.delete();
            mEngine = null;
        }
    }

    public void OnBack(View v){
        finish();
    }

    /**
     * Reuses a single Toast, so a rapid run of tips replaces the text instead of queueing
     * messages.
     */
    private void showTip(String str){
        mToast.setText(str);
        mToast.show();
    }

    /**
     * One row per English line, with a view holder reused through the row's tag. The row text
     * depends on position, isPropmt, lrcType, model and the two status lists, so every change to
     * these is followed by notifyDataSetChanged.
     */
    class SentenceReciteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Equal to the English item count, since a size is never negative.
            return englishWordLrcBean.items.size() > 0 ? englishWordLrcBean.items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            SentenceReciteView sentenceReciteView;
            if(convertView == null){
                sentenceReciteView = new SentenceReciteView();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.sentence_recite_list_item,viewGroup,false);
                sentenceReciteView.textView = (TextView) convertView.findViewById(R.id.sentence_recite_list_item_tv);
                convertView.setTag(sentenceReciteView);
            }else {
                sentenceReciteView = (SentenceReciteView) convertView.getTag();
            }
            // The current row, while a prompt is active, shows the chosen layer in red. Other rows
            // show their status color with either English or notes text, chosen by model.
            String str = "";
            if(position == i && isPropmt){
                switch (lrcType){
                    case 0:
                        if(newWordLrcBean.items.size() > 0) {
                            str = newWordLrcBean.items.get(i).content;
                        } else {
                            str = "没有生词歌词";
                        }
                        break;
                    case 1:
                        if(notesWordLrcBean.items.size() > 0) {
                            str = notesWordLrcBean.items.get(i).content;
                        } else {
                            str = "没有注释歌词";
                        }
                        break;
                    case 2:
                        if(englishWordLrcBean.items.size() > 0) {
                            str = englishWordLrcBean.items.get(i).content;
                        } else {
                            str = "没有英文歌词";
                        }
                        break;
                    case 3:
                        if(translateWordLrcBean.items.size() > 0) {
                            str = translateWordLrcBean.items.get(i).content;
                        } else {
                            str = "没有翻译歌词";
                        }
                        break;
                    default:
                        break;
                }
                sentenceReciteView.textView.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.red));
            }else {
                // Color by status: passed, attempted but failed (the orange resource), or not yet
                // attempted.
                if(isRecites.get(i) && isTrues.get(i)) {
                    sentenceReciteView.textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
                } else if(isRecites.get(i) && !isTrues.get(i)) {
                    sentenceReciteView.textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.FFAE00));
                } else {
                    sentenceReciteView.textView.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.A2));
                }
                // Modes 0 to 3 all list the English text. Any other mode lists notes text.
                if(model == 0 || model == 1 || model == 2 || model == 3) {
                    if(englishWordLrcBean.items.size() > 0) {
                        str = englishWordLrcBean.items.get(i).content;
                    } else {
                        str = "没有英文歌词";
                    }
                }else {
                    if(newWordLrcBean.items.size() > 0) {
                        str = notesWordLrcBean.items.get(i).content;
                    } else {
                        str = "没有歌词";
                    }
                }
            }

            // An empty line hides the row's text. The numbered prefix is still set, so the text is
            // ready if the row is reused.
            if(TextUtils.isEmpty(str)){
                sentenceReciteView.textView.setVisibility(View.GONE);
            }else {
                sentenceReciteView.textView.setVisibility(View.VISIBLE);
            }
            // Rows are numbered from 1, for example "3.text" for index 2. The text goes through
            // Utils.getSpanned, so it may carry markup.
            sentenceReciteView.textView.setText(Utils.getSpanned((i+1)+"."+str));
            // The current sentence gets a darker background whether or not a prompt is shown.
            if(position == i){
                sentenceReciteView.textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.DEDEDE));
            }else {
                sentenceReciteView.textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.F4F4F4));
            }
            return convertView;
        }

        class SentenceReciteView{
            TextView textView;
        }
    }

    /**
     * The settings dialog is built once and reused. A mode change redraws the list at once, while
     * the prompt switch only takes effect on the next button press.
     */
    private void initDialog(){
        if(setDialog == null) {
            setDialog = new SentenceReciteDialog(this);
            setDialog.setClick(new SentenceReciteDialog.SentenceReciteDialogClick() {
                @Override
                public void onSentenceReciteDialogClick(int clickModel) {
                    model = clickModel;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onSentenceReciteDialogClick(boolean isShowReciteNum) {
                    isShow = isShowReciteNum;
                }
            });
        }
        setDialog.show();
    }

    /***********************讯飞科大语音勿动*********************************/
    private static final int DRAW_NEW_LRC_FLAG = 0;
    /**
     * Log tag used by the scoring engine callbacks below.
     */
    private static final String TAG = "SSound";
    // 语音评测对象
    private SpeechEvaluator mIse;
    // 引擎类型
    private String mEngineType = "cloud";
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    /**
     * Recognised text collected by printResult across partial results. It is cleared after each
     * final result or error.
     */
    private String result = "";//语音最终结果
    int ret = 0;// 函数调用返回值
    /**
     * Handles the prompt timeout on the main thread: it clears the highlighted button, ends prompt
     * mode, redraws, and starts scoring the current sentence. Every message is treated the same,
     * whatever its 'what' value.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message){
            reductionBottomViewBg();
            isPropmt = false;
            lrcType = -1;
            adapter.notifyDataSetChanged();
            startSpeechEvaluator();
        }
    };
    /**
     * 评测监听接口
     */
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            Log.d("Service", "evaluator result :" + result.getResultString());
            if (isLast) {
                StringBuilder builder = new StringBuilder();
                builder.append(result.getResultString());
                XmlResultParser resultParser = new XmlResultParser();
                Result result1 = resultParser.parse(result.getResultString());
                int score;
                if (result1.is_rejected || result1.except_info.equals("28673") || result1.except_info.equals("28680") || result1.except_info.equals("28690")) {//鉴定不通过
                    score = 49;
                } else {//鉴定通过
                    score = Math.round(result1.total_score * 20);
                }
                // Above 60 the sentence is passed and position moves on. At or below 60 with no
                // attempts left, it is marked attempted and skipped. Otherwise one attempt is
                // used, and from the second failure on a random hint word is revealed.
                if(score > 60){
                    sentenceReciteRecodeBg.setVisibility(View.GONE);
                    sentenceReciteRecode.clearAnimation();
                    Toast.makeText(getApplicationContext(),"背诵正确",Toast.LENGTH_SHORT).show();
                    speechNum = 3;
                    isTrues.set(position,true);
                    isRecites.set(position,true);
                    position++;
                }else {
                    if(speechNum == 0){
                        isRecites.set(position,true);
                        position++;
                        speechNum = 3;
                    }else {
                        if(speechNum < 3){
                            List<SentenceReciteDate> sentenceReciteDates = sentenceReciteDateList.get(position);
                            int num = Utils.getRandomInt(sentenceReciteDates.size());
                            sentenceReciteDates.get(num).setShow(true);
                        }
                        speechNum--;
                        showTip("内容不正确,请重背");
                    }
                }
                nextRecite();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Every error gets the same tip, whatever its code.
            showTip("没有网络或者评测已超过500次");
        }

        @Override
        public void onBeginOfSpeech() {
            Log.d("Service", "evaluator begin");
            sentenceReciteRecodeBg.setVisibility(View.VISIBLE);
            sentenceReciteRecode.setAnimation(rotate);
        }

        @Override
        public void onEndOfSpeech() {
            Log.d("Service", "evaluator stoped");
            sentenceReciteRecodeBg.setVisibility(View.GONE);
            sentenceReciteRecode.clearAnimation();
        }

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

    };

    /**
     * On a zero code, setParam is called. Any other code is shown to the user.
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            if (code != 0) {
                showTip("初始化失败，错误码：" + code);
            } else {
                setParam();
            }
        }
    };

    public void setParam() {
    }

    /**
     * Reads the text and its "sn" key from one recognizer result and stores it in mIatResults. The
     * map is then flattened into result with a space and cleared, so result grows by one segment
     * per callback. A bad JSON leaves sn null, and the text is stored under a null key.
     */
    private void printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        result = result+ resultBuffer.toString() + " ";
        mIatResults.clear();
    }

    /**
     * 听写监听器
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        // 会话结束回调接口，没有错误时，error为null
        public void onError(SpeechError error) {
            // An error counts as a failed attempt, using the same give-up rule as a low score, and
            // then moves on to the next recitation.
            if(speechNum == 0){
                isRecites.set(position,true);
                position++;
                speechNum = 3;
            }else {
                speechNum--;
                showTip("内容不正确,请重背");
            }
            result = "";
            nextRecite();
        }

        // 返回结果回调接口
        public void onResult(RecognizerResult results, boolean isLast) {
            // Partial results are added to result, and only the last one triggers scoring.
            printResult(results);
            if(isLast){
                sentenceReciteRecodeBg.setVisibility(View.GONE);
                sentenceReciteRecode.clearAnimation();
                if(!TextUtils.isEmpty(result)) {
                    // Each recognised word reveals the first still-hidden hint word equal to it,
                    // ignoring case. A word that repeats in the sentence is matched once per
                    // spoken occurrence.
                    String[] strings = result.split(" ");
                    for (int i = 0; i < strings.length; i++) {
                        String str = strings[i];
                        if (!TextUtils.isEmpty(str)) {
                            for (int t = 0; t < sentenceReciteDateList.get(position).size(); t++) {
                                SentenceReciteDate sentenceReciteDate = sentenceReciteDateList.get(position).get(t);
                                if (sentenceReciteDate.getWord().toLowerCase().equals(str.toLowerCase()) && !sentenceReciteDate.isShow()) {
                                    sentenceReciteDate.setShow(true);
                                    break;
                                }
                            }
                        }
                    }

                    // The score is the percentage of hint words now shown, rounded down by integer
                    // division. For example, 7 of 10 gives 70, which passes; 6 of 10 gives 60,
                    // which fails because the test is strictly above 60.
                    int num1 = 0;
                    for (int i = 0; i < sentenceReciteDateList.get(position).size(); i++) {
                        SentenceReciteDate sentenceReciteDate = sentenceReciteDateList.get(position).get(i);
                        if (sentenceReciteDate.isShow()) {
                            num1++;
                        }
                    }
                    int score = num1 * 100 / sentenceReciteDateList.get(position).size();
                    if (score > 60) {
                        Toast.makeText(getApplicationContext(), "背诵正确", Toast.LENGTH_SHORT).show();
                        speechNum = 3;
                        isTrues.set(position, true);
                        isRecites.set(position, true);
                        position++;
                    } else {
                        if (speechNum == 0) {
                            isRecites.set(position, true);
                            position++;
                            speechNum = 3;
                        } else {
                            speechNum--;
                            showTip("内容不正确,请重背");
                        }
                    }
                }else {
                    if(speechNum == 0){
                        isRecites.set(position,true);
                        position++;
                        speechNum = 3;
                    }else {
                        speechNum--;
                        showTip("内容不正确,请重背");
                    }
                }
                // Cleared so the next sentence starts without text from this one.
                result = "";
                nextRecite();
                adapter.notifyDataSetChanged();
            }
        }

        // 音量值0~30
        public void onVolumeChanged(int volume, byte[] data) {
        }

        // 开始录音
        public void onBeginOfSpeech() {
        }

        // 结束录音
        public void onEndOfSpeech() {
        }

        @Override
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
        }
    };

    /**
     * Moves position to the next sentence that still needs work and starts scoring it. Past the
     * last index it wraps to 0 without starting. Lines with empty English text are skipped by
     * recursion. If every later sentence is already passed, position stays where it is and nothing
     * starts.
     */
    private void nextRecite(){
        if(position == isTrues.size()){
            position = 0;
        }else {
            String str = englishWordLrcBean.items.get(position).content;
            if(TextUtils.isEmpty(str)){
                position++;
                nextRecite();
                adapter.notifyDataSetChanged();
            }else {
                // The first not-yet-passed index from position onward becomes current. The list
                // scrolls to keep it three rows below the top, and recording begins.
                for (int i = position; i < isTrues.size(); i++) {
                    if (!isTrues.get(i)) {
                        position = i;
                        adapter.notifyDataSetChanged();
                        if (position - 3 > 0) {
                            listView.setSelection(position - 3);
                        }
                        startSpeechEvaluator();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Configures a SpeechEvaluator for reading an English sentence: utf-8 reference text, a 2000
     * ms silence timeout before and after speech, a recording limit of timeOut ms, and a wav
     * recording under the user directory.
     */
    private void setSpeechEvaluatorParams(SpeechEvaluator ise,int timeOut) {
        // 设置语言
        String language = "en_us";
        ise.setParameter("language", language);
        // 设置需要评测的类型
        String category = "read_sentence";
        ise.setParameter("category", category);

        // 设置评测文本的编码
        ise.setParameter("text_encoding", "utf-8");

        // 设置前端点静音超时时间
        ise.setParameter("vad_bos", "2000");
        // 设置后端点静音检测时间
        ise.setParameter("vad_eos", "2000");
        // 设置录制时间
        ise.setParameter("speech_timeout", Integer.toString(timeOut));

        // 设置音频保存格式和路径
        ise.setParameter("audio_format", "wav");
        ise.setParameter("ise_audio_path", MusicUtil.getUserDir() + "iflytek/tts.wav");
    }

    /***********************科大讯飞*********************************/

    private SingEngine mEngine;
    /**
     * Callbacks from SingEngine. Work that touches views or recitation state is posted with
     * runOnUiThread, because the callbacks may arrive on another thread; the rest only log.
     */
    BaseSingEngine.ResultListener mResultListener = new BaseSingEngine.ResultListener() {

        @Override
        public void onBegin() {
            // Shows the spinning indicator when recording begins.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sentenceReciteRecodeBg.setVisibility(View.VISIBLE);
                    sentenceReciteRecode.setAnimation(rotate);
                }
            });
        }

        @Override
        public void onResult(final JSONObject result) {
            Log.d(TAG, result.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The score is result.overall. If the JSON lacks it, score stays 0 and the
                    // attempt counts as a failure.
                    int score = 0;
                    try {
                        JSONObject jsonObject = result.getJSONObject("result");
                        score = jsonObject.getInt("overall");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(score > 60){
                        sentenceReciteRecodeBg.setVisibility(View.GONE);
                        sentenceReciteRecode.clearAnimation();
                        Toast.makeText(getApplicationContext(),"背诵正确",Toast.LENGTH_SHORT).show();
                        speechNum = 3;
                        isTrues.set(position,true);
                        isRecites.set(position,true);
                        position++;
                    }else {
                        if(speechNum == 0){
                            isRecites.set(position,true);
                            position++;
                            speechNum = 3;
                        }else {
                            // No hint on the first failure (speechNum 3). The second and third
                            // failures each reveal one random hint word, which may be a word
                            // already shown.
                            if(speechNum < 3){
                                List<SentenceReciteDate> sentenceReciteDates = sentenceReciteDateList.get(position);
                                int num = Utils.getRandomInt(sentenceReciteDates.size());
                                sentenceReciteDates.get(num).setShow(true);
                            }
                            speechNum--;
                            showTip("内容不正确,请重背");
                        }
                    }
                    nextRecite();
                    adapter.notifyDataSetChanged();
                }
            });
        }

        // Only logged. Hiding the indicator on end is handled by mOnEndCallback.
        @Override
        public void onEnd(int errorCode, String reason) {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onEnd: " + errorCode);
        }

        @Override
        public void onUpdateVolume(int volume) {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onUpdateVolume: " + volume);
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
        public void onRecordingBuffer(byte[] bytes, int i) {

        }

        @Override
        public void onRecordLengthOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onRecordLengthOut: 录音超时");

        }

        @Override
        public void onReady() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onReady");
        }

        @Override
        public void onPlayCompeleted() {

        }

        @Override
        public void onRecordStop() {

        }
    };

    /**
     * Hides the recording indicator on the main thread when the engine reports its session ended.
     */
    OnEndCallback mOnEndCallback = new OnEndCallback() {
        @Override
        public void onEnd(ResultBody resultBody) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sentenceReciteRecodeBg.setVisibility(View.GONE);
                    sentenceReciteRecode.clearAnimation();
                }
            });
        }
    };

    /**
     * Audio errors are only logged and do not change recitation state.
     */
    BaseSingEngine.AudioErrorCallback mAudioErrorCallback = new BaseSingEngine.AudioErrorCallback() {
        @Override
        public void onAudioError(int i) {
            Log.d(TAG,"错误码："+i);
        }
    };

    /**
     * Builds and configures the engine on a new thread, so mEngine stays null until this finishes.
     * Calls made before then hit a null field. Any exception is only printed, which leaves mEngine
     * unset or only partly configured.
     */
    private void initEngine() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The listeners are attached before createEngine, so callbacks are in place
                    // from the first session.
                    mEngine = SingEngine.newInstance(SentenceReciteActivity.this);
                    mEngine.setListener(mResultListener);
                    mEngine.setOnEndCallback(mOnEndCallback);
                    mEngine.setAudioErrorCallback(mAudioErrorCallback);
                    mEngine.setAudioType(AudioTypeEnum.WAV);
                    mEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                    mEngine.setLogLevel(4);
                    // 关闭实时音量反馈
                    mEngine.disableVolume();
                    // 设置是否使用服务器端VAD功能
                    mEngine.setOpenVad(false, null);
                    // 初始化引擎
                    JSONObject initCfg = mEngine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY");
                    mEngine.setNewCfg(initCfg);
                    mEngine.createEngine();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //计时器
    private void initCountDownTimer(int time){
        // Stops the engine once the time runs out, which ends recording and leads to a scored
        // result. The 100 ms ticks do nothing. Each call makes a new timer, and earlier timers are
        // not cancelled.
        CountDownTimer countDownTimer = new CountDownTimer(time, 100) {

            @Override
            public void onTick(long time) {
            }

            @Override
            public void onFinish() {
                if(null != mEngine) {
                    mEngine.stop();
                }
            }
        };
        countDownTimer.start();
    }
}
