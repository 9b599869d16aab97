/*
 * Runs one page of a sentence-ordering exercise: tapping an option in the tag grid appends it to
 * the user's arranged answer, shown in a flow-laid RecyclerView where items can be tapped off or
 * dragged to reorder. The answer lists and submit flag live in the shared SentenceSortUtil slot
 * for the current difficulty model, and the fragment, FlowAdapter and MyItemTouchHelperCallback
 * all work on those same list objects. Submitting compares the arrangement position by position
 * with the correct answers, broadcasts the result and switches the layout to the lyrics view.
 * Audio is never played here: play requests go out as PLAY broadcasts, while sort-mode changes,
 * redo requests and playback progress come back in through a registered receiver. getInstance must
 * be used so the util, page position, player, lyric beans and sound file are set before
 * onCreateView reads them.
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
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.MyItemTouchHelperCallback;
import com.jalriren.cet6.utils.SentenceOverallSortUtil;
import com.jalriren.cet6.utils.SentenceSortUtil;
import com.jalriren.cet6.utils.SpaceItemDecoration2;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.FlowLayoutManager;
import com.jalriren.cet6.views.MyRecyclerView;
import com.jalriren.cet6.views.RepeatControllView;
import com.jalriren.cet6.views.SectionCustomView;
import com.jalriren.cet6.views.listener.RepeatAreaChangedListener;
import com.jalriren.cet6.views.listener.WaveMoveListener;
import com.jalriren.cet6.wavefile.PcmWaveFileInfo;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 句子排序
 */

