/*
 * Shows one sentence of an overall-reading exercise as a pager page, with the English text, a
 * switchable second line (translation, new-word text or notes text) and a hold-to-record control
 * that runs SSoundUtil evaluation through the shared SingEngine. Results come back as a broadcast
 * with the SentenceOverallReadFragment.RESULT action. The receiver keeps only those whose position
 * and type match this page, parses the JSON with Gson, colours every score, rebuilds the English
 * line as HTML with one colour per word and then stores the score. A second broadcast action
 * refreshes the accuracy-rate button, and the fragment must be built through getInstance so its
 * fields are set before onCreateView reads them.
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
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.SingEngine;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.ImageEditorActivity;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.gson.SSoundResultGson;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.SSoundDetailUtil;
import com.jalriren.cet6.utils.SSoundUtil;
import com.jalriren.cet6.utils.SentenceDataHelperUtil;
import com.jalriren.cet6.utils.SentenceOverallRead;
import com.jalriren.cet6.utils.Utils;

import java.io.File;
import java.io.IOException;

/**
 * State is passed by assigning fields directly in getInstance rather than through an arguments
 * Bundle; onCreateView relies on sentenceOverallRead, singEngine and both LrcBean fields being set
 * already.
 */
public class SentenceOverallReadChildFragment extends Fragment implements View.OnClickListener {
    /**
     * Same literal as the action written by sendSSoundWordBroadcast, so listeners can filter the
     * pass/fail broadcast with this constant.
     */
    public static final String RESULT = "com.jalriren.cet6.fragments.SentenceOverallReadChildFragment";
    /**
     * Action for the broadcast built in sendSatrtEvaluateBroadcast, which carries the position,
     * parentPagePosition and type extras.
     */
    public static final String START = "com.jalriren.cet6.fragments.SentenceOverallReadChildFragment.START";
    /**
     * Compared with the "id" extra of RATE broadcasts, so only the matching parent exercise
     * refreshes its rate.
     */
    private int fId;
    private String mId;
    /**
     * Index of this page in its pager; matched against the "position" extra of result broadcasts
     * and used to derive tId.
     */
    private int pagePosition;
    /**
     * Compared with the "parentPosition" extra of RATE broadcasts and sent as "parentPagePosition"
     * in outgoing broadcasts.
     */
    private int parentPagePosition;
    private SentenceOverallRead sentenceOverallRead;

    /**
     * Score views filled by the result receiver, each coloured by the same 80/70/60 bands.
     */
    private TextView enTv, cnTv, recode, sentenceIdTv, alloverTv, integrityTv, missTv,
            repeatTv, accuracyTv, tonescoreTv, fluencyTv, speedTv, pauseNumTv;

    private LinearLayout evaluateBg;
    private TextView evaluateTv;
    private RelativeLayout sentenceReciteRecodeBg;
    private ImageView sentenceReciteRecode, cnImage, newWordImage, notesWordImage;


    /**
     * Loaded in onCreateView and attached to the recording indicator only while the finger is
     * down.
     */
    private Animation rotate;
    private String musicTitle;
    private SingEngine singEngine;
    /**
     * Matched against the "type" extra of both incoming broadcasts; in initScore, 0 selects score
     * persistence and any other value only clears the error-sentence entry.
     */
    private int type;
    private String pId;
    private String qId;
    private String[] lIds;
    private int sType;
    /**
     * Created lazily on the first playback tap and then reused to toggle between pause and replay.
     */
    private MediaPlayer mediaPlayer;
    private String tId;
    private String uId;
    /**
     * Primary key of this sentence's ScoreEntity, built in getInstance.
     */
    private String cId;
    /**
     * Selects the second text line: 0 shows the translation, 1 the new-word text and 2 the notes
     * text. It starts at 0 because int fields default to zero.
     */
    private int lrcModel;
    private LrcBean newWordLrcBean, notesLrcBean;
    private Button rateBt;
    private TextView feedBack;

