/*
 * Shows one dictation page of a horizontal pager: the learner fills a row of word chips by picking
 * entries from an option grid, then submits to have the answer graded and the word spoken. All
 * per-page state lives in lists inside NewOverAllListenUtil, indexed by position: isSure,
 * isShowPrompts, wordChips (expected), copyWordChips (answers) and wordOptionLists2 (options per
 * slot). These lists are shared with the host, which also drives the page through broadcasts:
 * play, stop animation, redo and an error-jump flag. initModel must run before the adapters are
 * built, because it sets wordIndex and cId, which the option lookup and the score record depend
 * on.
 */
package com.jalriren.cet6.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.HorizontalScreenOverallDictationFragmentOptionAdapter;
import com.jalriren.cet6.adapter.HorizontalScreenOverallDictationFragmentWordAdapter;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.utils.Log;
import com.jalriren.cet6.utils.NewOverAllListenUtil;
import com.jalriren.cet6.utils.SyntheticAudio;
import com.jalriren.cet6.utils.SyntheticAudioListener;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 听写题：横屏模式的听写
 */

public class HorizontalScreenOverAllDictationFragment extends Fragment implements View.OnClickListener {
    /**
     * Index of this page; it selects this page's entry in every NewOverAllListenUtil list and is
     * matched against the pagerPosition extra of broadcasts.
     */
    private int position;
    private int fragmentType;

    /**
     * Speaks the word name; the same listener is passed on each startSpeaking call.
     */
    private SyntheticAudio syntheticAudio;
    private SyntheticAudioListener syntheticAudioListener;

    private Button submit;
    private GridView wordGridView;
    private GridView optionGridView;
    private ImageButton wordPrompt;
    private TextView wordName;
    private TextView wordPhonogram;
    private ImageButton wordAnim;

    private NewOverAllListenUtil newOverAllListenUtill;
    private WordUtil wordUtil;

    private HorizontalScreenOverallDictationFragmentWordAdapter wordAdapter;
    private HorizontalScreenOverallDictationFragmentOptionAdapter wordOptionAdapter;

    /**
     * Slot of the chip row currently being filled. -1 means initModel has not run yet, so a
     * recreated view keeps the slot chosen before.
     */
    private int wordIndex = -1;

    /**
     * Created on the first prompt tap and reused; each new WordPromptTask is scheduled on it, and
     * onDestroy cancels and drops it.
     */
    private Timer timer;
    private WordPromptTask wordPromptTask;

    /**
     * Read from Utils.getRapidlyListen. When true, only slots for which Utils.checkVowel returns
     * true can be selected or are graded, and lIds[0] is used instead of lIds[1].
     */
    private boolean isRapidlyListen;
    private AnimationDrawable animationDrawable;
    private NewWordDao newWordDao;

    /**
     * Set by the TO_ERROR broadcast for this page and cleared by the next visible onResume, which
     * then skips its autoplay once.
     */
    private boolean isToError;
    /**
     * Result of the last grading in initAnswerBg; true as soon as one graded slot differs from the
     * expected chip.
     */
    private boolean isShowErrorAnswerBg;

    private boolean isVisibleToUser;
    /**
     * These ids, with tId and sType, are concatenated into cId, the key of this page's score
     * record.
     */
    private String mId;
    private String pId;
    private String qId;
    private String lId;
    private String tId;
    private int sType;

    /**
     * Two-entry choice: index 0 is used in rapid mode and index 1 otherwise.
     */
    private String[] lIds;
    private String cId;

