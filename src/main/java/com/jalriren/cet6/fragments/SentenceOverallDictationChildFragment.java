/*
 * Runs one sentence of a dictation exercise inside a pager. The sentence's tokens come from a
 * SentenceSortUtil, and among the last twelve tokens those containing a letter start blank. The
 * user fills the selected blank letter by letter through a popup keyboard, or by speech scoring.
 * Other components drive the fragment by broadcasts for check, play, redo, stop, rate and
 * settings, each filtered by this page's identifiers. The fragment replies with play, check and
 * state broadcasts of its own. On submission, type 0 stores a score through ScoreDaoHelper, and
 * the error list is updated through SentenceDataHelperUtil.
 */
package com.jalriren.cet6.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.ImageEditorActivity;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.gson.SSoundResultGson;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.InterfaceUtil;
import com.jalriren.cet6.utils.PopupKeyboardUtil;
import com.jalriren.cet6.utils.SSoundDetailUtil;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.SentenceDataHelperUtil;
import com.jalriren.cet6.utils.SentenceSortUtil;
import com.jalriren.cet6.utils.StartIntentConfig;
import com.jalriren.cet6.utils.Utils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

/**
 * onClick tells its views apart by comparing the clicked view with the stored fields.
 */
public class SentenceOverallDictationChildFragment extends Fragment implements View.OnClickListener {
    /**
     * initModel joins these id strings into cId, the key under which initScore loads and stores
     * the ScoreEntity; tId is pagePosition formatted by Utils.getThreeDigits.
     */
    private String pId;
    private String uId;
    private String qId;
    private String mId;
    private String lId;
    private String tId;
    private String cId;
    private String musicTitle;
    private int id;
    private int type;
    private int parentPagePosition;
    private int pagePosition;
    private SentenceSortUtil sentenceSortUtil;
    private EditText keyBoardEdit;
    /**
     * Remaining check attempts. A wrong answer goes 3 to 2 to 1 with a toast and is submitted on
     * the third check, when this drops to 0; redoAnswer puts it back to 3.
     */
    private int sureNum = 3;
    /**
     * The same list object sentenceSortUtil holds, so the selection is shared; the code keeps at
     * most one index in it, the blank that typed keys go to.
     */
    private List<Integer> selectOption;

    private int sType;

    /**
     * Set when the page becomes visible before its view exists; onResume then loads the engine
     * text and focuses the input after a 500 ms timer.
     */
    private boolean isForce;

    /**
     * Set in onResume so that setUserVisibleHint sends the state broadcast only once the fragment
     * has resumed.
     */
    private boolean isResume;

    private LinearLayout cleanAnswer;

    private LrcBean translateWordLrcBean;
    private LrcBean englishWordLrcBean;
    private LrcBean notesWordLrcBean;
    private LrcBean newWordLrcBean;


    private MediaPlayer mediaPlayer;

    /**
     * Result of the last checkAnswer: true only when every token equals the user's entry at the
     * same index, prefilled tokens included.
     */
    private boolean isTrue;
    /**
     * Selected lyric track: 0 newWordLrcBean, 1 notesWordLrcBean, 2 englishWordLrcBean, 3
     * translateWordLrcBean; -1 until onCreateView picks 3 for id 3 and 2 otherwise.
     */
    private int lrcType = -1;

    private ImageView translateWord;
    private ImageView englishWord;
    private ImageView notesWord;
    private ImageView newWord;
    private TextView lrcTv;
    private LinearLayout report_error;

    private View answerView;

    private TagFlowLayout tagFlowLayout;

    private TagAdapter<String> adapter;

    private ImageView checkAnswerBg;

    private RelativeLayout speechWordBg;

    private RelativeLayout recordBg;
    private ImageView record;

    private LinearLayout checkLrcBg;

    private SeekBar seekBar;
    private RelativeLayout seekBarBg;

    /**
     * Moves the seek bar during playback started by a PLAY broadcast; a STOP broadcast cancels it
     * and resets the bar.
     */
    private CountDownTimer countDownTimer;

    private Button rateBt;

    private View dot1, dot2, dot3, dot4, dot5;
    private RelativeLayout dotBg;

    private TextView sentenceId;
    private String[] lIds;

    private MediaPlayer trueMediaPlayer;
    private MediaPlayer falseMediaPlayer;

    private Animation rotate;
    /**
     * True while the speech engine is recording; during that time onClick ignores taps on
     * speechWordBg.
     */
    private boolean isEngine;

    private PopupKeyboardUtil popupKeyboardUtil;

    private boolean isVisibleToUser;

    /**
     * Difficulty read by initModel. When true, typed blanks are judged on their first three
     * characters with a sound, lIds[1] is used, and initScore weights correct blanks by 0.2
     * instead of 0.4.
     */
    private boolean dictateModel;