    /**
     * lIds must hold at least one element, because lIds[0] is read to build cId. For example, with
     * mId "M1", pId "P", qId "Q", lIds[0] "L", sType 1 and Utils.getThreeDigits returning "005",
     * cId becomes "M1PQL0051".
     */
    public static SentenceOverallReadChildFragment getInstance(int fId, int parentPagePosition, int pagePosition,
                        String mId, SentenceOverallRead sentenceOverallRead, String musicTitle,
                                                               int type, String pId, String qId, String[] lIds, int sType, SingEngine singEngine,
                                                               LrcBean newWordLrcBean, LrcBean notesLrcBean, String uId) {
        SentenceOverallReadChildFragment sf = new SentenceOverallReadChildFragment();
        sf.fId = fId;
        sf.parentPagePosition = parentPagePosition;
        sf.pagePosition = pagePosition;
        sf.mId = mId;
        sf.sentenceOverallRead = sentenceOverallRead;
        sf.type = type;
        sf.pId = pId;
        sf.qId = qId;
        sf.lIds = lIds;
        sf.sType = sType;
        sf.uId = uId;
        sf.tId = Utils.getThreeDigits(pagePosition);
        // Plain string concatenation, so cId is only unique as long as the parts cannot run into
        // each other.
        sf.cId = mId + pId + qId + lIds[0] + sf.tId + sType;
        sf.singEngine = singEngine;
        sf.newWordLrcBean = newWordLrcBean;
        sf.notesLrcBean = notesLrcBean;
        sf.musicTitle = musicTitle;
        return sf;
    }

    /**
     * initView must run first because every later step writes to views it looks up. The receiver
     * is registered before any evaluation can start, so no result broadcast for this page is
     * missed.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sentence_overall_read_child_fragment, container, false);
        initView(view);
        registerMyReceiver();
        enTv.setText(sentenceOverallRead.getEnContent());
        // initLrcModel below sets cnTv again according to lrcModel; in mode 0 it writes this same
        // translation.
        cnTv.setText(sentenceOverallRead.getCnContent());
        // Loaded before initOnTouchListener so the first ACTION_DOWN has an animation to attach.
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        sentenceIdTv.setText(sentenceOverallRead.getSentenceId());
        initOnTouchListener();
        initLrcModel();
        initRate();
        return view;
    }

    private void initView(View view) {
        enTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_en);
        cnTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_cn);
        evaluateBg = (LinearLayout) view.findViewById(R.id.sentence_read_child_fragment_evaluate_bg);
        evaluateTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_sentence_read_evaluate);
        sentenceReciteRecodeBg = (RelativeLayout) view.findViewById(R.id.sentence_recite_recode_bg);
        sentenceReciteRecode = (ImageView) view.findViewById(R.id.sentence_recite_recode);
        recode = (TextView) view.findViewById(R.id.sentence_read_child_fragment_sentence_read_recode);
        sentenceIdTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_sentence_id);
        alloverTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_allover);
        integrityTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_integrity);
        missTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_miss);
        repeatTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_repeat);
        accuracyTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_accuracy);
        tonescoreTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_tonescore);
        fluencyTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_fluency);
        speedTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_speed);
        pauseNumTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_pause);
        cnImage = (ImageView) view.findViewById(R.id.sentence_read_child_fragment_translate_word);
        newWordImage = (ImageView) view.findViewById(R.id.sentence_read_child_fragment_new_word);
        notesWordImage = (ImageView) view.findViewById(R.id.sentence_read_child_fragment_notes_word);
        feedBack = (TextView) view.findViewById(R.id.sentence_feed_back);
        rateBt = (Button) view.findViewById(R.id.sentence_fragment_rate);
        recode.setOnClickListener(this);
        cnImage.setOnClickListener(this);
        newWordImage.setOnClickListener(this);
        notesWordImage.setOnClickListener(this);
        feedBack.setOnClickListener(this);
    }

    /**
     * A rate of -1 means no rate exists yet and shows "--"; otherwise, for example, a rate of 85
     * is shown as "正确率:85%".
     */
    private void initRate() {
        if (sentenceOverallRead.getRate() == -1) {
            rateBt.setText("正确率:--");
        } else {
            rateBt.setText(String.valueOf("正确率:" + sentenceOverallRead.getRate() + "%"));
        }
    }


