/*
 * Runs a fill-in-the-blank exercise built from a song's lyric file: it either resumes saved
 * progress for this song and user, or downloads the lyric file and fetches extra question data,
 * then turns both into a list of sentences, each with its own blanks. The blanks of all sentences
 * are laid out one after another as pages of a ViewPager, and a ListView of sentences stays in
 * step with the current page. The three index helpers convert between a flat page number and a
 * sentence and blank pair, which every navigation path relies on. Submitting scores newly answered
 * sentences into the score database for the current speed level. The progress object is saved when
 * the activity is destroyed.
 */
package com.jalriren.cet6.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.CustomClozeTitleAdapter;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.fragments.CustomClozeOptionFragment;
import com.jalriren.cet6.gson.InterfereGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.CustomClozeUtil;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.SpotReadSentenceClozeUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.DragFloatActionButton;
import com.jalriren.cet6.views.GradeDialog;
import com.jalriren.cet6.views.LoadingDialog;
import com.jalriren.cet6.views.MessageDialog;
import com.jalriren.cet6.views.SpotReadClozeSetDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Speed settings 0, 1 and 2 each keep their own answer list and submitted flag on every sentence:
 * getMyAnswers2 and isSubmit2 for 0, getMyAnswers and isSubmit for 1, getMyAnswers3 and isSubmit3
 * for 2. Every switch on clozeOptionType below picks among these three.
 */