    /**
     * Created with the no-argument constructor, so messages run on the thread that builds the
     * fragment. The Timer thread therefore never touches views itself. Any message hides the
     * revealed word name and brings back the prompt button.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            wordPrompt.setVisibility(View.VISIBLE);
            wordName.setVisibility(View.GONE);
        }
    };

    /**
     * Fields are assigned directly on the new instance rather than through an arguments bundle.
     * tId is derived from position by Utils.getThreeDigits, but cId stays unset until initModel
     * runs.
     */
    public static HorizontalScreenOverAllDictationFragment getInstance(int position, int fragmentType,
                                                                       WordUtil wordUtil,
                                                                       NewOverAllListenUtil newOverAllListenUtil,
                                                                       SyntheticAudio syntheticAudio,
                                                                       SyntheticAudioListener syntheticAudioListener,
                                                                       String mId, String pId, String qId, String[] lIds,
                                                                       int sType) {
        HorizontalScreenOverAllDictationFragment fragment = new HorizontalScreenOverAllDictationFragment();
        fragment.position = position;
        fragment.fragmentType = fragmentType;
        fragment.wordUtil = wordUtil;
        fragment.newOverAllListenUtill = newOverAllListenUtil;
        fragment.syntheticAudio = syntheticAudio;
        fragment.syntheticAudioListener = syntheticAudioListener;
        fragment.mId = mId;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.lIds = lIds;
        fragment.sType = sType;
        fragment.tId = Utils.getThreeDigits(position);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: views must exist before anything touches them, and initModel must set
        // wordIndex before the option adapter reads wordOptionLists2[position][wordIndex].
        View view = inflater.inflate(R.layout.horizontal_screen_overall_dictation_fragment, container, false);
        initView(view);
        registerMyReceiver();
        isRapidlyListen = Utils.getRapidlyListen(getContext());
        if (wordIndex == -1) {
            initModel(-1);
        }
        // An already-submitted page (for example after its view was recreated) gets its graded
        // button look back; the stored score is not rewritten because a record for cId already
        // exists.
        if (newOverAllListenUtill.getIsSure().get(position)) {
            initAnswerBg();
        }

        // The word adapter receives the learner's answers (copyWordChips), the expected chips
        // (wordChips), the current slot and the submitted flag.
        wordAdapter = new HorizontalScreenOverallDictationFragmentWordAdapter(getContext(), newWordDao,
                1, wordUtil, newOverAllListenUtill.getCopyWordChips().get(position),
                wordIndex, newOverAllListenUtill.getIsSure().get(position),
                newOverAllListenUtill.getWordChips().get(position), isRapidlyListen);
        wordGridView.setAdapter(wordAdapter);
        // With one column, the grid is sized to the first item's height and stretched wide enough
        // for every item in a single row.
        calGridViewSumWH(1, wordGridView);

        wordOptionAdapter = new HorizontalScreenOverallDictationFragmentOptionAdapter(
                newOverAllListenUtill.getWordOptionLists2().get(position).get(wordIndex),
                getContext(), isRapidlyListen);
        optionGridView.setAdapter(wordOptionAdapter);
        calGridViewSumWH(1, optionGridView);

        // wordPhonogram shows the translation; wordName shows name plus phonogram and stays hidden
        // until a prompt tap or a submit reveals it.
        wordPhonogram.setText(wordUtil.getWordTranslate());
        wordName.setText(wordUtil.getWordName() + " " + wordUtil.getWordPhonogram());
        Log.d("oooo", "onCreateView");
        return view;
    }