    /**
     * Turns evaluateTv into a press-and-hold recorder: pressing starts evaluation, and releasing
     * or cancelling stops it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initOnTouchListener() {
        evaluateTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    sentenceReciteRecodeBg.setVisibility(View.VISIBLE);
                    sentenceReciteRecode.setAnimation(rotate);

                    // Uses the core type "en.sent.score" and passes the sentence id, which is also
                    // the file name that onClick plays back from the SSound directory.
                    SSoundUtil.strtEvaluate(sentenceOverallRead.getEnContent(),
                            "en.sent.score", singEngine, sentenceOverallRead.getSentenceId());
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    sentenceReciteRecodeBg.setVisibility(View.GONE);
                    sentenceReciteRecode.clearAnimation();
                    // Stopping the engine ends the recording; the score arrives later through the
                    // RESULT broadcast handled by myReceiver.
                    singEngine.stop();
                }
                // Returning true for every event keeps this view receiving the gesture, so the
                // later UP or CANCEL always reaches it.
                return true;
            }
        });
    }

    /**
     * Resets all three icons to their inactive drawables, then activates only the one that matches
     * lrcModel and fills cnTv from the matching source. Any other lrcModel value leaves every icon
     * inactive and cnTv unchanged.
     */
    private void initLrcModel() {
        cnImage.setImageResource(R.drawable.ci_yi_false);
        notesWordImage.setImageResource(R.drawable.ci_zhu_false);
        newWordImage.setImageResource(R.drawable.ci_sheng_false);
        switch (lrcModel) {
            case 0:
                cnImage.setImageResource(R.drawable.ci_yi);
                cnTv.setText(sentenceOverallRead.getCnContent());
                break;

            case 1:
                newWordImage.setImageResource(R.drawable.ci_sheng);
                // Line breaks in the new-word text are joined with commas so the text fits on one
                // line; for example, "a\r\nb" becomes "a,b".
                cnTv.setText(Utils.getLrcString(newWordLrcBean, sentenceOverallRead.getStartTime()).replace("\r\n", ","));
                break;

            case 2:
                notesWordImage.setImageResource(R.drawable.ci_zhu);
                cnTv.setText(Utils.getLrcString(notesLrcBean, sentenceOverallRead.getStartTime()));
                break;
        }
    }

