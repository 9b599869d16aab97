/*
 * Shows one sentence-listening question as a page: a list of answer options, a play control, four
 * icons that pick a lyric type, and a lyric line that appears only once the answer is submitted.
 * The question's options, answers, chosen answers and submitted flag come from the shared
 * SentenceQuestionUtil, and the adapter draws them. Taps change the chosen answers in place. A
 * received submit broadcast for this page checks them, allowing three tries, then marks the
 * question submitted. The fragment reaches the host through broadcasts: it sends play, lyric-type
 * and check-answer actions and listens for submit and settings actions.
 */
package com.jalriren.cet6.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.SentenceFragmentAdapter;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.SentenceQuestionUtil;
import com.jalriren.cet6.utils.Utils;

import java.io.File;
import java.util.List;

/**
 * The lyric beans are parsed from files on first use and cached per type in their fields, so
 * switching back to a type already shown does not read its file again.
 */
public class SentenceFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout speechWord;
    private ImageView newWord, englishWord, translateWord, notesWord;
    private MediaPlayer mediaPlayer;
    private ListView listView;
    private TextView lrc;
    private String musicTitle;
    private String mId;
    private int id, pagePosition;
    /**
     * Selected lyric type: 0, 1, 2 or 3, matching the four icons handled in onClick; it starts at
     * 2.
     */
    private int lrcType = 2;
    /**
     * Tries left for this question. The third wrong submission is final: 3 becomes 2, then 1, and
     * a wrong submit at 1 ends the question.
     */
    private int chanceNum = 3;
    private List<Integer> userAnswers, answers;
    private boolean submit, isDifficultModel;
    private SentenceFragmentAdapter adapter;
    private LrcBean newWordLrcBean, englishWordLrcBean, translateWordLrcBean, notesWordLrcBean;
    private LinearLayout lrcBg;
    private SentenceQuestionUtil sentenceQuestionUtil;

    public static final String CHECK_ANSWER = "com.jalriren.cet6.NewActivity.SentenceFragment.CHECK_ANSWER";
    public static final String LRC_TYPE = "com.jalriren.cet6.NewActivity.SentenceFragment.LRC_TYPE";
    public static final String PLAY = "com.jalriren.cet6.NewActivity.SentenceFragment.PLAY";

    /**
     * Sets the fields directly on the new instance rather than through an arguments bundle. The
     * player and the question util are held by reference, so the fragment works on the same
     * objects as the caller.
     */
    public static SentenceFragment getInstance(int id, int pagePosition, MediaPlayer mediaPlayer,
                                               SentenceQuestionUtil sentenceQuestionUtil, String musicTitle, String mId) {
        SentenceFragment sf = new SentenceFragment();
        sf.id = id;
        sf.sentenceQuestionUtil = sentenceQuestionUtil;
        sf.pagePosition = pagePosition;
        sf.musicTitle = musicTitle;
        sf.mId = mId;
        sf.mediaPlayer = mediaPlayer;
        return sf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Views must be bound before anything below uses them, and the question state must be read
        // before the adapter is built. initUserAnswerBg and initLrcType also depend on submit, so
        // they run last.
        View view = inflater.inflate(R.layout.sentence_fragment, null);
        initView(view);
        isDifficultModel = Utils.getSentenceDifficultModel(getContext());
        registerMyReceiver();

        userAnswers = sentenceQuestionUtil.getUserAnswers();
        answers = sentenceQuestionUtil.getAnswers();
        submit = sentenceQuestionUtil.getSubmit();
        // The adapter gets the same list objects this fragment changes, and each change is pushed
        // to it again through adapter.initView.
        adapter = new SentenceFragmentAdapter(getContext(), id,
                sentenceQuestionUtil.getOptions(), userAnswers, answers, submit);
        listView.setAdapter(adapter);

        initUserAnswerBg();
        initLrcType();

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

        speechWord.setOnClickListener(this);
        newWord.setOnClickListener(this);
        englishWord.setOnClickListener(this);
        notesWord.setOnClickListener(this);
        translateWord.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps are ignored once the question is submitted. In difficult mode they are also
                // ignored while the audio is playing.
                if ((isDifficultModel && mediaPlayer.isPlaying()) || submit) {
                    return;
                }
                // Toggles the tapped option. Integer.valueOf is needed because remove(int) would
                // remove by index rather than by value: with answers [3, 1], tapping row 1 must
                // drop the value 1, not the item at index 1.
                if (userAnswers.contains(i)) {
                    userAnswers.remove(Integer.valueOf(i));
                } else {
                    userAnswers.add(i);
                }
                adapter.initView(submit, userAnswers, answers);
            }
        });
    }

    /**
     * Before submission the play control is visible and the lyric line and its background are
     * hidden. After submission it is the other way round.
     */
    private void initUserAnswerBg() {
        if (submit) {
            lrc.setVisibility(View.VISIBLE);
            speechWord.setVisibility(View.GONE);
            lrcBg.setVisibility(View.VISIBLE);
        } else {
            lrc.setVisibility(View.GONE);
            speechWord.setVisibility(View.VISIBLE);
            lrcBg.setVisibility(View.GONE);
        }
    }

    /**
     * All four icons are first reset to their unselected images, so only the icon for the current
     * lrcType shows as selected. Each case builds that type's file path, parses it only if its
     * cached bean is still null, and shows the lyric entry for the question's start time. A value
     * outside 0 to 3 leaves every icon unselected and the text unchanged.
     */
    private void initLrcType() {
        newWord.setImageResource(R.drawable.ci_sheng_false);
        translateWord.setImageResource(R.drawable.ci_yi_false);
        englishWord.setImageResource(R.drawable.ci_ying_false);
        notesWord.setImageResource(R.drawable.ci_zhu_false);
        LrcBean lrcBean;
        File tmpFile;
        String filePath;
        switch (lrcType) {
            case 0:
                newWord.setImageResource(R.drawable.ci_sheng);
                // The path is user dir + "lrc/" + title + type name + lesson id + ".lrc". A sibling
                // ".tmp" file's existence is passed to the parser.
                filePath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(lrcType) + mId + ".lrc";
                tmpFile = new File(filePath + ".tmp");
                if (newWordLrcBean == null) {
                    newWordLrcBean = LrcParser.parserLrcFromFile(filePath, tmpFile.exists(), "SentenceFragment");
                }
                lrcBean = newWordLrcBean;
                lrc.setText(LrcParser.initLrcBeanItem(lrcBean, sentenceQuestionUtil.getStartTime()));
                break;
            case 1:
                notesWord.setImageResource(R.drawable.ci_zhu);
                filePath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(lrcType) + mId + ".lrc";
                tmpFile = new File(filePath + ".tmp");
                if (notesWordLrcBean == null) {
                    notesWordLrcBean = LrcParser.parserLrcFromFile(filePath, tmpFile.exists(), "SentenceFragment");
                }
                lrcBean = notesWordLrcBean;
                lrc.setText(LrcParser.initLrcBeanItem(lrcBean, sentenceQuestionUtil.getStartTime()));
                break;
            case 2:
                englishWord.setImageResource(R.drawable.ci_ying);
                filePath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(lrcType) + mId + ".lrc";
                tmpFile = new File(filePath + ".tmp");
                if (englishWordLrcBean == null) {
                    englishWordLrcBean = LrcParser.parserLrcFromFile(filePath, tmpFile.exists(), "SentenceFragment");
                }
                lrcBean = englishWordLrcBean;
                lrc.setText(LrcParser.initLrcBeanItem(lrcBean, sentenceQuestionUtil.getStartTime()));
                break;
            case 3:
                translateWord.setImageResource(R.drawable.ci_yi);
                filePath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(lrcType) + mId + ".lrc";
                tmpFile = new File(filePath + ".tmp");
                if (translateWordLrcBean == null) {
                    translateWordLrcBean = LrcParser.parserLrcFromFile(filePath, tmpFile.exists(), "SentenceFragment");
                }
                lrcBean = translateWordLrcBean;
                lrc.setText(LrcParser.initLrcBeanItem(lrcBean, sentenceQuestionUtil.getStartTime()));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the play area only sends a broadcast; playback itself is left to whoever
        // receives PLAY.
        if (view == speechWord) {
            sendPlayBroadcast();
        } else if (view == newWord) {
            // Choosing the type already selected does nothing. Otherwise the icons and lyric text
            // are refreshed and the new type is broadcast.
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
        }
    }

    /**
     * Handles two actions. A submit action is checked only when its "position" extra, which
     * defaults to 0, equals this page's pagePosition, so each page fragment grades only itself. A
     * settings action re-reads the difficult-mode flag that the tap handler uses.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceActivity.SURE")) {
                int position = intent.getIntExtra("position", 0);
                if (position == pagePosition) {
                    boolean isSure = false;
                    // isSure becomes true only if both lists have the same size and every element
                    // passes the comparison. Two empty lists give no loop pass, so isSure stays
                    // false.
                    if (answers.size() == userAnswers.size()) {
                        for (int i = 0; i < answers.size(); i++) {
                            if (answers.get(i) != userAnswers.get(i)) {
                                isSure = false;
                                break;
                            } else isSure = true;
                        }
                    }
                    //设置状态并弹框
                    if (isSure || chanceNum == 1) {
                        // If no lyric type is selected (-1), one is picked before lrcType is
                        // broadcast: 2 when id is 0, otherwise 1.
                        if (lrcType == -1) {
                            if (id == 0) {
                                lrcType = 2;
                            } else {
                                lrcType = 1;
                            }
                        }
                        // Submission is stored back into the shared SentenceQuestionUtil, so a
                        // view created later for this page starts already submitted.
                        submit = true;
                        sentenceQuestionUtil.setSubmit(submit);
                        sendCheckAnswerBroadcast(isSure);
                        sendLrcTypeBroadcast();
                    } else {
                        // A wrong answer with tries left costs one try and clears the chosen
                        // options in place, which empties the list the adapter holds too.
                        chanceNum--;
                        userAnswers.clear();
                        Toast.makeText(getContext(),
                                "答案错误,还剩余" + chanceNum + "机会", Toast.LENGTH_SHORT).show();
                    }
                    // Runs on both branches, so after a wrong answer the cleared choices are
                    // redrawn. After the final submit, the lyric line is shown and the adapter
                    // gets submit set to true.
                    initUserAnswerBg();
                    adapter.initView(submit, userAnswers, answers);
                    initLrcType();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.views.SentenceSetDialog.SENTENCE_SET")) {
                isDifficultModel = Utils.getSentenceDifficultModel(getContext());
            }
        }
    };

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.NewActivity.SentenceActivity.SURE");
        filter.addAction("com.jalriren.cet6.views.SentenceSetDialog.SENTENCE_SET");
        // Registered each time the view is created; the matching unregister happens in onDestroyView.
        getContext().registerReceiver(myReceiver, filter);
    }

    /**
     * Needs the same Context that registered the receiver, and must follow a registration, or
     * unregisterReceiver throws.
     */
    private void unregisterMyReceiver() {
        getContext().unregisterReceiver(myReceiver);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMyReceiver();
    }

    private void sendPlayBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.NewActivity.SentenceFragment.PLAY");
        getContext().sendBroadcast(intent);
    }

    /**
     * The "isTrue" extra carries the result of the last check. On the final failed try it is false
     * even though the question is now submitted.
     */
    private void sendCheckAnswerBroadcast(boolean isTrue) {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.NewActivity.SentenceFragment.CHECK_ANSWER");
        intent.putExtra("isTrue", isTrue);
        getContext().sendBroadcast(intent);
    }

    /**
     * Sent after a type change and on submission, with the current lrcType in the "lrcType" extra.
     */
    private void sendLrcTypeBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.NewActivity.SentenceFragment.LRC_TYPE");
        intent.putExtra("lrcType", lrcType);
        getContext().sendBroadcast(intent);
    }
}
