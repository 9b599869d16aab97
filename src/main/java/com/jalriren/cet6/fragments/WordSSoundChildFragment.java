/*
 * Runs one page of a word pronunciation drill: it shows a word, records the learner while a button
 * is held and turns the returned score JSON into colored stress, phone and letter markup. Holding
 * the evaluate button configures the SingEngine and starts recording to a per-word wav file, and
 * releasing the button stops it. Results arrive as a broadcast that every page receives, so each
 * page acts only when the position and word type match its own. A scored result is stored through
 * ScoreDaoHelper and announced with this class's RESULT broadcast. The same wav file can be
 * replayed from the record button.
 */
package com.jalriren.cet6.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.EvaluatorListener;
import com.xs.SingEngine;
import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.dao.WordUtilDao;
import com.jalriren.cet6.gson.SSoundWordResultGson;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.SSoundUtil;
import com.jalriren.cet6.utils.SSoundWordDetailUtil;
import com.jalriren.cet6.utils.SSoundWordPhoneUtil;
import com.jalriren.cet6.utils.SSoundWordStressUtil;
import com.jalriren.cet6.utils.SentenceDataHelperUtil;
import com.jalriren.cet6.utils.StartIntentConfig;
import com.jalriren.cet6.utils.SyntheticAudio;
import com.jalriren.cet6.utils.SyntheticAudioListener;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;
import com.jalriren.cet6.views.MessageDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * All collaborators come from getInstance and are held in fields rather than in fragment
 * arguments. An instance built any other way has a null wordUtil, so onCreateView leaves the
 * layout unfilled and registers no receiver.
 */
public class WordSSoundChildFragment extends Fragment implements View.OnClickListener {
    /**
     * Action of the broadcast this page sends after scoring. It differs from the
     * WordSSoundFragment.RESULT action the pages listen for, so the page's own broadcast never
     * comes back to its receiver.
     */
    public static final String RESULT = "com.jalriren.cet6.fragments.WordSSoundChildFragment.RESULT";
    /**
     * Action for the error-word broadcast, which carries position and word type but no score.
     */
    public static final String ERROR_WORD = "com.jalriren.cet6.fragments.WordSSoundChildFragment.ERROR_WORD";
    private int viewPagerPosition;
    private TextView wordNameTv;
    private TextView wordPho;
    private TextView wordCn;
    private int wordType;
    private WordUtilDao wordUtilDao;
    private Map<Integer, Integer> selectPosition;
    private TextView phoneTv, stressTv, readEvaluate, readRecode;
    private SyntheticAudio syntheticAudio;
    private SyntheticAudioListener syntheticAudioListener;
    private WordUtil wordUtil;
    private SingEngine mEngine;
    private RelativeLayout reciteBg;
    private ImageView reciteIv;
    private Animation rotate;
    private TextView resultTitle, errorWord;
    private LinearLayout resultBg;
    private TextView overallTv;
    private MediaPlayer mediaPlayer;
    private MessageDialog messageDialog;
    /**
     * Joined, together with tId and sType, into cId, the key of this page's score record.
     */
    private String pId, qId, mId, cId, tId, uId;
    private String[] lIds;
    private int sType;
    // Attempts left before a failing read of a type 2 word is scored anyway
    private int spNum = 3;

