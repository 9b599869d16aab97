/*
 * Runs a recitation exercise for one item identified by mId. It first makes sure four subtitle
 * files (new words, notes, English, translation) exist locally, downloading any missing one and
 * re-checking after each success. Once all are present, it parses them and builds a masked answer
 * grid from the English lines. Speech results are matched word by word against that grid, and
 * matched words are revealed in a highlight color; typed text can instead be posted to a server,
 * whose marked-up reply fills the answer view. Prompt buttons briefly show one subtitle type, and
 * a timer hides it after two seconds through a main-thread handler; lrcType, answers and isShows
 * are the state shared by these paths.
 */
package com.jalriren.cet6.activitys;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.sunflower.FlowerCollector;
import com.jalriren.cet6.R;
import com.jalriren.cet6.gson.ReciteGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.result.util.JsonParser;
import com.jalriren.cet6.views.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ReciteActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = ReciteActivity.class.getSimpleName();
    private LoadingDialog dialog;
    // 语音听写对象
    private SpeechRecognizer mIat;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();
    // 语音识别界面
    private RelativeLayout reciteRecodeBg;
    private ImageView reciteRecode;
    // 语音识别动画
    private Animation rotate;
    // 背诵区域
    private EditText reciteEd;
    private ImageButton reciteSubmit;
    // 答案区域
    private TextView reciteAnswerTv;
    private ImageButton redo;// 重做按钮
    // 提示按钮可点击控件
    private ImageButton reciteBg;
    // 提示按钮
    private ImageButton reciteNewWord;
    private ImageButton reciteEn;
    private ImageButton reciteCn;
    private ImageButton reciteNotes;
    // 提示文本
    private TextView reciteNewWordTv;
    private TextView reciteEnTv;
    private TextView reciteCnTv;
    private TextView reciteNotesTv;
    private TextView reciteLrcTv;
    private ScrollView reciteEdSv;
    private ScrollView reciteAnswerTvSv;
    private ScrollView reciteTvSv;

    private LinearLayout reciteBottom;
    private View reciteSvDivision;
    private TextView title;
    /**
     * Created lazily by setRecitePromptTask and torn down by cancelTimer; one Timer thread serves
     * every scheduled hide task.
     */
    private Timer timer;
    /**
     * Only the most recently scheduled hide task is kept, so it can be cancelled when another
     * prompt is chosen.
     */
    private RecitePromptTask recitePromptTask;
    private Toast mToast;
    private LrcBean englishWordLrcBean;
    private LrcBean newWordLrcBean;
    private LrcBean translateWordLrcBean;
    private LrcBean notesWordLrcBean;
    private String musicTitle;
    private String newWordUrl;
    private String notesUrl;
    private String cnUrl;
    private String enUrl;

    /**
     * path, enPath, cnPath and notesWordPath are rebuilt on every checkLrcDown call from the user
     * directory, musicTitle, the type name and mId, so initData relies on checkLrcDown having run
     * first.
     */
    private String path;
    private String enPath;
    private String cnPath;
    private String notesWordPath;
    /**
     * mId goes into each local file name and into the submit request, so items sharing a title
     * still get separate files.
     */
    private String mId;
    private String musicPath;
    /**
     * Cloud engine type applied by setParam.
     */
    private String mEngineType = SpeechConstant.TYPE_CLOUD;
    /**
     * Becomes true on the first tap of the record area; a successful submit sets it back to false.
     */
    private boolean isRecite;
    // 0--新词 1--注释 2--英文 3--翻译
    private int lrcType = 2;// 提示显示的字幕类型，初始显示英文字幕
    // 单词答案库
    private List<List<String>> answers = new ArrayList<>();
    // 是否显示标志
    private List<List<Boolean>> isShows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent extras are read before the views and the dialog are set up. The recognizer is
        // created here, but its parameters are applied only after mInitListener reports success.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recite);
        mId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("musicTitle");
        musicPath = getIntent().getStringExtra("musicPath");
        newWordUrl = getIntent().getStringExtra("newWordUrl");
        cnUrl = getIntent().getStringExtra("cnUrl");
        enUrl = getIntent().getStringExtra("enUrl");
        notesUrl = getIntent().getStringExtra("notesUrl");
        mIat = SpeechRecognizer.createRecognizer(ReciteActivity.this, mInitListener);
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        initView();
        title.setText(musicTitle);
        // In a fresh activity dialog is still null, so the loading dialog is shown while initDown
        // checks for or downloads subtitle files.
        if (dialog == null)
            initLoadingDialog();
        rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        // initDown either dismisses the dialog and builds the answer grid at once, or starts the
        // first pending download.
        initDown();
    }

    /**
     * Looks up every view and registers this activity as click listener for the seven buttons
     * handled in onClick; must run before any other code touches these fields.
     */
    private void initView() {
        reciteBg = (ImageButton) findViewById(R.id.recite_bg);
        reciteEd = (EditText) findViewById(R.id.recite_ed);
        reciteLrcTv = (TextView) findViewById(R.id.recite_tv);
        reciteNewWord = (ImageButton) findViewById(R.id.recite_new_word);
        reciteEn = (ImageButton) findViewById(R.id.recite_en);
        reciteCn = (ImageButton) findViewById(R.id.recite_translate);
        reciteNotes = (ImageButton) findViewById(R.id.recite_notes);
        reciteRecodeBg = (RelativeLayout) findViewById(R.id.recite_recode_bg);
        reciteNewWordTv = (TextView) findViewById(R.id.recite_new_word_tv);
        reciteEnTv = (TextView) findViewById(R.id.recite_en_tv);
        reciteCnTv = (TextView) findViewById(R.id.recite_translate_tv);
        reciteNotesTv = (TextView) findViewById(R.id.recite_notes_tv);
        reciteRecode = (ImageView) findViewById(R.id.recite_recode);
        reciteTvSv = (ScrollView) findViewById(R.id.recite_tv_sv);
        reciteEdSv = (ScrollView) findViewById(R.id.recite_ed_sv);
        reciteAnswerTvSv = (ScrollView) findViewById(R.id.recite_answer_tv_sv);
        reciteAnswerTv = (TextView) findViewById(R.id.recite_answer_tv);
        reciteSubmit = (ImageButton) findViewById(R.id.recite_submit);
        title = (TextView) findViewById(R.id.recite_title);
        redo = (ImageButton) findViewById(R.id.recite_redo);
        reciteBottom = (LinearLayout) findViewById(R.id.recite_bottom);
        reciteSvDivision = findViewById(R.id.recite_sv_division);

        reciteBg.setOnClickListener(this);
        reciteNewWord.setOnClickListener(this);
        reciteEn.setOnClickListener(this);
        reciteCn.setOnClickListener(this);
        reciteNotes.setOnClickListener(this);
        reciteSubmit.setOnClickListener(this);
        redo.setOnClickListener(this);
    }

    /**
     * Reuses the single Toast from onCreate, so a new message replaces the current one instead of
     * queueing behind it.
     */
    private void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // setParam runs only on a successful init; on any other code only the error code is
            // shown.
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败，错误码：" + code);
            } else {
                // 初始化成功后设置听写参数
                setParam();
            }
        }
    };

    /**
     * Resets all recognizer parameters, then asks for cloud recognition of US English, results as
     * JSON and no punctuation.
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);

        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
        mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
        mIat.setParameter(SpeechConstant.ACCENT,null);
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, "4000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, "4000");

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, "0");

        // 设置音频保存格式和路径
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // Recorded audio is saved as wav under the user directory returned by MusicUtil.
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, MusicUtil.getUserDir()+"iflytek/tts.wav");
    }

    @Override
    public void onClick(View v) {
        // Tapping the record area: the first tap of a session enters recitation mode,
        // un-highlights the active prompt button and sets lrcType to -1, which neither
        // reductionBottomViewBg nor setBottomViewBg treats as a button.
        if (v == reciteBg) {
            if (!isRecite) {
                isRecite = true;
                reductionBottomViewBg();
                lrcType = -1;
            }
            FlowerCollector.onEvent(ReciteActivity.this, "iat_recognize");

            // Clearing the partial-result map keeps pieces from an earlier session out of this
            // one.
            mIatResults.clear();
            // 不显示听写对话框
            ret = mIat.startListening(mRecognizerListener);
            if (ret != ErrorCode.SUCCESS) {
                showTip("听写失败,错误码：" + ret);
            } else {
                showTip(getString(R.string.text_begin));
            }
        } else if (v == reciteEn) {
            // Each prompt button follows the same four steps: un-highlight the old button while
            // lrcType still holds the old type, switch lrcType, highlight the new button, then
            // fill the prompt and schedule it to hide. Tapping the type that is already active
            // does nothing, so its timer is not restarted.
            if (lrcType != 2) {
                reductionBottomViewBg();
                lrcType = 2;
                setBottomViewBg();
                initLrc(lrcType);
                setRecitePromptTask();
            }
        } else if (v == reciteCn) {
            if (lrcType != 3) {
                reductionBottomViewBg();
                lrcType = 3;
                setBottomViewBg();
                initLrc(lrcType);
                setRecitePromptTask();
            }
        } else if (v == reciteNotes) {
            if (lrcType != 1) {
                reductionBottomViewBg();
                lrcType = 1;
                setBottomViewBg();
                initLrc(lrcType);
                setRecitePromptTask();
            }
        } else if(v==reciteNewWord){
            if (lrcType != 0) {
                reductionBottomViewBg();
                lrcType = 0;
                setBottomViewBg();
                initLrc(lrcType);
                setRecitePromptTask();
            }
        }
        else if (v == reciteSubmit) {
            // Posts the typed text with the item id and type "2"; an empty box is rejected locally
            // and no request is sent.
            String content = reciteEd.getText().toString();
            if (TextUtils.isEmpty(content)) {
                showTip("背诵内容为空");
            } else {
                Log.d("ReciteTask",content+"---"+mId);
                OkHttpUtils
                        .post()
                        .url("http://www.recite-app.example/api_product/recite")
                        .addParams("id", mId)
                        .addParams("content", content)
                        .addParams("type", "2")
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }

                            @Override
                            public void onResponse(String response, int id) {
                                // The reply is parsed into a generic RequestResult wrapping
                                // ReciteGson; ret equal to "0" means success, and anything else
                                // shows the server's msg.
                                RequestResult<ReciteGson> requestResult = new Gson().fromJson(response,new TypeToken<RequestResult<ReciteGson>>(){}.getType());
                                if (requestResult.ret.equals("0")){
                                    // On success the screen switches to the answer view: prompt,
                                    // bottom bar, edit area and divider are hidden, recitation
                                    // mode ends, and the English text is loaded into the hidden
                                    // prompt view.
                                    reciteAnswerTvSv.setVisibility(View.VISIBLE);
                                    reciteTvSv.setVisibility(View.GONE);
                                    lrcType = 2;
                                    initLrc(lrcType);
                                    reciteBottom.setVisibility(View.GONE);
                                    isRecite = false;
                                    reciteEdSv.setVisibility(View.GONE);
                                    reciteSvDivision.setVisibility(View.GONE);
                                    String data = requestResult.data.content;
                                    if (!TextUtils.isEmpty(data)){
                                        // The server marks highlighted spans as #word##. The
                                        // double marker must be replaced first, or each # in ##
                                        // would become an opening tag. Example: "a #b## c" becomes
                                        // "a <font ...>b</font> c".
                                        data = data.replace("##","</font>").replace("#","<font color='#27c277'>");
                                        // The flags form of Html.fromHtml exists only from Android
                                        // N; older versions fall back to the single-argument form.
                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                            reciteAnswerTv.setText(Html.fromHtml(data, Html.FROM_HTML_MODE_COMPACT));
                                        }else {
                                            @SuppressWarnings("deprecation")
                                            Spanned spanned = Html.fromHtml(data);
                                            reciteAnswerTv.setText(spanned);
                                        }
                                    }
                                }else {
                                    showTip(requestResult.msg);
                                }
                                Log.d("ReciteTask",response);
                            }
                        });
            }
        }
        else if (v==redo){
            // Redo hides every word again by resetting all flags in place. answers and the shape
            // of isShows stay as they are, and the grid is redrawn.
            for (int i=0;i<isShows.size();i++){
                for (int j=0;j<isShows.get(i).size();j++){
                    isShows.get(i).set(j,false);
                }
            }
            initShow();
        }
    }

    /**
     * Last return code from startListening, used only for the error tip.
     */
    int ret = 0;
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // printResult appends every partial result to the edit box, so by the last callback
            // the box holds all the spoken text.
            printResult(results);
            if (isLast) {
                // 最后的结果：与答案逐词比对，命中的单词标记为显示
                String result = reciteEd.getText().toString();
                reciteEd.setText("");
                showTip(result);
                if (!TextUtils.isEmpty(result)) {
                    // Example: answers [[I, love, you], [love, me]] and spoken "love love". The
                    // first "love" reveals answers[0][1] and both loops stop. The second skips
                    // that word because it is already shown and reveals answers[1][0]. Both sides
                    // go through Utils.pureString, trim and lower case before comparing; a spoken
                    // word with no hidden match reveals nothing.
                    String[] mResults = result.split(" ");
                    boolean isBreak = false;
                    for (String mResult : mResults) {
                        for (int j = 0; j < answers.size(); j++) {
                            for (int k = 0; k < answers.get(j).size(); k++) {
                                if (Utils.pureString(mResult).trim().toLowerCase().equals(Utils.pureString(answers.get(j).get(k)).trim().toLowerCase()) && !isShows.get(j).get(k)) {
                                    isShows.get(j).set(k, true);
                                    // isBreak carries the inner break out of the line loop, so
                                    // each spoken word reveals at most one answer word; it is
                                    // reset before the next spoken word.
                                    isBreak = true;
                                    break;
                                }
                            }
                            if (isBreak) {
                                isBreak = false;
                                break;
                            }
                        }
                    }
                    // The grid is redrawn once, after every spoken word is processed, and only
                    // when the result was not empty.
                    initShow();
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Recognition errors are only reported as a tip; the grid stays as it was.
            showTip(error.getPlainDescription(true));
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            reciteRecodeBg.setVisibility(View.GONE);
            reciteRecode.clearAnimation();
            showTip("结束背诵");
        }

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            reciteRecodeBg.setVisibility(View.VISIBLE);
            reciteRecode.startAnimation(rotate);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Extracts the text from the recognizer JSON with JsonParser and reads its sn field; if the
     * JSON cannot be parsed, sn stays null and the text is still stored under that key. The map is
     * joined in insertion order and appended to the edit box with a trailing space, then cleared,
     * so each call appends only its own piece.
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

        StringBuilder resultBuffer = new StringBuilder();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        reciteEd.append(resultBuffer.toString()+" ");
        mIatResults.clear();
    }

    /**
     * Builds a loading dialog that neither back nor an outside touch can dismiss, and shows it at
     * once; it stays up until initDown finds all files ready.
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
     * Acts as a loop driven by callbacks: each numbered case downloads one missing file, and its
     * success callback calls initDown again until checkLrcDown returns -1. Example: new-word file
     * present, enUrl set but English file missing gives 2, so enUrl is fetched first and the check
     * then repeats.
     */
    private void initDown() {
        switch (checkLrcDown()) {
            case -1:
                // -1 means nothing is left to fetch, so the subtitles are parsed and the grid
                // drawn.
                if (dialog != null) dialog.dismiss();
                initData();
                break;
            case 0:
                if (dialog == null) initLoadingDialog();
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc", newWordUrl);
                break;
            case 1:
                if (dialog == null) initLoadingDialog();
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc", notesUrl);
                break;
            case 2:
                if (dialog == null) initLoadingDialog();
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc", enUrl);
                break;
            case 3:
                if (dialog == null) initLoadingDialog();
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc", cnUrl);
                break;
        }
    }

    /**
     * Rebuilds the four local paths and returns the first type still needed, in the order new
     * words (0), English (2), translation (3), notes (1). A type counts as ready when its URL is
     * empty or its file exists, so an empty URL is never downloaded.
     */
    private int checkLrcDown() {
        path = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc";
        enPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc";
        cnPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc";
        notesWordPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc";
        // 返回第一个需要下载的字幕类型，全部就绪时返回-1
        return TextUtils.isEmpty(newWordUrl) || new File(path).exists() ?
                TextUtils.isEmpty(enUrl) || new File(enPath).exists() ?
                        TextUtils.isEmpty(cnUrl) || new File(cnPath).exists() ?
                                TextUtils.isEmpty(notesUrl) || new File(notesWordPath).exists() ?
                                        -1 : 1 : 3 : 2 : 0;
    }

    /**
     * Parses all four subtitle files, passing LrcParser whether a .tmp file exists beside each
     * one. The answer grid is built from the English subtitles before the first draw.
     */
    private void initData() {
        File notesWordTmp = new File(notesWordPath + ".tmp");
        File enTmp = new File(enPath + ".tmp");
        File cnTmp = new File(cnPath + ".tmp");
        File newWordTmp = new File(path + ".tmp");

        notesWordLrcBean = LrcParser.parserLrcFromFile(notesWordPath, notesWordTmp.exists(), "spot");
        englishWordLrcBean = LrcParser.parserLrcFromFile(enPath, enTmp.exists(), "spot");
        translateWordLrcBean = LrcParser.parserLrcFromFile(cnPath, cnTmp.exists(), "spot");
        newWordLrcBean = LrcParser.parserLrcFromFile(path, newWordTmp.exists(), "spot");

        initAnswer();
        initShow();
    }

    /**
     * Splits each English line on single spaces and adds a list of false flags of the same length,
     * keeping answers and isShows the same shape line by line. Consecutive spaces give empty
     * words, and these get flags too. It appends rather than replaces, so it relies on running
     * once per activity.
     */
    private void initAnswer() {
        if (englishWordLrcBean.items.size() > 0) {
            for (int i=0;i<englishWordLrcBean.items.size();i++){
                String[] answer = englishWordLrcBean.items.get(i).content.split(" ");
                List<String> words = new ArrayList<String>(Arrays.asList(answer));
                answers.add(words);
                // 对是否显示标志进行初始化，false为不显示
                List<Boolean> show = new ArrayList<>();
                for (int j = 0; j < answer.length; j++) {
                    show.add(false);
                }
                isShows.add(show);
            }
        }
    }

    /**
     * Builds an HTML string line by line: revealed words in the highlight color, hidden ones
     * passed through Utils.getX, each followed by a space and each line ended by \r\n. With no
     * answer lines a placeholder message is shown instead.
     */
    private void initShow() {
        String lrc = "";
        if (answers.size() > 0) {
            for (int i = 0; i < answers.size(); i++) {
                for (int j = 0; j < answers.get(i).size(); j++) {
                    if (isShows.get(i).get(j)) {
                        lrc += "<font color='#27c277'>" + answers.get(i).get(j) + "</font> ";
                    } else {
                        lrc += Utils.getX(answers.get(i).get(j)) + " ";
                    }
                }
                lrc += "\r\n";
            }
        } else {
            lrc = "没有歌词";
        }
        reciteAnswerTv.setText(Utils.getSpanned(lrc));
    }

    /**
     * Fetches url into dir/filename. On success the file goes through LrcParser.encodeLrc before
     * initDown checks again; on failure the user is told to check the network and the activity
     * closes, the toast using the application context since the activity is finishing.
     */
    public void downLrcFile(final String dir, final String filename, final String url) {
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(dir, filename) {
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

    /**
     * Joins the items of the chosen subtitle type into one string for the prompt view; only type 0
     * leaves out the separator after its last line. With no items a type-specific placeholder is
     * shown, and any other type value leaves the text empty.
     */
    private void initLrc(int type) {
        String lrc = "";
        switch (type) {
            case 0:
                if (newWordLrcBean.items.size() > 0) {
                    for (int i = 0; i < newWordLrcBean.items.size(); i++) {
                        if (i == newWordLrcBean.items.size() - 1) {
                            lrc += newWordLrcBean.items.get(i).content;
                        } else {
                            lrc += newWordLrcBean.items.get(i).content + "\r\n";
                        }
                    }
                } else {
                    lrc = "没有生词歌词";
                }
                break;
            case 1:
                if (notesWordLrcBean.items.size() > 0) {
                    for (int i = 0; i < notesWordLrcBean.items.size(); i++) {
                        lrc += notesWordLrcBean.items.get(i).content + "\r\n";
                    }
                } else {
                    lrc = "没有注释歌词";
                }
                break;
            case 2:
                if (englishWordLrcBean.items.size() > 0) {
                    for (int i = 0; i < englishWordLrcBean.items.size(); i++) {
                        lrc += englishWordLrcBean.items.get(i).content + "\r\n";
                    }
                } else {
                    lrc = "没有英文歌词";
                }
                break;
            case 3:
                if (translateWordLrcBean.items.size() > 0) {
                    for (int i = 0; i < translateWordLrcBean.items.size(); i++) {
                        lrc += translateWordLrcBean.items.get(i).content + "\r\n";
                    }
                } else {
                    lrc = "没有翻译歌词";
                }
                break;
        }

        reciteLrcTv.setText(Utils.getSpanned(lrc));
    }

    /**
     * Restores the plain background and text color of the button for the current lrcType. It reads
     * the old value, so it must run before lrcType changes; for -1 it does nothing.
     */
    private void reductionBottomViewBg() {
        switch (lrcType) {
            case 0:
                reciteNewWord.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                reciteNewWordTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 1:
                reciteNotes.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                reciteNotesTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 2:
                reciteEn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                reciteEnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 3:
                reciteCn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                reciteCnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
        }
    }

    /**
     * Highlights the button for the current lrcType, so it must run after lrcType is set.
     */
    private void setBottomViewBg() {
        switch (lrcType) {
            case 0:
                reciteNewWord.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                reciteNewWordTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            case 1:
                reciteNotes.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                reciteNotesTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            case 2:
                reciteEn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                reciteEnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            case 3:
                reciteCn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                reciteCnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
        }
    }

    /**
     * Runs on the Timer thread and only posts message 0, leaving all view changes to handler.
     */
    class RecitePromptTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 设置提示界面消失任务
     */
    private void setRecitePromptTask() {
        // The Timer is made on first use. Cancelling the pending task first means switching
        // prompts restarts the two-second window instead of letting an older task hide the new
        // prompt early.
        if (timer == null) {
            timer = new Timer();
        }

        if (recitePromptTask != null) {
            recitePromptTask.cancel();
        }

        // Shows the prompt and hides the answer view now; the task scheduled 2000 ms later
        // reverses this.
        reciteTvSv.setVisibility(View.VISIBLE);
        reciteAnswerTvSv.setVisibility(View.GONE);
        recitePromptTask = new RecitePromptTask();
        timer.schedule(recitePromptTask, 2000);
    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and may touch views. It switches back to the answer view, un-highlights the prompt button,
     * and sets lrcType to -1 so the next tap on any prompt button takes effect.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            reciteAnswerTvSv.setVisibility(View.VISIBLE);
            reciteTvSv.setVisibility(View.GONE);
            // 重置背景颜色
            reductionBottomViewBg();
            lrcType = -1;
        }
    };

    /**
     * 取消背诵句子提示面板计时器
     */
    private void cancelTimer() {
        // Cancels the pending task and the Timer thread, then drops the Timer, so a later
        // setRecitePromptTask would build a new one.
        if (timer != null) {
            if (recitePromptTask != null) {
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
        // Stopping the Timer here keeps any pending hide task from posting to this activity's
        // handler after it is destroyed.
        cancelTimer();
    }

    /**
     * Closes the screen; the View argument is not read.
     */
    public void OnBack(View view){
        finish();
    }
}