    /**
     * One receiver handles two actions: scored evaluation results for a page and accuracy-rate
     * refreshes.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallReadFragment.RESULT")) {
                int position = intent.getIntExtra("position", 0);

                int typeL = intent.getIntExtra("type", 0);
                // Every page registers the same receiver, so this check keeps each page to its own
                // result. Missing extras default to 0 and would therefore match page 0 of type 0.
                if (position == pagePosition && typeL == type) {
                    String result = intent.getStringExtra("result");
                    // An empty or null result string is ignored, leaving the previous scores on
                    // screen.
                    if (!TextUtils.isEmpty(result)) {
                        SSoundResultGson sSoundResultGson = new Gson().fromJson(result, new TypeToken<SSoundResultGson>() {
                        }.getType());
                        int overall = sSoundResultGson.result.overall;
                        int integrity = sSoundResultGson.result.integrity;
                        int accuracy = sSoundResultGson.result.accuracy;
                        int fluency = sSoundResultGson.result.fluency.overall;
                        int speed = sSoundResultGson.result.fluency.speed;
                        String missTvS = "";
                        String repeatS = "";
                        String tonescoreS = "";

                        // Four colour bands apply: 80 and above, 70–79, 60–69 and below 60. The
                        // pass/fail broadcast is true from 60 upward; for example, an overall
                        // score of 65 gets the FF9800 colour and sends wordScore true.
                        if (overall >= 80) {
                            alloverTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                            sendSSoundWordBroadcast(true);
                        } else if (overall >= 70) {
                            alloverTv.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                            sendSSoundWordBroadcast(true);
                        } else if (overall >= 60) {
                            alloverTv.setTextColor(ContextCompat.getColor(getContext(), R.color.FF9800));
                            sendSSoundWordBroadcast(true);
                        } else {
                            alloverTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                            sendSSoundWordBroadcast(false);
                        }

                        if (integrity >= 80) {
                            integrityTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                        } else if (integrity >= 70) {
                            integrityTv.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                        } else if (integrity >= 60) {
                            integrityTv.setTextColor(ContextCompat.getColor(getContext(), R.color.FF9800));
                        } else {
                            integrityTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        }
                        if (accuracy >= 80) {
                            accuracyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                        } else if (accuracy >= 70) {
                            accuracyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                        } else if (accuracy >= 60) {
                            accuracyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.FF9800));
                        } else {
                            accuracyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        }

                        if (fluency >= 80) {
                            fluencyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                        } else if (fluency >= 70) {
                            fluencyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                        } else if (fluency >= 60) {
                            fluencyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.FF9800));
                        } else {
                            fluencyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        }


                        // dp_type 1 collects missed words and dp_type 2 repeated words, each
                        // followed by a comma (for example "the,a,"). Only the last detail's
                        // tonescore decides the tone label, where 0 gives "降调".
                        for (int i = 0; i < sSoundResultGson.result.details.size(); i++) {
                            SSoundDetailUtil sSoundDetailUtil = sSoundResultGson.result.details.get(i);
                            if (sSoundDetailUtil.dp_type == 1) {
                                missTvS += sSoundDetailUtil.myChar + ",";
                            } else if (sSoundDetailUtil.dp_type == 2) {
                                repeatS += sSoundDetailUtil.myChar + ",";
                            }
                            if (i == sSoundResultGson.result.details.size() - 1) {
                                if (sSoundDetailUtil.tonescore == 0) {
                                    tonescoreS = "降调";
                                    tonescoreTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                                } else {
                                    tonescoreS = "升调";
                                    tonescoreTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                                }
                            }
                        }
                        alloverTv.setText(String.valueOf(overall));
                        integrityTv.setText(String.valueOf(integrity));
                        missTv.setText(missTvS);
                        repeatTv.setText(repeatS);
                        accuracyTv.setText(String.valueOf(accuracy));
                        tonescoreTv.setText(tonescoreS);
                        fluencyTv.setText(String.valueOf(fluency));
                        // Only 0 and 1 are mapped explicitly; every other speed value is shown as
                        // "快".
                        if (speed == 0) {
                            speedTv.setText("慢");
                        } else if (speed == 1) {
                            speedTv.setText("正常");
                        } else {
                            speedTv.setText("快");
                        }
                        // The pause count is shown with the suffix "次", for example "2次".
                        pauseNumTv.setText(String.valueOf(sSoundResultGson.result.fluency.pause + "次"));
                        // Splits on single spaces and walks details with its own index i. Tokens
                        // for which Utils.pureString returns an empty string are copied without
                        // colour and do not advance i, so details must have at least one entry per
                        // remaining token.
                        String[] titles = sentenceOverallRead.getEnContent().split(" ");
                        String titleS = "";
                        int i = 0;
                        for (String s : titles) {
                            if (!TextUtils.isEmpty(Utils.pureString(s))) {
                                SSoundDetailUtil sSoundDetailUtil = sSoundResultGson.result.details.get(i);
                                int score = sSoundDetailUtil.score;
                                if (score >= 80) {
                                    titleS += "<font color='#27c277'>" + s + "</font>";
                                } else if (score >= 70) {
                                    titleS += "<font color='#0000FF'>" + s + "</font>";
                                } else if (score >= 60) {
                                    titleS += "<font color='#FF9800'>" + s + "</font>";
                                } else {
                                    titleS += "<font color='#ff0000'>" + s + "</font>";
                                }

                                // An is_pause value of 1 adds an orange ellipsis after the word to
                                // mark a pause.
                                if (sSoundDetailUtil.is_pause == 1) {
                                    titleS += "<font color='#FF9800'>...</font>";
                                }
                                titleS += " ";
                                i++;
                            } else {
                                titleS += s + " ";
                            }
                        }
                        // The built HTML string is turned into styled text by Utils.getSpanned
                        // before it replaces the plain English line.
                        enTv.setText(Utils.getSpanned(titleS));
                        evaluateBg.setVisibility(View.VISIBLE);
                        // The score is stored only after the views are updated, using the overall
                        // value.
                        initScore(overall);
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.utils.BroadcastActionUtil.RATE")) {
                int checkType = intent.getIntExtra("type", 0);
                int parentId = intent.getIntExtra("id",0);
                int pPosition = intent.getIntExtra("parentPosition",0);
                if (checkType == type
                        && parentId == fId
                        && pPosition == parentPagePosition) {
                    initRate();
                }
            }
        }
    };

    /**
     * Both actions are registered on one filter against the fragment's Context; onDestroy
     * unregisters the same receiver object.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallReadFragment.RESULT");
        filter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.RATE");
        getContext().registerReceiver(myReceiver, filter);
    }

    /**
     * Sends this page's position, parent position and type under the START action.
     */
    private void sendSatrtEvaluateBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction(START);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerMyReceiver so the receiver no longer updates this fragment's views
        // after it is destroyed.
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onClick(View view) {
        if (view == recode) {
            // The path uses the same sentence id that was passed to SSoundUtil.strtEvaluate. If
            // that file is missing, a toast is shown instead.
            File file = new File(MusicUtil.getUserDir() + "SSound/" + sentenceOverallRead.getSentenceId() + ".wav");
            if (file.exists()) {
                // The first tap creates the player and starts it once it is prepared. A tap during
                // playback pauses it, and any other tap plays from the start again.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(MusicUtil.getUserDir() + "SSound/" + sentenceOverallRead.getSentenceId() + ".wav");
                        // prepareAsync returns at once; playback begins only in onPrepared, so a
                        // slow preparation does not block the UI thread.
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

                } else if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                    mediaPlayer.seekTo(0);
                }
            } else {
                Toast.makeText(getContext(), "未找到录音文件", Toast.LENGTH_SHORT).show();
            }
        } else if (view == cnImage) {
            // Tapping the icon of the mode that is already active does nothing; otherwise the mode
            // is switched and the line redrawn.
            if (lrcModel != 0) {
                lrcModel = 0;
                initLrcModel();
            }
        } else if (view == newWordImage) {
            if (lrcModel != 1) {
                lrcModel = 1;
                initLrcModel();
            }
        } else if (view == notesWordImage) {
            if (lrcModel != 2) {
                lrcModel = 2;
                initLrcModel();
            }
        } else if (view == feedBack) {
            // Playback is paused before the editor screen opens, so audio does not keep playing
            // behind it.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // Formats the sentence's start time for the editor. LrcParser.getLrcType(5) supplies
            // the lyric-type tag passed along with it.
            String times = Utils.playTime(sentenceOverallRead.getStartTime(), 0);
            String lrcType = LrcParser.getLrcType(5);
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", lrcType);
            intent.putExtra("time", times);
            intent.putExtra("screenType", 1);

            // Takes a screenshot of the window and stores it in MediaStore. A null path means the
            // insert failed, and the editor is then not opened.
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            if (imagePath == null) {
                return;
            }
            Uri uri = Uri.parse(imagePath);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * For type 0, loads the ScoreEntity for cId, or creates it with score 0.0 if none exists. It
     * stores Utils.mul(0.1, 2) for 80 and above, Utils.mul(0.1, 1) for 60–79, and otherwise 0,
     * also adding the sentence to the error list. For example, a score of 72 stores Utils.mul(0.1,
     * 1). For other types, 60 and above only calls the error-list helper with false.
     */
    private void initScore(int score) {
        if (type == 0) {
            ScoreEntity scoreEntity1 = ScoreDaoHelper.getInstance(getContext()).load(cId);
            if (scoreEntity1 == null) {
                scoreEntity1 = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId, lIds[0], tId, sType, pagePosition, 0.0);
            }
            if (score >= 80) {
                scoreEntity1.setScore(Utils.mul(0.1, 2));
            } else if (score >= 60) {
                scoreEntity1.setScore(Utils.mul(0.1, 1));
            } else {
                scoreEntity1.setScore(0);
                // pId + qId is string concatenation, so the group key for "P" and "Q" is "PQ".
                SentenceDataHelperUtil.addOrRemoveErrorSentenceOverallReadUtil(getContext(), uId, String.valueOf(pId + qId), mId, sentenceOverallRead, true);
            }
            // insertOrReplace covers both cases, so a repeated evaluation overwrites the earlier
            // score for the same cId.
            ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity1);
        } else {
            if (score >= 60) {
                SentenceDataHelperUtil.addOrRemoveErrorSentenceOverallReadUtil(getContext(), uId, String.valueOf(pId + qId), mId, sentenceOverallRead, false);
            }
        }
    }

    /**
     * Tells listeners whether this page's overall score reached 60. Note that the type goes out as
     * "word_type", not "type" as in the other broadcasts.
     */
    private void sendSSoundWordBroadcast(boolean score) {
        Intent intent = new Intent();
        intent.putExtra("position",pagePosition);
        intent.putExtra("word_type",type);
        intent.putExtra("wordScore",score);
        intent.putExtra("parentPagePosition",parentPagePosition);
        intent.setAction("com.jalriren.cet6.fragments.SentenceOverallReadChildFragment");
        getContext().sendBroadcast(intent);
    }
}
