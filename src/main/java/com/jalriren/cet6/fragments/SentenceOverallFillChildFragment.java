/*
 * Runs one sentence-completion question as a pager child page: the sentence is split into tags,
 * and each tag containing "___" becomes an editable blank. Blanks are filled from the popup
 * keyboard or from speech-engine results. All input goes into the shared sentenceOverallFill
 * model: its user answers, the selected blank and the submit and right flags. Scoped broadcasts
 * from the parent page (SURE, PLAY, REDO, STOP, RATE) drive checking, playback progress, reset and
 * the accuracy label. getInstance must fill the fields before onCreateView runs, and onCreateView
 * registers the receiver that onDestroyView unregisters.
 */
package com.jalriren.cet6.fragments;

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
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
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
import com.jalriren.cet6.utils.SentenceOverallFill;
import com.jalriren.cet6.utils.StartIntentConfig;
import com.jalriren.cet6.utils.Utils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

/**
 * 句子补充填子句
 */

public class SentenceOverallFillChildFragment extends Fragment implements View.OnClickListener {
    /**
     * Action broadcast after a submission, carrying isTrue plus parentPagePosition, pagePosition
     * and type so the receiver can tell which page answered.
     */
    public static final String CHECK_ANSWER = "com.jalriren.cet6.fragments.SentenceOverallFillChildFragment.CHECK_ANSWER";
    /**
     * Action broadcast after a REDO reset, with the same page coordinates as CHECK_ANSWER but no
     * result.
     */
    public static final String REMOVE_CHECK_ANSWER = "com.jalriren.cet6.fragments.SentenceOverallFillChildFragment.REMOVE_CHECK_ANSWER";
    // UI
    private TagFlowLayout tagFlowLayout; // 流式布局
    private ImageView checkAnswerBg;  // 答案对错标识
    private LinearLayout checkLrcBg; // 歌词展示：新词、注释等背景按钮
    private ImageView newWord; // 生词
    private ImageView englishWord;// 英文
    private ImageView notesWord;// 注释
    private ImageView translateWord;// 译文
    private RelativeLayout speechWordBg; // 发音按钮背景
    private TextView lrcTv; //  显示当前歌词
    private SeekBar seekBar;// 进度条
    private LinearLayout report_error;// 报错按钮
    private TextView sentenceId; // 题目Id
    private RelativeLayout recordBg;// 录音背景
    private Button rateBt;
    private ImageView record; // 录音动画
    private Animation rotate; // 录音动画
    /**
     * dot1 to dot4 jump playback to the start, one quarter, one half and three quarters of the
     * clip; dotBg holds them and is hidden for short clips.
     */
    private View dot1, dot2, dot3, dot4; // 进度条节点
    private RelativeLayout dotBg; // 进度条节点背景
    // Model
    private CountDownTimer countDownTimer; // 计时器
    private TagAdapter adapter; // 标签适配器
    private LrcBean newWordLrcBean; // 生词歌词解析返回对象
    private LrcBean englishWordLrcBean; // 英文歌词解析返回对象
    private LrcBean notesWordLrcBean;// 注释歌词解析返回对象
    private LrcBean translateWordLrcBean;// 译文歌词解析返回对象
    /**
     * Selects the lyric shown after submit: 0 new words, 1 notes, 2 English, 3 translation,
     * matching the cases in initLrcType.
     */
    private int lrcType = 2; // 歌词类型
    private int pagePosition; // 在父页面中的位置
    private int type; // 试题来源类型
    private int sType;
    private String pId;
    private String qId;
    private String[] lIds;
    private int parentPagePosition; // 主布局位置
    private int fId; //  句子补充填选择题Id
    private SentenceOverallFill sentenceOverallFill; // 句子补充填选择题
    private MediaPlayer mediaPlayer; // 播放器
    /**
     * Set at the end of onResume; setUserVisibleHint sends the redo/sure broadcast only once this
     * is true, so the broadcast is not sent before the page has resumed.
     */
    private boolean isResume; // 是否已执行onResume
    private PopupKeyboardUtil popupKeyboardUtil; // 评测器键盘
    /**
     * One-shot flag read in getView: the blank whose fill index equals selectOption requests
     * focus, then the flag is cleared so later rebuilds leave focus alone.
     */
    private boolean isForce; // 强制请求焦点
    /**
     * Set when the page becomes visible; onResume then schedules a delayed rebuild with isForce so
     * the selected blank regains focus.
     */
    private boolean isEdForce; // 强制请求焦点
    /**
     * Attempts left. Each wrong SURE decrements it, and once it reaches 1 the next SURE submits
     * even if wrong. Trace: 3, wrong gives 2, wrong gives 1, and the third SURE submits, so there
     * are three tries.
     */
    private int sureNum = 3; // 确定次数
    private String mId; // 音频Id
    private String musicTitle; // Music 名称
    private boolean isVisibleToUser; // view is Show
    /**
     * True while the speech engine is recording; onClick then ignores the play button so audio
     * does not start over the recording.
     */
    private boolean isEngine; // EngineIsRecord
    /**
     * Derived in getInstance from pagePosition by Utils.getThreeDigits and used inside the score
     * key cId.
     */
    private String tId;
    private String lId;
    /**
     * Set only by initModel when type is 0, as the concatenation of mId, pId, qId, lId, tId and
     * sType; initScore uses it as the record key.
     */
    private String cId;
    private String uId;

