/*
 * Runs one listening question inside a pager: a list of options, a transcript pane, and a seek bar
 * with jump dots for one audio clip. All question state lives in the SentenceQuestionUtil passed
 * to getInstance, which keeps separate answer lists and submit flags for normal and difficult
 * mode; initModle copies the pair for the current mode into the fields here. The fragment works
 * with its host through broadcasts: it receives SURE, REDO, PLAY, STOP, RATE and SENTENCE_SET,
 * acts only when the page position, type, id and parent position match, and sends play,
 * transcript-type, redo/sure and check-answer broadcasts back. It must be built through
 * getInstance, because onCreateView does nothing, and no receiver is registered, while
 * sentenceQuestionUtil is null.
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.SentenceFragmentAdapter;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.SentenceDataHelperUtil;
import com.jalriren.cet6.utils.SentenceQuestionUtil;
import com.jalriren.cet6.utils.StartIntentConfig;
import com.jalriren.cet6.utils.Utils;

import java.io.File;
import java.util.List;

public class SentenceOverallWordChildFragment extends Fragment implements View.OnClickListener {
    /**
     * parentPosition, pagePosition, id and type together form the key that each incoming broadcast
     * is matched against; id also picks the default transcript variant.
     */
    private int parentPosition;
    private int pagePosition;
    private int id;

    private TextView answerTv;
    /**
     * Indexes of the correct options, where 0 is shown as A and 5 as F by initAnswerTv.
     */
    private List<Integer> answers;
    private ListView listView;
    private ImageView answerBg;
    private RelativeLayout speechWord;
    private TextView lrc;
    private ImageView newWord;
    private ImageView translateWord;
    private ImageView englishWord;
    private ImageView notesWord;
    private LinearLayout lrcBg;
    /**
     * Copy of either the normal or the difficult submit flag of sentenceQuestionUtil, depending on
     * isDifficultModel; once true, option clicks are ignored and the transcript and result are
     * shown.
     */
    private boolean submit;
    private boolean isDifficultModel;
    private int type;

    private SentenceFragmentAdapter adapter;

    private SentenceQuestionUtil sentenceQuestionUtil;

    /**
     * Selects the transcript variant: 0, 1, 2 and 3 belong to the newWord, notesWord, englishWord
     * and translateWord buttons; any other value leaves the transcript empty.
     */
    private int lrcType = 2;

    private Button reportError;

    private String musicTitle;

    private TextView sentence_id;

    private String answerSort = "";
    /**
     * Indexes the user has ticked, taken from getUserAnswers or getUserAnswers2 of
     * sentenceQuestionUtil; option clicks add and remove entries in this list.
     */
    private List<Integer> userAnswers;

    private SeekBar seekBar;
    private View dot1;
    private View dot2;
    private View dot3;
    private View dot4;
    private View dot5;
    /**
     * Number of submissions left: a wrong SURE at 3 or 2 only decrements it, a wrong SURE at 1
     * submits with a score of 0, and REDO sets it back to 3.
     */
    private int chanceNum = 3;
    /**
     * Result of the last initSure call; read by the SURE handler, initScore and initUserAnswerBg.
     */
    boolean isSure;
    private Button share;
    private Button rateBt;

    /**
     * One parsed transcript per variant, parsed on first display and reused for later switches.
     */
    private LrcBean newWordLrcBean;
    private LrcBean notesWordLrcBean;
    private LrcBean translateWordLrcBean;
    private LrcBean englishWordLrcBean;
    private String mId;

    private MediaPlayer mediaPlayer;
    private CountDownTimer countDownTimer;
    /**
     * isResume and isVisibleToUser both have to be true before the redo/sure state is broadcast,
     * whichever of onResume and setUserVisibleHint comes last.
     */
    private boolean isResume;
    private boolean isVisibleToUser;
    private RelativeLayout seekBarBg;
    private RelativeLayout dotBg;
    /**
     * Action of the broadcast sent by sendLrcTypeBroadcast, carrying the selected variant in the
     * extra "lrcType".
     */
    public static final String LRC_TYPE = "com.jalriren.cet6.fragments.SentenceOverallWordChildFragment.LRC_TYPE";

    /**
     * Key of this question's score record, built in initModle only when type is 0.
     */
    private String cId;
    private String pId;
    private String qId;

    private String lId;
    private String tId;
    /**
     * Index 0 is used in normal mode and index 1 in difficult mode when lId is picked in
     * initModle.
     */
    private String[] lIds;
    private int sType;

    public static final String REMOVE_CHECK_ANSWER = "com.jalriren.cet6.fragments.SentenceOverallWordChildFragment.REMOVE_CHECK_ANSWER";

    /**
     * Fragment recreation calls this constructor and leaves every field at its default, so the
     * view then stays an empty layout until a new instance is made through getInstance.
     */
    public SentenceOverallWordChildFragment() {
    }

    /**
     * Fields are set directly instead of through arguments; sentenceQuestionUtil must not be null
     * here, since gettId is called on it.
     */
    public static SentenceOverallWordChildFragment getInstance(int id, int parentPosition, int pagePosition,
                                                               MediaPlayer mediaPlayer,
                                                               SentenceQuestionUtil sentenceQuestionUtil,
                                                               String musicTitle, String mId,
                                                               int type, String pId, String qId, String[] lIds,
                                                               int sType) {
        SentenceOverallWordChildFragment sf = new SentenceOverallWordChildFragment();
        sf.id = id;
        sf.parentPosition = parentPosition;
        sf.sentenceQuestionUtil = sentenceQuestionUtil;
        sf.pagePosition = pagePosition;
        sf.musicTitle = musicTitle;
        sf.mediaPlayer = mediaPlayer;
        sf.mId = mId;
        sf.type = type;
        // A question with id 0 opens on the English transcript (lrcType 2), any other id opens on
        // the notes transcript (lrcType 1).
        if (id == 0) {
            sf.lrcType = 2;
        } else {
            sf.lrcType = 1;
        }
        sf.pId = pId;
        sf.qId = qId;
        sf.lIds = lIds;
        sf.sType = sType;
        sf.tId = sentenceQuestionUtil.gettId();
        return sf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sentence_overall_word_child_fragment, null);
        // Without question data no views are bound and no receiver is registered; onDestroy checks
        // the same condition before unregistering.
        if (sentenceQuestionUtil != null) {
            initView(view);
            // initModle must run before the adapter is created, because it loads userAnswers,
            // answers and submit; at this point adapter is still null, so its own adapter refresh
            // is skipped.
            initModle();
            registerMyReceiver();

            int endTime = sentenceQuestionUtil.getEndTime();
            int startTime = sentenceQuestionUtil.getStartTime();
            // An end time of -1 means the clip runs to the end of the audio.
            if (endTime == -1) {
                endTime = mediaPlayer.getDuration();
            }
            // The seek bar counts milliseconds of the clip, e.g. start 12000 and end 18000 give a
            // maximum of 6000.
            seekBar.setMax(endTime - startTime);

            // The jump dots are shown only for clips of at least 4000 ms; a 3999 ms clip hides
            // them.
            if (endTime - startTime >= 4000) {
                dotBg.setVisibility(View.VISIBLE);
            } else {
                dotBg.setVisibility(View.GONE);
            }

            adapter = new SentenceFragmentAdapter(getContext(),
                    id, sentenceQuestionUtil.getOptions(), userAnswers,
                    answers, submit);

            listView.setAdapter(adapter);

            // The transcript and accuracy label are filled only after the views and mode state
            // exist.
            initLrcType();
            initRate();
        }

        return view;
    }

    private void initView(View itemView) {
        speechWord = (RelativeLayout) itemView.findViewById(R.id.sentence_speech_word);
        newWord = (ImageView) itemView.findViewById(R.id.sentence_fragment_new_word);
        englishWord = (ImageView) itemView.findViewById(R.id.sentence_fragment_english_word);
        notesWord = (ImageView) itemView.findViewById(R.id.sentence_fragment_notes_word);
        translateWord = (ImageView) itemView.findViewById(R.id.sentence_fragment_translate_word);
        lrc = (TextView) itemView.findViewById(R.id.sentence_fragment_lrc);
        listView = (ListView) itemView.findViewById(R.id.sentence_fragment_list);
        lrcBg = (LinearLayout) itemView.findViewById(R.id.sentence_fragment_top_bg_below);
        reportError = (Button) itemView.findViewById(R.id.report_error);
        answerBg = (ImageView) itemView.findViewById(R.id.answer_bg);
        answerTv = (TextView) itemView.findViewById(R.id.sentence_fragment_answer);
        sentence_id = (TextView) itemView.findViewById(R.id.sentence_fragment_sentence_id);
        seekBar = (SeekBar) itemView.findViewById(R.id.music_seek);
        share = (Button) itemView.findViewById(R.id.sentence_share);
        rateBt = (Button) itemView.findViewById(R.id.sentence_fragment_rate);

        // The sentence number is set as soon as its view is found, using the same question data as
        // the rest of the page.
        sentence_id.setText(sentenceQuestionUtil.getSentenceId());
        seekBarBg = (RelativeLayout) itemView.findViewById(R.id.seek_bar_bg);
        dot1 = itemView.findViewById(R.id.seek_dot1);
        dot2 = itemView.findViewById(R.id.seek_dot2);
        dot3 = itemView.findViewById(R.id.seek_dot3);
        dot4 = itemView.findViewById(R.id.seek_dot4);
        dot5 = itemView.findViewById(R.id.seek_dot5);
        dotBg = (RelativeLayout) itemView.findViewById(R.id.seek_bar_dot_bg);

        // Every clickable view shares this fragment as listener, and onClick tells them apart by
        // comparing view references.
        dot1.setOnClickListener(this);
        dot3.setOnClickListener(this);
        dot2.setOnClickListener(this);
        dot4.setOnClickListener(this);
        dot5.setOnClickListener(this);
        speechWord.setOnClickListener(this);
        newWord.setOnClickListener(this);
        englishWord.setOnClickListener(this);
        notesWord.setOnClickListener(this);
        translateWord.setOnClickListener(this);
        reportError.setOnClickListener(this);
        share.setOnClickListener(this);
        rateBt.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In difficult mode the options stay locked while audio is playing; the toast
                // tells the user to answer after playback stops.
                if (isDifficultModel && mediaPlayer.isPlaying()) {
                    Toast.makeText(getContext(), "困难模式下,播放停止后才能答题", Toast.LENGTH_SHORT).show();
                } else if (!submit) {
                    // Clicking toggles the option: the cast to Integer makes remove delete the
                    // value i, whereas remove(int) would delete whatever sits at position i.
                    if (userAnswers.contains(i)) {
                        userAnswers.remove((Integer) i);
                    } else {
                        userAnswers.add(i);
                    }
                    // The adapter is given the current lists again so the ticks are redrawn.
                    adapter.initView(submit, userAnswers, answers);
                }
            }
        });
    }

    private void initRate() {
        // A rate of -1 means no accuracy is known yet, so "--" is shown instead of a percentage.
        if (sentenceQuestionUtil.getRate() == -1) {
            rateBt.setText("正确率:--");
        } else {
            rateBt.setText(String.valueOf("正确率:" + sentenceQuestionUtil.getRate() + "%"));
        }
    }

    /**
     * Builds the correct-answer letters, e.g. answers [0, 2] give "AC"; an index outside 0 to 5
     * adds nothing.
     */
    private void initAnswerTv() {
        answerSort = "";
        for (int i : answers) {
            switch (i) {
                case 0:
                    answerSort += "A";
                    break;
                case 1:
                    answerSort += "B";
                    break;
                case 2:
                    answerSort += "C";
                    break;
                case 3:
                    answerSort += "D";
                    break;
                case 4:
                    answerSort += "E";
                    break;
                case 5:
                    answerSort += "F";
                    break;
            }
        }
        answerTv.setText(answerSort);
    }

    /**
     * Switches between two layouts: after submission the transcript, the answer letters and a
     * right or wrong marker are shown in place of the tap-to-play area; before submission it is
     * the reverse.
     */
    private void initUserAnswerBg() {
        if (submit) {
            // isSure is recomputed here so the marker always matches the current answers,
            // including after initModle reloads them.
            initSure();
            lrc.setVisibility(View.VISIBLE);
            speechWord.setVisibility(View.GONE);
            lrcBg.setVisibility(View.VISIBLE);
            answerBg.setVisibility(View.VISIBLE);
            answerTv.setVisibility(View.VISIBLE);
            if (isSure) {
                answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }
        } else {
            lrc.setVisibility(View.GONE);
            speechWord.setVisibility(View.VISIBLE);
            lrcBg.setVisibility(View.GONE);
            answerBg.setVisibility(View.GONE);
            answerTv.setVisibility(View.GONE);
        }
    }

    /**
     * All four variant icons are first set to their inactive images, then the selected one is
     * highlighted and its transcript is loaded from userDir + "lrc/" + musicTitle + the variant
     * name + mId + ".lrc", with the existence of a matching ".tmp" file passed to the parser;
     * initLrcBeanItem then picks the text for this question's start time.
     */
    private void initLrcType() {
        newWord.setImageResource(R.drawable.ci_sheng_false);
        translateWord.setImageResource(R.drawable.ci_yi_false);
        englishWord.setImageResource(R.drawable.ci_ying_false);
        notesWord.setImageResource(R.drawable.ci_zhu_false);
        String lrcContent = "";
        switch (lrcType) {
            case 3:
                translateWord.setImageResource(R.drawable.ci_yi);
                String filePath2 = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(lrcType)
                        + mId + ".lrc";
                File tmpFile = new File(filePath2 + ".tmp");

                // Each variant is parsed only once per fragment; later switches reuse the cached
                // bean.
                if (translateWordLrcBean == null) {
                    translateWordLrcBean = LrcParser.parserLrcFromFile(filePath2, tmpFile.exists(),"2");
                }
                lrcContent = LrcParser.initLrcBeanItem(translateWordLrcBean, sentenceQuestionUtil.getStartTime());
                break;
            case 1:
                notesWord.setImageResource(R.drawable.ci_zhu);
                String filePath3 = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(lrcType)
                        + mId + ".lrc";
                tmpFile = new File(filePath3 + ".tmp");

                if (notesWordLrcBean == null) {
                    notesWordLrcBean = LrcParser.parserLrcFromFile(filePath3, tmpFile.exists(),"2");
                }
                lrcContent = LrcParser.initLrcBeanItem(notesWordLrcBean, sentenceQuestionUtil.getStartTime());
                break;
            case 2:
                englishWord.setImageResource(R.drawable.ci_ying);
                String filePath4 = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(lrcType)
                        + mId + ".lrc";
                tmpFile = new File(filePath4 + ".tmp");
                if (englishWordLrcBean == null) {
                    englishWordLrcBean = LrcParser.parserLrcFromFile(filePath4, tmpFile.exists(),"2");
                }
                lrcContent = LrcParser.initLrcBeanItem(englishWordLrcBean, sentenceQuestionUtil.getStartTime());
                break;
            case 0:
                newWord.setImageResource(R.drawable.ci_sheng);
                String filePath5 = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(lrcType)
                        + mId + ".lrc";
                tmpFile = new File(filePath5 + ".tmp");
                if (newWordLrcBean == null) {
                    newWordLrcBean = LrcParser.parserLrcFromFile(filePath5, tmpFile.exists(),"2");
                }
                lrcContent = LrcParser.initLrcBeanItem(newWordLrcBean, sentenceQuestionUtil.getStartTime());
                break;
        }

        // "##" is replaced before "#", because each "##" also contains "#"; e.g. "a #word## b"
        // becomes "a <u>word</u> b", while the reverse order would turn "##" into two opening
        // tags.
        if (lrcContent.contains("#") && lrcContent.contains("##")) {
            lrcContent = lrcContent.replace("##", "</u>").replace("#", "<u>");
        }
        // Html.fromHtml treats line breaks as spaces, so Windows line ends are turned into
        // explicit breaks.
        if (lrcContent.contains("\r\n")) {
            lrcContent = lrcContent.replace("\r\n", "<br/>");
        }

        // From API 24 the two-argument fromHtml with compact mode is used; older versions only
        // have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 处理下划线显示
            lrc.setText(Html.fromHtml(lrcContent, Html.FROM_HTML_MODE_COMPACT));
        } else {//处理下划线
            lrc.setText(Html.fromHtml(lrcContent));
        }
    }


    private void initSure() {
        // Compares the user's picks with the correct indexes through SentenceDataHelperUtil and
        // stores the result in isSure.
        isSure = SentenceDataHelperUtil.checkSentenceQuestionAnswer(answers, userAnswers);
    }

    @Override
    public void onClick(View view) {
        if (view == speechWord) {
            // In difficult mode, tapping to listen also clears any answer, so the question is
            // played before it is answered again.
            if (isDifficultModel) {
                initAnswrs();
            }

            OnClick();
        } else if (view == newWord) {
            // The variant changes only when a different one is tapped; the new value is drawn here
            // and broadcast so other listeners can follow.
            if (lrcType != 0) {
                lrcType = 0;

                initLrcType();
                sendLrcTypeBroadcast();
            }
        } else if (view == englishWord) {
            if (lrcType != 2) {
                lrcType = 2;

                initLrcType();
                sendLrcTypeBroadcast();
            }
        } else if (view == notesWord) {
            if (lrcType != 1) {
                lrcType = 1;

                initLrcType();
                sendLrcTypeBroadcast();
            }
        } else if (view == translateWord) {

            if (lrcType != 3) {
                lrcType = 3;

                initLrcType();
                sendLrcTypeBroadcast();
            }
        } else if (view == reportError) {
            // Playback is paused before the screen is captured for the error report.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
            // This local lrcType hides the field and holds the value of getLrcType(5), not the
            // selected variant.
            String times = Utils.playTime(sentenceQuestionUtil.getStartTime(), 0);
            String lrcType = LrcParser.getLrcType(5);

            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            // insertImage returns null when the screenshot cannot be saved; the report is then
            // abandoned with a toast.
            String imgPath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap,
                    null, null);
            if (imgPath == null) {
                Toast.makeText(getContext(), "截图保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Uri imgUri = Uri.parse(imgPath);

            StartIntentConfig.startToErrorImageActivity(getContext(), mId, lrcType, times,
                    1, imgUri);
        } else if (view == share) {
            sendShareBroadcast();
        } else if (view == rateBt) {
            // Asks the host to open the accuracy ranking for this question's id, type and
            // positions.
            SendBroadcastUtil.sendSortRateBroadcast(getContext(), id, type, parentPosition, pagePosition);
        } else if (view == dot1) {
            // Each dot sends a play broadcast with its index and moves the bar to a quarter mark,
            // e.g. with a maximum of 6000 the dots give 0, 1500, 3000 and 4500.
            SendBroadcastUtil.sendPlayBroadcast(getContext(), parentPosition, false, 0);
            seekBar.setProgress(0);
        } else if (view == dot2) {
            SendBroadcastUtil.sendPlayBroadcast(getContext(), parentPosition, false, 1);
            seekBar.setProgress(seekBar.getMax() / 4);
        } else if (view == dot3) {
            SendBroadcastUtil.sendPlayBroadcast(getContext(), parentPosition, false, 2);
            seekBar.setProgress(seekBar.getMax() / 2);
        } else if (view == dot4) {
            SendBroadcastUtil.sendPlayBroadcast(getContext(), parentPosition, false, 3);
            seekBar.setProgress(seekBar.getMax() * 3 / 4);
        }
    }

    /**
     * The share type is the part and question ids plus "2" for difficult mode or "1" for normal
     * mode.
     */
    private void sendShareBroadcast() {
        String type;
        if (isDifficultModel) {
            type = pId + qId + "2";
        } else {
            type = pId + qId + "1";
        }

        String typeName = Utils.getQuestionName(pId + qId);
        SendBroadcastUtil.sendShareBroadcast(getContext(), type, typeName);
    }

    private void sendExplainBroadcast() {
        SendBroadcastUtil.sendExplainBroadcast(getContext(), pId, qId);
    }

    // 双击
    private long firstClickTime = 0;
    /**
     * Time of the first of two taps; the second tap time and isDoubleClick let OnClick tell a
     * single tap from a double tap.
     */
    private long secondClickTime = 0;
    private boolean isDoubleClick;

    /**
     * 双击事件
     */
    private void OnClick() {
        // A second tap within 200 ms of the first plays with isStart true; e.g. taps at 1000 and
        // 1150 ms count as a double tap and clear firstClickTime.
        if (firstClickTime > 0) {
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 200) {
                playOnClick(true);
                firstClickTime = 0;
                isDoubleClick = true;
                return;
            }
        }
        // Otherwise the tap is recorded and a background thread waits 200 ms; if no second tap set
        // isDoubleClick in the meantime, it plays with isStart false, e.g. a lone tap at 1000 ms
        // plays at about 1200 ms.
        firstClickTime = System.currentTimeMillis();
        isDoubleClick = false;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    firstClickTime = 0;
                    if (!isDoubleClick) {
                        playOnClick(false);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 播放单击事件
     */
    private void playOnClick(boolean isStart) {
        // The tap type is passed on as the isStart extra of the play broadcast.
        sendPlayBroadcast(isStart);
    }

    /**
     * Registers for every action handled by myReceiver; it is called only from onCreateView and is
     * paired with unregisterMyReceiver in onDestroy.
     */
    private void registerMyReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.jalriren.cet6.views.SentenceSetDialog.SENTENCE_SET");
        mFilter.addAction("com.jalriren.cet6.fragment.SentenceOverallWordFragment.SURE");
        mFilter.addAction("com.jalriren.cet6.fragment.SentenceOverallWordFragment.REDO");
        mFilter.addAction("com.jalriren.cet6.fragment.SentenceOverallWordFragment.PLAY");
        mFilter.addAction("com.jalriren.cet6.fragment.SentenceOverallWordFragment.STOP");
        mFilter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.RATE");

        getContext().registerReceiver(myReceiver, mFilter);
    }

    /**
     * Every handler except SENTENCE_SET first compares the extras with this fragment's key,
     * because all pages receive the same broadcasts.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.fragment.SentenceOverallWordFragment.SURE")) {
                int position = intent.getIntExtra("position", 0);
                int type = intent.getIntExtra("type", 0);
                int id = intent.getIntExtra("id", 0);
                int parentPosition = intent.getIntExtra("parentPosition", 0);

                // The !submit check makes a repeated SURE on an already submitted question do
                // nothing.
                if (position == pagePosition && type == SentenceOverallWordChildFragment.this.type &&
                        id == SentenceOverallWordChildFragment.this.id &&
                        !submit && parentPosition == SentenceOverallWordChildFragment.this.parentPosition) {
                    initSure(); // 判断是否正确
                    // The answer is final when it is right or when this was the last chance;
                    // otherwise a chance is taken away below.
                    if (isSure || chanceNum == 1) {
                        initScore(); //登记,成绩录入.错误题录入
                        StartIntentConfig.checkToMainShareIntent(getContext(), musicTitle, mId);

                        // A variant of -1 would show no transcript, so it falls back to the
                        // default chosen by id as in getInstance.
                        if (lrcType == -1) {
                            if (SentenceOverallWordChildFragment.this.id == 0) {
                                lrcType = 2;
                            } else {
                                lrcType = 1;
                            }
                        }

                        // submit is known to be false here, so this always sets it to true, and
                        // the value is stored in the flag of the current mode.
                        submit = !submit;
                        if (isDifficultModel) {
                            sentenceQuestionUtil.setSubmit2(submit);
                        } else {
                            sentenceQuestionUtil.setSubmit(submit);
                        }
                        // 算分 普通1分 困难1.5分
                        if (isSure) {
                            if (isDifficultModel) {
                                if (type == 0 && sentenceQuestionUtil.getScore() != 1.5) {
                                    Toast.makeText(getContext(), "得分+1.5", Toast.LENGTH_SHORT).show();
                                }
                                sentenceQuestionUtil.setScore(1.5);
                            } else {
                                if (type == 0 && sentenceQuestionUtil.getScore() != 1) {
                                    Toast.makeText(getContext(), "得分+1", Toast.LENGTH_SHORT).show();
                                }
                                sentenceQuestionUtil.setScore(1);
                            }
                        } else {
                            // A final wrong answer scores 0.
                            sentenceQuestionUtil.setScore(0);
                        }

                        // Host and sibling views are told about the new submit state and the
                        // result before the transcript variant is broadcast.
                        sendRedoOrSureBroadcast();

                        SendBroadcastUtil.sendCheckAnswerBroadcast(getContext(), isSure,
                                SentenceOverallWordChildFragment.this.id, SentenceOverallWordChildFragment.this.type,
                                SentenceOverallWordChildFragment.this.parentPosition);

                        sendLrcTypeBroadcast();

                    } else {// 答错且还有机会,扣除一次机会并清空作答
                        // With chanceNum at 3 a wrong answer leaves 2, then 1, and the third wrong
                        // answer takes the final branch above, so there are three tries in all.
                        chanceNum--;
                        userAnswers.clear();
                        Toast.makeText(getContext(), "答案错误,还剩余" + chanceNum + "机会", Toast.LENGTH_SHORT).show();
                    }

                    // These refreshes run for both outcomes, so the ticks are cleared after a
                    // wrong try and the result layout appears after submission.
                    initUserAnswerBg();// 刷新

                    adapter.initView(submit, userAnswers, answers); // 刷新

                    initLrcType(); // 刷新歌词
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.views.SentenceSetDialog.SENTENCE_SET")) {
                // A mode change in the settings dialog reloads the answer list and submit flag of
                // the newly selected mode.
                initModle();
            } else if (intent.getAction().equals("com.jalriren.cet6.fragment.SentenceOverallWordFragment.REDO")) {
                int position = intent.getIntExtra("position", 0);
                int type = intent.getIntExtra("type", 0);
                int id = intent.getIntExtra("id", 0);
                int parentPosition = intent.getIntExtra("parentPosition", 0);

                if (position == pagePosition && type == SentenceOverallWordChildFragment.this.type &&
                        id == SentenceOverallWordChildFragment.this.id &&
                        SentenceOverallWordChildFragment.this.parentPosition == parentPosition) {
                    // REDO restores all three chances, clears the answers and submit flag, and
                    // tells the host and result views.
                    chanceNum = 3;
                    initAnswrs();

                    SendBroadcastUtil.sendRemoveCheckAnswerBroadcast(getContext(), SentenceOverallWordChildFragment
                            .this.id,
                            SentenceOverallWordChildFragment.this.type, SentenceOverallWordChildFragment.this
                                    .parentPosition);
                    sendRedoOrSureBroadcast();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragment.SentenceOverallWordFragment.PLAY")) {
                int position = intent.getIntExtra("position", 0);
                int type = intent.getIntExtra("type", 0);
                int id = intent.getIntExtra("id", 0);
                int parentPosition = intent.getIntExtra("parentPosition", 0);

                if (position == pagePosition &&
                        type == SentenceOverallWordChildFragment.this.type &&
                        id == SentenceOverallWordChildFragment.this.id &&
                        parentPosition == SentenceOverallWordChildFragment.this.parentPosition) {
                    // The bar is animated from its current progress to the clip end; with start
                    // 10000, stop 16000 and progress 1500 the timer runs 4500 ms and each tick
                    // sets progress to 1500 + 4500 - remaining, climbing towards 6000.
                    int startTime = sentenceQuestionUtil.getStartTime();
                    int stopTime = sentenceQuestionUtil.getEndTime();
                    if (stopTime == -1) {
                        // For a clip that runs to the end of the audio, 300 ms are taken off the
                        // duration.
                        stopTime = mediaPlayer.getDuration() - 300;
                    }
                    final int progress = seekBar.getProgress();
                    final int millisInFuture = stopTime - startTime - progress;
                    seekBar.setVisibility(View.VISIBLE);
                    countDownTimer = new CountDownTimer(millisInFuture, 100) {
                        @Override
                        public void onTick(long l) {
                            seekBar.setProgress((int) (progress + millisInFuture - l));
                        }

                        @Override
                        public void onFinish() {
                            // When the clip ends the bar is reset to 0 and hidden.
                            seekBar.setProgress(0);
                            seekBar.setVisibility(View.GONE);
                        }
                    };
                    countDownTimer.start();

                    // In difficult mode an unsubmitted question is cleared each time its clip
                    // plays.
                    if (isDifficultModel && !sentenceQuestionUtil.isSubmit2()) {
                        initAnswrs();
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragment.SentenceOverallWordFragment.STOP")) {
                int position = intent.getIntExtra("position", 0);
                int type = intent.getIntExtra("type", 0);
                int id = intent.getIntExtra("id", 0);
                int parentPosition = intent.getIntExtra("parentPosition", 0);

                if (position == pagePosition &&
                        type == SentenceOverallWordChildFragment.this.type &&
                        id == SentenceOverallWordChildFragment.this.parentPosition &&
                        parentPosition == SentenceOverallWordChildFragment.this.parentPosition) {
                    // Stopping cancels the animation and hides the bar; if nothing was started
                    // there is nothing to cancel.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        seekBar.setVisibility(View.GONE);
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.utils.BroadcastActionUtil.RATE")) { // 刷新正确率
                int type = intent.getIntExtra("type", 0);
                int id = intent.getIntExtra("id", 0);
                int parentPosition = intent.getIntExtra("parentPosition", 0);

                if (type == SentenceOverallWordChildFragment.this.type &&
                        id == SentenceOverallWordChildFragment.this.parentPosition &&
                        parentPosition == SentenceOverallWordChildFragment.this.parentPosition) {
                    // The accuracy label is reloaded from sentenceQuestionUtil.
                    initRate();
                }
            }

        }
    };

    private void initScore() {
        // For type 0 a score record keyed by cId is written only when none exists, so the first
        // result stays stored; wrong answers are added to the error list.
        if (type == 0) {
            ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
            if (scoreEntity == null) {
                scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId, lId, tId,
                        sType, pagePosition, 0);
                if (isSure) {
                    if (isDifficultModel) {
                        scoreEntity.setScore(1.5);

                    } else {
                        scoreEntity.setScore(1);
                    }
                } else {
                    scoreEntity.setScore(0);

                }
                // The new record holds 1.5, 1 or 0, matching the score set on sentenceQuestionUtil
                // in the SURE handler.
                ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
            }

            // 答错时加入错题
            if (!isSure) {
                SentenceDataHelperUtil.addOrRemoveErrorSentenceQuestionUtil(getContext(), String.valueOf(pId + qId),
                        MusicApplication.instance.getUserInfo().getUid(),
                        sentenceQuestionUtil, true, mId);
            }
        } else {
            // For other types, the only action is removing a correctly answered question from the
            // error list by passing false.
            if (isSure) {
                SentenceDataHelperUtil.addOrRemoveErrorSentenceQuestionUtil(getContext(), String.valueOf(pId + qId),
                        MusicApplication.instance.getUserInfo().getUid(), sentenceQuestionUtil, false, mId);
            }
        }
    }

    private void initModle() {
        // Difficult mode is read from the saved setting each time, so SENTENCE_SET picks up
        // changes made in the dialog.
        isDifficultModel = Utils.getSentenceDifficultModel(getContext());
        // For type 0, cId joins mId, pId, qId, lId, tId and sType as strings, so each mode gets
        // its own score record through the lId it picks.
        if (type == 0) {
            if (isDifficultModel) {
                lId = lIds[1];
            } else {
                lId = lIds[0];
            }
            cId = mId + pId + qId + lId + tId + sType;
        }

        if (isDifficultModel) {
            userAnswers = sentenceQuestionUtil.getUserAnswers2();
            submit = sentenceQuestionUtil.isSubmit2();
        } else {
            userAnswers = sentenceQuestionUtil.getUserAnswers();
            submit = sentenceQuestionUtil.getSubmit();
        }
        // The correct answers are shared by both modes; only the user answers and submit flag
        // depend on the mode.
        answers = sentenceQuestionUtil.getAnswers();
        if (adapter != null) {
            adapter.initView(submit, userAnswers, answers);
        }
        initAnswerTv();
        initUserAnswerBg();
    }

    private void initAnswrs() {
        // Resets only the submit flag of the current mode; the other mode keeps its answers.
        if (isDifficultModel) {
            sentenceQuestionUtil.setSubmit2(false);
        } else {
            sentenceQuestionUtil.setSubmit(false);
        }
        userAnswers.clear();
        // A score of -1 differs from both 1 and 1.5, so the next correct answer shows its score
        // toast again.
        sentenceQuestionUtil.setScore(-1);
        submit = false;
        initUserAnswerBg();
        // adapter must already exist here, so this is reached only after onCreateView has run.
        adapter.initView(submit, userAnswers, answers); // 刷新
        initLrcType(); // 刷新歌词
    }

    private void unregisterMyReceiver() {
        // Unregistering uses the same Context that registered the receiver.
        getContext().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same condition as in onCreateView, so the receiver is unregistered only when it was
        // registered; unregistering an unknown receiver throws IllegalArgumentException.
        if (sentenceQuestionUtil != null) {
            unregisterMyReceiver();
        }

        // A running countdown is stopped so it no longer updates the bar once the fragment is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page stops the bar animation so a hidden page does not keep animating.
        if (!isVisibleToUser && countDownTimer != null) {
            countDownTimer.cancel();
            seekBar.setVisibility(View.GONE);
        }

        this.isVisibleToUser = isVisibleToUser;

        // Becoming visible on a resumed fragment reports this page's submit state to the host.
        if (isVisibleToUser && isResume) {
            sendRedoOrSureBroadcast();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the fragment as resumed so a later visibility change can send the state, and sends
        // it now if the page is already visible.
        isResume = true;
        if (isVisibleToUser) {
            sendRedoOrSureBroadcast();
        }
    }

    private void sendRedoOrSureBroadcast() {
        // true once the question is submitted in the current mode, false while it can still be
        // answered.
        boolean isRedo;
        if (isDifficultModel) {
            isRedo = sentenceQuestionUtil.isSubmit2();
        } else {
            isRedo = sentenceQuestionUtil.getSubmit();
        }
        SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), isRedo);
    }

    /**
     * 定点播放
     * @param isStart
     */
    private void sendPlayBroadcast(boolean isStart) {
        Context context = getContext();
        // This can run on the delayed tap thread after the fragment is detached, when getContext
        // returns null; the play request is then dropped.
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        // The play request carries the parent position, type 1 and whether it came from a double
        // tap.
        intent.putExtra("position", parentPosition);// 说明位置 父
        intent.putExtra("type", 1);
        intent.putExtra("isStart", isStart);
        intent.setAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY");
        context.sendBroadcast(intent);
    }

    private void sendLrcTypeBroadcast() {
        // Sent on every variant change and after each final submission so listeners can follow the
        // selected variant.
        Intent intent = new Intent();
        intent.setAction(LRC_TYPE);
        intent.putExtra("lrcType", lrcType);
        getContext().sendBroadcast(intent);
    }
}