    public static SentenceOverallDictationChildFragment getInstance(int id, int parentPagePosition, int pagePosition, MediaPlayer mediaPlayer,
                                                                    SentenceSortUtil sentenceSortUtil, String musicTitle, String mId,
                                                                    LrcBean englishWordLrcBean,
                                                                    LrcBean notesWordLrcBean,
                                                                    LrcBean translateWordLrcBean,
                                                                    LrcBean newWordLrcBean, int type, String pId, String qId, String[] lIds, int sType, String uId) {
        // Values go straight into fields rather than through a Bundle; selectOption is taken from
        // sentenceSortUtil so both refer to one selection list.
        SentenceOverallDictationChildFragment sf = new SentenceOverallDictationChildFragment();
        sf.id = id;
        sf.parentPagePosition = parentPagePosition;
        sf.sentenceSortUtil = sentenceSortUtil;
        sf.pagePosition = pagePosition;
        sf.mId = mId;
        sf.mediaPlayer = mediaPlayer;
        sf.englishWordLrcBean = englishWordLrcBean;
        sf.notesWordLrcBean = notesWordLrcBean;
        sf.translateWordLrcBean = translateWordLrcBean;
        sf.newWordLrcBean = newWordLrcBean;
        sf.selectOption = sentenceSortUtil.getSelectOption();
        sf.type = type;
        sf.uId = uId;
        sf.pId = pId;
        sf.qId = qId;
        sf.lIds = lIds;
        sf.sType = sType;
        sf.tId = Utils.getThreeDigits(pagePosition);
        sf.musicTitle = musicTitle;
        return sf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * One receiver serves every action registered in registerMyReceiver. The broadcasts reach
     * every registered instance, so a page reacts only when position, parentPagePosition and type
     * all match its own; RATE matches on id, type and parentPosition instead.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallDictationFragment.SURE")) {
                int position = intent.getIntExtra("position", 0);
                int parentPosition = intent.getIntExtra("parentPagePosition", 0);
                int checkType = intent.getIntExtra("type", 0);
                // A check is ignored once the sentence is submitted. checkAnswer(false) sets
                // isTrue and spends an attempt, and only a right answer or the last attempt leads
                // on to submission.
                if (pagePosition == position && parentPosition == parentPagePosition && checkType == type && !sentenceSortUtil.getIsSubmit()) {
                    checkAnswer(false);
                    if (isTrue || sureNum == 0) {
                        StartIntentConfig.checkToMainShareIntent(getContext(), musicTitle, mId);//用户检查答案
                        sendCheckAnswerBroadcast(isTrue);
                        // The submitted flag is set before initScore, initLrcBg, setUserAnswerTv
                        // and the adapter refresh because all of them read it: the lyric area is
                        // revealed and the tiles switch to right and wrong colours.
                        sentenceSortUtil.setIsSubmit(true);
                        initScore();
                        initLrcBg();
                        initLrcType();
                        setUserAnswerTv();
                        sendRedoOrSureBroadcast();
                        adapter.notifyDataChanged();
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.views.SortSetDialog.SORT_SET")) {
                initModel();
            }  else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallDictationFragment.PLAY")) {
                int position = intent.getIntExtra("position", 0);
                int parentPosition = intent.getIntExtra("parentPagePosition", 0);
                int checkType = intent.getIntExtra("type", 0);
                if (pagePosition == position && parentPosition == parentPagePosition && checkType == type) {
                    // An end time of -1 means the sentence runs to the end of the audio, taken
                    // here as the duration minus 300 ms.
                    int start = sentenceSortUtil.getStartTime();
                    int end = sentenceSortUtil.getEndTime();
                    if (end == -1) {
                        end = mediaPlayer.getDuration() - 300;
                    }
                    int max = end - start;
                    final int progress = seekBar.getProgress();
                    // The timer covers only the part not yet played. Example: a 5000 ms span with
                    // the bar at 1000 gives a 4000 ms timer, and when 3000 ms remain onTick sets
                    // 1000 + 4000 - 3000 = 2000.
                    final int millisInFuture = max - progress;
                    countDownTimer = new CountDownTimer(millisInFuture, 100) {
                        @Override
                        public void onTick(long l) {
                            seekBar.setProgress((int) (progress + millisInFuture - l));
                        }

                        @Override
                        public void onFinish() {
                            seekBar.setProgress(0);
                        }
                    };
                    countDownTimer.start();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallDictationFragment.REDO")) {
                int position = intent.getIntExtra("position", 0);
                int parentPosition = intent.getIntExtra("parentPagePosition", 0);
                int checkType = intent.getIntExtra("type", 0);
                if (pagePosition == position && parentPosition == parentPagePosition && checkType == type) {
                    // -1 resets every blank of the sentence, not a single one.
                    redoAnswer(-1);
                    sendRedoOrSureBroadcast();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallDictationFragment.STOP")) {
                int position = intent.getIntExtra("position", 0);
                int parentPosition = intent.getIntExtra("parentPagePosition", 0);
                int checkType = intent.getIntExtra("type", 0);
                if (pagePosition == position && parentPosition == parentPagePosition && checkType == type) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        seekBar.setProgress(0);
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.utils.BroadcastActionUtil.RATE")) {
                int checkType = intent.getIntExtra("type", 0);
                int parentId = intent.getIntExtra("id", 0);
                int pPosition = intent.getIntExtra("parentPosition", 0);
                if (checkType == type && parentId == id && pPosition == parentPagePosition) {
                    initRate();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.senetence_dictation_child_fragment, container, false);
        initView(view);
        // The receiver is registered in onCreateView and unregistered in onDestroyView, so each
        // view has one registration.
        registerMyReceiver();
        // initModel reads the difficulty and builds cId before the user answers are filled and
        // before any scoring.
        initModel();
        //加载动画
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        // Only on first display: tokens before the last twelve are copied, and among the last
        // twelve those with a letter start empty while punctuation-only ones are copied. With
        // fewer than twelve tokens size - 12 is negative, so every token counts as a blank.
        // Example: 15 tokens give copies at 0 to 2, blanks 3 to 14, and selection 3.
        if (sentenceSortUtil.getUserAnswers().size() == 0) {
            for (int i = 0; i < sentenceSortUtil.getAnswers().size(); i++) {
                if (i < sentenceSortUtil.getAnswers().size() - 12) {
                    sentenceSortUtil.getUserAnswers().add(sentenceSortUtil.getAnswers().get(i));
                } else {
                    char[] ansers = sentenceSortUtil.getAnswers().get(i).toCharArray();
                    boolean isLetter = isLetter(ansers);
                    if (isLetter) {
                        sentenceSortUtil.getUserAnswers().add("");
                    } else {
                        sentenceSortUtil.getUserAnswers().add(sentenceSortUtil.getAnswers().get(i));
                    }
                }
            }
            selectOption.clear();
            selectOption.add(sentenceSortUtil.getAnswers().size() > 12 ? sentenceSortUtil.getAnswers().size() - 12 : 0);
        }
        int endTime = sentenceSortUtil.getEndTime();
        int startTime = sentenceSortUtil.getStartTime();
        // Here -1 maps to the full duration; the bar's maximum is the span in ms, and a span of
        // 4000 ms or more shows the jump dots.
        if (endTime == -1) {
            endTime = mediaPlayer.getDuration();
        }
        sentenceId.setText(sentenceSortUtil.getSentenceId());
        seekBar.setMax(endTime - startTime);
        if (endTime - startTime >= 4000) {
            dotBg.setVisibility(View.VISIBLE);
        } else {
            dotBg.setVisibility(View.GONE);
        }
        setUserAnswerTv();
        // Rebuilding the view after submission shows the result badge again; passing true leaves
        // sureNum untouched.
        if (sentenceSortUtil.getIsSubmit()) {
            checkAnswer(true);
        }
        if (lrcType == -1) {
            if (id == 3) {
                lrcType = 3;
            } else {
                lrcType = 2;
            }
        }
        initLrcType();
        initLrcBg();
        initRate();

        // The EditText only holds focus for the popup keyboard; typed text is cleared at once, and
        // the answer itself lives in sentenceSortUtil's user answers.
        popupKeyboardUtil = new PopupKeyboardUtil(getActivity(), false);
        popupKeyboardUtil.attachTo(keyBoardEdit, false);
        popupKeyboardUtil.initEngine();
        // All three callbacks do nothing once the sentence is submitted.
        popupKeyboardUtil.setEngineListener(new InterfaceUtil.EngineListener() {
            @Override
            public void onBegin() {
                if (!sentenceSortUtil.getIsSubmit()) {
                    // The shared player is paused so playback does not run during recording;
                    // isEngine then blocks the play area until onEnd.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    isEngine = true;
                    recordBg.setVisibility(View.VISIBLE);
                    record.setAnimation(rotate);
                }
            }

            @Override
            public void onResult(String result) {
                if (!sentenceSortUtil.getIsSubmit()) {
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }
                    // Details are used only when their count equals the token count, so detail i
                    // maps to token i. Each token scoring 60 or more is replaced by the correct
                    // word, and lower scores leave the entry as it was.
                    SSoundResultGson sSoundResultGson = new Gson().fromJson(result, new TypeToken<SSoundResultGson>() {
                    }.getType());
                    List<SSoundDetailUtil> sSoundDetailUtils = sSoundResultGson.result.details;
                    if (sSoundDetailUtils != null && (sSoundDetailUtils.size() == sentenceSortUtil.getAnswers().size())) {
                        for (int i = 0; i < sSoundDetailUtils.size(); i++) {
                            if (sSoundDetailUtils.get(i).score >= 60) {
                                sentenceSortUtil.getUserAnswers().set(i, sentenceSortUtil.getAnswers().get(i));
                            }
                        }
                        adapter.notifyDataChanged();
                    }
                }
            }

            @Override
            public void onEnd(int i, String s) {
                if (!sentenceSortUtil.getIsSubmit()) {
                    isEngine = false;
                    recordBg.setVisibility(View.GONE);
                    record.clearAnimation();
                }
            }
        });
        // Focus is what opens and closes the popup keyboard, so requestFocus and clearFocus
        // elsewhere show and hide it, but only before submission.
        keyBoardEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!sentenceSortUtil.getIsSubmit()) {
                    if (b) {
                        popupKeyboardUtil.showSoftKeyboard();
                    } else {
                        popupKeyboardUtil.hideSoftKeyboard();
                    }
                }
            }
        });
        // Finishing input moves the selection to the next unfilled blank.
        popupKeyboardUtil.setInputOverListener(new PopupKeyboardUtil.InputFinishListener() {
            @Override
            public void inputHasOver(String s) {
                toNextPosition();
            }
        });
        // Handles one key s for the selected blank. A full-length entry takes nothing more, and a
        // tab then moves on to the next blank.
        popupKeyboardUtil.setInputListener(new PopupKeyboardUtil.InputListener() {
            @Override
            public void inputHas(String s) {
                String answer = sentenceSortUtil.getAnswers().get(selectOption.get(0));
                String myAnswer = sentenceSortUtil.getUserAnswers().get(selectOption.get(0));
                if (myAnswer.length() == answer.length()) {
                    Editable editable = keyBoardEdit.getText();
                    editable.clear();
                    editable.append("");
                    if (s.equals("\t")) {
                        toNextPosition();
                    }
                } else {
                    // Walks the answer from the entry's current length. Non-letters are copied in
                    // automatically, the first letter slot takes s if it is a letter or tab, and
                    // the walk stops at the next letter. Example: answer don't, entry don, key t
                    // gives don' and then don't.
                    char[] answerChars = answer.toCharArray();
                    boolean isOnePut = false;
                    for (int i = 0; i < answerChars.length; i++) {
                        if (i == myAnswer.length()) {
                            if (Utils.isLetter(String.valueOf(answerChars[i]))) {
                                if (isOnePut) {
                                    break;
                                }
                                if (Utils.isLetter(s) || s.equals("\t")) {
                                    myAnswer += s;
                                    Editable editable = keyBoardEdit.getText();
                                    editable.clear();
                                    editable.append("");
                                    isOnePut = true;
                                } else {
                                    Editable editable = keyBoardEdit.getText();
                                    editable.clear();
                                    editable.append("");
                                    break;
                                }
                            } else {
                                myAnswer += String.valueOf(answerChars[i]);
                            }
                        }
                    }
                    // In the difficult model, once the answer's Utils.pureString form is longer
                    // than three and the entry's reaches three, the first three characters decide.
                    // A match plays the correct sound and fills the whole word; a mismatch plays
                    // the warning sound and keeps only the entry's first three characters.
                    if (dictateModel) {
                        String trueAnswer = Utils.pureString(answer);
                        String trueMyAnswer = Utils.pureString(myAnswer);
                        if (trueAnswer.length() > 3 && trueMyAnswer.length() >= 3) {
                            if (trueAnswer.substring(0, 3).equals(trueMyAnswer.substring(0, 3))) {
                                // seekTo(0) before start replays the short sound from its
                                // beginning even if it played a moment ago.
                                trueMediaPlayer.seekTo(0);
                                trueMediaPlayer.start();
                                myAnswer = answer;
                            } else {
                                falseMediaPlayer.seekTo(0);
                                falseMediaPlayer.start();
                                myAnswer = myAnswer.substring(0, 3);
                            }
                        }
                    }
                    sentenceSortUtil.getUserAnswers().set(selectOption.get(0), myAnswer);
                    adapter.notifyDataChanged();
                }
            }
        });
        popupKeyboardUtil.setItemListener(new PopupKeyboardUtil.ItemListener() {
            @Override
            public void itemHas(int code) {
                // -5 is the Keyboard delete code. It cuts at the last letter or tab, so any
                // auto-inserted punctuation after it goes too. Example: don' becomes do, because
                // the last letter n is at index 2.
                if (code == -5) {
                    String myAsnwer = sentenceSortUtil.getUserAnswers().get(selectOption.get(0));
                    char[] myAnswerChars = myAsnwer.toCharArray();
                    for (int i = myAnswerChars.length - 1; i >= 0; i--) {
                        if (Utils.isLetter(String.valueOf(myAnswerChars[i])) || String.valueOf(myAnswerChars[i]).equals("\t")) {
                            myAsnwer = myAsnwer.substring(0, i);
                            break;
                        }
                    }
                    sentenceSortUtil.getUserAnswers().set(selectOption.get(0), myAsnwer);
                    adapter.notifyDataChanged();
                }
            }
        });
        // Each tile shows one token, built from the user's entry with the untyped part masked.
        tagFlowLayout.setAdapter(adapter = new TagAdapter<String>(sentenceSortUtil.getAnswers()) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.sentence_overall_dictate_tag_flow_item, tagFlowLayout, false);
                FrameLayout bg = (FrameLayout) view.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg1);
                TextView tv = (TextView) view.findViewById(R.id.sentence_dictation_child_fragment_user_answer1);
                String myAnswer = sentenceSortUtil.getUserAnswers().get(position);
                char[] answerChars = s.toCharArray();
                char[] myAnswers = myAnswer.toCharArray();
                String xAnswer = "";
                // Typed characters come first, then the answer's non-letters as they are and each
                // untyped letter as *. Example: answer don't with entry do gives do*'*.
                for (int i = 0; i < answerChars.length; i++) {
                    if (myAnswers.length > i) {
                        xAnswer += String.valueOf(myAnswers[i]);
                    } else {
                        if (!Utils.isLetter(String.valueOf(answerChars[i]))) {
                            xAnswer += String.valueOf(answerChars[i]);
                        } else {
                            xAnswer += "*";
                        }
                    }
                }
                if (sentenceSortUtil.getIsSubmit()) {
                    tv.setText(xAnswer);
                } else {
                    // Before submission, a partly typed blank shows its typed part in blue up to
                    // the first *, and a full-length entry is blue throughout.
                    if (position >= sentenceSortUtil.getAnswers().size() - 12) {
                        if (TextUtils.isEmpty(myAnswer)) {
                            tv.setText(xAnswer);
                        } else {
                            if (myAnswer.length() == s.length()) {
                                xAnswer = "<font color='#0000FF'>" + xAnswer + "</font>";
                            } else {
                                xAnswer = "<font color='#0000FF'>" + xAnswer.substring(0, xAnswer.indexOf("*")) + "</font>" + xAnswer.substring(xAnswer.indexOf("*"), xAnswer.length());
                            }
                            tv.setText(Utils.getSpanned(xAnswer));
                        }
                    } else {
                        tv.setText(xAnswer);
                    }
                }
                // The selected tile gets the highlight background.
                if (selectOption.contains(position)) {
                    bg.setBackground(ContextCompat.getDrawable(getContext(), R.color.FFE56F));
                } else {
                    bg.setBackground(ContextCompat.getDrawable(getContext(), R.color.background));
                }
                // After submission, text colour follows an exact match of entry and token.
                if (sentenceSortUtil.getIsSubmit()) {
                    if (sentenceSortUtil.getAnswers().get(position).equals(sentenceSortUtil.getUserAnswers().get(position))) {
                        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                    } else {
                        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    }
                } else {
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                }
                return view;
            }

            @Override
            public boolean setSelected(int position, String s) {
                return false;
            }
        });
        // Taps go to OnClick, which separates single taps from double taps.
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                OnClick(position);
                return false;
            }
        });
        return view;
    }

    /**
     * Runs on view creation and on a SORT_SET broadcast. The two sound players are created the
     * first time the difficult model is on and kept afterwards. For type 0 it picks lIds[1] or
     * lIds[0] by model, so lIds needs two entries, and rebuilds cId by concatenation, which gives
     * each model its own score key.
     */
    private void initModel() {
        dictateModel = Utils.getDictateDifficultModel(getContext());
        if (dictateModel) {
            if (trueMediaPlayer == null && falseMediaPlayer == null) {
                trueMediaPlayer = MediaPlayer.create(getContext(), R.raw.correct);
                falseMediaPlayer = MediaPlayer.create(getContext(), R.raw.warning);
            }
        }

        if (type == 0) {
            if (dictateModel) {
                lId = lIds[1];
            } else {
                lId = lIds[0];
            }
            cId = mId + pId + qId + lId + tId + sType;
        }
    }

    /**
     * Advances the selection and, by calling itself, skips entries already as long as their token;
     * at the last token it clears focus, which hides the keyboard. Example: with selection 5 and
     * entry 6 full, it lands on 7.
     */
    private void toNextPosition() {
        int select = selectOption.get(0);
        if (select == sentenceSortUtil.getAnswers().size() - 1) {
            keyBoardEdit.clearFocus();
        } else {
            selectOption.clear();
            selectOption.add(select + 1);
            if (sentenceSortUtil.getUserAnswers().get(select + 1).length() == sentenceSortUtil.getAnswers().get(select + 1).length()) {
                toNextPosition();
            } else {
                adapter.notifyDataChanged();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a page that became visible before its view existed: after 500 ms it sets the
        // engine text from the English lyric at the start time and focuses the input.
        if (isForce) {
            if (!sentenceSortUtil.getIsSubmit()) {
                CountDownTimer countDownTimer = new CountDownTimer(500, 500) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        String engineString = LrcParser.initLrcBeanItem(englishWordLrcBean, sentenceSortUtil.getStartTime());
                        popupKeyboardUtil.setEngineString(engineString, "en.sent.score", sentenceSortUtil.getSentenceId());
                        keyBoardEdit.requestFocus();
                        isForce = false;
                    }
                };
                countDownTimer.start();
            }
        }
        isResume = true;
        // With the matching check in setUserVisibleHint, the state broadcast is sent whichever of
        // resume and visibility comes last.
        if (isVisibleToUser) {
            sendRedoOrSureBroadcast();
        }
    }

    /**
     * The clear button and answer area are shown only while a blank is selected.
     */
    private void setUserAnswerTv() {
        if (selectOption.size() > 0) {
            cleanAnswer.setVisibility(View.VISIBLE);
            answerView.setVisibility(View.VISIBLE);
        } else {
            cleanAnswer.setVisibility(View.GONE);
            answerView.setVisibility(View.GONE);
        }
    }

    /**
     * With isAgain true it only redraws the badge. Otherwise a wrong answer with more than one
     * attempt left costs an attempt and shows a toast with the count, and a right answer or the
     * final attempt shows the badge and also decrements sureNum.
     */
    private void checkAnswer(boolean isAgain) {
        List<String> answers = this.sentenceSortUtil.getAnswers();
        List<String> myAnswers = this.sentenceSortUtil.getUserAnswers();
        isTrue = true;
        for (int i = 0; i < answers.size(); i++) {
            if (!answers.get(i).equals(myAnswers.get(i))) {
                isTrue = false;
                break;
            }
        }
        if (isAgain) {
            if (isTrue) {
                checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }
            checkAnswerBg.setVisibility(View.VISIBLE);
        } else {
            if (sureNum > 1 && !isTrue) {
                sureNum--;
                Toast.makeText(getContext(), "剩余答题次数" + sureNum + "次", Toast.LENGTH_SHORT).show();
            } else {
                if (isTrue) {
                    checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
                } else {
                    checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
                }
                checkAnswerBg.setVisibility(View.VISIBLE);
                sureNum--;
            }
        }
    }

    /**
     * For id 2 and 4 the lyric is hidden and the speech area shown until submission, then swapped;
     * for id 3 the lyric is always shown. The check area follows the submitted flag in both cases,
     * and other ids change nothing.
     */
    private void initLrcBg() {
        if (id == 2 || id == 4) {
            if (sentenceSortUtil.getIsSubmit()) {
                lrcTv.setVisibility(View.VISIBLE);
                speechWordBg.setVisibility(View.GONE);
                checkLrcBg.setVisibility(View.VISIBLE);
            } else {
                lrcTv.setVisibility(View.GONE);
                speechWordBg.setVisibility(View.VISIBLE);
                checkLrcBg.setVisibility(View.GONE);
            }
        } else if (id == 3) {
            lrcTv.setVisibility(View.VISIBLE);
            speechWordBg.setVisibility(View.GONE);
            if (sentenceSortUtil.getIsSubmit()) {
                checkLrcBg.setVisibility(View.VISIBLE);
            } else {
                checkLrcBg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All four toggles are reset to their off images before the current one is lit, so only one
     * looks selected.
     */
    private void initLrcType() {
        translateWord.setImageResource(R.drawable.ci_yi_false);
        englishWord.setImageResource(R.drawable.ci_ying_false);
        notesWord.setImageResource(R.drawable.ci_zhu_false);
        newWord.setImageResource(R.drawable.ci_sheng_false);
        switch (lrcType) {
            case 3: {
                translateWord.setImageResource(R.drawable.ci_yi);
                break;
            }
            case 2: {
                englishWord.setImageResource(R.drawable.ci_ying);
                break;
            }
            case 1: {
                notesWord.setImageResource(R.drawable.ci_zhu);
                break;
            }
            case 0: {
                newWord.setImageResource(R.drawable.ci_sheng);
                break;
            }
        }
        // An lrcType outside 0 to 3 leaves the content empty.
        String lrcContent = "";
        switch (lrcType) {
            case 3: {
                lrcContent = LrcParser.initLrcBeanItem(translateWordLrcBean, sentenceSortUtil.getStartTime());
                break;
            }
            case 2: {
                lrcContent = LrcParser.initLrcBeanItem(englishWordLrcBean, sentenceSortUtil.getStartTime());
                break;
            }
            case 1: {
                lrcContent = LrcParser.initLrcBeanItem(notesWordLrcBean, sentenceSortUtil.getStartTime());
                break;
            }
            case 0: {
                lrcContent = LrcParser.initLrcBeanItem(newWordLrcBean, sentenceSortUtil.getStartTime());
                break;
            }
        }
        // ## is replaced before # so a closing marker is not turned into two opening tags.
        // Example: a #word## b becomes a <u>word</u> b.
        if (lrcContent.contains("#") && lrcContent.contains("##")) {
            lrcContent = lrcContent.replace("##", "</u>");
            lrcContent = lrcContent.replace("#", "<u>");
        }
        if (lrcContent.contains("\r\n")) {
            lrcContent = lrcContent.replace("\r\n", "<br/>");
        }
        // Html.fromHtml with a flags argument exists only from API 24, so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lrcTv.setText(Html.fromHtml(lrcContent, Html.FROM_HTML_MODE_COMPACT));
        } else {
            lrcTv.setText(Html.fromHtml(lrcContent));
        }
    }

    private void initView(View view) {
        keyBoardEdit = (EditText) view.findViewById(R.id.sentence_dictation_child_fragment_user_answer_edit);
        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.sentence_dictation_child_fragment_user_answer);
        answerView = view.findViewById(R.id.sentence_dictation_child_fragment_user_answer_view);
        checkAnswerBg = (ImageView) view.findViewById(R.id.sentence_dictation_child_fragment_check_user_answer);
        checkLrcBg = (LinearLayout) view.findViewById(R.id.sentence_dictation_child_fragment_top_bg_below);
        englishWord = (ImageView) view.findViewById(R.id.sentence_dictation_child_fragment_english_word);
        notesWord = (ImageView) view.findViewById(R.id.sentence_dictation_child_fragment_notes_word);
        translateWord = (ImageView) view.findViewById(R.id.sentence_dictation_child_fragment_translate_word);
        newWord = (ImageView) view.findViewById(R.id.sentence_dictation_child_fragment_new_word);
        speechWordBg = (RelativeLayout) view.findViewById(R.id.sentence_dictation_child_fragment_speech_word);
        lrcTv = (TextView) view.findViewById(R.id.sentence_dictation_child_fragment_lrc);
        report_error = (LinearLayout) view.findViewById(R.id.report_error);
        cleanAnswer = (LinearLayout) view.findViewById(R.id.sentence_dictation_child_fragment_clean_user_answer);
        seekBar = (SeekBar) view.findViewById(R.id.music_seek);
        seekBarBg = (RelativeLayout) view.findViewById(R.id.seek_bar_bg);
        rateBt = (Button) view.findViewById(R.id.sentence_fragment_rate);

        dot1 = view.findViewById(R.id.seek_dot1);
        dot2 = view.findViewById(R.id.seek_dot2);
        dot3 = view.findViewById(R.id.seek_dot3);
        dot4 = view.findViewById(R.id.seek_dot4);
        dot5 = view.findViewById(R.id.seek_dot5);
        dotBg = (RelativeLayout) view.findViewById(R.id.seek_bar_dot_bg);

        sentenceId = (TextView) view.findViewById(R.id.sentence_dictation_child_fragment_id);

        recordBg = (RelativeLayout) view.findViewById(R.id.sentence_dictation_child_fragment_record_bg);

        record = (ImageView) view.findViewById(R.id.sentence_dictation_child_fragment_record);

        speechWordBg.setOnClickListener(this);
        englishWord.setOnClickListener(this);
        notesWord.setOnClickListener(this);
        translateWord.setOnClickListener(this);
        cleanAnswer.setOnClickListener(this);
        report_error.setOnClickListener(this);
        newWord.setOnClickListener(this);

        dot1.setOnClickListener(this);
        dot2.setOnClickListener(this);
        dot3.setOnClickListener(this);
        dot4.setOnClickListener(this);
        dot5.setOnClickListener(this);
    }

    private void initRate() {
        // A rate of -1 means none is recorded yet and shows dashes.
        if (sentenceSortUtil.getRate() == -1) {
            rateBt.setText("正确率:--");
        } else {
            rateBt.setText(String.valueOf("正确率:" + sentenceSortUtil.getRate() + "%"));
        }
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallDictationFragment.SURE");
        filter.addAction("com.jalriren.cet6.views.SortSetDialog.SORT_SET");
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallDictationFragment.PLAY");
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallDictationFragment.REDO");
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallDictationFragment.STOP");
        filter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.RATE");
        // Registered on the context, so onDestroyView must unregister it from that same context.
        getContext().registerReceiver(myReceiver, filter);
    }

    private void sendRedoOrSureBroadcast() {
        // Reports whether this sentence is submitted; it is sent on redo, on submission and when
        // the page comes into view.
        SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), sentenceSortUtil.getIsSubmit());
    }

    /**
     * With -1 it resets the whole sentence as on first display and selects the first blank. With a
     * position it clears only that entry, and only if it lies among the last twelve and its token
     * has a letter, then selects it. Both forms restore three attempts, clear the submitted flag,
     * hide the badge and broadcast the removal.
     */
    private void redoAnswer(int position) {
        sureNum = 3;
        this.sentenceSortUtil.setIsSubmit(false);
        sendRedoOrSureBroadcast();
        for (int i = 0; i < sentenceSortUtil.getAnswers().size(); i++) {
            if (position == -1) {
                if (i < sentenceSortUtil.getAnswers().size() - 12) {
                    sentenceSortUtil.getUserAnswers().set(i, sentenceSortUtil.getAnswers().get(i));
                } else {
                    char[] ansers = sentenceSortUtil.getAnswers().get(i).toCharArray();
                    boolean isLetter = isLetter(ansers);
                    if (isLetter) {
                        sentenceSortUtil.getUserAnswers().set(i, "");
                    } else {
                        sentenceSortUtil.getUserAnswers().set(i, sentenceSortUtil.getAnswers().get(i));
                    }
                }
            } else if (i >= sentenceSortUtil.getAnswers().size() - 12 && i == position) {
                char[] ansers = sentenceSortUtil.getAnswers().get(i).toCharArray();
                boolean isLetter = isLetter(ansers);
                if (isLetter) {
                    sentenceSortUtil.getUserAnswers().set(i, "");
                    break;
                }
            }
        }
        selectOption.clear();
        if (position == -1) {
            selectOption.add(sentenceSortUtil.getAnswers().size() > 12 ? sentenceSortUtil.getAnswers().size() - 12 : 0);
        } else {
            selectOption.add(position);
        }
        // Focusing the input reopens the keyboard for the reset blank.
        keyBoardEdit.requestFocus();
        adapter.notifyDataChanged();
        setUserAnswerTv();
        initLrcBg();
        initLrcType();
        checkAnswerBg.setVisibility(View.GONE);
        sendRemoveCheckAnswerBroadcast();
    }

    /**
     * True when any character passes Utils.isLetter, so U.S. counts and a bare comma does not; an
     * empty token gives false.
     */
    private boolean isLetter(char[] ansers) {
        boolean isLetter = false;
        for (char ansr : ansers) {
            if (Utils.isLetter(String.valueOf(ansr))) {
                isLetter = true;
                break;
            }
        }
        return isLetter;
    }

    private void unregisterMyReceiver() {
        getContext().unregisterReceiver(myReceiver);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMyReceiver();
        // The speech engine set up in onCreateView is released together with the view.
        popupKeyboardUtil.releaseEngine();
    }

    @Override
    public void onClick(View view) {
        if (view == speechWordBg) {
            if (!isEngine) {
                sendPlayBroadcast(0);
            }
        } else if (view == newWord) {
            if (lrcType != 0) {
                lrcType = 0;
                initLrcType();
            }
        } else if (view == englishWord) {
            if (lrcType != 2) {
                lrcType = 2;
                initLrcType();
            }
        } else if (view == notesWord) {
            if (lrcType != 1) {
                lrcType = 1;
                initLrcType();
            }
        } else if (view == translateWord) {
            if (lrcType != 3) {
                lrcType = 3;
                initLrcType();
            }
        } else if (view == cleanAnswer) {
            if (!this.sentenceSortUtil.getIsSubmit()) {
                redoAnswer(-1);
            }
        } else if (view == report_error) {
            // Pauses audio, saves a screenshot to the MediaStore and opens ImageEditorActivity on
            // it with the media id, lyric type and start time; if the image cannot be inserted,
            // nothing opens.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            String times = Utils.playTime(sentenceSortUtil.getStartTime(), 0);
            String lrcType = LrcParser.getLrcType(5);
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", lrcType);
            intent.putExtra("time", times);
            intent.putExtra("screenType", 1);
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            if (imagePath == null) {
                return;
            }
            Uri uri = Uri.parse(imagePath);
            intent.setData(uri);
            startActivity(intent);
        } else if (view == dot1) {
            sendPlayBroadcast(0);
            seekBar.setProgress(0);
        } else if (view == dot2) {
            sendPlayBroadcast(1);
            seekBar.setProgress(seekBar.getMax() / 4);
        } else if (view == dot3) {
            sendPlayBroadcast(2);
            seekBar.setProgress(seekBar.getMax() / 2);
        } else if (view == dot4) {
            sendPlayBroadcast(3);
            seekBar.setProgress(seekBar.getMax() * 3 / 4);
        }
    }

    /**
     * Goes to the activity with this page's parent position, a fixed type of 1, the jump index as
     * time, and this fragment's type as checkType.
     */
    private void sendPlayBroadcast(int i) {
        Intent intent = new Intent();
        intent.putExtra("position", parentPagePosition);
        intent.putExtra("type", 1);
        intent.putExtra("time", i);
        intent.putExtra("checkType", this.type);
        intent.setAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY");
        getContext().sendBroadcast(intent);
    }

    /**
     * Carries the result and the page's three identifiers so listeners can tell which sentence was
     * checked.
     */
    private void sendCheckAnswerBroadcast(boolean isTrue) {
        Intent intent = new Intent();
        intent.setAction(CHECK_ANSWER);
        intent.putExtra("isTrue", isTrue);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", this.type);
        getContext().sendBroadcast(intent);
    }

    private void sendRemoveCheckAnswerBroadcast() {
        Intent intent = new Intent();
        intent.setAction(REMOVE_CHECK_ANSWER);
        intent.putExtra("isTrue", isTrue);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", this.type);
        getContext().sendBroadcast(intent);
    }

    /**
     * Replaces the state holder and the selection list together, so the selection stays the list
     * that holder owns.
     */
    public void initData(SentenceSortUtil sentenceSortUtil) {
        this.sentenceSortUtil = sentenceSortUtil;
        selectOption = sentenceSortUtil.getSelectOption();
    }

    public static final String CHECK_ANSWER = "com.jalriren.cet6.fragments.SentenceOverallDictationChildFragment.CHECK_ANSWER";
    public static final String REMOVE_CHECK_ANSWER = "com.jalriren.cet6.fragments.SentenceOverallDictationChildFragment.REMOVE_CHECK_ANSWER";

    /**
     * When shown after the view exists and before submission, it loads the English lyric at the
     * start time into the engine and focuses the input, clearing isForce. If the view is not built
     * yet, adapter is null and isForce stays true for onResume. When hidden, focus is dropped,
     * which hides the keyboard.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            isForce = isVisibleToUser;
            if (adapter != null) {
                if (!sentenceSortUtil.getIsSubmit()) {
                    String engineString = LrcParser.initLrcBeanItem(englishWordLrcBean, sentenceSortUtil.getStartTime());
                    popupKeyboardUtil.setEngineString(engineString, "en.sent.score", sentenceSortUtil.getSentenceId());
                    keyBoardEdit.requestFocus();
                    isForce = false;
                }
            }
        } else {
            if (adapter != null) {
                if (!sentenceSortUtil.getIsSubmit()) {
                    isForce = false;
                    keyBoardEdit.clearFocus();
                }
            }
        }
        if (isVisibleToUser) {
            if (isResume) {
                sendRedoOrSureBroadcast();
            }
        }
    }

    /**
     * For type 0 it loads the score by cId or creates one at 0.0. It counts exact matches among
     * the last twelve tokens, or all tokens when there are twelve or fewer, and stores Utils.mul
     * of 0.2 or 0.4 with that count, depending on the model. A wrong answer is passed on with
     * true; for other types a right answer is passed with false.
     */
    private void initScore() {
        if (type == 0) {
            ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
            if (scoreEntity == null) {
                scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId, lId, tId, sType, pagePosition, 0.0);
            }
            List<String> answers = sentenceSortUtil.getAnswers();
            List<String> myAnswers = sentenceSortUtil.getUserAnswers();
            int trueNum = 0;
            int z;
            if (answers.size() > 12) {
                z = answers.size() - 12;
            } else {
                z = 0;
            }
            for (int i = z; i < answers.size(); i++) {
                if (answers.get(i).equals(myAnswers.get(i))) {
                    trueNum++;
                }
            }
            if (dictateModel) {
                scoreEntity.setScore(Utils.mul(0.2, trueNum));
            } else {
                scoreEntity.setScore(Utils.mul(0.4, trueNum));
            }
            ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
            if (!isTrue) {
                SentenceDataHelperUtil.addOrRemoveErrorDictateUtil(getContext(), uId, pId + qId, mId, sentenceSortUtil, true);
            }
        } else {
            if (isTrue) {
                SentenceDataHelperUtil.addOrRemoveErrorDictateUtil(getContext(), uId, pId + qId, mId, sentenceSortUtil, false);
            }
        }
    }

    /**
     * Double-tap state: the first tap's time, the second tap's time, and whether the pending
     * single-tap message should be ignored.
     */
    private long firstClickTime = 0;
    private long secondClickTime = 0;
    private boolean isDoubleClick;

    /**
     * A second tap within 200 ms counts as a double tap and resets that blank, but only for
     * positions above size minus 12. Otherwise the tap is recorded, and a thread waits 200 ms,
     * clears the first time and posts the position to handler.
     */
    private void OnClick(final int position) {
        if (firstClickTime > 0) {
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 200) {
                if (sentenceSortUtil.getAnswers().size() - 12 < position) {
                    firstClickTime = 0;
                    isDoubleClick = true;
                    redoAnswer(position);
                    keyBoardEdit.requestFocus();
                }
                return;
            }
        }
        firstClickTime = System.currentTimeMillis();
        isDoubleClick = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    firstClickTime = 0;
                    Message message = new Message();
                    message.what = position;
                    handler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on the looper of the thread that built the fragment. A single tap selects a tile only
     * at size minus 12 or later, so prefilled tokens cannot be chosen, and it does nothing if a
     * double tap came in between.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isDoubleClick) {
                if (sentenceSortUtil.getAnswers().size() - 12 <= msg.what) {
                    keyBoardEdit.requestFocus();
                    selectOption.clear();
                    selectOption.add(msg.what);
                    adapter.notifyDataChanged();
                }
            }
        }
    };
}
