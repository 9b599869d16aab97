/*
 * Runs a landscape practice screen that plays one audio track and shows its sentences as pager
 * pages of four exercise kinds, chosen by fragmentType: kinds 0 and 1 use
 * HorizontalScreenSentenceWordFragment with the word and translate utils, and kinds 2 and 3 use
 * HorizontalScreenSentenceSortFragment with the en and cn sort utils. onCreate prepares the
 * MediaPlayer and reads the wave file, then on the UI thread calls initView and initDown. initDown
 * downloads four lrc files one after another, then initData parses them and either loads saved
 * progress or builds new questions (fetching a word list first if needed), and initFragment fills
 * the pager. Fragments talk back by broadcast: PLAY asks for a time slice to be played, and the
 * handler loop answers with MUSIC_PROGROSS ticks, while CHECK_ANSWER records answer sets, score
 * entities and the error collection. The field type switches between normal mode (0) and the
 * error-collection mode (1), and onDestroy saves progress and submits the grade.
 */
package com.jalriren.cet6.activitys;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArraySet;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.PopupWindowCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.fragments.HorizontalScreenSentenceSortFragment;
import com.jalriren.cet6.fragments.HorizontalScreenSentenceWordFragment;
import com.jalriren.cet6.https.GetNewWordHttps;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.DictateUtil;
import com.jalriren.cet6.utils.Log;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.PcmWaveFileHelper;
import com.jalriren.cet6.utils.SentenceOverallSortUtil;
import com.jalriren.cet6.utils.SentenceOverallUtil;
import com.jalriren.cet6.utils.SentenceOverallWordUtil;
import com.jalriren.cet6.utils.SentenceQuestionUtil;
import com.jalriren.cet6.utils.SentenceSortUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;
import com.jalriren.cet6.views.DictateSetDialog;
import com.jalriren.cet6.views.GradeDialog;
import com.jalriren.cet6.views.LoadingDialog;
import com.jalriren.cet6.views.PositionPopMenu;
import com.jalriren.cet6.views.QuestionPopMenu;
import com.jalriren.cet6.views.QuestionProgress;
import com.jalriren.cet6.views.SentenceSetDialog;
import com.jalriren.cet6.views.SortSetDialog;
import com.jalriren.cet6.wavefile.IPcmWaveFileReader;
import com.jalriren.cet6.wavefile.PcmWaveFileInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.List;

import okhttp3.Call;