    /**
     * @param fId                        句子补充填选择题对象ID
     * @param parentPagePosition         句子补充填子句所对应的主页面位置
     * @param pagePosition               对应主页面下的页面位置
     * @param mediaPlayer                音频播放器
     * @param sentenceOverallFill        句子补充填子句选择题对象
     * @param musicTitle                 音乐名称
     * @param mId                        音频Id
     * @param englishWordLrcBean         英文歌词解析返回对象
     * @param notesWordLrcBean           注释歌词解析返回对象
     * @param translateWordLrcBean       译文歌词解析返回对象
     * @param newWordLrcBean             生词歌词解析返回对象
     * @param type                       试题来源类型
     * @param pId                        pId
     * @param qId                        题目Id
     * @param lIds                       标签列表
     * @param sType                      试题类型
     * @param uId                        用户Id
     * @return SentenceOverallFillChildFragment
     */
    public static SentenceOverallFillChildFragment getInstance(
            int fId,
            int parentPagePosition,
            int pagePosition,
            MediaPlayer mediaPlayer,
            SentenceOverallFill sentenceOverallFill,
            String musicTitle,
            String mId,
            LrcBean englishWordLrcBean,
            LrcBean notesWordLrcBean,
            LrcBean translateWordLrcBean,
            LrcBean newWordLrcBean,
            int type,
            String pId,
            String qId,
            String[] lIds,
            int sType,
            String uId) {
        // Every argument is assigned straight to a field of the new instance, and tId is derived
        // here. initModel and onCreateView read these fields, so this factory must be used before
        // the fragment is shown.
        SentenceOverallFillChildFragment sentenceOverallFillChildFragment = new SentenceOverallFillChildFragment();
        sentenceOverallFillChildFragment.fId = fId;
        sentenceOverallFillChildFragment.parentPagePosition = parentPagePosition;
        sentenceOverallFillChildFragment.sentenceOverallFill = sentenceOverallFill;
        sentenceOverallFillChildFragment.pagePosition = pagePosition;
        sentenceOverallFillChildFragment.mId = mId;
        sentenceOverallFillChildFragment.mediaPlayer = mediaPlayer;
        sentenceOverallFillChildFragment.englishWordLrcBean = englishWordLrcBean;
        sentenceOverallFillChildFragment.notesWordLrcBean = notesWordLrcBean;
        sentenceOverallFillChildFragment.translateWordLrcBean = translateWordLrcBean;
        sentenceOverallFillChildFragment.uId = uId;
        sentenceOverallFillChildFragment.newWordLrcBean = newWordLrcBean;
        sentenceOverallFillChildFragment.type = type;
        sentenceOverallFillChildFragment.pId = pId;
        sentenceOverallFillChildFragment.qId = qId;
        sentenceOverallFillChildFragment.lIds = lIds;
        sentenceOverallFillChildFragment.sType = sType;
        sentenceOverallFillChildFragment.tId = Utils.getThreeDigits(pagePosition);
        sentenceOverallFillChildFragment.musicTitle = musicTitle;
        return sentenceOverallFillChildFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initView must run first because every later step touches its views. initModel needs
        // type, lIds and tId from getInstance.
        View view = inflater.inflate(R.layout.senetence_overall_fill_child_fragment, container, false);
        initView(view);
        registerMyReceiver();
        initModel();
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        int endTime = sentenceOverallFill.getEndTime();
        int startTime = sentenceOverallFill.getStartTime();
        // An end time of -1 means the sentence runs to the end of the track. For example, start
        // 2000 with duration 10000 gives a seek bar max of 8000.
        if (endTime == -1) {
            endTime = mediaPlayer.getDuration();
        }
        seekBar.setMax(endTime - startTime);
        // Quarter dots are shown only when the clip is at least 4000 ms, so each quarter spans at
        // least 1000 ms.
        if (endTime - startTime >= 4000) {
            dotBg.setVisibility(View.VISIBLE);
        } else {
            dotBg.setVisibility(View.GONE);
        }
        popupKeyboardUtil = new PopupKeyboardUtil(getActivity(), false);
        // The engine's reference text is the English lyric line found at this sentence's start
        // time, so speech is scored against the whole sentence.
        popupKeyboardUtil.setEngineString(Utils.getLrcString(englishWordLrcBean, sentenceOverallFill.getStartTime()), "en.sent.score", sentenceOverallFill.getSentenceId());
        // One tag per title; titles without "___" are plain words and titles with it are blanks.
        // getFillPosition maps the tag index to the index used in the answers and userAnswers
        // lists.
        tagFlowLayout.setAdapter(adapter = new TagAdapter<String>(sentenceOverallFill.getTitles()) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.silent_fill_fragment_tag, tagFlowLayout, false);
                TextView tagName = (TextView) view.findViewById(R.id.silent_fill_fragment_tag_title);
                EditText tagEd = (EditText) view.findViewById(R.id.silent_fill_fragment_tag_fill);
                TextView tagSign = (TextView) view.findViewById(R.id.silent_fill_fragment_tag_sign);
                TextView tagAnswer = (TextView) view.findViewById(R.id.silent_fill_fragment_tag_answer);
                tagName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                tagEd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                tagSign.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                tagAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                if (s.contains("___")) {
                    // After submission a blank counts as correct when the user answer equals the
                    // answer once spaces and tabs are removed from both, so "do n't" matches
                    // "don't". A correct blank shows only the answer; a wrong one shows the user
                    // text in red, the sign and the answer.
                    if (sentenceOverallFill.isSubmit()) {
                        if (sentenceOverallFill.getUserAnswers().get(getFillPosition(position)).replace(" ", "").replace("\t", "")
                                .equals(sentenceOverallFill.getAnswers().get(getFillPosition(position)).replace(" ", "").replace("\t", ""))) {
                            tagEd.setVisibility(View.GONE);
                            tagSign.setVisibility(View.GONE);
                            tagAnswer.setVisibility(View.VISIBLE);
                            tagAnswer.setText(sentenceOverallFill.getAnswers().get(getFillPosition(position)));
                        } else {
                            tagEd.setVisibility(View.VISIBLE);
                            tagEd.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                            tagSign.setVisibility(View.VISIBLE);
                            tagAnswer.setVisibility(View.VISIBLE);
                            String myAnswer = sentenceOverallFill.getUserAnswers().get(getFillPosition(position));
                            if (TextUtils.isEmpty(myAnswer)) {
                                // An empty wrong answer is shown as a fixed placeholder text so
                                // the red field is not blank.
                                myAnswer = "未填";
                            }
                            tagEd.setText(myAnswer);
                        }
                        // The correct answer text is set in both branches, and the field is
                        // disabled so a submitted page cannot be edited.
                        tagAnswer.setText(sentenceOverallFill.getAnswers().get(getFillPosition(position)));
                        tagEd.setEnabled(false);
                        tagSign.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_black));
                        tagAnswer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_black));
                    } else {
                        // Before submission only the editable field is shown, in blue, pre-filled
                        // with any stored user answer so rebuilds keep what was typed.
                        tagEd.setEnabled(true);
                        tagEd.setVisibility(View.VISIBLE);
                        tagSign.setVisibility(View.GONE);
                        tagAnswer.setVisibility(View.GONE);
                        tagEd.setText(sentenceOverallFill.getUserAnswers().get(getFillPosition(position)));
                        tagEd.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                    }
                    tagName.setVisibility(View.GONE);
                    tagEd.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_black));
                    // Gaining focus records this blank as selectOption, which every keyboard and
                    // engine callback writes to. It then attaches the popup keyboard to this
                    // field. Nothing happens after submission.
                    tagEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!sentenceOverallFill.isSubmit()) {
                                if (hasFocus) {
                                    sentenceOverallFill.setSelectOption(getFillPosition(position));
                                    popupKeyboardUtil.attachTo((EditText) v, false);
                                    popupKeyboardUtil.showSoftKeyboard();
                                } else {
                                    popupKeyboardUtil.hideSoftKeyboard();
                                }
                            }
                        }
                    });
                    // There is one popupKeyboardUtil, so each blank's getView registers these same
                    // listeners again and the last registration is the one kept. They act on the
                    // blank named by selectOption, not on the tag being built.
                    popupKeyboardUtil.setEngineListener(new InterfaceUtil.EngineListener() {
                        @Override
                        public void onBegin() {
                            // Recording pauses any playing audio and shows the spinning record
                            // indicator until onEnd hides it.
                            if (!sentenceOverallFill.isSubmit()) {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                }
                                isEngine = true;
                                recordBg.setVisibility(View.VISIBLE);
                                record.setAnimation(rotate);
                            }
                        }

                        @Override
                        public void onResult(String s) {
                            // The engine result is JSON parsed into SSoundResultGson. Each answer
                            // whose Utils.pureString form equals a recognised word scoring 60 or
                            // more is written into that blank. Then the first still-empty blank is
                            // selected and focused; if none is empty, focus is cleared. Example:
                            // answers "went" and "home" with scores 75 and 40 fill blank 0 and
                            // focus blank 1.
                            if (!sentenceOverallFill.isSubmit() && !TextUtils.isEmpty(s)) {
                                SSoundResultGson sSoundResultGson = new Gson().fromJson(s, new TypeToken<SSoundResultGson>() {
                                }.getType());
                                List<SSoundDetailUtil> sSoundDetailUtils = sSoundResultGson.result.details;
                                if (sSoundDetailUtils != null) {
                                    for (int i = 0; i < sentenceOverallFill.getAnswers().size(); i++) {
                                        String answer = sentenceOverallFill.getAnswers().get(i);
                                        for (SSoundDetailUtil sSoundDetailUtil : sSoundDetailUtils) {
                                            if (sSoundDetailUtil.myChar.equals(Utils.pureString(answer)) && sSoundDetailUtil.score >= 60) {
                                                sentenceOverallFill.getUserAnswers().set(i, answer);
                                                break;
                                            }
                                        }
                                    }
                                    for (int i = 0; i < sentenceOverallFill.getUserAnswers().size(); i++) {
                                        String myAnswer = sentenceOverallFill.getUserAnswers().get(i);
                                        if (TextUtils.isEmpty(myAnswer)) {
                                            sentenceOverallFill.setSelectOption(i);
                                            isForce = true;
                                            notifyDataChanged();
                                            return;
                                        }
                                    }
                                    popupKeyboardUtil.clearFocus();
                                    notifyDataChanged();
                                }
                            }
                        }

                        @Override
                        public void onEnd(int i, String s) {
                            if (!sentenceOverallFill.isSubmit()) {
                                isEngine = false;
                                recordBg.setVisibility(View.GONE);
                                record.clearAnimation();
                            }
                        }
                    });
                    popupKeyboardUtil.setInputOverListener(new PopupKeyboardUtil.InputFinishListener() {
                        @Override
                        public void inputHasOver(String s) {
                            // Finishing input on the last blank clears focus. Otherwise selection
                            // moves to the next blank and the rebuild focuses it.
                            if (sentenceOverallFill.getSelectOption() == sentenceOverallFill.getUserAnswers().size() - 1) {
                                popupKeyboardUtil.clearFocus();
                            } else {
                                sentenceOverallFill.setSelectOption(sentenceOverallFill.getSelectOption() + 1);
                                isForce = true;
                                notifyDataChanged();
                            }
                        }
                    });
                    popupKeyboardUtil.setInputListener(new PopupKeyboardUtil.InputListener() {
                        @Override
                        public void inputHas(String s) {
                            // Completes keyboard input using the selected answer's punctuation. A
                            // single typed letter gets the answer's leading non-letters put in
                            // front of it. Example: answer "'em" and input "e" give a
                            // firstLetterIndex of 1, so s becomes "'e". If the answer has no
                            // letter, firstLetterIndex stays 0 and nothing is added in front.
                            String answer = sentenceOverallFill.getAnswers().get(sentenceOverallFill.getSelectOption());
                            char[] answers = answer.toCharArray();
                            if (s.length() == 1 && Utils.isLetter(s)) {
                                int firstLetterIndex = 0;
                                int i;
                                for (i = 0; i < answers.length; i++) {
                                    if (Utils.isLetter(String.valueOf(answers[i]))) {
                                        firstLetterIndex = i;
                                        break;
                                    }
                                }
                                if (firstLetterIndex != 0) {
                                    String prefix = "";
                                    for (i = 0; i < firstLetterIndex; i++) {
                                        prefix = answers[i] + prefix;
                                    }

                                    s = prefix + s;
                                }
                            }
                            // 补上答案中紧随输入之后的非字母字符
                            for (int i = 0; i < answers.length; i++) {
                                // Positions past the input are filled with the answer's non-letter
                                // characters until a letter is reached. Because s grows as it
                                // goes, runs of punctuation are copied. Example: answer "ok?!" and
                                // s "ok" give "ok?" and then "ok?!"; answer "'em" and s "'e" stop
                                // at 'm'.
                                if (i >= s.length()) {
                                    if (Utils.isLetter(String.valueOf(answers[i]))) {
                                        break;
                                    } else {
                                        s += answers[i];
                                    }
                                }
                            }
                            // Stores the completed text in the selected blank and rebuilds with
                            // isForce so that blank keeps focus.
                            sentenceOverallFill.getUserAnswers().set(sentenceOverallFill.getSelectOption(), s);
                            isForce = true;
                            notifyDataChanged();
                        }
                    });
                    // Only the tag for the selected blank requests focus, and clearing isForce
                    // stops later rebuilds from pulling focus back.
                    if (isForce && getFillPosition(position) == sentenceOverallFill.getSelectOption()) {
                        tagEd.requestFocus();
                        isForce = false;
                    }
                } else {
                    // Non-blank tags show their word as plain text and hide the input, sign and
                    // answer views.
                    tagEd.setVisibility(View.GONE);
                    tagSign.setVisibility(View.GONE);
                    tagAnswer.setVisibility(View.GONE);
                    tagName.setVisibility(View.VISIBLE);
                    tagName.setText(s);
                    tagName.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                }
                return view;
            }
        });
        // These calls bring the lyric area, the result icon, the sentence id and the accuracy
        // label in line with the submit state already held by the model.
        initLrcBg();
        initLrcType();
        initSureBg();
        sentenceId.setText(sentenceOverallFill.getSentenceId());
        popupKeyboardUtil.initEngine();
        initRate();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes registerMyReceiver from onCreateView, and releaseEngine pairs with the initEngine
        // call made there.
        getContext().unregisterReceiver(myReceiver);
        popupKeyboardUtil.releaseEngine();
    }

    /**
     * Correct only if every blank matches. The answer has spaces removed, and the user text has
     * spaces and tabs removed. A wrong check with attempts left only decrements sureNum.
     */
    private void initAnswers() {
        boolean isSure = true;
        for (int i = 0; i < sentenceOverallFill.getAnswers().size(); i++) {
            if (!sentenceOverallFill.getAnswers().get(i).replace(" ", "").equals(sentenceOverallFill.getUserAnswers().get(i).replace(" ", "").replace("\t", ""))) {
                isSure = false;
                break;
            }
        }
        // Submits when every blank is right or on the last attempt. For type 0 it saves a score
        // and calls SentenceDataHelperUtil with true if wrong. For other types it calls
        // SentenceDataHelperUtil with false only when right.
        if (isSure || sureNum == 1) {
            sentenceOverallFill.setRight(isSure);
            sentenceOverallFill.setSubmit(true);
            StartIntentConfig.checkToMainShareIntent(getContext(), musicTitle, mId);
            if (type == 0) {
                initScore();
                if (!isSure) {
                    SentenceDataHelperUtil.addOrRemoveSentenceOverallFillUtil(getContext(), uId, pId + qId, mId, sentenceOverallFill, true);
                }
            } else {
                if (isSure) {
                    SentenceDataHelperUtil.addOrRemoveSentenceOverallFillUtil(getContext(), uId, pId + qId, mId, sentenceOverallFill, false);
                }
            }
            // After the model is marked submitted, this refreshes the lyric area and icon,
            // notifies the parent and listeners, and redraws tags in their checked form.
            initLrcBg();
            initSureBg();
            sendRedoOrSureBroadcast();
            sendCheckAnswerBroadcast();
            adapter.notifyDataChanged();
        } else {
            // Example: with 3 attempts a wrong check leaves 2, and the toast reports 2.
            sureNum--;
            Toast.makeText(getContext(), "剩余答题次数" + sureNum + "次", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tells listeners whether this page is currently submitted; it is sent on submit, on redo and
     * when the page is both resumed and visible.
     */
    private void sendRedoOrSureBroadcast() {
        SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), sentenceOverallFill.isSubmit());
    }

    /**
     * 初始化答案对错标识图片
     */
    private void initSureBg() {
        // The result icon appears only after submission, showing the right or wrong drawable
        // according to isRight.
        if (sentenceOverallFill.isSubmit()) {
            if (sentenceOverallFill.isRight()) {
                checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }
            checkAnswerBg.setVisibility(View.VISIBLE);
        } else {
            checkAnswerBg.setVisibility(View.GONE);
        }
    }

    /**
     * 将标签位置转换为填空序号，非填空位置返回-1
     *
     * @param position 标签位置
     */
    private int getFillPosition(int position) {
        int fillPosition = 0;
        for (int i = 0; i < sentenceOverallFill.getTitles().size(); i++) {
            if (sentenceOverallFill.getTitles().get(i).contains("___")) {
                if (position == i) {
                    return fillPosition;
                }
                fillPosition++;
            }
        }
        return -1;
    }

    /**
     * 初始化控件及点击事件
     *
     * @param view fragment布局文件
     */
    private void initView(View view) {
        // cleanAnswer and dot5 are kept only as locals. All clickable views share onClick, which
        // tells them apart by identity.
        seekBar = (SeekBar) view.findViewById(R.id.music_seek);
        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.sentence_overall_fill_child_fragment_user_answer);
        checkAnswerBg = (ImageView) view.findViewById(R.id.sentence_overall_fill_child_fragment_check_user_answer);
        checkLrcBg = (LinearLayout) view.findViewById(R.id.sentence_overall_fill_child_fragment_top_bg_below);
        englishWord = (ImageView) view.findViewById(R.id.sentence_overall_fill_child_fragment_english_word);
        notesWord = (ImageView) view.findViewById(R.id.sentence_overall_fill_child_fragment_notes_word);
        translateWord = (ImageView) view.findViewById(R.id.sentence_overall_fill_child_fragment_translate_word);
        newWord = (ImageView) view.findViewById(R.id.sentence_overall_fill_child_fragment_new_word);
        speechWordBg = (RelativeLayout) view.findViewById(R.id.sentence_overall_fill_child_fragment_speech_word);
        lrcTv = (TextView) view.findViewById(R.id.sentence_overall_fill_child_fragment_lrc);
        report_error = (LinearLayout) view.findViewById(R.id.report_error);
        LinearLayout cleanAnswer = (LinearLayout) view.findViewById(R.id.sentence_overall_fill_child_fragment_clean_user_answer);
        sentenceId = (TextView) view.findViewById(R.id.sentence_overall_fill_fragment_sentence_id);
        recordBg = (RelativeLayout) view.findViewById(R.id.sentence_fill_child_fragment_record_bg);
        record = (ImageView) view.findViewById(R.id.sentence_fill_child_fragment_record);
        rateBt = (Button) view.findViewById(R.id.sentence_fragment_rate);
        dot1 = view.findViewById(R.id.seek_dot1);
        dot2 = view.findViewById(R.id.seek_dot2);
        dot3 = view.findViewById(R.id.seek_dot3);
        dot4 = view.findViewById(R.id.seek_dot4);
        View dot5 = view.findViewById(R.id.seek_dot5);
        dotBg = (RelativeLayout) view.findViewById(R.id.seek_bar_dot_bg);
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
        // A rate of -1 means no accuracy data yet, so "--" is shown instead of a percentage.
        if (sentenceOverallFill.getRate() == -1) {
            rateBt.setText("正确率:--");
        } else {
            rateBt.setText(String.valueOf("正确率:" + sentenceOverallFill.getRate() + "%"));
        }
    }

    /**
     * 初始化歌词显示与否
     */
    private void initLrcBg() {
        // Before submission the lyric text and the lyric-type buttons are hidden and the play
        // button is shown; after submission this is reversed.
        if (sentenceOverallFill.isSubmit()) {
            lrcTv.setVisibility(View.VISIBLE);
            speechWordBg.setVisibility(View.GONE);
            checkLrcBg.setVisibility(View.VISIBLE);
        } else {
            lrcTv.setVisibility(View.GONE);
            speechWordBg.setVisibility(View.VISIBLE);
            checkLrcBg.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化歌词类型
     */
    private void initLrcType() {
        // All four type icons are reset to their off images first, then only the selected one is
        // switched on and its lyric line is loaded for the start time.
        translateWord.setImageResource(R.drawable.ci_yi_false);
        englishWord.setImageResource(R.drawable.ci_ying_false);
        notesWord.setImageResource(R.drawable.ci_zhu_false);
        newWord.setImageResource(R.drawable.ci_sheng_false);
        String lrcContent = "";
        switch (lrcType) {
            case 0:
                newWord.setImageResource(R.drawable.ci_sheng);
                lrcContent = LrcParser.initLrcBeanItem(newWordLrcBean, sentenceOverallFill.getStartTime());
                break;
            case 1:
                notesWord.setImageResource(R.drawable.ci_zhu);
                lrcContent = LrcParser.initLrcBeanItem(notesWordLrcBean, sentenceOverallFill.getStartTime());
                break;
            case 2:
                englishWord.setImageResource(R.drawable.ci_ying);
                lrcContent = LrcParser.initLrcBeanItem(englishWordLrcBean, sentenceOverallFill.getStartTime());
                break;
            case 3:
                translateWord.setImageResource(R.drawable.ci_yi);
                lrcContent = LrcParser.initLrcBeanItem(translateWordLrcBean, sentenceOverallFill.getStartTime());
                break;
        }
        // "##" must be replaced before "#", otherwise each "##" would become two opening tags.
        // Example: "a #word## b" becomes "a <u>word</u> b".
        if (lrcContent.contains("#") && lrcContent.contains("##")) {
            lrcContent = lrcContent.replace("##", "</u>").replace("#", "<u>");
        }
        if (lrcContent.contains("\r\n")) {
            lrcContent = lrcContent.replace("\r\n", "<br/>");
        }
        // From API 24 the flag overload of Html.fromHtml is used, with compact mode.
        if (Build.VERSION.SDK_INT >= 24) {
            lrcTv.setText(Html.fromHtml(lrcContent, Html.FROM_HTML_MODE_COMPACT));
        } else {
            lrcTv.setText(Html.fromHtml(lrcContent));
        }
    }

    /**
     * 初始化Model
     */
    private void initModel() {
        // Only type 0 has a score record, so only then is the first lId taken and cId built. tId
        // from getInstance must already be set.
        if (type == 0) {
            lId = lIds[0];
            cId = mId + pId + qId + lId + tId + sType;
        }
    }

    @Override
    public void onClick(final View v) {
        // The play button asks the parent, by broadcast, to play this page from segment 0 unless a
        // recording is in progress.
        if (v == speechWordBg) {
            // 跟读列表播放音频代码
            if (!isEngine) {
                SendBroadcastUtil.sendPlayBroadcast(getContext(), parentPagePosition, false, 0);
            }
        } else if (v == newWord) {
            // A lyric type button redraws only when it changes lrcType.
            if (lrcType != 0) {
                lrcType = 0;
                initLrcType();
            }
        } else if (v == englishWord) {
            if (lrcType != 2) {
                lrcType = 2;
                initLrcType();
            }
        } else if (v == notesWord) {
            if (lrcType != 1) {
                lrcType = 1;
                initLrcType();
            }
        } else if (v == translateWord) {
            if (lrcType != 3) {
                lrcType = 3;
                initLrcType();
            }
        } else if (v == report_error) {
            // Reporting pauses audio, saves a screenshot into MediaStore and opens
            // ImageEditorActivity with its Uri, the audio id, lyric type and start time. If the
            // insert returns null, nothing is opened.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            String times = Utils.playTime(sentenceOverallFill.getStartTime(), 0);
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
        } else if (v == dot1) {
            // Each dot asks the parent to play from segment 0 to 3 and moves the seek bar to that
            // quarter. Example: with a max of 8000, dot3 sets 4000.
            SendBroadcastUtil.sendPlayBroadcast(getContext(), parentPagePosition, false, 0);
            seekBar.setProgress(0);
        } else if (v == dot2) {
            SendBroadcastUtil.sendPlayBroadcast(getContext(), parentPagePosition, false, 1);
            seekBar.setProgress(seekBar.getMax() / 4);
        } else if (v == dot3) {
            SendBroadcastUtil.sendPlayBroadcast(getContext(), parentPagePosition, false, 2);
            seekBar.setProgress(seekBar.getMax() / 2);
        } else if (v == dot4) {
            SendBroadcastUtil.sendPlayBroadcast(getContext(), parentPagePosition, false, 3);
            seekBar.setProgress(seekBar.getMax() * 3 / 4);
        }
    }

    /**
     * 选择是否正确并发送广播
     */
    private void sendCheckAnswerBroadcast() {
        // The action and the page coordinates let other receivers tell which child page was
        // checked.
        Intent intent = new Intent();
        intent.setAction(CHECK_ANSWER);
        intent.putExtra("isTrue", sentenceOverallFill.isRight());
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        getContext().sendBroadcast(intent);
    }

    /**
     * Every child page registers for the same actions, so each branch acts only when the extras
     * match this page's position, parent position and type; RATE matches on fId instead.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallFillFragment.SURE")) {
                int position = intent.getIntExtra("position", 0);
                int parentPosition = intent.getIntExtra("parentPagePosition", 0);
                int checkType = intent.getIntExtra("type", 0);
                if (pagePosition == position && parentPosition == parentPagePosition && checkType == type && !sentenceOverallFill.isSubmit()) {
                    initAnswers();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallFillFragment.PLAY")) {
                int position = intent.getIntExtra("position", 0);
                int parentPosition = intent.getIntExtra("parentPagePosition", 0);
                int checkType = intent.getIntExtra("type", 0);
                if (pagePosition == position && parentPosition == parentPagePosition && checkType == type) {
                    // In the PLAY branch, an end of -1 means the track duration minus 300 ms. The
                    // timer runs from the current progress to the end. Example: max 8000 and
                    // progress 2000 give 6000 ms; after 1500 ms, progress is 2000 + 6000 - 4500 =
                    // 3500.
                    int start = sentenceOverallFill.getStartTime();
                    int end = sentenceOverallFill.getEndTime();
                    if (end == -1) {
                        end = mediaPlayer.getDuration() - 300;
                    }
                    int max = end - start;
                    final int progress = seekBar.getProgress();
                    final int millisInFuture = max - progress;
                    seekBar.setVisibility(View.VISIBLE);
                    countDownTimer = new CountDownTimer(millisInFuture, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            seekBar.setProgress((int) (progress + millisInFuture - millisUntilFinished));
                        }

                        @Override
                        public void onFinish() {
                            seekBar.setProgress(0);
                            seekBar.setVisibility(View.GONE);
                        }
                    }.start();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallFillFragment.REDO")) {
                int position = intent.getIntExtra("position", 0);
                int parentPosition = intent.getIntExtra("parentPagePosition", 0);
                int checkType = intent.getIntExtra("type", 0);
                if (pagePosition == position && parentPosition == parentPagePosition && checkType == type) {
                    // Redo restores three attempts, clears the flags and every user answer, then
                    // refocuses the selected blank and tells listeners the page is open again.
                    sureNum = 3;
                    sentenceOverallFill.setSubmit(false);
                    sentenceOverallFill.setRight(false);
                    for (int i = 0; i < sentenceOverallFill.getUserAnswers().size(); i++) {
                        sentenceOverallFill.getUserAnswers().set(i, "");
                    }
                    isForce = true;
                    sendRedoOrSureBroadcast();
                    adapter.notifyDataChanged();
                    initLrcBg();
                    checkAnswerBg.setVisibility(View.GONE);
                    sendRemoveCheckAnswerBroadcast();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallFillFragment.STOP")) {
                int position = intent.getIntExtra("position", 0);
                int parentPosition = intent.getIntExtra("parentPagePosition", 0);
                int checkType = intent.getIntExtra("type", 0);
                // Stop cancels the timer and hides the bar but keeps its progress, so the next
                // PLAY counts down only the remaining time.
                if (pagePosition == position && parentPosition == parentPagePosition && checkType == type && countDownTimer != null) {
                    countDownTimer.cancel();
                    seekBar.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.utils.BroadcastActionUtil.RATE")) {
                int checkType = intent.getIntExtra("type", 0);
                int parentId = intent.getIntExtra("id", 0);
                int pPosition = intent.getIntExtra("parentPosition", 0);
                // Rate updates match on the question id fId rather than pagePosition, then the
                // label is redrawn from the model.
                if (checkType == type && parentId == fId && pPosition == parentPagePosition) {
                    initRate();
                }
            }
        }
    };

    /**
     * Registers for five actions on the context; onDestroyView must unregister this same receiver.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallFillFragment.SURE");
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallFillFragment.PLAY");
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallFillFragment.REDO");
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallFillFragment.STOP");
        filter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.RATE");
        getContext().registerReceiver(myReceiver, filter);
    }

    private void sendRemoveCheckAnswerBroadcast() {
        Intent intent = new Intent();
        intent.setAction(REMOVE_CHECK_ANSWER);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        getContext().sendBroadcast(intent);
    }

    private void initScore() {
        // Loads the record by cId or creates a new one with score 0. The score is then computed by
        // Utils.mul from 0.6 and the number of matching blanks, and written back with
        // insertOrReplace.
        ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
        if (scoreEntity == null) {
            scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId, lId, tId, sType, pagePosition, 0);
        }
        int trueNum = 0;
        for (int i = 0; i < sentenceOverallFill.getAnswers().size(); i++) {
            if (sentenceOverallFill.getAnswers().get(i).replace(" ", "").equals(sentenceOverallFill.getUserAnswers().get(i).replace(" ", "").replace("\t", ""))) {
                trueNum++;
            }
        }
        scoreEntity.setScore(Utils.mul(0.6, trueNum));
        ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This hint can arrive before onCreateView, so adapter and popupKeyboardUtil may still be
        // null here. Becoming visible marks isEdForce and refocuses an open page; becoming hidden
        // closes the keyboard.
        if (isVisibleToUser) {
            isEdForce = true;
            if (adapter != null && !sentenceOverallFill.isSubmit()) {
                isForce = true;
                adapter.notifyDataChanged();
            }
        } else {
            if (popupKeyboardUtil != null) {
                popupKeyboardUtil.hideSoftKeyboard();
            }
        }
        this.isVisibleToUser = isVisibleToUser;
        // The broadcast is sent here only if the page has already resumed; otherwise onResume
        // sends it.
        if (isVisibleToUser && isResume) {
            sendRedoOrSureBroadcast();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the page was made visible and is still open, a one-shot 500 ms timer forces a
        // rebuild with focus; onTick does nothing.
        if (isEdForce && !sentenceOverallFill.isSubmit()) {
            new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    isForce = true;
                    adapter.notifyDataChanged();
                }
            }.start();
        }
        // Marked before the visibility check so a later setUserVisibleHint can send the broadcast
        // itself.
        isResume = true;
        if (isVisibleToUser) {
            sendRedoOrSureBroadcast();
        }
    }
}