    /**
     * Copies every argument into fields without a Bundle, and derives tId from the pager position
     * through Utils.getThreeDigits. The EvaluatorListener argument is not stored.
     */
    public static WordSSoundChildFragment getInstance(int viewPagerPosition, int wordType, EvaluatorListener mEvaluatorListener, WordUtilDao wordUtilDao, Map<Integer, Integer> selectPosition, SyntheticAudio syntheticAudio, SyntheticAudioListener syntheticAudioListener, WordUtil wordUtil, SingEngine mEngine, String pId, String qId, String[] lIds, int sType, String mId, String uId) {
        WordSSoundChildFragment wf = new WordSSoundChildFragment();
        wf.viewPagerPosition = viewPagerPosition;
        wf.wordType = wordType;
        wf.uId = uId;
        wf.wordUtilDao = wordUtilDao;
        wf.selectPosition = selectPosition;
        wf.syntheticAudio = syntheticAudio;
        wf.syntheticAudioListener = syntheticAudioListener;
        wf.wordUtil = wordUtil;
        wf.mEngine = mEngine;
        wf.pId = pId;
        wf.qId = qId;
        wf.lIds = lIds;
        wf.sType = sType;
        wf.mId = mId;
        wf.tId = Utils.getThreeDigits(viewPagerPosition);
        return wf;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.word_ssound_child_fragment, container, false);
        if (wordUtil != null) {
            // The score key is plain string concatenation: mId "m", pId "p", qId "q", lIds[0] "l",
            // tId "t" and sType 1 give "mpqlt1". lIds must have at least one element.
            cId = mId + pId + qId + lIds[0] + tId + sType;
            initView(view);
            // The receiver is registered only when wordUtil is set, which is the same condition
            // onDestroy checks before unregistering.
            registerMyReceiver();
            wordNameTv.setText(wordUtil.getWordName());
            wordPho.setText(wordUtil.getWordPhonogram());
            wordTra = wordUtil.getWordTranslate();
            // Type 2 words show the second "|"-separated segment of the translation, so "a|b"
            // shows "b". After a scored result the full wordTra replaces it.
            if (wordType == 2 && wordTra.contains("|")) {
                wordCn.setText(String.valueOf(wordTra.split("\\|")[1]));
            } else {
                wordCn.setText(wordTra);
            }
            // Loaded once here and reused for every press of the evaluate button.
            rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
            initOnTouchListener();
        }
        return view;
    }

    private void initView(View view) {
        wordNameTv = (TextView) view.findViewById(R.id.word_name);
        wordPho = (TextView) view.findViewById(R.id.word_phonogram);
        wordCn = (TextView) view.findViewById(R.id.word_cn);
        resultTitle = (TextView) view.findViewById(R.id.word_ssound_child_result_title);
        resultBg = (LinearLayout) view.findViewById(R.id.word_ssound_child_result_bg);
        overallTv = (TextView) view.findViewById(R.id.word_ssound_child_fragment_overall);
        phoneTv = (TextView) view.findViewById(R.id.word_ssound_child_fragment_phone);
        stressTv = (TextView) view.findViewById(R.id.word_ssound_child_fragment_stress);
        readEvaluate = (TextView) view.findViewById(R.id.word_ssound_child_fragment_read_evaluate);
        readRecode = (TextView) view.findViewById(R.id.word_ssound_child_fragment_read_recode);
        reciteBg = (RelativeLayout) view.findViewById(R.id.word_ssound_child_fragment_recite_recode_bg);
        reciteIv = (ImageView) view.findViewById(R.id.word_ssound_child_fragment_recite_recode);
        errorWord = (TextView) view.findViewById(R.id.word_ssound_child_fragment_error_word);
        readRecode.setOnClickListener(this);
        // Type 2 hides the word and its phonetics, so the learner reads from the translation
        // alone. The broadcast receiver makes them visible only after a result is scored.
        if (wordType == 2) {
            errorWord.setVisibility(View.VISIBLE);
            wordNameTv.setVisibility(View.INVISIBLE);
            wordPho.setVisibility(View.INVISIBLE);
            errorWord.setOnClickListener(this);
        } else {
            wordNameTv.setVisibility(View.VISIBLE);
            wordPho.setVisibility(View.VISIBLE);
            errorWord.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initOnTouchListener() {
        readEvaluate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // ACTION_DOWN first stops any synthesized speech, then shows the spinning
                // indicator and starts evaluation. UP or CANCEL hides the indicator and stops the
                // engine. Returning true for every event keeps the press from also being handled
                // as a click.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    syntheticAudio.stopSpeaking();
                    reciteBg.setVisibility(View.VISIBLE);
                    reciteIv.setAnimation(rotate);
                    strtEvaluate(wordUtil.getWordName());
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    reciteBg.setVisibility(View.GONE);
                    reciteIv.clearAnimation();
                    mEngine.stop();
                }
                return true;
            }
        });
    }

    /**
     * Builds a word-scoring request with the word as reference text, rank 100 and phdet 1. It
     * records to SSound/<word><wordType>.wav under the user directory, which is the same path
     * onClick plays back. Any exception is only printed, so a failed start gives no result while
     * the indicator stays up until release.
     */
    private void strtEvaluate(String speechEvaluatorString) {
        try {
            JSONObject request = new JSONObject();
            request.put("coreType", "en.word.score");
            request.put("refText", speechEvaluatorString);
            request.put("rank", 100);
            request.put("phdet", 1);
            mEngine.setWavPath(MusicUtil.getUserDir() + "SSound/" + speechEvaluatorString + wordType + ".wav");
            JSONObject startCfg = mEngine.buildStartJson("guest", request);
            mEngine.setStartCfg(startCfg);
            mEngine.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for the parent's RESULT and MAIN_PLAY_WORD actions. Both reach every page, and each
     * page filters them by position and type.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.fragments.WordSSoundFragment.RESULT");
        filter.addAction("com.jalriren.cet6.fragments.WordSSoundFragment.MAIN_PLAY_WORD");
        getContext().registerReceiver(myReceiver, filter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.fragments.WordSSoundFragment.RESULT")) {
                int position = intent.getIntExtra("position", 0);
                int type = intent.getIntExtra("type", 0);
                // RESULT carries the type under "type", while MAIN_PLAY_WORD uses "word_type". A
                // missing extra reads as 0.
                if (position == viewPagerPosition && type == wordType) {
                    String result = intent.getStringExtra("result");
                    SSoundWordResultGson sSoundWordResultGson = new Gson().fromJson(result, new TypeToken<SSoundWordResultGson>() {
                    }.getType());
                    int overall = sSoundWordResultGson.result.overall;
                    // Colors by band: 80 and above uses title_bar_bg_color, 70 to 79 blue, 60 to
                    // 69 FF9800, and below 60 red. The same thresholds color the phones and
                    // letters below.
                    if (overall >= 80) {
                        overallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                    } else if (overall >= 70) {
                        overallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                    } else if (overall >= 60) {
                        overallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.FF9800));
                    } else {
                        overallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    }
                    // spNum starts at 3. A first failing read of a type 2 word drops it to 2 and a
                    // second drops it to 1; both only show a retry toast. The third failing read
                    // is scored, and spNum goes back to 3. Other word types, and any read of 60 or
                    // more, are scored at once.
                    if (wordType == 2 && overall < 60 && spNum != 1) {
                        spNum--;
                        Toast.makeText(getContext(), "读音不准确或不是当前词,请重新读词", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // initScore saves the score and broadcasts pass or fail before the result
                    // panel is filled.
                    initScore(overall);
                    spNum = 3;
                    wordNameTv.setVisibility(View.VISIBLE);
                    wordPho.setVisibility(View.VISIBLE);
                    resultTitle.setVisibility(View.VISIBLE);
                    resultBg.setVisibility(View.VISIBLE);
                    overallTv.setText(String.valueOf(overall));

                    // Builds three HTML strings across all details: bracketed stress groups,
                    // bracketed phone groups, and the word's colored letters joined by spaces.
                    String phone = "";
                    String stress = "";
                    String name = "";
                    for (SSoundWordDetailUtil sSoundWordDetailUtil : sSoundWordResultGson.result.details) {
                        // Holds one flag per sub-symbol of the stress entries, in order. The phone
                        // loop reads these flags by index to place the stress mark.
                        List<Boolean> phones = new ArrayList<>();
                        String ph = "", st = "", word = "";
                        if (sSoundWordDetailUtil.stress != null) {
                            for (SSoundWordStressUtil sSoundWordStressUtil : sSoundWordDetailUtil.stress) {
                                boolean isStress = false;
                                boolean userStress = false;
                                boolean isPhoneStress = false;
                                String resultStress = "";
                                // ref 1 marks the syllable that should be stressed, and score 1
                                // means the learner stressed it.
                                if (sSoundWordStressUtil.ref == 1) {
                                    isStress = true;
                                    isPhoneStress = true;
                                    if (sSoundWordStressUtil.score == 1) userStress = true;
                                }
                                // The symbols in myChar are split on "_" and each one is mapped
                                // through SSoundUtil.getIPA88UK.
                                String[] stressSplit = sSoundWordStressUtil.myChar.split("_");
                                for (String s : stressSplit) {
                                    resultStress += SSoundUtil.getIPA88UK(s);
                                    // The toggle flags only the first symbol of a stressed
                                    // syllable. For myChar "p_r_ae" with ref 1, the flags added
                                    // are true, false, false.
                                    if (isPhoneStress) {
                                        phones.add(isPhoneStress);
                                        if (!isPhoneStress) isPhoneStress = true;
                                        else isPhoneStress = false;
                                    } else {
                                        phones.add(isPhoneStress);
                                    }
                                }
                                // Stressed syllables get a leading apostrophe and are shown green
                                // if the learner stressed them and red otherwise. Unstressed
                                // syllables stay uncolored.
                                if (isStress) {
                                    resultStress = "'" + resultStress;
                                    if (userStress) {
                                        resultStress = "<font color='#27c277'>" + resultStress + "</font>";
                                    } else {
                                        resultStress = "<font color='#ff0000'>" + resultStress + "</font>";
                                    }
                                }
                                st += resultStress;
                            }
                        }
                        // Each phone is colored by its own score. The flag at the same index adds
                        // the apostrophe, so whenever phones is non-empty it needs at least one
                        // entry per phone.
                        for (int i = 0; i < sSoundWordDetailUtil.phone.size(); i++) {
                            int score = sSoundWordDetailUtil.phone.get(i).score;
                            String ipa88uk;
                            // Without stress data, phones stays empty and no apostrophes are
                            // added.
                            if (phones.size() != 0) {
                                if (phones.get(i)) {
                                    ipa88uk = "'" + SSoundUtil.getIPA88UK(sSoundWordDetailUtil.phone.get(i).myChar);
                                } else {
                                    ipa88uk = SSoundUtil.getIPA88UK(sSoundWordDetailUtil.phone.get(i).myChar);
                                }
                            } else {
                                ipa88uk = SSoundUtil.getIPA88UK(sSoundWordDetailUtil.phone.get(i).myChar);
                            }
                            if (score >= 80) {
                                ipa88uk = "<font color='#27c277'>" + ipa88uk + "</font>";
                            } else if (score >= 70) {
                                ipa88uk = "<font color='#0000FF'>" + ipa88uk + "</font>";
                            } else if (score >= 60) {
                                ipa88uk = "<font color='#FF9800'>" + ipa88uk + "</font>";
                            } else {
                                ipa88uk = "<font color='#ff0000'>" + ipa88uk + "</font>";
                            }
                            ph += ipa88uk;
                        }
                        // Letters map to phones through phid, a "_"-separated list of 1-based
                        // letter positions: phid "1_2" colors the first two letters by that
                        // phone's score. The first matching phone wins, and a letter no phone
                        // covers is left plain.
                        char[] wordChar = sSoundWordDetailUtil.myChar.toCharArray();
                        for (int i = 0; i < wordChar.length; i++) {
                            String w = "";
                            int score = 0;
                            for (SSoundWordPhoneUtil sSoundWordPhoneUtil : sSoundWordDetailUtil.phone) {
                                List<String> phidList = Arrays.asList(sSoundWordPhoneUtil.phid.split("_"));
                                if (phidList.contains(String.valueOf(i + 1))) {
                                    w = String.valueOf(wordChar[i]);
                                    score = sSoundWordPhoneUtil.score;
                                    break;
                                }
                            }
                            if (TextUtils.isEmpty(w)) {
                                word +=  String.valueOf(wordChar[i]);
                            } else if (score >= 80) {
                                word += "<font color='#27c277'>" + w + "</font>";
                            } else if (score >= 70) {
                                word += "<font color='#0000FF'>" + w + "</font>";
                            } else if (score >= 60) {
                                word += "<font color='#FF9800'>" + w + "</font>";
                            } else {
                                word += "<font color='#ff0000'>" + w + "</font>";
                            }
                        }
                        // Each detail adds one bracketed group to stress and to phone. name ends
                        // with a space, which is trimmed when it is set.
                        name += word + " ";
                        stress += "[" + st + "]";
                        phone += "[" + ph + "]";
                    }
                    // Utils.getSpanned turns the font tags built above into styled text.
                    stressTv.setText(Utils.getSpanned(stress));
                    phoneTv.setText(Utils.getSpanned(phone));
                    wordNameTv.setText(Utils.getSpanned(name.trim()));
                    // Restores the full translation, including any segment that was hidden for
                    // type 2.
                    wordCn.setText(wordTra);
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.WordSSoundFragment.MAIN_PLAY_WORD")) {
                int position = intent.getIntExtra("position", 0);
                int type = intent.getIntExtra("word_type", 0);
                // Speaks the word with the shared synthesizer when the parent asks this page to.
                if (position == viewPagerPosition && type == wordType) {
                    syntheticAudio.startSpeaking(wordUtil.getWordName(), syntheticAudioListener);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only under the same wordUtil check used at registration, because
        // unregisterReceiver throws for a receiver that was never registered.
        if (wordUtil != null) {
            getActivity().unregisterReceiver(myReceiver);
        }
    }

    /**
     * Full translation kept from onCreateView so it can be restored after a result.
     */
    private String wordTra;

    @Override
    public void onClick(View view) {
        if (view == readRecode) {
            // Plays the file the evaluator recorded for this word and type. Until a recording
            // exists, the tap only shows a toast.
            String pathName = MusicUtil.getUserDir() + "SSound/" + wordUtil.getWordName() + wordType + ".wav";
            File file = new File(pathName);
            if (file.exists()) {
                // The player is created once, prepared asynchronously and started when ready.
                // Later taps pause it if it is playing; otherwise they start it and seek to 0, so
                // the clip plays from the beginning.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(pathName);
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                        mediaPlayer.seekTo(0);
                    }
                }
            } else {
                Toast.makeText(getContext(), "未找到录音文件", Toast.LENGTH_SHORT).show();
            }
        } else if (view == errorWord){
            initMessageDialog();
        }
    }

    private void initMessageDialog() {
        // The dialog is built once and reused. onSureClick opens the explain activity with uId,
        // pId and qId. onCancelClick opens the video explain activity with
        // SentenceDataHelperUtil.getExplain(pId, qId), whatever type is passed.
        if (messageDialog == null) {
            messageDialog = new MessageDialog(getActivity(), "请选择说明类型", "说明", "视频说明", "文字说明");
            messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    StartIntentConfig.startToExplainActivity(getActivity(),uId,pId,qId);
                }

                @Override
                public void onCancelClick(int type) {
                    StartIntentConfig.startToVideoExplainActivity(getContext(), SentenceDataHelperUtil.getExplain(pId, qId));
                }
            });
        }
        messageDialog.show();
    }

    /**
     * Loads the record for cId, or creates one through getScoreEntity with a final 0 argument. A
     * score of 60 or more stores Utils.mul(0.1, 4) for type 2 and 0.1 otherwise, and announces
     * success; below 60 it stores 0 and announces failure. insertOrReplace writes under cId, so a
     * rescore overwrites the earlier value.
     */
    private void initScore(double score) {
        ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
        if (scoreEntity == null) {
            scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId, lIds[0], tId, sType, viewPagerPosition, 0);
        }
        if (score >= 60) {
            if (wordType == 2) {
                scoreEntity.setScore(Utils.mul(0.1, 4));
            } else {
                scoreEntity.setScore(0.1);
            }
            sendSSoundWordBroadcast(true);
        } else {
            scoreEntity.setScore(0);
            sendSSoundWordBroadcast(false);
        }
        ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
    }

    /**
     * Receivers get the page position, "word_type" and a boolean "wordScore" under this class's
     * RESULT action.
     */
    private void sendSSoundWordBroadcast(boolean score) {
        Intent intent = new Intent();
        intent.putExtra("position", viewPagerPosition);
        intent.putExtra("word_type", wordType);
        intent.putExtra("wordScore", score);
        intent.setAction(WordSSoundChildFragment.RESULT);
        getContext().sendBroadcast(intent);
    }
    /**
     * Sends the same position and word type extras under ERROR_WORD, with no score.
     */
    private void sendSSoundErrorWordBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", viewPagerPosition);
        intent.putExtra("word_type", wordType);
        intent.setAction(WordSSoundChildFragment.ERROR_WORD);
        getContext().sendBroadcast(intent);
    }
}