    private void initView(View view) {
        submit = view.findViewById(R.id.horizontal_screen_overall_dictation_submit);
        wordGridView = view.findViewById(R.id.horizontal_screen_overall_dictation_word_grid);
        optionGridView = view.findViewById(R.id.horizontal_screen_overall_dictation_option_grid);
        wordName = view.findViewById(R.id.horizontal_screen_overall_dictation_word_name);
        wordPrompt = view.findViewById(R.id.horizontal_screen_overall_dictation_word_prompt);
        wordPhonogram = view.findViewById(R.id.horizontal_screen_overall_dictation_word_phonogram);
        wordAnim = view.findViewById(R.id.horizontal_screen_overall_dictation_horn);

        wordName.setVisibility(View.GONE);
        submit.setOnClickListener(this);
        wordPrompt.setOnClickListener(this);
        wordAnim.setOnClickListener(this);

        // The listener's position parameter shadows the field, so the page index is read through
        // the outer instance. Taps are ignored once the page is submitted.
        optionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!newOverAllListenUtill.getIsSure().get(HorizontalScreenOverAllDictationFragment.this.position)) {
                    setOptionClick(position);
                    // setOptionClick has already moved wordIndex, so the options shown are those
                    // for the new slot.
                    wordOptionAdapter.initData(newOverAllListenUtill.getWordOptionLists2().get(
                            HorizontalScreenOverAllDictationFragment.this.position).get(wordIndex));
                }
            }
        });
        wordGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!newOverAllListenUtill.getIsSure().get(HorizontalScreenOverAllDictationFragment.this.position)) {
                    if (isRapidlyListen) {
                        // In rapid mode, tapping a slot that fails Utils.checkVowel does nothing,
                        // so such slots can never become the cursor.
                        if (!Utils.checkVowel(newOverAllListenUtill.getWordChips().get(HorizontalScreenOverAllDictationFragment.this.position).get(position), position)) {
                            return;
                        }
                    }
                    wordIndex = position;
                    wordOptionAdapter.initData(newOverAllListenUtill.getWordOptionLists2().get(
                            HorizontalScreenOverAllDictationFragment.this.position).get(wordIndex));
                    wordAdapter.initData(wordIndex, newOverAllListenUtill.getCopyWordChips().get(HorizontalScreenOverAllDictationFragment.this.position));
                }
            }
        });
    }

    /**
     * Writes the tapped option into the current answer slot, then advances the cursor. For
     * example, in normal mode with 4 slots and wordIndex 3, slot 3 is written, the index becomes 4
     * (equal to the size) and drops back to 3, so the cursor stays on the last slot.
     */
    private void setOptionClick(int position) {
        List<String> copyWordChip = newOverAllListenUtill.getCopyWordChips().get(this.position);
        List<String> wordChip = newOverAllListenUtill.getWordChips().get(this.position);

        copyWordChip.set(wordIndex, (String) wordOptionAdapter.getItem(position));

        wordIndex++;
        boolean isAdd = false;
        // Rapid mode searches forward from the next index for the first slot passing
        // Utils.checkVowel. If there is none, the increment is undone and the cursor stays on the
        // slot just filled.
        if (isRapidlyListen) {
            for (int i = wordIndex; i < wordChip.size(); i++) {
                if (Utils.checkVowel(wordChip.get(i), i)) {
                    wordIndex = i;
                    isAdd = true;
                    break;
                }
            }
        }
        if (!isAdd && isRapidlyListen) {
            wordIndex = wordIndex - 1;
        }
        if (wordIndex == wordChip.size()) {
            wordIndex = wordIndex - 1;
        }
        wordAdapter.initData(wordIndex, copyWordChip);
    }

    /**
     * Measures the first numColumns items with measure(0, 0), which is UNSPECIFIED in both
     * directions; the adapter must hold at least that many items. Height is the sum of those
     * items' heights. Width is the last measured item's width times the item count, plus spacing
     * between items. Example: 5 items 60 px wide with 8 px spacing give 60*5 + 8*4 = 332.
     */
    public static void calGridViewSumWH(int numColumns, GridView gridView) {

        //获取gridview的adapter
        ListAdapter adapter = gridView.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            int totalWidth = 0;
            for (int i = 0; i < numColumns; i++) {
                View listItem = adapter.getView(i, null, gridView);
                listItem.measure(0, 0);  //计算子项View 的宽高

                totalWidth = listItem.getMeasuredWidth();  //子项View 的宽度

                totalHeight += listItem.getMeasuredHeight();  //统计所有子项的 总高度
            }

            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = totalHeight;
            params.width = totalWidth * adapter.getCount() + gridView.getRequestedHorizontalSpacing() * (adapter.getCount() - 1);

            gridView.setLayoutParams(params);
        }
    }

    /**
     * init 0 is the redo path and clears the submitted and prompt flags; -1 is the first setup and
     * leaves them. The starting slot is the first slot passing Utils.checkVowel in rapid mode,
     * otherwise 0.
     */
    private void initModel(int init) {
        if (init == 0) {
            newOverAllListenUtill.getIsSure().set(position, false);
            newOverAllListenUtill.getIsShowPrompts().set(position, false);
        }

        isRapidlyListen = Utils.getRapidlyListen(getContext());

        if (isRapidlyListen) {
            List<String> wordChip = newOverAllListenUtill.getWordChips().get(position);
            for (int j = 0; j < wordChip.size(); j++) {
                if (Utils.checkVowel(wordChip.get(j), j)) {
                    wordIndex = j;
                    break;
                }
            }
            lId = lIds[0];
        } else {
            lId = lIds[1];
            wordIndex = 0;
        }
        // Plain string concatenation with sType appended in decimal, so the same ids under a
        // different lId (rapid or normal) give a different score key.
        cId = mId + pId + qId + lId + tId + sType;

        // On the first call from onCreateView the adapters do not exist yet; only the redo path
        // refreshes them here.
        if (wordAdapter != null && wordOptionAdapter != null) {
            wordAdapter.initModel(newOverAllListenUtill.getIsSure().get(position), isRapidlyListen, wordIndex);
            wordOptionAdapter.initModle(newOverAllListenUtill.getWordOptionLists2().get(position).get(wordIndex),
                    isRapidlyListen);
        }
    }

    @Override
    public void onClick(View view) {
        // Submitting marks the page as sure, so every grid tap is ignored afterwards. A repeated
        // submit grades and speaks again but keeps the first stored score.
        if (submit == view) {
            newOverAllListenUtill.getIsSure().set(position, true);
            newOverAllListenUtill.getIsShowPrompts().set(position, true);
            initAnswerBg();
            wordAdapter.initColor(newOverAllListenUtill.getIsSure().get(position));

            syntheticAudio.startSpeaking(wordUtil.getWordName(), syntheticAudioListener);
            startAnim();
        } else if (view == wordPrompt) {
            wordName.setVisibility(View.VISIBLE);
            wordPrompt.setVisibility(View.GONE);

            // Any pending hide task is cancelled, so repeated taps restart the 1.5 s reveal window
            // instead of hiding the name early.
            if (timer == null) {
                timer = new Timer();
            }

            if (wordPromptTask != null) {
                wordPromptTask.cancel();
            }

            wordPromptTask = new WordPromptTask();
            timer.schedule(wordPromptTask, 1500);
        } else if (view == wordAnim) {
            // The horn replays only after submission; stopSpeaking first makes a tap restart the
            // word instead of overlapping it.
            if (newOverAllListenUtill.getIsSure().get(position)) {
                syntheticAudio.stopSpeaking();
                syntheticAudio.startSpeaking(wordUtil.getWordName(), syntheticAudioListener);
                startAnim();
            }
        }
    }

    /**
     * Grades by walking the expected chips against the answers and stopping at the first mismatch.
     * In rapid mode, slots failing Utils.checkVowel are skipped, so blanks there do not count.
     */
    private void initAnswerBg() {
        wordPrompt.setVisibility(View.GONE);
        wordName.setVisibility(View.VISIBLE);
        isShowErrorAnswerBg = false;
        List<String> wordChip = newOverAllListenUtill.getWordChips().get(position);
        List<String> copyWordChip = newOverAllListenUtill.getCopyWordChips().get(position);

        for (int i = 0; i < wordChip.size(); i++) {
            if (isRapidlyListen) {
                if (Utils.checkVowel(wordChip.get(i), i) && !wordChip.get(i).equals(copyWordChip.get(i))) {
                    isShowErrorAnswerBg = true;
                    break;
                }
            } else {
                if (!wordChip.get(i).equals(copyWordChip.get(i))) {
                    isShowErrorAnswerBg = true;
                    break;
                }
            }
        }

        ScoreEntity scoreEntity;

        scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
        // A score is written only when no record exists for cId, so the first grading sticks: 0.0
        // if wrong, 0.4 if correct in rapid mode, 0.5 if correct otherwise.
        if (scoreEntity == null) {
            scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId,
                    pId, qId, lId, tId, sType, position, 0.0);
            if (isShowErrorAnswerBg) {
                scoreEntity.setScore(0.0);
            } else {
                if (isRapidlyListen) {
                    scoreEntity.setScore(0.4);
                } else {
                    scoreEntity.setScore(0.5);
                }
            }
            ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
        }
        if (isShowErrorAnswerBg) {
            submit.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.question_option_bg_error));
            submit.setText("错误");
        } else {
            submit.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.question_option_bg_true));
            submit.setText("正确");
        }
    }

    /**
     * Undoes the registration made in onCreateView and stops the timer, so no hide message is
     * posted after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(myReceiver);
        if (timer != null) {
            if (wordPromptTask != null) {
                wordPromptTask.cancel();
            }
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Page-specific actions compare pagerPosition and fragmentType with this page; both extras
     * default to 0 when missing.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.views.WordSetDialog.WORD_SET")) {
                // 单词设置变更时不做处理
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.PLAY_WORD")) {
                int pagerPosition = intent.getIntExtra("pagerPosition", 0);
                int type = intent.getIntExtra("fragmentType", 0);
                if (pagerPosition == position && type == fragmentType) {
                    syntheticAudio.startSpeaking(wordUtil.getWordName(), syntheticAudioListener);
                    startAnim();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.STOP_ANIM")) {
                stopAnim();
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.PLAY_REDO")) {
                // Redo returns the page to its unsubmitted state: flags cleared, answers blanked,
                // cursor reset and the button restored. Any stored score record is left as it is.
                int pagerPosition = intent.getIntExtra("pagerPosition", 0);
                int type = intent.getIntExtra("fragmentType", 0);
                if (position == pagerPosition && type == fragmentType) {
                    newOverAllListenUtill.getIsShowPrompts().set(position, false);
                    newOverAllListenUtill.getIsSure().set(position, false);
                    // Answers are cleared in place, so the shared list in newOverAllListenUtill
                    // sees the reset too. wordIndex goes back to the first slot to fill.
                    List<String> myAnswer = newOverAllListenUtill.getCopyWordChips().get(position);

                    for (int i = 0; i < myAnswer.size(); i++) {
                        myAnswer.set(i, "");
                    }

                    // Runs after the answers are blanked, so the refreshed adapters see empty
                    // slots and the recomputed starting slot.
                    initModel(0);
                    wordAdapter.initData(wordIndex, newOverAllListenUtill.getCopyWordChips().get(position));
                    wordAdapter.initColor(newOverAllListenUtill.getIsSure().get(position));
                    wordName.setVisibility(View.GONE);
                    wordPrompt.setVisibility(View.VISIBLE);

                    submit.setText(R.string.submit);
                    submit.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.question_option_bg_default));
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.TO_ERROR")) {
                // Only raises a flag here; the effect happens in onResume.
                int pagerPosition = intent.getIntExtra("pagerPosition", 0);
                int type = intent.getIntExtra("fragmentType", 0);
                if (pagerPosition == position && type == fragmentType) {
                    isToError = true;
                }
            }
        }
    };

    /**
     * The actions added here must match the ones checked in myReceiver; the receiver is registered
     * on the fragment's context.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.views.WordSetDialog.WORD_SET");
        filter.addAction("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.PLAY_WORD");
        filter.addAction("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.STOP_ANIM");
        filter.addAction("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.PLAY_REDO");
        filter.addAction("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.TO_ERROR");
        getContext().registerReceiver(myReceiver, filter);
    }

    /**
     * Runs on the Timer's background thread and only forwards to the handler.
     */
    class WordPromptTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(0x00);
        }
    }

    /**
     * Assumes the horn's background is an AnimationDrawable. stopAnim replaces it with a fresh
     * anim_horn drawable, which the next call picks up.
     */
    private void startAnim() {
        animationDrawable = (AnimationDrawable) wordAnim.getBackground();
        animationDrawable.start();
    }

    /**
     * Does nothing unless an animation was started and is still running; resetting the background
     * returns the horn to its first frame.
     */
    private void stopAnim() {
        if (animationDrawable != null) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
                wordAnim.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.anim_horn));
            }
        }
    }

    /**
     * Records visibility so that onResume autoplays only on the page the user is actually looking
     * at.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A visible page speaks its word on resume, except once right after a TO_ERROR broadcast
        // for it, which consumes the flag instead.
        if (isVisibleToUser) {
            if (isToError) {
                isToError = false;
            } else {
                syntheticAudio.startSpeaking(wordUtil.getWordName(), syntheticAudioListener);
                startAnim();
            }
        }
    }
}