public class HorizontalScreenSentenceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Action broadcast about every 100 ms while a slice plays; extras are position
     * (pagerPosition), progress (MediaPlayer position in ms) and fragmentType, so a receiver can
     * tell whether the tick belongs to its own page and kind.
     */
    public static final String MUSIC_PROGROSS = "com.jalriren.cet6.NewActivity.HorizontalScreenSentenceActivity.MUSIC_PROGROSS";
    /**
     * Action broadcast by the redo button, with fragmentType and position extras naming the page
     * to reset.
     */
    public static final String REDO = "com.jalriren.cet6.NewActivity.HorizontalScreenSentenceActivity.REDO";

    /**
     * Builds the grade dialog from four parallel arrays, one slot per exercise kind in
     * fragmentType order: menu label, level id and question count. Both word kinds share one
     * level, taken from the sentence difficulty flag (lIds[1] when set, else lIds[0]), while both
     * sort kinds use lIds[sort difficulty]. For example, flag off and sort difficulty 2 give mLIds
     * {"1","1","3","3"}. The dialog is shown at once. In collection mode it returns null, which
     * onClick turns into a toast and onDestroy uses to skip submitting.
     */
    private GradeDialog initGradeDialog() {
        GradeDialog gradeDialog = null;
        if (type == 0) {
            String[] mMenus = new String[]{menus[0], menus[1], menus[2], menus[3]};
            int difficultType = Utils.getSortDifficultModel(getApplicationContext());
            boolean sentenceDifficultModel = Utils.getSentenceDifficultModel(getApplicationContext());
            String sId = "";
            if (sentenceDifficultModel) {
                sId = lIds[1];
            } else {
                sId = lIds[0];
            }
            String[] mLIds = new String[]{sId, sId, lIds[difficultType], lIds[difficultType]};
            // Each of the four utils is dereferenced here, so all must be non-null;
            // inspectSentenceOverallUtil guarantees that in normal mode.
            int[] sizes = new int[]{
                    sentenceOverallUtil.getWordSentenceOverallWordUtil().getSentenceQuestionUtils().size(),
                    sentenceOverallUtil.getTranslateSentenceOverallWordUtil().getSentenceQuestionUtils().size(),
                    sentenceOverallUtil.getEnSentenceOverallSortUtil().getSentenceSortUtils().size(),
                    sentenceOverallUtil.getCnSentenceOverallSortUtil().getSentenceSortUtils().size()
            };
            gradeDialog = new GradeDialog(this, mMenus, mId, pId, qIds, mLIds, sizes, sType);
            gradeDialog.show();
        }
        return gradeDialog;
    }


    /**
     * Question-kind ids indexed by fragmentType; the chosen one becomes qId inside the score id
     * cId.
     */
    public static final String[] qIds = {"01", "02", "03", "04"};
    /**
     * Fixed part of every cId built by initCid and initSortCid.
     */
    private static final String pId = "02";
    /**
     * Level ids: index 0 or 1 for the word kinds (by the sentence difficulty flag), index 0 to 3
     * for the sort kinds (by sort difficulty).
     */
    private static final String[] lIds = {"1", "2", "3", "4"};
    /**
     * Appended last to cId and also passed to GradeDialog and the score entity.
     */
    private static final int sType = 1;
    /**
     * Word list from GetNewWordHttps. It stays null until a download succeeds; after a failed
     * download, questions are still built with whatever value it holds.
     */
    private List<WordUtil> allWordUtils;
    /**
     * Reloaded from the stored error collection on every checkCollection call, so it reflects the
     * latest add or remove.
     */
    private SentenceOverallUtil collectionSentenceOverallUtil;
    /**
     * Working state for the pager. In normal mode it is the saved or newly built progress; in
     * collection mode it is the error collection. Its getPosition() is the selected exercise kind,
     * and each sub-util's getPosition() is the page to resume.
     */
    private SentenceOverallUtil sentenceOverallUtil;
    /**
     * Local path of the lrc file for LrcParser type 0; path, enPath, cnPath and notesWordPath are
     * all rebuilt on each checkLrcDown call.
     */
    private String path;
    private String musicPath;
    private String enPath;
    private String cnPath;
    private String notesWordPath;
    /**
     * Download step counter: -1 before the first download and again after the last one, 0 to 3
     * while the four lrc files are fetched.
     */
    private int lrcDownType = -1;
    private GetNewWordHttps getNewWordHttps;
    private String newWordUrl;
    private String cnUrl;
    private String enUrl;
    private String notesUrl;
    /**
     * Current exercise kind, 0 to 3, copied from sentenceOverallUtil.getPosition() in
     * initFragment; it selects the adapter branch, the util read by every helper, and the qId.
     */
    private int fragmentType;
    private String mId;
    /**
     * Wave data read in onCreate and handed to every fragment through getInstance.
     */
    private PcmWaveFileInfo mSoundFile;
    private String musicTitle;
    private LrcBean translateWordLrcBean;
    private LrcBean notesWordLrcBean;
    private LrcBean englishWordLrcBean;
    private LrcBean newWordLrcBean;
    /**
     * Index of the page shown, set only by initProgress; it keys the answer sets, the score id and
     * both outgoing broadcasts.
     */
    private int pagerPosition;
    private MediaPlayer mediaPlayer;
    /**
     * Slice bounds in ms taken from PLAY broadcasts; startMusic seeks to startTime and the handler
     * pauses once the position passes endTime.
     */
    private int startTime;
    private int endTime;
    /**
     * tId, lId, qId and cId are written by initCid or initSortCid just before use, so they always
     * describe the last page scored or redone.
     */
    private String tId;
    private String lId;
    private String qId;
    private String cId;
    /**
     * 0 for normal practice, 1 while browsing the error collection; toggled by the openCollection
     * button.
     */
    private int type;

    /**
     * Message code for the playback polling tick.
     */
    private static final int TIME = 1;

    // Polls playback until endTime, then pauses and repeats while playNum remains
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME:
                    // If playback was paused elsewhere (page change, a new PLAY, the error
                    // button), no tick is re-posted, so the loop stops by itself.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        Log.d("mediaPlayer", mediaPlayer.getCurrentPosition() + "---" +endTime);
                        if (mediaPlayer.getCurrentPosition() <= endTime) {
                            sendMusicProgross();
                            // Clearing pending ticks before posting keeps at most one in the
                            // queue, so the immediate tick from startMusic cannot double the
                            // polling rate.
                            handler.removeMessages(TIME);
                            handler.sendEmptyMessageDelayed(TIME, 100);
                        } else {
                            // Past endTime the slice ends. With playType 0 it replays while
                            // playNum is above zero; for example playNum 2 gives two extra
                            // replays, three plays in all, after which playback stays paused.
                            mediaPlayer.pause();
                            if (playNum != 0 && playType == 0) {
                                playNum--;
                                startMusic();
                            }
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Reports the current page, kind and playback position; only called from the handler tick
     * while the player is playing, so mediaPlayer is non-null here.
     */
    private void sendMusicProgross() {
        Intent intent = new Intent();
        intent.setAction(MUSIC_PROGROSS);
        intent.putExtra("position", pagerPosition);
        intent.putExtra("progress", mediaPlayer.getCurrentPosition());
        intent.putExtra("fragmentType", fragmentType);
        sendBroadcast(intent);
    }

    /**
     * Only recomputes the score-id fields for a word kind in normal mode; the returned points are
     * dropped, and the page reset itself happens through sendRedoBroadcast.
     */
    private void initRedo() {
        if (type == 0) {
            initCid();
        }
    }

    /**
     * Same as initRedo but for the sort kinds, using the sort difficulty.
     */
    private void initSortRedo() {
        if (type == 0) {
            initSortCid();
        }
    }

    /**
     * Returns the points for a correct word-kind answer: 1.5 when the sentence difficulty flag is
     * set, otherwise 1.0, whichever of kind 0 or 1 is active. It also rebuilds cId. For example,
     * kind 1 with the flag set gives cId = mId + "02" + "02" + "2" + tId + "1".
     */
    private double initCid() {
        double score = 0;
        boolean sentenceDifficultModel = Utils.getSentenceDifficultModel(getApplicationContext());
        if (sentenceDifficultModel) {
            lId = lIds[1];
            if (fragmentType == 0) {
                score = 1.5;
            } else {
                score = 1.5;
            }
        } else {
            lId = lIds[0];
            if (fragmentType == 0) {
                score = 1.0;
            } else {
                score = 1.0;
            }
        }
        // tId comes from the page index, so each page of each kind and level gets its own score
        // record.
        tId = Utils.getThreeDigits(pagerPosition);
        qId = qIds[fragmentType];
        cId = mId + pId + qId + lId + tId + sType;
        return score;
    }

    /**
     * Returns points for a correct sort answer by sort difficulty: 0.5, 1.0, 1.5 or 2.0 for levels
     * 0 to 3, that is 0.5 × (level + 1), whether the kind is 2 or 3. The level also indexes lIds,
     * so it must lie in 0 to 3.
     */
    private double initSortCid() {
        double score = 0;
        int difficultType = Utils.getSortDifficultModel(getApplicationContext());
        lId = lIds[difficultType];
        if (difficultType == 0) {
            if (fragmentType == 2) {
                score = 0.5;
            } else {
                score = 0.5;
            }
        } else if (difficultType == 1) {
            if (fragmentType == 2) {
                score = 1.0;
            } else {
                score = 1.0;
            }
        } else if (difficultType == 2) {
            if (fragmentType == 2) {
                score = 1.5;
            } else {
                score = 1.5;
            }
        } else if (difficultType == 3) {
            if (fragmentType == 2) {
                score = 2.0;
            } else {
                score = 2.0;
            }
        }
        tId = Utils.getThreeDigits(pagerPosition);
        qId = qIds[fragmentType];
        cId = mId + pId + qId + lId + tId + sType;
        return score;
    }

    /**
     * Stores a score record only in normal mode and only when none exists yet for cId. The first
     * answer on a page therefore fixes its stored score (the points if correct, 0.0 if not), and
     * later attempts leave it unchanged.
     */
    private void initScoreEntity(final boolean isTrue) {
        if (type == 0) {
            double score = 0;
            if (fragmentType == 0 || fragmentType == 1) {
                score = initCid();
            } else {
                score = initSortCid();
            }
            // Loading by cId first is what makes this a first-answer-only record; insertOrReplace
            // is reached only when the load returns null.
            ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getApplicationContext()).load(cId);
            if (scoreEntity == null) {
                scoreEntity = ScoreDaoHelper.getInstance(getApplicationContext()).getScoreEntity(cId, mId, pId, qId, lId, tId, sType, pagerPosition, 0.0);
                if (isTrue) {
                    scoreEntity.setScore(score);
                } else {
                    scoreEntity.setScore(0.0);
                }
                ScoreDaoHelper.getInstance(getApplicationContext()).insertOrReplace(scoreEntity);
            }
        }
    }

    /**
     * Set when the error button opens the image editor. The next startMusic call clears it and
     * plays nothing, so exactly one play request is skipped after that flow. It is reset at once
     * if the screenshot cannot be saved.
     */
    private boolean isErrorBack;

    private TextView sentenceTypeTv;
    private TextView positionMenuTv;
    private ViewPager viewPager;
    private QuestionProgress questionProgress;
    private ImageButton close;
    private ImageButton redo;
    private ImageButton setting;
    private ImageButton collection;
    private ImageButton openCollection;
    private ImageButton score;
    private TextView sentenceId;
    private ImageButton error;
    /**
     * Menu labels indexed by fragmentType; the same array feeds the kind popup and the grade
     * dialog.
     */
    private final String[] menus = new String[]{"选词", "选义", "排序", "翻译"};
    /**
     * Binds the views and listeners. It runs only after the wave file is read and before initDown,
     * so the pager exists by the time initFragment sets its adapter.
     */
    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.horizontal_screen_sentence_view_pager);
        viewPager.setSaveEnabled(false); // its saved state names pages that onCreate does not restore
        positionMenuTv = (TextView) findViewById(R.id.horizontal_screen_sentence_position);
        sentenceTypeTv = (TextView) findViewById(R.id.horizontal_screen_sentence_type);
        questionProgress = (QuestionProgress) findViewById(R.id.horizontal_screen_sentence_progress);
        close = (ImageButton) findViewById(R.id.horizontal_screen_sentence_close);
        redo = (ImageButton) findViewById(R.id.horizontal_screen_sentence_redo);
        setting = (ImageButton) findViewById(R.id.horizontal_screen_sentence_setting);
        collection = (ImageButton) findViewById(R.id.horizontal_screen_sentence_collection);
        openCollection = (ImageButton) findViewById(R.id.horizontal_screen_sentence_open_collection);
        sentenceId = (TextView) findViewById(R.id.horizontal_screen_sentence_id);
        error = (ImageButton) findViewById(R.id.horizontal_screen_sentence_error);
        score = (ImageButton) findViewById(R.id.horizontal_screen_sentence_score);

        positionMenuTv.setOnClickListener(this);
        close.setOnClickListener(this);
        redo.setOnClickListener(this);
        setting.setOnClickListener(this);
        sentenceTypeTv.setOnClickListener(this);
        collection.setOnClickListener(this);
        openCollection.setOnClickListener(this);
        error.setOnClickListener(this);
        score.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stops the previous page's slice and, through the handler, its progress ticks
                // before the new page becomes current.
                pauseMusic();
                initProgress(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Both outcomes dismiss the loading dialog and go on to build questions and pages. On error
     * allWordUtils keeps its old value (null the first time), so questions are built without a
     * fresh word list rather than the screen closing.
     */
    private GetNewWordHttps.DownLoaderListener downLoaderListener = new GetNewWordHttps.DownLoaderListener() {
        @Override
        public void onComplete(List<WordUtil> wordUtils) {
            if (dialog != null) {
                dialog.dismiss();
            }
            allWordUtils = wordUtils;
            inspectSentenceOverallUtil();
            initFragment();
        }

        @Override
        public void onError(String error) {
            if (dialog != null) {
                dialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            inspectSentenceOverallUtil();
            initFragment();
        }
    };


    /**
     * True when the util for the current kind is missing, and also for any fragmentType outside 0
     * to 3, since isNull starts true.
     */
    private boolean checkDataIsNull() {
        boolean isNull = true;
        switch (fragmentType) {
            case 0:
                if (sentenceOverallUtil.getWordSentenceOverallWordUtil() != null) {
                    isNull = false;
                }
                break;
            case 1:
                if (sentenceOverallUtil.getTranslateSentenceOverallWordUtil() != null) {
                    isNull = false;
                }
                break;
            case 2:
                if (sentenceOverallUtil.getEnSentenceOverallSortUtil() != null) {
                    isNull = false;
                }
                break;
            case 3:
                if (sentenceOverallUtil.getCnSentenceOverallSortUtil() != null) {
                    isNull = false;
                }
                break;
        }
        return isNull;
    }

    /**
     * Page to resume for the current kind, read from its sub-util; 0 when that util is missing.
     */
    private int getSelectPosition() {
        int selectPosition = 0;
        switch (fragmentType) {
            case 0:
                if (!checkDataIsNull()) {
                    selectPosition = sentenceOverallUtil.getWordSentenceOverallWordUtil().getPosition();
                }
                break;
            case 1:
                if (!checkDataIsNull()) {
                    selectPosition = sentenceOverallUtil.getTranslateSentenceOverallWordUtil().getPosition();
                }
                break;
            case 2:
                if (!checkDataIsNull()) {
                    selectPosition = sentenceOverallUtil.getEnSentenceOverallSortUtil().getPosition();
                }
                break;
            case 3:
                if (!checkDataIsNull()) {
                    selectPosition = sentenceOverallUtil.getCnSentenceOverallSortUtil().getPosition();
                }
                break;
        }
        return selectPosition;
    }

    /**
     * Number of questions for the current kind. It serves as the pager count, the progress maximum
     * and the position menu size, and is 0 when the util is missing, giving an empty pager.
     */
    private int getPositionCount() {
        int positionCount = 0;
        switch (fragmentType) {
            case 0:
                if (!checkDataIsNull()) {
                    positionCount = sentenceOverallUtil.getWordSentenceOverallWordUtil().getSentenceQuestionUtils().size();
                }
                break;
            case 1:
                if (!checkDataIsNull()) {
                    positionCount = sentenceOverallUtil.getTranslateSentenceOverallWordUtil().getSentenceQuestionUtils().size();
                }
                break;
            case 2:
                if (!checkDataIsNull()) {
                    positionCount = sentenceOverallUtil.getEnSentenceOverallSortUtil().getSentenceSortUtils().size();
                }
                break;
            case 3:
                if (!checkDataIsNull()) {
                    positionCount = sentenceOverallUtil.getCnSentenceOverallSortUtil().getSentenceSortUtils().size();
                }
                break;
        }
        return positionCount;
    }

    /**
     * Rebuilds the pager for the kind stored in sentenceOverallUtil. A fresh adapter is set each
     * time, so switching kinds discards old pages. getItem reads fragmentType when each page is
     * made, not when the adapter is created.
     */
    @SuppressLint("SetTextI18n")
    private void initFragment() {
        fragmentType = sentenceOverallUtil.getPosition();
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                switch (fragmentType) {
                    case 0:
                        // Every page gets the same shared MediaPlayer and lrc beans; playback
                        // still goes through this activity by broadcast.
                        fragment = HorizontalScreenSentenceWordFragment.getInstance(fragmentType, position, sentenceOverallUtil.getWordSentenceOverallWordUtil(),
                                mId, englishWordLrcBean, notesWordLrcBean, translateWordLrcBean, newWordLrcBean, mediaPlayer, mSoundFile);
                        break;
                    case 1:
                        fragment = HorizontalScreenSentenceWordFragment.getInstance(fragmentType, position, sentenceOverallUtil.getTranslateSentenceOverallWordUtil(),
                                mId, englishWordLrcBean, notesWordLrcBean, translateWordLrcBean, newWordLrcBean, mediaPlayer, mSoundFile);
                        break;
                    case 2:
                        fragment = HorizontalScreenSentenceSortFragment.getInstance(fragmentType, position, mediaPlayer, sentenceOverallUtil.getEnSentenceOverallSortUtil(),
                                mId, englishWordLrcBean, notesWordLrcBean, translateWordLrcBean, newWordLrcBean, mSoundFile);
                        break;
                    case 3:
                        fragment = HorizontalScreenSentenceSortFragment.getInstance(fragmentType, position, mediaPlayer, sentenceOverallUtil.getCnSentenceOverallSortUtil(),
                                mId, englishWordLrcBean, notesWordLrcBean, translateWordLrcBean, newWordLrcBean, mSoundFile);
                        break;
                }
                return fragment;
            }

            @Override
            public int getItemPosition(Object object) {
                // Reporting every page as gone makes a later notifyDataSetChanged recreate all
                // pages instead of reusing stale ones.
                return FragmentStatePagerAdapter.POSITION_NONE;
            }

            @Override
            public int getCount() {
                return getPositionCount();
            }
        });
        // Progress bar maximum equals the page count of the new kind.
        questionProgress.setMaxWidth(getPositionCount());
        if (questionPopMenu != null) {
            questionPopMenu.initSeletePosition(sentenceOverallUtil.getPosition());
        }
        // Called directly with the resume page because setCurrentItem fires onPageSelected only
        // when the item actually changes; it also sets pagerPosition before setCurrentItem reads
        // it.
        initProgress(getSelectPosition());
        sentenceTypeTv.setText(menus[fragmentType]);
        viewPager.setCurrentItem(pagerPosition);
    }

    /**
     * Syncs every indicator to a page: the 1-based number, the sentence id label, the position
     * menu, the progress bar and the collection icon. It then writes the page back into the
     * current kind's sub-util, so saving that util later resumes here.
     */
    private void initProgress(int position) {
        pagerPosition = position;
        positionMenuTv.setText(String.valueOf(position + 1));
        // The id label uses position + 2, so page 0 shows mId followed by getFourDigits(2).
        sentenceId.setText(mId + Utils.getFourDigits(position + 2));
        if (positionPopMenu != null) {
            positionPopMenu.initselectPosition(position);
        }
        questionProgress.setNowWidth(position + 1);
        // Must run after pagerPosition is updated, since checkCollection looks up the question
        // through getObject at pagerPosition.
        boolean collection = checkCollection();
        initCollectionBg(collection);
        switch (fragmentType) {
            case 0:
                if (!checkDataIsNull()) {
                    if (sentenceOverallUtil.getWordSentenceOverallWordUtil().getPosition() != position) {
                        sentenceOverallUtil.getWordSentenceOverallWordUtil().setPosition(position);
                    }
                }
                break;
            case 1:
                if (!checkDataIsNull()) {
                    if (sentenceOverallUtil.getTranslateSentenceOverallWordUtil().getPosition() != position) {
                        sentenceOverallUtil.getTranslateSentenceOverallWordUtil().setPosition(position);
                    }
                }
                break;
            case 2:
                if (!checkDataIsNull()) {
                    if (sentenceOverallUtil.getEnSentenceOverallSortUtil().getPosition() != position) {
                        sentenceOverallUtil.getEnSentenceOverallSortUtil().setPosition(position);
                    }
                }
                break;
            case 3:
                if (!checkDataIsNull()) {
                    if (sentenceOverallUtil.getCnSentenceOverallSortUtil().getPosition() != position) {
                        sentenceOverallUtil.getCnSentenceOverallSortUtil().setPosition(position);
                    }
                }
                break;
        }
    }

    // Whether the current question is already in the error collection
    private boolean checkCollection() {
        // Reloads the collection each time so the answer matches the latest stored state.
        collectionSentenceOverallUtil = Utils.getSentenceOverallUtilError(getApplicationContext(), mId);
        boolean isCollection = false;
        if (collectionSentenceOverallUtil != null) {
            Object object = getObject();
            switch (fragmentType) {
                case 0:
                    SentenceOverallWordUtil wordSentenceOverallWordUtil = collectionSentenceOverallUtil.getWordSentenceOverallWordUtil();
                    if (wordSentenceOverallWordUtil == null || object == null) {
                        isCollection = false;
                    } else {
                        List<SentenceQuestionUtil> sentenceQuestionUtils = wordSentenceOverallWordUtil.getSentenceQuestionUtils();
                        SentenceQuestionUtil sentenceQuestionUtil = (SentenceQuestionUtil) object;
                        // Word kinds match on English text alone, so any stored question with the
                        // same getEnContent counts, whatever its position.
                        for (SentenceQuestionUtil s : sentenceQuestionUtils) {
                            if (s.getEnContent().equals(sentenceQuestionUtil.getEnContent())) {
                                isCollection = true;
                                break;
                            }
                        }
                    }
                    break;
                case 1:
                    SentenceOverallWordUtil translateSentenceOverallWordUtil = collectionSentenceOverallUtil.getTranslateSentenceOverallWordUtil();
                    if (translateSentenceOverallWordUtil == null || object == null) {
                        isCollection = false;
                    } else {
                        List<SentenceQuestionUtil> sentenceQuestionUtils = translateSentenceOverallWordUtil.getSentenceQuestionUtils();
                        SentenceQuestionUtil sentenceQuestionUtil = (SentenceQuestionUtil) object;
                        for (SentenceQuestionUtil s : sentenceQuestionUtils) {
                            if (s.getEnContent().equals(sentenceQuestionUtil.getEnContent())) {
                                isCollection = true;
                                break;
                            }
                        }
                    }
                    break;
                case 2:
                    SentenceOverallSortUtil enSentenceOverallSortUtil = collectionSentenceOverallUtil.getEnSentenceOverallSortUtil();
                    if (enSentenceOverallSortUtil == null || object == null) {
                        isCollection = false;
                    } else {
                        List<SentenceSortUtil> sentenceSortUtils = enSentenceOverallSortUtil.getSentenceSortUtils();
                        SentenceSortUtil sentenceSortUtil = (SentenceSortUtil) object;
                        for (SentenceSortUtil s : sentenceSortUtils) {
                            List<String> answers = s.getAnswers();
                            List<String> answers1 = sentenceSortUtil.getAnswers();
                            // Sort kinds match only on equal answer lists, element by element. For
                            // example, [a,b] vs [a,b] ends true, [a,b] vs [a,c] stops false at
                            // index 1, and two empty lists leave isCollection false because the
                            // inner loop never runs.
                            if (answers.size() == answers1.size()) {
                                for (int j = 0; j < answers.size(); j++) {
                                    if (answers.get(j).equals(answers1.get(j))) {
                                        isCollection = true;
                                    } else {
                                        isCollection = false;
                                        break;
                                    }
                                }
                            } else {
                                isCollection = false;
                            }
                            // Stops at the first stored entry that fully matched; otherwise a
                            // later mismatch would overwrite the true result.
                            if (isCollection) {
                                break;
                            }
                        }
                    }
                    break;
                case 3:
                    SentenceOverallSortUtil cnSentenceOverallSortUtil = collectionSentenceOverallUtil.getCnSentenceOverallSortUtil();
                    if (cnSentenceOverallSortUtil == null || object == null) {
                        isCollection = false;
                    } else {
                        List<SentenceSortUtil> sentenceSortUtils = cnSentenceOverallSortUtil.getSentenceSortUtils();
                        SentenceSortUtil sentenceSortUtil = (SentenceSortUtil) object;
                        for (SentenceSortUtil s : sentenceSortUtils) {
                            List<String> answers = s.getAnswers();
                            List<String> answers1 = sentenceSortUtil.getAnswers();
                            if (answers.size() == answers1.size()) {
                                for (int j = 0; j < answers.size(); j++) {
                                    if (answers.get(j).equals(answers1.get(j))) {
                                        isCollection = true;
                                    } else {
                                        isCollection = false;
                                        break;
                                    }
                                }
                            } else {
                                isCollection = false;
                            }
                            if (isCollection) {
                                break;
                            }
                        }
                    }
                    break;
            }
        }
        return isCollection;
    }

    /**
     * Returns the question at pagerPosition for the current kind: a SentenceQuestionUtil for kinds
     * 0 and 1, a SentenceSortUtil for kinds 2 and 3. It returns null when the util is missing or
     * the index is past the end, and callers cast by fragmentType.
     */
    private Object getObject() {
        Object object = null;
        switch (fragmentType) {
            case 0:
                if (!checkDataIsNull()) {
                    SentenceOverallWordUtil wordSentenceOverallWordUtil = sentenceOverallUtil.getWordSentenceOverallWordUtil();
                    if (wordSentenceOverallWordUtil.getSentenceQuestionUtils().size() > pagerPosition) {
                        object = wordSentenceOverallWordUtil.getSentenceQuestionUtils().get(pagerPosition);
                    }
                }
                break;
            case 1:
                if (!checkDataIsNull()) {
                    SentenceOverallWordUtil translateSentenceOverallWordUtil = sentenceOverallUtil.getTranslateSentenceOverallWordUtil();
                    if (translateSentenceOverallWordUtil.getSentenceQuestionUtils().size() > pagerPosition) {
                        object = translateSentenceOverallWordUtil.getSentenceQuestionUtils().get(pagerPosition);
                    }
                }
                break;
            case 2:
                if (!checkDataIsNull()) {
                    SentenceOverallSortUtil enSentenceOverallSortUtil = sentenceOverallUtil.getEnSentenceOverallSortUtil();
                    if (enSentenceOverallSortUtil.getSentenceSortUtils().size() > pagerPosition) {
                        object = enSentenceOverallSortUtil.getSentenceSortUtils().get(pagerPosition);
                    }
                }
                break;
            case 3:
                if (!checkDataIsNull()) {
                    SentenceOverallSortUtil cnSentenceOverallSortUtil = sentenceOverallUtil.getCnSentenceOverallSortUtil();
                    if (cnSentenceOverallSortUtil.getSentenceSortUtils().size() > pagerPosition) {
                        object = cnSentenceOverallSortUtil.getSentenceSortUtils().get(pagerPosition);
                    }
                }
                break;
        }
        return object;
    }

    /**
     * Swaps the star icon between its filled (collected) and empty drawables.
     */
    private void initCollectionBg(boolean isCollection) {
        if (isCollection) {
            collection.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.horizontal_screen_collection_1));
        } else {
            collection.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.horizontal_screen_collection));
        }
    }

    /**
     * Parses the four lrc files, each told whether a ".tmp" file sits beside it, then obtains the
     * working state. Saved progress for mId wins. Otherwise a new util is created and filled
     * either at once, when a word list is already held, or after GetNewWordHttps delivers one
     * through downLoaderListener.
     */
    private void initData() {
        File notesWordFile = new File(notesWordPath + ".tmp");
        File enWordFile = new File(enPath + ".tmp");
        File cnWordFile = new File(cnPath + ".tmp");
        File newWordFile = new File(path + ".tmp");
        notesWordLrcBean = LrcParser.parserLrcFromFile(notesWordPath, notesWordFile.exists(), "3");
        englishWordLrcBean = LrcParser.parserLrcFromFile(enPath, enWordFile.exists(), "3");
        translateWordLrcBean = LrcParser.parserLrcFromFile(cnPath, cnWordFile.exists(), "3");
        newWordLrcBean = LrcParser.parserLrcFromFile(path, newWordFile.exists(), "3");
        // The saved util is looked up twice, once to test and once to keep.
        if (Utils.getSentenceOverallUtil(getApplicationContext(), mId, 0) != null) {
            if (dialog != null) {
                dialog.dismiss();
            }
            sentenceOverallUtil = Utils.getSentenceOverallUtil(getApplicationContext(), mId, 0);
            inspectSentenceOverallUtil();
            initFragment();
        } else {
            // Created before the asynchronous fetch so the listener's inspectSentenceOverallUtil
            // has an object to fill.
            sentenceOverallUtil = new SentenceOverallUtil();
            if (allWordUtils == null) {
                if (getNewWordHttps == null) {
                    getNewWordHttps = new GetNewWordHttps();
                    getNewWordHttps.setDownLoaderListener(downLoaderListener);
                }
                getNewWordHttps.getNewWord(getApplicationContext(), mId);
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
                inspectSentenceOverallUtil();
                initFragment();
            }
        }
    }

    /**
     * Fills only the parts that are missing, so saved answers and positions survive while newly
     * added kinds get fresh data. The two word kinds are built identically from the same lrc data;
     * the sort kinds pass type 2 or 3 to the parser. The dictation util gets two separate type-2
     * sort utils.
     */
    private void inspectSentenceOverallUtil() {
        if (sentenceOverallUtil.getWordSentenceOverallWordUtil() == null) {
            sentenceOverallUtil.setWordSentenceOverallWordUtil(getWordSentenceOverallWordUtil());
        }
        if (sentenceOverallUtil.getTranslateSentenceOverallWordUtil() == null) {
            sentenceOverallUtil.setTranslateSentenceOverallWordUtil(getWordSentenceOverallWordUtil());
        }
        if (sentenceOverallUtil.getEnSentenceOverallSortUtil() == null) {
            sentenceOverallUtil.setEnSentenceOverallSortUtil(getSentenceSortUtil(2));
        }
        if (sentenceOverallUtil.getCnSentenceOverallSortUtil() == null) {
            sentenceOverallUtil.setCnSentenceOverallSortUtil(getSentenceSortUtil(3));
        }
        if (sentenceOverallUtil.getDictationUtil() == null) {
            DictateUtil dictateUtil = new DictateUtil();
            dictateUtil.setOrderDictate(getSentenceSortUtil(2));
            dictateUtil.setRandomDictate(getSentenceSortUtil(2));
            sentenceOverallUtil.setDictationUtil(dictateUtil);
        }
    }

    /**
     * New word-kind util with four empty answer sets, and questions parsed from the new-word,
     * English and translation lrc beans plus the downloaded word list.
     */
    private SentenceOverallWordUtil getWordSentenceOverallWordUtil() {
        SentenceOverallWordUtil sentenceOverallWordUtil = new SentenceOverallWordUtil();
        sentenceOverallWordUtil.setTrueAnswer(new ArraySet<Integer>());
        sentenceOverallWordUtil.setErrorAnswer(new ArraySet<Integer>());
        sentenceOverallWordUtil.setTrueAnswer2(new ArraySet<Integer>());
        sentenceOverallWordUtil.setErrorAnswer2(new ArraySet<Integer>());
        sentenceOverallWordUtil.setSentenceQuestionUtils(LrcParser.getSentenceQuestionUtils(newWordLrcBean,
                englishWordLrcBean, translateWordLrcBean, mId, allWordUtils));
        return sentenceOverallWordUtil;
    }

    /**
     * New sort util with four pairs of empty answer sets; type is forwarded to LrcParser and
     * decides which sort exercise the sentences become.
     */
    private SentenceOverallSortUtil getSentenceSortUtil(int type) {
        SentenceOverallSortUtil sentenceOverallSortUtil = new SentenceOverallSortUtil();
        sentenceOverallSortUtil.setTrueAnswer(new ArraySet<Integer>());
        sentenceOverallSortUtil.setErrorAnswer(new ArraySet<Integer>());
        sentenceOverallSortUtil.setTrueAnswer2(new ArraySet<Integer>());
        sentenceOverallSortUtil.setErrorAnswer2(new ArraySet<Integer>());
        sentenceOverallSortUtil.setTrueAnswer3(new ArraySet<Integer>());
        sentenceOverallSortUtil.setErrorAnswer3(new ArraySet<Integer>());
        sentenceOverallSortUtil.setTrueAnswer4(new ArraySet<Integer>());
        sentenceOverallSortUtil.setErrorAnswer4(new ArraySet<Integer>());
        sentenceOverallSortUtil.setSentenceSortUtils(LrcParser.getSentenceSoreUtils(englishWordLrcBean, type, mId));
        return sentenceOverallSortUtil;
    }

    private QuestionPopMenu questionPopMenu;

    // Builds the lrc paths and advances to the next file to download (-1 when all are done)
    private int checkLrcDown() {
        path = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(0)  + mId + ".lrc";
        enPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(2)  + mId + ".lrc";
        cnPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc";
        notesWordPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc";
        // The counter runs -1, 0, 1, 2, 3, -1, so initDown downloads four files in turn and then
        // calls initData once.
        if (lrcDownType == 3) {
            lrcDownType = -1;
        } else {
            lrcDownType++;
        }
        return lrcDownType;
    }

    private PositionPopMenu positionPopMenu;
    /**
     * Routes clicks from the nine header views registered in initView.
     */
    @Override
    public void onClick(View v) {
        if (v == positionMenuTv) {
            // The position popup is built and measured once; the measurement gives the width
            // needed to centre it under the number below.
            if (positionPopMenu == null) {
                positionPopMenu = new PositionPopMenu(this, getPositionCount());
                positionPopMenu.setMenuCallBack(new PositionPopMenu.MenuCallBack() {
                    @Override
                    public void sureListener(int position) {
                        initProgress(position);
                        viewPager.setCurrentItem(position);
                    }
                });
                positionPopMenu.getContentView().measure(
                        Utils.makeDropDownMeasureSpec(positionPopMenu.getWidth()),
                        Utils.makeDropDownMeasureSpec(positionPopMenu.getHeight()));
                positionPopMenu.initselectPosition(pagerPosition);
            }
            // A negative half-width shifts the popup left so it is centred on the anchor, then 10
            // more pixels left.
            int xOffSet = -positionPopMenu.getContentView().getMeasuredWidth() / 2;
            PopupWindowCompat.showAsDropDown(positionPopMenu, positionMenuTv, xOffSet - 10, 0, 8388615);
        } else if (v == sentenceTypeTv) {
            if (questionPopMenu == null) {
                questionPopMenu = new QuestionPopMenu(getApplicationContext(), menus);
                questionPopMenu.setMenuCallBack(new QuestionPopMenu.MenuCallBack() {
                    @Override
                    public void sureListener(int position) {
                        // Choosing the current kind does nothing. Otherwise the new kind is stored
                        // before initFragment, which reads it, and the position popup gets the new
                        // page count.
                        if (fragmentType != position) {
                            sentenceOverallUtil.setPosition(position);
                            initFragment();
                            sentenceTypeTv.setText(menus[position]);
                            if (positionPopMenu != null) {
                                positionPopMenu.initPositionCount(getPositionCount());
                            }
                        }
                    }
                });
                questionPopMenu.initSeletePosition(sentenceOverallUtil.getPosition());
                questionPopMenu.getContentView().measure(
                        Utils.makeDropDownMeasureSpec(questionPopMenu.getWidth()),
                        Utils.makeDropDownMeasureSpec(questionPopMenu.getHeight()));
            }
            int selectWidth = v.getWidth();
            int collectionWidth = questionPopMenu.getContentView().getMeasuredWidth();
            // Right-aligns the popup with the anchor: anchor width minus popup width, nudged 5
            // pixels right.
            int xOffSet = selectWidth - collectionWidth + 5;
            PopupWindowCompat.showAsDropDown(questionPopMenu, v, xOffSet, 5, 8388615);
        } else if (v == close) {
            finish();
        } else if (v == redo) {
            // Redo picks the id builder by kind, then broadcasts REDO for the current page.
            if (fragmentType == 0 || fragmentType == 1) {
                initRedo();
            } else {
                initSortRedo();
            }
            sendRedoBroadcast();
        } else if (v == setting) {
            initSetting();
        } else if (v == collection) {
            // The icon is flipped before storage changes; an entry present is removed, otherwise
            // the current question is added.
            boolean isCollection = checkCollection();
            initCollectionBg(!isCollection);
            if (isCollection) {
                Utils.removeSentenceOverallUtilError(getApplicationContext(), fragmentType, mId, getObject());
            } else {
                Utils.setSentenceOverallUtilError(getApplicationContext(), fragmentType, mId, getObject());
            }
        } else if (v == openCollection) {
            // Entering collection mode first saves normal progress, then loads the error
            // collection, or an empty util if none exists. The collection util is not passed
            // through inspectSentenceOverallUtil, so kinds with nothing collected show zero pages.
            // Leaving calls initData, which reloads the progress just saved.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            if (type == 0) {
                Utils.setSentenceOverallUtil(getApplicationContext(), sentenceOverallUtil, mId, 0);
                type = 1;
                sentenceOverallUtil = Utils.getSentenceOverallUtilError(getApplicationContext(), mId);
                if (sentenceOverallUtil == null) {
                    sentenceOverallUtil = new SentenceOverallUtil();
                }
                openCollection.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.horizontal_screen_collection_true));
                initFragment();
            } else {
                type = 0;
                initData();
                openCollection.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.horizontal_screen_collection_default));
            }
        } else if (v == error) {
            // Opens the image editor on a screenshot of this window. The current question's start
            // time is passed as formatted text, 0 when there is no question. If MediaStore cannot
            // store the bitmap, nothing opens and the flag is cleared.
            isErrorBack = true;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            int time = 0;
            Object object = getObject();
            if (object != null) {
                switch (fragmentType) {
                    case 0:
                    case 1:
                        SentenceQuestionUtil sentenceQuestionUtil = (SentenceQuestionUtil) object;
                        time = sentenceQuestionUtil.getStartTime();
                        break;
                    case 2:
                    case 3:
                        SentenceSortUtil sentenceSortUtil = (SentenceSortUtil) object;
                        time = sentenceSortUtil.getStartTime();
                        break;
                }
            }
            Intent intent = new Intent(getApplicationContext(), ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", LrcParser.getLrcType(5));
            intent.putExtra("time", Utils.playTime(time, 0));
            intent.putExtra("screenType", 0);
            Bitmap bitmap = Utils.getWindowBitmap(this);
            String imageUri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
            if (imageUri == null) {
                isErrorBack = false;
                Toast.makeText(getApplicationContext(), "保存截图失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Uri parse = Uri.parse(imageUri);
            intent.setData(parse);
            startActivity(intent);
        } else if (v == score) {
            // Shows the grade dialog in normal mode only.
            GradeDialog gradeDialog = initGradeDialog();
            if (gradeDialog == null) {
                Toast.makeText(getApplicationContext(), "收藏模式无法评分", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private SortSetDialog sortSetDialog;
    private SentenceSetDialog sentenceSetDialog;
    private DictateSetDialog dictateSetDialog;

    /**
     * Sort kinds 2 and 3 get SortSetDialog, kind 4 gets DictateSetDialog, and anything else gets
     * SentenceSetDialog. Each dialog is built once and reused, and initData runs after show on
     * every open.
     */
    private void initSetting() {
        if (fragmentType != 2 && fragmentType != 3) {
            if (fragmentType == 4) {
                if (dictateSetDialog == null) {
                    dictateSetDialog = new DictateSetDialog(this);
                }
                dictateSetDialog.show();
                dictateSetDialog.initData();
            } else {
                if (sentenceSetDialog == null) {
                    sentenceSetDialog = new SentenceSetDialog(this);
                }
                sentenceSetDialog.show();
                sentenceSetDialog.initData();
            }
        } else {
            if (sortSetDialog == null) {
                sortSetDialog = new SortSetDialog(this);
            }
            sortSetDialog.show();
            sortSetDialog.initData();
        }
    }
    /**
     * Tells the fragments which kind and page to reset after initRedo or initSortRedo has
     * refreshed the score-id fields.
     */
    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.setAction(REDO);
        intent.putExtra("fragmentType", fragmentType);
        intent.putExtra("position", pagerPosition);
        sendBroadcast(intent);
    }

    /**
     * Handles requests from the two fragment types. Word PLAY always restarts its slice using the
     * sentence repeat count. Sort PLAY acts as a toggle: it pauses a playing track, or else starts
     * the slice with the sort repeat count. Missing extras default to startTime 0, endTime 1 ms
     * and playType 0.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.fragments.HorizontalScreenSentenceWordFragment.PLAY")) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                playNum = Utils.getPlaySentenceNum(getApplicationContext());
                startTime = intent.getIntExtra("startTime", 0);
                endTime = intent.getIntExtra("endTime", 1);
                playType = intent.getIntExtra("playType", 0);
                startMusic();
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.HorizontalScreenSentenceWordFragment.CHECK_ANSWER")) {
                boolean isTrue = intent.getBooleanExtra("isTrue", false);
                // The score record is written before the answer sets, and only in normal mode; see
                // initScoreEntity.
                initScoreEntity(isTrue);
                if (isTrue) {
                    if (fragmentType == 0) {
                        sentenceOverallUtil.getWordSentenceOverallWordUtil().getTrueAnswer().add(pagerPosition);
                    } else if (fragmentType == 1) {
                        sentenceOverallUtil.getTranslateSentenceOverallWordUtil().getTrueAnswer().add(pagerPosition);
                    }
                    // A correct answer in collection mode removes the question from the
                    // collection; a wrong one in normal mode adds it. Other combinations leave the
                    // collection unchanged.
                    if (type == 1) {
                        Utils.removeSentenceOverallUtilError(getApplicationContext(), fragmentType, mId, getObject());
                    }
                } else {
                    if (fragmentType == 0) {
                        sentenceOverallUtil.getWordSentenceOverallWordUtil().getErrorAnswer().add(pagerPosition);
                    } else if (fragmentType == 1) {
                        sentenceOverallUtil.getTranslateSentenceOverallWordUtil().getErrorAnswer().add(pagerPosition);
                    }
                    if (type == 0) {
                        Utils.setSentenceOverallUtilError(getApplicationContext(), fragmentType, mId, getObject());
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.HorizontalScreenSentenceSortFragment.CHECK_ANSWER")) {
                boolean isTrue = intent.getBooleanExtra("isTrue", false);
                // Sort answers use the same flow as word answers, but record into the en or cn
                // sort util's first answer-set pair.
                initScoreEntity(isTrue);
                if (isTrue) {
                    if (fragmentType == 2) {
                        sentenceOverallUtil.getEnSentenceOverallSortUtil().getTrueAnswer().add(pagerPosition);
                    } else if (fragmentType == 3) {
                        sentenceOverallUtil.getCnSentenceOverallSortUtil().getTrueAnswer().add(pagerPosition);
                    }
                    if (type == 1) {
                        Utils.removeSentenceOverallUtilError(getApplicationContext(), fragmentType, mId, getObject());
                    }
                } else {
                    if (fragmentType == 2) {
                        sentenceOverallUtil.getEnSentenceOverallSortUtil().getErrorAnswer().add(pagerPosition);
                    } else if (fragmentType == 3) {
                        sentenceOverallUtil.getCnSentenceOverallSortUtil().getErrorAnswer().add(pagerPosition);
                    }
                    if (type == 0) {
                        Utils.setSentenceOverallUtilError(getApplicationContext(), fragmentType, mId, getObject());
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.HorizontalScreenSentenceSortFragment.PLAY")) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    playNum = Utils.getPlaySortNum(getApplicationContext());
                    startTime = intent.getIntExtra("startTime", 0);
                    endTime = intent.getIntExtra("endTime", 1);
                    playType = intent.getIntExtra("playType", 0);
                    startMusic();
                }
            }
        }
    };

    /**
     * Registers the action strings the fragments and settings dialog broadcast; it must run before
     * any fragment can send PLAY or CHECK_ANSWER, and onDestroy unregisters it.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalriren.cet6.views.SentenceSetDialog.SENTENCE_SET");
        intentFilter.addAction("com.jalriren.cet6.fragments.HorizontalScreenSentenceWordFragment.PLAY");
        intentFilter.addAction("com.jalriren.cet6.fragments.HorizontalScreenSentenceWordFragment.CHECK_ANSWER");
        intentFilter.addAction("com.jalriren.cet6.fragments.HorizontalScreenSentenceSortFragment.CHECK_ANSWER");
        intentFilter.addAction("com.jalriren.cet6.fragments.HorizontalScreenSentenceSortFragment.PLAY");
        registerReceiver(myReceiver, intentFilter);
    }

    private void pauseMusic() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Plays from startTime and posts an immediate tick, which starts the polling loop that pauses
     * at endTime. When isErrorBack is set, this one call only clears the flag.
     */
    private void startMusic() {
        if (isErrorBack) {
            isErrorBack = false;
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                handler.removeMessages(TIME);
            }
            mediaPlayer.seekTo(startTime);
            mediaPlayer.start();
            handler.sendEmptyMessage(TIME);
        }
    }

    private LoadingDialog dialog;

    /**
     * The loading dialog cannot be dismissed by back or by touching outside; the download,
     * word-list and initData paths each dismiss it.
     */
    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false).create();
        dialog.show();
    }

    /**
     * Downloads one lrc file into path + fileName. On success it runs LrcParser.encodeLrc on the
     * file and calls initDown to advance to the next step, chaining the four downloads. On any
     * failure it shows a toast and closes the screen.
     */
    public void downLrcFile(final String path, final String fileName, String url) {
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(path, fileName) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResponse(File response, int id) {
                LrcParser.encodeLrc(path + fileName);
                initDown();
            }
        });
    }

    /**
     * Playback mode from the PLAY broadcast; only 0 allows automatic repeats.
     */
    private int playType;

    /**
     * Repeats still allowed for the current slice, counted down by the handler.
     */
    private int playNum;

    /**
     * Takes the next step from checkLrcDown: download the file for that step, or at -1 build the
     * data. The loading dialog is created on first use only.
     */
    private void initDown() {
        if (dialog == null) {
            initLoadingDialog();
        }
        switch (checkLrcDown()) {
            case -1:
                initData();
                break;
            case 0:
                downLrcFile(MusicUtil.getUserDir() + "lrc/",musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc", newWordUrl);
                break;
            case 1:
                downLrcFile(MusicUtil.getUserDir() + "lrc/",musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc", notesUrl);
                break;
            case 2:
                downLrcFile(MusicUtil.getUserDir() + "lrc/",musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc", enUrl);
                break;
            case 3:
                downLrcFile(MusicUtil.getUserDir() + "lrc/",musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc", cnUrl);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // pages are made again once the wave is read: restored ones would lack what getInstance sets
        setContentView(R.layout.activity_horizontal_screen_sentence);
        registerMyReceiver();
        mId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("musicTitle");
        musicPath = getIntent().getStringExtra("musicPath");
        newWordUrl = getIntent().getStringExtra("newWordUrl");
        cnUrl = getIntent().getStringExtra("cnUrl");
        enUrl = getIntent().getStringExtra("enUrl");
        notesUrl = getIntent().getStringExtra("notesUrl");
        mediaPlayer = new MediaPlayer();
        try {
            if (dialog == null) {
                initLoadingDialog();
            }
            mediaPlayer.setDataSource(musicPath);
            mediaPlayer.prepare();
            if (PcmWaveFileHelper.canPlay(musicPath, mId)) {
                PcmWaveFileHelper.read(musicPath, mId, new IPcmWaveFileReader.ReaderCallBack() {
                    @Override
                    public void onCompelet(final PcmWaveFileInfo waveFormInfo) {
                        // 波形在工作线程读完后回调，界面和下载回到主线程做
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSoundFile = waveFormInfo;
                                initView();
                                initDown();
                            }
                        });
                    }

                    @Override
                    public void onFaild() {
                        Toast.makeText(getApplicationContext(), "读取波形文件出错,请重试", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "读取波形文件出错,请重试", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "初始化播放器失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(myReceiver);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (sentenceOverallUtil != null && type == 0) {
            Utils.setSentenceOverallUtil(getApplicationContext(), sentenceOverallUtil, mId, 0);
        }
        GradeDialog gradeDialog = null;
        // initGradeDialog reads all four utils, so it runs only when a working state with a word
        // util exists, which is the case once initData or a saved state has filled it.
        if (sentenceOverallUtil != null && sentenceOverallUtil.getWordSentenceOverallWordUtil() != null) {
            gradeDialog = initGradeDialog();
        }
        if (gradeDialog != null) {
            gradeDialog.dismiss();
            gradeDialog.submitScore(true);
        }
        super.onDestroy();
    }
}