public class HorizontalScreenSentenceSortFragment extends Fragment implements View.OnClickListener,
        Animation.AnimationListener {

    /**
     * Broadcast action sent on submit, with a boolean "isTrue" extra.
     */
    public static final String CHECK_ANSWER = "com.jalriren.cet6.fragments.HorizontalScreenSentenceSortFragment.CHECK_ANSWER";
    /**
     * Broadcast action asking the host to play this page's sentence, with "position", "startTime"
     * and "endTime" extras.
     */
    public static final String PLAY = "com.jalriren.cet6.fragments.HorizontalScreenSentenceSortFragment.PLAY";

    private TagFlowLayout tagFlowLayout;
    private MyRecyclerView myRecyclerView;
    private RelativeLayout submit;
    private TextView lrc1, lrc2, lrc3, lrc4, lrcTv;
    private LinearLayout lrcBg, lrcBg2;
    private ImageButton horn2, horn1, submit1, checkAnswerBg;
    private FrameLayout customBg;
    private TagAdapter<String> adapter;
    private SectionCustomView sectionCustomView;//自定义波形
    private RepeatControllView repeatControllView;

    private FlowAdapter flowAdapter;
    private ItemTouchHelper itemTouchHelper;
    private MyItemTouchHelperCallback myItemTouchHelperCallback;

    /**
     * Same object as the active SentenceSortUtil slot's list, so edits here are also stored there;
     * kept index-aligned with selectOption.
     */
    private List<String> userAnswers;//用户排列的答案
    /**
     * Option indexes in the order they were picked; entry i is the option whose text sits at
     * userAnswers[i].
     */
    private List<Integer> selectOption;//用户所选中的选项
    /**
     * One colour triple per arranged answer, rebuilt by setUserAnswerTv.
     */
    private List<int[]> colors = new ArrayList<>();
    /**
     * Background, F4F4F4 and grey text; color2 is the same except red text, used for a wrong
     * position.
     */
    private int[] color1;
    private int[] color2;
    private AlphaAnimation showSubmitAnim, hideSubmitAnim;
    private TranslateAnimation translateAnimation;
    private PcmWaveFileInfo mSoundFile;

    private MediaPlayer mediaPlayer;
    /**
     * 0 shows newWordLrcBean, 1 translate, 2 English, 3 notes; -1 means not chosen yet.
     */
    private int lrcType = -1;//默认歌词类型
    private int pagePosition;//viewpager page的位置

    private LrcBean englishWordLrcBean;
    private LrcBean notesWordLrcBean;
    private LrcBean translateWordLrcBean;
    private LrcBean newWordLrcBean;
    private long longStartTime;
    /**
     * Difficulty model 0 to 3, picking which of the util's four answer/submit slots is active.
     */
    private int sortModel;//记录排序模式
    private boolean isSubmit, isTrue;//是否已提交||答案是否正确
    private int fragmentType;//fragment类型
    private SentenceSortUtil sentenceSortUtil;
    private SentenceOverallSortUtil sentenceOverallSortUtil;
    private boolean isVisibleToUser;
    private String mId;
    /**
     * Custom replay range set from the repeat control; -1 means use the sentence's own bounds.
     */
    private int startTime = -1, endTime = -1;


    public static HorizontalScreenSentenceSortFragment getInstance(int fragmentType, int pagePosition,
                                                                   MediaPlayer mediaPlayer,
                                                                   SentenceOverallSortUtil sentenceOverallSortUtil,
                                                                   String mId,
                                                                   LrcBean englishWordLrcBean,
                                                                   LrcBean notesWordLrcBean,
                                                                   LrcBean translateWordLrcBean,
                                                                   LrcBean newWordLrcBean,
                                                                   PcmWaveFileInfo mSoundFile) {
        // Arguments are stored straight into fields rather than a Bundle, so they exist only on
        // this instance.
        HorizontalScreenSentenceSortFragment s = new HorizontalScreenSentenceSortFragment();
        s.fragmentType = fragmentType;
        s.sentenceOverallSortUtil = sentenceOverallSortUtil;
        s.mSoundFile = mSoundFile;
        s.pagePosition = pagePosition;
        s.mId = mId;
        s.mediaPlayer = mediaPlayer;
        s.englishWordLrcBean = englishWordLrcBean;
        s.notesWordLrcBean = notesWordLrcBean;
        s.translateWordLrcBean = translateWordLrcBean;
        s.newWordLrcBean = newWordLrcBean;
        return s;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.horizontal_screen_sentence_sort_fragment, container, false);
        // Must run before initView and initModel, which both read sentenceSortUtil.
        sentenceSortUtil = (SentenceSortUtil) sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition);
        initView(view);
        registerMyReceiver();
        initModel();
        // The animations are loaded before initAnimListener, which attaches this fragment as
        // listener to hideSubmitAnim.
        showSubmitAnim = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.show_submit_anim);
        hideSubmitAnim = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.hide_submit_anim);
        initAnimListener();
        color1 = new int[]{ContextCompat.getColor(getContext(), R.color.background), ContextCompat.getColor(getContext(), R.color.F4F4F4), ContextCompat.getColor(getContext(), R.color.text_gray5)};
        color2 = new int[]{ContextCompat.getColor(getContext(), R.color.background), ContextCompat.getColor(getContext(), R.color.F4F4F4), ContextCompat.getColor(getContext(), R.color.red)};
        sortModel = Utils.getSortDifficultModel(getContext());
        // Each option chip hides its background once its index is in selectOption, marking it as
        // already used; setSelected returns false so the layout's own selection state is never
        // set.
        tagFlowLayout.setAdapter(adapter = new TagAdapter<String>(sentenceSortUtil.getOptions()) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View view1 = LayoutInflater.from(getContext()).inflate(R.layout.sentence_sort_fragment_grid_adapter, tagFlowLayout, false);
                FrameLayout bg = view1.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg);
                TextView tv = view1.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                tv.setText(s);
                if (selectOption.contains(position)) {
                    bg.setVisibility(View.GONE);
                } else {
                    bg.setVisibility(View.VISIBLE);
                }
                return view1;
            }

            @Override
            public boolean setSelected(int position, String s) {
                return false;
            }
        });
        //              设置每个答案的点击事件
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (!isSubmit) {
                    // In every model except 0, taps are ignored while audio plays.
                    if (sortModel != 0 && mediaPlayer.isPlaying()) {
                        return false;
                    }
                    if (!selectOption.contains(position)) {
                        selectOption.add(position);
                        //把当前选择的答案添加到userAnswers
                        userAnswers.add(sentenceSortUtil.getOptions().get(position));
                    } else {
                        // Removes the text at the same index as the option in selectOption,
                        // keeping the two lists aligned; e.g. selectOption [4,1,7], tapping option
                        // 1 removes userAnswers[1].
                        userAnswers.remove(selectOption.indexOf(position));
                        // Cast to Object so the call removes the value, not the element at that
                        // index.
                        selectOption.remove((Object) position);
                    }
                    adapter.notifyDataChanged();
                    setUserAnswerTv();
                    return true;
                }
                return true;
            }
        });

        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        myRecyclerView.addItemDecoration(new SpaceItemDecoration2((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics())));
        myRecyclerView.setLayoutManager(flowLayoutManager);
        myRecyclerView.setAdapter(flowAdapter = new FlowAdapter(userAnswers));
        // The callback gets the same list objects and the answer count so drags reorder both lists
        // together.
        itemTouchHelper = new ItemTouchHelper(myItemTouchHelperCallback = new MyItemTouchHelperCallback(userAnswers,
                flowAdapter,
                selectOption,
                getContext(), sentenceSortUtil.getAnswers().size()));
        itemTouchHelper.attachToRecyclerView(myRecyclerView);
        setUserAnswerTv();
        // Set only while still -1, so a tab picked earlier is kept if this instance builds its
        // view again; page type 2 starts on English, others on translation.
        if (lrcType == -1) {
            if (fragmentType == 2) {
                lrcType = 2;
            } else {
                lrcType = 1;
            }
        }
        initLrc();

        return view;
    }

    /**
     * Loads the active slot's lists and submit flag for the current model, then prefills and
     * redraws. On the first call from onCreateView the adapters and callback do not exist yet,
     * which the null checks allow; later calls (from the SORT_SET broadcast) hand the new lists to
     * them.
     */
    private void initModel() {
        sortModel = Utils.getSortDifficultModel(getContext());
        switch (sortModel) {
            case 0:
                selectOption = sentenceSortUtil.getSelectOption();
                isSubmit = sentenceSortUtil.getIsSubmit();
                userAnswers = sentenceSortUtil.getUserAnswers();
                break;
            case 1:
                selectOption = sentenceSortUtil.getSelectOption2();
                isSubmit = sentenceSortUtil.isSubmit2();
                userAnswers = sentenceSortUtil.getUserAnswers2();
                break;
            case 2:
                selectOption = sentenceSortUtil.getSelectOption3();
                isSubmit = sentenceSortUtil.isSubmit3();
                userAnswers = sentenceSortUtil.getUserAnswers3();
                break;
            case 3:
                selectOption = sentenceSortUtil.getSelectOption4();
                isSubmit = sentenceSortUtil.isSubmit4();
                userAnswers = sentenceSortUtil.getUserAnswers4();
                break;
            default:
                break;
        }
        //初始化当前答案
        initAnswer();
        // A page submitted earlier is re-checked so its correct/wrong mark shows again.
        if (isSubmit) {
            //已提交，检查答案并显示对错标记
            checkAnswer();
        } else {
            checkAnswerBg.setVisibility(View.GONE);
        }
        initLrcBg();
        if (adapter != null) {
            adapter.notifyDataChanged();
        }
        if (flowAdapter != null) {
            flowAdapter.initList(userAnswers);
            setUserAnswerTv();
        }
        if (myItemTouchHelperCallback != null) {
            myItemTouchHelperCallback.initData(userAnswers, selectOption);
        }
    }

    /**
     * 检查是否需要初始化答案
     */
    private void initAnswer() {
        // Prefills only an empty arrangement for sentences longer than 12 words: the first (size -
        // 12) correct answers are placed in order, leaving 12 for the user. E.g. 15 answers gives
        // 3 fixed words. For each word the first option index with equal text not yet used is
        // recorded, so repeated words map to different options.
        if (userAnswers.size() == 0 && sentenceSortUtil.getAnswers().size() > 12) {
            for (String s : sentenceSortUtil.getAnswers()) {
                if (userAnswers.size() < sentenceSortUtil.getAnswers().size() - 12) {
                    userAnswers.add(s);
                    for (int i = 0; i < sentenceSortUtil.getOptions().size(); i++) {
                        if (s.equals(sentenceSortUtil.getOptions().get(i))) {
                            if (!selectOption.contains(i)) {
                                selectOption.add(i);
                                break;
                            }
                        }
                    }
                } else {
                    // Stops once size - 12 words are placed, since the answers are walked in
                    // order.
                    return;
                }
            }
        }
    }

    private void initView(View view) {
        tagFlowLayout = view.findViewById(R.id.horizontal_screen_sentence_sort_fragment_answer);
        myRecyclerView = view.findViewById(R.id.horizontal_screen_sentence_sort_fragment_user);
        submit = view.findViewById(R.id.horizontal_screen_sentence_sort_fragment_submit);
        lrc1 = view.findViewById(R.id.horizontal_screen_sentence_sort_fragment_lrc1);
        lrc2 = view.findViewById(R.id.horizontal_screen_sentence_sort_fragment_lrc2);
        lrc3 = view.findViewById(R.id.horizontal_screen_sentence_sort_fragment_lrc3);
        lrc4 = view.findViewById(R.id.horizontal_screen_sentence_sort_fragment_lrc4);
        lrcTv = view.findViewById(R.id.horizontal_screen_sentence_sort_fragment_lrc_tv);
        lrcBg = view.findViewById(R.id.horizontal_screen_sentence_sort_fragment_lrc_bg);
        lrcBg2 = view.findViewById(R.id.horizontal_screen_sentence_sort_fragment_lrc_bg2);
        horn2 = view.findViewById(R.id.horizontal_screen_sentence_sort_fragment_horn2);
        horn1 = view.findViewById(R.id.horizontal_screen_sentence_sort_fragment_horn1);
        submit1 = view.findViewById(R.id.horizontal_screen_sentence_sort_fragment_submit1);
        checkAnswerBg = view.findViewById(R.id.horizontal_screen_sentence_sort_fragment_check_answer_bg);
        customBg = view.findViewById(R.id.horizontal_screen_sentence_sort_fragment_custom_bg);
        sectionCustomView = view.findViewById(R.id.horizontal_screen_sentence_sort_fragment_custom);
        repeatControllView = view.findViewById(R.id.horizontal_screen_sentence_sort_fragment_repeat);

        // The repeat control starts as a sentence repeat over this page's start and end times.
        repeatControllView.setLrcBean(newWordLrcBean, 0);
        repeatControllView.setRepeat(true, ((SentenceSortUtil) sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition)).getStartTime(), ((SentenceSortUtil) sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition)).getEndTime());
        repeatControllView.setSentenceRepeat(true);
        sectionCustomView.setMoveListener(new WaveMoveListener() {
            @Override
            public void onMove(float waveWidth, float left) {
                // Keeps the repeat control aligned with the scrolled waveform and resets its
                // progress to the sentence start.
                repeatControllView.setWaveOffset(waveWidth, left);
                repeatControllView.setProgress(((SentenceSortUtil) sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition)).getStartTime(), mediaPlayer.getDuration(), true);
            }
        });
        repeatControllView.setRepeatListener(new RepeatAreaChangedListener() {
            @Override
            public void onChanged(boolean isRepeat, float start, float end) {
                // Dragging the repeat area stores a custom range and plays it; later horn clicks
                // replay this range instead of the whole sentence.
                startTime = (int) start;
                endTime = (int) end;
                sendPlayBroadcast(startTime, endTime, 1);
            }
        });

        submit.setOnClickListener(this);
        submit1.setOnClickListener(this);
        lrc1.setOnClickListener(this);
        lrc4.setOnClickListener(this);
        lrc3.setOnClickListener(this);
        lrc2.setOnClickListener(this);
        horn1.setOnClickListener(this);
        horn2.setOnClickListener(this);
    }

    /**
     * Rebuilds colors with one entry per arranged answer: after submit each position is compared
     * with the correct answer at the same index, else all are neutral. The adapter is notified
     * first, so rebinding also reads the current isSubmit.
     */
    private void setUserAnswerTv() {
        colors.clear();
        flowAdapter.notifyDataSetChanged();
        if (isSubmit) {
            for (int i = 0; i < userAnswers.size(); i++) {
                if (userAnswers.get(i).equals(sentenceSortUtil.getAnswers().get(i))) {
                    colors.add(color1);
                } else {
                    colors.add(color2);
                }
            }
        } else {
            String answer = "";
            for (String s : userAnswers) {
                answer += s + " ";
                colors.add(color1);
            }
        }
    }

    /**
     * 判断用户排列的答案对不对
     */
    private void checkAnswer() {
        List<String> answer = sentenceSortUtil.getAnswers();
        isTrue = false;
        if (userAnswers.size() == answer.size()) {
            for (int i = 0; i < answer.size(); i++) {
                if (!userAnswers.get(i).equals(answer.get(i))) {
                    isTrue = false;
                    break;
                } else {
                    isTrue = true;
                }
            }
        } else {
            isTrue = false;
        }
        checkAnswerBg.setVisibility(View.VISIBLE);
        if (isTrue) {
            checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
        } else {
            checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
        }
    }

    /**
     * Writes isSubmit back into the slot matching sortModel, the counterpart of the reads in
     * initModel.
     */
    private void initSubmit() {
        switch (sortModel) {
            case 0:
                sentenceSortUtil.setIsSubmit(isSubmit);
                break;
            case 1:
                sentenceSortUtil.setSubmit2(isSubmit);
                break;
            case 2:
                sentenceSortUtil.setSubmit3(isSubmit);
                break;
            case 3:
                sentenceSortUtil.setSubmit4(isSubmit);
                break;
            default:
        }
    }

    @Override
    public void onClick(View view) {
        if (view == submit || view == submit1) {
            // Checked before isSubmit is set; setUserAnswerTv runs after it so rebinding shows
            // wrong positions in red.
            checkAnswer();
            sendCheckAnswerBroadcast(isTrue);
            isSubmit = true;
            initSubmit();
            //标记答对和答错的颜色
            setUserAnswerTv();
            //关闭提交动画
            hideSubmitAnim2();
        } else if (view == lrc1) {
            // Each tab only redraws when it is not already selected; lrc2 and lrc4 map to types 2
            // and 1.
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
        } else if (view == horn1 || view == horn2) {
            OnClick();
        }
    }

    private long firstClickTime = 0;
    private long secondClickTime = 0;
    private boolean isDoubleClick;

    /**
     * Splits horn taps into single and double clicks with a 200 ms window. A first tap stores its
     * time and starts a thread that waits 200 ms and then plays unless a double click came in. A
     * second tap within 200 ms (e.g. at 0 and 150 ms) toggles the waveform and sets isDoubleClick
     * so the waiting thread skips playing.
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
        // Reached for a first tap or a second tap 200 ms or more after the first, which starts a
        // new window.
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
     * Toggles the waveform panel; each time it is shown the wave is reloaded with the player
     * duration, sound file and sentence bounds. initLrcBg then swaps buttons and lyric panels to
     * match.
     */
    private void doubleClick() {
        if (customBg.getVisibility() == View.VISIBLE) {
            customBg.setVisibility(View.GONE);
        } else {
            customBg.setVisibility(View.VISIBLE);
            sectionCustomView.setCheapSoundFile(mediaPlayer.getDuration(), mSoundFile,
                    ((SentenceSortUtil) sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition)).getStartTime(),
                    ((SentenceSortUtil) sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition)).getEndTime());
        }
        initLrcBg();
    }

    private void initAnimListener() {
        hideSubmitAnim.setAnimationListener(this);
    }

    /**
     * For page type 2, horn1 slides from the middle of the left half of its parent back to its
     * place, while the big submit fades out; e.g. parent width 800 and horn width 60 start it 170
     * px to the right. Other types only fade submit1. The end of either animation calls initLrcBg,
     * which lays out the submitted state.
     */
    private void hideSubmitAnim2() {
        //隐藏提交按钮
        if (fragmentType == 2) {
            horn1.setVisibility(View.VISIBLE);
            if (translateAnimation == null) {
                // horn1 may not have been laid out yet, so it is measured unconstrained to get its
                // width.
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                horn1.measure(w, h);
                int width1 = horn1.getMeasuredWidth();
                View parent = (View) horn1.getParent();
                int width = parent.getWidth();
                translateAnimation = new TranslateAnimation(width / 4 - width1 / 2, 0, 0, 0);
                translateAnimation.setDuration(500);
                translateAnimation.setAnimationListener(this);
            }
            horn1.startAnimation(translateAnimation);
            horn2.setVisibility(View.INVISIBLE);
            submit.startAnimation(hideSubmitAnim);
        } else {
            submit1.startAnimation(hideSubmitAnim);
        }
    }

    /**
     * Resets all four tabs to the default look, highlights the one for lrcType and shows the lyric
     * line at this sentence's start time.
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
                //取出startTime处的歌词
                lrcContent = LrcParser.initLrcBeanItem(newWordLrcBean, ((SentenceSortUtil) sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition)).getStartTime());
                break;
            case 1:
                lrc4.setTextColor(ContextCompat.getColor(getContext(), R.color.background));
                lrc4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_true));
                lrcContent = LrcParser.initLrcBeanItem(translateWordLrcBean,
                        ((SentenceSortUtil) sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition)).getStartTime());
                break;
            case 2:
                lrc2.setTextColor(ContextCompat.getColor(getContext(), R.color.background));
                lrc2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_true));
                lrcContent = LrcParser.initLrcBeanItem(englishWordLrcBean,
                        ((SentenceSortUtil) sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition)).getStartTime());
                break;
            case 3:
                lrc3.setTextColor(ContextCompat.getColor(getContext(), R.color.background));
                lrc3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_true));
                lrcContent = LrcParser.initLrcBeanItem(notesWordLrcBean,
                        ((SentenceSortUtil) sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition)).getStartTime());
                break;
            default:
        }
        lrcTv.setText(Utils.getSpanned(lrcContent));
    }

    /**
     * Sets which buttons and panels show. Once submitted the waveform is closed and both lyric
     * panels, horn1 and the answer mark show. Before that, type 2 shows the small submit and horn1
     * only while the waveform is open, else the big submit and horn2; other types show the lyric
     * panel only when the waveform is closed and keep horn2 hidden and unclickable.
     */
    private void initLrcBg() {
        if (isSubmit) {
            if (customBg.getVisibility() == View.VISIBLE) {
                customBg.setVisibility(View.GONE);
            }
            lrcBg.setVisibility(View.VISIBLE);
            lrcBg2.setVisibility(View.VISIBLE);
            submit.setVisibility(View.GONE);
            horn2.setVisibility(View.GONE);
            horn1.setVisibility(View.VISIBLE);
            submit1.setVisibility(View.GONE);
            checkAnswerBg.setVisibility(View.VISIBLE);
        } else {
            if (fragmentType == 2) {
                if (customBg.getVisibility() == View.VISIBLE) {
                    submit.setVisibility(View.GONE);
                    horn2.setVisibility(View.GONE);
                    horn1.setVisibility(View.VISIBLE);
                    submit1.setVisibility(View.VISIBLE);
                } else {
                    submit.setVisibility(View.VISIBLE);
                    horn2.setVisibility(View.VISIBLE);
                    horn1.setVisibility(View.GONE);
                    submit1.setVisibility(View.GONE);
                }
                lrcBg.setVisibility(View.GONE);
            } else {
                if (customBg.getVisibility() == View.VISIBLE) {
                    lrcBg.setVisibility(View.GONE);
                } else {
                    lrcBg.setVisibility(View.VISIBLE);
                }
                horn2.setVisibility(View.INVISIBLE);
                horn2.setClickable(false);
                horn1.setVisibility(View.VISIBLE);
                submit1.setVisibility(View.VISIBLE);
                submit.setVisibility(View.GONE);
                lrcBg2.setVisibility(View.GONE);
            }
            checkAnswerBg.setVisibility(View.GONE);
        }

    }

    //发送广播
    private void sendCheckAnswerBroadcast(boolean isTrue) {
        Intent intent = new Intent();
        intent.setAction(CHECK_ANSWER);
        intent.putExtra("isTrue", isTrue);
        getContext().sendBroadcast(intent);
    }

    /**
     * 发送播放广播
     *
     * @param startTime 为-1时使用当前句子的开始时间
     * @param endTime   为-1时使用当前句子的结束时间
     * @param playType  播放类型
     */
    private void sendPlayBroadcast(int startTime, int endTime, int playType) {
        // Returns when no longer attached, since this can run from the horn thread or a listener
        // after the fragment is detached.
        Context context = getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        // The custom range is used only when both ends are set; otherwise the sentence bounds are
        // sent.
        if (startTime != -1 && endTime != -1) {
            intent.putExtra("startTime", startTime);
            intent.putExtra("endTime", endTime);
        } else {
            intent.putExtra("startTime", ((SentenceSortUtil) sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition)).getStartTime());
            intent.putExtra("endTime", ((SentenceSortUtil) sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition)).getEndTime());
        }
        intent.setAction(PLAY);
        context.sendBroadcast(intent);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SORT_SET reloads the state of the newly chosen difficulty slot.
            if (intent.getAction().equals("com.jalriren.cet6.views.SortSetDialog.SORT_SET")) {
                initModel();
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.HorizontalScreenSentenceActivity.REDO")) {
                int fragmentType = intent.getIntExtra("fragmentType", 0);
                int position = intent.getIntExtra("position", 0);
                // REDO and progress broadcasts reach every page, so only the page with the same
                // type and position acts.
                if (fragmentType == HorizontalScreenSentenceSortFragment.this.fragmentType && position == pagePosition) {
                    isSubmit = false;
                    initSubmit();
                    // Clearing the shared lists also clears the stored slot; it must come before
                    // initAnswer, which prefills only an empty arrangement.
                    userAnswers.clear();
                    ((SentenceSortUtil) sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition)).setScore(0);
                    selectOption.clear();
                    initAnswer();
                    adapter.notifyDataChanged();
                    setUserAnswerTv();
                    initLrcBg();
                    initLrc();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.HorizontalScreenSentenceActivity.MUSIC_PROGROSS")) {
                int fragmentType = intent.getIntExtra("fragmentType", 0);
                int position = intent.getIntExtra("position", 0);
                if (fragmentType == HorizontalScreenSentenceSortFragment.this.fragmentType && position == pagePosition) {
                    int progress = intent.getIntExtra("progress", 0);
                    // -1 is passed as duration, unlike the waveform listener which passes the
                    // player's duration.
                    repeatControllView.setProgress(progress, -1, true);
                }
            }
        }
    };

    /**
     * Registered in onCreateView and unregistered in onDestroy.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.views.SortSetDialog.SORT_SET");
        filter.addAction("com.jalriren.cet6.NewActivity.HorizontalScreenSentenceActivity.REDO");
        filter.addAction("com.jalriren.cet6.NewActivity.HorizontalScreenSentenceActivity.MUSIC_PROGROSS");
        getContext().registerReceiver(myReceiver, filter);
    }

    private void unregisterMyReceiver() {
        getContext().unregisterReceiver(myReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        //  第一次进入先播放一次
        if (isVisibleToUser && fragmentType == 2) {
            sendPlayBroadcast(startTime, endTime, 0);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMyReceiver();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        initLrcBg();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Shows the arranged answers from the list it holds; initList swaps in the slot list when the
     * model changes.
     */
    class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<String> list;

        public FlowAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            return new MyHolder(View.inflate(getContext(),
                    R.layout.sentence_sort_fragment_grid_adapter, null));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            TextView textView = ((MyHolder) holder).text;
            // After submit, a word differing from the correct answer at the same position is drawn
            // red.
            if (isSubmit && !list.get(position).equals(((SentenceSortUtil) sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition)).getAnswers().get(position))) {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            } else {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            }
            textView.setText(list.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before submit a tapped word is removed from both lists; for sentences over
                    // 12 words the prefilled first (size - 12) are locked, e.g. with 15 answers
                    // only positions 3 and up respond.
                    if (!isSubmit
                            && (sentenceSortUtil.getAnswers().size() <= 12
                            || sentenceSortUtil.getAnswers().size() > 12
                            && position >= sentenceSortUtil.getAnswers().size() - 12)) {
                        // Removes by index here, since position is an index in both aligned lists.
                        selectOption.remove(position);
                        userAnswers.remove(position);
                        adapter.notifyDataChanged();
                        setUserAnswerTv();
                    }
                }
            });
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (MotionEventCompat.getActionMasked(event)) {
                        case MotionEvent.ACTION_DOWN:
                            longStartTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            longStartTime = 0;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // A move more than 100 ms after touch-down starts a drag; returning
                            // false lets taps still reach the click listener. longStartTime is one
                            // field shared by every item.
                            if (System.currentTimeMillis() - longStartTime > 100 && !isSubmit) {
                                itemTouchHelper.startDrag(holder);
                            }
                            break;
                    }
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public void initList(List<String> list) {
            this.list = list;
            notifyDataSetChanged();
        }


        class MyHolder extends RecyclerView.ViewHolder {
            private TextView text;

            public MyHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
            }
        }

    }
}
