/*
 * Shows a set of word questions as swipeable pages, one DictationEnChMateChildFragment per entry
 * in wordUtils, with a ListView of rows kept in step with the pager. The fragment must be built
 * through getInstance, which fills its fields and takes the per-page lists (options, answers,
 * chosen answers, answer-shown flags) and the answer sets from the DictationEnChMateUtil passed
 * in. Child pages report answers by broadcast, and the receiver records the shown flag, chosen
 * option and score at the current page. Speech of the current word goes through SyntheticAudio,
 * and a Timer posting to a Handler can replay it after completion. Swiping past the last page
 * broadcasts a score submission once per resume.
 */
package com.jalriren.cet6.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.SentenceActivityAdapter;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.utils.DictationEnChMateUtil;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.StartIntentConfig;
import com.jalriren.cet6.utils.SyntheticAudio;
import com.jalriren.cet6.utils.SyntheticAudioListener;
import com.jalriren.cet6.utils.WordUtil;
import com.jalriren.cet6.views.WordSetDialog;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class DictationEnChMateFragment extends Fragment implements View.OnClickListener {

    private ViewPager readerViewPager;
    private ImageView mainPlayWord;
    private ImageView wordSet;
    private ImageView addNewWord;
    private ListView listView;
    private SentenceActivityAdapter sentenceActivityAdapter;
    private FragmentPagerAdapter adapter;
    private ImageView shadowView;
    /**
     * True only while the pager is in the dragging scroll state; with isLastPage it detects a drag
     * beyond the final page.
     */
    private boolean isDragPage;
    private boolean isLastPage;
    private WordSetDialog wordSetDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fragment built without getInstance has a null util, so it skips receiver registration
        // and view setup; onDestroy checks the same field, so register and unregister stay paired.
        View view = inflater.inflate(R.layout.recite_word_fragment, null);
        if (dictationEnChMateUtil != null) {
            registerMyReceiver();
            syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        shadowView = (ImageView) view.findViewById(R.id.shadowView);
        readerViewPager = (ViewPager) view.findViewById(R.id.readerViewPager);
        mainPlayWord = (ImageView) view.findViewById(R.id.main_play_word);
        wordSet = (ImageView) view.findViewById(R.id.word_set);
        addNewWord = (ImageView) view.findViewById(R.id.add_new_word);
        listView = (ListView) view.findViewById(R.id.recite_word_fragment_list_view);

        wordSet.setOnClickListener(this);
        mainPlayWord.setOnClickListener(this);
        addNewWord.setOnClickListener(this);

        readerViewPager.setAdapter(adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Only called when the pager has no cached fragment for this position; the page's
                // answer data is pushed in instantiateItem instead.
                return DictationEnChMateChildFragment.getInstance(position, id, parentPosition, newWordDao, type, mId, pId, qId, lIds, sType, uId);
            }

            @Override
            public int getCount() {
                return wordUtils == null ? 0 : wordUtils.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes notifyDataSetChanged drop and re-instantiate every
                // page, so the MART broadcast refreshes each page through initData.
                return POSITION_NONE;
            }


            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The super call returns either a fragment reattached from the child manager or a
                // new one from getItem; initData runs in both cases, so reused pages get the
                // current lists for their position.
                DictationEnChMateChildFragment dictationEnChMateChildFragment = (DictationEnChMateChildFragment) super.instantiateItem(container, position);
                dictationEnChMateChildFragment.initData(wordUtils.get(position), options.get(position), answers.get(position), isAnswerShow.get(position), myAnswers.get(position),dictationEnChMateUtil.gettId());
                return dictationEnChMateChildFragment;
            }
        });

        readerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Keeps the shadow just off the right edge of the next page; for example a width
                // of 1080 and an offset of 270 place it at 810.
                shadowView.setTranslationX(readerViewPager.getWidth() - positionOffsetPixels);
                if (isLastPage && isDragPage && positionOffsetPixels == 0) {   //最后一页后再拖动时. 提交试题
                    // Both type here and in the condition are the int field; the String type below
                    // is declared inside the block only.
                    if (type == 0 && canJumpPage) {
                        // Cleared before sending so further scroll callbacks during the same drag
                        // do not submit again; onResume sets it back.
                        canJumpPage = false;
                        // Concatenates the ids into a string, so pId "12" and qId "3" give "1231".
                        String type = pId + qId + "1";
                        SendBroadcastUtil.sendSubmitScoreBroadcast(getContext(), mId, type, model, parentPosition);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // pagerPosition is the index that every speech path and the receiver's answer and
                // score writes use.
                pagerPosition = position;
                if (id == 3 || id == 5) {
                    syntheticAudio.startSpeaking(wordUtils.get(pagerPosition).getWordName(), syntheticAudioListener);    //语音播单词
                }
                dictationEnChMateUtil.setSelectPosition(position);
                sentenceActivityAdapter.setSelectPosition(position);
                // Scrolls the list so the selected row sits third from the top: selecting page 5
                // calls setSelection(3); pages 0 to 2 leave the list as it is.
                if (position > 2)
                    listView.setSelection(position - 2);
                isLastPage = position == adapter.getCount() - 1;
            }

            @Override
            public void onPageScrollStateChanged(int copyState) {
                // The value 1 is ViewPager's dragging state; settling or idle clears the flag.
                isDragPage = copyState == 1;
            }
        });

        // The row count is taken once here from wordUtils, so later size changes are not reflected
        // in the list.
        listView.setAdapter(sentenceActivityAdapter = new SentenceActivityAdapter(wordUtils.size(), getContext()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Set before setCurrentItem so the speech below uses the tapped row; a page change
                // then also runs onPageSelected with the same index.
                pagerPosition = i;
                if (id == 3 || id == 5) {
                    syntheticAudio.startSpeaking(wordUtils.get(pagerPosition).getWordName(), syntheticAudioListener);
                }
                dictationEnChMateUtil.setSelectPosition(i);
                sentenceActivityAdapter.setSelectPosition(i);
                readerViewPager.setCurrentItem(i);
            }
        });
        sentenceActivityAdapter.initAnswer(trueAnswer, errorAnswer);
        // Restores the page the util last recorded, so the pager and list open where the user left
        // off. A single page fires no selection, so it is marked as the last page here.
        isLastPage = adapter.getCount() == 1;
        readerViewPager.setCurrentItem(dictationEnChMateUtil.getSelectPosition());
    }

    @Override
    public void onClick(View view) {
        if (view == mainPlayWord) {
            // Modes 3 and 5 always replay the word, while mode 4 replays it only once the current
            // page's answer has been shown.
            if (id == 3 || id == 5) {
                syntheticAudio.startSpeaking(wordUtils.get(pagerPosition).getWordName(), syntheticAudioListener);   //语音播单词
            } else if (id == 4) {
                if (isAnswerShow.get(pagerPosition)) {
                    syntheticAudio.startSpeaking(wordUtils.get(pagerPosition).getWordName(), syntheticAudioListener);   //语音播单词
                }
            }
        } else if (view == wordSet) {
            // Only mode 5 opens the explanation screen, passing uId, pId and qId; any other mode
            // shows the set_develop message.
            if (id == 5) {
                StartIntentConfig.startToExplainActivity(getActivity(), uId, pId, qId);
            } else {
                Toast.makeText(getContext(), R.string.set_develop,Toast.LENGTH_SHORT).show();
            }
        } else if (view == addNewWord) {
            // Type 1 means the screen is already the error list, so no broadcast is sent;
            // otherwise the combined pId and qId string and type go to the error screen.
            if (type == 1) {
                Toast.makeText(getContext(), "您已进入错题本", Toast.LENGTH_SHORT).show();
            } else {
                SendBroadcastUtil.sendToErrorActivityBroadcast(getContext(), String.valueOf(pId + qId), type);
            }
        }
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DELETE_WORD");
        filter.addAction("com.jalriren.cet6.fragments.DictationEnChMateChildFragment.PLAY");
        filter.addAction("com.jalriren.cet6.NewActivity.ReciteWordsActivity.STOP_PLAY_WORD");
        filter.addAction("com.jalriren.cet6.NewActivity.ReciteWordsActivity.MART");
        // The receiver is registered on the context with these four actions and must be removed in
        // onDestroy to match.
        getContext().registerReceiver(myReceiver, filter);
    }

    private void unregisterMyReceiver() {
        getContext().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops speech first so a word still playing does not outlive the fragment.
        if (syntheticAudio != null)
            syntheticAudio.stopSpeaking();    //停止语音播放
        if (dictationEnChMateUtil != null)
            unregisterMyReceiver();
        cancelTimer();
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is set to null and onCompleted creates
     * a new Timer when it next needs one.
     */
    private void cancelTimer() {
        if (timer != null) {
            if (wordPlayTask != null)
                wordPlayTask.cancel();
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private int parentPosition;
    private DictationEnChMateUtil dictationEnChMateUtil;
    private int pagerPosition;
    private List<WordUtil> wordUtils;
    private List<Boolean> isAnswerShow;
    private List<Integer> answers;
    private List<Integer> myAnswers;
    private List<List<String>> options;
    private SyntheticAudio syntheticAudio;
    /**
     * Number of replays left; each completed playback uses one, and at zero no replay is
     * scheduled.
     */
    private int playNum = 0;
    private Timer timer;
    private WordPlayTask wordPlayTask;
    /**
     * Guards the end-of-list submission so one drag sends at most one score broadcast until the
     * next onResume.
     */
    private boolean canJumpPage = true;
    private NewWordDao newWordDao;
    /**
     * Selects the speech mode checked throughout: 3 and 5 speak on every page change, 4 speaks
     * only after the answer is shown.
     */
    private int id;
    private Set<Integer> trueAnswer;
    private Set<Integer> errorAnswer;
    private String mId;
    private int type;
    private int sType;
    private String[] lIds;
    private String pId;
    private String qId;
    private int model;
    private String uId;

    /**
     * All state is assigned straight to fields rather than to arguments, so the util, word list
     * and ids must be non-null where used.
     */
    public static DictationEnChMateFragment getInstance(int id, int parentPosition, NewWordDao newWordDao, int type, DictationEnChMateUtil dictationEnChMateUtil, List<WordUtil> wordUtils, String mId, String pId, String qId, String[] lIds, int sType, int model, String uId) {
        DictationEnChMateFragment wf = new DictationEnChMateFragment();
        wf.id = id;
        wf.model = model;
        wf.parentPosition = parentPosition;
        wf.newWordDao = newWordDao;
        wf.type = type;
        wf.uId = uId;
        wf.dictationEnChMateUtil = dictationEnChMateUtil;
        wf.wordUtils = wordUtils;
        wf.isAnswerShow = dictationEnChMateUtil.getIsAnswerShow();
        wf.answers = dictationEnChMateUtil.getAnswers();
        wf.myAnswers = dictationEnChMateUtil.getMyAnswers();
        wf.options = dictationEnChMateUtil.getOptions();
        wf.mId = mId;
        wf.trueAnswer = dictationEnChMateUtil.getTrueAnswer();
        wf.errorAnswer = dictationEnChMateUtil.getErrorAnswer();
        wf.pId = pId;
        wf.qId = qId;
        wf.lIds = lIds;
        wf.sType = sType;
        return wf;
    }

    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onCompleted(MediaPlayer mp) {
            // Trace: with playNum 2 the first completion drops it to 1 and schedules a replay in
            // 2000 ms, the next drops it to 0 and schedules one more, and the third returns here.
            if (playNum == 0)
                return;
            playNum--;
            if (timer == null)
                timer = new Timer();
            // Cancelling any pending task first keeps at most one replay waiting.
            if (wordPlayTask != null)
                wordPlayTask.cancel();
            wordPlayTask = new WordPlayTask();
            timer.schedule(wordPlayTask, 2*1000);
        }

        @Override
        public void onError(String error) {

        }
    };


    class WordPlayTask extends TimerTask {
        @Override
        public void run() {
            // run executes on the Timer's background thread, so it only posts a message and leaves
            // the speech call to the Handler.
            handler.sendEmptyMessage(0);
        }
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("DELETE_WORD")) {

            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.DictationEnChMateChildFragment.PLAY")) {
                // Defaults apply when an extra is absent: id 0, shown false, answer -1 and type 0.
                int childId = intent.getIntExtra("id", 0);
                boolean isAnswerShow = intent.getBooleanExtra("isAnswerShow", false);
                int myAnswer = intent.getIntExtra("myAnswer", -1);
                int checkType = intent.getIntExtra("type", 0);
                // Only the fragment whose parentPosition and type match the sender reacts, so
                // several instances can listen to the same action.
                if (childId == parentPosition) {
                    if (type == checkType) {
                        if (id == 3 || id == 5) {
                            syntheticAudio.startSpeaking(wordUtils.get(pagerPosition).getWordName(), syntheticAudioListener);    //语音播单词
                        } else if (id == 4) {
                            if (isAnswerShow)
                                syntheticAudio.startSpeaking(wordUtils.get(pagerPosition).getWordName(), syntheticAudioListener);    //语音播单词
                        }

                        // An answer of -1 means none was chosen; the score at the current page
                        // becomes -1.0 and the answer lists are left alone.
                        if (myAnswer != -1) {
                            boolean isAnswerTrue = intent.getBooleanExtra("answerIsTrue", false);

                            DictationEnChMateFragment.this.isAnswerShow.set(pagerPosition, isAnswerShow);  //设置选项对错
                            DictationEnChMateFragment.this.myAnswers.set(pagerPosition, myAnswer);     //设置选中项

                            sentenceActivityAdapter.setTrueOrErrorAnswer(isAnswerTrue, pagerPosition);
                            if (isAnswerTrue) {
                                // A correct answer scores 0.2 and a wrong one 0.0, written at the
                                // current page rather than at a position sent by the child.
                                DictationEnChMateFragment.this.dictationEnChMateUtil.getScore().set(pagerPosition, 0.2);      //设置得分
                                Toast.makeText(getContext(), "得分+0.2", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), "得分+0", Toast.LENGTH_SHORT).show();
                                DictationEnChMateFragment.this.dictationEnChMateUtil.getScore().set(pagerPosition, 0.0);    //设置得分
                            }
                        } else {
                            DictationEnChMateFragment.this.dictationEnChMateUtil.getScore().set(pagerPosition, -1.0);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.ReciteWordsActivity.STOP_PLAY_WORD")) {
                int position = intent.getIntExtra("position", 0);
                if (pagerPosition == position) {
                    // Speaks only in mode 3 and only when the index is in range: with 10 words,
                    // pagerPosition 9 passes and 10 does not.
                    if (id == 3 && wordUtils != null && wordUtils.size() - 1 >= pagerPosition)
                        syntheticAudio.startSpeaking(wordUtils.get(pagerPosition).getWordName(), syntheticAudioListener);
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.ReciteWordsActivity.MART")) {
                // Returns to the first page, then forces every page to rebuild through
                // POSITION_NONE and initData.
                readerViewPager.setCurrentItem(0);
                adapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Lets the end-of-list submission fire again after the fragment comes back to the
        // foreground.
        canJumpPage = true;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, and any
     * message replays the word at pagerPosition there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            syntheticAudio.startSpeaking(wordUtils.get(pagerPosition).getWordName(), syntheticAudioListener);
        }
    };
}
