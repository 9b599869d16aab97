/*
 * Runs a paged dictation exercise: a ViewPager shows one DictationChildFragment per WordUtil, and
 * a ListView index beside it keeps its selected row in step with the pager. Per-page state lives
 * in the DictationUtil passed to getInstance and is shared by the pager, the list and the child
 * pages: word chips and their copies, option lists, correctness flags, answer sets, scores and the
 * selected position. Buttons reach the child pages and the host only through broadcasts that carry
 * the current page and type. A receiver registered in onCreateView handles mode changes, playback
 * stops, answer results and restarts. Audio replays come from a completion listener that schedules
 * a Timer task, which posts back through a Handler to broadcast play again.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.SentenceActivityAdapter;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.utils.DictationUtil;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.SentenceDataHelperUtil;
import com.jalriren.cet6.utils.StartIntentConfig;
import com.jalriren.cet6.utils.SyntheticAudio;
import com.jalriren.cet6.utils.SyntheticAudioListener;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;
import com.jalriren.cet6.views.ReaderViewPager;
import com.jalriren.cet6.views.WordSetDialog;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class DictationFragment extends Fragment implements View.OnClickListener {
    private WordSetDialog wordSetDialog;

    /**
     * Index of the page on screen, set by page selection and list clicks; it is sent as the
     * position extra and indexes isTrue and the score list, so it must stay within wordUtils.
     */
    private int pagerPosition;

    private FragmentPagerAdapter adapter;
    private ReaderViewPager dictationViewPager;
    private RelativeLayout prompt, play;
    private ImageView sure, set, redo, wordError;
    private ListView listView;
    private SentenceActivityAdapter sentenceActivityAdapter;
    /**
     * Lets the submit-score broadcast fire once per overscroll on the last page; onResume sets it
     * back to true.
     */
    private boolean canJumpPage = true;
    private NewWordDao newWordDao;
    private SyntheticAudio syntheticAudio;
    private int type;
    /**
     * Number of automatic replays the completion listener may still schedule: 1 after a page
     * change gives one replay, and 0 after a manual play or a stop gives none.
     */
    private int playNum;
    private int parentPosition;
    private Timer timer;
    private WordPlayTask wordPlayTask;
    /**
     * Cached copy of the stored listening mode; it picks the set icon, the score type suffix, the
     * points per correct answer and which lIds entry is cleared.
     */
    private boolean isRapidlyListen;
    private int sType;

    private List<List<String>> wordChips;
    private List<List<String>> copyWordChips;
    private DictationUtil dictationUtil;

    private List<List<List<String>>> wordOptionLists2;
    private List<Boolean> isTrue;
    private List<WordUtil> wordUtils;
    private String mId, pId, qId;
    private String[] lIds;
    private String uId;
    private Set<Integer> trueAnswer;
    private Set<Integer> errorAnswer;

    private ImageView shadowView;
    /**
     * True while the last page is selected; onPageSelected sets it, and initView sets it when
     * there is only one page.
     */
    private boolean isLastPage;
    /**
     * True only while the user is dragging, so a programmatic move onto the last page does not
     * submit.
     */
    private boolean isDragPage;
    private int model;
    /**
     * Delay in milliseconds between the end of a playback and the next play broadcast.
     */
    private final static int WORD_TIME = 2000;

    /**
     * Fields are assigned directly, not through an arguments Bundle, so a fragment the system
     * recreates has a null dictationUtil; dictationUtil must be non-null here because its lists
     * are read at once.
     */
    public static DictationFragment getInstance(int parentPosition, NewWordDao newWordDao, int type,
                                                DictationUtil dictationUtil, List<WordUtil> wordUtils,
                                                String mId, String pId, String qId, String[] lIds, int sType,
                                                int model, String uId) {
        DictationFragment df = new DictationFragment();
        df.parentPosition = parentPosition;
        df.newWordDao = newWordDao;
        df.type = type;
        df.dictationUtil = dictationUtil;
        df.wordUtils = wordUtils;
        df.wordChips = dictationUtil.getWordChips();
        df.copyWordChips = dictationUtil.getCopyWordChips();
        df.model = model;
        df.wordOptionLists2 = dictationUtil.getWordOptionLists2();
        df.isTrue = dictationUtil.getIsTrue();
        df.mId = mId;
        df.uId = uId;
        df.trueAnswer = dictationUtil.getTrueAnswer();
        df.errorAnswer = dictationUtil.getErrorAnswer();
        df.pId = pId;
        df.qId = qId;
        df.lIds = lIds;
        df.sType = sType;
        return df;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dictation_fragment, null);
        // Without dictationUtil the bare layout is returned and no receiver is registered;
        // onDestroy checks the same condition before unregistering.
        if (dictationUtil != null) {
            registerMyReceiver();
            initView(view);
            syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
            isRapidlyListen = Utils.getRapidlyListen(getContext());
            initWordSetBg();
        }
        return view;
    }


    private void initView(View view) {
        shadowView = (ImageView) view.findViewById(R.id.shadowView);
        dictationViewPager = (ReaderViewPager) view.findViewById(R.id.dictationViewPager);
        prompt = (RelativeLayout) view.findViewById(R.id.dictation_prompt);
        play = (RelativeLayout) view.findViewById(R.id.dictation_play);
        sure = (ImageView) view.findViewById(R.id.word_sure);
        redo = (ImageView) view.findViewById(R.id.word_redo);
        set = (ImageView) view.findViewById(R.id.dictation_set);
        wordError = (ImageView) view.findViewById(R.id.dictation_fragment_error);
        listView = (ListView) view.findViewById(R.id.dictation_fragment_list_view);
        prompt.setOnClickListener(this);
        play.setOnClickListener(this);
        sure.setOnClickListener(this);
        set.setOnClickListener(this);
        redo.setOnClickListener(this);
        wordError.setOnClickListener(this);
        dictationViewPager.setAdapter(adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return DictationChildFragment.getInstance(position,newWordDao,
                        type, syntheticAudio, syntheticAudioListener,mId,pId,qId,lIds,sType,uId);
            }

            @Override
            public int getCount() {
                return wordUtils == null ? 0 : wordUtils.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged tear down and re-instantiate every
                // page, so the reset chips and flags reach each child through initData.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super may return an existing child found by its tag instead of calling getItem,
                // so the data is pushed through initData on every instantiation, not only when the
                // child is created.
                DictationChildFragment dictationChildFragment = (DictationChildFragment) super.instantiateItem(container, position);
                dictationChildFragment.initData(wordUtils.get(position),
                        wordChips.get(position),
                        copyWordChips.get(position),
                        wordOptionLists2.get(position),
                        isTrue.get(position));
                return dictationChildFragment;
            }
        });
        dictationViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The shadow moves with the drag: at offset 0 it sits one full pager width to the
                // right.
                shadowView.setTranslationX(dictationViewPager.getWidth() - positionOffsetPixels);
                // Dragging past the last page submits the score once
                if(isLastPage && isDragPage && positionOffsetPixels == 0 && canJumpPage){
                    canJumpPage =false;
                    // The score type is pId plus qId plus a mode digit, for example pId "3" and
                    // qId "7" in rapid mode give "371", and in whole mode "372".
                    String type;
                    if(isRapidlyListen){
                        type = pId + qId+"1";
                    }else {
                        type = pId + qId+"2";
                    }
                    SendBroadcastUtil.sendSubmitScoreBroadcast(getContext(),mId,type,model,parentPosition);
                }
            }

            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
                // A page change drops any pending replay and arms exactly one new replay for the
                // new page.
                cancelTimer();
                playNum = 1;
                initSureOrRedoBg();
                dictationUtil.setSelectPosition(position);
                sentenceActivityAdapter.setSelectPosition(position);
                // Scrolls the list so two rows stay above the selected one; for example position 5
                // selects row 3, and positions 0 to 2 leave the list where it is.
                if (position > 2) {
                    listView.setSelection(position - 2);
                }
                isLastPage = position == adapter.getCount() - 1;
            }

            @Override
            public void onPageScrollStateChanged(int copyState) {
                // Settling and idle states clear the flag, so only a live drag past the last page,
                // where the offset stays 0, triggers the submit.
                isDragPage = copyState == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        // One list row per word, the same count the pager uses.
        listView.setAdapter(sentenceActivityAdapter = new SentenceActivityAdapter(wordUtils.size(), getContext()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pager state is updated here as well, since setCurrentItem reports a page
                // selection only when the page actually changes.
                pagerPosition = position;
                cancelTimer();
                playNum = 1;
                dictationUtil.setSelectPosition(position);
                sentenceActivityAdapter.setSelectPosition(position);
                dictationViewPager.setCurrentItem(position);
            }
        });
        // The list shows marks from the answer sets shared with dictationUtil.
        sentenceActivityAdapter.initAnswer(trueAnswer, errorAnswer);
        // The pager and list reopen on the position last stored in dictationUtil. A single page
        // fires no selection, so it is marked as the last page here.
        sentenceActivityAdapter.setSelectPosition(dictationUtil.getSelectPosition());
        isLastPage = adapter.getCount() == 1;
        dictationViewPager.setCurrentItem(dictationUtil.getSelectPosition());
    }

    private void initWordSetBg() {
        if (isRapidlyListen) {
            set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_set_rapidly));
        } else {
            set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_set_whole));
        }
    }

    /**
     * Every receiver of WORD_SET, this fragment included, rereads the stored mode when this
     * arrives.
     */
    private void sendWordSetBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.views.WordSetDialog.WORD_SET");
        getContext().sendBroadcast(intent);
    }

    /**
     * Tells the host activity about a sure press, with this fragment's type as an extra.
     */
    private void sendWordSubmitBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.setAction("com.jalriren.cet6.NewActivity.ReciteWordsActivity.SURE");
        getContext().sendBroadcast(intent);
    }

    private void sendWordPromptBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.setAction("com.jalriren.cet6.fragments.DictationChildFragment.WORD_PROMPT");
        getContext().sendBroadcast(intent);
    }

    /**
     * Like the redo and play broadcasts, this carries pagerPosition and type as extras.
     */
    private void sendWordSureBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("type", type);
        intent.setAction("com.jalriren.cet6.fragments.DictationChildFragment.WORD_SURE");
        getContext().sendBroadcast(intent);
    }

    private void sendWordRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("type", type);
        intent.setAction("com.jalriren.cet6.fragments.DictationChildFragment.WORD_REDO");
        getContext().sendBroadcast(intent);
    }

    private void sendWordPlayBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("type", type);
        intent.setAction("com.jalriren.cet6.fragments.DictationChildFragment.WORD_PLAY");
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == prompt) {
            // Opens the explanation looked up by pId and qId.
            StartIntentConfig.startToVideoExplainActivity(getContext(), SentenceDataHelperUtil.getExplain(pId, qId));
        } else if (v == sure) {
            // The flag is set before the buttons are refreshed, so redo replaces sure at once.
            isTrue.set(pagerPosition, true);
            initSureOrRedoBg();
            sendWordSureBroadcast();
            sendWordSubmitBroadcast();
        } else if (v == play) {
            // Manual play clears any pending timer and sets playNum to 0, so finishing this
            // playback schedules nothing.
            cancelTimer();
            playNum = 0;
            sendWordPlayBroadcast();
        } else if (v == set) {
            // The new mode is saved before the broadcast, because receivers, this fragment's own
            // among them, read it back with Utils.getRapidlyListen.
            Utils.setRapidlyListen(getContext(), !isRapidlyListen);
            sendWordSetBroadcast();
        } else if (v == wordError) {
            SendBroadcastUtil.sendToErrorActivityBroadcast(getContext(), String.valueOf(pId+qId), type);
        } else if (v == redo) {
            // Redo clears the flag and the list mark for this page before the children are told.
            isTrue.set(pagerPosition, false);
            sentenceActivityAdapter.removeAnswer(pagerPosition);
            initSureOrRedoBg();
            sendWordRedoBroadcast();
        }

    }


    /**
     * Exactly one of sure and redo is visible, chosen by the current page's flag.
     */
    private void initSureOrRedoBg() {
        if (isTrue.get(pagerPosition)) {
            redo.setVisibility(View.VISIBLE);
            sure.setVisibility(View.GONE);
        } else {
            redo.setVisibility(View.GONE);
            sure.setVisibility(View.VISIBLE);
        }
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DELETE_WORD");
        filter.addAction("com.jalriren.cet6.NewActivity.ReciteWordsActivity.STOP_PLAY_WORD");
        filter.addAction("com.jalriren.cet6.views.WordSetDialog.WORD_SET");
        filter.addAction("com.jalriren.cet6.fragments.DictationChildFragment.SHOW_ANSWER_INDEX");
        filter.addAction("com.jalriren.cet6.NewActivity.ReciteWordsActivity.MART");
        getContext().registerReceiver(myReceiver, filter);
    }

    private void unregisterMyReceiver() {
        getContext().unregisterReceiver(myReceiver);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("DELETE_WORD")) {

            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.ReciteWordsActivity.STOP_PLAY_WORD")) {
                // A position extra of 5 only re-arms one replay and keeps any pending timer; any
                // other value cancels the timer and stops replays.
                if (intent.getIntExtra("position", 0) == 5) {
                    playNum = 1;
                } else {
                    cancelTimer();
                    playNum = 0;
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.views.WordSetDialog.WORD_SET")) {
                // Comparing with the cached mode ignores broadcasts that do not change it.
                boolean isNewRapidlyListen = Utils.getRapidlyListen(getContext());
                if(isNewRapidlyListen != isRapidlyListen){
                    isRapidlyListen =isNewRapidlyListen;
                    initWordSetBg();
                    // Every flag is reset and every copy chip blanked in place, keeping list sizes
                    // so the page indexes stay valid.
                    for (int i = 0; i < isTrue.size(); i++) {
                        isTrue.set(i, false);
                        for (int j = 0; j < copyWordChips.get(i).size(); j++) {
                            copyWordChips.get(i).set(j, "");
                        }
                    }
                    // Stored scores for the new mode are removed: rapid mode uses lIds[1] and
                    // whole mode lIds[0], so lIds needs at least two entries.
                    if(isNewRapidlyListen){
                        ScoreDaoHelper.getInstance(getContext()).deleteAllByMidAndSType(pId,mId,lIds[1],sType,qId);
                    }else {
                        ScoreDaoHelper.getInstance(getContext()).deleteAllByMidAndSType(pId,mId,lIds[0],sType,qId);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            else if (intent.getAction().equals("com.jalriren.cet6.fragments.DictationChildFragment.SHOW_ANSWER_INDEX")) {
                int checkType = intent.getIntExtra("type",0);
                // Results carrying another type are ignored.
                if(checkType == type){
                    boolean answerIsTrue = intent.getBooleanExtra("answerIsTrue", false);
                    sentenceActivityAdapter.setTrueOrErrorAnswer(answerIsTrue, pagerPosition);
                    // A correct answer earns 0.4 in rapid mode or 0.5 in whole mode, stored at the
                    // current page; a wrong one leaves the stored score unchanged, and the toast
                    // shows 0.0.
                    double score = 0;
                    if (answerIsTrue) {
                        if (isRapidlyListen) {
                            score = 0.4;
                        } else {
                            score = 0.5;
                        }
                        dictationUtil.getScore().set(pagerPosition, score);
                    }
                    Toast.makeText(getContext(), "得分+" + score, Toast.LENGTH_SHORT).show();
                }
            }else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.ReciteWordsActivity.MART")) {
                // Returns to the first page and rebuilds all pages from the shared lists.
                dictationViewPager.setCurrentItem(0);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            // With playNum 1 the first completion lowers it to 0 and schedules a replay; the
            // replay's completion then sees 0 and stops, giving one automatic repeat.
            if (playNum != 0) {
                playNum--;
                if (timer == null) {
                    timer = new Timer();
                }
                // The earlier task is cancelled so only one replay is ever pending.
                if (wordPlayTask != null) {
                    wordPlayTask.cancel();
                }

                wordPlayTask = new WordPlayTask();
                timer.schedule(wordPlayTask, WORD_TIME);

            }
        }

        @Override
        public void onError(String error) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Speech is stopped and the timer cancelled so no play broadcast outlives the fragment.
        if (syntheticAudio != null) {
            syntheticAudio.stopSpeaking();
        }
        if (dictationUtil != null) {
            unregisterMyReceiver();
        }
        cancelTimer();
    }

    /**
     * A cancelled Timer cannot schedule again, so it is discarded and onCompleted builds a new one
     * when needed.
     */
    private void cancelTimer(){
        if (timer != null) {
            if (wordPlayTask != null) {
                wordPlayTask.cancel();
            }
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * run executes on the Timer thread, so it only posts a message and the broadcast is sent from
     * the handler.
     */
    class WordPlayTask extends TimerTask {
        @Override
        public void run() {
                handler.sendEmptyMessage(0);
        }
    }

    /**
     * Built without a Looper argument, the handler binds to the thread that creates the fragment
     * and runs sendWordPlayBroadcast there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sendWordPlayBroadcast();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the fragment allows one more submit from the last page.
        canJumpPage = true;
    }


}