public class CustomClozeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Progress object that holds the sentence list and the selected page; onDestroy stores it
     * through Utils.setCustomClozeUtil.
     */
    private CustomClozeUtil customClozeUtil;
    /**
     * Sentences in display order; each one's getAnswers() size is its number of blanks, and so its
     * number of pages.
     */
    private List<SpotReadSentenceClozeUtil> clozeUtils;
    private ViewPager viewPager;
    /**
     * Flat page index over all blanks of all sentences, not a sentence index; getClozeOption and
     * getOptionPosition split it.
     */
    private int selectViewPager;
    /**
     * Total blanks summed over all sentences in initData; it is both the page count and the size
     * passed to the grade dialog.
     */
    private int optionCount;
    private ListView listView;
    private CustomClozeTitleAdapter clozeTitleAdapter;
    private ImageButton back, submit;
    private Button cnLrcBt, enLrcBt, notesLrcBt, newWordLrcBt, redoBt, setting, error;
    /**
     * Lyric view mode: 0 English, 1 new words, 2 notes, 3 translation, matching the four buttons
     * highlighted in initLrcBg.
     */
    private int lrcType;
    /**
     * Speed setting 0, 1 or 2 read from Utils.getSpotReadClozeSpeed; it selects the answer set,
     * the points per blank and the level id.
     */
    private int clozeOptionType;
    private DragFloatActionButton martScore;
    private TextView titleTv;
    private SpotReadClozeSetDialog spotReadClozeSetDialog;
    private LoadingDialog dialog;
    /**
     * Parsed lines of the downloaded lyric file; getInterfereGson needs them, so it only runs
     * after downLrcFile has filled them.
     */
    private ArrayList<String> tempLrcBean;

    /**
     * partId, qIds[0], levelIds and scoreType are joined with the song id and blank number to form
     * each score record key in initScoreEntity.
     */
    private static final String partId = "02";
    public static final String[] qIds = new String[]{"06"};
    /**
     * Index 0, 1 or 2 is chosen by initLIdPosition from the speed setting; the order is reversed,
     * so speed 0 uses "3".
     */
    private static final String[] levelIds = new String[]{"1", "2", "3"};
    private String uId;
    private String tempUrl;
    private String musicName;
    private String mId;
    /**
     * Points for one correct blank, set from the speed in initClozeOptionType.
     */
    private double score = 0;
    private MessageDialog wordMessageDialog5;
    private static final int scoreType = 0;
    /**
     * Action broadcast after each submit, redo and full reset, so listeners can refresh their
     * submitted state.
     */
    public static final String SUBMIT = "com.jalriren.cet6.activitys.CustomClozeActivity.SUBMIT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // pages are made again from the saved or fetched sentences: restored ones would lack what getInstance sets
        setContentView(R.layout.activity_custom_cloze);
        uId = getIntent().getStringExtra("uId");
        tempUrl = getIntent().getStringExtra("tempUrl");
        musicName = getIntent().getStringExtra("musicName");
        mId = getIntent().getStringExtra("mId");
        initView();
        titleTv.setText(musicName);
        initClozeOptionType();
        initLoadingDialog();
        registerMyReceiver();
        // Without a lyric url nothing can be built, so the loading dialog is closed and the
        // activity finishes.
        if (TextUtils.isEmpty(tempUrl)) {
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), "没有临时歌词", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // A non-null result means saved progress exists for this song and user, so the user is
            // asked whether to continue.
            customClozeUtil = Utils.getCustomClozeUtil(getApplicationContext(), mId, uId);
            if (customClozeUtil != null) {
                if (wordMessageDialog5 == null) {
                    wordMessageDialog5 = new MessageDialog(this, "是否继续学习");
                    wordMessageDialog5.setOnSureClickListener(new MessageDialog.OnSureClickListener() {

                        @Override
                        public void onSureClick() {
                            // Continue: reuse the saved sentences, answers and page without
                            // downloading again.
                            clozeUtils = customClozeUtil.getSpotReadSentenceClozeUtils();
                            initData();
                            wordMessageDialog5.dismiss();
                        }

                        @Override
                        public void onCancelClick(int type) {
                            // Start over: clear the saved progress and the stored scores for each
                            // question id, then rebuild from a fresh download.
                            Utils.setCustomClozeUtil(getApplicationContext(), null, mId, uId);
                            for (String qId : qIds) {
                                ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType(partId, mId, scoreType, qId);
                            }
                            downLrcFile(MusicUtil.getUserDir() + "lrc/", musicName + LrcParser.getLrcTypeName(5) + mId + ".lrc", tempUrl);
                            wordMessageDialog5.dismiss();
                        }
                    });
                }
                wordMessageDialog5.show();
            } else {
                // No saved progress: download the lyric file; parsing, the question request and
                // initData follow from its callback.
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicName + LrcParser.getLrcTypeName(5) + mId + ".lrc", tempUrl);
            }
        }
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.custom_cloze_back);
        listView = (ListView) findViewById(R.id.custom_cloze_list);
        viewPager = (ViewPager) findViewById(R.id.custom_cloze_view_pager);
        submit = (ImageButton) findViewById(R.id.custom_cloze_submit);
        cnLrcBt = (Button) findViewById(R.id.custom_cloze_translate);
        enLrcBt = (Button) findViewById(R.id.custom_cloze_en);
        notesLrcBt = (Button) findViewById(R.id.custom_cloze_notes);
        newWordLrcBt = (Button) findViewById(R.id.custom_cloze_new_word);
        redoBt = (Button) findViewById(R.id.custom_cloze_redo);
        setting = (Button) findViewById(R.id.custom_cloze_setting);
        titleTv = (TextView) findViewById(R.id.custom_cloze_title);
        error = (Button) findViewById(R.id.custom_cloze_error);
        martScore = (DragFloatActionButton) findViewById(R.id.custom_cloze_mart);
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        cnLrcBt.setOnClickListener(this);
        enLrcBt.setOnClickListener(this);
        notesLrcBt.setOnClickListener(this);
        newWordLrcBt.setOnClickListener(this);
        redoBt.setOnClickListener(this);
        setting.setOnClickListener(this);
        error.setOnClickListener(this);
        martScore.setOnClickListener(this);
        // Long press on redo resets every sentence for the current speed, not just the current
        // one, and deletes the stored scores of the current level so the next submit can write
        // them again.
        redoBt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (SpotReadSentenceClozeUtil s : clozeUtils) {
                    initClozeUtil(s);
                }
                // On the first sentence the list is only refreshed; elsewhere the pager goes back
                // to page 0.
                if (getClozeOption(selectViewPager) == 0) {
                    clozeTitleAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setCurrentItem(0);
                }
                ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType(partId, mId, levelIds[initLIdPosition()], scoreType, qIds[0]);
                sendSubmitBroadcast();
                // Returning false lets a normal click follow, which resets the current sentence
                // again.
                return false;
            }
        });
    }

    /**
     * Maps the saved speed to points per correct blank: 0 gives 0.3, 1 gives 0.5, 2 gives 0.6; any
     * other value leaves score as it was. Returns true only when the speed differs from the one
     * already in the field, which starts at 0.
     */
    private boolean initClozeOptionType() {
        int clozeOptionType = Utils.getSpotReadClozeSpeed(getApplicationContext());
        switch (clozeOptionType) {
            case 0:
                score = 0.3;
                break;
            case 1:
                score = 0.5;
                break;
            case 2:
                score = 0.6;
                break;
        }
        boolean b;
        // The receiver uses this result to skip reloading the adapter and pager when the setting
        // did not change.
        if (this.clozeOptionType == clozeOptionType) {
            b = false;
        } else {
            this.clozeOptionType = clozeOptionType;
            b = true;
        }
        return b;
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        } else if (v == submit) {
            // A sentence counts as submitted only if at least one of its blanks is not empty.
            // Scores are written only for sentences that were unsubmitted before this click and
            // submitted after it, so submitting again does not score them twice.
            switch (clozeOptionType) {
                case 0:
                    for (int i = 0; i < clozeUtils.size(); i++) {
                        SpotReadSentenceClozeUtil s = clozeUtils.get(i);
                        boolean checkSubmit = s.isSubmit2();
                        if (!checkSubmit) {
                            for (int j = 0; j < s.getMyAnswers2().size(); j++) {
                                String myAnswer = s.getMyAnswers2().get(j);
                                if (!TextUtils.isEmpty(myAnswer)) {
                                    s.setSubmit2(true);
                                    break;
                                }
                            }
                        }
                        if (!checkSubmit && s.isSubmit2()) {
                            initScoreEntity(s.getMyAnswers2(), s.getAnswers(), i, initLIdPosition());
                        }
                    }
                    break;
                case 1:
                    for (int i = 0; i < clozeUtils.size(); i++) {
                        SpotReadSentenceClozeUtil s = clozeUtils.get(i);
                        boolean checkSubmit = s.isSubmit();
                        if (!checkSubmit) {
                            for (int j = 0; j < s.getMyAnswers().size(); j++) {
                                String myAnswer = s.getMyAnswers().get(j);
                                if (!TextUtils.isEmpty(myAnswer)) {
                                    s.setSubmit(true);
                                    break;
                                }
                            }
                        }
                        if (!checkSubmit && s.isSubmit()) {
                            initScoreEntity(s.getMyAnswers(), s.getAnswers(), i, initLIdPosition());
                        }
                    }
                    break;
                case 2:
                    for (int i = 0; i < clozeUtils.size(); i++) {
                        SpotReadSentenceClozeUtil s = clozeUtils.get(i);
                        boolean checkSubmit = s.isSubmit3();
                        if (!checkSubmit) {
                            for (int j = 0; j < s.getMyAnswers3().size(); j++) {
                                String myAnswer = s.getMyAnswers3().get(j);
                                if (!TextUtils.isEmpty(myAnswer)) {
                                    s.setSubmit3(true);
                                    break;
                                }
                            }
                        }
                        if (!checkSubmit && s.isSubmit3()) {
                            initScoreEntity(s.getMyAnswers3(), s.getAnswers(), i, initLIdPosition());
                        }
                    }
                    break;
            }
            // Refreshes the list rows, notifies listeners and re-highlights the lyric buttons,
            // since the current sentence may now be submitted.
            clozeTitleAdapter.notifyDataSetChanged();
            sendSubmitBroadcast();
            initLrcBg();
        } else if (v == cnLrcBt) {
            // Each lyric button does work only when its mode changes; the adapter then redraws the
            // rows in that mode.
            if (lrcType != 3) {
                lrcType = 3;
                initLrcBg();
                clozeTitleAdapter.initLrcType(lrcType);
            }
        } else if (v == enLrcBt) {
            if (lrcType != 0) {
                lrcType = 0;
                initLrcBg();
                clozeTitleAdapter.initLrcType(lrcType);
            }
        } else if (v == notesLrcBt) {
            if (lrcType != 2) {
                lrcType = 2;
                initLrcBg();
                clozeTitleAdapter.initLrcType(lrcType);
            }
        } else if (v == newWordLrcBt) {
            if (lrcType != 1) {
                lrcType = 1;
                initLrcBg();
                clozeTitleAdapter.initLrcType(lrcType);
            }
        } else if (redoBt == v) {
            // Redo clears only the sentence of the current page for the current speed.
            SpotReadSentenceClozeUtil s = clozeUtils.get(getClozeOption(selectViewPager));
            initClozeUtil(s);
            // If the current page is already that sentence's first blank, the list is refreshed;
            // otherwise the pager moves back to that first blank.
            if (getOptionPosition(selectViewPager) == 0) {
                clozeTitleAdapter.notifyDataSetChanged();
            } else {
                viewPager.setCurrentItem(getOptionNum(getClozeOption(selectViewPager), 0));
            }
            sendSubmitBroadcast();
        } else if (v == setting) {
            if (spotReadClozeSetDialog == null) {
                spotReadClozeSetDialog = new SpotReadClozeSetDialog(this);
            }
            spotReadClozeSetDialog.show();
            spotReadClozeSetDialog.initData();
        } else if (v == error) {
            // Opens the image editor on a screenshot of this window, passing the song id and lyric
            // type so the screen can be marked.
            Intent intent = new Intent(this, ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", LrcParser.getLrcType(5));
            intent.putExtra("time", "00:00.00");
            intent.putExtra("screenType", 1);
            Bitmap bitmap = Utils.getWindowBitmap(this);
            String imagePath = MediaStore.Images.Media.insertImage(this.getContentResolver(), bitmap, null, null);
            // insertImage returns null when the image could not be stored; the editor is then not
            // started.
            if (imagePath == null) {
                return;
            }
            Uri uri = Uri.parse(imagePath);
            intent.setData(uri);
            startActivity(intent);
        } else if (v == martScore) {
            initGradeDialog();
        }
    }

    /**
     * Builds and shows a grade dialog for the whole exercise at the current speed's level, using
     * optionCount as the number of scored items. onDestroy also calls it to reach submitScore.
     */
    private GradeDialog initGradeDialog() {
        String[] typeNames = new String[]{"全篇练习"};
        String l = levelIds[initLIdPosition()];
        String[] scoreLIds = new String[]{l};
        int[] mSize = new int[]{optionCount};
        GradeDialog gradeDialog = new GradeDialog(this, typeNames, mId, partId, qIds, scoreLIds, mSize, scoreType);
        gradeDialog.show();
        return gradeDialog;
    }

    /**
     * Reverse mapping from speed to level index: speed 0 gives 2 (level "3"), 1 gives 1, 2 gives
     * 0. Any other speed falls back to 0.
     */
    private int initLIdPosition() {
        int lIdPosition = 0;
        if (clozeOptionType == 0) {
            lIdPosition = 2;
        } else if (clozeOptionType == 1) {
            lIdPosition = 1;
        } else if (clozeOptionType == 2) {
            lIdPosition = 0;
        }
        return lIdPosition;
    }

    /**
     * Writes one score record per blank of sentence i. The key is the song id, partId, qIds[0],
     * level id, a code made from the blank's flat page number and scoreType, in that order. A
     * record that already exists is left unchanged, so only the first submit of a blank counts
     * until a reset deletes the records.
     */
    private void initScoreEntity(List<String> myAnswers, List<String> answers, int i, int lIdPosition) {
        for (int j = 0; j < myAnswers.size(); j++) {
            String myAnswer = myAnswers.get(j);
            // answers must be at least as long as myAnswers, since both are read at the same
            // index.
            String answer = answers.get(j);
            String lId = levelIds[lIdPosition];
            String tId = Utils.getThreeDigits(getOptionNum(i, j));
            String cId = mId + partId + qIds[0] + lId + tId + scoreType;
            ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getApplicationContext()).load(cId);
            if (scoreEntity == null) {
                scoreEntity = ScoreDaoHelper.getInstance(getApplicationContext()).getScoreEntity(cId, mId, partId, qIds[0], lId, tId, scoreType, getOptionNum(i, j), 0.0);
                // Both sides go through Utils.getTureAnswerString before the compare; a match
                // earns the full score for the current speed, anything else 0.0.
                if (Utils.getTureAnswerString(myAnswer).equals(Utils.getTureAnswerString(answer))) {
                    scoreEntity.setScore(score);
                } else {
                    scoreEntity.setScore(0.0);
                }
                ScoreDaoHelper.getInstance(getApplicationContext()).insertOrReplace(scoreEntity);
            }
        }
    }

    /**
     * Resets one sentence for the current speed only: its submitted flag is cleared and each
     * answer is set to "". The other two speeds' answers are kept.
     */
    private void initClozeUtil(SpotReadSentenceClozeUtil spotReadSentenceClozeUtil) {
        List<String> myAnswers = null;
        switch (clozeOptionType) {
            case 0:
                myAnswers = spotReadSentenceClozeUtil.getMyAnswers2();
                spotReadSentenceClozeUtil.setSubmit2(false);
                break;
            case 1:
                myAnswers = spotReadSentenceClozeUtil.getMyAnswers();
                spotReadSentenceClozeUtil.setSubmit(false);
                break;
            case 2:
                myAnswers = spotReadSentenceClozeUtil.getMyAnswers3();
                spotReadSentenceClozeUtil.setSubmit3(false);
                break;
        }
        // Stays null only for a speed outside 0 to 2; then nothing is cleared.
        if (myAnswers != null) {
            for (int i = 0; i < myAnswers.size(); i++) {
                myAnswers.set(i, "");
            }
        }
    }

    /**
     * Shows which lyric mode is active, but only once the current page's sentence is submitted for
     * the current speed; before that all four buttons are drawn plain.
     */
    private void initLrcBg() {
        boolean isSubmit = false;
        SpotReadSentenceClozeUtil spotReadSentenceClozeUtil = clozeUtils.get(getClozeOption(selectViewPager));
        switch (clozeOptionType) {
            case 0:
                isSubmit = spotReadSentenceClozeUtil.isSubmit2();
                break;
            case 1:
                isSubmit = spotReadSentenceClozeUtil.isSubmit();
                break;
            case 2:
                isSubmit = spotReadSentenceClozeUtil.isSubmit3();
                break;
        }
        if (isSubmit) {
            switch (lrcType) {
                case 0:
                    enLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                    enLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                    cnLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    cnLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    notesLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    notesLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    newWordLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    newWordLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    break;
                case 1:
                    newWordLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                    newWordLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                    cnLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    cnLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    notesLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    notesLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    enLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    enLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    break;
                case 2:
                    notesLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                    notesLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                    cnLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    cnLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    enLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    enLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    newWordLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    newWordLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    break;
                case 3:
                    cnLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                    cnLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                    enLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    enLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    notesLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    notesLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    newWordLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    newWordLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    break;
            }
        } else {
            enLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            enLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
            cnLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            cnLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
            notesLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            notesLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
            newWordLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            newWordLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
        }
    }

    /**
     * The loading dialog is shown at once and cannot be cancelled; initData or an error path
     * closes it.
     */
    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false).create();
        dialog.show();
    }

    /**
     * Downloads the lyric file to dir + filename. On success it runs encodeLrc on the file, parses
     * it into tempLrcBean and then requests the question data. On failure it shows a toast and
     * finishes.
     */
    private void downLrcFile(final String dir, final String filename, String url) {
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(dir, filename) {
                    @Override
                    public void onResponse(File file, int i) {
                        LrcParser.encodeLrc(dir + filename);
                        // Built from the same parts as the dir and filename passed in by onCreate,
                        // so it names the file just downloaded.
                        String tempPath = MusicUtil.getUserDir() + "lrc/" + musicName + LrcParser.getLrcTypeName(5) + mId + ".lrc";
                        tempLrcBean = LrcParser.getUserEditLrc(tempPath, file.exists());
                        getInterfereGson();
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Toast.makeText(getApplicationContext(), "下载字幕文件失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    /**
     * Requests extra question data for this course id and merges it with the parsed lyric lines to
     * build the sentence list. On success a new progress object is created and initData runs.
     * Network errors finish the activity; a non-"0" ret or an empty result only closes the dialog
     * and shows a toast.
     */
    private void getInterfereGson() {
        OkHttpUtils.get().url("http://api.example/api_product/interfere").addParams("courseid", mId).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "加载数据失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResponse(String s, int i) {
                RequestResult<InterfereGson> rr = new Gson().fromJson(s, new TypeToken<RequestResult<InterfereGson>>() {
                }.getType());
                if ("0".equals(rr.ret)) {
                    InterfereGson interfereGson = rr.data;
                    clozeUtils = LrcParser.getSpotReadSentenceClozeUtil(LrcParser.getSpotReadQuestions(tempLrcBean, interfereGson, mId, 1));
                    // With no sentences there are no pages, so initData is not called.
                    if (clozeUtils == null || clozeUtils.size() == 0) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "后台格式错误,无法解析", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    customClozeUtil = new CustomClozeUtil();
                    customClozeUtil.setSpotReadSentenceClozeUtils(clozeUtils);
                    initData();
                } else {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), rr.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Connects the sentence list and the pager. The adapter starts at the sentence and blank of
     * page 0. Page count is the sum of all blanks, and the saved page is restored last, which
     * fires onPageSelected to sync the list.
     */
    private void initData() {
        clozeTitleAdapter = new CustomClozeTitleAdapter(getApplicationContext(), clozeUtils, getClozeOption(0), getOptionPosition(0), clozeOptionType, lrcType);
        clozeTitleAdapter.setOnTagItemClickLisenter(new CustomClozeTitleAdapter.OnTagItemClickLisenter() {
            @Override
            public void onTagItemClickLisenter(int parent, int child) {
                // child -1 means the sentence row itself was tapped: move to its first blank
                // unless already on that sentence. Otherwise go to that exact blank.
                if (child == -1) {
                    if (parent != getClozeOption(selectViewPager)) {
                        viewPager.setCurrentItem(getOptionNum(parent, 0));
                    }
                } else {
                    viewPager.setCurrentItem(getOptionNum(parent, child));
                }
            }
        });
        listView.setAdapter(clozeTitleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != getClozeOption(selectViewPager)) {
                    viewPager.setCurrentItem(getOptionNum(i, 0));
                }
            }
        });
        // Adds up the blanks of every sentence: blank counts 2, 0 and 3 give 5 pages.
        for (SpotReadSentenceClozeUtil spotReadSentenceClozeUtil : clozeUtils) {
            optionCount = optionCount + spotReadSentenceClozeUtil.getAnswers().size();
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets its flat index, its blank index within the sentence, its sentence
                // and the page total.
                return CustomClozeOptionFragment.getInstance(position, getOptionPosition(position), clozeUtils.get(getClozeOption(position)), optionCount);
            }

            @Override
            public int getCount() {
                return optionCount;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                selectViewPager = position;
                // Stored in the progress object so that resuming reopens this page.
                customClozeUtil.setSelectViewPager(selectViewPager);
                initLrcBg();
                // After a 300 ms delay the list is scrolled only when the sentence row, or the row
                // above or below it, is off screen. It then shows one row above when the list is
                // scrolled past its first rows.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int first = listView.getFirstVisiblePosition();
                        int last = listView.getLastVisiblePosition();
                        int s = getClozeOption(position);
                        clozeTitleAdapter.initPosition(s, getOptionPosition(position));
                        if (s - 1 < first) {
                            if (first > 1) {
                                listView.setSelection(s - 1);
                            } else {
                                listView.setSelection(s);
                            }
                        } else if (s + 1 > last) {
                            if (last > 1) {
                                listView.setSelection(s - 1);
                            } else {
                                listView.setSelection(s);
                            }
                        }
                    }
                }, 300);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Zero for a new exercise; for resumed progress, the page saved by onPageSelected.
        selectViewPager = customClozeUtil.getSelectViewPager();
        viewPager.setCurrentItem(selectViewPager);
        dialog.dismiss();
    }

    /**
     * Returns a flat page's blank index within its sentence by counting blanks in order. With
     * blank counts 2 and 3, page 3 is the second blank of sentence 1, so it returns 1. A page
     * beyond the total returns 0.
     */
    private int getOptionPosition(int position) {
        int chechPosition = 0;
        for (int i = 0; i < clozeUtils.size(); i++) {
            for (int i1 = 0; i1 < clozeUtils.get(i).getAnswers().size(); i1++) {
                if (chechPosition == position) {
                    return i1;
                } else {
                    chechPosition++;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the sentence index of a flat page, using the same count as getOptionPosition. With
     * blank counts 2 and 3, pages 0 and 1 give 0 and pages 2 to 4 give 1. A page beyond the total
     * gives 0.
     */
    private int getClozeOption(int position) {
        int chechPosition = 0;
        for (int i = 0; i < clozeUtils.size(); i++) {
            for (int j = 0; j < clozeUtils.get(i).getAnswers().size(); j++) {
                if (chechPosition == position) {
                    return i;
                } else {
                    chechPosition++;
                }
            }
        }
        return 0;
    }

    /**
     * Inverse of the two helpers above: the flat page of blank child in sentence parent. With
     * blank counts 2 and 3, (1, 1) gives 2 + 1 = 3. If sentence parent has no blanks, parent moves
     * forward to a later sentence that has some, so the result is on that sentence. A pair that is
     * never reached gives 0.
     */
    private int getOptionNum(int parent, int child) {
        int chechPosition = 0;
        for (int i = 0; i < clozeUtils.size(); i++) {
            List<String> answers = clozeUtils.get(parent).getAnswers();
            if (answers.size() == 0 && parent + 1 < clozeUtils.size()) {
                parent++;
            }
            for (int j = 0; j < clozeUtils.get(i).getAnswers().size(); j++) {
                if (parent == i && j == child) {
                    return chechPosition;
                } else {
                    chechPosition++;
                }
            }
        }
        return 0;
    }

    /**
     * Listens for an option chosen in a page fragment and for a change in the speed settings
     * dialog. onDestroy unregisters it.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.fragments.CustomClozeOptionFragment.CHOICE_OPTION");
        filter.addAction("com.jalriren.cet6.views.SpotReadClozeSetDialog.SPOT_READ_CLOZE_SET");
        registerReceiver(myReceiver, filter);
    }

    private void unregisterMyReceiver() {
        unregisterReceiver(myReceiver);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.fragments.CustomClozeOptionFragment.CHOICE_OPTION")) {
                int pPosition = intent.getIntExtra("position", 0);
                // After an option is picked the pager moves on to the next blank. On the last page
                // there is nowhere to go, so only the list highlight is updated.
                if (pPosition + 1 < optionCount) {
                    viewPager.setCurrentItem(pPosition + 1);
                } else {
                    clozeTitleAdapter.initPosition(getClozeOption(pPosition), getOptionPosition(pPosition));
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.views.SpotReadClozeSetDialog.SPOT_READ_CLOZE_SET")) {
                // Only a real speed change reloads the adapter and buttons and returns to page 0,
                // since the answer set in use changes with it.
                if (initClozeOptionType()) {
                    clozeTitleAdapter.initSpotReadClozeSpeed(clozeOptionType);
                    initLrcBg();
                    viewPager.setCurrentItem(0);
                }
            }
        }
    };

    /**
     * Progress is saved before unregistering. The grade dialog is built with the same arguments
     * the score button uses and closed right away; it is only there so submitScore(true) can be
     * called on it.
     */
    @Override
    public void onDestroy() {
        if (customClozeUtil != null) {
            Utils.setCustomClozeUtil(getApplicationContext(), customClozeUtil, mId, uId);
        }
        unregisterMyReceiver();
        GradeDialog gradeDialog = initGradeDialog();
        gradeDialog.dismiss();
        gradeDialog.submitScore(true);
        super.onDestroy();
    }

    private void sendSubmitBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SUBMIT);
        sendBroadcast(intent);
    }
}
