/*
 * Shows one multiple-choice question for a sentence as a landscape page: options in a grid, a horn
 * that asks the host to play audio, a submit button, and after submission the sentence text plus
 * the correct answer letters. The fragment plays nothing itself; it sends PLAY broadcasts with its
 * position and a time range, and it receives REDO, SENTENCE_SET and MUSIC_PROGROSS broadcasts that
 * reset the question, reload the mode or move the wave views. Submit state and the user's choices
 * are read from and written back to the SentenceQuestionUtil at this page's position, with a
 * separate set for difficult mode.
 */
package com.jalriren.cet6.fragments;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.HorizontalScreenSentenceWordFragmentOptionAdapter;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.SentenceOverallWordUtil;
import com.jalriren.cet6.utils.SentenceQuestionUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.CustomView;
import com.jalriren.cet6.views.RepeatControllView;
import com.jalriren.cet6.views.SectionCustomView;
import com.jalriren.cet6.views.listener.RepeatAreaChangedListener;
import com.jalriren.cet6.views.listener.WaveMoveListener;
import com.jalriren.cet6.wavefile.PcmWaveFileInfo;

import java.util.List;

public class HorizontalScreenSentenceWordFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Action of the broadcast that asks the host to play a range; its extras are position,
     * startTime, endTime and playType.
     */
    public static final String PLAY = "com.jalriren.cet6.fragments.HorizontalScreenSentenceWordFragment.PLAY";
    /**
     * Action of the broadcast sent once an answer is accepted; its boolean extra isTrue is the
     * isSure value at that moment.
     */
    public static final String CHECK_ANSWER = "com.jalriren.cet6.fragments.HorizontalScreenSentenceWordFragment.CHECK_ANSWER";
    private int fragmentType;
    private int position;
    private CustomView customView;
    private RepeatControllView repeatControllView;
    private SectionCustomView sectionCustomView;
    /**
     * Whether the question is submitted in the current mode; once true, grid taps stop changing
     * the choices.
     */
    private boolean isSubmit;
    private List<Integer> answers;
    private List<Integer> userAnswers;
    private RelativeLayout submit;
    private ImageButton submit2;
    private ImageButton horn1;
    private ImageButton horn2;
    private ImageButton answerBg;
    private TextView answersTv;
    /**
     * Which text tab is selected: 0 uses lrc1 and newWordLrcBean, 1 uses lrc4 and
     * translateWordLrcBean, 2 uses lrc2 and englishWordLrcBean, 3 uses lrc3 and notesWordLrcBean.
     */
    private int lrcType;
    private LinearLayout lrcBg;
    private TextView lrc1;
    private TextView lrc2;
    private TextView lrc3;
    private TextView lrc4;
    private TextView lrcTv;
    private FrameLayout customBg;
    private TranslateAnimation translateAnimation;
    private TranslateAnimation translateAnimation1;
    private TranslateAnimation rightTranslateAnimation;
    private AlphaAnimation hideSubmitAnim;
    private boolean isSure;
    private GridView gridView;
    private MediaPlayer mediaPlayer;
    private SentenceOverallWordUtil sentenceOverallWordUtil;
    private SentenceQuestionUtil sentenceQuestionUtil;
    private HorizontalScreenSentenceWordFragmentOptionAdapter adapter;
    private LrcBean englishWordLrcBean;
    private LrcBean notesWordLrcBean;
    private LrcBean translateWordLrcBean;
    private LrcBean newWordLrcBean;
    private String mId;
    /**
     * Attempts left. A wrong submit lowers it, and a submit made while it is 1 is accepted even if
     * wrong, which gives three tries in all. A REDO broadcast sets it back to 3.
     */
    private int errorNum = 3;
    private boolean isDoubleClick;
    /**
     * Time of the first horn tap still waiting for a possible second one, or 0 when none is
     * pending.
     */
    private long firstClickTime = 0;
    private long secondClickTime = 0;
    protected PcmWaveFileInfo mSoundFile;
    /**
     * Custom repeat range from the repeat view; -1 in either field means sendPlayBroadcast falls
     * back to the question's own start and end times.
     */
    private int startTime = -1;
    private int endTime = -1;
    private boolean isDifficultModel;
    private boolean isVisibleToUser;

    /**
     * Fields are set directly instead of through arguments: the host makes its pages afresh rather
     * than have the system restore them.
     */
    public static HorizontalScreenSentenceWordFragment getInstance(
            int fragmentType, int position,
            SentenceOverallWordUtil sentenceOverallWordUtil, String mId,
            LrcBean englishWordLrcBean, LrcBean notesWordLrcBean,
            LrcBean translateWordLrcBean, LrcBean newWordLrcBean,
            MediaPlayer mediaPlayer, PcmWaveFileInfo mSoundFile) {
        HorizontalScreenSentenceWordFragment fragment = new HorizontalScreenSentenceWordFragment();
        fragment.fragmentType = fragmentType;
        fragment.position = position;
        fragment.sentenceOverallWordUtil = sentenceOverallWordUtil;
        fragment.mId = mId;
        fragment.englishWordLrcBean = englishWordLrcBean;
        fragment.notesWordLrcBean = notesWordLrcBean;
        fragment.translateWordLrcBean = translateWordLrcBean;
        fragment.newWordLrcBean = newWordLrcBean;
        fragment.mediaPlayer = mediaPlayer;
        fragment.mSoundFile = mSoundFile;
        // Type 0 pages open on tab 2 (lrc2) and all other types on tab 3 (lrc3).
        if (fragmentType == 0) {
            fragment.lrcType = 2;
        } else {
            fragment.lrcType = 3;
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Everything after inflation needs sentenceOverallWordUtil. If it is null, the layout is
        // returned bare, with no views wired and no receiver registered.
        View view = inflater.inflate(R.layout.horizontal_screen_sentence_word_fragment, container, false);
        if (sentenceOverallWordUtil != null) {
            sentenceQuestionUtil = sentenceOverallWordUtil.getSentenceQuestionUtils().get(position);
            registerMyReceiver();
            // initView must run before initModel, because initModel sets visibility and text on
            // the views it looks up.
            initView(view);
            initModel();
            // The adapter is created only after initModel, so initModel's own adapter refresh is
            // skipped on this first pass and the state it loaded is passed in here instead.
            adapter = new HorizontalScreenSentenceWordFragmentOptionAdapter(getContext(), fragmentType, sentenceQuestionUtil.getOptions(), userAnswers, answers, isSubmit);
            gridView.setAdapter(adapter);
            translateAnimation1 = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.big_horn_to_left);
            rightTranslateAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.big_horn_to_right);
            hideSubmitAnim = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.hide_submit_anim);
            initAnimListener();
        }
        return view;
    }

    /**
     * Reloads the mode and the question state. Difficult mode reads isSubmit2 and getUserAnswers2,
     * so each mode keeps its own submit flag and choices for the same question. It then redraws
     * the submit area, the text tab and the answer letters. It runs again on every SENTENCE_SET
     * broadcast, where the adapter already exists and is refreshed.
     */
    private void initModel() {
        isDifficultModel = Utils.getSentenceDifficultModel(getContext());
        if (isDifficultModel) {
            isSubmit = sentenceQuestionUtil.isSubmit2();
            userAnswers = sentenceQuestionUtil.getUserAnswers2();
        } else {
            isSubmit = sentenceQuestionUtil.getSubmit();
            userAnswers = sentenceQuestionUtil.getUserAnswers();
        }
        answers = sentenceQuestionUtil.getAnswers();
        initSubmitBg();
        initLrc();
        initAnswersTv();
        if (adapter != null) {
            adapter.initData(isSubmit, userAnswers, answers);
        }
    }

    private void initView(View view) {
        gridView = (GridView) view.findViewById(R.id.horizontal_screen_sentence_word_fragment_grid);
        horn1 = (ImageButton) view.findViewById(R.id.horizontal_screen_sentence_word_fragment_horn1);
        horn2 = (ImageButton) view.findViewById(R.id.horizontal_screen_sentence_word_fragment_horn2);
        lrcBg = (LinearLayout) view.findViewById(R.id.horizontal_screen_sentence_word_fragment_lrc_bg);
        lrc1 = (TextView) view.findViewById(R.id.horizontal_screen_sentence_word_fragment_lrc1);
        lrc2 = (TextView) view.findViewById(R.id.horizontal_screen_sentence_word_fragment_lrc2);
        lrc3 = (TextView) view.findViewById(R.id.horizontal_screen_sentence_word_fragment_lrc3);
        lrc4 = (TextView) view.findViewById(R.id.horizontal_screen_sentence_word_fragment_lrc4);
        lrcTv = (TextView) view.findViewById(R.id.horizontal_screen_sentence_word_fragment_lrc_tv);
        submit = (RelativeLayout) view.findViewById(R.id.horizontal_screen_sentence_word_fragment_submit);
        submit2 = (ImageButton) view.findViewById(R.id.horizontal_screen_sentence_word_fragment_submit2);
        customBg = (FrameLayout) view.findViewById(R.id.horizontal_screen_sentence_word_fragment_custom_bg);
        customView = (CustomView) view.findViewById(R.id.horizontal_screen_sentence_word_fragment_custom);
        repeatControllView = (RepeatControllView) view.findViewById(R.id.horizontal_screen_sentence_word_fragment_repeat_view);
        sectionCustomView = (SectionCustomView) view.findViewById(R.id.horizontal_screen_sentence_word_fragment_section);
        answersTv = (TextView) view.findViewById(R.id.horizontal_screen_sentence_word_fragment_answers);
        answerBg = (ImageButton) view.findViewById(R.id.horizontal_screen_sentence_word_fragment_answer_bg);

        // Sets up the repeat view to loop over this question's start and end times.
        repeatControllView.setLrcBean(newWordLrcBean, 0);
        repeatControllView.setRepeat(true, sentenceQuestionUtil.getStartTime(), sentenceQuestionUtil.getEndTime());
        repeatControllView.setSentenceRepeat(true);

        customView.setWaveMoveListener(new WaveMoveListener() {
            @Override
            public void onMove(float offset, float progress) {
            }
        });
        sectionCustomView.setMoveListener(new WaveMoveListener() {
            @Override
            public void onMove(float offset, float progress) {
                // Dragging the section view moves the repeat view's wave by the same offset and
                // resets its progress to the question start against the full track duration.
                repeatControllView.setWaveOffset(offset, progress);
                repeatControllView.setProgress(sentenceQuestionUtil.getStartTime(), mediaPlayer.getDuration(), true);
            }
        });
        repeatControllView.setRepeatListener(new RepeatAreaChangedListener() {
            @Override
            public void onChanged(boolean b, float start, float end) {
                // Stores the range the user picked on the repeat view, so later horn taps replay
                // this range instead of the whole question, and plays it at once.
                startTime = (int) start;
                endTime = (int) end;
                sendPlayBroadcast(startTime, endTime, 1);
            }
        });
        horn2.setOnClickListener(this);
        horn1.setOnClickListener(this);
        lrc1.setOnClickListener(this);
        lrc2.setOnClickListener(this);
        lrc3.setOnClickListener(this);
        lrc4.setOnClickListener(this);
        submit.setOnClickListener(this);
        submit2.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In difficult mode choices are locked while audio is playing.
                if (isDifficultModel && mediaPlayer.isPlaying()) {
                    Toast.makeText(getActivity(), "困难模式下,播放停止后才能答题", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isSubmit) {
                    // Taps toggle an option index. remove(Integer.valueOf(i)) removes by value;
                    // remove(i) would remove the element at index i. New picks are appended, so
                    // the list keeps the order of the taps.
                    if (userAnswers.contains(i)) {
                        userAnswers.remove(Integer.valueOf(i));
                    } else {
                        userAnswers.add(Integer.valueOf(i));
                    }
                    adapter.initData(isSubmit, userAnswers, answers);
                }
            }
        });

    }

    private void initAnimListener() {
        translateAnimation1.setAnimationListener(this);
        hideSubmitAnim.setAnimationListener(this);
        rightTranslateAnimation.setAnimationListener(this);
    }

    /**
     * Sets the buttons for the current state. Once submitted, both submit buttons and the wave
     * panel are hidden, horn1, the text tabs and the right/wrong mark are shown, and the mark is
     * recomputed. Before submission the layout depends on the wave panel: with the panel hidden it
     * shows horn2 and submit, with it shown it shows horn1 and submit2. This also runs at the end
     * of every animation to settle the final layout.
     */
    private void initSubmitBg() {
        if (isSubmit) {
            submit2.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            horn1.setVisibility(View.VISIBLE);
            horn2.setVisibility(View.GONE);
            if (customBg.getVisibility() == View.VISIBLE) {
                customBg.setVisibility(View.GONE);
            }
            lrcBg.setVisibility(View.VISIBLE);
            answerBg.setVisibility(View.VISIBLE);
            initSure();
            initAnswerBg();
        } else {
            if (customBg.getVisibility() == View.GONE) {
                submit2.setVisibility(View.GONE);
                horn2.setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
                horn1.setVisibility(View.GONE);
            } else {
                submit2.setVisibility(View.VISIBLE);
                horn2.setVisibility(View.GONE);
                submit.setVisibility(View.GONE);
                horn1.setVisibility(View.VISIBLE);
            }
            lrcBg.setVisibility(View.GONE);
            answerBg.setVisibility(View.GONE);
        }
    }

    private void initAnswerBg() {
        if (isSure) {
            answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
        } else {
            answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
        }
    }

    /**
     * Resets all four tabs to the default look, then highlights the selected one and shows that
     * bean's text at the question's start time. An lrcType outside 0 to 3 leaves the text empty.
     */
    private void initLrc() {
        lrc1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_default));
        lrc4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_default));
        lrc2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_default));
        lrc3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_default));
        lrc1.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
        lrc2.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
        lrc3.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
        lrc4.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
        String lrcContent = "";
        switch (lrcType) {
            case 0:
                lrc1.setTextColor(ContextCompat.getColor(getContext(), R.color.background));
                lrc1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_true));
                lrcContent = LrcParser.initLrcBeanItem(newWordLrcBean, sentenceOverallWordUtil.getSentenceQuestionUtils().get(position).getStartTime());
                break;
            case 1:
                lrc4.setTextColor(ContextCompat.getColor(getContext(), R.color.background));
                lrc4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_true));
                lrcContent = LrcParser.initLrcBeanItem(translateWordLrcBean, sentenceOverallWordUtil.getSentenceQuestionUtils().get(position).getStartTime());
                break;
            case 2:
                lrc2.setTextColor(ContextCompat.getColor(getContext(), R.color.background));
                lrc2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_true));
                lrcContent = LrcParser.initLrcBeanItem(englishWordLrcBean, sentenceOverallWordUtil.getSentenceQuestionUtils().get(position).getStartTime());
                break;
            case 3:
                lrc3.setTextColor(ContextCompat.getColor(getContext(), R.color.background));
                lrc3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_true));
                lrcContent = LrcParser.initLrcBeanItem(notesWordLrcBean, sentenceOverallWordUtil.getSentenceQuestionUtils().get(position).getStartTime());
                break;
        }
        lrcTv.setText(Utils.getSpanned(lrcContent));
    }

    /**
     * Builds the answer letters by looking up each answer index in Utils.get26Letter() and joining
     * the results in list order; for answers [1, 3] it joins entries 1 and 3.
     */
    private void initAnswersTv() {
        String an = "";
        for (Integer i : answers) {
            an += Utils.get26Letter()[i];
        }
        answersTv.setText(an);
    }

    @Override
    public void onClick(View view) {
        if (view == horn1 || view == horn2) {
            // In difficult mode every horn tap clears the choices and un-submits, so the question
            // is answered again after each listen.
            if (isDifficultModel) {
                redoAnswer();
            }
            OnClick();
        } else if (view == lrc1) {
            // Each tab reloads only when it is not already selected.
            if (lrcType != 0) {
                lrcType = 0;
                initLrc();
            }
        } else if (view == lrc2) {
            if (lrcType != 2) {
                lrcType = 2;
                initLrc();
            }
        } else if (view == lrc3) {
            if (lrcType != 3) {
                lrcType = 3;
                initLrc();
            }
        } else if (view == lrc4) {
            if (lrcType != 1) {
                lrcType = 1;
                initLrc();
            }
        } else if (view == submit || view == submit2) {
            // An accepted submit marks the util for the current mode, animates the buttons and
            // broadcasts the result. A rejected one uses up an attempt and clears the choices.
            // Example with errorNum 3: a wrong submit leaves 2, another leaves 1, and the third
            // submit is accepted whatever the choices are.
            initSure();
            if (isSure || errorNum == 1) {
                isSubmit = true;
                if (isDifficultModel) {
                    sentenceQuestionUtil.setSubmit2(true);
                } else {
                    sentenceQuestionUtil.setSubmit(true);
                }
                hideSubmitAnim2();
                initAnswerBg();
                sendCheckAnswerBroadcast(isSure);
            } else {
                errorNum--;
                userAnswers.clear();
                Toast.makeText(getContext(), "答案错误,还剩余" + errorNum + "机会", Toast.LENGTH_SHORT).show();
            }
            // Refreshes the grid in both branches so it shows either the marked answers or the
            // cleared choices.
            adapter.initData(isSubmit, userAnswers, answers);
        }
    }

    /**
     * Tells a single horn tap from a double tap within a 200 ms window. The first tap records its
     * time and starts a thread that waits 200 ms, clears the time and plays unless a double tap
     * was seen. Taps at 1000 and 1150 ms differ by 150, so doubleClick runs and isDoubleClick
     * stops the pending play. A second tap at 1250 ms comes after the thread has cleared
     * firstClickTime, so it starts a new single tap.
     */
    private void OnClick() {
        if (firstClickTime > 0) {
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 200) {
                doubleClick();
                firstClickTime = 0;
                isDoubleClick = true;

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
                    if (!isDoubleClick) {
                        sendPlayBroadcast(startTime, endTime, 1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Opens or closes the wave panel. Opening it loads the question's part of the sound file into
     * the section view and, if already submitted, hides the text tabs. Closing it brings back the
     * tabs or the unsubmitted buttons.
     */
    private void doubleClick() {
        if (customBg.getVisibility() == View.VISIBLE) {
            customBg.setVisibility(View.GONE);
            submit2.setVisibility(View.GONE);
            if (!isSubmit) {
                horn1.setVisibility(View.GONE);
                horn2.setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
            } else {
                lrcBg.setVisibility(View.VISIBLE);
            }
        } else {
            customBg.setVisibility(View.VISIBLE);
            submit2.setVisibility(View.VISIBLE);
            if (!isSubmit) {
                horn1.setVisibility(View.VISIBLE);
                horn2.setVisibility(View.GONE);
                submit.setVisibility(View.GONE);
            } else {
                lrcBg.setVisibility(View.GONE);
                submit2.setVisibility(View.GONE);
            }
            sectionCustomView.setCheapSoundFile(mediaPlayer.getDuration(), mSoundFile, sentenceOverallWordUtil.getSentenceQuestionUtils().get(position).getStartTime(), sentenceOverallWordUtil.getSentenceQuestionUtils().get(position).getEndTime());
        }
    }


    /**
     * Sets isSure by comparing both lists position by position, so sizes and order must both
     * match. Two empty lists count as correct. Answers [0, 2] against choices [2, 0] give false.
     */
    private void initSure() {
        if (answers.size() == 0 && userAnswers.size() == 0) {
            isSure = true;
            return;
        }
        if (answers.size() == userAnswers.size()) {
            for (int i = 0; i < answers.size(); i++) {
                if (answers.get(i) != userAnswers.get(i)) {
                    isSure = false;
                    return;
                }
                isSure = true;
            }
        } else {
            isSure = false;
        }
    }

    /**
     * horn1 slides into place while submit fades out. When the animations end, onAnimationEnd
     * calls initSubmitBg, which sets the final submitted layout.
     */
    private void hideSubmitAnim2() {
        horn1.setVisibility(View.VISIBLE);
        initTranslateAnimation();
        horn1.setVisibility(View.VISIBLE);
        horn1.startAnimation(translateAnimation);
        horn2.setVisibility(View.INVISIBLE);
        submit.startAnimation(hideSubmitAnim);
        answerBg.setVisibility(View.VISIBLE);
    }

    private void initTranslateAnimation() {
        if (translateAnimation == null) {
            //创建移动动画,从右到左
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // horn1 may not have been laid out yet, so it is measured with UNSPECIFIED specs to
            // get its natural width.
            horn1.measure(w, h);
            int width1 = horn1.getMeasuredWidth();
            View parent = (View) horn1.getParent();
            int width = parent.getWidth();
            // Starts horn1 a quarter of the parent width from its place, minus half its own width:
            // with a parent 800 px wide and a horn 60 px wide, 200 - 30 = 170 px, sliding to 0
            // over 500 ms. The animation is built once, so the parent width seen on the first
            // submit is kept.
            translateAnimation = new TranslateAnimation(width / 4 - width1 / 2, 0, 0, 0);
            translateAnimation.setDuration(500);
            translateAnimation.setAnimationListener(this);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        initSubmitBg();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Also called from the tap-timer thread after the fragment may have been detached, hence the
     * null-context return.
     */
    private void sendPlayBroadcast(int startTime, int endTime, int playType) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("position", position);
        // Uses the custom range only when both ends have been set. Otherwise it sends the
        // question's own start and end times.
        if (startTime != -1 && endTime != -1) {
            intent.putExtra("startTime", startTime);
            intent.putExtra("endTime", endTime);
        } else {
            intent.putExtra("startTime", sentenceOverallWordUtil.getSentenceQuestionUtils().get(position).getStartTime());
            intent.putExtra("endTime", sentenceOverallWordUtil.getSentenceQuestionUtils().get(position).getEndTime());
        }
        intent.putExtra("playType", playType);
        intent.setAction(PLAY);
        context.sendBroadcast(intent);
    }

    private void sendCheckAnswerBroadcast(boolean isTrue) {
        Intent intent = new Intent();
        intent.setAction(CHECK_ANSWER);
        intent.putExtra("isTrue", isTrue);
        getContext().sendBroadcast(intent);
    }

    /**
     * Registered in onCreateView only when the question data exists; unregisterMyReceiver tests
     * sentenceQuestionUtil, which is set on that same path, so it unregisters only a receiver that
     * was registered.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.NewActivity.HorizontalScreenSentenceActivity.REDO");
        filter.addAction("com.jalriren.cet6.views.SentenceSetDialog.SENTENCE_SET");
        filter.addAction("com.jalriren.cet6.NewActivity.HorizontalScreenSentenceActivity.MUSIC_PROGROSS");
        getActivity().registerReceiver(myReceiver, filter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // REDO and MUSIC_PROGROSS carry fragmentType and position, and only the matching page
            // reacts. SENTENCE_SET reaches every page and reloads its mode.
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.HorizontalScreenSentenceActivity.REDO")) {
                int fragmentType = intent.getIntExtra("fragmentType", 0);
                int position = intent.getIntExtra("position", 0);
                if (fragmentType == HorizontalScreenSentenceWordFragment.this.fragmentType &&
                        position == HorizontalScreenSentenceWordFragment.this.position) {
                    errorNum = 3;
                    redoAnswer();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.views.SentenceSetDialog.SENTENCE_SET")) {
                initModel();
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.HorizontalScreenSentenceActivity.MUSIC_PROGROSS")) {
                int fragmentType = intent.getIntExtra("fragmentType", 0);
                int position = intent.getIntExtra("position", 0);

                if (fragmentType == HorizontalScreenSentenceWordFragment.this.fragmentType &&
                        position == HorizontalScreenSentenceWordFragment.this.position) {
                    int progrosss = intent.getIntExtra("progress", 0);
                    // The playback progress drives both wave views. The custom view is measured
                    // against the question's end time, and the repeat view gets -1 as its second
                    // argument.
                    customView.setProgress(progrosss, sentenceOverallWordUtil.getSentenceQuestionUtils().get(
                            HorizontalScreenSentenceWordFragment.this.position).getEndTime(), true);
                    repeatControllView.setProgress(progrosss, -1, true);
                }
            }
        }
    };

    /**
     * Clears the choices and the submit flag of the current mode. The submit area is rebuilt only
     * when submit is not already visible, since otherwise it already shows the unsubmitted layout.
     */
    private void redoAnswer() {
        userAnswers.clear();
        isSubmit = false;
        if (isDifficultModel) {
            sentenceQuestionUtil.setSubmit2(false);
        } else {
            sentenceQuestionUtil.setSubmit(false);
        }
        adapter.initData(isSubmit, userAnswers, answers);
        if (submit.getVisibility() != View.VISIBLE) {
            initSubmitBg();
        }
    }


    private void unregisterMyReceiver() {
        if (sentenceQuestionUtil == null) {
            return;
        }
        getContext().unregisterReceiver(myReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // customView is null when the view was never built, so this also skips pages created
        // without question data.
        if (isVisibleToUser && customView != null) {
            sendPlayBroadcast(startTime, endTime, 0);
            // The custom view gets the whole sound file, unlike the section view, which gets only
            // the question range.
            customView.setCheapSoundFile(mediaPlayer.getDuration(), mSoundFile);
        }
    }

    @Override
    public void onDestroy() {
        unregisterMyReceiver();
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // This can be called before onCreateView. The sectionCustomView check keeps a page whose
        // views do not exist yet from asking to play.
        if (isVisibleToUser && sectionCustomView != null) {
            sendPlayBroadcast(startTime, endTime, 0);
        }
    }
}
